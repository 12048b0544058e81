/*
 * Supplies R25 document search criteria as a FindDocsParams. Each accessor overrides the
 * base-class one and reads or writes a private field declared here. Code holding only a
 * FindDocsParams reference therefore fills these fields, and Gson then writes them under the
 * annotated keys.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class FindR25DocsParams extends FindDocsParams implements Serializable //NOPMD
{
    /**
     * Boxed Integer, so an unset panel stays null and a default Gson omits PanelId rather than
     * sending 0.
     */
    @SerializedName(value = "PanelId")
    @Expose
    private Integer panelId;

    @SerializedName(value = "DocumentNo")
    @Expose
    private String documentNo;

    @SerializedName(value = "TrainNo")
    @Expose
    private String trainNo;

    /**
     * TrainDateFrom and TrainDateTo are sent as two separate values; nothing here checks that the
     * first precedes the second, and either may be null.
     */
    @SerializedName(value = "TrainDateFrom")
    @Expose
    private Date trainDateFrom;

    @SerializedName(value = "TrainDateTo")
    @Expose
    private Date trainDateTo;

    @SerializedName(value = "WorkerId")
    @Expose
    private String workerId;

    @SerializedName(value = "OrderNo")
    @Expose
    private String orderNo;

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
     * Overrides the base getter, so code that reads OrderNo through a FindDocsParams reference
     * gets this field.
     */
    @Override
    public String getOrderNo() {
        return orderNo;
    }

    @Override
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
