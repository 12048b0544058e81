/*
 * Runs start-up: checks a fixed set of permissions, downloads the configuration and opens
 * LoginActivity, or shows a no-access state with licence-scan, demo-request and close controls.
 * onCreate either requests missing permissions (code 101) or fetches config directly.
 * configCallback saves a good config, moves Firebase topic subscriptions from the old config to
 * the new one, and then asks for location (code 201) or opens login. Failures and error responses
 * other than 402 go to retryConfigLoad, and a 402 clears the stored config and shows the no-access
 * controls.
 */
package pl.melrito.railsmobile.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.firebase.messaging.FirebaseMessaging;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreApi.models.RequestDemoResponse;
import pl.melrito.railsmobile.coreApi.providers.CoreApiProvider;
import pl.melrito.railsmobile.coreprovider.CommonApplication;
import pl.melrito.railsmobile.coreprovider.common.controls.TextScannEditText;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.dto.config.Config;
import pl.melrito.railsmobile.coreprovider.helpers.DisplayMetricsHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;
import pl.melrito.railsmobile.helpers.QrCodeScannerHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartUpActivity extends AppCompatActivity {
    private TextView statusText;
    private TextScannEditText licenceButton;
    /**
     * Request code for startActivityForResult; finishLoginActivity uses it to close that
     * LoginActivity.
     */
    private int loginRequestCode = 1;
    /**
     * Retries left for the config download; onCreate sets it to 1, so there is one retry after the
     * first failure.
     */
    int retryCount = 1;
    /**
     * Maps each permission name to its granted state. allPermissionsGranted refreshes it before
     * requestMissingPermissions reads it, so that order must hold.
     */
    private HashMap<String, Boolean> permissionsGranted = createPermissionMap();
    private Callback<Config> configCallback = new Callback<Config>() {
        @Override
        public void onResponse(Call<Config> call, Response<Config> response) {
            if (response.isSuccessful()) {
                // A successful response with no body counts as a bad configuration, not a
                // retryable error.
                if(response.body() == null)
                {
                    showNoAccessState();
                    ToastHelper.showToast(getString(R.string.msg_incorrect_configuration));
                    return;
                }
                try {
                    // When the new config has a different id, the device leaves both topics of the
                    // old one; topic errors are only logged, so the config is still saved.
                    Config oldConfig = ConfigHelper.getConfig();
                    if (oldConfig != null) {
                        if (response.body().getId() != oldConfig.getId()) {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(oldConfig.getTopicName());
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(oldConfig.getOrganizationTopicName());
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Saved before subscribing, so the new topics are read back from the stored
                // config.
                ConfigHelper.setConfig(response.body());
                try {
                    Config newConfig = ConfigHelper.getConfig();
                    if (newConfig != null) {
                        FirebaseMessaging.getInstance().subscribeToTopic(newConfig.getTopicName());
                        FirebaseMessaging.getInstance().subscribeToTopic(newConfig.getOrganizationTopicName());
                    }
                    // AllDevices is subscribed whatever the config is.
                    FirebaseMessaging.getInstance().subscribeToTopic("AllDevices");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                ToastHelper.showToast(getString(R.string.msg_downloaded_configuration)
                        + ConfigHelper.getConfig().getName() + " - " + response.message());
                // With EnableCheckLocalizationPermission set, login waits for the location answer,
                // which arrives under code 201 in onRequestPermissionsResult.
                if (ConfigHelper.getConfig().checkResources("EnableCheckLocalizationPermission")) {
                    TextView startUpMessageText = findViewById(R.id.start_up_message_text);
                    startUpMessageText.setText(R.string.sharing_device_location);
                    ActivityCompat.requestPermissions(StartUpActivity.this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION}, 201);
                } else {
                    openLoginActivity();
                }
            } else if (response.code() == 402) {
                // 402 means no access: the stored config is dropped so retryConfigLoad will not
                // fall back to it, and any LoginActivity started under loginRequestCode is
                // finished.
                ConfigHelper.clearConfig();
                showNoAccessState();
                finishLoginActivity();
            } else {
                retryConfigLoad(retryCount);
            }
        }

        @Override
        public void onFailure(Call<Config> call, Throwable t) {
                ToastHelper.showToast(getString(R.string.msg_downloading_configuration_error) + t.getMessage());
                // Network failures take the same retry path as error responses.
                retryConfigLoad(retryCount);
        }
    };

    /**
     * Every listed permission starts as not granted until allPermissionsGranted checks it.
     */
    private HashMap<String, Boolean> createPermissionMap() {
        HashMap<String, Boolean> map = new HashMap<>();
        map.put(Manifest.permission.READ_PHONE_STATE, false);
        map.put(Manifest.permission.INTERNET, false);
        map.put(Manifest.permission.ACCESS_WIFI_STATE, false);
        map.put(Manifest.permission.CHANGE_WIFI_STATE, false);
        map.put(Manifest.permission.ACCESS_NETWORK_STATE, false);
        map.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        return map;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);
        this.statusText = findViewById(R.id.start_up_status_text);
        TextView deviceId = findViewById(R.id.start_up_deviceid);
        deviceId.setText(CommonApplication.getDeviceId());

        this.retryCount = 1;
        showLoadingState();
        licenceButton = findViewById(R.id.btn_load_licence);
        // A code scanned into the licence field goes to QrCodeScannerHelper with this activity as
        // context.
        licenceButton.setOnTextScannListener(new TextScannEditText.OnTextScannListener() {
            @Override
            public void onTextScanned(View v, String data) {
                QrCodeScannerHelper.handleScanResult(StartUpActivity.this, data);
            }
        });

        // Config is fetched here only when every listed permission is already granted; otherwise
        // the answer arrives in onRequestPermissionsResult under 101.
        if (!allPermissionsGranted()) {
            requestMissingPermissions();
        } else {
            CoreApiProvider.getInstance().getConfig(configCallback);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        DisplayMetricsHelper.applyDisplayScale(this);
    }

    private boolean allPermissionsGranted() {

        for (Map.Entry<String, Boolean> e : this.permissionsGranted.entrySet()) {
            // Each entry is overwritten with the live check, so the map holds current state for
            // requestMissingPermissions.
            e.setValue(ContextCompat.checkSelfPermission(this, e.getKey()) == PackageManager.PERMISSION_GRANTED);
        }

        // True only when no entry is false.
        return !this.permissionsGranted.containsValue(false);

    }

    private void requestMissingPermissions() {
        List<String> permissionsToRequest = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : this.permissionsGranted.entrySet()) {
            if (!e.getValue()) {
                permissionsToRequest.add(e.getKey());
            }
        }
        // Asks only for the permissions still marked false, under request code 101.
        ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(
                new String[permissionsToRequest.size()]), 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                // For 101, a grant in the first result fetches config; otherwise a toast is shown
                // and the screen stays in its loading state.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CoreApiProvider.getInstance().getConfig(configCallback);
                } else {
                    ToastHelper.showToast(getString(R.string.msg_no_access_to_get_configuration));
                }
                break;
            case 201:
                // For 201, a grant opens login; on refusal the user is told login is not possible
                // and stays here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLoginActivity();
                } else {
                    ToastHelper.showToast(R.string.cannot_log_into_app);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    /**
     * Prefers a config that is already stored: if there is one, login opens at once. Otherwise,
     * with retryCount 1 for example, it drops to 0 and fetches again. The next failure arrives
     * with 0 and shows the no-access controls.
     */
    final void retryConfigLoad(int numOfRetries) {

        if (ConfigHelper.getConfig() != null) {
            openLoginActivity();
        } else {
            if (numOfRetries > 0) {
                retryCount--;
                CoreApiProvider.getInstance().getConfig(configCallback);
            } else {
                showNoAccessState();
            }
        }

    }

    final void openLoginActivity() {
        Intent mainActivityIntent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP removes the activities above an existing LoginActivity in the task, and
        // NO_HISTORY keeps LoginActivity off the back stack once the user leaves it.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityForResult(mainActivityIntent, loginRequestCode);
        // This screen finishes right away, so back does not return to it.
        finish();
    }

    final void finishLoginActivity() {
        // Finishes any activity that this one started with loginRequestCode.
        finishActivity(loginRequestCode);
    }

    /**
     * The loading and no-access states switch the same six views in opposite ways, so keep the two
     * lists in step.
     */
    private void showLoadingState() {
        this.statusText.setText(R.string.msg_please_wait);
        findViewById(R.id.start_up_progress_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.start_up_message_text).setVisibility(View.VISIBLE);
        findViewById(R.id.start_up_btn_close).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_load_licence).setVisibility(View.INVISIBLE);
        findViewById(R.id.email_adress).setVisibility(View.INVISIBLE);
        findViewById(R.id.start_up_btn_request_demo).setVisibility(View.INVISIBLE);
    }

    final void showNoAccessState() {
        this.statusText.setText(R.string.msg_no_access);
        findViewById(R.id.start_up_progress_bar).setVisibility(View.INVISIBLE);
        findViewById(R.id.start_up_message_text).setVisibility(View.INVISIBLE);
        findViewById(R.id.start_up_btn_close).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_load_licence).setVisibility(View.VISIBLE);
        findViewById(R.id.email_adress).setVisibility(View.VISIBLE);
        findViewById(R.id.start_up_btn_request_demo).setVisibility(View.VISIBLE);


    }

    public void close_Click(View view) {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity.
        finishAffinity();
    }

    public void request_demo_Click(View view) {
        // Reads the email field that showNoAccessState makes visible and checks it locally before
        // any request.
        String email = ((EditText) findViewById(R.id.email_adress)).getText().toString();
        if (!isValidEmail(email)) {
            ToastHelper.showToast(getString(R.string.wronk_email_adress));
            return;
        }
        CoreApiProvider.getInstance().requestDemo(email, new Callback<RequestDemoResponse>() {
            @Override
            public void onResponse(Call<RequestDemoResponse> call, Response<RequestDemoResponse> response) {
                // Success is shown, and the app closed, only when the call succeeds and the body
                // says the email was sent; any other result shows the generic problem message.
                if (response != null && response.isSuccessful() && response.body().isSendEmail()) {
                    ToastHelper.showToast(getString(R.string.confirm_email_is_send));
                    finishAffinity();
                } else {
                    ToastHelper.showToast(getString(R.string.unchabled_problem));
                }
            }

            @Override
            public void onFailure(Call<RequestDemoResponse> call, Throwable t) {
                ToastHelper.showToast(getString(R.string.unchabled_problem));

            }
        });
    }

    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
}
