/*
 * Runs before StartUpActivity: applies the theme mode, checks the same fixed set of permissions,
 * and starts StartUpActivity once they are granted, either at once or from the request result. The
 * sensor service is started in onCreate whether or not permissions are granted. This screen does
 * not call finish after starting the next one.
 */
package pl.melrito.railsmobile.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.DisplayMetricsHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ThemeModeHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;
import pl.melrito.railsmobile.services.SensorService;

public class StartUpPermissionActivity extends AppCompatActivity {
    private TextView statusText;
    /**
     * Maps each permission name to its granted state; allPermissionsGranted must fill it before
     * requestMissingPermissions reads it.
     */
    private HashMap<String, Boolean> permissionsGranted = createPermissionMap();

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
        // Reuses StartUpActivity's layout; only the status text is looked up here.
        setContentView(R.layout.activity_start_up);
        ThemeModeHelper.applyThemeMode();
        this.statusText = findViewById(R.id.start_up_status_text);

        if (!allPermissionsGranted()) {
            requestMissingPermissions();
        } else {
            // Everything is already granted, so StartUpActivity starts without asking.
            startActivity(new Intent(this, StartUpActivity.class));
        }
        // Runs on every creation, before any permission answer has come back.
        startService(new Intent(ContextHelper.getAppContext(), SensorService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Display scale is applied on each resume, as StartUpActivity does.
        DisplayMetricsHelper.applyDisplayScale(this);
    }

    private boolean allPermissionsGranted() {

        for (Map.Entry<String, Boolean> e : this.permissionsGranted.entrySet()) {
            // Each entry is overwritten with the live check so requestMissingPermissions sees the
            // current state.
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
        // Only entries still false are requested, under code 101, which onRequestPermissionsResult
        // handles.
        ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(
                new String[permissionsToRequest.size()]), 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                // Moves on when the first result is a grant; otherwise a toast is shown and the
                // user stays here, with close_Click as the way out.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, StartUpActivity.class));
                } else {
                    ToastHelper.showToast(getString(R.string.msg_no_access_to_get_configuration));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    public void close_Click(View view) {
        finishAffinity();
    }

}
