/*
 * Carries one panel record that Gson fills from keys such as "Id" and "PanelDetails", with a plain
 * getter and setter for each field. As a Serializable object it can be passed whole between
 * components, provided the PanelDetails elements are serializable as well. getSchedule is the only
 * derived value, and it is built from the detail entries rather than from the panel's own trainNo.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Panel implements Serializable {

    /**
     * Collects each distinct, non-empty train number from panelDetails in first-seen order and
     * joins them with ", ". For example, details carrying "101", "", "101" and "202" give "101,
     * 202". A null array, or entries that all lack a number, gives the empty string. The duplicate
     * check is a linear search of the list, so the cost grows with the square of the number of
     * details.
     */
    public  String getSchedule(){
        List<String> names = new ArrayList<>();
        if (panelDetails != null) {
            for (int i = 0; i < panelDetails.length ; i ++ ) {
                String trainNo = panelDetails[i].getTrainNo();
                if (!TextUtils.isEmpty(trainNo) && !names.contains(trainNo))
                    names.add(trainNo);
            }
        }
        if (names.size() > 0)
            return TextUtils.join(", ", names.toArray());
        return "";
    }

    @Expose
    @SerializedName("Id")
    private int id;

    @Expose
    @SerializedName("FromStationId")
    private String fromStationId;

    @Expose
    @SerializedName("FromStationName")
    private String fromStationName;

    @Expose
    @SerializedName("ToStationId")
    private String toStationId;

    @Expose
    @SerializedName("ToStationName")
    private String toStationName;

    /**
     * Gson parses this with its configured date format, and a value it can't parse fails the whole
     * deserialization.
     */
    @Expose
    @SerializedName("Date")
    private Date date;

    @Expose
    @SerializedName("DetilsCount")
    private int detilsCount;

    @Expose
    @SerializedName("TrainNo")
    private String trainNo;

    /**
     * Stays null when the payload omits "PanelDetails"; getSchedule handles that case by returning
     * an empty string.
     */
    @Expose
    @SerializedName("PanelDetails")
    private PanelDetails[] panelDetails;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFromStationId() {
        return fromStationId;
    }

    public void setFromStationId(String fromStationId) {
        this.fromStationId = fromStationId;
    }

    public String getFromStationName() {
        return fromStationName;
    }

    public void setFromStationName(String fromStationName) {
        this.fromStationName = fromStationName;
    }

    public String getToStationId() {
        return toStationId;
    }

    public void setToStationId(String toStationId) {
        this.toStationId = toStationId;
    }

    public String getToStationName() {
        return toStationName;
    }

    public void setToStationName(String toStationName) {
        this.toStationName = toStationName;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getDetilsCount() {
        return detilsCount;
    }

    public void setDetilsCount(int detilsCount) {
        this.detilsCount = detilsCount;
    }

    public String getTrainNo() {
        return trainNo;
    }

    public void setTrainNo(String trainNo) {
        this.trainNo = trainNo;
    }

    public PanelDetails[] getPanelDetails() {
        return panelDetails;
    }

    public void setPanelDetails(PanelDetails[] panelDetails) {
        this.panelDetails = panelDetails;
    }
}
