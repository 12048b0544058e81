package pl.melrito.railsmobile.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import pl.melrito.railsmobile.coreprovider.helpers.PsLog;

/**
 * The background service the launcher starts on every app start, so that the app keeps a running
 * service in its process. It is a plain started service: it is restarted by the system when killed
 * and offers no binding.
 */
public class SensorService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PsLog.debug("SensorService", "onStartCommand");
        // Sticky, so after a kill the system restarts the service, with a null intent. Nothing
        // else is done.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
