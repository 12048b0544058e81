/*
 * Checks how the server config, the user and the device locomotive are kept on the device.
 * setConfig holds the config in memory and also writes it as JSON to shared preferences under
 * "Config", where a later run reads it back. The config's Resources switch features, its
 * AppConfigs build the menu cards, and its MobileDbName names the local database file. UserContext
 * keeps the current user apart from the stored users, so logging out forgets only the current one,
 * while the API key kept by ConfigHelper outlives the logout. DeviceHelper tells a defined
 * locomotive id apart from an assigned locomotive.
 */
package pl.melrito.railsmobile.coreprovider.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pl.melrito.railsmobile.coreprovider.dto.config.AppConfig;
import pl.melrito.railsmobile.coreprovider.dto.config.Config;
import pl.melrito.railsmobile.coreprovider.dto.config.User;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.database.DataContentProvider;

@RunWith(RobolectricTestRunner.class)
public class DataConfigTest {

    /** The config JSON as the core API's config endpoint sends it to a licensed device. */
    static final String CONFIG_JSON = "{\"Id\":7,\"Name\":\"PKP LTC\",\"ServiceUrl\":\"http://127.0.0.1:9/api/\","
            + "\"MobileDbName\":\"ltc.db\",\"CheckDocumentToSendInterval\":5,\"OfflineLoginFromDB\":true,"
            + "\"Resources\":[\"SearchDEStations\",\"CoreShowDownloadFiles\"],"
            + "\"CoreApplication\":{\"PackageName\":\"pl.melrito.railsmobile\",\"LastVersionCode\":12},"
            + "\"AppConfigs\":["
            + "{\"GuidId\":\"g1\",\"IsGroup\":true,\"NameInMenu\":\"Dokumenty\",\"OrderNo\":2},"
            + "{\"GuidId\":\"a1\",\"GroupGuidId\":\"g1\",\"NameInMenu\":\"R7\",\"App\":{\"PackageName\":\"pl.melrito.railsmobile.r7\"}},"
            + "{\"GuidId\":\"a2\",\"NameInMenu\":\"RUT\",\"OrderNo\":1,\"App\":{\"PackageName\":\"pl.melrito.railsmobile.mrailsrut\"}}]}";

    @Test
    public void configIsStoredWithItsFlagsAndNamesTheDatabase() {
        // Saving the parsed config is what later tests in this method read back, both from memory
        // and from preferences.
        ConfigHelper.setConfig(GsonHelper.getGson().fromJson(CONFIG_JSON, Config.class));

        // what a later run reads back from the preferences
        Config stored = GsonHelper.getGson().fromJson(SharedPreferencesImpl.getInstance().getString("Config", null), Config.class);
        assertEquals(7, stored.getId());
        // Resources work as a list of feature names; a name missing from the list reads false.
        assertTrue(stored.checkResources("SearchDEStations"));
        assertFalse(stored.checkResources("DisplayMetricsScale"));
        assertTrue(ConfigHelper.getInstance().checkResources("CoreShowDownloadFiles"));
        assertEquals(Integer.valueOf(5), ConfigHelper.getConfig().getCheckDocumentToSendInterval());
        assertEquals(12, ConfigHelper.getConfig().getCoreApplication().getLastVersionCode());

        // the menu: the group holds its app, the loose app stands beside it
        List<AppConfig> cards = ConfigHelper.getConfig().getAppConfigsGroups();
        // Of the three app configs, a1 names g1 as its group, so the top level holds only g1 and
        // a2.
        assertEquals(2, cards.size());
        // The order of the two cards is not assumed, so the group is picked by isGroup.
        AppConfig group = cards.get(0).isGroup() ? cards.get(0) : cards.get(1);
        assertEquals(1, group.getAppsInGroup().size());
        assertEquals("R7", group.getAppsInGroup().get(0).getNameInMenu());

        // the local database is the file the config names
        DataContentProvider.openDatabase();
        Context context = RuntimeEnvironment.getApplication();
        // The file exists after openDatabase and carries the name given by MobileDbName.
        assertTrue(context.getDatabasePath("ltc.db").exists());

        // Clearing drops both the in-memory config and the stored JSON.
        ConfigHelper.clearConfig();
        assertNull(ConfigHelper.getConfig());
        assertNull(SharedPreferencesImpl.getInstance().getString("Config", null));
    }

    @Test
    public void userIsSavedLoadedAndLoggedOut() {
        // No user is current before one is saved.
        assertNull(UserContext.loadCurrentUser());
        User user = GsonHelper.getGson().fromJson("{\"Id\":\"101\",\"FullName\":\"Jan Kowalski\","
                + "\"IsPasswordChangeForced\":false,\"LastPasswordChangeDate\":\"2024-03-05T06:07:08\"}", User.class);
        user.setPassedLogin("jkowalski");
        user.setUserMD5Password("5f933566e6a228758725650790720349");
        // The API key is stored apart from the user.
        ConfigHelper.saveApiKey("token-1");
        UserContext.saveUser(user);

        assertEquals("Jan Kowalski", UserContext.loadCurrentUser().getFullName());
        assertEquals("jkowalski", UserContext.getInstance().getLogin());
        // The last password change date survives the save and load.
        assertEquals(user.getLastPasswordChangeDate(), UserContext.loadCurrentUser().getLastPasswordChangeDate());

        UserContext.logout();
        assertNull(UserContext.loadCurrentUser());
        // offline login still finds the user and the API key stays for the dictionary login
        assertEquals("5f933566e6a228758725650790720349", UserContext.loadUserByLogin("jkowalski").getUserMD5Password());
        // A login that was never saved gives null.
        assertNull(UserContext.loadUserByLogin("anowak"));
        assertEquals("token-1", ConfigHelper.getApiKey());
    }

    @Test
    public void defaultLocomotiveAssignsTheDevice() {
        // A fresh device has no locomotive defined and an empty description rather than null.
        assertFalse(DeviceHelper.isLocomotiveDefined());
        assertFalse(DeviceHelper.hasDefaultLocomotive());
        assertEquals("", DeviceHelper.getDefaultLocomotiveDesc());

        // SetLocomotiveDialogFragment's save
        DeviceHelper.setDefaultLocomotive("EU07-303");
        DeviceHelper.setDefaultLocomotiveDesc("EU07-303 / EU07");
        DeviceHelper.setDefaultLocomotiveCurrent("EU07-303 / EU07");
        // Saving the default locomotive makes it both assigned and the default.
        assertTrue(DeviceHelper.isLocomotiveAssigned());
        assertTrue(DeviceHelper.hasDefaultLocomotive());
        assertEquals("EU07-303 / EU07", DeviceHelper.getDefaultLocomotiveDesc());

        // MainActivity with unassigned vehicles allowed: defined, but no locomotive
        DeviceHelper.setLocomotiveId("");
        // By these assertions an empty id still counts as defined, but being assigned needs a
        // non-empty id.
        assertTrue(DeviceHelper.isLocomotiveDefined());
        assertFalse(DeviceHelper.isLocomotiveAssigned());
    }
}
