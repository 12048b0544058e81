/*
 * Maps one vehicle record to and from JSON through Gson, with each field bound to a capitalised
 * JSON key by @SerializedName. Most members are plain getter and setter pairs over string codes
 * and their display names. The kind is the exception: it is kept as a raw int and turned into the
 * VehicleKind enum on every read. The derived accessors getId, getTitle, getSubtitleInfo,
 * getSeries and getDescription build labels from those fields, so they reflect whatever the
 * setters or parsing last stored.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import pl.melrito.railsmobile.coreprovider.helpers.StringHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.enums.VehicleKind;
import pl.melrito.railsmobile.coreprovider.multimodule.helpers.RstHelper;

public class VehicleInfo implements Serializable {
    @Expose @SerializedName(value = "VehicleId")
    private String vehicleId;
    @Expose @SerializedName(value = "IdentificationNo")
    private String identificationNo;
    /**
     * Stored as an int rather than as VehicleKind, so the JSON carries a plain number;
     * setVehicleKind writes the enum ordinal, so reordering the VehicleKind constants would change
     * the numbers this class writes.
     */
    @Expose @SerializedName(value = "VehicleKind")
    private int vehicleKind;
    @Expose @SerializedName(value = "InventoryNo")
    private String inventoryNo;
    @Expose @SerializedName(value = "NumberProducer")
    private String numberProducer;

    @Expose @SerializedName(value = "VehicleType")
    private String vehicleType;
    @Expose @SerializedName(value = "VehicleSeriesType")
    private String vehicleSeriesType;
    @Expose @SerializedName(value = "Ecm")
    private String ecm;
    @Expose @SerializedName(value = "TractionType")
    private String tractionType;

    /**
     * Equipment state and repair state each arrive as an id, a display name and a colour string;
     * nothing here checks that the three agree.
     */
    @Expose @SerializedName(value = "EquipmentStateId")
    private String equipmentStateId; // State of equipment
    @Expose @SerializedName(value = "EquipmentStateName")
    private String equipmentStateName;
    @Expose @SerializedName(value = "EquipmentStateColor")
    private String equipmentStateColor;

    @Expose @SerializedName(value = "RepairStateId")
    private String repairStateId;
    @Expose @SerializedName(value = "RepairStateName")
    private String repairStateName;
    @Expose @SerializedName(value = "RepairStateColor")
    private String repairStateColor;
    @Expose @SerializedName(value = "StatusId")
    private String statusId;
    @Expose @SerializedName(value = "StatusName")
    private String statusName;

    @Expose @SerializedName(value = "OwnerName")
    private String ownerName;
    @Expose @SerializedName(value = "OwnerId")
    private String ownerId;
    @Expose @SerializedName(value = "UserId")
    private String userId;
    @Expose @SerializedName(value = "UserName")
    private String userName;
    @Expose @SerializedName(value = "DispatherName")
    private String dispatherName;
    @Expose @SerializedName(value = "DispatherId")
    private String dispatherId;

    /**
     * How the date text is parsed depends on the date settings of the Gson instance used, not on
     * this class; a missing key leaves null.
     */
    @Expose  @SerializedName(value = "NextReviewDate")
    private java.util.Date nextReviewDate; //next review date

    @Expose @SerializedName(value = "TractionTypeName")
    private String tractionTypeName;
    @Expose @SerializedName(value = "VehicleSeriesTypeName")
    private String vehicleSeriesTypeName;
    @Expose @SerializedName(value = "VehicleTypeName")
    private String vehicleTypeName;
    @Expose @SerializedName(value = "EcmName")
    private String ecmName;

    /**
     * A boxed Boolean, so an absent key stays null, giving three states: true, false and not sent;
     * callers must check for null before unboxing.
     */
    @Expose @SerializedName(value = "RequestedLocDriverHasPermission")
    private Boolean requestedLocDriverHasPermission;

    @Expose @SerializedName(value = "RequestedLocDriverHasPermissionColor")
    private String requestedLocDriverHasPermissionColor;

    /**
     * Public as well as having a getter and setter, so code can replace or mutate the list without
     * this class; Java serialization of a VehicleInfo also writes this list, so its elements must
     * be serializable for that to succeed.
     */
    @Expose @SerializedName(value = "VehicleDocuments")
    public List<VehicleDocument> vehicleDocuments;

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    /**
     * Converts on every call through RstHelper.toVehicleKind; the int defaults to 0 when the key
     * is missing, so such an instance reads back as whatever RstHelper maps 0 to.
     */
    public VehicleKind getVehicleKind() { return RstHelper.toVehicleKind(this.vehicleKind); }

    /**
     * Stores ordinal(), so the third constant is stored as 2; passing null throws
     * NullPointerException before anything is written.
     */
    public void setVehicleKind(VehicleKind vehicleKind) { this.vehicleKind = vehicleKind.ordinal(); }

    public String getInventoryNo() {
        return inventoryNo;
    }

    public void setInventoryNo(String inventoryNo) {
        this.inventoryNo = inventoryNo;
    }

    public String getVehicleSeriesType() {
        return vehicleSeriesType;
    }

    public void setVehicleSeriesType(String vehicleSeriesType) {
        this.vehicleSeriesType = vehicleSeriesType;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getRepairStateId() {
        return repairStateId;
    }

    public void setRepairStateId(String repairStateId) {
        this.repairStateId = repairStateId;
    }

    public String getRepairStateName() {
        return repairStateName;
    }

    public void setRepairStateName(String repairStateName) {
        this.repairStateName = repairStateName;
    }

    public String getRepairStateColor() {
        return repairStateColor;
    }

    public void setRepairStateColor(String repairStateColor) {
        this.repairStateColor = repairStateColor;
    }

    public String getEquipmentStateId() {
        return equipmentStateId;
    }

    public void setEquipmentStateId(String equipmentStateId) {
        this.equipmentStateId = equipmentStateId;
    }

    public String getEquipmentStateName() {
        return equipmentStateName;
    }

    public void setEquipmentStateName(String equipmentStateName) {
        this.equipmentStateName = equipmentStateName;
    }

    public String getEquipmentStateColor() {
        return equipmentStateColor;
    }

    public void setEquipmentStateColor(String equipmentStateColor) {
        this.equipmentStateColor = equipmentStateColor;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getDispatherId() {
        return dispatherId;
    }

    public void setDispatherId(String dispatherId) {
        this.dispatherId = dispatherId;
    }

    public String getDispatherName() {
        return dispatherName;
    }

    public void setDispatherName(String dispatherName) {
        this.dispatherName = dispatherName;
    }

    public String getNumberProducer() {
        return numberProducer;
    }

    public void setNumberProducer(String numberProducer) {
        this.numberProducer = numberProducer;
    }

    public Boolean getRequestedLocDriverHasPermission() {
        return requestedLocDriverHasPermission;
    }

    public void setRequestedLocDriverHasPermission(Boolean requestedLocDriverHasPermission) {
        this.requestedLocDriverHasPermission = requestedLocDriverHasPermission;
    }

    public String getRequestedLocDriverHasPermissionColor() {
        return requestedLocDriverHasPermissionColor;
    }

    public void setRequestedLocDriverHasPermissionColor(String requestedLocDriverHasPermissionColor) {
        this.requestedLocDriverHasPermissionColor = requestedLocDriverHasPermissionColor;
    }

    public String getEcm() {
        return ecm;
    }

    public void setEcm(String ecm) {
        this.ecm = ecm;
    }

    public String getEcmName() {
        return ecmName;
    }

    public void setEcmName(String ecmName) {
        this.ecmName = ecmName;
    }

    public String getTractionType() {
        return tractionType;
    }

    public void setTractionType(String tractionType) {
        this.tractionType = tractionType;
    }

    public String getTractionTypeName() {
        return tractionTypeName;
    }

    public void setTractionTypeName(String tractionTypeName) {
        this.tractionTypeName = tractionTypeName;
    }

    public String getVehicleSeriesTypeName() {
        return vehicleSeriesTypeName;
    }

    public void setVehicleSeriesTypeName(String vehicleSeriesTypeName) {
        this.vehicleSeriesTypeName = vehicleSeriesTypeName;
    }

    public String getVehicleTypeName() {
        return vehicleTypeName;
    }

    public void setVehicleTypeName(String vehicleTypeName) {
        this.vehicleTypeName = vehicleTypeName;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getIdentificationNo() {
        return identificationNo;
    }

    public void setIdentificationNo(String identificationNo) {
        this.identificationNo = identificationNo;
    }

    /**
     * getId and getTitle both return vehicleId, so a vehicle's title is always the same text as
     * its id.
     */
    public String getId(){ return this.getVehicleId(); }

    public String getTitle(){ return this.getVehicleId(); }

    /**
     * The TrainCar branch adds the series type name as a third part, and every other kind gets two
     * parts; both pass "/" and put the identification number first. For example, for a TrainCar
     * with "A1", type name "T" and series name "S", the parts passed are "A1", "T", "S". How null
     * parts are handled is left to StringHelper.join.
     */
    public String getSubtitleInfo(){
        if(getVehicleKind() == VehicleKind.TrainCar)
            return StringHelper.join("/", this.getIdentificationNo(), this.getVehicleTypeName(), this.getVehicleSeriesTypeName());
        else
            return StringHelper.join("/", this.getIdentificationNo(), this.getVehicleTypeName());
    }

    /**
     * Returns the series type code, not vehicleSeriesTypeName, which only the TrainCar subtitle
     * uses.
     */
    public String getSeries(){ return this.getVehicleSeriesType(); }

    /**
     * Since getId is vehicleId, this pairs the vehicle id with the identification number, using
     * the same "/" separator as the subtitle.
     */
    public String getDescription(){
        return StringHelper.join("/", this.getId(), this.getIdentificationNo());
    }

    /**
     * Returns the stored Date object itself, and Date is mutable, so a caller that changes it also
     * changes this record.
     */
    public Date getNextReviewDate() {
        return nextReviewDate;
    }

    public void setNextReviewDate(Date nextReviewDate) {
        this.nextReviewDate = nextReviewDate;
    }

    /**
     * Returns the field reference, not a copy, and null if the JSON had no VehicleDocuments key.
     */
    public List<VehicleDocument> getVehicleDocuments() {
        return vehicleDocuments;
    }

    public void setVehicleDocuments(List<VehicleDocument> vehicleDocuments) {
        this.vehicleDocuments = vehicleDocuments;
    }
}
