package pl.melrito.railsmobile.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the business API's PUT Login: changes the logged-in worker's password (IsPassword true)
 * or PIN (false) from the old value to the new one.
 */
public class ChangePasswordOrPinModel {
    /**
     * The SerializedName values are the JSON keys the server reads, so renaming a field does not
     * change what is sent.
     */
    @Expose
    @SerializedName(value = "Login")
    private String login;

    @Expose
    @SerializedName(value = "OldValue")
    private String oldValue;

    @Expose
    @SerializedName(value = "NewValue")
    private String newValue;

    /**
     * A primitive is always sent, so a PIN change sends an explicit false.
     */
    @Expose
    @SerializedName(value = "IsPassword")
    private boolean isPassword;

    public ChangePasswordOrPinModel(String login, String oldValue, String newValue, boolean isPassword) {
        this.login = login;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.isPassword = isPassword;
    }
}
