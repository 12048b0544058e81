package pl.melrito.railsmobile.coreprovider.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every business and core API reply: the status fields plus the payload in Data.
 */
public class GenericResponse<T> {

    @Expose
    @SerializedName(value = "Success")
    private Boolean success;

    @Expose
    @SerializedName(value = "UnhandledException")
    private Boolean unhandledException;

    @Expose
    @SerializedName(value = "Message")
    private String message;

    @Expose
    @SerializedName(value = "ExceptionMessage")
    private String exceptionMessage;

    @Expose
    @SerializedName(value = "ExceptionStackTrace")
    private String exceptionStackTrace;

    @Expose
    @SerializedName(value = "Data")
    private T data;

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
     * The server's failure as one text: the message, "-" and the exception message, and the
     * stack trace on a new line, each only when present.
     */
    public String getFailServerMessage() {
        StringBuilder sb = new StringBuilder();
        if (message != null) {
            sb.append(message + " ");
        }
        if (exceptionMessage != null) {
            sb.append("-" + exceptionMessage);
        }
        if (exceptionStackTrace != null) {
            sb.append("\n" + exceptionStackTrace);
        }
        return sb.toString();
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
