package pl.melrito.railsmobile.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the business API's Login request: the login and the password as typed; the server
 * checks them against its workers.
 */
public class LoginModel {
    /**
     * The JSON keys come from SerializedName, not from the field names.
     */
    @Expose
    @SerializedName(value = "Login")
    private String login;

    @Expose
    @SerializedName(value = "Password")
    private String password;

    public LoginModel(String login, String password) {
        this.login = login;
        this.password = password;
    }
}
