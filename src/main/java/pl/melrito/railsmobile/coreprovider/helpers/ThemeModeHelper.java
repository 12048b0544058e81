/*
 * Keeps AppCompat's default night mode in step with the stored "IsNightModeOn" and
 * "IsNightModeAuto" settings, and offers colour and drawable helpers that darken only while night
 * mode is active. setNightMode switches the mode and leaves the auto flag as stored, while
 * enableNightMode and enableDayMode switch it and also clear the auto flag. Both routes go through
 * storeThemeMode, which writes the setting, sends the "updateThemeModeAction" broadcast and saves
 * a timestamp only when the stored mode really changes. applyThemeMode re-applies the stored flag
 * to AppCompatDelegate without writing anything.
 */
package pl.melrito.railsmobile.coreprovider.helpers;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AppCompatDelegate;

import java.util.Calendar;

import pl.melrito.railsmobile.coreprovider.bl.SettingsManager;

public class ThemeModeHelper {
    /**
     * Defaults used by darkenColor and the one-argument tintDrawable.
     */
    private static float dimAlpha = 0.3f;
    private static int tintColor = Color.LTGRAY;
    private static PorterDuff.Mode tintMode = PorterDuff.Mode.MULTIPLY;

    /**
     * Reads the delegate's current default mode, not the stored setting, so it can differ from
     * isNightModeOn until applyThemeMode or one of the setters runs.
     */
    public static boolean isNightModeActive() {
        return AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
    }

    public static boolean isNightModeOn() {
        return SettingsManager.getBooleanSetting("IsNightModeOn");
    }

    public static boolean isNightModeAuto() {
        return SettingsManager.getBooleanSetting("IsNightModeAuto");
    }

    public static void applyThemeMode() {
        if (isNightModeOn()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * Passes keepAuto=true, so "IsNightModeAuto" keeps whatever value it had.
     */
    public static void setNightMode(boolean newModeForNightMode) {
        if (newModeForNightMode)
            applyNightMode(true);
        else
            applyDayMode(true);
    }

    public static void enableNightMode() {
        applyNightMode(false);
    }

    public static void enableDayMode() {
        applyDayMode(false);
    }

    private static void applyNightMode(boolean keepAuto) {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        storeThemeMode(true, keepAuto);
    }

    private static void applyDayMode(boolean keepAuto) {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        storeThemeMode(false, keepAuto);
    }

    private static void storeThemeMode(boolean isNightMode, boolean keepAuto) {
        // Comparing with the stored value first means a repeated call with the same mode sends no
        // broadcast and leaves the timestamp untouched.
        boolean isNightModeEnabledHistorically = isNightModeOn();
        if (isNightModeEnabledHistorically != isNightMode) {
            SettingsManager.saveSetting("IsNightModeOn", isNightMode ? "1" : "0"); //Is new mode dark mode
            ContextHelper.getPackageContext().sendBroadcast(new Intent().setAction("updateThemeModeAction"));
            SettingsManager.saveSetting("ThemeModeUpdateMode", String.valueOf(Calendar.getInstance().getTimeInMillis()));
        }
        if (!keepAuto) {
            SettingsManager.saveSetting("IsNightModeAuto", "0"); //Turn off auto
        }
    }

    public static void enableAutoNightMode() {
        SettingsManager.saveSetting("IsNightModeAuto", "1");
    }

    //REGION Styling helpers

    public static int darkenColorByAlpha(int color, float alpha) {
        if (isNightModeActive()){
            // Blends towards black by alpha, e.g. opaque white with 0.3 gives each colour channel
            // 255*0.7, truncated to 178, with alpha kept at 255.
            return ColorUtils.blendARGB(color, Color.BLACK, alpha);
        }
        return color;
    }

    public static int darkenColor(int color) {
        return darkenColorByAlpha(color, dimAlpha);
    }

    public static Drawable tintDrawable(Drawable drawable, int colorToTint, PorterDuff.Mode mode) {
        if (isNightModeActive()){
            // The filter is set on the drawable passed in; in day mode it is returned as is, and
            // any filter set earlier stays.
            drawable.setColorFilter(colorToTint, mode);
        }
        return drawable;
    }

    public static Drawable tintDrawable(Drawable drawable) {
        return tintDrawable(drawable, tintColor, tintMode);
    }
}
