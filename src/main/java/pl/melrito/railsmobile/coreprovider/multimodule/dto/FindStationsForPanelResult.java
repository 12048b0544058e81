/*
 * Receives a panel's station list and a schedule flag from JSON through Gson. Both fields are
 * public and are reference types, so a missing HasSchedule stays null and a missing Stations
 * leaves the list null rather than empty.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FindStationsForPanelResult
{
    @SerializedName(value = "HasSchedule")
    @Expose
    public Boolean hasSchedule;

    @SerializedName(value = "Stations")
    @Expose
    public List<PanelStation> stations;

    public Boolean getHasSchedule() {
        return hasSchedule;
    }

    public void setHasSchedule(Boolean hasSchedule) {
        this.hasSchedule = hasSchedule;
    }

    public List<PanelStation> getStations() {
        return stations;
    }

    public void setStations(List<PanelStation> stations) {
        this.stations = stations;
    }
}
