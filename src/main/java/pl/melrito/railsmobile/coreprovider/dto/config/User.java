package pl.melrito.railsmobile.coreprovider.dto.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The logged-in user as the Login endpoint returns it. PassedLogin and UserMD5Password are set on
 * the device after a successful login so the user can sign in offline later.
 */
public class User {
    @Expose
    @SerializedName("Login")
    private String login;

    @Expose
    @SerializedName("FullName")
    private String fullName;

    @Expose
    @SerializedName("LastPasswordChangeDate")
    private Date lastPasswordChangeDate;

    /**
     * A primitive, so it is false when the reply omits it.
     */
    @Expose
    @SerializedName("IsPasswordChangeForced")
    private boolean passwordChangeForced;

    /**
     * Not sent by the server. UserContext.saveUser stores it in the user's JSON, so it survives a
     * restart.
     */
    @Expose
    @SerializedName("PassedLogin")
    private String passedLogin;

    /**
     * Set on the device after login and stored with the rest of the user's JSON in the
     * preferences.
     */
    @Expose
    @SerializedName("UserMD5Password")
    private String userMD5Password;

    /**
     * The server's login, or the one typed at sign-in when the server sent none.
     */
    public String getLogin() {
        return login != null ? login : passedLogin;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public Date getLastPasswordChangeDate() {
        return lastPasswordChangeDate;
    }

    public void setLastPasswordChangeDate(Date lastPasswordChangeDate) {
        this.lastPasswordChangeDate = lastPasswordChangeDate;
    }

    public boolean isPasswordChangeForced() {
        return passwordChangeForced;
    }

    public void setPasswordChangeForced(boolean passwordChangeForced) {
        this.passwordChangeForced = passwordChangeForced;
    }

    public String getPassedLogin() {
        return passedLogin;
    }

    /**
     * This value also picks the key that UserContext.saveUser stores the user under. It takes
     * precedence over Login.
     */
    public void setPassedLogin(String passedLogin) {
        this.passedLogin = passedLogin;
    }

    public String getUserMD5Password() {
        return userMD5Password;
    }

    public void setUserMD5Password(String userMD5Password) {
        this.userMD5Password = userMD5Password;
    }
}
