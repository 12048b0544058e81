/*
 * Holds the search criteria that the document searches share, as plain get and set pairs.
 * Subclasses read the values through the getters and place them under their own keys, because
 * every field here is transient and is never written by Gson or by Java serialization.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import java.util.Date;

/**
 * Search criteria common to the document searches (R7, R25). The subclasses keep the values under
 * their own JSON keys; what is kept here is transient, so it is never sent.
 */
public class FindDocsParams {
    /**
     * transient makes both Gson and Java serialization skip this field, so a value reaches the
     * request only if a subclass copies it into one of its own fields.
     */
    private transient String documentNo;
    private transient String trainNo;
    /**
     * The two ends of the train date range are independent; either may be null, and nothing here
     * checks their order.
     */
    private transient Date trainDateFrom;
    private transient Date trainDateTo;
    private transient String workerId;
    /**
     * Integer rather than int, so null can mean that no panel was chosen.
     */
    private transient Integer panelId;
    private transient String fromStation;
    private transient String toStation;
    private transient String orderNo;

    public String getDocumentNo() {
        return documentNo;
    }

    public void setDocumentNo(String documentNo) {
        this.documentNo = documentNo;
    }

    public String getTrainNo() {
        return trainNo;
    }

    public void setTrainNo(String trainNo) {
        this.trainNo = trainNo;
    }

    public Date getTrainDateFrom() {
        return trainDateFrom;
    }

    public void setTrainDateFrom(Date trainDateFrom) {
        this.trainDateFrom = trainDateFrom;
    }

    public Date getTrainDateTo() {
        return trainDateTo;
    }

    public void setTrainDateTo(Date trainDateTo) {
        this.trainDateTo = trainDateTo;
    }

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    public Integer getPanelId() {
        return panelId;
    }

    public void setPanelId(Integer panelId) {
        this.panelId = panelId;
    }

    public String getFromStation() {
        return fromStation;
    }

    public void setFromStation(String fromStation) {
        this.fromStation = fromStation;
    }

    public String getToStation() {
        return toStation;
    }

    public void setToStation(String toStation) {
        this.toStation = toStation;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
