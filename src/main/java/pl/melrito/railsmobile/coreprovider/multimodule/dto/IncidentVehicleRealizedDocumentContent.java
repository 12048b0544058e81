/*
 * Carries the payload that marks one incident as realized: the incident id, the user, the date and
 * whether the target is a train car. There are no getters or setters, so values are set only by
 * the constructors and read only by Gson or Java serialization. Neither constructor sets
 * realizationTeamComment or statusId, so they stay null and 0.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class IncidentVehicleRealizedDocumentContent implements Serializable {
    @Expose
    @SerializedName("RealizationTeamComment")
    private String realizationTeamComment;

    @Expose
    @SerializedName("StatusId")
    private int statusId;

    @Expose
    @SerializedName("IncidentId")
    private int incidentId;

    @Expose
    @SerializedName("RealizedUser")
    private String realizedUser;

    @Expose
    @SerializedName("RealizedDate")
    private Date realizedDate;

    @Expose
    @SerializedName("isTrainCar")
    private boolean isTrainCar;

    /**
     * Behaves like the four-argument constructor called with isTrainCar false.
     */
    public IncidentVehicleRealizedDocumentContent(int incidentId, String realizedUser, Date realizedDate){
        this.incidentId = incidentId;
        this.realizedUser = realizedUser;
        this.realizedDate = realizedDate;
        this.isTrainCar = false;
    }

    public IncidentVehicleRealizedDocumentContent(int incidentId, String realizedUser, Date realizedDate, boolean isTrainCar){
        this.incidentId = incidentId;
        this.realizedUser = realizedUser;
        this.realizedDate = realizedDate;
        this.isTrainCar = isTrainCar;
    }
}
