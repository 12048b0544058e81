/*
 * Runs when the cleaning alarm fires: it deletes sent documents older than the configured number
 * of days together with their attachment rows. On Android M and later it then books the next run
 * itself, using the interval stored in shared preferences.
 */
package pl.melrito.railsmobile.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.List;

import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.SharedPreferencesImpl;
import pl.melrito.railsmobile.coreprovider.dto.config.Config;
import pl.melrito.railsmobile.coreprovider.dto.document.Document;
import pl.melrito.railsmobile.coreprovider.dto.document.Document.DocumentSendStatus;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;

/**
 * The "Clearner Alarm" set by CoreApplication.scheduleCleaning. Deletes the sent documents created
 * more than Config.getDeleteSendedDocumentAfterDays() days ago, with their attachments. From
 * Android M on the alarm fires once, so it is set again for the stored interval.
 */
public class MyAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Without a config there is no cleanup and no new alarm is set here.
        Config config = ConfigHelper.getConfig();
        if (config == null)
        {
            return;
        }
        Integer daysToKeep = config.getDeleteSendedDocumentAfterDays();
        // A null, zero or negative day count skips deletion, but rescheduling below still happens.
        if (daysToKeep != null && daysToKeep > 0)
        {
            Calendar c = Calendar.getInstance();
            // With daysToKeep 7 the cutoff is this moment minus seven days; documents created at
            // or before it qualify.
            c.add(Calendar.DAY_OF_YEAR, -daysToKeep);
            String selection = "SendStatus = ? and  CreateDate <= ?";
            // The status is passed as its numeric value and the cutoff as epoch milliseconds, so
            // CreateDate is compared in that unit.
            String[] selectionArgs = new String[]{String.valueOf(DocumentSendStatus.SendSuccess.getValue()), String.valueOf(c.getTime().getTime())};

            // Queried before deleting because the deleted rows' LocalIds are needed afterwards to
            // find their attachments.
            List<Document> documentsToDelete = ContentResolverHelper.queryDocuments(selection, selectionArgs);
            int deletedCount = ContentResolverHelper.deleteDocuments(selection, selectionArgs);
            for (Document document : documentsToDelete)
            {
                // Attachment rows point to their document through DocumentId, which holds the
                // document's LocalId.
                ContentResolverHelper.deleteDocumentAttachments("DocumentId = ?", new String[]{document.getLocalId()});
            }
            PsLog.debug("MyAlarmReceiver", "deleted documents(" + deletedCount + ") to date " + c.getTime());
        }

        // The default of -1 means no interval was stored, and then no further alarm is set.
        long interval = SharedPreferencesImpl.getInstance().getLong("deletionInterval", -1L);
        // setExactAndAllowWhileIdle exists only from API 23 and fires once, so each run must book
        // the next; turning CleaningServiceEnabled off ends the chain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && interval > 0 && config.checkResources("CleaningServiceEnabled"))
        {
            Intent next = new Intent(context.getApplicationContext(), MyAlarmReceiver.class);
            next.setAction("Clearner Alarm");
            // The same component, action and request code with FLAG_CANCEL_CURRENT replace any
            // pending alarm of that identity instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 12345, next, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Elapsed real time is not affected by wall-clock changes; the alarm wakes the device
            // and may fire in idle mode.
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, pendingIntent);
        }
    }
}
