/*
 * Holds one station entry (an id, a name, a code and a work-point flag) that Gson maps from "Id",
 * "Name", "SlkCode" and "IsWorkPoint". The fields are public and also wrapped in accessors, so
 * both routes read and change the same state.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PanelStation {
    @Expose
    @SerializedName("Id")
    public String id;

    @Expose
    @SerializedName("Name")
    public String name;

    @Expose
    @SerializedName("SlkCode")
    public String slkCode;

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

    public String getSlkCode() {
        return slkCode;
    }

    public void setSlkCode(String slkCode) {
        this.slkCode = slkCode;
    }

    public Boolean getWorkPoint() {
        return isWorkPoint;
    }

    public void setWorkPoint(Boolean workPoint) {
        isWorkPoint = workPoint;
    }

    /**
     * This is a Boolean rather than a boolean, so a missing "IsWorkPoint" stays null instead of
     * false, and callers that unbox it must handle null.
     */
    @Expose
    @SerializedName("IsWorkPoint")
    public Boolean isWorkPoint;


    public PanelStation() {


    }

    public PanelStation(String id, String name, String slkCode, Boolean isWorkPoint) {
        this.id = id;
        this.name = name;
        this.slkCode = slkCode;
        this.isWorkPoint = isWorkPoint;
    }
}
