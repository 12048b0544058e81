/*
 * Models the sign-in reply: the generic response fields with a User as payload, plus a user token
 * read from the UserToken key at the same JSON level.
 */
package pl.melrito.railsmobile.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.dto.config.User;

public class LoginResponse extends GenericResponse<User> {
    @Expose
    @SerializedName(value = "UserToken")
    private String userToken;

    /**
     * Returns the inherited payload, typed as User.
     */
    public User getUser(){ return getData(); }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
