/*
 * A Gson model of the device configuration, whose scalar settings come back through plain getters.
 * checkResources tests a key against the Resources list. getAppConfigsGroups builds the menu tree
 * by filling each group card's transient app list from the flat AppConfigs list, so its result
 * shares and changes the same AppConfig objects this configuration holds.
 */
package pl.melrito.railsmobile.coreprovider.dto.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The device configuration the core API returns for a licensed device: the business API's
 * address, the local database name, the document send and cleanup timings, the suite's apps and
 * the switched-on feature flags (Resources).
 */
public class Config {
    @Expose
    @SerializedName("Id")
    private int id;

    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("ConfigLanguage")
    private String configLanguage;

    @Expose
    @SerializedName("ServiceUrl")
    private String serviceUrl;

    @Expose
    @SerializedName("MobileDbName")
    private String mobileDbName;

    @Expose
    @SerializedName("TopicName")
    private String topicName;

    @Expose
    @SerializedName("OrganizationTopicName")
    private String organizationTopicName;

    /**
     * This field and the four counts and intervals below are boxed, so a value the reply leaves
     * out reads as null rather than 0; check before unboxing.
     */
    @Expose
    @SerializedName("PrinterResolution")
    private Integer printerResolution;

    @Expose
    @SerializedName("PasswordValidPeriodDaysCount")
    private Integer passwordValidPeriodDaysCount;

    @Expose
    @SerializedName("DeleteSendedDocumentAfterDays")
    private Integer deleteSendedDocumentAfterDays;

    @Expose
    @SerializedName("CheckDocumentToSendMaxNumbersOfFails")
    private Integer checkDocumentToSendMaxNumbersOfFails;

    @Expose
    @SerializedName("CheckDocumentToSendInterval")
    private Integer checkDocumentToSendInterval;

    @Expose
    @SerializedName("CheckDocumentToDeleteInterval")
    private Integer checkDocumentToDeleteInterval;

    /**
     * Primitive flags, so an omitted value reads as false.
     */
    @Expose
    @SerializedName("IsCoreForceUpdate")
    private boolean isCoreForceUpdate;

    @Expose
    @SerializedName("OfflineLoginFromDB")
    private boolean offlineLoginFromDB;

    @Expose
    @SerializedName("CoreApplication")
    private App coreApplication;

    @Expose
    @SerializedName("AppConfigs")
    private List<AppConfig> appConfigs;

    /**
     * Keys of the features and resources switched on for this configuration.
     */
    @Expose
    @SerializedName("Resources")
    private List<String> resources;

    /**
     * Tells whether the flag or resource key is switched on in this configuration.
     */
    public boolean checkResources(String key) {
        // Gives false when the reply had no Resources list or the key is null; otherwise it is an
        // exact, case-sensitive match through String.equals.
        return resources != null && key != null && resources.contains(key);
    }

    /**
     * The main menu's cards: the groups, each holding the apps that name it, and the apps that
     * belong to no group.
     */
    public List<AppConfig> getAppConfigsGroups() {
        // Makes two passes over the flat list: group cards first, in list order, then the apps no
        // group took.
        List<AppConfig> result = new ArrayList<>();
        for (AppConfig item : getAppConfigs()) {
            if (item.isGroup()) {
                // Cleared first so that calling this method again refills the list instead of
                // appending duplicates.
                item.getAppsInGroup().clear();
                for (AppConfig app : getAppConfigs()) {
                    // A group with a null GuidId gets no apps, and an app naming a GuidId that no
                    // group has is left for the second pass.
                    if (!app.isGroup() && item.getGuidId() != null && item.getGuidId().equals(app.getGroupGuidId()))
                        item.getAppsInGroup().add(app);
                }
                // Added even when it holds no apps.
                result.add(item);
            }
        }
        for (AppConfig item : getAppConfigs()) {
            if (item.isGroup())
                continue;
            boolean inGroup = false;
            for (AppConfig group : result) {
                // AppConfig declares no equals, so this matches only the very instance put into a
                // group above.
                if (group.getAppsInGroup().contains(item))
                    inGroup = true;
            }
            if (!inGroup)
                result.add(item);
        }
        // Example: the list [A, an app in group G; G, a group; B, an app with no group] gives [G
        // holding A, B]. Nothing is sorted here.
        return result;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getConfigLanguage() {
        return configLanguage;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getMobileDbName() {
        return mobileDbName;
    }

    public String getTopicName() {
        return topicName;
    }

    public String getOrganizationTopicName() {
        return organizationTopicName;
    }

    public Integer getPrinterResolution() {
        return printerResolution;
    }

    public Integer getPasswordValidPeriodDaysCount() {
        return passwordValidPeriodDaysCount;
    }

    public Integer getDeleteSendedDocumentAfterDays() {
        return deleteSendedDocumentAfterDays;
    }

    public Integer getCheckDocumentToSendMaxNumbersOfFails() {
        return checkDocumentToSendMaxNumbersOfFails;
    }

    public Integer getCheckDocumentToSendInterval() {
        return checkDocumentToSendInterval;
    }

    public Integer getCheckDocumentToDeleteInterval() {
        return checkDocumentToDeleteInterval;
    }

    public boolean getIsCoreForceUpdate() {
        return isCoreForceUpdate;
    }

    public boolean getOfflineLoginFromDB() {
        return offlineLoginFromDB;
    }

    public App getCoreApplication() {
        return coreApplication;
    }

    /**
     * Creates and keeps an empty list when the reply had no AppConfigs, so callers never get null
     * and anything they add stays.
     */
    public List<AppConfig> getAppConfigs() {
        if (appConfigs == null)
            appConfigs = new ArrayList<>();
        return appConfigs;
    }
}
