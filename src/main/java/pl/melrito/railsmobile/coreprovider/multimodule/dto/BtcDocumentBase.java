/*
 * Carries one document record between the app and a JSON service. Its fields hold train, station
 * and place names, dates, weight and brake figures, pressures, device checks, crew names and
 * signature texts. Gson maps each field to the key in its @SerializedName, and @Expose keeps the
 * field in when the Gson instance is built to drop unexposed fields. No method validates, converts
 * or computes anything; each getter returns what Gson or the matching setter last stored. Every
 * field is a wrapper or reference type, so a key missing from the JSON leaves null rather than 0
 * or false.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Java serialization works here because every field is a String, Date, Integer, Double or Boolean,
 * and all of these are Serializable. Adding a field of a non-serializable type would make writing
 * an instance fail.
 */
public class BtcDocumentBase implements Serializable
{
    /**
     * Boxed Integer that stays null until R7Id is received or setR7Id is called; unboxing that
     * null into an int throws NullPointerException.
     */
    @SerializedName(value = "R7Id")
    @Expose
    private Integer r7Id;

    @SerializedName(value = "R7Desc")
    @Expose
    private String r7Desc;

    @SerializedName(value = "SenderId")
    @Expose
    private String senderId;

    /**
     * R7MobileId is text while R7Id is an Integer; they are separate values and neither is derived
     * from the other.
     */
    @SerializedName(value = "R7MobileId")
    @Expose
    private String r7MobileId;

    /**
     * StationName, IssuedPlaceName and ExecutedPlaceName are three independent texts; nothing here
     * copies one into another.
     */
    @SerializedName(value = "StationName")
    @Expose
    private String stationName;

    @SerializedName(value = "IssuedPlaceName")
    @Expose
    private String issuedPlaceName;

    @SerializedName(value = "CreatedBy")
    @Expose
    private String createdBy;

    @SerializedName(value = "TestType")
    @Expose
    private String testType;

    @SerializedName(value = "TrainNo")
    @Expose
    private String trainNo;

    @SerializedName(value = "ExecutedPlaceName")
    @Expose
    private String executedPlaceName;

    /**
     * Gson reads and writes this Date with the date handling set on its Gson instance, so
     * IssuedDate text in a format that instance does not accept fails to parse.
     */
    @SerializedName(value = "IssuedDate")
    @Expose
    private Date issuedDate;

    /**
     * Handled the same way as IssuedDate; the two dates are independent, and nothing here checks
     * their order.
     */
    @SerializedName(value = "TestEndDateTime")
    @Expose
    private Date testEndDateTime;

    /**
     * The two train-car test fields and DeviceTest are free-text strings, not flags, and pass
     * through unchanged.
     */
    @SerializedName(value = "TrainCarTestR7Locomotive")
    @Expose
    private String trainCarTestR7Locomotive;

    @SerializedName(value = "TrainCarTestOtherLocomotive")
    @Expose
    private String trainCarTestOtherLocomotive;

    @SerializedName(value = "DeviceTest")
    @Expose
    private String deviceTest;

    /**
     * Weights are boxed Doubles, so null means not received while 0.0 is a real value; code that
     * unboxes them must test for null first.
     */
    @SerializedName(value = "AllTrainCarsWeight")
    @Expose
    private Double allTrainCarsWeight;

    @SerializedName(value = "AllTrainWeight")
    @Expose
    private Double allTrainWeight;

    @SerializedName(value = "RequiredBrakeWeight")
    @Expose
    private Double requiredBrakeWeight;

    @SerializedName(value = "RealBrakeWeight")
    @Expose
    private Double realBrakeWeight;

    /**
     * Each percentage is stored as received; nothing in this class computes it from the weights
     * above, so changing a weight leaves the percent as it was.
     */
    @SerializedName(value = "RequiredBrakeWeightPercent")
    @Expose
    private Double requiredBrakeWeightPercent;

    @SerializedName(value = "RealBrakeWeightPercent")
    @Expose
    private Double realBrakeWeightPercent;

    /**
     * Pressure values follow the same rule as the weights: null when not received, distinct from
     * 0.0.
     */
    @SerializedName(value = "BrakeAirPressure")
    @Expose
    private Double brakeAirPressure;

    @SerializedName(value = "CompressedAirPressure")
    @Expose
    private Double compressedAirPressure;

    /**
     * These Boolean flags have three states: true, false, and null when the key was missing.
     * Testing one directly in an if statement unboxes it and throws on null.
     */
    @SerializedName(value = "ValidElectroDynamicBrake")
    @Expose
    private Boolean validElectroDynamicBrake;

    @SerializedName(value = "ValidElectroPneumaticBrakeSystem")
    @Expose
    private Boolean validElectroPneumaticBrakeSystem;

    @SerializedName(value = "ValidDoorsClosingSystem")
    @Expose
    private Boolean validDoorsClosingSystem;

    @SerializedName(value = "ValidOtherDevice")
    @Expose
    private Boolean validOtherDevice;

    /**
     * Crew names pair with the signature fields below only by naming; no code links a name to its
     * signature.
     */
    @SerializedName(value = "TestExecutedBy")
    @Expose
    private String testExecutedBy;

    @SerializedName(value = "TrainManager")
    @Expose
    private String trainManager;

    @SerializedName(value = "LocomotiveDriver")
    @Expose
    private String locomotiveDriver;

    /**
     * Unlike BrakeAirPressure, this value is kept as a String, so reading it involves no numeric
     * parsing.
     */
    @SerializedName(value = "BrakeAirPressureSimplified")
    @Expose
    private String brakeAirPressureSimplified;

    /**
     * The key IsBrakeTestSimplified maps to this field, but its accessors drop the is prefix:
     * getBrakeTestSimplified and setBrakeTestSimplified.
     */
    @SerializedName(value = "IsBrakeTestSimplified")
    @Expose
    private Boolean isBrakeTestSimplified;

    /**
     * Follows the same accessor naming as the field above: getDirectionToRight and
     * setDirectionToRight.
     */
    @SerializedName(value = "IsDirectionToRight")
    @Expose
    private Boolean isDirectionToRight;

    /**
     * Signature fields hold whatever text the service or a setter supplies; this class neither
     * encodes nor checks it.
     */
    @SerializedName(value = "TestExecutedBySignature")
    @Expose
    private String testExecutedBySignature;

    @SerializedName(value = "TrainManagerSignature")
    @Expose
    private String trainManagerSignature;

    @SerializedName(value = "LocomotiveDriverSignature")
    @Expose
    private String locomotiveDriverSignature;

    /**
     * Returns the boxed value as stored, or null when it was never set.
     */
    public Integer getR7Id() {
        return r7Id;
    }

    public String getR7Desc() {
        return r7Desc;
    }

    public void setR7Desc(String r7Desc) {
        this.r7Desc = r7Desc;
    }

    public void setR7Id(Integer r7Id) {
        this.r7Id = r7Id;
    }

    public String getR7MobileId() {
        return r7MobileId;
    }

    public void setR7MobileId(String r7MobileId) {
        this.r7MobileId = r7MobileId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getIssuedPlaceName() {
        return issuedPlaceName;
    }
    public void setIssuedPlaceName(String issuedPlaceName) {
        this.issuedPlaceName = issuedPlaceName;
    }

    public String getCreatedBy() {
        return createdBy;
    }
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getTestType() {
        return testType;
    }
    public void setTestType(String testType) {
        this.testType = testType;
    }

    public String getTrainNo() {
        return trainNo;
    }
    public void setTrainNo(String trainNo) {
        this.trainNo = trainNo;
    }

    public String getExecutedPlaceName() {
        return executedPlaceName;
    }
    public void setExecutedPlaceName(String executedPlaceName) {
        this.executedPlaceName = executedPlaceName;
    }

    /**
     * Returns the stored Date object itself, so calling setTime on the result changes this
     * record's issued date.
     */
    public Date getIssuedDate() {
        return issuedDate;
    }
    /**
     * Keeps the caller's Date reference, so later changes to that Date change what gets
     * serialized.
     */
    public void setIssuedDate(Date issuedDate) {
        this.issuedDate = issuedDate;
    }

    public Date getTestEndDateTime() {
        return testEndDateTime;
    }
    public void setTestEndDateTime(Date testEndDateTime) {
        this.testEndDateTime = testEndDateTime;
    }

    public String getTrainCarTestR7Locomotive() {
        return trainCarTestR7Locomotive;
    }
    public void setTrainCarTestR7Locomotive(String trainCarTestR7Locomotive) {
        this.trainCarTestR7Locomotive = trainCarTestR7Locomotive;
    }

    public String getTrainCarTestOtherLocomotive() {
        return trainCarTestOtherLocomotive;
    }
    public void setTrainCarTestOtherLocomotive(String trainCarTestOtherLocomotive) {
        this.trainCarTestOtherLocomotive = trainCarTestOtherLocomotive;
    }

    public String getDeviceTest() {
        return deviceTest;
    }
    public void setDeviceTest(String deviceTest) {
        this.deviceTest = deviceTest;
    }

    public Double getAllTrainCarsWeight() {
        return allTrainCarsWeight;
    }
    public void setAllTrainCarsWeight(Double allTrainCarsWeight) {
        this.allTrainCarsWeight = allTrainCarsWeight;
    }

    public Double getAllTrainWeight() {
        return allTrainWeight;
    }
    public void setAllTrainWeight(Double allTrainWeight) {
        this.allTrainWeight = allTrainWeight;
    }

    public Double getRequiredBrakeWeight() {
        return requiredBrakeWeight;
    }
    public void setRequiredBrakeWeight(Double requiredBrakeWeight) {
        this.requiredBrakeWeight = requiredBrakeWeight;
    }

    public Double getRealBrakeWeight() {
        return realBrakeWeight;
    }
    public void setRealBrakeWeight(Double realBrakeWeight) {
        this.realBrakeWeight = realBrakeWeight;
    }

    public Double getRequiredBrakeWeightPercent() {
        return requiredBrakeWeightPercent;
    }
    public void setRequiredBrakeWeightPercent(Double requiredBrakeWeightPercent) {
        this.requiredBrakeWeightPercent = requiredBrakeWeightPercent;
    }

    public Double getRealBrakeWeightPercent() {
        return realBrakeWeightPercent;
    }
    public void setRealBrakeWeightPercent(Double realBrakeWeightPercent) {
        this.realBrakeWeightPercent = realBrakeWeightPercent;
    }

    public Double getBrakeAirPressure() {
        return brakeAirPressure;
    }
    public void setBrakeAirPressure(Double brakeAirPressure) {
        this.brakeAirPressure = brakeAirPressure;
    }

    public Double getCompressedAirPressure() {
        return compressedAirPressure;
    }
    public void setCompressedAirPressure(Double compressedAirPressure) {
        this.compressedAirPressure = compressedAirPressure;
    }

    /**
     * May return null; Boolean.TRUE.equals on the result treats null as false without unboxing.
     */
    public Boolean getValidElectroDynamicBrake() {
        return validElectroDynamicBrake;
    }
    public void setValidElectroDynamicBrake(Boolean validElectroDynamicBrake) {
        this.validElectroDynamicBrake = validElectroDynamicBrake;
    }

    public Boolean getValidElectroPneumaticBrakeSystem() {
        return validElectroPneumaticBrakeSystem;
    }
    public void setValidElectroPneumaticBrakeSystem(Boolean validElectroPneumaticBrakeSystem) {
        this.validElectroPneumaticBrakeSystem = validElectroPneumaticBrakeSystem;
    }

    public Boolean getValidDoorsClosingSystem() {
        return validDoorsClosingSystem;
    }
    public void setValidDoorsClosingSystem(Boolean validDoorsClosingSystem) {
        this.validDoorsClosingSystem = validDoorsClosingSystem;
    }

    public Boolean getValidOtherDevice() {
        return validOtherDevice;
    }
    public void setValidOtherDevice(Boolean validOtherDevice) {
        this.validOtherDevice = validOtherDevice;
    }

    public String getTestExecutedBy() {
        return testExecutedBy;
    }
    public void setTestExecutedBy(String testExecutedBy) {
        this.testExecutedBy = testExecutedBy;
    }

    public String getTrainManager() {
        return trainManager;
    }
    public void setTrainManager(String trainManager) {
        this.trainManager = trainManager;
    }

    public String getLocomotiveDriver() {
        return locomotiveDriver;
    }
    public void setLocomotiveDriver(String locomotiveDriver) {
        this.locomotiveDriver = locomotiveDriver;
    }

    public String getBrakeAirPressureSimplified() {
        return brakeAirPressureSimplified;
    }
    public void setBrakeAirPressureSimplified(String brakeAirPressureSimplified) {
        this.brakeAirPressureSimplified = brakeAirPressureSimplified;
    }

    /**
     * Returns the IsBrakeTestSimplified value, which may be null.
     */
    public Boolean getBrakeTestSimplified() {
        return isBrakeTestSimplified;
    }
    public void setBrakeTestSimplified(Boolean isBrakeTestSimplified) {
        this.isBrakeTestSimplified = isBrakeTestSimplified;
    }

    public Boolean getDirectionToRight() {
        return isDirectionToRight;
    }
    public void setDirectionToRight(Boolean isDirectionToRight) {
        this.isDirectionToRight = isDirectionToRight;
    }

    public String getTestExecutedBySignature() {
        return testExecutedBySignature;
    }
    public void setTestExecutedBySignature(String testExecutedBySignature) {
        this.testExecutedBySignature = testExecutedBySignature;
    }

    public String getTrainManagerSignature() {
        return trainManagerSignature;
    }
    public void setTrainManagerSignature(String trainManagerSignature) {
        this.trainManagerSignature = trainManagerSignature;
    }

    public String getLocomotiveDriverSignature() {
        return locomotiveDriverSignature;
    }
    public void setLocomotiveDriverSignature(String locomotiveDriverSignature) {
        this.locomotiveDriverSignature = locomotiveDriverSignature;
    }

    /**
     * SenderId accessors come after all the others; the value is text and is kept exactly as
     * given.
     */
    public String getSenderId() {
        return senderId;
    }
    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }
}
