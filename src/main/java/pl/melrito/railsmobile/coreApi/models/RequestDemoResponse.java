/*
 * Holds the server's two yes/no answers to a requestDemo call, filled by Gson from the IsSendEmail
 * and IsExistConfiguration keys. Both are primitives, so a key missing from the reply reads as
 * false.
 */
package pl.melrito.railsmobile.coreApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestDemoResponse {

    @SerializedName(value = "IsSendEmail")
    @Expose
    private boolean isSendEmail;

    @SerializedName(value = "IsExistConfiguration")
    @Expose
    private boolean isExistConfiguration;

    public boolean isSendEmail() {
        return isSendEmail;
    }

    public void setSendEmail(boolean sendEmail) {
        isSendEmail = sendEmail;
    }

    public boolean isExistConfiguration() {
        return isExistConfiguration;
    }

    public void setExistConfiguration(boolean existConfiguration) {
        isExistConfiguration = existConfiguration;
    }
}
