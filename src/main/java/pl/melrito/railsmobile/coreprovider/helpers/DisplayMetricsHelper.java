/*
 * When a configuration check allows it, replaces the screen density that the app's resources use
 * on listed devices. A static table maps a manufacturer, then a model, to a density in dpi.
 * applyDisplayScale decides whether to apply it, and overrideDisplayMetrics writes the value into
 * the resources' display metrics and configuration.
 */
package pl.melrito.railsmobile.coreprovider.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;

import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;

public class DisplayMetricsHelper {

    /**
     * Build.MANUFACTURER and Build.MODEL are looked up as exact, case-sensitive keys, and a device
     * missing at either level is left unchanged.
     */
    private static HashMap<String/*manufacturer*/, HashMap<String/*model*/, Integer/*densityDpi*/>>
            deviceDensityOverrides;

    static {
        deviceDensityOverrides = new HashMap<>();

        HashMap<String, Integer> models = new HashMap<>();
        models.put("TB85", 213);
        deviceDensityOverrides.put("k-touch", models);
    }

    public static void applyDisplayScale(Context context) {
        if(ConfigHelper.getConfig() != null &&
           ConfigHelper.getConfig().checkResources("DisplayMetricsScale")) {
            overrideDisplayMetrics(context);
        }
    }

    private static void overrideDisplayMetrics(Context context) {
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        HashMap<String, Integer> modelOverrides = deviceDensityOverrides.get(manufacturer);
        if(modelOverrides != null) {
            Integer densityDpi = modelOverrides.get(model);
            if(densityDpi != null) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                dm.densityDpi = densityDpi;
                // Density is dpi divided by the 160 baseline, so 213 gives 1.33125, and xdpi and
                // ydpi come back out as 213.
                dm.density = dm.densityDpi / 160f;
                dm.xdpi = dm.density * 160;
                dm.ydpi = dm.density * 160;

                Configuration config = context.getResources().getConfiguration();
                config.densityDpi = densityDpi;

                dm.setTo(dm);
                config.setTo(config);

                // Pushes the changed metrics and configuration back into the resources so that
                // later lookups use them.
                context.getResources().updateConfiguration(config, dm);
            }
        }
    }
}
