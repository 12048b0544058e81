/*
 * Checks the settings table behind SettingsManager. Saving a key again replaces its row, the typed
 * getters parse the stored text and give null when it does not parse, and remove deletes the key.
 * Rows bulk-inserted the way synchronisation stores them are read by the same getters, and
 * ThemeModeHelper reads the night mode flag from this table.
 */
package pl.melrito.railsmobile.coreprovider.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.melrito.railsmobile.coreprovider.dto.dictionary.Setting;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper.MRailsEntityTypes;
import pl.melrito.railsmobile.coreprovider.helpers.ThemeModeHelper;

@RunWith(RobolectricTestRunner.class)
public class DataSettingsTest {

    @Test
    public void settingsAreStoredReplacedAndRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        // "1" reads as night mode on and "0" reads as off.
        SettingsManager.saveSetting("IsNightModeOn", "1");
        assertTrue(ThemeModeHelper.isNightModeOn());
        SettingsManager.saveSetting("IsNightModeOn", "0");
        assertFalse(ThemeModeHelper.isNightModeOn());
        // Two saves under one key leave a single row with that Id.
        assertEquals(1, ContentResolverHelper.countEntities(MRailsEntityTypes.SettingsCode, "Id = ?", new String[]{"IsNightModeOn"}));

        SettingsManager.saveSetting("ThemeModeUpdateMode", "1700000000000");
        // The long getter parses the stored text into the same number.
        assertEquals(Long.valueOf(1_700_000_000_000L), SettingsManager.getLongSetting("ThemeModeUpdateMode"));
        SettingsManager.saveSetting("RemoveDownloadFileAfterDays", "trzydzieści");
        // Text that is not a number gives null from the integer getter instead of an exception.
        assertNull(SettingsManager.getIntegerSetting("RemoveDownloadFileAfterDays"));

        SettingsManager.saveSetting("update_all_in_progress", "true");
        // The text true reads as true.
        assertTrue(SettingsManager.getBoolean("update_all_in_progress"));
        SettingsManager.remove("update_all_in_progress");
        // A removed key reads as false and its value as null.
        assertFalse(SettingsManager.getBoolean("update_all_in_progress"));
        assertNull(SettingsManager.getSettingValue("update_all_in_progress"));

        // the server's AppSettings land in the same table through the synchronisation
        ContentValues[] appSettings = {new Setting("UpdateDelayCount", "2", null).getContentValues()};
        // Stored the way synchronisation stores the server's settings, not through saveSetting.
        context.getContentResolver().bulkInsert(MRailsEntityTypes.SettingsCode.getContentUri(), appSettings);
        assertEquals("2", SettingsManager.getSettingValue("UpdateDelayCount", context));
    }
}
