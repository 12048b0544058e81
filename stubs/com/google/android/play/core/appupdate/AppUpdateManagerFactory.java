/*
 * Stand-in for com.google.android.play.core.appupdate.AppUpdateManagerFactory (Play Core, the
 * Play Store's in-app update; an app store that no registry serves here). The store it hands out
 * answers "no update available" unless a test's own call to setUpdateAvailable says otherwise.
 * Started update flows are counted, so a test can read that one began.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManagerFactory {
    private static volatile boolean updateAvailable = false;
    private static volatile int startedFlows = 0;

    public static AppUpdateManager create(final Context context) {
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                return new Task<>(new AppUpdateInfo(updateAvailable ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE));
            }

            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
                if (!info.isUpdateTypeAllowed(appUpdateType)) {
                    return false;
                }
                // No update screen opens in this stub, unlike Play Core.
                startedFlows++;
                return true;
            }
        };
    }

    /** Test hook: whether the store offers an update from now on; it also zeroes the flow count. */
    public static void setUpdateAvailable(boolean available) {
        updateAvailable = available;
        startedFlows = 0;
    }

    /** Test hook: how many update flows were started since the last setUpdateAvailable. */
    public static int getStartedFlows() {
        return startedFlows;
    }
}
