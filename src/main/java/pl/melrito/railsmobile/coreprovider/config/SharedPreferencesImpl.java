package pl.melrito.railsmobile.coreprovider.config;

import android.content.Context;
import android.content.SharedPreferences;

import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;

/**
 * The preferences file of the core app (pl.melrito.railsmobile) that holds the config, the user,
 * the device state and the synchronisation dates. Module apps reach it through the core app's
 * package context.
 */
public class SharedPreferencesImpl {
    public static final String PREFERENCES_NAME = "pl.melrito.railsmobile.preferences";

    /**
     * Looked up anew on each call, so the result follows whichever context is currently available.
     */
    public static SharedPreferences getInstance() {
        Context context = ContextHelper.getPackageContext();
        // Without the core app's package context, this reads the own app's preferences file with
        // the same name, not the core app's.
        if (context == null)
            context = ContextHelper.getAppContext();
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
