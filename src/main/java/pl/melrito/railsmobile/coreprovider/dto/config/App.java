/*
 * A read-only Gson model of one app entry. It serves both for the configuration's core application
 * and for each menu card's app, and only its file location can change after parsing.
 */
package pl.melrito.railsmobile.coreprovider.dto.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An application of the suite as the core API describes it: package, latest version and where
 * to get it.
 */
public class App {
    @Expose
    @SerializedName("PackageName")
    private String packageName;

    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("LastVersion")
    private String lastVersion;

    /**
     * This field is an int, so it reads 0 when the reply omits it, while the string fields read
     * null.
     */
    @Expose
    @SerializedName("LastVersionCode")
    private int lastVersionCode;

    @Expose
    @SerializedName("StoreUrl")
    private String storeUrl;

    @Expose
    @SerializedName("FileLocalization")
    private String fileLocalization;

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public int getLastVersionCode() {
        return lastVersionCode;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getFileLocalization() {
        return fileLocalization;
    }

    /**
     * The one setter, so code can replace the file location the reply gave.
     */
    public void setFileLocalization(String fileLocalization) {
        this.fileLocalization = fileLocalization;
    }
}
