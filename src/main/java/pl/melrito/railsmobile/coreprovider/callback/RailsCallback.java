package pl.melrito.railsmobile.coreprovider.callback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that splits a reply into a body (onSuccess) and everything else (onError): an
 * HTTP error or an empty body comes with the response and no throwable, a network failure with
 * the throwable and no response.
 */
public abstract class RailsCallback<T> implements Callback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(Call<T> call, Throwable t, Response<T> response);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A successful status with no body, such as 204, still goes to onError.
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response.body());
        } else {
            onError(call, null, response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onError(call, t, null);
    }
}
