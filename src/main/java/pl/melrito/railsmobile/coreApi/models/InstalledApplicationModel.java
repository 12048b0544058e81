package pl.melrito.railsmobile.coreApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One installed app of the suite, as DeviceInfoModel reports it to the core API.
 */
public class InstalledApplicationModel {
    @Expose
    @SerializedName(value = "PackageName")
    private String packageName;

    @Expose
    @SerializedName(value = "VersionName")
    private String versionName;

    /**
     * A primitive int, so it is always sent, as 0 when not set.
     */
    @Expose
    @SerializedName(value = "VersionCode")
    private int versionCode;

    public InstalledApplicationModel(String packageName, String versionName, int versionCode) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }
}
