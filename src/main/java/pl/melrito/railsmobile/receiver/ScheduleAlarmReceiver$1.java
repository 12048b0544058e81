package pl.melrito.railsmobile.receiver;

import android.content.Context;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.callback.RailsGenericInfoCallback;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.WosDocument;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;

/**
 * Callback for the document-change request; merges server documents into local storage and counts
 * changes.
 */
class ScheduleAlarmReceiver$1
  extends RailsGenericInfoCallback<WosDocument[]>
{
  final ScheduleAlarmReceiver receiver;
  final Context context;
  final String title;
  final boolean notify;
  
  ScheduleAlarmReceiver$1(ScheduleAlarmReceiver receiver, Class responseClass, Context context, String title, boolean notify)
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
    processDocuments((WosDocument[]) data);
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
   * Documents are matched by document id: unknown ones are saved as new, known ones are saved only
   * when the date comparison says they changed. Any exception is shown as a toast and the rest of
   * the batch is skipped.
   */
  public void processDocuments(WosDocument[] documents)
  {
    try
    {
      // An empty array ends early with the no-changes log and no notification.
      if (documents.length == 0)
      {
        PsLog.logIgnored(receiver.logTag, context.getString(R.string.info_wos_document_no_changes));
        return;
      }
      int questionsAdded = 0;
      for (int i = 0; i <= documents.length - 1; i++)
      {
        WosDocument questionDto = documents[i];
        WosDocument localDocument = DictionaryManager.getWosDocumentByDocumentId(questionDto.getDocumentId());
        if (localDocument != null)
        {
          boolean shouldUpdate = localDocument.compareDocumentDate(questionDto);
          if (shouldUpdate)
          {
            localDocument.setNewVersion(true);
            localDocument.setModifiedDate(questionDto.getLatestDate());
          }
          if (shouldUpdate)
          {
            DictionaryManager.saveWosDocument(localDocument);
            questionsAdded++;
          }
        }
        else
        {
          DictionaryManager.saveWosDocument(questionDto);
          questionsAdded++;
        }
      }
      String noChangesMessage = context.getString(R.string.info_wos_document_no_changes);
      if (questionsAdded == 0)
      {
        PsLog.logIgnored(receiver.logTag, noChangesMessage);
      }
      else
      {
        // Plural string picks its form from the count, e.g. 3 changed documents give the plural
        // form with "3".
        String notificationTitle = context.getResources().getQuantityString(R.plurals.info_documents_description, questionsAdded, new Object[] { Integer.valueOf(questionsAdded) });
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
