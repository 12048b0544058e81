package pl.melrito.railsmobile;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import pl.melrito.railsmobile.coreprovider.helpers.PsLog;

/**
 * This connection logs the DocService bind events and does nothing else.
 */
class CoreApplication$3
implements ServiceConnection {
    final CoreApplication application;

    /**
     * It keeps a reference to the application but never reads it.
     */
    CoreApplication$3(CoreApplication coreApplication) {
        this.application = coreApplication;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        PsLog.debug((String)"onServiceConnected", (String)name.toString());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        PsLog.debug((String)"onServiceDisconnected", (String)name.toString());
    }
}
