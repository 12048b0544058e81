/*
 * Robolectric tests that drive four helper paths from end to end. The first goes from a stored
 * config that advertises a newer module, through the download manager, to the batch install
 * screen. The others cover a display density override chosen by config resources and build values,
 * the shake gesture that gathers on-screen labels for translation, and a download that breaks
 * midway and then succeeds. State is seeded through StandIns or Robolectric shadows, the helper is
 * called, and the asserts read what the shadows recorded: toasts, queued download requests,
 * started intents, display metrics or the written file.
 */
package pl.melrito.railsmobile.coreprovider.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;

import pl.melrito.railsmobile.coreprovider.activities.InstallApkSessionApi;
import pl.melrito.railsmobile.coreprovider.dto.config.App;
import pl.melrito.railsmobile.coreprovider.dto.config.AppConfig;
import pl.melrito.railsmobile.coreprovider.dto.config.Config;
import pl.melrito.railsmobile.coreprovider.helpers.shake.OnShakeListenerTranslationManage;
import pl.melrito.railsmobile.stubs.server.CoreApiServer;
import pl.melrito.railsmobile.testing.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void updateFoundForAnOutdatedModuleIsDownloadedThenInstalled() {
        // changeConfig is handed the JSON of the stored config, so storeConfig has to run first;
        // the Config it returns is what the rest of the test reads.
        StandIns.storeConfig();
        // the second app of licensed-config.json, mRails RST, has version 5 on the core API
        Config config = StandIns.changeConfig(json -> {
            // Index 1 of AppConfigs is edited. Its LastVersionCode of 5 is above the versionCode 1
            // installed below, and that gap is what makes an update available. FileLocalization is
            // built from the stub server's base URL, which CoreApiServer.start returns, plus
            // file?id=1.
            JsonObject rst = json.getAsJsonArray("AppConfigs").get(1).getAsJsonObject().getAsJsonObject("App");
            rst.addProperty("LastVersionCode", 5);
            rst.addProperty("FileLocalization", CoreApiServer.start() + "file?id=1");
        });
        App module = null;
        // The module is found by package name, and group entries are skipped. If nothing matches,
        // module stays null and the test fails with a NullPointerException at the packageName
        // assignment below.
        for (AppConfig appConfig : config.getAppConfigs()) {
            if (!appConfig.isGroup() && "pl.melrito.railsmobile.mrailsrst".equals(appConfig.getApp().getPackageName())) {
                module = appConfig.getApp();
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // A PackageInfo with versionCode 1 registered in the shadow package manager makes the
        // module look installed but older. The second call grants the right to request package
        // installs.
        PackageInfo installed = new PackageInfo();
        installed.packageName = module.getPackageName();
        installed.versionCode = 1;
        shadowOf(app.getPackageManager()).installPackage(installed);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);

        assertTrue(PackageHelper.isUpdateAvailable());
        // idleMainLooper runs whatever the update call posted to the main thread, so the toast and
        // the download request exist before they are checked.
        PackageHelper.updateAllApplications(app, true);
        ShadowLooper.idleMainLooper();

        // The expected toast is update_start_modules formatted with 1, the number of modules to
        // update.
        assertEquals(app.getString(pl.melrito.railsmobile.R.string.update_start_modules, 1), ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        assertEquals(1, shadowDownloads.getRequestCount());
        // The shadow manager's cursor holds the single queued request. Its COLUMN_ID is the key
        // both for getRequest and for the completion broadcast sent later.
        Cursor queued = downloads.query(new DownloadManager.Query());
        queued.moveToFirst();
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowDownloads.getRequest(id);
        assertEquals(module.getFileLocalization(), shadowOf(request).getUri().toString());
        // The destination is a fixed relative path under the public Downloads directory, compared
        // as an absolute path.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mRailsAPK/mRails_RST.apk");
        assertEquals(apk.getAbsolutePath(), shadowOf(request).getDestination().getPath());

        // once the download completes, the batch install screen gets the APK
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The broadcast carries the same download id. Idling delivers it, and the install activity
        // has been started by the time getNextStartedActivity reads it.
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(InstallApkSessionApi.class.getName(), install.getComponent().getClassName());
        // PATH_LIST is a JSON array of absolute APK paths. With one module updated it holds only
        // the one path, in quotes and brackets.
        assertEquals("[\"" + apk.getAbsolutePath() + "\"]", install.getStringExtra("PATH_LIST"));
    }

    @Test
    public void densityOverrideScalesTheDisplay() {
        StandIns.storeConfig();
        // The Resources array holds only DisplayMetricsScale. Together with the manufacturer and
        // model set next, applyDisplayScale ends with a densityDpi of 213.
        StandIns.changeConfig(json -> {
            JsonArray resources = new JsonArray();
            resources.add("DisplayMetricsScale");
            json.add("Resources", resources);
        });
        ShadowBuild.setManufacturer("k-touch");
        ShadowBuild.setModel("TB85");
        Application app = RuntimeEnvironment.getApplication();

        DisplayMetricsHelper.applyDisplayScale(app);

        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        // density is densityDpi over the 160 dpi baseline: 213 / 160 = 1.33125. xdpi and ydpi are
        // set to the same 213.
        assertEquals(213, dm.densityDpi);
        assertEquals(213 / 160f, dm.density, 0.001f);
        assertEquals(213f, dm.xdpi, 0.01f);
        assertEquals(213f, dm.ydpi, 0.01f);
    }

    @Test
    public void shakeForTranslationTakesLabelsWhoseIdWasSetInCode() {
        // setup takes the activity through create, start and resume, so it has a window whose
        // views can be read.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TextView label = new TextView(screen);
        // The label gets its id only from setId, not from a layout resource, and the shake
        // listener still has to find it.
        label.setId(4242);
        label.setText("Numer pociągu");
        screen.setContentView(label);

        // onShake is called directly instead of feeding sensor data. It starts an activity whose
        // ACTIVITY_LABELS extra must contain the label's text.
        new OnShakeListenerTranslationManage(screen, screen.getWindow()).onShake();

        Intent started = shadowOf(screen).getNextStartedActivity();
        // The extra is also the failure message, so a failing run prints what was collected.
        assertTrue(started.getStringExtra("ACTIVITY_LABELS"), started.getStringExtra("ACTIVITY_LABELS").contains("Numer pociągu"));
    }

    @Test
    public void aDownloadCutOffMidwayIsFetchedWholeNextTime() throws Exception {
        // The body has an unknown length (-1). Its source delivers the 8 bytes of text and then,
        // instead of reporting end of stream, throws, which imitates a connection reset after
        // partial data.
        ResponseBody cut = ResponseBody.create(null, -1, Okio.buffer(new ForwardingSource(new Buffer().writeUtf8("PNG part")) {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                // super.read returns -1 only once the buffer is drained, so every byte reaches the
                // sink before the exception.
                long read = super.read(sink, byteCount);
                if (read == -1)
                    throw new IOException("connection reset");
                return read;
            }
        }));
        // downloadToFile reports the broken transfer as false rather than letting the IOException
        // escape.
        assertFalse(FileHelper.downloadToFile(cut, "icon_7.png"));

        // A second download to the same name succeeds, and the file then holds only the new text,
        // so nothing from the cut attempt is left in it.
        assertTrue(FileHelper.downloadToFile(ResponseBody.create(null, "PNG whole"), "icon_7.png"));
        // getFileStreamPath resolves the bare name inside the app's private files directory.
        File icon = RuntimeEnvironment.getApplication().getFileStreamPath("icon_7.png");
        assertEquals("PNG whole", new String(Files.readAllBytes(icon.toPath()), StandardCharsets.UTF_8));
    }
}
