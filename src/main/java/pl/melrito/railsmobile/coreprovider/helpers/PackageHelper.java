/*
 * Compares the installed versions of the core app and of configured module apps with the versions
 * in ConfigHelper, and downloads and installs newer APKs. downloadApp either opens a store page,
 * when there is no file location, or enqueues a DownloadManager request and registers a
 * DownloadCompleteReceiver for it. That receiver either launches the installer at once or, for a
 * batch, adds the install intent to pendingInstalls. When pendingInstalls reaches
 * pendingInstallCount, which updateModules sets, installPendingApps hands every APK path to
 * InstallApkSessionApi in one call and resets both fields. checkInAppUpdate separately asks Google
 * Play Core for an immediate update, at most once every 24 hours.
 */
package pl.melrito.railsmobile.coreprovider.helpers;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.acra.ACRA;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.activities.InstallApkSessionApi;
import pl.melrito.railsmobile.coreprovider.bl.SettingsManager;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.dto.config.App;
import pl.melrito.railsmobile.coreprovider.dto.config.AppConfig;

public class PackageHelper {

    /**
     * Install intents collected in batch mode, each carrying an APK_PATH extra. installPendingApps
     * empties the list.
     */
    static List<Intent> pendingInstalls = new ArrayList<>();
    /**
     * The number of downloads expected in the current batch, set by updateModules. It returns to 0
     * after the batch is installed.
     */
    static int pendingInstallCount = 0;
    /**
     * The time of the last successful Play update-info query. null means no query has succeeded in
     * this process.
     */
    public static Date lastUpdateCheck;
    /** Cleared by the main screen when the user leaves the app. */
    static boolean running = true;

    public static void setRunning(boolean isRunning) {
        running = isRunning;
    }

    public static String getAppPackageName() {
        return ContextHelper.getAppContext().getPackageName();
    }

    /**
     * Groups always count as up to date. Here the full versionCode is compared, with no modulo. An
     * older installed app returns false and starts updateApp when the update is forced, and
     * otherwise shows a toast and returns true. A package that is not installed starts updateApp
     * and returns false.
     */
    public static boolean isConfigUpToDate(AppConfig item) {
        if(item.isGroup()) {
            return true;
        }
        PackageManager packageManager = ContextHelper.getAppContext().getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(item.getApp().getPackageName(), PackageManager.GET_ACTIVITIES);
            if(packageInfo.versionCode < item.getApp().getLastVersionCode()) {
                if(item.getForceUpdate()) {
                    updateApp(ContextHelper.getAppContext(), item.getApp());
                    return false;
                } else {
                    ToastHelper.showToast(R.string.app_new_version_available);
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            updateApp(ContextHelper.getAppContext(), item.getApp());
            return false;
        }

        return true;
    }


    /**
     * Returns true as soon as the core app or any non-group module is installed with a lower
     * versionCode modulo 1000000. A package that is not installed throws NameNotFoundException,
     * which is swallowed, so a missing app never counts as an available update.
     */
    public static boolean isUpdateAvailable() {
        final PackageManager packageManager = ContextHelper.getAppContext().getPackageManager();
        List<String> packages = new ArrayList<>();

        App item = ConfigHelper.getConfig().getCoreApplication();
        if (item != null) {
            try {
                if (!packages.contains(item.getPackageName())) {
                    final PackageInfo packageInfo = packageManager.getPackageInfo(item.getPackageName(), 0);

                    // The modulo ignores digits from the millions up. Installed 2001005 against
                    // configured 1001006 compares 1005 < 1006, so an update is reported.
                    if (packageInfo != null && packageInfo.versionCode % 1000000 < item.getLastVersionCode() % 1000000) {
                        return true;
                    }
                }
            } catch (final PackageManager.NameNotFoundException ex) {
            }
        }

        for (AppConfig appConfig : ConfigHelper.getConfig().getAppConfigs()) {
            try {
                if (appConfig.isGroup()) {
                    continue;
                }

                if (packages.contains(appConfig.getApp().getPackageName())) {
                    continue;
                }
                final PackageInfo packageInfo = packageManager.getPackageInfo(appConfig.getApp().getPackageName(), 0);

                if (packageInfo != null && packageInfo.versionCode % 1000000 < appConfig.getApp().getLastVersionCode() % 1000000) {
                    return true;
                }
            } catch (final PackageManager.NameNotFoundException ex) {
            }
        }

        return false;
    }

    /**
     * Uses the same modulo comparison. An older app returns false and, only when showMessage is
     * set, starts updateApp and shows a toast. A package that is not installed starts updateApp
     * and returns true.
     */
    public static boolean isAppUpToDate(final App forApp, final boolean showMessage) {
        try {
            final PackageManager packageManager = ContextHelper.getAppContext().getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(forApp.getPackageName(), PackageManager.GET_ACTIVITIES);

            if (packageInfo.versionCode % 1000000 < forApp.getLastVersionCode() % 1000000) {
                if (showMessage) {
                    updateApp(ContextHelper.getAppContext(), forApp);
                    ToastHelper.showToast(R.string.app_new_version_available);
                }
                return false;
            }
        } catch (final PackageManager.NameNotFoundException ex) {
            updateApp(ContextHelper.getAppContext(), forApp);
            return true;
        }
        return true;
    }

    public static void openStore(final App app) {

        if (app.getStoreUrl() == null || app.getStoreUrl().trim().isEmpty()) {
            return;
        }

        try {
            String path = app.getFileLocalization();
            if (path == null || path.isEmpty()) {
                openUri(Uri.parse("market://details?id=" + app.getStoreUrl()));
            }
            else {
                openUri(Uri.parse(path));
            }
        } catch (final ActivityNotFoundException ex) {
            openUri(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getStoreUrl()));
        }
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
     * context, not from an Activity.
     */
    private static void openUri(final Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ContextHelper.getAppContext().startActivity(intent);
    }

    /**
     * Only receivers holding the named permission get this broadcast. The LOGOUT extra carries
     * isSessionExpired.
     */
    public static void exitAllApplications(boolean isSessionExpired) {
        Intent intent = new Intent();
        intent.setAction("pl.melrito.railsmobile.exitFromAllAplications");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("LOGOUT", isSessionExpired);
        ContextHelper.getAppContext().sendBroadcast(intent, "pl.melrito.railsmobile.permission.EXIT_FROM_ALL_APPLICATIONS");
    }

    /**
     * Single-app path: the installer is launched as soon as the download completes, with no
     * queuing.
     */
    public static void updateApp(Context context, App foundApp) {
        downloadApp(context, foundApp, false);
    }

    /**
     * For the core package id checked below, UpdateDelayCount is reset to "0" before anything
     * else. collectForQueue is passed on to the receiver and decides between batch install and
     * immediate install.
     */
    public static void downloadApp(Context context, App foundApp, boolean collectForQueue) {


        if ("pl.melrito.railsmobile".equals(foundApp.getPackageName())) {
            SettingsManager.saveSetting("UpdateDelayCount", "0");
        }

        String requestedFilePath = foundApp.getFileLocalization();

        if (requestedFilePath == null || requestedFilePath.isEmpty()) {


            openStore(foundApp);
        } else {
            try {

                // The target is Downloads/mRailsAPK/ plus the app name with spaces turned into
                // underscores, so "Train Log" becomes Train_Log.apk. Any existing file at that
                // path is removed first.
                File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/mRailsAPK/" + foundApp.getName().replace(" ", "_") + ".apk");
                if (apkFile.exists()) {
                    apkFile.delete();
                }

                final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(requestedFilePath);

                final Uri pathToStoreDownloadedFile;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    pathToStoreDownloadedFile = FileProvider.getUriForFile(ContextHelper.getAppContext(), "pl.melrito.railsmobile.fileprovider", apkFile);
                } else {
                    pathToStoreDownloadedFile = Uri.parse("file://" + apkFile.getAbsolutePath());
                }

                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setTitle("mRails");
                request.setDescription(ContextHelper.getAppContext().getString(R.string.downloading_app) + " " + foundApp.getName());
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setVisibleInDownloadsUi(false);
                request.setDestinationUri(Uri.fromFile(apkFile));

                //Enqueue download and save the referenceId
                final long downloadReferenceId = downloadManager.enqueue(request);
                PsLog.debug("PackageHelper", "Start download application - " + foundApp.getPackageName() + " (" + requestedFilePath + ")");
                // Each download gets its own receiver, holding the context it will later
                // unregister from and start the installer with.
                DownloadCompleteReceiver onDownloadCompleteReceiver = new DownloadCompleteReceiver(downloadReferenceId, foundApp, downloadManager, pathToStoreDownloadedFile, context, collectForQueue, apkFile);
                PsLog.debug("PackageHelper", "RegisterReceiver " + foundApp.getName());
                context.registerReceiver(onDownloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            } catch (Exception ex) {
                ex.printStackTrace();
                ACRA.getErrorReporter().handleSilentException(ex);
                openStore(foundApp);
            }
        }
    }

    /**
     * Copies the APK_PATH extras in list order into an array and sends it as a JSON string array
     * under PATH_LIST, starting InstallApkSessionApi once for the whole batch. i counts from 1 for
     * the log, hence apkPaths[i-1]. With an empty list nothing is started or reset.
     */
    static void installPendingApps(Context context) {
        PsLog.debug("PackageHelper", "Start install applications - count: " + pendingInstalls.size());
        String[] apkPaths = new String[pendingInstalls.size()];
        int i = 1;

        for(Intent apk : pendingInstalls) {
            PsLog.debug("PackageHelper", "Start install application - " + i);
            apkPaths[i-1] = apk.getStringExtra("APK_PATH");
            i++;
        }

        if(apkPaths.length > 0) {
            Intent installIntent;

            installIntent = new Intent(context, InstallApkSessionApi.class);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.putExtra("PATH_LIST", GsonHelper.getGson().toJson(apkPaths));

            context.startActivity(installIntent);
            PsLog.debug("PackageHelper", "End install applications");

            // The reset happens only after startActivity returns, so the next batch starts from
            // zero.
            pendingInstallCount = 0;
            pendingInstalls.clear();
        }
    }

    /**
     * On O and later without permission to install unknown apps, it shows a toast, opens that
     * settings screen (request 1234) when the context is an Activity, and stops. With updateCore,
     * an outdated core app is updated alone, and the method returns without checking modules. Any
     * exception ends the whole method with only a stack trace, including NameNotFoundException for
     * the core package, which has no local catch.
     */
    public static void updateAllApplications(Context context, boolean updateCore) {
        try {
            PsLog.debug("PackageHelper", "Start update all applications");
            final PackageManager packageManager = ContextHelper.getAppContext().getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!packageManager.canRequestPackageInstalls()) {
                    ToastHelper.showToast(R.string.allow_installment_from_unknown_sources_to_update_app);
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                .setData(Uri.parse(String.format("package:%s", context.getPackageName()))), 1234);
                    }
                    return;
                }
            }

            List<App> appsToUpdate = new ArrayList<>();
            List<String> packages = new ArrayList<>();

            //sprawdzamy aktualizacje samego RUTa
            App item = ConfigHelper.getConfig().getCoreApplication();
            if (updateCore) {
                if (item != null && item.getPackageName() != null) {
                    final PackageInfo packageInfo = packageManager.getPackageInfo(item.getPackageName(), 0);
                    if (packageInfo != null && packageInfo.versionCode % 1000000 < item.getLastVersionCode() % 1000000) {
                        PsLog.debug("PackageHelper", "Update CORE application from all");
                        // The update_all_in_progress setting is set to "true" only on the path
                        // that updates the core app.
                        SettingsManager.saveSetting("update_all_in_progress", "true");
                        updateApp(context, item);
                        return;
                    }
                    PsLog.debug("PackageHelper", "CORE application is actual");
                }
            }

            List<AppConfig> configApps = ConfigHelper.getConfig().getAppConfigs();
            PsLog.debug("PackageHelper", "Start update application modules: " + configApps.size());
            for (AppConfig appConfig : configApps) {
                if (appConfig.isGroup()) {
                    continue;
                }

                if (appConfig.getApp().getPackageName() == null) {
                    continue;
                }
                // packages removes duplicates by package name, and the first outdated entry wins.
                // Modules use the full versionCode here, not the modulo. Modules that are not
                // installed are skipped.
                if (!packages.contains(appConfig.getApp().getPackageName())) {
                    try {
                        final PackageInfo packageInfo = packageManager.getPackageInfo(appConfig.getApp().getPackageName(), 0);
                        if (packageInfo != null && packageInfo.versionCode < appConfig.getApp().getLastVersionCode()) {
                            appsToUpdate.add(appConfig.getApp());
                            packages.add(appConfig.getApp().getPackageName());
                            PsLog.debug("PackageHelper", "Add module " + appConfig.getApp().getPackageName() + " to update (" + appConfig.getApp().getFileLocalization() + ")");
                        } else {
                            PsLog.debug("PackageHelper", (packageInfo == null ? "No packageinfo for " : "") + appConfig.getApp().getPackageName() + " ver: " + packageInfo.versionCode + " is newer than " + appConfig.getApp().getLastVersionCode());
                        }
                    } catch (final PackageManager.NameNotFoundException ex) {

                        PsLog.debug("PackageHelper", "NameNotFoundException: No packageinfo for " + appConfig.getApp().getPackageName());
                    }
                }else {
                    // A later config entry for a package already queued only supplies its file
                    // location, and only when the queued entry has none.
                    if (!TextUtils.isEmpty(appConfig.getApp().getFileLocalization())) {
                        for (App updateApp : appsToUpdate) {
                            if (updateApp.getPackageName().equals(appConfig.getApp().getPackageName())) {
                                if(TextUtils.isEmpty(updateApp.getFileLocalization())) {
                                    updateApp.setFileLocalization(appConfig.getApp().getFileLocalization());
                                    PsLog.debug("PackageHelper", "Update module " + appConfig.getApp().getPackageName() + " to update file localization => " + appConfig.getApp().getFileLocalization());
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // Only a non-empty list starts a batch.
            if (appsToUpdate.size() > 0) {
                updateModules(ContextHelper.getAppContext(), appsToUpdate);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * pendingInstallCount is set before any download starts, so every receiver compares against
     * the final batch size. Each app is downloaded with collectForQueue true.
     */
    private static void updateModules(Context context, List<App> appsToUpdate) {
        ToastHelper.showToast(String.format(context.getString(R.string.update_start_modules), appsToUpdate.size()));
        PsLog.debug("PackageHelper", "Start update application modules - count: " + appsToUpdate.size());

        pendingInstallCount = appsToUpdate.size();

        for (App m : appsToUpdate) {
            downloadApp(context, m, true);
        }
    }
    /**
     * Always returns false. The real outcome is asynchronous. Calls made fewer than 24 hours after
     * lastUpdateCheck, as measured by DateHelpers.hoursBetween, do nothing. On success, an
     * available and allowed IMMEDIATE update starts the Play flow with request code 99.
     * lastUpdateCheck is set after any successful query, so a failed query does not start the
     * 24-hour wait.
     */
    public static boolean checkInAppUpdate(Activity activity) {
        try {
            if (lastUpdateCheck != null && DateHelpers.hoursBetween(lastUpdateCheck, Calendar.getInstance().getTime()) < 24) {
                return false;
            }


            AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);


            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            // For a flexible update, use AppUpdateType.FLEXIBLE
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.IMMEDIATE,
                                    activity,
                                    99);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                    lastUpdateCheck = Calendar.getInstance().getTime();
            });
            appUpdateInfoTask.addOnFailureListener(new UpdateCheckFailureListener());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * One receiver per enqueued download. It keeps everything needed to install that APK when the
     * download finishes, and it unregisters itself after handling its own completion.
     */
    static final class DownloadCompleteReceiver extends BroadcastReceiver {
        final long downloadId;
        final App app;
        final DownloadManager downloadManager;
        final Uri uri;
        final Context context;
        final boolean collectForBatch;
        final File apkFile;

        DownloadCompleteReceiver(long downloadId, App app, DownloadManager downloadManager, Uri uri, Context context, boolean collectForBatch, File apkFile) {
            this.downloadId = downloadId;
            this.app = app;
            this.downloadManager = downloadManager;
            this.uri = uri;
            this.context = context;
            this.collectForBatch = collectForBatch;
            this.apkFile = apkFile;
        }

        @Override
        public void onReceive(final Context ctx, final Intent intent) {
            // The filter matches every download-complete broadcast this receiver gets. Completions
            // with another id return early and leave it registered.
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long completedDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (this.downloadId != completedDownloadId) {
                    return;
                }
                PsLog.debug("PackageHelper", "Complete download application - " + this.app.getPackageName());
                Cursor cursor = this.downloadManager.query(new DownloadManager.Query().setFilterById(completedDownloadId));
                Uri uri = this.uri;
                try {
                    if (cursor.moveToFirst()) {
                        uri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(ContextHelper.getAppContext(), "pl.melrito.railsmobile.fileprovider", new File(uri.getPath()));
                        } else {
                            uri = Uri.parse("file://" + uri.getPath());
                        }
                    }
                } catch (final Exception ex) {
                    ex.printStackTrace();
                    PsLog.error("PackageHelper", "OnCownloadComplete - Uri parse: " + ex.getMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                Intent installIntent;
                // N and later use ACTION_INSTALL_PACKAGE with the content URI. Older versions use
                // ACTION_VIEW with the MIME type DownloadManager reports.
                // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    installIntent.setData(uri);
                } else {
                    installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(uri, this.downloadManager.getMimeTypeForDownloadedFile(completedDownloadId));
                }
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PsLog.debug("PackageHelper", "Download application intent - " + this.app.getPackageName() + " uri: " + uri);

                PackageManager packageManager = this.context.getPackageManager();

                // Missing install permission only triggers a toast and the settings screen. The
                // install handling below still runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!packageManager.canRequestPackageInstalls()) {
                        ToastHelper.showToast(R.string.allow_installment_from_unknown_sources_to_update_app);
                        if (this.context instanceof Activity) {
                            ((Activity) this.context).startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                    .setData(Uri.parse(String.format("package:%s", this.context.getPackageName()))), 1234);
                        }
                    }
                }
                if(this.collectForBatch) {
                    installIntent.putExtra("APK_PATH", this.apkFile.getAbsolutePath());
                    PackageHelper.pendingInstalls.add(installIntent);
                } else {
                    this.context.startActivity(installIntent);
                }
                PsLog.debug("PackageHelper", "UnregisterReceiver " + this.app.getName());
                this.context.unregisterReceiver(this);

                // In a batch of 3, pendingInstallCount is 3, and the third completion sees size 3
                // and installs them all. A non-batch download outside any batch sees 0 == 0, and
                // installPendingApps then does nothing.
                if(PackageHelper.pendingInstalls.size() == PackageHelper.pendingInstallCount) {
                    PackageHelper.installPendingApps(this.context);
                }

                // If the stored context is an Activity, it is finished after each completed
                // download.
                if (this.context instanceof Activity) {
                    ((Activity) this.context).finish();
                }
            }
        }
    }

    /**
     * Only prints the error. lastUpdateCheck is left unchanged, so the next checkInAppUpdate call
     * queries again.
     */
    static final class UpdateCheckFailureListener implements OnFailureListener {
        @Override
        public void onFailure(Exception e) {
            e.printStackTrace();
        }
    }
}
