/*
 * Brings every outcome of a server call into one shape: a success flag, an unhandled-exception
 * flag, a message and exception details. Constructors fill it from a GenericResponse, from a
 * Retrofit Response, or from a thrown Exception, and getFailServerMessage joins the text fields
 * into one string for display or logging.
 */
package pl.melrito.railsmobile.api.models;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;

import retrofit2.Response;

public class SynchroDocumentContent {

    @Expose
    @SerializedName(value = "Success")
    private Boolean success;

    @Expose
    @SerializedName(value = "UnhandledException")
    private Boolean unhandledException;

    @Expose
    @SerializedName(value="Message")
    private String message;

    @Expose
    @SerializedName(value="ExceptionMessage")
    private String exceptionMessage;

    @Expose
    @SerializedName(value="ExceptionStackTrace")
    private String exceptionStackTrace;

    /**
     * Leaves every field null, for Gson or for filling through the setters.
     */
    public SynchroDocumentContent(){

    }

    public SynchroDocumentContent(Boolean success, Boolean unhandledException, String message, String exceptionMessage, String exceptionStackTrace) {
        this.success = success;
        this.unhandledException = unhandledException;
        this.message = message;
        this.exceptionMessage = exceptionMessage;
        this.exceptionStackTrace = exceptionStackTrace;
    }

    /**
     * Copies the server's own outcome fields as they are, including any null flags.
     */
    public SynchroDocumentContent(GenericResponse<?> response){
        this.message = response.getMessage();
        this.success = response.getSuccess();
        this.unhandledException = response.getUnhandledException();
        this.exceptionMessage = response.getExceptionMessage();
        this.exceptionStackTrace = response.getExceptionStackTrace();
    }

    /**
     * Describes a failure only by its HTTP status and leaves both exception fields null; for
     * example, code 404 with reason Not Found gives the message 404-Not Found.
     */
    public SynchroDocumentContent(Response<?> response){
        this.success = false;
        this.unhandledException = true;
        this.message = response.code()+"-"+response.message();
    }

    public SynchroDocumentContent(Exception ex){
        this.success = false;
        this.unhandledException = true;
        // Throwable's getLocalizedMessage returns getMessage unless overridden, so message and
        // exceptionMessage usually hold the same text, and both are null for an exception without
        // a message.
        this.message = ex.getLocalizedMessage();
        this.exceptionMessage = ex.getMessage();
        this.exceptionStackTrace = Log.getStackTraceString(ex);
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Boolean getUnhandledException() {
        return unhandledException;
    }

    public void setUnhandledException(Boolean unhandledException) {
        this.unhandledException = unhandledException;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    public String getExceptionStackTrace() {
        return exceptionStackTrace;
    }

    public void setExceptionStackTrace(String exceptionStackTrace) {
        this.exceptionStackTrace = exceptionStackTrace;
    }

    /**
     * Skips each null field; for example, message Timeout, exceptionMessage Read failed and a
     * trace T give Timeout -Read failed, a newline, then T, while output from the Response
     * constructor keeps a trailing space.
     */
    public String getFailServerMessage(){
        StringBuilder sb = new StringBuilder();
        if (message != null){
            sb.append(message+" ");
        }
        if (exceptionMessage != null){
            sb.append("-"+exceptionMessage);
        }
        if (exceptionStackTrace != null){
            sb.append("\n"+exceptionStackTrace);
        }
        return sb.toString();
    }
}
