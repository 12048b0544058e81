/*
 * Keeps one CurrentState in memory, read lazily from the shared preferences as JSON under the
 * CurrentState key. Callers change it through the object getState returns and then persist it with
 * saveCurrentState; a change that is never saved is lost with the process.
 */
package pl.melrito.railsmobile.coreprovider.config;

import android.content.SharedPreferences;

import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;

/**
 * The app's running state that outlives the process: whether the last send of documents left
 * any document failed.
 */
public class CurrentStateHelper {
    private static final String STATE_KEY = "CurrentState";

    private static CurrentState state;
    private static SharedPreferences loadedFrom;

    public static CurrentState getState() {
        SharedPreferences preferences = SharedPreferencesImpl.getInstance();
        // The state is read again when nothing is cached or getInstance returned a different
        // preferences object from the one the cache came from. An absent key gives a fresh state
        // with the flag false.
        if (state == null || loadedFrom != preferences) {
            loadedFrom = preferences;
            String json = preferences.getString(STATE_KEY, null);
            state = json == null ? null : GsonHelper.getGson().fromJson(json, CurrentState.class);
            if (state == null)
                state = new CurrentState();
        }
        return state;
    }

    public static void saveCurrentState() {
        SharedPreferencesImpl.getInstance().edit().putString(STATE_KEY, GsonHelper.getGson().toJson(getState())).commit();
    }

    public static class CurrentState {
        private boolean anySendDocumentError;

        public boolean isAnySendDocumentError() {
            return anySendDocumentError;
        }

        public void setAnySendDocumentError(boolean anySendDocumentError) {
            this.anySendDocumentError = anySendDocumentError;
        }
    }
}
