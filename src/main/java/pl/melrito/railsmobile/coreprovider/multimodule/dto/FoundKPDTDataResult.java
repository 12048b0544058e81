/*
 * Wraps the reply to a KPDT search: a success flag, error and exception texts, and the array of
 * found documents.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FoundKPDTDataResult {

    @Expose
    @SerializedName(value = "Success")
    public Boolean success;

    @Expose
    @SerializedName(value = "ErrorMessage")
    public String errorMessage;

    @Expose
    @SerializedName(value = "ExceptionMessage")
    public String exceptionMessage;

    @Expose
    @SerializedName(value = "ExceptionStackTrace")
    public String exceptionStackTrace;

    /**
     * Unlike the other keys, this one starts lowercase and matching is case-sensitive. The field
     * is null, not empty, when the key is missing.
     */
    @Expose
    @SerializedName(value = "kpdtDocuments")
    public FoundKPDTData[] kpdtDocuments;
}
