/*
 * Plain data holder for one train schedule record, filled and read through Gson: each field is
 * bound to a capitalised JSON key by @SerializedName, and @Expose keeps it when the Gson instance
 * only handles exposed fields. The getters and setters store and return values without checks or
 * conversion. Every field uses a boxed or reference type, so a key absent from the JSON leaves the
 * field null rather than zero. Implementing Serializable lets the whole record go through Java
 * serialization.
 */
package pl.melrito.railsmobile.coreprovider.dto.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class TrainSchedule implements Serializable {

    @Expose
    @SerializedName("Id")
    private Integer id;
    @Expose
    @SerializedName("RequestId")
    private Integer requestId;
    @Expose
    @SerializedName("TrainNo")
    private String trainNo;
    @Expose
    @SerializedName("TrainScheduleNo")
    private String trainScheduleNo;
    @Expose
    @SerializedName("Type")
    private String type;
    @Expose
    @SerializedName("TrainScheduleType")
    private String trainScheduleType;
    /**
     * Station ids are kept as text, so nothing here parses them or checks that they are numeric.
     */
    @Expose
    @SerializedName("StationFromId")
    private String stationFromId;
    @Expose
    @SerializedName("StationFromName")
    private String stationFromName;
    @Expose
    @SerializedName("StationToId")
    private String stationToId;
    @Expose
    @SerializedName("StationToName")
    private String stationToName;
    /**
     * Gson turns the JSON value into a Date using the date handling of the Gson instance in use;
     * text it cannot read makes deserialization fail instead of leaving the field null.
     */
    @Expose
    @SerializedName("Date")
    private Date date;
    /**
     * The two brake percentages are independent nullable values; nothing here compares them or
     * checks that either lies between 0 and 100.
     */
    @Expose
    @SerializedName("MaxBrakeWeightPercent")
    private Double maxBrakeWeightPercent;
    @Expose
    @SerializedName("RequiredBrakeWeightPercent")
    private Double requiredBrakeWeightPercent;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getRequestId() {
        return requestId;
    }

    public void setRequestId(Integer requestId) {
        this.requestId = requestId;
    }

    public String getTrainNo() {
        return trainNo;
    }

    public void setTrainNo(String trainNo) {
        this.trainNo = trainNo;
    }

    public String getTrainScheduleNo() {
        return trainScheduleNo;
    }

    public void setTrainScheduleNo(String trainScheduleNo) {
        this.trainScheduleNo = trainScheduleNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTrainScheduleType() {
        return trainScheduleType;
    }

    public void setTrainScheduleType(String trainScheduleType) {
        this.trainScheduleType = trainScheduleType;
    }

    public String getStationFromId() {
        return stationFromId;
    }

    public void setStationFromId(String stationFromId) {
        this.stationFromId = stationFromId;
    }

    public String getStationFromName() {
        return stationFromName;
    }

    public void setStationFromName(String stationFromName) {
        this.stationFromName = stationFromName;
    }

    public String getStationToId() {
        return stationToId;
    }

    public void setStationToId(String stationToId) {
        this.stationToId = stationToId;
    }

    public String getStationToName() {
        return stationToName;
    }

    public void setStationToName(String stationToName) {
        this.stationToName = stationToName;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Double getMaxBrakeWeightPercent() {
        return this.maxBrakeWeightPercent;
    }

    public void setMaxBrakeWeightPercent(Double maxBrakeWeightPercent) {
        this.maxBrakeWeightPercent = maxBrakeWeightPercent;
    }

    public Double getRequiredBrakeWeightPercent() {
        return this.requiredBrakeWeightPercent;
    }

    public void setRequiredBrakeWeightPercent(Double requiredBrakeWeightPercent) {
        this.requiredBrakeWeightPercent = requiredBrakeWeightPercent;
    }
}
