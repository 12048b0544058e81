package pl.melrito.railsmobile.coreprovider.dto.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One card of the main menu: a module app, or a group (IsGroup) whose apps name it in
 * GroupGuidId. Cards sort by OrderNo, then by their menu name.
 */
public class AppConfig implements Comparable<AppConfig> {
    @Expose
    @SerializedName("GuidId")
    private String guidId;

    /**
     * The GuidId of the group card this app belongs to. When it is null or matches no group, the
     * app becomes a top-level card.
     */
    @Expose
    @SerializedName("GroupGuidId")
    private String groupGuidId;

    @Expose
    @SerializedName("IsGroup")
    private boolean group;

    @Expose
    @SerializedName("NameInMenu")
    private String nameInMenu;

    @Expose
    @SerializedName("IconId")
    private int iconId;

    /**
     * 0 when the reply omits it, so such cards sort before any card with a positive OrderNo.
     */
    @Expose
    @SerializedName("OrderNo")
    private int orderNo;

    @Expose
    @SerializedName("ForceUpdate")
    private boolean forceUpdate;

    @Expose
    @SerializedName("IntentWithNamespace")
    private String intentWithNamespace;

    @Expose
    @SerializedName("App")
    private App app;

    /** Filled by Config.getAppConfigsGroups; not part of the JSON. */
    private transient List<AppConfig> appsInGroup;

    /** Whether the group card is open in the menu; not part of the JSON. */
    private transient boolean expand;

    public String getGuidId() {
        return guidId;
    }

    public String getGroupGuidId() {
        return groupGuidId;
    }

    public boolean isGroup() {
        return group;
    }

    public String getNameInMenu() {
        return nameInMenu;
    }

    public int getIconId() {
        return iconId;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public String getIntentWithNamespace() {
        return intentWithNamespace;
    }

    public App getApp() {
        return app;
    }

    /**
     * Created on first use, so it is never null. getAppConfigsGroups clears and refills it on each
     * call.
     */
    public List<AppConfig> getAppsInGroup() {
        if (appsInGroup == null)
            appsInGroup = new ArrayList<>();
        return appsInGroup;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    @Override
    public int compareTo(AppConfig other) {
        // Compares with < rather than subtracting. A difference such as Integer.MIN_VALUE minus 1
        // would overflow and flip the order.
        if (orderNo != other.orderNo)
            return orderNo < other.orderNo ? -1 : 1;
        // A null name sorts as "", so before named cards with the same OrderNo. Case is ignored,
        // so "abc" and "ABC" compare as equal.
        String name = nameInMenu == null ? "" : nameInMenu;
        String otherName = other.nameInMenu == null ? "" : other.nameInMenu;
        return name.compareToIgnoreCase(otherName);
    }
}
