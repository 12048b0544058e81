package pl.melrito.railsmobile.coreprovider.callback;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for the business API's Info call, whose Data comes untyped: a reply with Success true
 * has its Data read into the class given to the constructor and handed to onSuccess. Success
 * false, an HTTP error and a network failure all go to onGenericError, the last two with an
 * envelope made here that carries the message.
 */
public abstract class RailsGenericInfoCallback<T> implements Callback<GenericResponse<Object>> {
    /**
     * The class must be T's class, because onSuccess receives what Gson builds from it.
     */
    private final Class responseClass;

    public RailsGenericInfoCallback(Class responseClass) {
        this.responseClass = responseClass;
    }

    public abstract void onSuccess(Object data);

    public abstract void onGenericError(GenericResponse<Object> response);

    @Override
    public void onResponse(Call<GenericResponse<Object>> call, Response<GenericResponse<Object>> response) {
        GenericResponse<Object> body = response.body();
        if (!response.isSuccessful() || body == null) {
            // The envelope made here has Success false and no Data, so onGenericError handles it
            // like a server refusal.
            onGenericError(error(ContextHelper.getAppContext().getString(R.string.msg_server_error, response.code(), response.message())));
        } else if (Boolean.TRUE.equals(body.getSuccess())) {
            Gson gson = GsonHelper.getGson();
            // Null Data skips Gson and arrives as null. Otherwise it is turned into a JSON tree,
            // whole numbers are fixed, and the tree is read into responseClass.
            onSuccess(body.getData() == null ? null : gson.fromJson(wholeNumbers(gson.toJsonTree(body.getData())), responseClass));
        } else {
            onGenericError(body);
        }
    }

    @Override
    public void onFailure(Call<GenericResponse<Object>> call, Throwable t) {
        onGenericError(error(ContextHelper.getAppContext().getString(R.string.msg_cannot_connect_to_server) + t.getMessage()));
    }

    private static GenericResponse<Object> error(String message) {
        GenericResponse<Object> response = new GenericResponse<>();
        response.setSuccess(false);
        response.setMessage(message);
        return response;
    }

    /**
     * The untyped Data holds every JSON number as a double; whole ones are turned back into
     * integers, so that a text field reads "701" and not "701.0".
     */
    private static JsonElement wholeNumbers(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject result = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                result.add(entry.getKey(), wholeNumbers(entry.getValue()));
            }
            return result;
        }
        if (element.isJsonArray()) {
            JsonArray result = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                result.add(wholeNumbers(item));
            }
            return result;
        }
        // Only numbers change; strings, booleans and null pass through as they are.
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            double value = element.getAsDouble();
            // Below 2^53, a double holds every integer exactly, so the cast to long loses nothing:
            // 701.0 becomes 701. A value like 701.5 or 1e20 stays a double.
            if (value == Math.rint(value) && Math.abs(value) < 9.007199254740992E15) {
                return new JsonPrimitive((long) value);
            }
        }
        return element;
    }
}
