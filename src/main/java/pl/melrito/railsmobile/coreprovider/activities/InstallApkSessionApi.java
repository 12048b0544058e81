/*
 * Installs a list of APK files one after another through the platform package installer, showing
 * progress and then a summary. onCreate turns a JSON array of file paths into URIs and starts the
 * first install. installCurrent streams each APK into a new session and commits it with a
 * PendingIntent back to this activity; onNewIntent reads the outcome and moves on to the next
 * package, shows the failure summary, or finishes. A timer posts tickTask to the UI thread every
 * three seconds so that an unanswered confirmation question skips ahead. currentIndex,
 * failureCount and questionIndex are shared by these paths.
 */
package pl.melrito.railsmobile.coreprovider.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.DateHelpers;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;

public class InstallApkSessionApi
extends Activity {
    /**
     * Install targets in the order given by PATH_LIST; currentIndex points into this list.
     */
    List<Uri> uris = new ArrayList<Uri>();
    /**
     * Stays -1 until the first installCurrent call, which increments before use, so the first
     * package is index 0.
     */
    int currentIndex = -1;
    private Timer timer;
    /**
     * Counts failed packages for the summary; aborted and timed-out packages are not counted.
     */
    private int failureCount = 0;
    /**
     * Cleared in onPause, for example while the installer's confirmation screen covers this one,
     * so tickTask does nothing then.
     */
    boolean resumed = true;
    /**
     * Index of the package whose user confirmation is pending, or -1 when none is; questionTime
     * holds when it was asked.
     */
    int questionIndex = -1;
    Date questionTime = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.install_apk_session_api);
        this.timer = new Timer();
        // The timer runs on its own background thread, so each tick only hands tickTask to the UI
        // thread. The first tick comes after 1 s, then one every 3 s.
        this.timer.schedule(new TimerTask(){

            @Override
            public void run() {
                InstallApkSessionApi.this.onTimerTick();
            }
        }, 1000, 3000);
        String pathListJson = this.getIntent().getStringExtra("PATH_LIST");
        if (pathListJson != null) {
            String[] paths = GsonHelper.getGson().fromJson(pathListJson, String[].class);
            PsLog.debug("InstallApkSessionApi", "Paths extra: " + pathListJson);
            for (String path : paths) {
                PsLog.debug("InstallApkSessionApi", "Path: " + path);
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(ContextHelper.getAppContext(), "pl.melrito.railsmobile.fileprovider", new File(path)) : Uri.parse("file://" + path);
                PsLog.debug("InstallApkSessionApi", "Uri: " + uri.getPath());
                this.uris.add(uri);
            }
        }
        PsLog.debug("InstallApkSessionApi", "Uri list size: " + this.uris.size());
        // With a null extra or an empty array the activity closes without starting any install.
        if (this.uris.size() > 0) {
            this.installCurrent();
        } else {
            PsLog.debug("InstallApkSessionApi", "Nothing to update");
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }

    // Advances to the next package and starts an install session for it.
    final void installCurrent() {
        PackageInstaller.Session session = null;
        try {
            // Incremented first, so every caller, including the failure paths below, advances to
            // the next package; each caller checks that one remains.
            ++this.currentIndex;
            TextView textView = (TextView)this.findViewById(R.id.textView);
            String progressFormat = this.getString(R.string.update_in_progress_module_from);
            // Shows a 1-based position: index 0 of 3 packages is formatted with 1 and 3.
            textView.setText(String.format(progressFormat, this.currentIndex + 1, this.uris.size()));
            Uri uri = this.uris.get(this.currentIndex);
            PackageInstaller packageInstaller = this.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            int sessionId = packageInstaller.createSession(sessionParams);
            session = packageInstaller.openSession(sessionId);
            // The APK must be fully written and its streams closed before commit.
            this.writeApkToSession(uri, session);
            Intent intent = new Intent(this, InstallApkSessionApi.class);
            intent.setAction("com.example.android.apis.content.SESSION_API_PACKAGE_INSTALLED");
            // The installer later fires this intent with its status extras added; the action lets
            // onNewIntent tell it apart.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            IntentSender intentSender = pendingIntent.getIntentSender();
            session.commit(intentSender);
            return;
        }
        catch (Exception e) {
            // The session is abandoned only for runtime exceptions and only once it has been
            // opened.
            if (e instanceof RuntimeException && session != null) {
                session.abandon();
            }
            PsLog.errorWithThrowable("InstallApkSessionApi", e.getMessage(), e);
            ++this.failureCount;
            PsLog.debug("InstallApkSessionApi", "Install session failed: " + e.getMessage() + " Path: " + this.uris.get(this.currentIndex).getPath());
            // Remaining packages are still tried. Example: 3 packages with a failure at index 1
            // gives 3 > 2, so index 2 is tried next; the summary appears only after the last one.
            if (this.uris.size() > 1 + this.currentIndex) {
                this.installCurrent();
                return;
            }
            this.showFailure();
            return;
        }
    }

    private void writeApkToSession(Uri uri, PackageInstaller.Session session) throws IOException {
        // A length of -1 tells the session the size is unknown; try-with-resources closes both
        // streams before the caller commits.
        try (OutputStream outputStream = session.openWrite("package", 0, -1);
             InputStream inputStream = this.getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[16384];
            int read;
            // read returns -1 at end of stream; a 0-byte read just loops again.
            while ((read = inputStream.read(buffer)) >= 0) {
                outputStream.write(buffer, 0, read);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Intents without this action, such as an ordinary relaunch, are ignored.
        if ("com.example.android.apis.content.SESSION_API_PACKAGE_INSTALLED".equals(intent.getAction())) {
            // This extra accompanies the pending-user-action status; here it is only logged.
            if (bundle.get("android.intent.extra.INTENT") != null) {
                PsLog.debug("InstallApkSessionApi", "onNewIntent - uri from list (" + this.currentIndex + "): " + this.uris.get(this.currentIndex).getPath());
            }
            // A missing status key reads as 0, which equals STATUS_SUCCESS.
            int status = bundle.getInt("android.content.pm.extra.STATUS");
            String statusMessage = bundle.getString("android.content.pm.extra.STATUS_MESSAGE");
            switch (status) {
                // The installer's confirmation screen is launched, and the final status for the
                // same package arrives here again later.
                case PackageInstaller.STATUS_PENDING_USER_ACTION: {
                    // The installer needs user confirmation; remember when it was asked.
                    this.questionIndex = this.currentIndex;
                    this.questionTime = DateHelpers.now();
                    PsLog.debug("InstallApkSessionApi", "Install question - (" + this.currentIndex + "): " + this.uris.get(this.currentIndex).getPath());
                    this.startActivity((Intent)bundle.get("android.intent.extra.INTENT"));
                    return;
                }
                case PackageInstaller.STATUS_FAILURE: 
                case PackageInstaller.STATUS_FAILURE_BLOCKED: 
                case PackageInstaller.STATUS_FAILURE_INVALID: 
                case PackageInstaller.STATUS_FAILURE_CONFLICT: 
                case PackageInstaller.STATUS_FAILURE_STORAGE: 
                case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE: {
                    // Clearing the pending question stops tickTask from acting on this package.
                    this.questionIndex = -1;
                    ++this.failureCount;
                    PsLog.debug("InstallApkSessionApi", "Install failed! " + status + ", " + statusMessage + " Path: " + this.uris.get(this.currentIndex).getPath());
                    if (this.uris.size() > 1 + this.currentIndex) {
                        this.installCurrent();
                        return;
                    }
                    this.showFailure();
                    return;
                }
                // Success moves on, or after the last package closes without the summary, even if
                // earlier packages failed.
                case PackageInstaller.STATUS_SUCCESS: {
                    this.questionIndex = -1;
                    PsLog.debug("InstallApkSessionApi", "Install succeeded - (" + this.currentIndex + "): " + this.uris.get(this.currentIndex).getPath());
                    if (this.uris.size() > 1 + this.currentIndex) {
                        this.installCurrent();
                        return;
                    }
                    this.finish();
                    return;
                }
                // Aborted, for example when the user declines. It does not raise failureCount;
                // after the last package the failure summary shows the earlier failures, if any,
                // else the activity closes.
                case PackageInstaller.STATUS_FAILURE_ABORTED: {
                    this.questionIndex = -1;
                    // True only when currentIndex is past the last index; with 2 packages,
                    // currentIndex 2 gives 2 < 3.
                    if (this.uris.size() < 1 + this.currentIndex) {
                        PsLog.debug("InstallApkSessionApi", "Close from aborted - (" + this.currentIndex + ")");
                        this.finish();
                        return;
                    }
                    PsLog.debug("InstallApkSessionApi", "Install aborted - (" + this.currentIndex + "): " + this.uris.get(this.currentIndex).getPath());
                    if (this.uris.size() > 1 + this.currentIndex) {
                        this.installCurrent();
                        return;
                    }
                    if (this.failureCount > 0) {
                        this.showFailure();
                        return;
                    }
                    this.finish();
                    return;
                }
            }
            // Any status not matched above falls out of the switch and is counted as a failure.
            this.questionIndex = -1;
            ++this.failureCount;
            PsLog.debug("InstallApkSessionApi", "Unrecognized status received from installer: " + status + " Path: " + this.uris.get(this.currentIndex).getPath());
            if (this.uris.size() > 1 + this.currentIndex) {
                this.installCurrent();
                return;
            }
            this.showFailure();
            return;
        }
    }

    private void showFailure() {
        // The close button only appears once every package has been attempted.
        this.findViewById(R.id.button).setVisibility(View.VISIBLE);
        this.findViewById(R.id.button).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                InstallApkSessionApi.this.finish();
            }
        });
        // The first number is the packages not counted as failed: 3 packages with 1 failure shows
        // 2 of 3, and aborted or timed-out packages are included in it.
        TextView textView = (TextView)this.findViewById(R.id.textView);
        String failFormat = this.getString(R.string.update_fail_modules_from);
        textView.setText(String.format(failFormat, this.uris.size() - this.failureCount, this.uris.size()));
        this.findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    // Moves on when a confirmation question has been pending for more than 5 seconds while resumed.
    private Runnable tickTask = new Runnable(){

        @Override
        public void run() {
            if (!InstallApkSessionApi.this.resumed) {
                return;
            }
            // This acts only while a question for a package at or before the current one is
            // pending. Every final status, and moving on from here, resets questionIndex to -1.
            if (InstallApkSessionApi.this.questionIndex <= -1 || InstallApkSessionApi.this.questionIndex > InstallApkSessionApi.this.currentIndex || InstallApkSessionApi.this.questionTime == null) {
                return;
            }
            // The age is wall-clock time since the question, including time spent paused, so a
            // tick soon after returning from a long-open installer screen can skip at once.
            // Example: asked at t=0 s, a tick at t=6 s compares against t=1 s and moves on; with 3
            // s ticks the wait is 5 to about 8 s.
            if (InstallApkSessionApi.this.questionTime.before(DateHelpers.addSeconds(DateHelpers.now(), -5))) {
                PsLog.debug("InstallApkSessionApi", "Timer_Tick go next - (" + InstallApkSessionApi.this.currentIndex + "): " + InstallApkSessionApi.this.uris.get(InstallApkSessionApi.this.currentIndex).getPath());
                InstallApkSessionApi.this.questionIndex = -1;
                if (InstallApkSessionApi.this.uris.size() > 1 + InstallApkSessionApi.this.currentIndex) {
                    InstallApkSessionApi.this.installCurrent();
                    return;
                }
                // A timeout on the last package closes the activity without showing the failure
                // summary.
                InstallApkSessionApi.this.finish();
            }
        }
    };

    /**
     * Called on the timer thread, so the check is posted to the UI thread, where the flags and
     * views are touched.
     */
    final void onTimerTick() {
        this.runOnUiThread(this.tickTask);
    }

}
