package pl.melrito.railsmobile.coreprovider.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pl.melrito.railsmobile.api.models.SynchroDocumentContent;

/**
 * Envelope of every business and core API reply: the status fields of SynchroDocumentContent plus
 * the payload in Data.
 */
public class GenericResponse<T> extends SynchroDocumentContent {

    /**
     * The payload, whose type is the T chosen by the caller. Null when the reply has no Data.
     */
    @Expose
    @SerializedName(value = "Data")
    private T data;

    public T getData() {
        return data;
    }
}
