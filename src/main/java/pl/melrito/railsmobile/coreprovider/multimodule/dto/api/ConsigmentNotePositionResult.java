/*
 * Holds one position row parsed from JSON by Gson: train number and weight, product id and name,
 * cargo weight, counters named Empty and Loaded, and a link to a parent entry by id and number.
 * Each value is a public field with a getter and setter added, so both access styles read and
 * write the same storage.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConsigmentNotePositionResult {

    /**
     * ParentLpId is a primitive int, so a missing JSON key leaves 0 rather than null, and callers
     * cannot tell absent from an id of 0; every other numeric field is boxed and stays null when
     * absent.
     */
    @Expose
    @SerializedName(value = "ParentLpId")
    public int ParentLpId;
    @Expose
    @SerializedName(value = "ParentLpNo")
    public String ParentLpNo;
    @Expose
    @SerializedName(value = "Lp")
    public Integer Lp;
    @Expose
    @SerializedName(value = "TrainNo")
    public String TrainNo;
    /**
     * Boxed Double, like CargoWeight, so unboxing for arithmetic throws NullPointerException when
     * the JSON omitted the value.
     */
    @Expose
    @SerializedName(value = "TrainWeight")
    public Double TrainWeight;
    @Expose
    @SerializedName(value = "ProductId")
    public String ProductId;
    @Expose
    @SerializedName(value = "ProductName")
    public String ProductName;
    @Expose
    @SerializedName(value = "CargoWeight")
    public Double CargoWeight;
    /**
     * Empty and Loaded are kept as separate Integer counts; the class does not relate them to each
     * other or to Lp.
     */
    @Expose
    @SerializedName(value = "Empty")
    public Integer Empty;
    @Expose
    @SerializedName(value = "Loaded")
    public Integer Loaded;

    public int getParentLpId() {
        return ParentLpId;
    }

    /**
     * Setters assign the public field directly with no checks, so negative or null values pass
     * through unchanged.
     */
    public void setParentLpId(int parentLpId) {
        ParentLpId = parentLpId;
    }

    public String getParentLpNo() {
        return ParentLpNo;
    }

    public void setParentLpNo(String parentLpNo) {
        ParentLpNo = parentLpNo;
    }

    public Integer getLp() {
        return Lp;
    }

    public void setLp(Integer lp) {
        Lp = lp;
    }

    public String getTrainNo() {
        return TrainNo;
    }

    public void setTrainNo(String trainNo) {
        TrainNo = trainNo;
    }

    public Double getTrainWeight() {
        return TrainWeight;
    }

    public void setTrainWeight(Double trainWeight) {
        TrainWeight = trainWeight;
    }

    public String getProductId() {
        return ProductId;
    }

    public void setProductId(String productId) {
        ProductId = productId;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public Double getCargoWeight() {
        return CargoWeight;
    }

    public void setCargoWeight(Double cargoWeight) {
        CargoWeight = cargoWeight;
    }

    public Integer getEmpty() {
        return Empty;
    }

    public void setEmpty(Integer empty) {
        Empty = empty;
    }

    public Integer getLoaded() {
        return Loaded;
    }

    public void setLoaded(Integer loaded) {
        Loaded = loaded;
    }
}
