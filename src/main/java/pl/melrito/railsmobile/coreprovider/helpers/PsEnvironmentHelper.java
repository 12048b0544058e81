package pl.melrito.railsmobile.coreprovider.helpers;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders on the external storage: mRails/ with output (printouts), export (database
 * copies), video and logs.
 */
public class PsEnvironmentHelper {

    public static String getStorageDirectory() {
        // Each getter creates its folder when it is missing.
        return dir(new File(Environment.getExternalStorageDirectory(), "mRails")).getAbsolutePath();
    }

    public static File getOutputDirectory() {
        return dir(new File(getStorageDirectory(), "output"));
    }

    public static File getExportDir() {
        return dir(new File(getStorageDirectory(), "export"));
    }

    public static File getVideoDir() {
        return dir(new File(getStorageDirectory(), "video"));
    }

    public static String getLogsPath() {
        return dir(new File(getStorageDirectory(), "logs")).getAbsolutePath();
    }

    /**
     * The logs folder with a trailing separator, so a file name can be appended directly.
     */
    public static String getLogDirPath() {
        // Gives e.g. ".../mRails/logs/".
        return getLogsPath() + File.separator;
    }

    private static File dir(File dir) {
        // mkdirs() also creates missing parents, so a subfolder works even before mRails exists.
        // Its result is not checked, so the returned folder can still be missing.
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }
}
