package pl.melrito.railsmobile.coreprovider.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import pl.melrito.railsmobile.coreprovider.activities.InstallApkSessionApi;
import pl.melrito.railsmobile.coreprovider.dto.config.App;
import pl.melrito.railsmobile.coreprovider.dto.config.AppConfig;
import pl.melrito.railsmobile.coreprovider.dto.config.Config;
import pl.melrito.railsmobile.stubs.server.CoreApiServer;
import pl.melrito.railsmobile.testing.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void updateFoundForAnOutdatedModuleIsDownloadedThenInstalled() {
        StandIns.storeConfig();
        // the second app of licensed-config.json, mRails RST, has version 5 on the core API
        Config config = StandIns.changeConfig(json -> {
            JsonObject rst = json.getAsJsonArray("AppConfigs").get(1).getAsJsonObject().getAsJsonObject("App");
            rst.addProperty("LastVersionCode", 5);
            rst.addProperty("FileLocalization", CoreApiServer.start() + "file?id=1");
        });
        App module = null;
        for (AppConfig appConfig : config.getAppConfigs()) {
            if (!appConfig.isGroup() && "pl.melrito.railsmobile.mrailsrst".equals(appConfig.getApp().getPackageName())) {
                module = appConfig.getApp();
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = new PackageInfo();
        installed.packageName = module.getPackageName();
        installed.versionCode = 1;
        shadowOf(app.getPackageManager()).installPackage(installed);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);

        assertTrue(PackageHelper.isUpdateAvailable());
        PackageHelper.updateAllApplications(app, true);
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(pl.melrito.railsmobile.R.string.update_start_modules, 1), ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        assertEquals(1, shadowDownloads.getRequestCount());
        Cursor queued = downloads.query(new DownloadManager.Query());
        queued.moveToFirst();
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowDownloads.getRequest(id);
        assertEquals(module.getFileLocalization(), shadowOf(request).getUri().toString());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mRailsAPK/mRails_RST.apk");
        assertEquals(apk.getAbsolutePath(), shadowOf(request).getDestination().getPath());

        // once the download completes, the batch install screen gets the APK
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(InstallApkSessionApi.class.getName(), install.getComponent().getClassName());
        assertEquals("[\"" + apk.getAbsolutePath() + "\"]", install.getStringExtra("PATH_LIST"));
    }
}
