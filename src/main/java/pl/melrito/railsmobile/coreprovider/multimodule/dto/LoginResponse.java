/*
 * Reads the login reply: the User arrives in the inherited data slot of GenericResponse, and the
 * session token under "UserToken".
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.dto.config.User;

public class LoginResponse extends GenericResponse<User> {
    @Expose
    @SerializedName(value = "UserToken")
    private String userToken;

    /**
     * Returns the inherited getData() value, so it is null whenever the generic response carried
     * no data.
     */
    public User getUser(){
        return this.getData();
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
