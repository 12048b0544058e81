package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One part of a mixed product, read from the JSON in Product.Content (SubProducts).
 */
public class SubProduct implements Serializable {
    @Expose
    @SerializedName("Id")
    private String id;

    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("Nhm")
    private String nhm;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNhm() {
        return nhm;
    }

    public void setNhm(String nhm) {
        this.nhm = nhm;
    }
}
