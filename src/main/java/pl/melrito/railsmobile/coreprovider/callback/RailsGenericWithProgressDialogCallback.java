package pl.melrito.railsmobile.coreprovider.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;

import retrofit2.Call;
import retrofit2.Response;

/**
 * RailsGenericCallback that shows getWaitMessage while the request runs: as a progress dialog
 * over an activity, or as a toast when it is given the application context (which cannot hold a
 * dialog). The dialog is closed before the reply is handed on.
 */
public abstract class RailsGenericWithProgressDialogCallback<T> extends RailsGenericCallback<T> {
    private ProgressDialog progressDialog;

    public RailsGenericWithProgressDialogCallback(Context context) {
        // Only an Activity can host a dialog; any other context gets the message as a toast.
        if (context instanceof Activity) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            // getWaitMessage is called from this constructor, before a subclass's fields are set,
            // so an override must not read them.
            progressDialog.setMessage(getWaitMessage(context));
            progressDialog.show();
        } else {
            ToastHelper.showToastSafely(getWaitMessage(context));
        }
    }

    protected String getWaitMessage(Context context) {
        return context.getString(R.string.msg_please_wait);
    }

    private void dismiss() {
        // Dialog.dismiss may be called from any thread: it posts itself to the dialog's looper.
        if (progressDialog != null && progressDialog.isShowing()) {
            // The isShowing check keeps the dialog from being dismissed twice.
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResponse(Call<GenericResponse<T>> call, Response<GenericResponse<T>> response) {
        // The dialog always closes first, whichever way the reply goes.
        dismiss();
        super.onResponse(call, response);
    }

    @Override
    public void onFailure(Call<GenericResponse<T>> call, Throwable t) {
        dismiss();
        super.onFailure(call, t);
    }
}
