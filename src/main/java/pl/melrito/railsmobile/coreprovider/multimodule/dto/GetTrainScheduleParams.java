/*
 * Builds the request body for a train schedule query, which Gson serializes from exposed fields
 * under PascalCase keys. Callers create the object with the empty constructor, then fill the date,
 * train number, worker id and two flags through setters. Fields left null are dropped from the
 * JSON under Gson's default of not writing nulls.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class GetTrainScheduleParams {
    public GetTrainScheduleParams() {
    }


    @Expose
    @SerializedName(value = "ForDate")
    public Date forDate;

    /**
     * The Java name forTrain maps to the wire key "ForTrainNumber"; renaming the field keeps the
     * JSON unchanged, but changing this annotation changes it.
     */
    @Expose
    @SerializedName(value = "ForTrainNumber")
    public String forTrain;

    public Date getForDate() {
        return forDate;
    }

    public void setForDate(Date forDate) {
        this.forDate = forDate;
    }

    public String getForTrain() {
        return forTrain;
    }

    public void setForTrain(String forTrain) {
        this.forTrain = forTrain;
    }

    @Expose
    @SerializedName(value = "WorkerId")
    private String workerId;

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    /**
     * Boolean rather than boolean, so this flag and Confirm have three states: true, false, or
     * left out of the JSON while still null.
     */
    @Expose
    @SerializedName(value = "OnlyForWorker")
    private Boolean onlyForWorker;


    public Boolean getOnlyForWorker() {
        return onlyForWorker;
    }

    public void setOnlyForWorker(Boolean onlyForWorker) {
        this.onlyForWorker = onlyForWorker;
    }

    @Expose
    @SerializedName(value = "Confirm")
    private Boolean confirm;


    public Boolean getConfirm() {
        return confirm;
    }

    public void setConfirm(Boolean confirm) {
        this.confirm = confirm;
    }
}
