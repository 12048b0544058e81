package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One line of a Panel: the train it belongs to and the product it carries.
 */
public class PanelDetails implements Serializable {
    @Expose
    @SerializedName("Id")
    private int id;

    @Expose
    @SerializedName("TrainNo")
    private String trainNo;

    @Expose
    @SerializedName("ProductId")
    private String productId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTrainNo() {
        return trainNo;
    }

    public void setTrainNo(String trainNo) {
        this.trainNo = trainNo;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
