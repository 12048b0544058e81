/*
 * Declares the Retrofit calls for signing in and for changing a password or PIN.
 */
package pl.melrito.railsmobile.api.interfaces;

import pl.melrito.railsmobile.api.models.ChangePasswordOrPinModel;
import pl.melrito.railsmobile.api.models.LoginModel;
import pl.melrito.railsmobile.api.models.LoginResponse;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface ApiInterface {
    @POST("Login") Call<LoginResponse> login(@Body LoginModel data);

    /**
     * Shares the Login path with login and differs only by using PUT, answering with a wrapped
     * boolean.
     */
    @PUT("Login") Call<GenericResponse<Boolean>> changePasswordOrPin(@Body ChangePasswordOrPinModel data);
}
