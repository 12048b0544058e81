/*
 * Tests InstallApkSessionApi, the screen that installs a JSON list of APK paths one after another
 * and shows its progress as module n of total. apk() writes a small file into a folder under
 * Downloads and returns its path. installResult() builds the status intent the installer answers
 * with, and the tests deliver it through controller.newIntent because the screen is launched
 * singleTop. To cover an installer question left unanswered, the second test sets questionTime and
 * calls onTimerTick directly.
 */
package pl.melrito.railsmobile.coreprovider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInstaller;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.helpers.DateHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * mkdirs creates the folder, which a fresh emulated storage does not have. The file holds four
     * fixed bytes, and only its path is used by these tests.
     */
    private static String apk(String name) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "mRailsAPK/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0x50, 0x4b, 3, 4});
        }
        return file.getAbsolutePath();
    }

    /**
     * EXTRA_STATUS decides how the screen treats the answer; the status message just repeats the
     * number.
     */
    private static Intent installResult(int status) {
        return new Intent("com.example.android.apis.content.SESSION_API_PACKAGE_INSTALLED")
                .putExtra(PackageInstaller.EXTRA_STATUS, status)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "status " + status);
    }

    /**
     * Two packages: the first fails, which moves progress to 2 of 2, and the second is aborted.
     * The screen must stay open, report 1 failed of 2 and show the button, so an abort on the last
     * package does not hide the earlier failure.
     */
    @Test
    public void batchInstallReportsAFailedPackageEvenWhenTheLastIsAborted() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), InstallApkSessionApi.class)
                .putExtra("PATH_LIST", "[\"" + apk("mRails_RST.apk") + "\",\"" + apk("mRails_RUT.apk") + "\"]");
        ActivityController<InstallApkSessionApi> controller = Robolectric.buildActivity(InstallApkSessionApi.class, start).setup();
        InstallApkSessionApi activity = controller.get();
        // singleTop is checked first because the installer's answers only reach this same instance
        // through onNewIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode);
        TextView text = activity.findViewById(R.id.textView);
        assertEquals(activity.getString(R.string.update_in_progress_module_from, 1, 2), text.getText().toString());

        // the installer's answers come back to the same (singleTop) screen
        controller.newIntent(installResult(PackageInstaller.STATUS_FAILURE));
        assertEquals(activity.getString(R.string.update_in_progress_module_from, 2, 2), text.getText().toString());
        controller.newIntent(installResult(PackageInstaller.STATUS_FAILURE_ABORTED));

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.update_fail_modules_from, 1, 2), text.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button).getVisibility());
    }

    /**
     * Three packages. The first answer asks for user action, and the question time is moved 6 s
     * into the past. The first tick moves on to package 2 of 3. A second tick must keep waiting
     * for that package's answer and not skip ahead to 3.
     */
    @Test
    public void afterAnUnansweredQuestionTheNextPackageIsStillAwaited() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), InstallApkSessionApi.class)
                .putExtra("PATH_LIST", "[\"" + apk("mRails_RST.apk") + "\",\"" + apk("mRails_RUT.apk") + "\",\"" + apk("mRails_AOM.apk") + "\"]");
        ActivityController<InstallApkSessionApi> controller = Robolectric.buildActivity(InstallApkSessionApi.class, start).setup();
        InstallApkSessionApi activity = controller.get();
        TextView text = activity.findViewById(R.id.textView);
        controller.newIntent(installResult(PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, new Intent("android.content.pm.action.CONFIRM_INSTALL")));
        // the installer's question was asked 6 s ago and is still unanswered
        activity.questionTime = DateHelpers.addSeconds(DateHelpers.now(), -6);

        activity.onTimerTick();
        // Drains the work the tick posts to the main thread before the progress text is read.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.update_in_progress_module_from, 2, 3), text.getText().toString());
        // the second package's result has not come yet
        activity.onTimerTick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.update_in_progress_module_from, 2, 3), text.getText().toString());
    }
}
