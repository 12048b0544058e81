package pl.melrito.railsmobile.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import pl.melrito.railsmobile.api.providers.DictionaryProvider;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.UserContext;

/**
 * Keeps the dictionaries synchronised. CoreApplication binds it at start; after login it is
 * started and brings every dictionary up to date from its last sync date. While it lives it also
 * answers the locomotive sync requests that DictionaryManager.requestLocomotiveSync broadcasts.
 */
public class SynchronizationService extends Service
{
    private final BroadcastReceiver locomotiveSyncReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Requests before a config or a login are ignored, not queued.
            if (canSynchronize())
            {
                DictionaryProvider.loadLocomotives(false, null);
            }
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Requests are answered only while the service lives. The binding from CoreApplication
        // keeps it alive from app start.
        registerReceiver(locomotiveSyncReceiver, new IntentFilter("pl.melrito.railsmobile.synch.locomotive"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Every start syncs every dictionary. Without a config or a user it does nothing.
        if (canSynchronize())
        {
            DictionaryProvider.loadWorkers(false, null);
            DictionaryProvider.loadStations(false, null);
            DictionaryProvider.loadDictionaries(false, null);
            DictionaryProvider.loadLocomotives(false, null);
            DictionaryProvider.loadTrainCars(false, null);
            DictionaryProvider.loadDefects(false, null);
            DictionaryProvider.loadTracks(false, null);
            DictionaryProvider.loadProducts(false, null);
            DictionaryProvider.loadWorkDevices(false, null);
            // Settings are loaded last.
            DictionaryProvider.loadSettings(null);
        }
        // Not restarted after a kill. The next login starts it again.
        return START_NOT_STICKY;
    }

    /**
     * The business API needs the config's service URL and the token of a logged-in user.
     */
    private static boolean canSynchronize()
    {
        // Checked on each request, since the user can log out while the service lives.
        return ConfigHelper.getConfig() != null && UserContext.loadCurrentUser() != null;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // A plain Binder only holds the service alive. It offers no methods.
        return new Binder();
    }

    @Override
    public void onDestroy()
    {
        unregisterReceiver(locomotiveSyncReceiver);
        super.onDestroy();
    }
}
