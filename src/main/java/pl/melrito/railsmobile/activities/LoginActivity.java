/*
 * Shows a login form and signs the user in, online through BussinesCoreApiProvider or, when the
 * server cannot be reached, offline against a cached user or the worker dictionary. A successful
 * online login stores the token and user, reinitialises the API providers, opens the database and
 * checks password expiry. Both the online and offline paths then call sendDeviceInfo, which is
 * gated by passwordValid. Its response drives a version check that forces an update, offers an
 * update dialog, or goes on to openMainScreen. openMainScreen starts background services, launches
 * MainActivity and finishes this activity.
 */
package pl.melrito.railsmobile.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.api.models.LoginModel;
import pl.melrito.railsmobile.api.models.LoginResponse;
import pl.melrito.railsmobile.api.providers.BussinesCoreApiProvider;
import pl.melrito.railsmobile.coreApi.models.DeviceInfoModel;
import pl.melrito.railsmobile.coreApi.providers.CoreApiProvider;
import pl.melrito.railsmobile.coreprovider.api.providers.BussinesApiProvider;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.bl.SettingsManager;
import pl.melrito.railsmobile.coreprovider.callback.RailsCallback;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.config.App;
import pl.melrito.railsmobile.coreprovider.dto.config.User;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Worker;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.DateHelpers;
import pl.melrito.railsmobile.coreprovider.helpers.DisplayMetricsHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PackageHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;
import pl.melrito.railsmobile.database.DataContentProvider;
import pl.melrito.railsmobile.fragments.ChangePasswordDialogFragment;
import pl.melrito.railsmobile.services.LoginService;
import pl.melrito.railsmobile.services.PutDeviceInfoService;
import pl.melrito.railsmobile.services.SynchronizationService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity which displays a login screen to the user.
 */
public class LoginActivity extends AppCompatActivity implements ChangePasswordDialogFragment.ChangePasswordDialogFragmentListener {
    /**
     * Tag passed to PsLog for every debug message written by this activity.
     */
    private static final String TAG = "Login";

    private TextInputLayout loginLayout;
    private TextInputLayout passwordLayout;
    private EditText loginField;
    private EditText passwordField;
    private Button signInButton;
    private Button closeButton;
    /**
     * Update dialog built by showUpdateDialog; onDestroy dismisses and clears it.
     */
    private Dialog dialog;
    /**
     * Created in onCreate before the isFinishing check so the login callbacks can always reach it;
     * it is hidden on failure and dismissed on success.
     */
    ProgressDialog progressDialog;
    /**
     * Starts true and is set false by checkPasswordExpiry; while false, sendDeviceInfo stops with
     * a toast. Only onPasswordChanged sets it back, from the dialog's result.
     */
    private boolean passwordValid = true;
    /**
     * Set once an update dialog has been built, so checkAppVersion can dismiss the previous dialog
     * before showing another.
     */
    private boolean updateDialogShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(this);

        // When the activity is already finishing, the layout and listeners are skipped, but the
        // saved-user check below still runs.
        if (!isFinishing()) {
            setContentView(R.layout.activity_login);

            loginLayout = (TextInputLayout) findViewById(R.id.input_layout_login);
            passwordLayout = (TextInputLayout) findViewById(R.id.input_layout_password);
            loginField = (EditText) findViewById(R.id.input_login);
            passwordField = (EditText) findViewById(R.id.input_password);

            signInButton = (Button) findViewById(R.id.btn_sign_in);
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attemptLogin();
                }
            });

            closeButton = (Button) findViewById(R.id.btn_login_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAndRemoveTask exists from API 21 (Lollipop), so older versions fall
                    // back to finishAffinity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        LoginActivity.this.finishAndRemoveTask();
                    else
                        finishAffinity();
                    // After the activities are closed, the JVM is exited and the process is killed
                    // as well.
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }

        //if currentUser is not null, try send updated myInfo to server;
        if (UserContext.loadCurrentUser() != null) {
            // Because passwordValid starts true, an already saved user skips the form and goes
            // straight to the device-info step, and from there to the version check or the main
            // screen.
            sendDeviceInfo();
        }
    }

    /**
     * The login field is validated before the password, so only the first empty field gets the
     * error and the focus.
     */
    final void attemptLogin() {
        if (!validateLogin()) {
            return;
        }

        if (!validatePassword()) {
            return;
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.msg_login_in_progress));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // Kept final so the asynchronous callback can pass the same values to offline login or
        // onLoginSuccess; the text is sent untrimmed even though validation trims it.
        final String login = loginField.getText().toString();
        final String password = passwordField.getText().toString();

        LoginModel loginModel = new LoginModel(login, password);
        RailsCallback<LoginResponse> callback = new RailsCallback<LoginResponse>() {
            @Override
            public void onError(final Call<LoginResponse> call, final Throwable t, final Response<LoginResponse> response) {
                // A transport failure or an error response both fall back to offline login with
                // the typed credentials. The toast appends the throwable's message if there is
                // one, otherwise the HTTP status message.
                if (!isFinishing() && progressDialog != null)
                    progressDialog.hide();
                loginFromCache(login, password);
                if (t != null)
                    ToastHelper.showToast(getString(R.string.msg_cannot_connect_to_server) + t.getMessage());
                else
                    ToastHelper.showToast(getString(R.string.msg_cannot_connect_to_server) + response.message());
            }

            @Override
            public void onSuccess(final LoginResponse result) {
                // Success needs both the flag and a user object; a reply from the server that
                // fails this test only shows its message and does not try offline login.
                if (result.getSuccess() && result.getUser() != null) {
                    if (!isFinishing() && progressDialog != null)
                        progressDialog.dismiss();
                    PsLog.debug(TAG, "Server return success true");
                    if (!isFinishing())
                        onLoginSuccess(result, login, password);
                } else {
                    if (!isFinishing() && progressDialog != null)
                        progressDialog.hide();
                    PsLog.debug(TAG, "Server return success false");
                    ToastHelper.showToast(result.getMessage());
                }
            }
        };
        // The call is asynchronous, so this method returns at once and the result arrives in the
        // callback above.
        BussinesCoreApiProvider.getInstance().login(loginModel, callback);

    }

    @Override
    protected void onResume() {
        super.onResume();
        DisplayMetricsHelper.applyDisplayScale(this);
    }

    /**
     * The typed password's MD5 hex is compared with the hash that onLoginSuccess stored on the
     * user. A login with no cached user moves on to the worker dictionary.
     */
    private void loginFromCache(final String login, String password) {
        PsLog.debug(TAG, "Try login from cash");
        User user = UserContext.loadUserByLogin(login);
        if (user != null) {
            if (hashMd5(password).equals(user.getUserMD5Password())) {
                PsLog.debug(TAG, "Login from cash success");
                loginWithUser(user);
                ToastHelper.showToast(getString(R.string.msg_logged_in_offline_mode));
            } else {
                PsLog.debug(TAG, "Login from cash fail");
                ToastHelper.showToast(getString(R.string.msg_offline_mode_wrong_login_or_password));
            }
        } else {
            loginFromDb(login, password);
        }
    }

    /**
     * Runs only when an API key and a config exist and the config allows offline login from the
     * database; otherwise it returns with no toast. The login is used as the worker id, and the
     * password hash is matched against the worker's stored password.
     */
    private void loginFromDb(final String login, String password) {
        PsLog.debug(TAG, "Try login from db");
        if (ConfigHelper.getApiKey() != null && ConfigHelper.getConfig() != null && ConfigHelper.getConfig().getOfflineLoginFromDB()) {
            Worker worker = DictionaryManager.getWorkerById(login);
            if (worker != null) {
                if (hashMd5(password).equals(worker.getPassword())) {
                    PsLog.debug(TAG, "Login from cash success");
                    loginWithUser(worker.toUser());
                    ToastHelper.showToast(getString(R.string.msg_logged_in_offline_mode));
                } else {
                    PsLog.debug(TAG, "Login from db fail");
                    ToastHelper.showToast(getString(R.string.msg_offline_mode_wrong_login_or_password));
                }
            } else {
                PsLog.debug(TAG, "Login from db fail");
                ToastHelper.showToast(getString(R.string.msg_offline_mode_wrong_login_or_password));
            }
        }
    }

    /**
     * The login and the password hash are set on the user before it is saved, which lets
     * loginFromCache match them later. The token and user are stored before the three providers
     * are reinitialised and the database is opened.
     */
    final void onLoginSuccess(LoginResponse result, String login, String password) {
        PsLog.debug(TAG, "Server return success true");
        result.getUser().setPassedLogin(login);
        result.getUser().setUserMD5Password(hashMd5(password));
        ConfigHelper.saveApiKey(result.getUserToken());
        UserContext.saveUser(result.getUser());
        BussinesApiProvider.getInstance().reinitApi();
        BussinesCoreApiProvider.getInstance().reinitApi();
        CoreApiProvider.getInstance().reinit();
        DataContentProvider.openDatabase();
        // Expiry is checked before sendDeviceInfo. If it clears passwordValid, sendDeviceInfo only
        // shows the login-impossible toast, and the flow continues from onPasswordChanged once the
        // dialog reports back.
        checkPasswordExpiry();
        sendDeviceInfo();
    }

    /**
     * A forced change is checked first, and the age check then runs only while passwordValid is
     * still true. With a 90-day period, a change made 100 days ago gives 90 < 100 and requires a
     * new password, while exactly 90 days passes. A missing change date always requires one, and a
     * period that is null or not positive turns the age check off.
     */
    private void checkPasswordExpiry() {
        if (UserContext.loadCurrentUser() == null) {
            passwordValid = false;
        }
        String message = "";
        if (UserContext.loadCurrentUser().isPasswordChangeForced()) {
            message = getString(R.string.forced_pass_change);
            passwordValid = false;
        }
        if (passwordValid && ConfigHelper.getConfig().getPasswordValidPeriodDaysCount() != null && ConfigHelper.getConfig().getPasswordValidPeriodDaysCount() > 0) {
            Date lastPasswordChangedDate = UserContext.loadCurrentUser().getLastPasswordChangeDate();
            long differenceDates = lastPasswordChangedDate == null ? 0 : DateHelpers.daysBetween(lastPasswordChangedDate, Calendar.getInstance().getTime());
            boolean isOutOfDatedPeriod = ConfigHelper.getConfig().getPasswordValidPeriodDaysCount() < differenceDates;
            if (lastPasswordChangedDate == null || isOutOfDatedPeriod) {
                message = getString(R.string.pass_too_old_change_required);
                passwordValid = false;
            }
        }
        if (!passwordValid) {
            showChangePasswordDialog(message);
        }
    }

    /**
     * The message is used both for the toast and as the dialog title argument; the fragment tag
     * comes from a string resource.
     */
    private void showChangePasswordDialog(String message) {
        ToastHelper.showToast(message);
        ChangePasswordDialogFragment dialog = new ChangePasswordDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("changePassword", true);
        args.putString("dialogTitle", message);
        dialog.setArguments(args);
        dialog.show(this.getSupportFragmentManager(), this.getResources().getString(R.string.title_set_locomotive_dialog));
    }

    /**
     * With no core API instance, the app goes straight to the main screen. Otherwise device info
     * is sent, and a successful reply with a body leads to the version check; every other reply or
     * failure opens the main screen.
     */
    private void sendDeviceInfo() {
        if (!passwordValid) {
            ToastHelper.showToast(getString(R.string.login_impossible));
            return;
        }
        if (CoreApiProvider.getInstance().getApi() == null) {
            openMainScreen();
            return;
        }
        try {
            CoreApiProvider.getInstance().getApi()
                    .putMyInfo(new DeviceInfoModel())
                    .enqueue(new Callback<App>() {
                        @Override
                        public void onResponse(Call<App> call, Response<App> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                PsLog.debug("CoreApiProvider", "putMyInfo response.isSuccessful");
                                checkAppVersion(response.body());
                            } else {
                                PsLog.debug("CoreApiProvider", "putMyInfo fail:" + response.message());
                                openMainScreen();
                            }
                        }

                        @Override
                        public void onFailure(Call<App> call, Throwable t) {
                            PsLog.debug("CoreApiProvider", "putMyInfo failThrowable:" + t.getMessage());
                            openMainScreen();
                        }
                    });

        } catch (Exception e) {
            // If building or enqueueing the request throws, the provider's own putMyInfo is called
            // instead and the main screen is opened without a version check.
            CoreApiProvider.getInstance().putMyInfo(new DeviceInfoModel());
            openMainScreen();
        }
    }

    /**
     * For an outdated app with core force-update on, the update starts and the main screen is not
     * opened. An outdated app without it gets the dialog, and an up-to-date app goes to the main
     * screen.
     */
    private void checkAppVersion(App appInfo) {
        if (!PackageHelper.isAppUpToDate(appInfo, false)) {
            //Mandatory update
            if (ConfigHelper.getConfig().getIsCoreForceUpdate()) {
                PackageHelper.updateApp(ContextHelper.getAppContext(), appInfo);
                ToastHelper.showToast(ContextHelper.getAppContext().getString(R.string.app_new_version_available));
            } else {
                //Light dialog
                if (updateDialogShown && dialog != null)
                    dialog.dismiss();
                // Any earlier update dialog is dismissed first, so only one is shown at a time.
                showUpdateDialog(appInfo);
            }
        } else {
            openMainScreen();
        }

    }

    /**
     * The dialog cannot be cancelled, so the user has to choose delay or update.
     */
    private void showUpdateDialog(final App appInfo) {
        dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(ContextHelper.getAppContext().getString(R.string.app_new_version_available))
                .setIcon(getResources().getDrawable(R.mipmap.ic_launcher))
                .setCancelable(false)
                .setNegativeButton(R.string.text_delay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Delays are counted only when the force-update flag is set at click time.
                        // A stored value of 2 is parsed, stays below 3, and is saved as 3 with a
                        // toast showing 3 of 3. A stored value of 3 starts the update and returns
                        // without opening the main screen. If parsing fails, count stays 0 and is
                        // saved as 1.
                        if (ConfigHelper.getConfig().getIsCoreForceUpdate()) {
                            String delayCountStr = SettingsManager.getSettingValue("UpdateDelayCount", LoginActivity.this);
                            int count = 0;
                            if (!TextUtils.isEmpty(delayCountStr)) {
                                try {
                                    count = Integer.parseInt(delayCountStr);
                                    if (3 <= count) {
                                        ToastHelper.showToast(getString(R.string.delay_update_warning));
                                        PackageHelper.updateApp(ContextHelper.getAppContext(), appInfo);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            count++;
                            SettingsManager.saveSetting("UpdateDelayCount", String.valueOf(count));
                            ToastHelper.showToast(String.format(getString(R.string.delay_update_info), count, 3));
                        }
                        // A delay that is still allowed, or one made without force-update, closes
                        // the dialog and continues to the main screen.
                        dialog.dismiss();
                        openMainScreen();
                    }
                })
                .setPositiveButton(R.string.text_update, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Update only starts the update; the dialog stays open and the main screen
                        // is not opened.
                        PackageHelper.updateApp(ContextHelper.getAppContext(), appInfo);
                    }
                })
                .create();
        // The flag is set even when the activity is finishing and the dialog is not shown.
        updateDialogShown = true;
        if (!isFinishing())
            dialog.show();
    }

    /**
     * SynchronizationService and PutDeviceInfoService always start, and LoginService starts only
     * when the config resource check passes. The broadcast names its receiver component
     * explicitly, and FLAG_INCLUDE_STOPPED_PACKAGES lets it reach a package in the stopped state.
     */
    final void openMainScreen() {
        startService(new Intent(this, SynchronizationService.class));
        startService(new Intent(this, PutDeviceInfoService.class));
        if (ConfigHelper.getConfig().checkResources("CoreAutoLogoutUser")) {
            startService(new Intent(this, LoginService.class));
        }
        Intent intent = new Intent()
                .setAction("pl.melrito.railsmobile.checkDocumentToSend")
                .setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setComponent(new ComponentName("pl.melrito.railsmobile", "pl.melrito.railsmobile.services.document.ServiceStarter"));
        sendBroadcast(intent);

        Intent mainActivity = new Intent(this, MainActivity.class);
        // The FROM_LOGIN extra tells MainActivity it was opened from this screen.
        mainActivity.putExtra("FROM_LOGIN", true);
        startActivity(mainActivity);

        // Finishing removes the login screen from the back stack.
        this.finish();
    }

    /**
     * Offline logins save the user as current and reuse the online device-info step, but they skip
     * the password expiry check.
     */
    private void loginWithUser(User user) {
        PsLog.debug(TAG, "Login by cash");
        UserContext.saveUser(user);
        sendDeviceInfo();
    }

    private boolean validateLogin() {
        // Input made only of whitespace counts as empty.
        if (loginField.getText().toString().trim().isEmpty()) {
            loginLayout.setError(getString(R.string.view_err_login));
            focusView(loginField);
            return false;
        } else {
            loginLayout.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validatePassword() {
        if (passwordField.getText().toString().trim().isEmpty()) {
            passwordLayout.setError(getString(R.string.view_err_password));
            focusView(passwordField);
            return false;
        } else {
            passwordLayout.setErrorEnabled(false);
        }
        return true;
    }

    private void focusView(View view) {
        // The soft keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Produces lowercase hex, two digits per digest byte, so 32 characters. Masking with 0xFF
     * avoids sign extension: byte -1 gives "ff", and byte 10 gives "a", padded to "0a". getBytes
     * uses the platform default charset, and an empty string is returned if MD5 is unavailable.
     */
    public String hashMd5(String string) {
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
            byte[] data = string.getBytes();
            m.update(data, 0, data.length);
            byte[] digest = m.digest();
            StringBuilder sb = new StringBuilder();
            for (byte aDigest : digest) {
                String s = Integer.toHexString(aDigest & 0xFF);
                while (s.length() < 2) {
                    s = "0" + s;
                }
                sb.append(s);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Called by ChangePasswordDialogFragment. A false result leaves passwordValid false, so
     * sendDeviceInfo shows the login-impossible toast and stops there.
     */
    @Override
    public void onPasswordChanged(boolean passwordChanged) {
        passwordValid = passwordChanged;
        if (passwordChanged) {
            ToastHelper.showToast(getString(R.string.password_changed));
        }
        sendDeviceInfo();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it hands over to PackageHelper.exitAllApplications instead of
        // returning to an earlier screen.
        PackageHelper.exitAllApplications(false);
    }

    @Override
    protected void onDestroy() {
        // The update dialog is dismissed here so it does not outlive the activity's window.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }
}
