/*
 * Declares the Retrofit HTTP endpoints for device registration, configuration, file download,
 * database and crash-report upload, and translation suggestions. Each method only builds a Call,
 * and nothing is sent until the caller executes or enqueues it. The first three endpoints take a
 * DeviceInfoModel as the JSON body, so the device snapshot the model gathers on construction goes
 * to the server with each of those calls.
 */
package pl.melrito.railsmobile.coreApi.interfaces;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import pl.melrito.railsmobile.coreApi.models.DeviceInfoModel;
import pl.melrito.railsmobile.coreApi.models.RequestDemoResponse;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.dto.config.App;
import pl.melrito.railsmobile.coreprovider.dto.config.Config;
import pl.melrito.railsmobile.coreprovider.dto.translate.TranslateSuggestions;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface AppsApiInterface {

    /**
     * Posts the device snapshot and gets back an App object parsed by the configured converter.
     */
    @POST("deviceinfo")
    Call<App> putMyInfo(@Body DeviceInfoModel deviceInfoModel);

    /**
     * Same request body as putMyInfo, but the server replies with the full Config for this device.
     */
    @POST("config")
    Call<Config> getMyConfig(@Body DeviceInfoModel deviceInfoModel);

    @POST("requestDemo")
    Call<RequestDemoResponse> requestDemo(@Body DeviceInfoModel deviceInfoModel);

    /**
     * The raw ResponseBody lets the caller stream the file bytes itself, and it should be closed
     * once read.
     */
    @GET("file")
    Call<ResponseBody> getFile(@Query("id") int fileId);

    /**
     * The imei and tokenId travel in the query string while the token itself is sent as the
     * request body.
     */
    @POST("ConfigToken")
    Call<ResponseBody> sendTokenFromQRToChangeConfiguration(@Query("imei") String imei, @Query("tokenId") String tokenId, @Body String token);

    /**
     * Multipart upload: the query parameter carries the uploaded file's name, and the file part
     * carries it too via MultipartBody.Part.
     */
    @Multipart
    @POST("database")
    Call<GenericResponse<Object>> sendDb(@Query("fileName") String fileName, @Part("description") RequestBody description, @Part MultipartBody.Part file);

    /**
     * Callers pass the device id as imei.
     */
    @POST("crashReport/SendReport")
    Call<ResponseBody> sendCrashReport(@Query("imei") String deviceId, @Query("fileName") String nameFile, @Body String data);

    /**
     * The reply is kept as a raw ResponseBody, so the caller decides whether to read or ignore it.
     */
    @POST("TranslateSuggestions")
    Call<ResponseBody> putTranslateSuggestions(@Body TranslateSuggestions translateSuggestions);
}
