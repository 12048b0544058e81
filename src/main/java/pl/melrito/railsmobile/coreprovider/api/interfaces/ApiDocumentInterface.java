/*
 * Declares Retrofit calls for reading and saving documents and uploading their attachments; paths
 * are relative to the base URL of the Retrofit instance that creates it, and each reply is wrapped
 * in GenericResponse.
 */
package pl.melrito.railsmobile.coreprovider.api.interfaces;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.dto.document.Document;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiDocumentInterface {

    @GET("Document")
    Call<GenericResponse<Document>> GetDocument(
            @Query("id") String id
            , @Query("type") String type
    );


    @POST("Document")
    Call<GenericResponse<Document>> PutDocument(
            @Body Document document
    );



    /**
     * Sends a multipart body: a part named documentAttachment holding the descriptor and a second
     * part holding the file.
     */
    @Multipart
    @POST("DocumentAttachment")
    Call<GenericResponse<Boolean>> PutDocumentAttachment(
            @Part("documentAttachment") RequestBody descriptor
            , @Part MultipartBody.Part attachmentBody
    );
}
