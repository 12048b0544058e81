/*
 * Holds one vehicle of a train consist, either a wagon or a passively hauled locomotive, as a
 * Gson-mapped record. It is filled from JSON or from a dictionary TrainCar, Locomotive or
 * R7LocomotiveBase through the createFrom methods. The isPassiveLocomotive flag set by those
 * methods hides the cargo weight, and that in turn drives the empty/full axle split, the gross
 * weight and the checks in getIsValid. Several getters store their derived value back into an
 * exposed field, so they must run before serialization for the JSON to carry current values.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Locomotive;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.TrainCar;

public class R7TrainCarBase implements Serializable, Comparable<R7TrainCarBase>{
  
  @Expose
  @SerializedName(value = "AxisQty")
  private Integer axisQty;
  @Expose
  @SerializedName(value = "BrakeType")
  private String brakeType;
  @Expose
  @SerializedName(value = "ConsignmentNoteId")
  private String consignmentNoteId;
  @Expose
  @SerializedName(value = "ConsignmentNoteNo")
  private String consignmentNoteNo;
  @Expose
  @SerializedName(value = "FromStationId")
  private String fromStationId;
  private String fromStationName;
  @Expose
  @SerializedName(value = "ToStationId")
  private String toStationId;
  private String toStationName;
  @Expose
  @SerializedName(value = "No")
  private String no;
  @Expose
  @SerializedName(value = "ProductId")
  private String productId;
  private String productName;
  @Expose
  @SerializedName(value = "OwnerId")
  private String ownerId;
  @Expose
  @SerializedName(value = "CargoWeight")
  private Double cargoWeight;
  @Expose
  @SerializedName(value = "Length")
  private Double length;
  @Expose
  @SerializedName(value = "Weight")
  private Double weight;
  @Expose
  @SerializedName(value = "BrakeWeight")
  private Double brakeWeight;
  @Expose
  @SerializedName(value = "Series")
  private String series;
  /**
   * Primitive, so it is 0 when the JSON omits it; it is the only key compareTo uses.
   */
  @Expose
  @SerializedName(value = "OrdinalNo")
  private int ordinalNo;
  @Expose
  @SerializedName(value = "CountryCode")
  private String countryCode;
  @Expose
  @SerializedName(value = "Comments")
  private String comments;
  @Expose
  @SerializedName(value = "GenerateConsignmentNote")
  private boolean generateConsignmentNote;
  /**
   * Primitive, so it defaults to false (a wagon) when absent from the JSON.
   */
  @Expose
  @SerializedName(value = "IsPassiveLocomotive")
  private boolean isPassiveLocomotive;

  @Expose
  @SerializedName(value = "IsBrakeOperational")
  private Boolean isBrakeOperational; 
  @Expose
  @SerializedName(value = "IsHandBrakeOperational")
  private Boolean isHandBrakeOperational;
  /**
   * emptyAxisQty, grossWeight and fullAxisQty are overwritten by their getters, so any value read
   * from JSON is replaced on the first getter call.
   */
  @Expose
  @SerializedName(value = "EmptyAxisQty")
  private Integer emptyAxisQty;
  @Expose
  @SerializedName(value = "OrderId")
  private Integer orderId;
  @Expose
  @SerializedName(value = "OrderNo")
  private String orderNo;
  @Expose
  @SerializedName(value = "GrossWeight")
  private Double grossWeight;
  @Expose
  @SerializedName(value = "BrakeWeightEmpty")
  private Double brakeWeightEmpty;
  @Expose
  @SerializedName(value = "BrakeWeightFull")
  private Double brakeWeightFull;
  @Expose
  @SerializedName(value = "FullAxisQty")  
  private Integer fullAxisQty;

  private boolean automaticBrakeWeight;

  /**
   * Sorts ascending by ordinalNo: ordinals 3 and 1 give 1, so the car numbered 1 comes first.
   * Equal ordinals return 0 whatever the other fields are, so a sorted set would keep only one of
   * them.
   */
  @Override
  public int compareTo(R7TrainCarBase another)
  {
    if (this.ordinalNo > another.ordinalNo)
    {
      return 1;
    }
    else if (this.ordinalNo < another.ordinalNo)
    {
      return -1;
    }
    else {
      return 0;
    }
  }
  
  public int getOrdinalNo() {
    return ordinalNo;
  }

  public void setOrdinalNo(int ordinalNo) {
    this.ordinalNo = ordinalNo;
  }

  public String getNo() {
    return no;
  }

  public void setNo(String no) {
    this.no = no;
  }

  public Double getLength() {
    return length;
  }

  public void setLength(Double length) {
    this.length = length;
  }

  /**
   * Returns null for a passive locomotive even when a cargo weight is stored, which is why
   * getIsValid reads the field directly.
   */
  public Double getCargoWeight() {
    if (cargoWeight != null && !isPassiveLocomotive)
      return cargoWeight;
    else
      return null;
  }

  public void setCargoWeight(Double cargoWeight) {
    this.cargoWeight = cargoWeight;
  }

  public Double getWeight() {
    return weight;
  }

  public void setWeight(Double weight) {
    this.weight = weight;
  }

  public Double getBrakeWeight() {
    return brakeWeight;
  }

  public void setBrakeWeight(Double brakeWeight) {
    this.brakeWeight = brakeWeight;
  }

  public String getSeries() {
    return series;
  }

  public void setSeries(String series) {
    this.series = series;
  }

  public String getCountryCode() { return this.countryCode; }

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  public String getBrakeType() {
    return brakeType;
  }

  public void setBrakeType(String brakeType) {
    this.brakeType = brakeType;
  }

  public Integer getAxisQty() {
    return axisQty;
  }

  public void setAxisQty(Integer axisQty) {
    this.axisQty = axisQty;
  }

  public String getConsignmentNoteId() {
    return consignmentNoteId;
  }

  public void setConsignmentNoteId(String consignmentNoteId) {
    this.consignmentNoteId = consignmentNoteId;
  }

  public String getConsignmentNoteNo() {
    return consignmentNoteNo;
  }

  public void setConsignmentNoteNo(String consignmentNoteNo) {
    this.consignmentNoteNo = consignmentNoteNo;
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

  public String getProductId() {
    return productId;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public String getProductName() {
    return productName;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public String getOwnerId() {
    return ownerId;
  }

  public void setOwnerId(String ownerId) {
    this.ownerId = ownerId;
  }

  public boolean isGenerateConsignmentNote() {
    return generateConsignmentNote;
  }

  public void setGenerateConsignmentNote(boolean isGenerateConsignmentNote) {
    this.generateConsignmentNote = isGenerateConsignmentNote;
  }

  public String getComments() {
    return comments;
  }

  public void setComments(String comments) {
    this.comments = comments;
  }

  public boolean getIsPassiveLocomotive() {
    return isPassiveLocomotive;
  }

  public void setIsPassiveLocomotive(boolean isPassiveLocomotive) {
    this.isPassiveLocomotive = isPassiveLocomotive;
  }

  /**
   * Copies only the dictionary data and marks the vehicle as a wagon. Stations, cargo, product,
   * brake type and consignment note are left for the caller to set. brakeWeightEmpty takes the
   * same source value as brakeWeight.
   */
  public void createFromTrainCar(TrainCar tc) {
    no = tc.getNo();
    length = tc.getLength();
    setWeight(tc.getWeight());
    brakeWeight = tc.getBrakeWeight();
    series = tc.getSeries();
    axisQty = tc.getAxisQty();
    countryCode = tc.getCountryCode();
    ownerId = tc.getOwnerId();
    isPassiveLocomotive = false; 
    brakeWeightEmpty = tc.getBrakeWeight();
    brakeWeightFull = tc.getBrakeWeightFull();
    automaticBrakeWeight = tc.getAutomaticBrakeWeight();
  }

  /**
   * Marks the vehicle as a passive locomotive. brakeWeightEmpty, brakeWeightFull and
   * automaticBrakeWeight are not touched, so they keep any earlier values.
   */
  public void createFromLocomotive(Locomotive tc) {
    no = tc.getNo();
    length = tc.getLength();
    setWeight(tc.getWeight());
    brakeWeight = tc.getBrakeWeight();
    series = tc.getSeries();
    axisQty = tc.getAxisQty();
    ownerId = tc.getOwnerId();
    countryCode = tc.getCountryCode();
    isPassiveLocomotive = true;
  }

  /**
   * Same mapping as createFromLocomotive, taken from an R7LocomotiveBase.
   */
  public void createFromR7Locomotive(R7LocomotiveBase tc) {
    no = tc.getNo();
    length = tc.getLength();
    setWeight(tc.getWeight());
    brakeWeight = tc.getBrakeWeight();
    series = tc.getSeries();
    axisQty = tc.getAxisQty();
    ownerId = tc.getOwnerId();
    countryCode = tc.getCountryCode();
    isPassiveLocomotive = true;
  }

  /**
   * Runs the checks in order and returns false at the first one that fails. A passive locomotive
   * skips the cargo weight, brake type and product checks.
   */
  public Boolean getIsValid() {
    if (getLength() == 0)
      return false;
    if (getNo() == null || getNo().isEmpty())
      return false;
    if (getWeight() == null || getWeight() == 0)
      return false;
    if (!isPassiveLocomotive)
    {
      if (this.cargoWeight == null)
        return false;
    }
    if (getBrakeWeight() == null)
      return false;
    if (getSeries() == null || getSeries().isEmpty())
      return false;
    if (getCountryCode() == null || getCountryCode().isEmpty())
      return false;
    
    if (!isPassiveLocomotive && (getBrakeType() == null || getBrakeType().isEmpty()))
      return false;

    if (getAxisQty()==0)
      return false;

    // A note number is needed only when the first resource is on and either the car is loaded or
    // the second resource is on. For example, cargo 20.5 with the first resource on requires it.
    // Cargo 0 with the second resource off does not. A passive locomotive's cargo reads as null,
    // so only the second resource can require it.
    if (ConfigHelper.getConfig().checkResources("DOCR7RequiredConsignmentNote") &&
            ((getCargoWeight()!=null && getCargoWeight() > 0 ) ||
                    ConfigHelper.getConfig().checkResources("DOCR7RequiredConsignmentNoteForEmpty"))) {
      if (getConsignmentNoteNo() == null || getConsignmentNoteNo().isEmpty())
       return false;
    }

    if (getFromStationId() == null || getFromStationId().isEmpty())
      return false;
    if (getToStationId() == null || getToStationId().isEmpty())
      return false;

    if (!isPassiveLocomotive && (getProductId() == null || getProductId().isEmpty()))
      return false;
    
    return true;
  }
  
  /**
   * Loaded means the cargo is non-null and non-zero. With 4 axles, cargo 30 gives null here, while
   * cargo 0, null, or a passive locomotive gives 4.
   */
  public Integer getEmptyAxisQty() {

    if (getCargoWeight()!=null && getCargoWeight()!=0){
      emptyAxisQty = null;
    }
    else {
      emptyAxisQty = this.axisQty;
    }
    return emptyAxisQty;
  }

  /**
   * Mirror of getEmptyAxisQty: with 4 axles, cargo 30 gives 4 and an empty car gives null.
   */
  public Integer getFullAxisQty() {

    if (getCargoWeight()!=null && getCargoWeight()!=0){
      fullAxisQty = this.axisQty;
    }
    else {
      fullAxisQty = null;
    }
    return fullAxisQty;
  }

  /**
   * Cargo counts as 0.0 when getCargoWeight is null. For example, weight 22.0 plus cargo 58.0
   * gives 80.0, while a passive locomotive of 84.0 gives 84.0 even if a cargo is stored.
   */
  public Double getGrossWeight() {

    grossWeight = weight + ((getCargoWeight()!=null)? cargoWeight.doubleValue(): 0.0);

    return grossWeight;
  }
  
  /**
   * Blanks the two display names and the country code; getIsValid then fails on the country code
   * until it is set again.
   */
  public void clearProp(){
    this.toStationName = "";
    this.fromStationName = "";
    this.countryCode = "";    
  }

  public Boolean getBrakeOperational() {
    return isBrakeOperational;
  }

  public void setBrakeOperational(Boolean brakeOperational) {
    isBrakeOperational = brakeOperational;
  }

  public Boolean getHandBrakeOperational() {
    return isHandBrakeOperational;
  }

  public void setHandBrakeOperational(Boolean handBrakeOperational) {
    isHandBrakeOperational = handBrakeOperational;
  }

  public Double getBrakeWeightEmpty() {
    return brakeWeightEmpty;
  }

  public void setBrakeWeightEmpty(Double brakeWeightEmpty) {
    this.brakeWeightEmpty = brakeWeightEmpty;
  }

  public Double getBrakeWeightFull() {
    return brakeWeightFull;
  }

  public void setBrakeWeightFull(Double brakeWeightFull) {
    this.brakeWeightFull = brakeWeightFull;
  }

  /**
   * Accessors for automaticBrakeWeight, which createFromTrainCar copies from the dictionary.
   */
  public boolean getAutomaticBreakWeight() {return automaticBrakeWeight;}

  public void setAutomaticBreakWeight(boolean automaticBurkWeight) {this.automaticBrakeWeight = automaticBurkWeight;}

  public Integer getOrderId() {
    return orderId;
  }

  public void setOrderId(Integer orderId) {
    this.orderId = orderId;
  }

  public String getOrderNo() {
    return orderNo;
  }

  public void setOrderNo(String orderNo) {
    this.orderNo = orderNo;
  }
}
