package pl.melrito.railsmobile.coreprovider.config;

import android.content.SharedPreferences;

import pl.melrito.railsmobile.coreprovider.dto.config.PrinterConfig;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;

/**
 * The device's printer settings, kept in the preferences. getConfig gives the one instance that
 * callers change and then store with saveConfig.
 */
public class PrinterConfigHelper {
    private static final String PRINTER_CONFIG_KEY = "PrinterConfig";

    private static PrinterConfig config;
    /**
     * The preferences object the cached config came from. A different object forces a reread.
     */
    private static SharedPreferences loadedFrom;

    /**
     * Never null: a device with no stored settings gets the default ones.
     */
    public static PrinterConfig getConfig() {
        SharedPreferences preferences = SharedPreferencesImpl.getInstance();
        // Rereads only when nothing is cached or the preferences object changed. A reread drops
        // unsaved changes to the cached instance.
        if (config == null || loadedFrom != preferences) {
            loadedFrom = preferences;
            String json = preferences.getString(PRINTER_CONFIG_KEY, null);
            config = json == null ? null : GsonHelper.getGson().fromJson(json, PrinterConfig.class);
            // The PrinterConfig constructor fills in the defaults: ordinal 0 and empty Bluetooth
            // fields.
            if (config == null)
                config = new PrinterConfig();
        }
        return config;
    }

    /**
     * Persists the shared instance that getConfig hands out. Edits to it stay in memory until this
     * is called.
     */
    public static void saveConfig() {
        SharedPreferencesImpl.getInstance().edit().putString(PRINTER_CONFIG_KEY, GsonHelper.getGson().toJson(getConfig())).commit();
    }
}
