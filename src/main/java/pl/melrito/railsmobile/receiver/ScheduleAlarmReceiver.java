package pl.melrito.railsmobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.api.providers.BussinesApiProvider;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.TrainSchedule;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.WosDocument;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.helpers.NotificationHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.GetTrainScheduleParams;
import pl.melrito.railsmobile.coreprovider.multimodule.managers.MultiModuleManager;

/**
 * Alarm receiver that syncs either document changes or train schedules, chosen by the "REQUEST"
 * extra, and may post a notification with the resulting count.
 */
public class ScheduleAlarmReceiver
  extends BroadcastReceiver
{
  String logTag = "SCHEDULE_ALARM_RECEIVER";
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    Log.d("SERVICE", "SCHEDULE_ALARM_RECEIVER received");
    Bundle extras = intent.getExtras();
    // Broadcasts without extras or without a REQUEST value are ignored.
    if (extras != null)
    {
      String request = extras.getString("REQUEST");
      String title = extras.getString("TITLE", "");
      String description = extras.getString("DESCRIPTION", "");
      // IS_SERVICE is passed on as the notify flag; false still runs the sync but posts no
      // notification.
      boolean isService = extras.getBoolean("IS_SERVICE", false);
      if (TextUtils.isEmpty(request)) {
        return;
      }
      PsLog.logIgnored(logTag, String.format("SCHEDULE_ALARM_RECEIVER received %s", new Object[] { request }));
      // Any REQUEST value other than the two cases is logged and ignored.
      switch (request)
      {
      case "DOCUMENT_ALARM_RECEIVER": 
        syncDocuments(context, title, description, isService);
        break;
      case "SCHEDULE_ALARM_RECEIVER": 
        syncTrainSchedules(context, title, description, isService);
      }
    }
  }
  
  private void syncDocuments(Context context, String title, String description, boolean isService)
  {
    MultiModuleManager.requestWosChanges(new ScheduleAlarmReceiver$1(this, WosDocument[].class, context, title, isService));
  }
  
  /**
   * Needs a logged-in user; with no user or an empty login nothing is fetched, because the request
   * is scoped to that worker.
   */
  private void syncTrainSchedules(final Context context, final String title, String description, final boolean notify)
  {
    String userLogin = UserContext.loadCurrentUser() != null ? UserContext.loadCurrentUser().getLogin() : "";
    if (TextUtils.isEmpty(userLogin)) {
      return;
    }
    try
    {
      GetTrainScheduleParams params = new GetTrainScheduleParams();
      // Whether the server sends reading confirmation depends on the RUTSendReadingConfirmation
      // resource in the configuration.
      params.setConfirm(ConfigHelper.getConfig().checkResources("RUTSendReadingConfirmation"));
      params.setWorkerId(userLogin);
      params.setOnlyForWorker(true);
      String paramsJson = GsonHelper.getGson().toJson(params);
      BussinesApiProvider.getInstance().getInfoApi().GetInfo("RUT", "TrainSchedules", paramsJson).enqueue(new ScheduleAlarmReceiver$2(this, TrainSchedule[].class, userLogin, context, title, notify));
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Notification id selects the channel: 1 = train schedules, 2 = documents. Any other id is
   * logged as unknown and no notification is shown.
   */
  final void showNotification(Context context, int notificationId, String title, String description, boolean notify)
  {
    if (!notify) {
      return;
    }
    Bundle params = new Bundle();
    params.putString("TITLE", title);
    params.putString("DESCRIPTION", description);
    params.putInt("RECEIVE_ACTION_MODE", notificationId);
    String channel = "";
    switch (notificationId)
    {
    case 1: 
      channel = "TRAINSCHEDULE_CHANNEL";
      break;
    case 2: 
      channel = "WOS_CHANNEL";
    }
    if (TextUtils.isEmpty(channel))
    {
      PsLog.logIgnored(logTag, context.getString(R.string.error_unknown_notification, new Object[] { title }));
      return;
    }
    params.putString("CHANNEL", channel);
    NotificationHelper.showNotification(context, notificationId, params);
  }
}
