/*
 * Runs a background sync when an alarm broadcast arrives, picking the job from the REQUEST extra:
 * document changes or train schedules for the logged-in user. Each job starts an asynchronous
 * request whose callback merges the server data into the local store through DictionaryManager and
 * counts what it inserted or changed. A nonzero count becomes a plural message passed to
 * showNotification, with id 2 for documents and 1 for schedules; that id also selects the
 * notification channel. The callbacks keep a reference to this receiver to reach its log tag and
 * showNotification.
 */
package pl.melrito.railsmobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;
import java.util.List;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.api.providers.BussinesApiProvider;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.callback.RailsGenericInfoCallback;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.TrainSchedule;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.WosDocument;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.helpers.NotificationHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.GetTrainScheduleParams;
import pl.melrito.railsmobile.coreprovider.multimodule.managers.MultiModuleManager;

public class ScheduleAlarmReceiver
  extends BroadcastReceiver
{
  /**
   * Shared with both callbacks, which log under this tag.
   */
  String logTag = "SCHEDULE_ALARM_RECEIVER";
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    Log.d("SERVICE", "SCHEDULE_ALARM_RECEIVER received");
    Bundle extras = intent.getExtras();
    // A broadcast without extras does nothing.
    if (extras != null)
    {
      String request = extras.getString("REQUEST");
      String title = extras.getString("TITLE", "");
      String description = extras.getString("DESCRIPTION", "");
      boolean isService = extras.getBoolean("IS_SERVICE", false);
      // Checked before the switch because switching on a null string throws; an empty or missing
      // request ends here.
      if (TextUtils.isEmpty(request)) {
        return;
      }
      PsLog.logIgnored(logTag, String.format("SCHEDULE_ALARM_RECEIVER received %s", request));
      // Values other than the two handled names fall through and do nothing.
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
    // The callback builds its own notification text from the change count, so only the title and
    // the isService flag travel with it.
    MultiModuleManager.requestWosChanges(new WosChangesCallback(this, WosDocument[].class, context, title, isService));
  }
  
  private void syncTrainSchedules(final Context context, final String title, String description, final boolean notify)
  {
    String userLogin = UserContext.loadCurrentUser() != null ? UserContext.loadCurrentUser().getLogin() : "";
    // Without a current user that has a login, no schedule request is sent.
    if (TextUtils.isEmpty(userLogin)) {
      return;
    }
    try
    {
      GetTrainScheduleParams params = new GetTrainScheduleParams();
      // The confirmation flag comes from whether the configuration holds the named resource.
      params.setConfirm(ConfigHelper.getConfig().checkResources("RUTSendReadingConfirmation"));
      params.setWorkerId(userLogin);
      params.setOnlyForWorker(true);
      String paramsJson = GsonHelper.getGson().toJson(params);
      // The call is enqueued, so the merge runs later in the callback with the login captured
      // here; the catch below only covers building and enqueueing the request.
      BussinesApiProvider.getInstance().getInfoApi().GetInfo("RUT", "TrainSchedules", paramsJson).enqueue(new TrainSchedulesCallback(this, TrainSchedule[].class, userLogin, context, title, notify));
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * With notify false nothing is shown; otherwise the id picks the channel (1 for train schedules,
   * 2 for documents) and is also stored as RECEIVE_ACTION_MODE in the bundle.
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
    // Any other id leaves the channel empty, so only an error is logged and no notification is
    // posted.
    if (TextUtils.isEmpty(channel))
    {
      PsLog.logIgnored(logTag, context.getString(R.string.error_unknown_notification, title));
      return;
    }
    params.putString("CHANNEL", channel);
    NotificationHelper.showNotification(context, notificationId, params);
  }

  /**
   * Callback for the document-changes request; it carries the context, title and notify flag from
   * the alarm so the result can be turned into a notification.
   */
  static class WosChangesCallback
    extends RailsGenericInfoCallback<WosDocument[]>
  {
    final ScheduleAlarmReceiver receiver;
    final Context context;
    final String title;
    final boolean notify;

    WosChangesCallback(ScheduleAlarmReceiver receiver, Class responseClass, Context context, String title, boolean notify)
    {
      super(responseClass);
      this.receiver = receiver;
      this.context = context;
      this.title = title;
      this.notify = notify;
    }

    @Override
    public void onSuccess(Object data)
    {
      // Relies on the base callback delivering the data as a WosDocument array.
      processDocuments((WosDocument[]) data);
    }

    @Override
    public void onGenericError(GenericResponse<Object> response)
    {
      // A response without a message is logged with a fixed generic text instead.
      if (response.getMessage() != null) {
        PsLog.logIgnored("ALARM", response.getMessage());
      } else {
        PsLog.logIgnored("ALARM", "Nieznany błąd");
      }
    }

    public void processDocuments(WosDocument[] documents)
    {
      try
      {
        // An empty array logs "no changes" and returns without a notification; a null array throws
        // here and is reported by the catch below.
        if (documents.length == 0)
        {
          PsLog.logIgnored(receiver.logTag, context.getString(R.string.info_wos_document_no_changes));
          return;
        }
        int changedCount = 0;
        for (int i = 0; i <= documents.length - 1; i++)
        {
          WosDocument serverDocument = documents[i];
          // Server documents are matched to local ones by document id.
          WosDocument localDocument = DictionaryManager.getWosDocumentByDocumentId(serverDocument.getDocumentId());
          if (localDocument != null)
          {
            // When compareDocumentDate reports a change, the local record, not the server copy, is
            // flagged as a new version, given the server's latest date and saved.
            boolean shouldUpdate = localDocument.compareDocumentDate(serverDocument);
            if (shouldUpdate)
            {
              localDocument.setNewVersion(true);
              localDocument.setModifiedDate(serverDocument.getLatestDate());
            }
            if (shouldUpdate)
            {
              DictionaryManager.saveWosDocument(localDocument);
              changedCount++;
            }
          }
          else
          {
            // A document not yet stored locally is saved as received and counts as a change.
            DictionaryManager.saveWosDocument(serverDocument);
            changedCount++;
          }
        }
        String noChangesMessage = context.getString(R.string.info_wos_document_no_changes);
        // For example, three server documents (one new, one with a changed date, one unchanged)
        // give changedCount 2, so the plural text for 2 is shown under notification id 2.
        if (changedCount == 0)
        {
          PsLog.logIgnored(receiver.logTag, noChangesMessage);
        }
        else
        {
          String notificationTitle = context.getResources().getQuantityString(R.plurals.info_documents_description, changedCount, changedCount);
          receiver.showNotification(context, 2, title, notificationTitle, notify);
          PsLog.logIgnored(receiver.logTag, notificationTitle);
        }
      }
      catch (Exception ex)
      {
        ToastHelper.showToastSafely(ex.getMessage());
        ex.printStackTrace();
      }
    }
  }

  /**
   * Callback for the train-schedule request; besides the notification data it keeps the login,
   * which is stamped as createdBy on each inserted or saved schedule.
   */
  static class TrainSchedulesCallback
    extends RailsGenericInfoCallback<TrainSchedule[]>
  {
    final ScheduleAlarmReceiver receiver;
    final String login;
    final Context context;
    final String title;
    final boolean notify;

    TrainSchedulesCallback(ScheduleAlarmReceiver receiver, Class responseClass, String login, Context context, String title, boolean notify)
    {
      super(responseClass);
      this.receiver = receiver;
      this.login = login;
      this.context = context;
      this.title = title;
      this.notify = notify;
    }

    @Override
    public void onSuccess(Object data)
    {
      processTrainSchedules((TrainSchedule[]) data);
    }

    @Override
    public void onGenericError(GenericResponse<Object> response)
    {
      if (response.getMessage() != null) {
        PsLog.logIgnored("ALARM", response.getMessage());
      } else {
        PsLog.logIgnored("ALARM", "Nieznany błąd");
      }
    }

    public void processTrainSchedules(TrainSchedule[] schedules)
    {
      // Counts inserts and saves; unlike processDocuments there is no catch here, so an exception
      // from the store reaches the caller.
      int updated = 0;
      for (TrainSchedule schedule : schedules)
      {
        String trainNo = schedule.getTrainNo();
        Date date = schedule.getDate();
        // Entries without a train number or date are skipped and not counted.
        if ((!TextUtils.isEmpty(trainNo)) && (date != null))
        {
          // Local schedules are looked up by train number and date, and the count of matches picks
          // one of three branches.
          List<TrainSchedule> existingSchedulesForTrain = DictionaryManager.getTrainSchedules(trainNo, date);
          // No local entry: the server schedule is inserted as new.
          if (existingSchedulesForTrain.size() == 0)
          {
            schedule.setCreatedBy(login);
            DictionaryManager.insertTrainSchedule(schedule);
            updated++;
          }
          else if (existingSchedulesForTrain.size() == 1)
          {
            TrainSchedule existingSchedule = existingSchedulesForTrain.get(0);
            // With one local entry, a differing day id inserts the server schedule, as the branch
            // with several entries does.
            if (existingSchedule.getTrainScheduleDayId() == schedule.getTrainScheduleDayId())
            {
              // Same day id: the server schedule is saved only when wasScheduleDownloaded reports
              // the local copy differs.
              if (!existingSchedule.wasScheduleDownloaded(schedule))
              {
                schedule.setCreatedBy(login);
                DictionaryManager.saveTrainSchedule(schedule);
                updated++;
              }
            }
            else
            {
              schedule.setCreatedBy(login);
              DictionaryManager.insertTrainSchedule(schedule);
              updated++;
            }
          }
          else
          {
            // With several local entries, the schedule is inserted once when no entry has its day id.
            boolean matched = false;
            // The loop does not stop at the first match, so if several local entries share the day
            // id, each one not matching the server copy triggers another save and count.
            for (TrainSchedule trnSchedule : existingSchedulesForTrain)
            {
              if (trnSchedule.getTrainScheduleDayId() == schedule.getTrainScheduleDayId())
              {
                matched = true;
                if (!trnSchedule.wasScheduleDownloaded(schedule))
                {
                  schedule.setCreatedBy(login);
                  DictionaryManager.saveTrainSchedule(schedule);
                  updated++;
                }
              }
            }
            if (!matched)
            {
              schedule.setCreatedBy(login);
              DictionaryManager.insertTrainSchedule(schedule);
              updated++;
            }
          }
        }
      }
      // For example, two new trains and one unchanged give updated 2, so the plural text for 2 is
      // shown under notification id 1.
      String noChangesMessage = context.getString(R.string.info_schedule_document_no_changes);
      if (updated == 0)
      {
        PsLog.logIgnored(receiver.logTag, noChangesMessage);
      }
      else
      {
        String notificationTitle = context.getResources().getQuantityString(R.plurals.info_train_schedule_items, updated, updated);
        receiver.showNotification(context, 1, title, notificationTitle, notify);
        PsLog.logIgnored(receiver.logTag, notificationTitle);
      }
    }
  }
}
