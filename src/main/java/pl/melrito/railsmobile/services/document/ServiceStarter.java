/*
 * A broadcast receiver that schedules a repeating wake-up alarm aimed at itself and, when the
 * config sets a positive check interval, starts sending all documents. Each receipt cancels the
 * previous pending intent and sets the alarm again, so the receiver keeps rescheduling itself.
 * Without a usable interval it still schedules at 9 minutes but sends nothing.
 */
package pl.melrito.railsmobile.services.document;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import pl.melrito.railsmobile.coreprovider.bl.DocumentManager;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.dto.config.Config;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;

public class ServiceStarter extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            Config config = ConfigHelper.getConfig();
            PsLog.debug("ServiceStarter", "ServiceStarter CHECK_DOCUMENTS_TO_SEND_INTENT");
            // The explicit component and FLAG_INCLUDE_STOPPED_PACKAGES let the alarm reach this
            // receiver even while the app is in the stopped state.
            Intent documentSendIntent = new Intent().setAction("pl.melrito.railsmobile.checkDocumentToSend").setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            documentSendIntent.setComponent(new ComponentName("pl.melrito.railsmobile", "pl.melrito.railsmobile.services.document.ServiceStarter"));
            // FLAG_CANCEL_CURRENT cancels the earlier pending intent with the same request code,
            // so each receipt replaces the alarm instead of adding a second one.
            PendingIntent documentSendPendingIntent = PendingIntent.getBroadcast(ContextHelper.getAppContext(), 0x4159450, documentSendIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            boolean configActive = config != null && config.getCheckDocumentToSendInterval() != null && config.getCheckDocumentToSendInterval() > 0;
            // With an interval of 15, the first alarm fires after 900000 ms and then repeats every
            // 900000 ms.
            int dtsMinutes = configActive ? config.getCheckDocumentToSendInterval() : 9;

            // Repeat the check every dtsMinutes minutes

            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (dtsMinutes * 60 * 1000),
                    (dtsMinutes * 60 * 1000), documentSendPendingIntent);

            if (configActive)
            {
                checkDocumentsToSend(context);
            }
            PsLog.debug("ServiceStarter", "ServiceStarter CHECK_DOCUMENTS_TO_SEND_INTENT END-" + dtsMinutes);
        }
        catch (Exception e)
        {
            // Exceptions are swallowed so that a failure here does not crash the receiver.
            e.printStackTrace();
        }
    }

    public static void checkDocumentsToSend(Context context)
    {
        DocumentManager.sendAllDocuments();
    }

}
