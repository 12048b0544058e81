package pl.melrito.railsmobile.coreprovider.multimodule.managers;

import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.bl.InfoManager;
import pl.melrito.railsmobile.coreprovider.callback.RailsGenericInfoCallback;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.WosDocument;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.api.GetWosChangesParams;

/**
 * Requests shared by the module apps.
 */
public class MultiModuleManager {

    /**
     * Asks the business API for the WOS documents (list of permanent warnings) that are new or
     * changed against those kept on the device for the logged-in worker.
     */
    public static void requestWosChanges(RailsGenericInfoCallback<WosDocument[]> callback) {
        // The login is null when no user is logged in.
        String login = UserContext.loadCurrentUser() != null ? UserContext.loadCurrentUser().getLogin() : null;
        // Sends the WOS documents the device already holds for that login, so the answer holds
        // only what differs.
        GetWosChangesParams params = new GetWosChangesParams(login, DictionaryManager.getWosDocuments(login));
        // Module "WOS", method "GetWosChanges". The callback receives the new or changed
        // documents.
        InfoManager.sendRequest("WOS", "GetWosChanges", GsonHelper.getGson().toJson(params), callback);
    }
}
