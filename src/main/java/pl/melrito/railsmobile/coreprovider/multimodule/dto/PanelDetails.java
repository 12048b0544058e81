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

    /**
     * Kept as text, as the JSON carries it.
     */
    @Expose
    @SerializedName("ProductId")
    private String productId;

    public String getTrainNo() {
        return trainNo;
    }

    public String getProductId() {
        return productId;
    }
}
