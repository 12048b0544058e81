package pl.melrito.railsmobile.receiver;

import android.content.Context;
import android.text.TextUtils;

import java.util.Date;
import java.util.List;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.callback.RailsGenericInfoCallback;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.TrainSchedule;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;

/**
 * Callback for the train schedule request; stores new or changed schedules under the current login
 * and counts them.
 */
class ScheduleAlarmReceiver$2
  extends RailsGenericInfoCallback<TrainSchedule[]>
{
  final ScheduleAlarmReceiver receiver;
  final String login;
  final Context context;
  final String title;
  final boolean notify;
  
  ScheduleAlarmReceiver$2(ScheduleAlarmReceiver receiver, Class responseClass, String login, Context context, String title, boolean notify)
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
  
  /**
   * Schedules without a train number or date are skipped. Matching is by train number plus date,
   * then by schedule day id.
   */
  public void processTrainSchedules(TrainSchedule[] schedules)
  {
    int updated = 0;
    for (TrainSchedule schedule : schedules)
    {
      String RockTrainNo = schedule.getTrainNo();
      Date date = schedule.getDate();
      if ((!TextUtils.isEmpty(RockTrainNo)) && (date != null))
      {
        List<TrainSchedule> existingSchedulesForTrain = DictionaryManager.getTrainSchedules(RockTrainNo, date);
        // No local entry for this train and date: inserted as new.
        if (existingSchedulesForTrain.size() == 0)
        {
          schedule.setCreatedBy(login);
          DictionaryManager.insertTrainSchedule(schedule);
          updated++;
        }
        else if (existingSchedulesForTrain.size() == 1)
        {
          TrainSchedule existingSchedule = (TrainSchedule)existingSchedulesForTrain.get(0);
          // With one local entry, a differing day id inserts the server schedule, as the branch
          // with several entries does.
          if (existingSchedule.getTrainScheduleDayId() == schedule.getTrainScheduleDayId())
          {
            // Saved only if the server copy differs from what was downloaded before.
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
    String noChangesMessage = context.getString(R.string.info_schedule_document_no_changes);
    // Zero changes only logs; otherwise the count drives the plural text and the channel-1
    // notification.
    if (updated == 0)
    {
      PsLog.logIgnored(receiver.logTag, noChangesMessage);
    }
    else
    {
      String notificationTitle = context.getResources().getQuantityString(R.plurals.info_train_schedule_items, updated, new Object[] { Integer.valueOf(updated) });
      receiver.showNotification(context, 1, title, notificationTitle, notify);
      PsLog.logIgnored(receiver.logTag, notificationTitle);
    }
  }
}
