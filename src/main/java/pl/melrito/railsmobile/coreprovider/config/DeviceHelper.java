package pl.melrito.railsmobile.coreprovider.config;

/**
 * The locomotive this device belongs to. The default locomotive is the one chosen on the device
 * (its number, description and the description currently shown); choosing it also assigns the
 * device to it.
 */
public class DeviceHelper {
    private static final String DEFAULT_LOCOMOTIVE = "DefaultLocomotive";
    private static final String DEFAULT_LOCOMOTIVE_DESC = "DefaultLocomotiveDesc";
    private static final String DEFAULT_LOCOMOTIVE_CURRENT = "DefaultLocomotiveCurrent";
    private static final String LOCOMOTIVE_ID = "LocomotiveId";
    private static final String LOCOMOTIVE_NAME = "LocomotiveName";

    public static boolean hasDefaultLocomotive() {
        String no = get(DEFAULT_LOCOMOTIVE);
        return no != null && !no.isEmpty();
    }

    /**
     * Also overwrites the assigned locomotive id. A null argument removes both keys, so
     * isLocomotiveDefined turns false. An empty string leaves the locomotive defined but not
     * assigned.
     */
    public static void setDefaultLocomotive(String no) {
        put(DEFAULT_LOCOMOTIVE, no);
        setLocomotiveId(no);
    }

    /**
     * The description of the default locomotive, "" when none is set.
     */
    public static String getDefaultLocomotiveDesc() {
        String desc = get(DEFAULT_LOCOMOTIVE_DESC);
        return desc == null ? "" : desc;
    }

    public static void setDefaultLocomotiveDesc(String desc) {
        put(DEFAULT_LOCOMOTIVE_DESC, desc);
    }

    public static void setDefaultLocomotiveCurrent(String desc) {
        put(DEFAULT_LOCOMOTIVE_CURRENT, desc);
    }

    /**
     * True once a locomotive, or explicitly none (""), was set for the device.
     */
    public static boolean isLocomotiveDefined() {
        // Only a missing key counts as undefined. A stored "" means the device was explicitly set
        // to no locomotive.
        return getLocomotiveId() != null;
    }

    /**
     * True when the device is assigned to a locomotive.
     */
    public static boolean isLocomotiveAssigned() {
        String id = getLocomotiveId();
        return id != null && !id.isEmpty();
    }

    /**
     * Null until a locomotive, or "" for none, is set.
     */
    public static String getLocomotiveId() {
        return get(LOCOMOTIVE_ID);
    }

    public static void setLocomotiveId(String id) {
        put(LOCOMOTIVE_ID, id);
    }

    public static void setLocomotiveName(String name) {
        put(LOCOMOTIVE_NAME, name);
    }

    /**
     * Null when the key was never written or was removed.
     */
    private static String get(String key) {
        return SharedPreferencesImpl.getInstance().getString(key, null);
    }

    /**
     * commit() writes synchronously, so a get right after sees the value. Passing null removes the
     * key instead of storing it.
     */
    private static void put(String key, String value) {
        SharedPreferencesImpl.getInstance().edit().putString(key, value).commit();
    }
}
