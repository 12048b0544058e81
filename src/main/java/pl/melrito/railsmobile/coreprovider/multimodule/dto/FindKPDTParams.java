/*
 * Holds KPDT query parameters that Gson writes under the keys PanelNo, KpdtNo, StartDate, EndDate,
 * StatusIds and WorkerId. Every field is public, so callers may assign fields directly or use the
 * setters, which only assign.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class FindKPDTParams
{
    @SerializedName(value = "PanelNo")
    @Expose
    public String panelNo;

    @SerializedName(value = "KpdtNo")
    @Expose
    public String kpdtNo;

    @SerializedName(value = "StartDate")
    @Expose
    public Date startDate;

    @SerializedName(value = "EndDate")
    @Expose
    public Date endDate;

    /**
     * Written as a JSON array under StatusIds. getStatusId and setStatusId pass the same array
     * reference, so editing the array after setting it changes what is sent. A default Gson leaves
     * out a null array but sends an empty one as [].
     */
    @SerializedName(value = "StatusIds")
    @Expose
    public Integer[] statusId;

    @SerializedName(value = "WorkerId")
    @Expose
    public String workerId;

    public String getWorkerId() {
        return workerId;
    }

    public void setWorkerId(String workerId) {
        this.workerId = workerId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getPanelNo() {
        return panelNo;
    }

    public void setPanelNo(String panelNo) {
        this.panelNo = panelNo;
    }

    public String getKpdtNo() {
        return kpdtNo;
    }

    public void setKpdtNo(String kpdtNo) {
        this.kpdtNo = kpdtNo;
    }

    public Integer[] getStatusId() {
        return statusId;
    }

    public void setStatusId(Integer[] statusId) {
        this.statusId = statusId;
    }
}
