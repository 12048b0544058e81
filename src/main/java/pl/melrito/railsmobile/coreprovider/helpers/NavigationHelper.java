/*
 * Restarts the app by launching its main activity in a fresh, cleared task and then ending the
 * current process.
 */
package pl.melrito.railsmobile.coreprovider.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class NavigationHelper {
    public static void restartApp(Context context) {
        try {
            Intent mStartActivity = new Intent();
            ComponentName componentName = new ComponentName("pl.melrito.railsmobile", "pl.melrito.railsmobile.activities.MainActivity");
            mStartActivity.setComponent(componentName);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(mStartActivity);
            // The process ends right after the start request. If building or starting the intent
            // throws, the exit is skipped, and the error is shown in a toast and logged.
            System.exit(0);
        } catch (Exception e) {
            ToastHelper.showExceptionToast(e);
            e.printStackTrace();
        }
    }
}
