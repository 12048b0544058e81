/*
 * Describes one vehicle damage entry as exchanged with the server: its id, the vehicle and train
 * car it belongs to, who created and last modified it and when, a description, DSAT and defect
 * flags, a panel number and realization status with a comment. Gson maps every field through
 * @Expose and @SerializedName. Almost all accessors pass values straight through, with two
 * exceptions: isValid judges the entry by its description alone, and getRealiseComment never
 * returns null.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class IncidentVehicle {

    /**
     * Id uszkodzenia pojazdu.
     */
    @Expose
    @SerializedName(value = "Id")
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Id pojazdu, dla którego jest uszkodzenie.
     */
    @Expose
    @SerializedName(value = "LocomotiveId")
    private String locomotiveId;

    public String getLocomotiveId() {
        return locomotiveId;
    }

    public void setLocomotiveId(String locomotiveId) {
        this.locomotiveId = locomotiveId;
    }


    /**
     * Data wystąpienia awarii.
     */
    @Expose
    @SerializedName(value = "CreateDate")
    private Date createDate;

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * Id pracownika, który utworzył awarię.
     */
    @Expose
    @SerializedName(value = "CreatedByWorkerId")
    private String createdByWorkerId;

    public String getCreatedByWorkerId() {
        return createdByWorkerId;
    }

    public void setCreatedByWorkerId(String createdByWorkerId) {
        this.createdByWorkerId = createdByWorkerId;
    }

    /**
     * Opis uszkodzenia.
     */
    @Expose
    @SerializedName(value = "Description")
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Data modyfikacji.
     */
    @Expose
    @SerializedName(value = "ModifyDate")
    private Date modifyDate;

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    /**
     * Id pracownika, który edytował uszkodzenie.
     */
    @Expose
    @SerializedName(value = "ModifyByWorkerId")
    private String modifyByWorkerId;

    public String getModifyByWorkerId() {
        return modifyByWorkerId;
    }

    public void setModifyByWorkerId(String modifyByWorkerId) {
        this.modifyByWorkerId = modifyByWorkerId;
    }


    /**
     * Id wagonu dla którego dotyczy ten obiekt
     */
    @Expose
    @SerializedName(value = "TrainCarId")
    private String trainCarId;

    /**
     * Returns true only when the description is non-null and has at least one character;
     * whitespace counts. For example, null gives false, "" gives false and " " gives true. No
     * other field affects the result.
     */
    public boolean isValid() {
        return getDescription() != null && !getDescription().isEmpty();
    }

    public String getTrainCarId() {
        return trainCarId;
    }

    public void setTrainCarId(String trainCarId) {
        this.trainCarId = trainCarId;
    }

    /**
     * Czy jest to wada dsat
     */
    @Expose
    @SerializedName(value = "isFromDSAT")
    private Boolean isFromDSAT;

    public Boolean getFromDSAT() {
        return isFromDSAT;
    }

    public void setFromDSAT(Boolean fromDSAT) {
        isFromDSAT = fromDSAT;
    }

    /**
     * The field isDefect binds to the key "Defect"; isDefect() returns a Boolean that may be null
     * and throws NullPointerException if unboxed in a condition.
     */
    @Expose
    @SerializedName(value = "Defect")
    private Boolean isDefect;

    public Boolean isDefect() {
        return isDefect;
    }

    public void setDefect(Boolean isDefect) {
        this.isDefect = isDefect;
    }

    @Expose
    @SerializedName("DefectId")
    private Integer defectId;

    public Integer getDefectId() {
        return defectId;
    }

    public void setDefectId(Integer defectId) {
        this.defectId = defectId;
    }

    @Expose
    @SerializedName("PanelNo")
    private Integer panelNo;

    public Integer getPanelNo() {
        return panelNo;
    }

    public void setPanelNo(Integer panelNo) {
        this.panelNo = panelNo;
    }

    /**
     * Null until either Gson or the setter supplies a value.
     */
    @Expose
    @SerializedName("RealizeStatus")
    private Integer realizeStatus;
    public Integer getRealizeStatus() {
        return realizeStatus;
    }
    /**
     * Takes a primitive int, so once a status is set through this method the field cannot be
     * returned to null except by Gson.
     */
    public void setRealizeStatus(int realizeStatus) {
        this.realizeStatus = realizeStatus;
    }

    /**
     * The field is spelled realiseComment, but the wire key is "RealizeComment".
     */
    @Expose
    @SerializedName("RealizeComment")
    private String realiseComment;
    /**
     * TextUtils.isEmpty is true for null and for "", so both give "", while any other text is
     * returned as stored. The field itself keeps its null, and Gson still writes the stored value.
     */
    public String getRealiseComment() {
        return TextUtils.isEmpty(realiseComment) ? "" : realiseComment;
    }
    public void setRealiseComment(String realiseComment) {
        this.realiseComment = realiseComment;
    }
}
