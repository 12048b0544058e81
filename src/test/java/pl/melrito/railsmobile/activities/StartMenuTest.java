/*
 * Each test signs in through StandIns and reshapes the config with StandIns.changeConfig as
 * needed. Most set a default locomotive so the main screen opens without its locomotive question.
 * Tests then open MainActivity and idle the main looper before checking cards, menus and dialogs.
 * Cards are found by title through a recursive view search. Installed modules are faked through
 * the shadow package manager. Recycled rows are checked by binding adapters by hand on a reused
 * view or holder.
 */
package pl.melrito.railsmobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.adapters.GroupedModulesAdapter;
import pl.melrito.railsmobile.adapters.ModulesAdapter;
import pl.melrito.railsmobile.adapters.ModulesHolder;
import pl.melrito.railsmobile.api.providers.DictionaryProvider;
import pl.melrito.railsmobile.coreprovider.bl.SettingsManager;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.DeviceHelper;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.config.AppConfig;
import pl.melrito.railsmobile.coreprovider.helpers.PackageHelper;
import pl.melrito.railsmobile.fragments.SetLocomotiveDialogFragment;
import pl.melrito.railsmobile.testing.StandIns;

/**
 * The main menu after login: the module grid from the config, the side menu, the default
 * locomotive and the exit/logout question.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMenuTest {

    private static MainActivity openMainScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling after setup runs the work the screen posts while starting, so the grid and any
        // dialog exist before the caller looks.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The module card (menu_apps) titled so, or null. */
    private static View card(View root, String title) {
        // A view matches when it has the card_view id and the wanted title. The search is depth
        // first and returns the first match in tree order.
        if (root.getId() == R.id.card_view && title.equals(((TextView) root.findViewById(R.id.title)).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = card(((ViewGroup) root).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The version name is 1.<code>, so install(..., 1) gives the 1.1 the card shows.
        info.versionName = "1." + versionCode;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void moduleGridComesFromTheConfigAndATapStartsTheModule() {
        StandIns.signIn();
        // LastVersionCode 2 under CoreApplication is what the update-button assertion below relies
        // on.
        StandIns.changeConfig(config -> config.getAsJsonObject("CoreApplication").addProperty("LastVersionCode", 2));
        DeviceHelper.setDefaultLocomotive("EU07-001");
        // Only the mrailsrut package is installed, at version code 1. Its card shows version 1.1
        // and no action button, while the group's other module shows the install button.
        install("pl.melrito.railsmobile.mrailsrut", 1);
        Application app = RuntimeEnvironment.getApplication();

        MainActivity activity = openMainScreen();
        View content = activity.findViewById(R.id.recycler_view);

        // a newer core app in the config offers its update
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_content_top_button).getVisibility());

        // the group card, and the installed module with its version
        View group = card(content, "Pojazdy");
        assertNotNull(group);
        assertEquals(View.GONE, group.findViewById(R.id.actionBtn).getVisibility());
        View rut = card(content, "Rozkłady jazdy");
        assertEquals(app.getString(R.string.text_version) + " 1.1", ((TextView) rut.findViewById(R.id.additionalInfo)).getText().toString());
        assertEquals(View.GONE, rut.findViewById(R.id.actionBtn).getVisibility());
        // The group's modules are not in the view tree until the group card is tapped.
        assertNull(card(content, "Stan pojazdów"));

        // the group opens below its row, with its module that is not installed yet
        group.performClick();
        ShadowLooper.idleMainLooper();
        View rst = card(content, "Stan pojazdów");
        assertNotNull(rst);
        assertEquals(app.getString(R.string.app_is_not_installed), ((TextView) rst.findViewById(R.id.additionalInfo)).getText().toString());
        assertEquals(View.VISIBLE, rst.findViewById(R.id.actionBtn).getVisibility());
        assertEquals(app.getString(R.string.text_install), ((TextView) rst.findViewById(R.id.actionBtn)).getText().toString());

        // the module's icon is fetched from the core API and kept
        StandIns.await("ikona modułu", () -> app.getFileStreamPath("icon_3.png").exists());

        // a tap starts the module's own screen
        rut.performClick();
        // A tap on an installed module must start that package's own MainActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("pl.melrito.railsmobile.mrailsrut", started.getComponent().getPackageName());
        assertEquals("pl.melrito.railsmobile.mrailsrut.activities.MainActivity", started.getComponent().getClassName());
    }

    @Test
    public void playStoreUpdateStartsItsFlowOnceADay() throws Exception {
        StandIns.signIn();
        DeviceHelper.setDefaultLocomotive("EU07-001");
        // a fresh process has not asked the store yet
        Field lastCheck = PackageHelper.class.getDeclaredField("lastUpdateCheck");
        lastCheck.setAccessible(true);
        lastCheck.set(null, null);
        AppUpdateManagerFactory.setUpdateAvailable(true);
        try {
            openMainScreen();
            assertEquals(1, AppUpdateManagerFactory.getStartedFlows());
            openMainScreen();
            // A second open on the same day must start no second flow. The finally block turns the
            // available update off again so later tests do not see it.
            assertEquals(1, AppUpdateManagerFactory.getStartedFlows());
        } finally {
            AppUpdateManagerFactory.setUpdateAvailable(false);
        }
    }

    @Test
    public void sideMenuOpensTheScreenItsEntryNames() {
        StandIns.signIn();
        DeviceHelper.setDefaultLocomotive("EU07-001");
        MainActivity activity = openMainScreen();
        // The drawer fragment's view is the RecyclerView itself, and entries are read by position.
        RecyclerView drawer = (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer).getView();

        assertEquals(activity.getString(R.string.nav_item_synchronization), ((TextView) drawer.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // the downloaded files entry needs CoreShowDownloadFiles, which this config lacks
        assertEquals(View.GONE, drawer.getChildAt(2).getVisibility());

        drawer.getChildAt(1).performClick();
        // Entry 1 opens system information and entry 0 opens synchronisation.
        assertEquals(SystemInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        drawer.getChildAt(0).performClick();
        assertEquals(SynchronizationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the hidden entry's row, reused for another entry, shows that entry
        RecyclerView.ViewHolder row = drawer.getAdapter().createViewHolder(drawer, 0);
        drawer.getAdapter().bindViewHolder(row, 2);
        drawer.getAdapter().bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.itemView.getLayoutParams().height);
    }

    @Test
    public void defaultLocomotiveIsChosenAndSaved() {
        StandIns.signIn();
        // A fresh sign-in has no locomotive assigned, which is what makes the main screen ask for
        // one.
        assertFalse(DeviceHelper.isLocomotiveAssigned());
        // the locomotives dictionary, synchronised on the device earlier
        AtomicBoolean synced = new AtomicBoolean();
        DictionaryProvider.loadLocomotives(true, new DictionaryProvider.LoadDictionaryEnd() {
            @Override
            public void onComplete(boolean globalSynch) {
                synced.set(true);
            }

            @Override
            public void onFailure(String message) {
            }
        });
        StandIns.await("synchronizacja lokomotyw", synced::get);

        // with no locomotive assigned the main screen asks for one, from the synchronised dictionary
        MainActivity activity = openMainScreen();
        SetLocomotiveDialogFragment fragment = (SetLocomotiveDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.title_set_locomotive_dialog));
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ListView list = dialog.findViewById(R.id.loc_list);
        // The list fills asynchronously. More than one entry is required so the search below has
        // something to narrow down.
        StandIns.await("lista lokomotyw", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        // Save with nothing chosen keeps asking
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.msg_select_locomotive_associated_with_device), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.input_find_locomotive)).setText("EU07-001");
        dialog.findViewById(R.id.btn_find_locomotives).performClick();
        // Searching for EU07-001 must leave exactly one match, which is then clicked to select it.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("EU07-001", ((TextView) dialog.findViewById(R.id.tv_selected_locomotive)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(DeviceHelper.isLocomotiveAssigned());
        String description = DeviceHelper.getDefaultLocomotiveDesc();
        // The stored description begins with the locomotive number. The toolbar item shows it with
        // the user's full name on a second line.
        assertTrue(description.startsWith("EU07-001"));
        // the menu shows the locomotive above the user
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(description + "\nJan Kowalski", toolbar.getMenu().findItem(R.id.title_locomotive_user).getTitle().toString());

        // the next visit does not ask again
        MainActivity again = openMainScreen();
        assertNull(again.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.title_set_locomotive_dialog)));
    }

    @Test
    public void backAsksWhetherToLogOutOrOnlyToLeave() {
        StandIns.signIn();
        DeviceHelper.setDefaultLocomotive("EU07-001");
        Application app = RuntimeEnvironment.getApplication();

        MainActivity activity = openMainScreen();
        activity.onBackPressed();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.question_msg_exit_and_logout), ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        // The neutral button closes the question and keeps the screen open.
        question.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        // No: leaves the app, the user stays logged in
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertNotNull(UserContext.loadCurrentUser());

        // Yes: logs out and shows the login screen
        MainActivity second = openMainScreen();
        second.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(second.isFinishing());
        assertNull(UserContext.loadCurrentUser());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen must be started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void anUpdateAllRunStaysMarkedInProgressWhileUpdatesRemain() {
        StandIns.signIn();
        StandIns.changeConfig(config -> {
            config.getAsJsonObject("CoreApplication").addProperty("LastVersionCode", 2);
            config.getAsJsonArray("Resources").add("ShowUpdateAllAppsButton");
        });
        DeviceHelper.setDefaultLocomotive("EU07-001");
        // While a newer core version is still offered, opening the screen must keep the stored
        // update-all mark true.
        SettingsManager.saveSetting("update_all_in_progress", "true");
        openMainScreen();
        assertTrue(SettingsManager.getBoolean("update_all_in_progress"));

        // once nothing is left to update the mark goes
        StandIns.changeConfig(config -> config.getAsJsonObject("CoreApplication").addProperty("LastVersionCode", 1));
        openMainScreen();
        assertFalse(SettingsManager.getBoolean("update_all_in_progress"));
    }

    @Test
    public void everyModuleCardGetsARowAndAnAppCardShowsItsVersionLine() {
        StandIns.signIn();
        // Appending a deep copy of the third AppConfig gives the config four module cards.
        StandIns.changeConfig(config -> config.getAsJsonArray("AppConfigs").add(config.getAsJsonArray("AppConfigs").get(2).deepCopy()));
        List<AppConfig> configs = ConfigHelper.getConfig().getAppConfigs();
        // get() without setup() returns the activity without running its lifecycle; here it serves
        // only as the adapters' context.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        // four cards in rows of three take two rows
        assertEquals(2, new GroupedModulesAdapter(activity, configs, 3).getItemCount());

        // a card that showed the group, reused for an app, shows the app's install line
        ModulesAdapter adapter = new ModulesAdapter(activity, configs);
        ModulesHolder holder = adapter.createHolder(new FrameLayout(activity), 0);
        // Config 0 and then config 1 are bound into the same holder. The second binding must set
        // the install line again rather than keep the first card's state.
        adapter.bindModule(holder, configs.get(0));
        adapter.bindModule(holder, configs.get(1));
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.additionalInfo).getVisibility());
        assertEquals(activity.getString(R.string.app_is_not_installed), ((TextView) holder.itemView.findViewById(R.id.additionalInfo)).getText().toString());
    }
}
