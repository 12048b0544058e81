/*
 * Keeps the background document checks running: on creation it registers its notification channels
 * and a broadcast receiver, then sets the alarms. The receiver sets the alarms again whenever the
 * check broadcast arrives. The service is sticky, so after the system kills and recreates it,
 * onCreate registers and schedules everything anew.
 */
package pl.melrito.railsmobile.services;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.dto.config.Config;
import pl.melrito.railsmobile.coreprovider.helpers.NotificationHelper;
import pl.melrito.railsmobile.receiver.ScheduleAlarmReceiver;

/**
 * Started (or bound) by CoreApplication when TrainScheduleServiceEnabled or
 * WosDocumentServiceEnabled is on. Sets the repeating alarms of ScheduleAlarmReceiver for the
 * enabled features (1 = train schedules, 2 = WOS documents); each alarm fires at once and then every
 * interval. The broadcast pl.melrito.railsmobile.checkDocumentToUpdate sets them again, which asks
 * the server at once.
 */
public class DocService extends Service
{
    /**
     * Fifteen minutes is 900000 ms, well within int range, so the cast keeps the value.
     */
    static final int ALARM_INTERVAL_MILLIS = (int) AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    /**
     * Lives exactly as long as the service: registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver checkDocumentToUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            scheduleAlarms();
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Both channels are created on each creation, whether or not their feature is enabled.
        NotificationHelper.createChannel(notificationManager, "TRAINSCHEDULE_CHANNEL", getString(R.string.train_schedules), getString(R.string.train_schedules));
        NotificationHelper.createChannel(notificationManager, "WOS_CHANNEL", getString(R.string.wos_document), getString(R.string.wos_document));
        registerReceiver(checkDocumentToUpdateReceiver, new IntentFilter("pl.melrito.railsmobile.checkDocumentToUpdate"));
        scheduleAlarms();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Sticky, so a killed service is recreated and onCreate sets the alarms again.
        return START_STICKY;
    }

    /**
     * Without a config nothing is scheduled; each flag is checked on its own, and the ids 1 and 2
     * keep the two features' alarms apart.
     */
    final void scheduleAlarms()
    {
        Config config = ConfigHelper.getConfig();
        if (config == null)
        {
            return;
        }
        if (config.checkResources("TrainScheduleServiceEnabled"))
        {
            NotificationHelper.scheduleAlarm(this, ScheduleAlarmReceiver.class, 1, ALARM_INTERVAL_MILLIS);
        }
        if (config.checkResources("WosDocumentServiceEnabled"))
        {
            NotificationHelper.scheduleAlarm(this, ScheduleAlarmReceiver.class, 2, ALARM_INTERVAL_MILLIS);
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returns a bare Binder with no methods: binders get a connection that keeps the service
        // alive but nothing to call.
        return new Binder();
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registration in onCreate; a receiver left registered after destruction
        // would leak.
        unregisterReceiver(checkDocumentToUpdateReceiver);
        super.onDestroy();
    }
}
