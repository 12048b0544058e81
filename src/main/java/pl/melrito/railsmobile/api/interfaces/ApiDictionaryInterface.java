/*
 * Declares Retrofit GET endpoints for downloading reference data from the server, each answering
 * with a GenericResponse that wraps a list of one record type. Most methods take a LastSyncDate
 * string and a Limit count as query parameters, while getSettings takes none; nothing is sent
 * until the returned Call is executed or enqueued.
 */
package pl.melrito.railsmobile.api.interfaces;

import java.util.List;

import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Defect;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Dictionary;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Locomotive;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Product;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Setting;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Station;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Track;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.TrainCar;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.WorkDevice;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Worker;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation from these annotations, and each path is resolved against the
 * base URL of the Retrofit instance that creates it.
 */
public interface ApiDictionaryInterface {

    @GET("WorkDevices")
    Call<GenericResponse<List<WorkDevice>>> getWorkDevices(@Query("LastSyncDate") String date, @Query("Limit") int limit);

    @GET("Product")
    Call<GenericResponse<List<Product>>> getProduct(@Query("LastSyncDate") String date, @Query("Limit") int limit);

    @GET("Worker")
    Call<GenericResponse<List<Worker>>> getWorker(@Query("LastSyncDate") String date, @Query("Limit") int limit);

    @GET("AppSettings")
    Call<GenericResponse<List<Setting>>> getSettings();

    @GET("TrainCar")
    Call<GenericResponse<List<TrainCar>>> getTrainCar(@Query("LastSyncDate") String date, @Query("Limit") int limit);

    @GET("Dictionary")
    Call<GenericResponse<List<Dictionary>>> getDictionary(@Query("LastSyncDate") String date, @Query("Limit") int limit);

    @GET("Locomotive")
    Call<GenericResponse<List<Locomotive>>> getLocomotive(@Query("LastSyncDate") String date, @Query("Limit") int limit);

    @GET("Defect")
    Call<GenericResponse<List<Defect>>> getDefect(@Query("LastSyncDate") String date, @Query("Limit") int limit);

    @GET("Station")
    Call<GenericResponse<List<Station>>> getStations(@Query("LastSyncDate") String date, @Query("Limit") int limit);

    @GET("Track")
    Call<GenericResponse<List<Track>>> getTrack(@Query("LastSyncDate") String date, @Query("Limit") int limit);

}
