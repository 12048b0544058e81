/*
 * Base for screens that have a side navigation drawer and the main options menu. onCreate records
 * the creation time, applies the theme mode and locale and calls initContent. It then installs the
 * toolbar and sets up the SideMenuFragmentDrawer found in the layout, with this activity as its
 * listener. onResume finishes the activity when no user is loaded and recreates it when the
 * theme-mode timestamp setting is newer than its creation. Otherwise it records itself as the
 * current activity, refreshes the menu items and registers the receivers that onPause removes.
 * updateMenuItems is shared by onCreateOptionsMenu, onResume and the document-error receiver, and
 * it skips both items until the options menu exists.
 */
package pl.melrito.railsmobile.coreprovider.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Calendar;
import java.util.Locale;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.bl.SettingsManager;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.CurrentStateHelper;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.config.Config;
import pl.melrito.railsmobile.coreprovider.fragments.SideMenuFragmentDrawer;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.DisplayMetricsHelper;
import pl.melrito.railsmobile.coreprovider.helpers.MenuHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PackageHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ThemeModeHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;
import pl.melrito.railsmobile.coreprovider.helpers.shake.OnShakeListenerTranslationManage;
import pl.melrito.railsmobile.coreprovider.helpers.shake.ShakeDetectorHolder;

public abstract class BaseMenuActivity extends AppCompatActivity implements SideMenuFragmentDrawer.FragmentDrawerListener {
    private static String translationModeKey = "translationMode";
    /**
     * Static and set on every resume. This code never clears it, so getCurrentActivity returns the
     * most recently resumed instance, or null before any resume.
     */
    private static Activity currentActivity;

    private SideMenuFragmentDrawer navigationDrawer;
    /**
     * Null until onCreateOptionsMenu finds the item; updateMenuItems checks for null before using
     * it.
     */
    private MenuItem onlineStatusItem;
    MenuItem documentErrorItem;
    private Toolbar toolbar = null;
    /**
     * Kept so that onResume can refresh the user item once the menu has been created.
     */
    protected Menu optionsMenu;
    /**
     * Creation time in milliseconds. onResume compares it with the ThemeModeUpdateMode setting to
     * decide whether this instance is stale.
     */
    private Long createdAtMillis;

    // listener of documents sending error event
    private BroadcastReceiver documentSendErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps menu changes on the UI thread; when the broadcast is already delivered there,
            // runOnUiThread runs the runnable immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // refresh action bar items
                    updateMenuItems();
                }
            });
        }
    };

    private BroadcastReceiver themeModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            recreate();
        }
    };
    /**
     * Defaults to true here, unlike BaseActivity, so drawer screens follow theme changes unless a
     * subclass switches it off.
     */
    protected boolean themeReceiverEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createdAtMillis = Calendar.getInstance().getTimeInMillis();

        ThemeModeHelper.applyThemeMode();

        Config config = ConfigHelper.getConfig();

        Resources res = getResources();
        Configuration conf = res.getConfiguration();

        // Uses the same locale rule as BaseActivity: an exact "PL" country match, and "ltc" wins
        // when the name contains both markers.
        if (config.getName().contains("LTC") && conf.locale.getCountry().equals("PL")) {
            conf.locale = new Locale("ltc");
            res.updateConfiguration(conf, res.getDisplayMetrics());
        } else if (config.getName().contains("CTL") && conf.locale.getCountry().equals("PL")) {
            conf.locale = new Locale("ctl");
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }

        // initContent must set a layout that contains R.id.toolbar,
        // R.id.fragment_navigation_drawer and R.id.drawer_layout, because the lookups below depend
        // on all three.
        initContent();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The drawer fragment is taken from the inflated layout by id, not created here.
        navigationDrawer = (SideMenuFragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);

        // Set up the drawer.
        navigationDrawer.setUp(R.id.fragment_navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        // Drawer selections are sent to onDrawerItemSelected, which is empty in this class.
        navigationDrawer.setDrawerListener(this);
    }

    protected abstract void initContent();

    /**
     * Setting content in activitys that extend BaseMenuActivity
     * will put the content into a frame within the sidemenu rather
     * than in the main activity.
     *
     * @param contentID R.layout.corresponding_activity
     */
    @Override
    public void setContentView(int contentID) {
        // Same wrapping as BaseActivity but with the menu-drawer base layout, so the drawer views
        // live outside the screen's own layout.
        DrawerLayout drawerContainer = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base_menu, null);

        FrameLayout activityContainer = (FrameLayout) drawerContainer.findViewById(R.id.activity_content);

        getLayoutInflater().inflate(contentID, activityContainer, true);

        super.setContentView(drawerContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Stored for onResume, since the menu may be created after the first resume.
        this.optionsMenu = menu;

        MenuHelper.updateUserMenuItem(menu);

        // init update menu items
        documentErrorItem = menu.findItem(R.id.title_locomotive_doc_error);

        onlineStatusItem = menu.findItem(R.id.title_locomotive_online_status);

        // Applies the current send-error and network state to the newly found items.
        updateMenuItems();

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning early skips every registration below. onPause still runs and attempts to
        // unregister, and those calls throw and are caught there.
        if (UserContext.loadCurrentUser() == null) {
            finish();
            return;
        }

        Long settingTime = SettingsManager.getLongSetting("ThemeModeUpdateMode");

        if (settingTime != null) {
            // Example: created at 1000 ms with the setting at 1500 gives 1000 < 1500, so the
            // activity recreates. The new instance records a creation time after 1500, so it does
            // not recreate again.
            if (createdAtMillis < settingTime) {
                recreate();
                return;
            }
        }

        DisplayMetricsHelper.applyDisplayScale(this);

        // Recorded only after the user and theme checks pass, so an instance that finishes or
        // recreates here is never stored.
        BaseMenuActivity.currentActivity = this;

        // update menu items
        updateMenuItems();

        // register new document send errors receiver
        registerReceiver(documentSendErrorReceiver, new IntentFilter("pl.melrito.railsmobile.endTrySendDocument"));

        // Registered after the document receiver; onPause removes the two in separate try blocks.
        if (this.themeReceiverEnabled) {
            registerReceiver(themeModeReceiver, new IntentFilter("updateThemeModeAction"));
        }

        if (this.optionsMenu != null) {
            MenuHelper.updateUserMenuItem(this.optionsMenu);
        }

        Context context = ContextHelper.getAppContext();
        // When no app context is available, the pending-notification broadcast is skipped
        // entirely.
        if (context != null) {
            String notifications = SettingsManager.getSettingValue("AOM", ContextHelper.getAppContext());
            if (notifications != null && !notifications.isEmpty()) {
                sendBroadcast(new Intent().setAction("pl.melrito.railsmobile.aom.notification").putExtra("pendingNotifications", notifications),
                        "pl.melrito.railsmobile.permission.AOM_NOTIFICATION");
            }
        }

        ShakeDetectorHolder.attach(this, getWindow());
        ShakeDetectorHolder.start();

        // Runs on every resume, after the receivers and the shake detector are set up.
        PackageHelper.checkInAppUpdate(this);

        boolean showTranslateButton = Boolean.parseBoolean(SettingsManager.getSettingValue(translationModeKey));

        // Visible only when both the AllowTranslationManage check and the translationMode setting
        // are true.
        findViewById(R.id.translationBtn).setVisibility(ConfigHelper.getConfig().checkResources("AllowTranslationManage") && showTranslateButton ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPause() {
        ShakeDetectorHolder.stop();
        try {
            if (this.themeReceiverEnabled) {
                unregisterReceiver(themeModeReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A separate try block ensures that a failure to unregister the theme receiver does not
        // stop the document receiver from being unregistered.
        try {
            unregisterReceiver(documentSendErrorReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Update actionbar items visibility
     */
    private void updateMenuItems() {
        // When a send error exists, the item is shown with a click handler. Otherwise it is hidden.
        if (documentErrorItem != null) {
            // Visibility is recalculated from the shared state on every refresh, so the item
            // disappears once errors are cleared.
            documentErrorItem.setVisible(CurrentStateHelper.getState().isAnySendDocumentError());
            // if document sending error occured
            if (CurrentStateHelper.getState().isAnySendDocumentError())
                // handle menu item click
                documentErrorItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item == documentErrorItem) {
                            Intent i = new Intent();
                            // Starts DocumentSynchroActivity by class name inside the
                            // pl.melrito.railsmobile package. FLAG_ACTIVITY_NEW_TASK is needed
                            // because the launch uses the application context rather than an
                            // activity.
                            i.setClassName("pl.melrito.railsmobile", "pl.melrito.railsmobile.activities.DocumentSynchroActivity");
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ContextHelper.getAppContext().startActivity(i);
                        }
                        // Returning false leaves the click unconsumed, so normal menu item
                        // handling continues after the launch.
                        return false;
                    }
                });
                // else hide it
            else
                documentErrorItem.setVisible(false);
        }

        if (onlineStatusItem != null) {
            // Offline shows the offline icon and opens data roaming settings on tap. Online shows
            // the online icon and removes the listener, so the tap does nothing.
            if (!isOnline()) {
                onlineStatusItem.setIcon(R.mipmap.ic_menu_items_offline_mode);

                onlineStatusItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent intent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
                        startActivity(intent);
                        return true;
                    }
                });
            } else {
                onlineStatusItem.setIcon(R.mipmap.ic_menu_items_online_mode);
                onlineStatusItem.setOnMenuItemClickListener(null);
            }
        }
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which makes the next call
     * throw. The catch turns that and any other exception into false, meaning offline.
     */
    private boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo.isConnectedOrConnecting();
        } catch (Exception ex) {
            return false;
        }
    }

    public static Activity getCurrentActivity() {
        return BaseMenuActivity.currentActivity;
    }

    /**
     * Intentionally does nothing, so drawer item taps have no effect unless a subclass overrides
     * this method.
     */
    @Override
    public void onDrawerItemSelected(View view, int position) {

    }

    public void TranslationBtnClick(View v) {
        try {
            // Triggers the shake action directly. A failure is shown with showExceptionToast and
            // logged instead of crashing the click.
            OnShakeListenerTranslationManage shaker = new OnShakeListenerTranslationManage(this, getWindow());
            shaker.onShake();
        } catch (Exception ex) {
            ToastHelper.showExceptionToast(ex);
            Log.e("Trainslations " + this.getLocalClassName() + ": ", String.valueOf(ex.getMessage()));
        }
    }
}
