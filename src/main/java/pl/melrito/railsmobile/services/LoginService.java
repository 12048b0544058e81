package pl.melrito.railsmobile.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.helpers.PackageHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;

/**
 * Automatic logout (config flag CoreAutoLogoutUser, started by LoginActivity after a login): when
 * the device's screen goes off, the logged-in user's session ends in every app of the suite, so the
 * next person has to log in. The screen-off broadcast reaches only receivers registered at run
 * time, hence the service.
 */
public class LoginService extends Service {
    private static final String TAG = "LoginService";

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The screen may go off after a logout from elsewhere. Then there is nothing to end.
            if (UserContext.loadCurrentUser() != null) {
                PsLog.debug(TAG, "screen off: automatic logout");
                PackageHelper.exitAllApplications(true);
            }
            // Stops after the first screen-off either way. The next login starts the service
            // again.
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // ACTION_SCREEN_OFF reaches only receivers registered at run time, not manifest ones.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // No one logged in, so there is nothing to watch.
        if (UserContext.loadCurrentUser() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Sticky, so after a kill the service is recreated and the receiver registered again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
