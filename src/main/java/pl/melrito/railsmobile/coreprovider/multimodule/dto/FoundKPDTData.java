/*
 * Holds one KPDT document as received from the server. Each field carries @Expose and a
 * @SerializedName with its PascalCase JSON key, so a Gson instance limited to exposed fields still
 * reads and writes all eleven of them. The public getters and setters mirror the public fields and
 * do no checking. The class is Serializable, so Java serialization can carry a found document as
 * well as Gson.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Silences unused-member warnings, because Gson fills these fields by reflection and the IDE
 * cannot see those uses.
 */
@SuppressWarnings("unused")
public class FoundKPDTData implements Serializable {

    /**
     * Boxed Integer, so a missing "KpdtId" key leaves null rather than 0 and callers can tell an
     * absent id from a zero one.
     */
    @Expose
    @SerializedName(value ="KpdtId")
    public Integer kpdtId;

    public Integer getKpdtId() {
        return kpdtId;
    }

    public void setKpdtId(Integer kpdtId) {
        this.kpdtId = kpdtId;
    }

    @Expose
    @SerializedName(value = "WorkerId")
    public String workerId;

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    @Expose
    @SerializedName(value = "KpdtNo")
    public String kpdtNo;

    public String getKpdtNo() {
        return kpdtNo;
    }

    public void setKpdtNo(String kpdtNo) {
        this.kpdtNo = kpdtNo;
    }

    /**
     * Parsed by the date handling of whichever Gson instance reads the reply, so the server's date
     * text must match the format that instance was built with.
     */
    @Expose
    @SerializedName(value = "StartDate")
    public Date startDate;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    @Expose
    @SerializedName(value = "EndDate")
    public Date endDate;

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Expose
    @SerializedName(value = "WorkerFullName")
    public String  workerFullName;

    public String getWorkerFullName() {
        return workerFullName;
    }

    public void setWorkerFullName(String workerFullName) {
        this.workerFullName = workerFullName;
    }

    /**
     * Stays null when the reply has no "StatusId"; unboxing it into an int would then throw
     * NullPointerException.
     */
    @Expose
    @SerializedName(value = "StatusId")
    public Integer statusId;

    public Integer getStatusId() {
        return statusId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    /**
     * An Integer here, while KPDTSimpleData stores its panelNo as a String, so copying between the
     * two needs an explicit conversion.
     */
    @Expose
    @SerializedName(value = "PanelNo")
    public Integer panelNo;

    public Integer getPanelNo() {
        return panelNo;
    }

    public void setPanelNo(Integer panelNo) {
        this.panelNo = panelNo;
    }

    @Expose
    @SerializedName(value = "TrainNo")
    public String trainNo;

    public String getTrainNo() {
        return trainNo;
    }

    public void setTrainNo(String trainNo) {
        this.trainNo = trainNo;
    }

    @Expose
    @SerializedName(value = "LocomotiveNo")
    public String locomotiveNo;

    public String getLocomotiveNo() {
        return locomotiveNo;
    }

    public void setLocomotiveNo(String locomotiveNo) {
        this.locomotiveNo = locomotiveNo;
    }

    /**
     * A separate key from "PanelNo"; the two are independent and neither is derived from the
     * other.
     */
    @Expose
    @SerializedName(value = "PanelId")
    public Integer panelId;

    public Integer getPanelId() {
        return panelId;
    }

    public void setPanelId(Integer panelId) {
        this.panelId = panelId;
    }
}
