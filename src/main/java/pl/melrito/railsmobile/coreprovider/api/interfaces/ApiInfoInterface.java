/*
 * Declares one Retrofit call that posts a string body to the Info endpoint, passing module and
 * info type as query parameters.
 */
package pl.melrito.railsmobile.coreprovider.api.interfaces;

import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInfoInterface {

    @POST("Info")
    Call<GenericResponse<Object>> GetInfo(
            @Query("module") String moduleName
            , @Query("infoType") String infoType
            , @Body String request
    );

}
