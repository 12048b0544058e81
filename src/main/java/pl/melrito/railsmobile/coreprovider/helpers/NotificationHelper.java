/*
 * Posts local notifications and schedules repeating broadcast alarms for the app's receivers.
 * createChannel registers a default-importance channel on Android O and later. showNotification
 * builds an intent for the "mrails/rut.open" action in one fixed package, wraps it in a
 * PendingIntent, lets buildNotification turn a config Bundle into a Notification and posts it with
 * the action number as its id. scheduleAlarm enables the receiver component, packs a mode, title
 * and request Bundle into its broadcast intent and registers it with AlarmManager. On O and later,
 * a channel whose id matches the config's CHANNEL value must already exist, or Android will not
 * show the notification.
 */
package pl.melrito.railsmobile.coreprovider.helpers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.config.GlobalInfo;

public class NotificationHelper {
    /**
     * Only API 26 and later have channels, so only that branch creates one, with
     * IMPORTANCE_DEFAULT. Older versions just format a message.
     */
    public static void createChannel(NotificationManager notificationManager, String channelId, String name, String description){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            notificationManager.createNotificationChannel(channel);

            // the message is formatted but not logged
            String messageFormat = ContextHelper.getAppContext().getString(R.string.created_channel_with_name_and_desc);
            String finalMessage = String.format(messageFormat, channelId, name, description);
        } else {
            String messageFormat = ContextHelper.getAppContext().getString(R.string.channel_creation_skipped);
            String finalMessage = String.format(messageFormat);
        }
    }
    /**
     * receiverId picks the extras and is also the PendingIntent request code. Each id therefore
     * keeps one alarm slot: scheduling the same receiver and id again gives an equal
     * PendingIntent, and AlarmManager replaces the earlier alarm.
     */
    public static void scheduleAlarm(Context context, Class<?> receiverClass, int receiverId, int intervalMilis) {
        ComponentName componentName = new ComponentName(context, receiverClass);
        PackageManager packageManager = context.getPackageManager();
        int componentStatus = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        // The receiver is switched to enabled before any alarm can target it. DONT_KILL_APP keeps
        // the running process alive during the change.
        packageManager.setComponentEnabledSetting(componentName, componentStatus, PackageManager.DONT_KILL_APP);
        Intent intent = new Intent(context, receiverClass);

        String logTitle = "";
        String logRequest = "";
        // Any receiverId other than 1 or 2 leaves actionCode 0 and an empty title and request, but
        // the alarm is still scheduled.
        int actionCode = 0;
        switch (receiverId) {
            case 1:
                actionCode = 1;
                logTitle = context.getString(R.string.train_schedules);
                logRequest = "SCHEDULE_ALARM_RECEIVER";
                break;
            case 2:
                actionCode = 2;
                logTitle = context.getString(R.string.wos_document);
                logRequest = "DOCUMENT_ALARM_RECEIVER";
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("RECEIVE_ACTION_MODE", actionCode);
        bundle.putString("TITLE", logTitle);
        bundle.putString("REQUEST", logRequest);
        bundle.putBoolean("IS_SERVICE",true);

        intent.putExtras(bundle);

        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with this request code take the new
        // extras instead of keeping the old ones.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, receiverId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        Calendar nextOccurence = Calendar.getInstance();
        // nextOccurence is used only for the log text. The first trigger passed to AlarmManager is
        // the current time, so the first broadcast is due at once, and this date is the second
        // one. For example, an interval of 3600000 at 10:00:00 logs 11:00:00.
        nextOccurence.add(Calendar.MILLISECOND, intervalMilis);
        String nextOccurenceDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", GlobalInfo.POLISH_LOCALE).format(nextOccurence.getTime());

        String finalMessage = "";
        // API 23 and later use setRepeating, and API 19 to 22 use setInexactRepeating. Below
        // KITKAT nothing is scheduled and finalMessage stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intervalMilis, alarmIntent);
            String messageFormat = ContextHelper.getAppContext().getString(R.string.registered_alert_forr_api_next_occurance);
            finalMessage = String.format(GlobalInfo.POLISH_LOCALE,messageFormat, Build.VERSION.SDK_INT, nextOccurenceDate);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intervalMilis, alarmIntent);
            String messageFormat = ContextHelper.getAppContext().getString(R.string.registered_alert_forr_api_next_occurance);
            finalMessage = String.format(GlobalInfo.POLISH_LOCALE,messageFormat, Build.VERSION.SDK_INT, nextOccurenceDate);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intervalMilis, alarmIntent);
            String messageFormat = ContextHelper.getAppContext().getString(R.string.registered_alert_forr_api_next_occurance);
            finalMessage = String.format(GlobalInfo.POLISH_LOCALE,messageFormat, Build.VERSION.SDK_INT, nextOccurenceDate);
        }

        // logIgnored discards its arguments, so this message is never written.
        PsLog.logIgnored("ALARM", finalMessage);
    }
    /**
     * action has three roles: the RECEIVE_ACTION_MODE extra, the PendingIntent request code and
     * the notification id. A second call with the same action replaces the visible notification
     * and updates the pending intent's extras.
     */
    public static void showNotification(Context context, int action, Bundle notificationConfig) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage("pl.melrito.railsmobile.mrailsrut");
        intent.putExtra("RECEIVE_ACTION_MODE", action);
        intent.setAction("mrails/rut.open");

        // Only one intent is added, so the resulting activity PendingIntent opens just that
        // target.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(action, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification newNotification = buildNotification(context, pendingIntent, notificationConfig);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(action, newNotification);

        String messageFormat = ContextHelper.getAppContext().getString(R.string.notification_id_forwarded);
        String finalMessage = String.format(messageFormat, action);
        PsLog.logIgnored("ALARM", finalMessage);
    }
    /**
     * A null config gives an empty title and description, auto-cancel on, no sound and, on O and
     * later, the channel id "". Title and text are set only when non-empty. The small icon is
     * always set because Android requires it.
     */
    private static Notification buildNotification(Context context, PendingIntent pendingIntent,Bundle notificationConfig){
        String channelName = "";
        String title = "";
        String description = "";
        boolean autoCancel = true;
        boolean sound = false;

        if(notificationConfig != null) {
            channelName = notificationConfig.getString("CHANNEL", "");
            title = notificationConfig.getString("TITLE", "");
            description = notificationConfig.getString("DESCRIPTION", "");
            autoCancel = notificationConfig.getBoolean("AUTOCANCEL", true);
            sound = notificationConfig.getBoolean("SOUND", false);
        }

        // On O and later the CHANNEL value is the channel id. Older versions use the
        // single-argument constructor, since channels do not exist there.
        NotificationCompat.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? new NotificationCompat.Builder(context, channelName) : new NotificationCompat.Builder(context);

        if(!TextUtils.isEmpty(title)){
            builder.setContentTitle(title);
        }
        if(!TextUtils.isEmpty(description)) {
            builder.setContentText(description);
        }

        if(sound) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        builder.setAutoCancel(autoCancel);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.mipmap.icon_action_info);
        return builder.build();
    }
}
