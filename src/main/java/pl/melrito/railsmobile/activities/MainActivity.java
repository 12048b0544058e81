/*
 * Runs the home screen: it lists module groups in a RecyclerView, offers a core-app or bulk
 * application update, and requires a locomotive to be set. initContent reads the
 * unassigned-traction flag, sets up the list and builds the exit dialog. onResume then refreshes
 * the update buttons, rebuilds the adapter from the current config, and opens
 * SetLocomotiveDialogFragment while no locomotive is set. The dialog reports back through
 * onLocomotiveSelected, which refreshes the user menu entry. Side-menu taps open fixed screens by
 * class name, and the back button always goes through the exit dialog.
 */
package pl.melrito.railsmobile.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.adapters.GroupedModulesAdapter;
import pl.melrito.railsmobile.coreprovider.activities.BaseMenuActivity;
import pl.melrito.railsmobile.coreprovider.bl.SettingsManager;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.DeviceHelper;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.config.App;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.MenuHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PackageHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;
import pl.melrito.railsmobile.fragments.SetLocomotiveDialogFragment;

public class MainActivity extends BaseMenuActivity implements
        SetLocomotiveDialogFragment.SetLocomotiveDialogListener {

    /**
     * Set up in initContent and given a new adapter on every onResume, so initContent must run
     * before the first resume.
     */
    private RecyclerView recyclerView;
    private GroupedModulesAdapter modulesAdapter;
    /**
     * Built once in initContent; onBackPressed shows a new dialog from it on each press.
     */
    private AlertDialog.Builder exitDialogBuilder;
    /**
     * Chooses which DeviceHelper check onResume uses: isLocomotiveDefined when true,
     * isLocomotiveAssigned when false.
     */
    private boolean unassignedTractionAllowed = false;

    /**
     * Builds the back-button exit dialog. onBackPressed depends on it, so initContent must call
     * this before any back press.
     */
    private void buildExitDialog() {
        exitDialogBuilder = new AlertDialog.Builder(this);
        exitDialogBuilder.setMessage(getResources().getText(R.string.question_msg_exit_and_logout));
        exitDialogBuilder.setNegativeButton(getResources().getText(R.string.btn_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Leaves without logging out: marks the package as not running and closes the
                // task, using finishAndRemoveTask on API 21 and up, where it exists, and
                // finishAffinity below that.
                dialog.dismiss();
                PackageHelper.setRunning(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finishAffinity();
                }
            }
        });
        exitDialogBuilder.setPositiveButton(getResources().getText(R.string.btn_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Logs out first, then starts LoginActivity by class name from the application
                // context; FLAG_ACTIVITY_NEW_TASK is needed because that context is not an
                // activity.
                UserContext.logout();
                PackageHelper.setRunning(false);
                Intent intent = new Intent();
                intent.setClassName("pl.melrito.railsmobile",
                        "pl.melrito.railsmobile.activities.LoginActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ContextHelper.getAppContext().startActivity(intent);
                // Finish after starting the login screen. It joins this task, so only this screen
                // and those below it are finished; removing the task would close it too.
                finishAffinity();
            }
        });
        // Back or a tap outside dismisses the dialog, and the neutral Cancel button has no
        // listener, so both only close it.
        exitDialogBuilder.setCancelable(true);
        exitDialogBuilder.setNeutralButton(getResources().getText(R.string.btn_cancel), null);
    }

    /**
     * Caches the "CoreAllowUnassignedTractionVehicle" flag that onResume and initContent read, so
     * it must run before both.
     */
    private void readUnassignedTractionAllowed() {
        unassignedTractionAllowed = ConfigHelper.getConfig().checkResources("CoreAllowUnassignedTractionVehicle");
    }

    @Override
    protected void initContent() {
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_main);

        readUnassignedTractionAllowed();

        recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        buildExitDialog();

        // With unassigned traction allowed and no locomotive defined, ensureDeviceSetup seeds
        // empty values; onResume makes its own check later.
        if (unassignedTractionAllowed && !DeviceHelper.isLocomotiveDefined()) {
            ensureDeviceSetup();
        }

        // Only when arriving from login with the FROM_LOGIN extra (default false) and the saved
        // update_all_in_progress flag set is updateAllApplications called again, here with false;
        // the update-all button passes true.
        if (getIntent().getBooleanExtra("FROM_LOGIN", false)) {
            if (SettingsManager.getBoolean("update_all_in_progress")) {
                PackageHelper.updateAllApplications(ContextHelper.getAppContext(), false);
            }
        }
    }

    /**
     * Writes an empty id and name only when no id exists at all, so an existing id, even an empty
     * one, is left as it is.
     */
    private void ensureDeviceSetup() {
        if (DeviceHelper.getLocomotiveId() == null) {
            DeviceHelper.setLocomotiveId("");
            DeviceHelper.setLocomotiveName("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, so the buttons and the module list follow the config
        // as it is now; the adapter is rebuilt, not refreshed.
        updateUpdateButtons();
        modulesAdapter =
                new GroupedModulesAdapter(this, ConfigHelper.getConfig().getAppConfigsGroups(), 2);
        recyclerView.setAdapter(modulesAdapter);

        // Both branches open the same picker, tagged with the dialog title string, and differ only
        // in the test; isFinishing keeps it from opening while the activity is closing.
        if (unassignedTractionAllowed) {
            if (!isFinishing() && !DeviceHelper.isLocomotiveDefined()) {
                DialogFragment dialog = new SetLocomotiveDialogFragment();
                dialog.show(getSupportFragmentManager(), getResources().getString(R.string.title_set_locomotive_dialog));
            }
        } else {
            if (!isFinishing() && !DeviceHelper.isLocomotiveAssigned()) {
                DialogFragment dialog = new SetLocomotiveDialogFragment();
                dialog.show(getSupportFragmentManager(), getResources().getString(R.string.title_set_locomotive_dialog));
            }
        }
    }

    /**
     * Shows at most one of two top buttons. Both start hidden. When the config lacks
     * ShowUpdateAllAppsButton only the core-app button can appear, otherwise only the update-all
     * button. Any exception, such as a failed package lookup, is caught and its message shown as a
     * toast, so onResume carries on.
     */
    private void updateUpdateButtons() {
        try {
            final Button updateCoreButton = findViewById(R.id.main_content_top_button);
            final Button updateAllButton = findViewById(R.id.main_content_top_button_update_all);
            updateCoreButton.setVisibility(View.GONE);
            updateAllButton.setVisibility(View.GONE);
            if (!ConfigHelper.getConfig().checkResources("ShowUpdateAllAppsButton")) {
                final App coreApplication = ConfigHelper.getConfig().getCoreApplication();
                if (coreApplication != null) {
                    // only the lower six digits of the version codes are compared
                    Integer serverVersion = coreApplication.getLastVersionCode() % 1000000;
                    Integer currentVersion =
                            getPackageManager().getPackageInfo(getPackageName(), 0).versionCode % 1000000;
                    if (serverVersion > currentVersion) {
                        updateCoreButton.setVisibility(View.VISIBLE);
                        updateCoreButton.setText(R.string.update_core_application);
                        updateCoreButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // coreApplication is final so the listener can capture it.
                                PackageHelper.updateApp(MainActivity.this, coreApplication);
                            }
                        });
                    }
                }
            } else {
                // The button appears only when no bulk update is flagged as running and
                // PackageHelper reports something to update.
                if (!SettingsManager.getBoolean("update_all_in_progress")
                        && (PackageHelper.isUpdateAvailable())) {
                    updateAllButton.setVisibility(View.VISIBLE);
                    updateAllButton.setText(R.string.update_all_applications);
                    updateAllButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ToastHelper.showToast(MainActivity.this.getString(R.string.update_begin));
                            PackageHelper.updateAllApplications(MainActivity.this, true);
                            // Hidden right after starting, so it cannot be tapped again while this
                            // screen stays open.
                            updateAllButton.setVisibility(View.GONE);
                        }
                    });
                } else if (!PackageHelper.isUpdateAvailable()) {
                    // With nothing left to update, the in-progress flag is cleared so the button
                    // can appear again for a later update.
                    SettingsManager.remove("update_all_in_progress");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showToast(e.getMessage());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerItemSelected(View v, int position) {
        // The drawer position is passed straight through, so drawer order must match the cases in
        // onModuleClicked.
        onModuleClicked(position);
    }

    /**
     * Opens the screen the side menu entry names (R.array.nav_drawer_labels, in that order).
     */
    private void onModuleClicked(int position) {
        String screen;
        switch (position) {
            case 0:
                screen = "pl.melrito.railsmobile.activities.SynchronizationActivity";
                break;
            case 1:
                screen = "pl.melrito.railsmobile.activities.SystemInfoActivity";
                break;
            case 2:
                screen = "pl.melrito.railsmobile.activities.DownloadFileActivity";
                break;
            default:
                // Positions above 2 open nothing.
                return;
        }
        Intent intent = new Intent();
        // Screens are started by class name in this app's package, not by class reference.
        intent.setClassName("pl.melrito.railsmobile", screen);
        startActivity(intent);
    }

    @Override
    public void onLocomotiveSelected(DialogFragment dialog) {
        // optionsMenu is inherited from BaseMenuActivity; its user entry is refreshed after the
        // dialog reports a choice.
        MenuHelper.updateUserMenuItem(optionsMenu);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back alone never closes this screen; leaving
        // always goes through one of the dialog's buttons.
        exitDialogBuilder.show();
    }
}
