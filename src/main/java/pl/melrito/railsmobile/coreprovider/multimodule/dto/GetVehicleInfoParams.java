/*
 * Builds the request body for vehicle information: one vehicle id or an array of them, a vehicle
 * kind and a driver id. The kind travels as an int and is turned back into a VehicleKind through
 * RstHelper when read.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pl.melrito.railsmobile.coreprovider.multimodule.enums.VehicleKind;
import pl.melrito.railsmobile.coreprovider.multimodule.helpers.RstHelper;

public class GetVehicleInfoParams {
    public GetVehicleInfoParams() {
    }


    /***
     * Id pojazdu
     */
    @Expose
    @SerializedName(value = "VehicleId")
    private String vehicleId;

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    /**
     * A primitive int, so an unset kind is sent as 0, and the JSON carries a number, never the
     * enum's name.
     */
    @Expose
    @SerializedName(value = "VehicleKind")
    private int vehicleKind;

    /**
     * The getter and the enum setter only round-trip correctly while RstHelper.toVehicleKind uses
     * the same numbering as ordinal().
     */
    public VehicleKind getVehicleKind() {
        return RstHelper.toVehicleKind(vehicleKind);
    }

    /**
     * Stores the ordinal, so reordering VehicleKind constants changes the number sent; a null
     * argument throws NullPointerException.
     */
    public void setVehicleKind(VehicleKind v_kind) {
        this.vehicleKind = v_kind.ordinal();
    }

    @Expose
    @SerializedName(value = "LocDriverId")
    private String locDriverId;

    public String getLocDriverId() {    return locDriverId; }

    public void setLocDriverId(String locDriverId) {
        this.locDriverId = locDriverId;
    }

    @Expose
    @SerializedName(value = "VehicleIds")
    private String[] vehicleIds;

    public String[] getVehicleIds() {
        return vehicleIds;
    }

    public void setVehicleIds(String[] vehicleIds) {
        this.vehicleIds = vehicleIds;
    }

    /**
     * Takes a raw int without checking it against VehicleKind, so any value reaches the JSON.
     */
    public void setVehicleKind(int vehicleKind) {
        this.vehicleKind = vehicleKind;
    }
}
