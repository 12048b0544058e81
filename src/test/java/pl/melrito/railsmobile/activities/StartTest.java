package pl.melrito.railsmobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.api.providers.BussinesCoreApiProvider;
import pl.melrito.railsmobile.api.providers.DictionaryProvider;
import pl.melrito.railsmobile.coreprovider.api.providers.BussinesApiProvider;
import pl.melrito.railsmobile.coreprovider.common.controls.TextScannEditText;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.config.User;
import pl.melrito.railsmobile.services.SensorService;
import pl.melrito.railsmobile.stubs.server.BusinessApiServer;
import pl.melrito.railsmobile.stubs.server.CoreApiServer;
import pl.melrito.railsmobile.testing.StandIns;

/**
 * The start: the launcher and the licence check, and the login screen (online, refused, offline,
 * forced password change).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs before every test and grants these permissions on the application shadow, so the
     * activities under test find them already granted.
     */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * setup() takes the new activity through create, start and resume before the fields are filled
     * and sign-in is clicked. The method returns straight after the click, so callers must wait
     * for the login's result themselves.
     */
    private static LoginActivity typeLogin(String login, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_login)).setText(login);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        activity.findViewById(R.id.btn_sign_in).performClick();
        return activity;
    }

    /**
     * First waits until the activity is finishing. The loop then skips started intents that name
     * another component, such as the services the login starts, and stops at the first
     * MainActivity intent, at an intent with no component, or when none are left. A null result
     * fails the assert, and the intent must carry FROM_LOGIN set to true.
     */
    private static void awaitMainScreen(LoginActivity activity) {
        StandIns.await("otwarcie menu głównego", activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // the services the login starts come first
        while (next != null && next.getComponent() != null && !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("MainActivity nie została otwarta", next);
        assertTrue(next.getBooleanExtra("FROM_LOGIN", false));
    }

    @Test
    public void launcherEndsInTheNoAccessStateWhenTheLicenceIsRefused() {
        // a config an earlier licensed run left does not get round the licence server
        StandIns.storeConfig();
        // Baseline for the assert further down that the start-up sent exactly one more config
        // request to the core API.
        int configRequests = CoreApiServer.instance().received("config").size();

        // Robolectric only records activities started by another activity, so the StartUpActivity
        // intent is captured here and built by hand below.
        StartUpPermissionActivity launcher = Robolectric.buildActivity(StartUpPermissionActivity.class).setup().get();
        Intent startUp = shadowOf(launcher).getNextStartedActivity();
        assertEquals(StartUpActivity.class.getName(), startUp.getComponent().getClassName());
        boolean sensorServiceStarted = false;
        // Drains every started service, and |= keeps the flag set once SensorService has been
        // seen, whatever order the services come in.
        for (Intent service = shadowOf(launcher).getNextStartedService(); service != null; service = shadowOf(launcher).getNextStartedService()) {
            sensorServiceStarted |= SensorService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(sensorServiceStarted);

        // Built from the captured intent so that any extras set by the launcher reach it.
        StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class, startUp).setup().get();
        TextView status = activity.findViewById(R.id.start_up_status_text);
        // Polls until the status text equals msg_no_access, which is the end of the licence
        // refusal.
        StandIns.await("odmowa licencji", () -> activity.getString(R.string.msg_no_access).equals(status.getText().toString()));

        assertEquals(configRequests + 1, CoreApiServer.instance().received("config").size());
        assertNull(ConfigHelper.getConfig());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_load_licence).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_up_btn_close).getVisibility());
        // The progress bar must be INVISIBLE, not GONE, in the no-access state.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.start_up_progress_bar).getVisibility());
        // the request-demo form is shown with it
        assertEquals(View.VISIBLE, activity.findViewById(R.id.email_adress).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_up_btn_request_demo).getVisibility());

        // a scanned licence asks for confirmation and goes to the licence server, which refuses it
        TextScannEditText licence = activity.findViewById(R.id.btn_load_licence);
        // Baseline for the ConfigToken requests the scanned licence causes.
        int tokenRequests = CoreApiServer.instance().received("ConfigToken").size();
        // The "##_*|*_##" sequence separates three fields; the asserts below show the middle
        // field, "15", is sent as the tokenId query parameter.
        licence.setText("Przewoźnik Testowy##_*|*_##15##_*|*_##klucz-abc");
        // Enter on the scan field submits the text, and the confirmation it raises is then the
        // latest dialog.
        licence.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for exactly one more ConfigToken request than the baseline.
        StandIns.await("wysłanie licencji", () -> CoreApiServer.instance().received("ConfigToken").size() == tokenRequests + 1);
        assertEquals("15", CoreApiServer.instance().received("ConfigToken").get(tokenRequests).query.get("tokenId"));
        assertNull(ConfigHelper.getConfig());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a code of another form is refused on the device
        licence.setText("nie-licencja");
        // Text without the separators is rejected on the device with no request, and the toast is
        // checked at once, with no wait.
        licence.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(activity.getString(R.string.invalid_qr_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginAcceptedOnlineKeepsTheUserAndOpensTheMainScreen() {
        StandIns.storeConfig();

        LoginActivity activity = typeLogin("jkowalski", "maszynista1");
        awaitMainScreen(activity);

        User user = UserContext.loadCurrentUser();
        assertEquals("Jan Kowalski", user.getFullName());
        // The stored password is the activity's hashMd5 of the typed text, not the text itself.
        assertEquals(activity.hashMd5("maszynista1"), user.getUserMD5Password());
        assertNotNull(ConfigHelper.getApiKey());
        // the update check after login asked the core API about this device
        assertFalse(CoreApiServer.instance().received("deviceinfo").isEmpty());
    }

    @Test
    public void loginRefusedShowsTheServersMessageAndKeepsNobody() {
        StandIns.storeConfig();

        LoginActivity activity = typeLogin("jkowalski", "zle-haslo");
        // Waits until the latest toast is the server's refusal text.
        StandIns.await("odmowa logowania", () -> "Nieprawidłowy login lub hasło".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(UserContext.loadCurrentUser());
        assertFalse(activity.isFinishing());

        // an empty password is not sent at all
        int logins = BusinessApiServer.instance().received("Login").size();
        ((EditText) activity.findViewById(R.id.input_password)).setText("");
        activity.findViewById(R.id.btn_sign_in).performClick();
        // getError returns a CharSequence, so it is turned into a String to compare; a null error
        // would become "null" and fail.
        assertEquals(activity.getString(R.string.view_err_password),
                String.valueOf(((android.support.design.widget.TextInputLayout) activity.findViewById(R.id.input_layout_password)).getError()));
        // The Login request count is unchanged, so validation stopped the click before any
        // request.
        assertEquals(logins, BusinessApiServer.instance().received("Login").size());
    }

    @Test
    public void offlineLoginUsesTheCachedUserOrTheWorkersTable() {
        // an earlier online login of jkowalski, and the workers dictionary on the device
        StandIns.signIn();
        // Set from the sync callback and polled by await; onFailure does nothing, so a failed sync
        // leaves it false and the await never sees it set.
        AtomicBoolean synced = new AtomicBoolean();
        DictionaryProvider.loadWorkers(true, new DictionaryProvider.LoadDictionaryEnd() {
            @Override
            public void onComplete(boolean globalSynch) {
                synced.set(true);
            }

            @Override
            public void onFailure(String message) {
            }
        });
        StandIns.await("synchronizacja pracowników", synced::get);
        // Ends the session. The later offline login of jkowalski succeeding shows the device keeps
        // what that login needs.
        UserContext.logout();

        // the business API is out of reach
        StandIns.changeConfig(config -> config.addProperty("ServiceUrl", "http://127.0.0.1:9/api/"));
        // Both providers are reinitialised after the URL change, so the new ServiceUrl is in use
        // before the logins below.
        BussinesApiProvider.getInstance().reinitApi();
        BussinesCoreApiProvider.getInstance().reinitApi();

        String offline = RuntimeEnvironment.getApplication().getString(R.string.msg_logged_in_offline_mode);
        String wrong = RuntimeEnvironment.getApplication().getString(R.string.msg_offline_mode_wrong_login_or_password);

        typeLogin("jkowalski", "zle-haslo");
        // showedToast matches any toast shown so far, not only the latest. The wrong password gets
        // the offline refusal message, not the server's.
        StandIns.await("odmowa offline", () -> ShadowToast.showedToast(wrong));
        assertNull(UserContext.loadCurrentUser());

        LoginActivity cached = typeLogin("jkowalski", "maszynista1");
        awaitMainScreen(cached);
        // getPassedLogin holds the login as it was typed.
        assertEquals("jkowalski", UserContext.loadCurrentUser().getPassedLogin());
        assertTrue(ShadowToast.showedToast(offline));

        // anowak never logged in on this device: the workers table (OfflineLoginFromDB) lets her in
        UserContext.logout();
        LoginActivity fromDb = typeLogin("anowak", "rewident2");
        awaitMainScreen(fromDb);
        // Here the check is on getLogin, since this user comes from the workers table and not from
        // a cached login.
        assertEquals("anowak", UserContext.loadCurrentUser().getLogin());
    }

    @Test
    public void forcedPasswordChangeComesBeforeTheMainScreen() {
        StandIns.storeConfig();

        LoginActivity activity = typeLogin("mzielinska", "stare4");
        // The password-change dialog fragment is tagged with this title string, and the fragment
        // is found by that tag.
        String title = activity.getString(R.string.title_set_locomotive_dialog);
        StandIns.await("okno zmiany hasła", () -> activity.getSupportFragmentManager().findFragmentByTag(title) != null);
        // The login activity stays open while the change is pending.
        assertFalse(activity.isFinishing());

        // The AlertDialog comes from the DialogFragment, so its fields and buttons can be reached
        // directly.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(title)).getDialog();
        ((EditText) dialog.findViewById(R.id.et_old_value)).setText("stare4");
        ((EditText) dialog.findViewById(R.id.et_new_value)).setText("nowe-haslo5");
        ((EditText) dialog.findViewById(R.id.et_repeat_value)).setText("inne-haslo5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the repeat does not match: nothing is sent and the dialog stays
        assertNotNull(((EditText) dialog.findViewById(R.id.et_repeat_value)).getError());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.et_repeat_value)).setText("nowe-haslo5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitMainScreen(activity);

        assertEquals("PUT", BusinessApiServer.instance().received("Login").get(BusinessApiServer.instance().received("Login").size() - 1).method);
        User user = UserContext.loadCurrentUser();
        // After the change the stored user is no longer flagged, and its hash is that of the new
        // password.
        assertFalse(user.isPasswordChangeForced());
        assertEquals(activity.hashMd5("nowe-haslo5"), user.getUserMD5Password());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.password_changed)));
    }

    @Test
    public void aPasswordOlderThanTheConfigAllowsHasToBeChangedToo() {
        StandIns.storeConfig();
        // A 30-day validity in the config makes anowak's login, which succeeds without this
        // setting in the offline test, end in the change dialog.
        StandIns.changeConfig(config -> config.addProperty("PasswordValidPeriodDaysCount", 30));

        LoginActivity activity = typeLogin("anowak", "rewident2");
        String title = activity.getString(R.string.title_set_locomotive_dialog);
        StandIns.await("okno zmiany hasła", () -> activity.getSupportFragmentManager().findFragmentByTag(title) != null);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.pass_too_old_change_required)));

        // without the change there is no way in
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(title)).getDialog();
        // Cancels the change dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main-thread work queued by the cancel, so its toast is shown before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.login_impossible)));
        assertFalse(activity.isFinishing());
        // Neither finishing nor a started activity: the login stops there.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
