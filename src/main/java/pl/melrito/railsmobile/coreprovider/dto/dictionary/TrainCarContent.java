/*
 * Parsed form of a rail car's Content JSON: an array of incidents plus the automatic brake weight
 * flag, filled by Gson through the SerializedName keys.
 */
package pl.melrito.railsmobile.coreprovider.dto.dictionary;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pl.melrito.railsmobile.coreprovider.multimodule.dto.IncidentVehicle;

public class TrainCarContent implements Serializable{
    /**
     * Null when the JSON has no Incidents key; TrainCar checks for this before copying.
     */
    @Expose
    @SerializedName("Incidents")
    private IncidentVehicle[] Incidents;

    /**
     * A primitive, so a missing key leaves it false.
     */
    @Expose
    @SerializedName("AutomaticBrakeWeight")
    private boolean AutomaticBrakeWeight;

    public IncidentVehicle[] getIncidents() {
        return Incidents;
    }

    public boolean getAutomaticBrakeWeight() {
        return AutomaticBrakeWeight;
    }

    public void setIncidents(IncidentVehicle[] incidents) {
        Incidents = incidents;
    }
}
