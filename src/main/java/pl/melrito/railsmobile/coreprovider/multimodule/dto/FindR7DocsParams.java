/*
 * Supplies R7 document search criteria. It overrides FindDocsParams accessors with its own private
 * fields and adds station names, station ids and a creation-date bound. Gson writes each field
 * under its annotated key, and a default Gson omits fields left null.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class FindR7DocsParams extends FindDocsParams implements Serializable //NOPMD
{
    /**
     * FromStation and ToStation hold names, while FromStationId and ToStationId hold ids. The two
     * pairs are set independently and are both sent when both are set; nothing here keeps them
     * consistent.
     */
    @SerializedName(value = "FromStation")
    @Expose
    private String fromStation;

    @SerializedName(value = "ToStation")
    @Expose
    private String toStation;

    @SerializedName(value = "PanelId")
    @Expose
    private Integer panelId;

    @SerializedName(value = "DocumentNo")
    @Expose
    private String documentNo;

    @SerializedName(value = "TrainNo")
    @Expose
    private String trainNo;

    @SerializedName(value = "TrainDateFrom")
    @Expose
    private Date trainDateFrom;

    @SerializedName(value = "TrainDateTo")
    @Expose
    private Date trainDateTo;

    @SerializedName(value = "CreateDateFrom")
    @Expose
    private Date createDateFrom;

    @SerializedName(value = "WorkerId")
    @Expose
    private String workerId;

    /**
     * The station-id fields work like CreateDateFrom: their accessors exist only on this class.
     */
    @SerializedName(value = "FromStationId")
    @Expose
    private String fromStationId;

    @SerializedName(value = "ToStationId")
    @Expose
    private String toStationId;

    /**
     * Overrides the base accessor, so a caller using the FindDocsParams type sets and reads this
     * class's private toStation.
     */
    @Override
    public String getToStation() {
        return toStation;
    }

    @Override
    public void setToStation(String toStation) {
        this.toStation = toStation;
    }

    @Override
    public String getFromStation() {
        return fromStation;
    }

    @Override
    public void setFromStation(String fromStation) {
        this.fromStation = fromStation;
    }

    @Override
    public void setDocumentNo(String documentNo) {
        this.documentNo = documentNo;
    }

    @Override
    public String getDocumentNo() {
        return documentNo;
    }

    @Override
    public void setTrainNo(String trainNo) {
        this.trainNo = trainNo;
    }

    @Override
    public String getTrainNo() {
        return trainNo;
    }

    /**
     * Both train-date bounds are independent Dates; either may stay null, and the setters store
     * the caller's Date object itself.
     */
    @Override
    public void setTrainDateFrom(Date trainDateFrom) {
        this.trainDateFrom = trainDateFrom;
    }

    @Override
    public Date getTrainDateFrom() {
        return trainDateFrom;
    }

    @Override
    public void setTrainDateTo(Date trainDateTo) {
        this.trainDateTo = trainDateTo;
    }

    @Override
    public Date getTrainDateTo() {
        return trainDateTo;
    }

    @Override
    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    @Override
    public String getWorkerId() {
        return workerId;
    }

    @Override
    public void setPanelId(Integer panelId) {
        this.panelId = panelId;
    }

    @Override
    public Integer getPanelId() {
        return panelId;
    }

    /**
     * Not an override, so code working through FindDocsParams cannot set or read this value.
     */
    public Date getCreateDateFrom() {
        return createDateFrom;
    }

    public void setCreateDateFrom(Date createDateFrom) {
        this.createDateFrom = createDateFrom;
    }

    public String getFromStationId() {
        return fromStationId;
    }

    public void setFromStationId(String fromStationId) {
        this.fromStationId = fromStationId;
    }

    public String getToStationId() {
        return toStationId;
    }

    public void setToStationId(String toStationId) {
        this.toStationId = toStationId;
    }
}
