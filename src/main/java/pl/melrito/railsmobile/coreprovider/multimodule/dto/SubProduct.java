package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One part of a mixed product, read from the JSON in Product.Content (SubProducts).
 */
public class SubProduct implements Serializable {
    /**
     * There are no accessors, so these fields are written and read only by Gson through
     * reflection.
     */
    @Expose
    @SerializedName("Id")
    private String id;

    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("Nhm")
    private String nhm;
}
