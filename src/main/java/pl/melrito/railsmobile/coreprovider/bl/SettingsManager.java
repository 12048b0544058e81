package pl.melrito.railsmobile.coreprovider.bl;

import android.content.Context;

import java.util.Map;

import pl.melrito.railsmobile.coreprovider.dto.dictionary.Setting;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;

/**
 * Key-value settings in the Settings table of the local database. The same table receives the
 * server's AppSettings on synchronisation.
 */
public class SettingsManager {

    /**
     * The stored value, or null when the key has none.
     */
    public static String getSettingValue(String key) {
        // A key with no row gives null, the same as a row whose value is null.
        Setting setting = ContentResolverHelper.getSetting(key);
        return setting == null ? null : setting.getValue();
    }

    /**
     * As getSettingValue(key), with a context to use when the application context is not there
     * yet.
     */
    public static String getSettingValue(String key, Context context) {
        // Reads only the row whose Id is the key, so the map has at most that one entry.
        Map<String, String> settings = ContentResolverHelper.querySettings("Id = ?", new String[]{key}, context);
        return settings.get(key);
    }

    public static void saveSetting(String key, String value) {
        ContentResolverHelper.saveSetting(key, value);
    }

    public static void remove(String key) {
        // Deleting a key that is not stored changes nothing.
        ContextHelper.getAppContext().getContentResolver().delete(ContentResolverHelper.MRailsEntityTypes.SettingsCode.getContentUri(), "Id = ?", new String[]{key});
    }

    /**
     * True for a stored "true" (any case) or "1".
     */
    public static boolean getBoolean(String key) {
        String value = getSettingValue(key);
        // No trimming: "TRUE" gives true, but " 1", "yes" and null give false.
        return value != null && (value.equalsIgnoreCase("true") || value.equals("1"));
    }

    public static boolean getBooleanSetting(String key) {
        return getBoolean(key);
    }

    /**
     * The stored number, or null when the key has no number.
     */
    public static Long getLongSetting(String key) {
        String value = getSettingValue(key);
        try {
            // Surrounding blanks are trimmed, so " 42 " gives 42. "4.5" or "abc" gives null
            // instead of throwing.
            return value == null ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Integer getIntegerSetting(String key) {
        String value = getSettingValue(key);
        try {
            // Out-of-range text also gives null: "3000000000" overflows int, so it is null here
            // but valid for getLongSetting.
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
