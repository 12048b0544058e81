/*
 * Records a locomotive take-over: the locomotive and station, the worker, assistant and additional
 * workers, the time, meter and counter readings, state and reason ids, review flags, and links to
 * TOL and KPDT documents. Gson maps the exposed fields under PascalCase keys. The two checklist
 * lists have no @Expose, so a Gson instance limited to exposed fields leaves them out, while Java
 * serialization still carries them. Every accessor passes its value through unchanged.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class LocomotiveTakeOver implements Serializable {
    public LocomotiveTakeOver() {
    }

    @Expose
    @SerializedName(value = "LocomotiveId")
    private String locomotiveId;

    public String getLocomotiveId() {
        return locomotiveId;
    }

    public void setLocomotiveId(String locomotiveId) {
        this.locomotiveId = locomotiveId;
    }

    @Expose
    @SerializedName(value = "StationId")
    private String stationId;

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    @Expose
    @SerializedName(value = "WorkerId")
    private String workerId;

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    @Expose
    @SerializedName(value = "AssistantId")
    private String assistantId;

    public String getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(String assistantId) {
        this.assistantId = assistantId;
    }

    /**
     * The field date binds to the key "Date", but its accessors are named getTakeOverDate and
     * setTakeOverDate. Gson binds by field, so the accessor names do not affect the JSON.
     */
    @Expose
    @SerializedName(value = "Date")
    private Date date;

    public Date getTakeOverDate() {
        return date;
    }

    public void setTakeOverDate(Date date) {
        this.date = date;
    }

    /**
     * This and the other Integer meter readings stay null when not entered or absent from the
     * reply. Callers unboxing them into int get NullPointerException in that case.
     */
    @Expose
    @SerializedName(value = "Odometer")
    private Integer odometer;

    public Integer getOdometer() {
        return odometer;
    }

    public void setOdometer(Integer odometer) {
        this.odometer = odometer;
    }

    @Expose
    @SerializedName(value = "EnergyTimeCounter")
    private Integer energyTimeCounter;

    public Integer getEnergyTimeCounter() {
        return energyTimeCounter;
    }

    public void setEnergyTimeCounter(Integer energyTimeCounter) {
        this.energyTimeCounter = energyTimeCounter;
    }

    /**
     * EnergyMeter and ReturnedEnergyMeter are separate readings, and nothing in this class relates
     * one to the other.
     */
    @Expose
    @SerializedName(value = "EnergyMeter")
    private Integer energyMeter;

    public Integer getEnergyMeter() {
        return energyMeter;
    }

    public void setEnergyMeter(Integer energyMeter) {
        this.energyMeter = energyMeter;
    }

    @Expose
    @SerializedName(value = "ReturnedEnergyMeter")
    private Integer returnedEnergyMeter;

    public Integer getReturnedEnergyMeter() {
        return returnedEnergyMeter;
    }

    public void setReturnedEnergyMeter(Integer returnedEnergyMeter) {
        this.returnedEnergyMeter = returnedEnergyMeter;
    }

    @Expose
    @SerializedName(value = "Tube1Counter")
    private Integer tube1Counter;

    public Integer getTube1Counter() {
        return tube1Counter;
    }

    public void setTube1Counter(Integer tube1Counter) {
        this.tube1Counter = tube1Counter;
    }

    @Expose
    @SerializedName(value = "Tube2Counter")
    private Integer tube2Counter;

    public Integer getTube2Counter() {
        return tube2Counter;
    }

    public void setTube2Counter(Integer tube2Counter) {
        this.tube2Counter = tube2Counter;
    }

    @Expose
    @SerializedName(value = "FuelCounter")
    private Integer fuelCounter;

    public Integer getFuelCounter() {
        return fuelCounter;
    }

    public void setFuelCounter(Integer fuelCounter) {
        this.fuelCounter = fuelCounter;
    }

    /**
     * The only Double reading, so fractional hours survive the round trip; for example, 1234.5 is
     * sent as 1234.5, not truncated to 1234.
     */
    @Expose
    @SerializedName(value = "MotoHoursCounter")
    private Double motoHoursCounter;

    public Double getMotoHoursCounter() {
        return motoHoursCounter;
    }

    public void setMotoHoursCounter(Double motoHoursCounter) {
        this.motoHoursCounter = motoHoursCounter;
    }

    /**
     * The state, reason and type ids are Strings, not numbers, so they are sent as JSON strings
     * exactly as set.
     */
    @Expose
    @SerializedName(value = "LocomotiveStateId")
    private String locomotiveStateId;

    public String getLocomotiveStateId() {
        return locomotiveStateId;
    }

    public void setLocomotiveStateId(String locomotiveStateId) {
        this.locomotiveStateId = locomotiveStateId;
    }

    @Expose
    @SerializedName(value = "ReasonId")
    private String reasonId;

    public String getReasonId() {
        return reasonId;
    }

    public void setReasonId(String reasonId) {
        this.reasonId = reasonId;
    }

    @Expose
    @SerializedName(value = "Description")
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Expose
    @SerializedName(value = "LocomotiveTypeId")
    private String locomotiveTypeId;

    public String getLocomotiveTypeId() {
        return locomotiveTypeId;
    }

    public void setLocomotiveTypeId(String locomotiveTypeId) {
        this.locomotiveTypeId = locomotiveTypeId;
    }

    /**
     * Boolean with three states; while it is null the key is left out of the JSON under Gson's
     * default.
     */
    @Expose
    @SerializedName(value = "IsRemoteWork")
    private Boolean isRemoteWork;

    public Boolean getIsRemoteWork() {
        return isRemoteWork;
    }

    public void setIsRemoteWork(Boolean isRemoteWork) {
        this.isRemoteWork = isRemoteWork;
    }

    /**
     * An Integer id, beside the String tolDocumentLocalId further down; the two ids are kept
     * independently and neither fills the other.
     */
    @Expose
    @SerializedName(value = "TolDocumentId")
    private Integer tolDocumentId;

    public Integer getTolDocumentId() {
        return tolDocumentId;
    }

    public void setTolDocumentId(Integer tolDocumentId) {
        this.tolDocumentId = tolDocumentId;
    }

    private List<String> checkList;

    public void setCheckList(List<String> checkList) {
        this.checkList = checkList;
    }

    public List<String> getCheckList() {
        return checkList;
    }

    /**
     * Excluded from exposed-only Gson output in the same way as checkList; both lists are null
     * until their setters run.
     */
    private List<String> standardCheckList;

    public List<String> getStandardCheckList() {
        return standardCheckList;
    }

    public void setStandardCheckList(List<String> standardCheckList) {
        this.standardCheckList = standardCheckList;
    }

    /**
     * A primitive boolean, so a missing key gives false, and Gson always writes it even when nulls
     * are not serialized; P1Review behaves the same way.
     */
    @Expose
    @SerializedName(value = "StandardReview")
    private boolean standardReview;

    public boolean isStandardReview() {
        return standardReview;
    }

    public void setStandardReview(boolean standardReview) {
        this.standardReview = standardReview;
    }

    @Expose
    @SerializedName(value = "P1Review")
    private boolean p1Review;

    public void setP1Review(boolean p1Review) {
        this.p1Review = p1Review;
    }

    public boolean isP1Review() {
        return p1Review;
    }

    @Expose
    @SerializedName(value = "TolDocumentLocalId")
    private String tolDocumentLocalId;

    public String getTolDocumentLocalId() {
        return tolDocumentLocalId;
    }

    public void setTolDocumentLocalId(String tolDocumentLocalId) {
        this.tolDocumentLocalId = tolDocumentLocalId;
    }

    /**
     * The Java name additionalWorkerIds maps to the wire key "AdditionalWorkers". The array is
     * stored and returned as given, without a copy.
     */
    @Expose
    @SerializedName(value = "AdditionalWorkers")
    private String[] additionalWorkerIds;

    public String[] getAdditionalWorkerIds() {
        return additionalWorkerIds;
    }

    public void setAdditionalWorkerIds(String[] additionalWorkerIds) {
        this.additionalWorkerIds = additionalWorkerIds;
    }

    /**
     * Uses the same keys, "KpdtNo" and "KpdtId", and the same types as FoundKPDTData, so a found
     * document's number and id can be copied in directly.
     */
    @Expose
    @SerializedName(value = "KpdtNo")
    private String kpdtNo;

    public String getKpdtNo() {
        return kpdtNo;
    }

    public void setKpdtNo(String kpdtNo) {
        this.kpdtNo = kpdtNo;
    }

    @Expose
    @SerializedName(value = "KpdtId")
    private Integer kpdtId;

    public Integer getKpdtId() {
        return kpdtId;
    }

    public void setKpdtId(Integer kpdtId) {
        this.kpdtId = kpdtId;
    }

    /**
     * Rozkaz zdania ruchu nr
 * */
    @Expose
    @SerializedName(value = "WzrwNo")
    private String wzrwNo;

    public String getWzrwNo() {
        return wzrwNo;
    }

    public void setWzrwNo(String wzrwNo) {
        this.wzrwNo = wzrwNo;
    }

    /**
     * Tachometer tape
     *
     */
    @Expose
    @SerializedName(value = "TachometerTape")
    private String tachometerTape;

    public String getTachometerTape() {
        return tachometerTape;
    }

    public void setTachometerTape(String tachometerTape) {
        this.tachometerTape = tachometerTape;
    }
}
