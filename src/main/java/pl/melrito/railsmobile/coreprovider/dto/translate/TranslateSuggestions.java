/*
 * Gson-mapped data holder for one set of translation suggestions, with user, device, location,
 * start and end dates and versions, and a list of ResourceTS entries. The fields are public and
 * also have getters and setters, so callers can change them either way with the same effect. Each
 * field keeps the key in its @SerializedName and is marked with @Expose. Unlike the schedule
 * record, this class does not implement Serializable.
 */
package pl.melrito.railsmobile.coreprovider.dto.translate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class TranslateSuggestions {

    @Expose
    @SerializedName("IMEI")
    public String IMEI;

    @Expose
    @SerializedName("UserId")
    public String userId;

    @Expose
    @SerializedName("UserFullName")
    public String userFullName;

    @Expose
    @SerializedName("CurrentLocation")
    public String currentLocation;

    /**
     * The start and end dates are separate fields; nothing checks that the end comes after the
     * start or that both are set.
     */
    @Expose
    @SerializedName("StartTranslateDate")
    public Date startTranslateDate;

    @Expose
    @SerializedName("EndTranslateDate")
    public Date endTranslateDate;

    @Expose
    @SerializedName("StartTranslateVersion")
    public String startTranslateVersion;

    @Expose
    @SerializedName("EndTranslateVersion")
    public String endTranslateVersion;

    /**
     * Holds the list reference as given, so adding to the list returned by getResources changes
     * this object; a null list or a missing JSON key stays null.
     */
    @Expose
    @SerializedName("Resources")
    public List<ResourceTS> resources;

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(String currentLocation) {
        this.currentLocation = currentLocation;
    }

    public Date getStartTranslateDate() {
        return startTranslateDate;
    }

    public void setStartTranslateDate(Date startTranslateDate) {
        this.startTranslateDate = startTranslateDate;
    }

    public Date getEndTranslateDate() {
        return endTranslateDate;
    }

    public void setEndTranslateDate(Date endTranslateDate) {
        this.endTranslateDate = endTranslateDate;
    }

    public String getStartTranslateVersion() {
        return startTranslateVersion;
    }

    public void setStartTranslateVersion(String startTranslateVersion) {
        this.startTranslateVersion = startTranslateVersion;
    }

    public String getEndTranslateVersion() {
        return endTranslateVersion;
    }

    public void setEndTranslateVersion(String endTranslateVersion) {
        this.endTranslateVersion = endTranslateVersion;
    }

    public List<ResourceTS> getResources() {
        return resources;
    }

    public void setResources(List<ResourceTS> resources) {
        this.resources = resources;
    }
}
