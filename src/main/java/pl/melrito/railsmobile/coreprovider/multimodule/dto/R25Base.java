/*
 * Serializable carrier for four values: a panel id, a train number, a train date and a start
 * station id. Gson maps them from "PanelId", "TrainNo", "TrainDate" and "FromStationId", and each
 * has a paired getter and setter.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class R25Base implements Serializable {

    /**
     * This is a primitive, so when "PanelId" is absent from the payload it reads as 0 rather than
     * null.
     */
    @Expose
    @SerializedName("PanelId")
    private int panelId;

    @Expose
    @SerializedName("TrainNo")
    private String trainNo;

    @Expose
    @SerializedName("TrainDate")
    private Date trainDate;

    @Expose
    @SerializedName("FromStationId")
    private String fromStationId;

    public int getPanelId() {
        return panelId;
    }

    public void setPanelId(int panelId) {
        this.panelId = panelId;
    }

    public String getTrainNo() {
        return trainNo;
    }

    public void setTrainNo(String trainNo) {
        this.trainNo = trainNo;
    }

    public Date getTrainDate() {
        return trainDate;
    }

    public void setTrainDate(Date trainDate) {
        this.trainDate = trainDate;
    }

    public String getFromStationId() {
        return fromStationId;
    }

    public void setFromStationId(String fromStationId) {
        this.fromStationId = fromStationId;
    }
}
