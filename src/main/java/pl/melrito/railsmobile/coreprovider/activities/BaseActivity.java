/*
 * Gives simple screens a shared lifecycle. onCreate applies the theme mode and may switch the
 * resource locale. It then calls the subclass's initContent and makes the toolbar an up-navigating
 * action bar, so initContent must call setContentView with a layout that yields an R.id.toolbar
 * view. setContentView nests every screen layout inside a common drawer layout, and the toolbar,
 * translation button and message text lookups all run against that combined hierarchy. onResume
 * and onPause start and stop the shake detector, and they register and unregister the theme
 * receiver when a subclass sets themeReceiverEnabled; that receiver recreates the activity.
 */
package pl.melrito.railsmobile.coreprovider.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.bl.SettingsManager;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.dto.config.Config;
import pl.melrito.railsmobile.coreprovider.helpers.DisplayMetricsHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ThemeModeHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;
import pl.melrito.railsmobile.coreprovider.helpers.Useful;
import pl.melrito.railsmobile.coreprovider.helpers.shake.OnShakeListenerTranslationManage;
import pl.melrito.railsmobile.coreprovider.helpers.shake.ShakeDetectorHolder;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Settings key whose value, read through Boolean.parseBoolean, controls the translation
     * button; a missing value parses as false.
     */
    private static String translationModeKey = "translationMode";

    /**
     * Filled lazily by getToolbar and reused afterwards.
     */
    private Toolbar toolbar = null;
    private TabLayout tabLayout = null;
    /**
     * Defaults to false here. onResume and onPause both read it, so a subclass should keep the
     * same value from one resume to the next pause.
     */
    protected boolean themeReceiverEnabled = false;

    private BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Recreating runs onCreate again, which reapplies the theme mode to the rebuilt views.
            recreate();
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before initContent, so no layout has been inflated yet when the theme mode is
        // applied.
        ThemeModeHelper.applyThemeMode();

        Config config = ConfigHelper.getConfig();

        Resources res = getResources();
        Configuration conf = res.getConfiguration();

        // The country check is an exact match on "PL". Example: a config name "XLTC" with a pl_PL
        // device locale gives Locale("ltc"). The CTL branch is tried only when LTC does not match,
        // so a name containing both gets "ltc".
        if (config.getName().contains("LTC") && conf.locale.getCountry().equals("PL")) {
            conf.locale = new Locale("ltc");
            res.updateConfiguration(conf, res.getDisplayMetrics());
        } else if (config.getName().contains("CTL") && conf.locale.getCountry().equals("PL")) {
            conf.locale = new Locale("ctl");
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }

        // Subclasses set their content here. The toolbar lookup just below depends on that content
        // already being attached.
        initContent(savedInstanceState);

        setSupportActionBar(getToolbar());
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Useful.setKeyboardAlwaysHidden(getWindow());

        DisplayMetricsHelper.applyDisplayScale(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on every resume as well as in onCreate.
        DisplayMetricsHelper.applyDisplayScale(this);

        // Pending notifications stored under "AOM" are broadcast again on each resume while the
        // stored value is non-empty, only to apps holding the suite's signature permission.
        String notifications = SettingsManager.getSettingValue("AOM");
        if (notifications != null && !notifications.isEmpty()) {
            sendBroadcast(new Intent().setAction("pl.melrito.railsmobile.aom.notification").
                    putExtra("pendingNotifications", notifications), "pl.melrito.railsmobile.permission.AOM_NOTIFICATION"
            );
        }

        // Attached and started here and stopped in onPause, so shaking is detected only while this
        // screen is in the foreground.
        ShakeDetectorHolder.attach(this, getWindow());
        ShakeDetectorHolder.start();

        boolean showTranslateButton = Boolean.parseBoolean(SettingsManager.getSettingValue(translationModeKey));
        // The button shows only when the AllowTranslationManage resource check and the
        // translationMode setting are both true; in every other case it is GONE.
        findViewById(R.id.translationBtn).setVisibility(ConfigHelper.getConfig().checkResources("AllowTranslationManage") && showTranslateButton ? View.VISIBLE : View.GONE);

        if (this.themeReceiverEnabled) {
            // Registered on each resume and removed in onPause, which keeps the registrations
            // balanced.
            registerReceiver(themeReceiver, new IntentFilter("updateThemeModeAction"));
        }
    }

    @Override
    protected void onPause() {
        ShakeDetectorHolder.stop();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Catching it lets super.onPause still run.
        try {
            if (this.themeReceiverEnabled) {
                unregisterReceiver(themeReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Called exactly once from onCreate, before the action bar is set up. savedInstanceState is
     * passed through and is null on a first launch.
     */
    protected abstract void initContent(Bundle savedInstanceState);

    /**
     * Gets the toolbar if any is  defined in the content view
     *
     * @return the toolbar
     */
    protected Toolbar getToolbar() {
        // Only a non-null result is cached. A failed lookup is retried on the next call.
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
        }
        return toolbar;
    }

    /**
     * Sets toolbar title
     *
     */
    public void setToolbarTitle(String title) {
        // A null or empty title leaves the current title unchanged rather than clearing it.
        if (title != null && !title.isEmpty()) {
            getToolbar().setTitle(title);
        }
    }

    /**
     * Sets toolbar subtitle
     *
     */
    public void setToolbarSubtitle(String title) {
        if (title != null && !title.isEmpty()) {
            getToolbar().setSubtitle(title);
        }
    }

    /**
     * Setting content in activitys that extend BaseActivity
     * will put the content into a frame within the base drawer layout
     * rather than in the main activity.
     *
     * @param contentID R.layout.corresponding_activity
     */
    @Override
    @SuppressLint("ResourceAsColor")
    public void setContentView(int contentID) {
        // The base layout is inflated with no parent, so it becomes the activity's root. The
        // screen's own layout is then attached inside R.id.activity_content.
        DrawerLayout drawerContainer = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base, null);

        FrameLayout activityContainer = (FrameLayout) drawerContainer.findViewById(R.id.activity_content);

        getLayoutInflater().inflate(contentID, activityContainer, true);

        super.setContentView(drawerContainer);
    }

    /**
     * Defines the back arrow navigation
     *
     * @return true
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act exactly like the back button.
        onBackPressed();
        return true;
    }

    public void TranslationBtnClick(View v) {
        try {
            // Runs the same action a shake triggers by calling onShake directly on a fresh
            // listener. Any exception is shown as a toast and logged instead of propagating.
            OnShakeListenerTranslationManage shaker = new OnShakeListenerTranslationManage(this, getWindow());
            shaker.onShake();
        } catch (Exception ex) {
            ToastHelper.displaySingleToast(ex.getMessage());
            Log.e("Trainslations " + this.getLocalClassName() + ": ", String.valueOf(ex.getMessage()));
        }
    }

    public void showMessage(String message) {
        TextView tv = (TextView) findViewById(R.id.textView);
        // A null or empty message returns without touching the view, so a message shown earlier
        // stays visible.
        if (message != null && !message.isEmpty()) {
            tv.setText(message);
            tv.setVisibility(View.VISIBLE);
        }
    }
}
