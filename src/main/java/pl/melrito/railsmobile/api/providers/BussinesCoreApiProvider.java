/*
 * Gives the app one access point to its login and dictionary endpoints on top of the shared base
 * provider. The instance is created lazily, and the two Retrofit services become usable only after
 * the inherited initServices hook has run.
 */
package pl.melrito.railsmobile.api.providers;

import pl.melrito.railsmobile.api.interfaces.ApiDictionaryInterface;
import pl.melrito.railsmobile.api.interfaces.ApiInterface;
import pl.melrito.railsmobile.api.models.ChangePasswordOrPinModel;
import pl.melrito.railsmobile.api.models.LoginModel;
import pl.melrito.railsmobile.api.models.LoginResponse;
import pl.melrito.railsmobile.coreprovider.api.providers.BussinesApiProvider;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;

import retrofit2.Call;
import retrofit2.Callback;

public class BussinesCoreApiProvider extends BussinesApiProvider {

    public static BussinesCoreApiProvider getInstance() {
        // The instance is created on the first call and reused afterwards; the private constructor
        // leaves this as the only way to get one.
        if (instance==null){
            instance=new BussinesCoreApiProvider();
        }

        return instance;
    }

    private static BussinesCoreApiProvider instance;

    ApiInterface api;
    ApiDictionaryInterface dictionaryApi;

    private BussinesCoreApiProvider(){}

    // Creates this module's Retrofit services once the base provider is set up
    @Override
    protected void initServices() {
        super.initServices();
        api = retrofit.create(ApiInterface.class);
        dictionaryApi = retrofit.create(ApiDictionaryInterface.class);
    }

    public ApiDictionaryInterface getDictionaryApi() {
        return dictionaryApi;
    }

    public void login(LoginModel data, Callback<LoginResponse> callback){
        Call<LoginResponse> call = api.login(data);
        // Runs the request asynchronously and reports the result or failure to the callback; api
        // is null until initServices has run.
        call.enqueue(callback);
    }

    public void changePasswordOrPin(ChangePasswordOrPinModel data, Callback<GenericResponse<Boolean>> callback){
        Call<GenericResponse<Boolean>> call = api.changePasswordOrPin(data);
        call.enqueue(callback);
    }
}
