package pl.melrito.railsmobile.coreprovider.bl;

import pl.melrito.railsmobile.coreprovider.api.providers.BussinesApiProvider;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;

import retrofit2.Callback;

/**
 * Asks the business API's Info endpoint for one kind of information of a module (for example
 * RST/GetVehicleInfo), with the parameters as JSON; the reply goes to the callback.
 */
public class InfoManager {

    /**
     * The call is asynchronous; the callback runs once, with the reply or the failure.
     */
    public static void fetchInfo(String module, String infoType, String requestJson, Callback<GenericResponse<Object>> callback) {
        BussinesApiProvider.getInstance().getInfoApi().GetInfo(module, infoType, requestJson).enqueue(callback);
    }

    /**
     * The same request as fetchInfo.
     */
    public static void sendRequest(String module, String infoType, String requestJson, Callback<GenericResponse<Object>> callback) {
        fetchInfo(module, infoType, requestJson, callback);
    }
}
