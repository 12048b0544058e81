/*
 * Progress-dialog callback for a file upload: while the request runs, the base class shows a
 * dialog with the database-send progress text. Both the success and the error outcome only write a
 * debug log line and show nothing to the user.
 */
package pl.melrito.railsmobile.activities;

import android.content.Context;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.callback.RailsGenericWithProgressDialogCallback;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;

final class SendFileProgressCallback extends RailsGenericWithProgressDialogCallback<Object> {
    SendFileProgressCallback(Context context) {
        super(context);
    }

    @Override
    protected String getWaitMessage(Context context) {
        // The text is read from the application context from ContextHelper, not from the context
        // passed in.
        return ContextHelper.getAppContext().getString(R.string.msg_database_send_progress);
    }

    @Override
    public void onData(Object data) {
        PsLog.debug("Tomwell", "Send to server file success");
    }

    @Override
    public void onGenericError(GenericResponse<Object> resp) {
        PsLog.debug("Tomwell", "Send to server file fail");
    }
}
