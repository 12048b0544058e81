/*
 * Sets up the app process at start: it reads the configuration, turns three of its resource flags
 * into fields, starts the document service when either document flag is on, and keeps a cleaning
 * alarm in step with the config. The alarm is always built from the same receiver, action and
 * request code, so scheduleCleaning, cancelCleaning and isCleaningScheduled all address one
 * PendingIntent. The last scheduled interval is kept in shared preferences under
 * "deletionInterval" and compared on the next start. After the config step, whether it worked or
 * not, the synchronization service is started or bound and a broadcast asks a receiver to check
 * for documents to send.
 */
package pl.melrito.railsmobile;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import pl.melrito.railsmobile.coreprovider.CommonApplication;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.SharedPreferencesImpl;
import pl.melrito.railsmobile.coreprovider.dto.config.Config;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;
import pl.melrito.railsmobile.services.CrashReportCoreSenderFactory;
import pl.melrito.railsmobile.services.DocService;
import pl.melrito.railsmobile.services.MyAlarmReceiver;
import pl.melrito.railsmobile.services.SynchronizationService;

public class CoreApplication extends Application {

    private final String tag = this.getClass().getSimpleName();
    private Context context;
    private boolean cleaningEnabled = false;
    private boolean wosDocumentEnabled = false;
    private boolean trainScheduleEnabled = false;

    /**
     * The three flags stay false unless a config is applied, and startDocService reads two of
     * them, so applyConfig has to run before it.
     */
    private void applyConfig(Config config) {
        this.cleaningEnabled = config.checkResources("CleaningServiceEnabled");
        this.wosDocumentEnabled = config.checkResources("WosDocumentServiceEnabled");
        this.trainScheduleEnabled = config.checkResources("TrainScheduleServiceEnabled");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        CommonApplication.init(this, CrashReportCoreSenderFactory.class);
        context = getApplicationContext();
        // The try covers the whole config step, so any exception there is only printed and the
        // service start and broadcast below still run.
        try {
            Config config = ConfigHelper.getConfig();
            if (config != null) {
                applyConfig(ConfigHelper.getConfig());
                this.startDocService(ConfigHelper.getConfig());
                if(config.checkResources("CleaningServiceEnabled")) {
                    // The value is used as milliseconds, since scheduleCleaning adds it to
                    // SystemClock.elapsedRealtime().
                    final long interv = config.getCheckDocumentToDeleteInterval().intValue();
                    // schedule cleaning on first run and when the interval changes
                    if (this.isCleaningScheduled()) {
                        // A missing preference reads as -1, so an alarm with no stored interval is
                        // rescheduled; a stored 3600000 with a config value of 7200000 also
                        // reschedules, while equal values leave the running alarm alone.
                        long oldInterv = SharedPreferencesImpl.getInstance().getLong("deletionInterval", -1L);
                        if (interv != oldInterv)
                            scheduleCleaning(interv);
                    } else
                        scheduleCleaning(interv);
                }
                else{
                    // When the config turns cleaning off, an alarm left by an earlier run is
                    // cancelled.
                    if(this.isCleaningScheduled()){
                        this.cancelCleaning();
                    }
                }
            } else {
                PsLog.debug(this.tag, getString(R.string.no_valid_config));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent i = new Intent(context, SynchronizationService.class);
        // From API 26 the platform restricts startService for apps in the background, so the
        // service is bound with BIND_AUTO_CREATE, which creates it; the connection only logs.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.bindService(i, new LoggingServiceConnection(this), Context.BIND_AUTO_CREATE);
        } else
            context.startService(i);

        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the app even in stopped state,
        // and the explicit component delivers it only to ServiceStarter.
        Intent checkSendDocument = new Intent().setAction("pl.melrito.railsmobile.checkDocumentToSend").setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        checkSendDocument.setComponent(new ComponentName("pl.melrito.railsmobile", "pl.melrito.railsmobile.services.document.ServiceStarter"));
        context.sendBroadcast(checkSendDocument);
    }

    private void startDocService(Config config) {
        // Nothing is started unless the WOS document or the train schedule flag is on.
        if (this.wosDocumentEnabled || this.trainScheduleEnabled) {

            Intent i = new Intent(context, DocService.class);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.bindService(i, new LoggingServiceConnection(this), Context.BIND_AUTO_CREATE);
            } else
                context.startService(i);

            // Once the service is started or bound, receivers of this action are asked to look for
            // documents to update.
            i = new Intent();
            i.setAction("pl.melrito.railsmobile.checkDocumentToUpdate");
            context.sendBroadcast(i);
        }
    }

    public void scheduleCleaning(long intervalMillis) {

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Without an alarm service nothing is scheduled and the interval is not stored, so the
        // next start tries again.
        if (am != null) {
            Intent intent = new Intent(getApplicationContext(), MyAlarmReceiver.class);
            intent.setAction("Clearner Alarm");
            // FLAG_CANCEL_CURRENT drops any PendingIntent with the same action and request code,
            // so an alarm set before stops firing and only the new one remains.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 12345, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This alarm fires once, one interval from now; MyAlarmReceiver sets the next one.
                am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalMillis, pendingIntent);
                Log.d(tag, String.format("Alarm registered with interval %d and start at %d", intervalMillis, System.currentTimeMillis()));
            } else {
                // Below API 23 one repeating inexact alarm is used instead; it first fires at once
                // and then about every interval.
                am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime(),
                        intervalMillis, pendingIntent);
                Log.d(tag, String.format("Alarm registered with interval %d and start at %d", intervalMillis, System.currentTimeMillis()));
            }

            // The interval is stored only after the alarm is set, so onCreate compares the next
            // config value against the interval actually in use.
            try {
                SharedPreferences.Editor ed = SharedPreferencesImpl.getInstance().edit();
                ed.putLong("deletionInterval", intervalMillis);
                ed.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancelling the PendingIntent as well as the alarm makes the FLAG_NO_CREATE lookup in
     * isCleaningScheduled return null afterwards.
     */
    public void cancelCleaning(){
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), MyAlarmReceiver.class);
        intent.setAction("Clearner Alarm");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 12345, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    private boolean isCleaningScheduled() {
        boolean alarmUp;
        Intent intent = new Intent(getApplicationContext(), MyAlarmReceiver.class);
        intent.setAction("Clearner Alarm");
        // FLAG_NO_CREATE returns null instead of creating one, so the result is true only while
        // the PendingIntent made by scheduleCleaning still exists.
        alarmUp = PendingIntent.getBroadcast(getApplicationContext(), 12345,
                intent,
                PendingIntent.FLAG_NO_CREATE) != null;

        Log.d(tag, "alarm is " + (alarmUp ? "" : "not") + " working...");
        return alarmUp;
    }

    /**
     * Logs the component name when a bound service connects or disconnects; the binder is not
     * kept.
     */
    static class LoggingServiceConnection
    implements ServiceConnection {
        final CoreApplication application;

        LoggingServiceConnection(CoreApplication coreApplication) {
            this.application = coreApplication;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PsLog.debug("onServiceConnected", name.toString());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            PsLog.debug("onServiceDisconnected", name.toString());
        }
    }
}
