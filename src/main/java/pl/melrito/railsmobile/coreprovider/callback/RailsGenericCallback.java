package pl.melrito.railsmobile.coreprovider.callback;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for the APIs' GenericResponse envelope: a reply with Success true gives onData with
 * its Data, one with Success false gives onGenericError with the whole envelope. An HTTP error and
 * a network failure go to showErrorMessage, which shows the message as a toast.
 */
public abstract class RailsGenericCallback<T> implements Callback<GenericResponse<T>> {

    public abstract void onData(T data);

    public abstract void onGenericError(GenericResponse<T> response);

    public void showErrorMessage(String message) {
        ToastHelper.showToastSafely(message);
    }

    @Override
    public void onResponse(Call<GenericResponse<T>> call, Response<GenericResponse<T>> response) {
        GenericResponse<T> body = response.body();
        // An HTTP error still carries its code and message into the text, for example "500
        // Internal Server Error".
        if (!response.isSuccessful() || body == null) {
            showErrorMessage(ContextHelper.getAppContext().getString(R.string.msg_server_error, response.code(), response.message()));
        } else if (Boolean.TRUE.equals(body.getSuccess())) {
            onData(body.getData());
        } else {
            onGenericError(body);
        }
    }

    @Override
    public void onFailure(Call<GenericResponse<T>> call, Throwable t) {
        showErrorMessage(ContextHelper.getAppContext().getString(R.string.msg_cannot_connect_to_server) + t.getMessage());
    }
}
