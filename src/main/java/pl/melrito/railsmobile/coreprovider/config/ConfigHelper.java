package pl.melrito.railsmobile.coreprovider.config;

import android.content.SharedPreferences;

import pl.melrito.railsmobile.coreprovider.dto.config.Config;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;

/**
 * The device config received from the core API and the API key (user token) for the business
 * API, kept in the preferences. The config is read once and then kept in memory.
 */
public class ConfigHelper {
    private static final String CONFIG_KEY = "Config";
    private static final String API_KEY = "ApiKey";

    private static Config config;
    /**
     * The cache is valid only for the preferences it was read from; if a different instance comes
     * back, the config is read again.
     */
    private static SharedPreferences loadedFrom;

    /**
     * The stored config, or null when the device has none (no licence yet).
     */
    public static Config getConfig() {
        SharedPreferences preferences = SharedPreferencesImpl.getInstance();
        if (config == null || loadedFrom != preferences) {
            loadedFrom = preferences;
            String json = preferences.getString(CONFIG_KEY, null);
            // A stored JSON that does not parse makes Gson throw here.
            config = json == null ? null : GsonHelper.getGson().fromJson(json, Config.class);
        }
        return config;
    }

    public static Config getInstance() {
        return getConfig();
    }

    public static void setConfig(Config newConfig) {
        config = newConfig;
        // Marks the cache as current, so the next getConfig does not read the preferences again.
        loadedFrom = SharedPreferencesImpl.getInstance();
        saveConfig();
    }

    /**
     * Writes the config held in memory to the preferences.
     */
    public static void saveConfig() {
        SharedPreferences.Editor editor = SharedPreferencesImpl.getInstance().edit();
        if (config == null)
            editor.remove(CONFIG_KEY);
        else
            editor.putString(CONFIG_KEY, GsonHelper.getGson().toJson(config));
        // commit writes synchronously, so the change is on disk before this returns.
        editor.commit();
    }

    public static void clearConfig() {
        // Removes the stored config, and getConfig then returns null.
        setConfig(null);
    }

    public static String getApiKey() {
        return SharedPreferencesImpl.getInstance().getString(API_KEY, null);
    }

    public static void saveApiKey(String apiKey) {
        // Storing a null key removes it, and getApiKey then returns null.
        SharedPreferencesImpl.getInstance().edit().putString(API_KEY, apiKey).commit();
    }
}
