/*
 * Builds a snapshot of the device and app state that is sent as a JSON body, with Gson names set
 * by SerializedName. All collection happens in the constructor, which calls the private helpers
 * one after another. Each helper wraps its own work in try/catch, so a failed lookup leaves only
 * its own field unset and never aborts construction. The helpers read shared app state through
 * ConfigHelper, ContextHelper, UserContext and the Android system services, so a model built
 * before the config or user is loaded carries nulls for those parts.
 */
package pl.melrito.railsmobile.coreApi.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pl.melrito.railsmobile.coreprovider.CommonApplication;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.config.Config;
import pl.melrito.railsmobile.coreprovider.dto.config.User;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;
import pl.melrito.railsmobile.coreprovider.helpers.ThemeModeHelper;

public class DeviceInfoModel {

    /**
     * Field initializers run before the constructor body, so the device and Android ids are set
     * even when every later lookup fails.
     */
    @SerializedName(value = "IMEI")
    @Expose
    private String iMEI = CommonApplication.getDeviceId();
    @SerializedName(value = "AndroidId")
    @Expose
    private String androidId = CommonApplication.getAndroidId();
    /**
     * Stays null when no Config is loaded at construction time.
     */
    @SerializedName(value = "ConfigurationId")
    @Expose
    private Integer configurationId;
    @SerializedName(value = "AndroidVersion")
    @Expose
    private String androidVersion;
    @SerializedName(value = "AdditionalData")
    @Expose
    private String additionalData;
    @SerializedName(value = "Language")
    @Expose
    private String language;
    /**
     * Size of the mobile database file in KiB, or null when no database name is configured or the
     * lookup fails.
     */
    @SerializedName(value = "DatabaseSize")
    @Expose
    private Integer databaseSize;
    @SerializedName(value = "MobileDate")
    @Expose
    private String mobileDate;
    /**
     * Free space on the data partition in KiB.
     */
    @SerializedName(value = "FreeInternalSpaceSize")
    @Expose
    private Integer freeInternalSpaceSize;
    @SerializedName(value = "CoreAppVersion")
    @Expose
    private String coreAppVersion;
    @SerializedName(value = "Model")
    @Expose
    private String model;
    @SerializedName(value = "MAC")
    @Expose
    private String mAC;
    @SerializedName(value = "BatteryLevel")
    @Expose
    private Integer batteryLevel;
    @SerializedName(value = "UseNightMode")
    @Expose
    private boolean useNightMode;
    @SerializedName(value = "FirebaseRefreshedToken")
    @Expose
    private String firebaseRefreshedToken;
    @SerializedName(value = "RequestDemoEmail")
    @Expose
    private String requestDemoEmail;
    @SerializedName(value = "LastLoginName")
    @Expose
    private String lastLoginName;
    /**
     * A Long so that the 64-bit version code from API 28 and later fits without truncation.
     */
    @SerializedName(value = "CoreAppVersionCode")
    @Expose
    private Long coreAppVersionCode;
    /**
     * Filled by getInstalledPetroApplicationInfo, which replaces this null with a list before it
     * queries the package manager.
     */
    @SerializedName(value = "InstalledApplication")
    @Expose
    private List<InstalledApplicationModel> installedApplication = null;

    /**
     * The steps are independent, so their order matters only in that fields assigned later are not
     * read by earlier steps. After construction, every Integer or String field whose lookup failed
     * stays null.
     */
    public DeviceInfoModel(String additionalData) {
        Config config = ConfigHelper.getConfig();
        if (config != null) {
            // Example: a Config with id 12 gives ConfigurationId 12, and a missing Config leaves
            // it null.
            this.configurationId = config.getId();
        }
        this.androidVersion = android.os.Build.VERSION.RELEASE;
        this.additionalData = additionalData;
        try {
            // getDisplayLanguage returns the language name in the default locale's own display
            // language, not a code.
            this.language = Locale.getDefault().getDisplayLanguage();
        } catch (Exception e) {
            PsLog.debug("DeviceInfoModel", "getDisplayLanguage");
            e.printStackTrace();
        }
        getDbSizeInfo();
        try {
            // Date.toString gives the device's local time in its fixed English format, including
            // the time zone abbreviation.
            this.mobileDate = Calendar.getInstance().getTime().toString();
        } catch (Exception e) {
            PsLog.debug("DeviceInfoModel", "Calendar.getInstance().getTime()");
            e.printStackTrace();

        }

        getFreeInternalSpaceSizeInfo();
        getCurrentAppVersion();
        this.model = getDeviceName();
        getMacInfo();
        // Battery level is never measured here, so -1 is always sent unless a caller overwrites it
        // with setBatteryLevel.
        this.batteryLevel = -1;
        getInstalledPetroApplicationInfo();
        loadNotifiToken();
        getCurrentUserLogin();
        this.useNightMode = ThemeModeHelper.isNightModeActive();
    }

    /**
     * Builds the same snapshot with AdditionalData left null.
     */
    public DeviceInfoModel() {
        this(null);
    }

    /**
     * When called from the constructor the field is still null, so the outer check always passes
     * there. The token is stored only when Firebase returns a non-empty one, and any exception is
     * swallowed without logging, leaving the field null.
     */
    private void loadNotifiToken() {
        try {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            if (firebaseRefreshedToken == null || firebaseRefreshedToken.isEmpty()) {
                if (refreshedToken == null || refreshedToken.isEmpty()) {
                    return;
                }
                this.firebaseRefreshedToken = refreshedToken;
                PsLog.debug("DeviceInfoModel", "firebaseRefreshedToken loaded");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Collects name and version of every installed package whose name contains "melrito"; a
     * failure on one package is logged and the loop goes on to the next.
     */
    private void getInstalledPetroApplicationInfo() {
        try {
            List<ApplicationInfo> packages;
            Context context = ContextHelper.getAppContext();
            // The list is created before getInstalledApplications runs, so a failure of that call
            // still leaves an empty list rather than null.
            if (installedApplication == null) {
                installedApplication = new ArrayList<>();
            }
            packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);


            for (ApplicationInfo applicationInfo : packages) {
                if (applicationInfo == null) continue;
                try {
                    // The match is a case-sensitive substring test on the package name.
                    if (applicationInfo.packageName == null || !applicationInfo.packageName.contains("melrito"))
                        continue;

                    PackageInfo packageInfo =
                            context.getPackageManager()
                                    .getPackageInfo(applicationInfo.packageName, 0);

                    // Uses the int versionCode, unlike getCurrentAppVersion, which prefers the
                    // long code on newer APIs.
                    installedApplication.add(new InstalledApplicationModel(applicationInfo.packageName, packageInfo.versionName, packageInfo.versionCode));
                } catch (Exception e) {
                    PsLog.debug("DeviceInfoModel", "getInstalledPetroApplicationInfo for error");
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            PsLog.debug("DeviceInfoModel", "getInstalledPetroApplicationInfo error");
            e.printStackTrace();
        }
    }

    private void getCurrentAppVersion() {
        try {
            // The package manager comes from the app context, but the package name comes from the
            // package context, so the version reported is that of the package context's package.
            PackageInfo packageInfo =
                    ContextHelper.getAppContext()
                            .getPackageManager()
                            .getPackageInfo(ContextHelper.getPackageContext().getPackageName(), 0);

            coreAppVersion = packageInfo.versionName;
            // getLongVersionCode exists only from API 28 (P), so older devices fall back to the
            // int field widened to Long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                coreAppVersionCode = packageInfo.getLongVersionCode();
            } else {
                coreAppVersionCode = Long.valueOf(packageInfo.versionCode);
            }
        } catch (Exception e) {
            PsLog.debug("DeviceInfoModel", "getCurrentAppVersion");
            e.printStackTrace();
        }
    }

    /**
     * lastLoginName ends up null both when no user is stored and when loading throws.
     */
    private void getCurrentUserLogin() {
        try {
            User currentUser = UserContext.loadCurrentUser();
            if (currentUser != null) {
                lastLoginName = currentUser.getLogin();
            } else {
                lastLoginName = null;
            }
        } catch (Exception e) {
            lastLoginName = null;
            PsLog.debug("DeviceInfoModel", "getCurrentUserLogin");
            e.printStackTrace();
        }
    }

    private void getMacInfo() {
        try {
            Context context = ContextHelper.getAppContext();
            // If the service or connection info is null, the resulting NullPointerException is
            // caught and mAC stays null.
            WifiManager manager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
            WifiInfo info = manager.getConnectionInfo();
            this.mAC = info.getMacAddress();
        } catch (Exception e) {
            PsLog.debug("DeviceInfoModel", "GetMacError");
            e.printStackTrace();
        }
    }

    private void getFreeInternalSpaceSizeInfo() {
        try {
            File localDirectory = Environment.getDataDirectory();
            StatFs internalStatFs = new StatFs(localDirectory.getPath());
            long blockSize = internalStatFs.getBlockSizeLong();
            long freeSpace = internalStatFs.getAvailableBlocksLong() * blockSize;
            // Example: 1,000,000 available blocks of 4096 bytes give 4,096,000,000 bytes, which
            // becomes 4,000,000 KiB. The int cast holds up to Integer.MAX_VALUE KiB.
            freeInternalSpaceSize = (int) (freeSpace / 1024);
        } catch (Exception e) {
            PsLog.debug("DeviceInfoModel", "Get freeInternalSpaceSize");
            e.printStackTrace();
        }
    }

    private void getDbSizeInfo() {
        try {
            // A null or empty database name skips the measurement, leaving databaseSize null
            // rather than 0.
            if (ConfigHelper.getConfig() != null && ConfigHelper.getConfig().getMobileDbName() != null && !ConfigHelper.getConfig().getMobileDbName().equals("")) {
                // File.length returns 0 for a file that does not exist, so a configured but absent
                // database reports 0. Integer division truncates, so 1,023 bytes gives 0 and
                // 2,097,152 bytes gives 2048.
                databaseSize = (int) (ContextHelper.getPackageContext().getDatabasePath(ConfigHelper.getConfig().getMobileDbName()).length() / 1024);
            }
        } catch (Exception e) {
            PsLog.debug("DeviceInfoModel", "getDbSizeInfo error");
            e.printStackTrace();
        }
    }

    /**
     * Example: manufacturer "Google" and model "Pixel 5" give "Google Pixel 5". The startsWith
     * test is case-sensitive, so the manufacturer prefix is skipped only when it matches the
     * model's casing exactly. Returns an empty string if anything throws.
     */
    public static String getDeviceName() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                return capitalize(model);
            } else {
                return capitalize(manufacturer) + " " + model;
            }
        } catch (Exception e) {
            PsLog.debug("DeviceInfoModel", "getDeviceName error");
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Uppercases the first letter at the start of the string and the first letter after each
     * whitespace. Null or empty input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // Non-letters do not clear the flag, so the first letter after them is still raised:
            // "5x" becomes "5X" and "lge g3" becomes "Lge G3".
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }


    public String getIMEI() {
        return iMEI;
    }

    public void setIMEI(String iMEI) {
        this.iMEI = iMEI;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Integer getDatabaseSize() {
        return databaseSize;
    }

    public void setDatabaseSize(Integer databaseSize) {
        this.databaseSize = databaseSize;
    }

    public String getMobileDate() {
        return mobileDate;
    }

    public void setMobileDate(String mobileDate) {
        this.mobileDate = mobileDate;
    }

    public Integer getFreeInternalSpaceSize() {
        return freeInternalSpaceSize;
    }

    public void setFreeInternalSpaceSize(Integer freeInternalSpaceSize) {
        this.freeInternalSpaceSize = freeInternalSpaceSize;
    }

    public String getCoreAppVersion() {
        return coreAppVersion;
    }

    public void setCoreAppVersion(String coreAppVersion) {
        this.coreAppVersion = coreAppVersion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMAC() {
        return mAC;
    }

    public void setMAC(String mAC) {
        this.mAC = mAC;
    }

    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public List<InstalledApplicationModel> getInstalledApplication() {
        return installedApplication;
    }

    public void setInstalledApplication(List<InstalledApplicationModel> installedApplication) {
        this.installedApplication = installedApplication;
    }

    public String getFirebaseRefreshedToken() {
        return firebaseRefreshedToken;
    }

    public void setFirebaseRefreshedToken(String firebaseRefreshedToken) {
        this.firebaseRefreshedToken = firebaseRefreshedToken;
    }

    public String getRequestDemoEmail() {
        return requestDemoEmail;
    }

    public void setRequestDemoEmail(String requestDemoEmail) {
        this.requestDemoEmail = requestDemoEmail;
    }

    public String getLastLoginName() {
        return lastLoginName;
    }

    public void setLastLoginName(String lastLoginName) {
        this.lastLoginName = lastLoginName;
    }

    public Long getCoreAppVersionCode() {
        return coreAppVersionCode;
    }

    public void setCoreAppVersionCode(Long coreAppVersionCode) {
        this.coreAppVersionCode = coreAppVersionCode;
    }

}
