/*
 * Wraps android.util.Log, adding "psmrails_" to the front of every tag and returning Log's result.
 * For example, debug("PackageHelper", msg) logs under "psmrails_PackageHelper". The two Ignored
 * methods drop their input and return -1, so calls through them write nothing.
 */
package pl.melrito.railsmobile.coreprovider.helpers;

import android.util.Log;

public class PsLog {
    private static final String PS_LOG_PREFIX = "psmrails_";
    public static int verbose(String tag, String msg) {
        tag = PS_LOG_PREFIX + tag;
        return Log.v(tag, msg);
    }

    public static int debug(String tag, String msg) {
        tag = PS_LOG_PREFIX + tag;
        return Log.d(tag, msg);
    }

    public static int debugWithThrowable(String tag, String msg, Throwable throwable) {
        tag = PS_LOG_PREFIX + tag;
        return Log.d(tag, msg, throwable);
    }

    public static int info(String tag, String msg) {
        tag = PS_LOG_PREFIX + tag;
        return Log.i(tag, msg);
    }

    public static int warning(String tag, String msg) {
        tag = PS_LOG_PREFIX + tag;
        return Log.w(tag, msg);
    }

    public static int error(String tag, String msg) {
        tag = PS_LOG_PREFIX + tag;
        return Log.e(tag, msg);
    }

    public static int errorWithThrowable(String tag, String msg, Throwable throwable) {
        tag = PS_LOG_PREFIX + tag;
        return Log.e(tag, msg, throwable);
    }

    public static int infoWithThrowableIgnored(String tag, String msg, Throwable throwable) {
        return -1;
    }

    /**
     * NotificationHelper and PackageHelper pass formatted messages here, and none of them is
     * written.
     */
    public static int logIgnored(String tag, String msg) {
        return -1;
    }
}
