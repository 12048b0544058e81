/*
 * Holds the criteria for a consignment-note search, which Gson writes to JSON under the keys in
 * the @SerializedName annotations. Callers fill it through the setters, or through the public
 * consignmentNos field, and pass it on whole; no method checks or combines the values.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class FindConsignmentNotesParams implements Serializable
{
    /**
     * Primitive int, so PanelId is always written, as 0 if setPanelId was never called. The
     * reference fields, when left null, are skipped by a default Gson.
     */
    @SerializedName(value = "PanelId")
    @Expose
    private int panelId;

    @SerializedName(value = "JunctionStationId")
    @Expose
    private String junctionStationId;

    /**
     * The field no is sent under the key No, but it is read and written through getDocumentNo and
     * setDocumentNo.
     */
    @SerializedName(value = "No")
    @Expose
    private String no;

    @SerializedName(value = "DateFrom")
    @Expose
    private Date dateFrom;

    @SerializedName(value = "DateTo")
    @Expose
    private Date dateTo;

    @SerializedName(value = "WorkerId")
    @Expose
    private String workerId;

    /**
     * Public and sent under ConsignmentNotesNo. The setter stores the caller's own list, so later
     * changes to that list appear in the next serialization.
     */
    @SerializedName(value = "ConsignmentNotesNo")
    @Expose
    public List<String> consignmentNos;

    public int getPanelId() {
        return panelId;
    }

    public void setPanelId(int panelId) {
        this.panelId = panelId;
    }

    public String getJunctionStationId() {
        return junctionStationId;
    }

    public void setJunctionStationId(String junctionStationId) {
        this.junctionStationId = junctionStationId;
    }

    public String getDocumentNo() {
        return no;
    }

    public void setDocumentNo(String no) {
        this.no = no;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    public List<String> getConsignmentNos() {
        return consignmentNos;
    }

    public void setConsignmentNos(List<String> consignmentNos) {
        this.consignmentNos = consignmentNos;
    }
}
