/*
 * Holds one consignment note record as decoded from JSON by Gson, with each annotated field bound
 * to a fixed key such as "StationFrom" or "Panel", so the JSON names stay fixed even if the Java
 * names change. Callers read and write it through plain getters and setters that do no checks or
 * conversion. Station ids and the car quantity are kept as text exactly as received. Implementing
 * Serializable lets the whole object be passed where Java serialization is used.
 */
package pl.melrito.railsmobile.coreprovider.dto.document;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it, and copies serialized before the change will no longer read back.
 */
public class FoundConsigmentNotesDocumentData implements Serializable {
    /**
     * Primitive int: if the "Id" key is absent, the field keeps its default 0, so a real id of 0
     * cannot be told apart from a missing one.
     */
    @SerializedName(value = "Id")
    private int id;
    @SerializedName(value = "MotherConsigmentNote")
    private String motherConsigmentNote;
    @SerializedName(value = "CommissionNo")
    private String commissionNo;
    @SerializedName(value = "No")
    private String no;
    @SerializedName(value = "LoadingType")
    private String loadingType;
    @SerializedName(value = "Year")
    private String year;
    @SerializedName(value = "CommissionYear")
    private String commissionYear;
    /**
     * The station name and its id arrive under separate keys and are not kept in step by this
     * class, so a caller setting one must set the other itself.
     */
    @SerializedName(value = "StationFrom")
    private String stationFrom;
    /**
     * The id is a String, so ids compare as text; "012" and "12" are different values here.
     */
    @SerializedName(value = "StationFromId")
    private String stationFromId;
    @SerializedName(value = "StationTo")
    private String stationTo;
    @SerializedName(value = "StationToId")
    private String stationToId;
    @SerializedName(value = "Status")
    private String status;
    @SerializedName(value = "ZtType")
    private String ztType;
    @SerializedName(value = "Comments")
    private String comments;
    /**
     * The car quantity is text; any arithmetic needs a parse by the caller, and Integer.parseInt
     * on a non-numeric or empty value throws NumberFormatException.
     */
    @SerializedName(value = "TrainCarsQty")
    private String trainCarsQty;
    @SerializedName(value = "ManeuversTypeFrom")
    private String maneuversTypeFrom;
    @SerializedName(value = "ManeuversTypeTo")
    private String maneuversTypeTo;
    @SerializedName(value = "R7FromStation")
    private String R7FromStation;
    @SerializedName(value = "R7ToStation")
    private String R7ToStation;
    @SerializedName(value = "R7FromStationName")
    private String R7FromStationName;
    @SerializedName(value = "R7ToStationName")
    private String R7ToStationName;
    /**
     * Boxed Integer, unlike id: a missing or null "FromSiding" key leaves null, so unboxing it
     * into an int without a null check throws NullPointerException.
     */
    @SerializedName(value = "FromSiding")
    private Integer FromSiding;
    @SerializedName(value = "ToSiding")
    private Integer ToSiding;
    @SerializedName(value = "FromSidingName")
    private String FromSidingName;
    @SerializedName(value = "ToSidingName")
    private String ToSidingName;
    /**
     * Also boxed, so a record without a "Panel" key yields null here rather than 0.
     */
    @SerializedName(value = "Panel")
    private Integer Panel;

    private int rowId;



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the quantity string as stored, which may be null if the key was absent.
     */
    public String getTrainCarsQty() {
        return trainCarsQty;
    }

    public void setTrainCarsQty(String trainCarsQty) {
        this.trainCarsQty = trainCarsQty;
    }

    public String getMotherConsigmentNote() {
        return motherConsigmentNote;
    }

    public void setMotherConsigmentNote(String motherConsigmentNote) {
        this.motherConsigmentNote = motherConsigmentNote;
    }

    public String getCommissionNo() {
        return commissionNo;
    }

    public void setCommissionNo(String commissionNo) {
        this.commissionNo = commissionNo;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getLoadingType() {
        return loadingType;
    }

    public void setLoadingType(String loadingType) {
        this.loadingType = loadingType;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getCommissionYear() {
        return commissionYear;
    }

    public void setCommissionYear(String commissionYear) {
        this.commissionYear = commissionYear;
    }

    public String getStationFrom() {
        return stationFrom;
    }

    public void setStationFrom(String stationFrom) {
        this.stationFrom = stationFrom;
    }

    public String getStationFromId() {
        return stationFromId;
    }

    public void setStationFromId(String stationFromId) {
        this.stationFromId = stationFromId;
    }

    public String getStationTo() {
        return stationTo;
    }

    public void setStationTo(String stationTo) {
        this.stationTo = stationTo;
    }

    public String getStationToId() {
        return stationToId;
    }

    public void setStationToId(String stationToId) {
        this.stationToId = stationToId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getZtType() {
        return ztType;
    }

    public void setZtType(String ztType) {
        this.ztType = ztType;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getManeuversTypeFrom() {
        return maneuversTypeFrom;
    }

    public void setManeuversTypeFrom(String maneuversTypeFrom) {
        this.maneuversTypeFrom = maneuversTypeFrom;
    }

    public String getManeuversTypeTo() {
        return maneuversTypeTo;
    }

    public void setManeuversTypeTo(String maneuversTypeTo) {
        this.maneuversTypeTo = maneuversTypeTo;
    }

    public String getR7FromStation() {
        return R7FromStation;
    }

    /**
     * The parameter differs from the field only in case (r7FromStation vs R7FromStation), so the
     * bare assignment reaches the field; a parameter spelled exactly like the field would shadow
     * it and the assignment would change nothing.
     */
    public void setR7FromStation(String r7FromStation) {
        R7FromStation = r7FromStation;
    }

    public String getR7ToStation() {
        return R7ToStation;
    }

    public void setR7ToStation(String r7ToStation) {
        R7ToStation = r7ToStation;
    }

    public String getR7FromStationName() {
        return R7FromStationName;
    }

    public void setR7FromStationName(String r7FromStationName) {
        R7FromStationName = r7FromStationName;
    }

    public String getR7ToStationName() {
        return R7ToStationName;
    }

    public void setR7ToStationName(String r7ToStationName) {
        R7ToStationName = r7ToStationName;
    }

    public Integer getFromSiding() {
        return FromSiding;
    }

    /**
     * Stores the value as given, null included; no check ties it to FromSidingName.
     */
    public void setFromSiding(Integer fromSiding) {
        FromSiding = fromSiding;
    }

    public Integer getToSiding() {
        return ToSiding;
    }

    public void setToSiding(Integer toSiding) {
        ToSiding = toSiding;
    }

    public String getFromSidingName() {
        return FromSidingName;
    }

    public void setFromSidingName(String fromSidingName) {
        FromSidingName = fromSidingName;
    }

    public String getToSidingName() {
        return ToSidingName;
    }

    public void setToSidingName(String toSidingName) {
        ToSidingName = toSidingName;
    }

    public Integer getPanel() {
        return Panel;
    }

    /**
     * Same case-only difference as the other capitalised setters; null is accepted and clears the
     * panel.
     */
    public void setPanel(Integer panel) {
        Panel = panel;
    }
}
