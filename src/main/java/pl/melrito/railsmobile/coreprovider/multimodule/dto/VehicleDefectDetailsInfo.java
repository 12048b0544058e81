/*
 * Holds one defect entry of a vehicle as a Gson-mapped record. It sits inside the Defects list of
 * VehicleDefectInfo and carries the request, type and defect name and location. The object has no
 * logic: Gson fills it through its fields, and callers read it through the getters.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class VehicleDefectDetailsInfo {

  /**
   * The JSON key here is lowercase "id", unlike "Id" in VehicleDefectInfo, so the same payload key
   * will not fill both classes.
   */
  @Expose
  @SerializedName(value = "id")
  private Integer id;
  /**
   * The flags and numbers are boxed, so a key missing from the JSON leaves null rather than false
   * or 0, and callers must check for null before unboxing.
   */
  @Expose
  @SerializedName(value = "IsInspection")
  private Boolean isInspection;
  @Expose
  @SerializedName(value = "VehicleId")
  private String vehicleId;
  @Expose
  @SerializedName(value = "IsLocomotive")
  private Boolean isLocomotive;
  @Expose
  @SerializedName(value = "RequestId")
  private Integer requestId;
  /**
   * Gson parses this with whatever date format the Gson instance is configured for; a string in
   * any other format fails deserialization.
   */
  @Expose
  @SerializedName(value = "Date")
  private Date date;
  @Expose
  @SerializedName(value = "TypeName")
  private String typeName;
  @Expose
  @SerializedName(value = "TypeId")
  private Integer typeId;
  @Expose
  @SerializedName(value = "RequestNo")
  private String requestNo;
  @Expose
  @SerializedName(value = "DefectName")
  private String defectName;
  @Expose
  @SerializedName(value = "DefectLocation")
  private String defectLocation;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Boolean getIsInspection() {
    return isInspection;
  }

  public void setIsInspection(Boolean isInspection) {
    this.isInspection = isInspection;
  }

  public String getVehicleId() {
    return vehicleId;
  }

  public void setVehicleId(String vehicleId) {
    this.vehicleId = vehicleId;
  }

  public Boolean getIsLocomotive() {
    return isLocomotive;
  }

  public void setIsLocomotive(Boolean isLocomotive) {
    this.isLocomotive = isLocomotive;
  }

  public Integer getRequestId() {
    return requestId;
  }

  public void setRequestId(Integer requestId) {
    this.requestId = requestId;
  }

  public Date getDate() {
    return date;
  }

  public void setDate(Date date) {
    this.date = date;
  }

  public String getTypeName() {
    return typeName;
  }

  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }

  public Integer getTypeId() {
    return typeId;
  }

  public void setTypeId(Integer typeId) {
    this.typeId = typeId;
  }

  public String getRequestNo() {
    return requestNo;
  }

  public void setRequestNo(String requestNo) {
    this.requestNo = requestNo;
  }

  public String getDefectName() {
    return defectName;
  }

  public void setDefectName(String defectName) {
    this.defectName = defectName;
  }

  public String getDefectLocation() {
    return defectLocation;
  }

  public void setDefectLocation(String defectLocation) {
    this.defectLocation = defectLocation;
  }

}
