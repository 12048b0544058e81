package pl.melrito.railsmobile.services;

import android.app.IntentService;
import android.content.Intent;

import pl.melrito.railsmobile.coreApi.models.DeviceInfoModel;
import pl.melrito.railsmobile.coreApi.providers.CoreApiProvider;

/**
 * Started after login. Gathers the device info (with the installed apps) off the main thread and
 * sends it to the core API.
 */
public class PutDeviceInfoService extends IntentService
{
    public PutDeviceInfoService()
    {
        super("PutDeviceInfoService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Runs on the IntentService worker thread, and the service stops itself after the intent.
        CoreApiProvider.getInstance().putMyInfo(new DeviceInfoModel());
    }
}
