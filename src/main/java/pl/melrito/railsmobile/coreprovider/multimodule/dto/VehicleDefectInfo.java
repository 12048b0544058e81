/*
 * Holds one vehicle defect record from the service: who and what was inspected, the linked
 * request, the workshop and the nested list of individual defects. Gson fills it field by field
 * from the JSON keys named in the annotations, and callers read it through the plain getters. The
 * record has no logic of its own, and nothing ties its fields together except the shared vehicle
 * and request data repeated in each VehicleDefectDetailsInfo.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class VehicleDefectInfo {

  /**
   * The key is "Id" with a capital letter, unlike "id" in VehicleDefectDetailsInfo.
   */
  @Expose
  @SerializedName(value = "Id")
  private Integer id;
  /**
   * The flags are boxed, so an absent key leaves null, and unboxing it without a check throws.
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
  @SerializedName(value = "WorkshopTypeName")
  private String workshopTypeName;
  @Expose
  @SerializedName(value = "WorkshopName")
  private String workshopName;

  /**
   * Starts as null rather than an empty list, so a response without "Defects" leaves null and
   * callers must check before iterating.
   */
  @Expose
  @SerializedName(value = "Defects")
  private List<VehicleDefectDetailsInfo> defects = null;

  public List<VehicleDefectDetailsInfo> getDefects() {
    return defects;
  }

  public void setDefects(List<VehicleDefectDetailsInfo> defects) {
    this.defects = defects;
  }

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

  public String getWorkshopTypeName() { return workshopTypeName; }

  public void setWorkshopTypeName(String workshopTypeName) { this.workshopTypeName = workshopTypeName;  }

  public String getWorkshopName() { return workshopName;  }

  public void setWorkshopName(String workshopName) {  this.workshopName = workshopName; }

}
