package pl.melrito.railsmobile.coreprovider.config;

import android.content.SharedPreferences;

import pl.melrito.railsmobile.coreprovider.dto.config.User;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;

/**
 * The logged-in user, kept in the preferences. Every user that logged in on this device is also
 * kept under the login typed at sign-in, so that they can log in again offline.
 */
public class UserContext {
    private static final String CURRENT_USER_KEY = "CurrentUser";
    /**
     * Prefix of the per-login keys, e.g. "User_abc" for login "abc". Keys are case-sensitive, so
     * "ABC" is a separate entry.
     */
    private static final String USER_BY_LOGIN_KEY = "User_";

    /**
     * The logged-in user, or null when nobody is logged in.
     */
    public static User loadCurrentUser() {
        return read(CURRENT_USER_KEY);
    }

    /**
     * Same as loadCurrentUser. It reads and parses the preferences on every call, with no caching.
     */
    public static User getInstance() {
        return loadCurrentUser();
    }

    /**
     * A user that logged in on this device before with this login, or null.
     */
    public static User loadUserByLogin(String login) {
        if (login == null)
            return null;
        return read(USER_BY_LOGIN_KEY + login);
    }

    /**
     * Makes the user the logged-in one and remembers them under their login.
     */
    public static void saveUser(User user) {
        String json = GsonHelper.getGson().toJson(user);
        SharedPreferences.Editor editor = SharedPreferencesImpl.getInstance().edit();
        editor.putString(CURRENT_USER_KEY, json);
        // The login typed at sign-in wins over the server's. The offline lookup then matches what
        // the user types next time.
        String login = user.getPassedLogin() != null ? user.getPassedLogin() : user.getLogin();
        // When both logins are null, only the current-user entry is written.
        if (login != null)
            editor.putString(USER_BY_LOGIN_KEY + login, json);
        // Both entries go out in one commit, so they are written together.
        editor.commit();
    }

    public static void clearCurrentUser() {
        SharedPreferencesImpl.getInstance().edit().remove(CURRENT_USER_KEY).commit();
    }

    /**
     * Ends the session: nobody is logged in afterwards. The users remembered for offline login
     * stay.
     */
    public static void logout() {
        clearCurrentUser();
    }

    private static User read(String key) {
        String json = SharedPreferencesImpl.getInstance().getString(key, null);
        // A missing key gives null without parsing.
        return json == null ? null : GsonHelper.getGson().fromJson(json, User.class);
    }
}
