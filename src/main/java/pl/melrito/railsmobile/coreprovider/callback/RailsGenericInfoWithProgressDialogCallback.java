package pl.melrito.railsmobile.coreprovider.callback;

import android.app.ProgressDialog;
import android.content.Context;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * RailsGenericInfoCallback that shows a progress dialog over the given activity while the Info
 * request runs, and hands the parsed Data to onParsed.
 */
public abstract class RailsGenericInfoWithProgressDialogCallback<T> extends RailsGenericInfoCallback<T> {
    private final ProgressDialog progressDialog;

    public RailsGenericInfoWithProgressDialogCallback(Class responseClass, Context context) {
        super(responseClass);
        // Shown from the constructor, so the callback must be built on the UI thread, with an
        // activity context, just before the call is enqueued.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.msg_please_wait));
        progressDialog.show();
    }

    public abstract void onParsed(T object);

    @Override
    public final void onSuccess(Object data) {
        // An unchecked cast: it does not fail here if responseClass is not T's class, but later
        // where the object is used as T.
        onParsed((T) data);
    }

    @Override
    public void onResponse(Call<GenericResponse<Object>> call, Response<GenericResponse<Object>> response) {
        // Dialog.dismiss may be called from any thread: it posts itself to the dialog's looper.
        progressDialog.dismiss();
        // The dialog closes before onSuccess or onGenericError runs, so those may open dialogs of
        // their own.
        super.onResponse(call, response);
    }

    @Override
    public void onFailure(Call<GenericResponse<Object>> call, Throwable t) {
        progressDialog.dismiss();
        super.onFailure(call, t);
    }
}
