/*
 * Stand-in for com.google.android.play.core.appupdate.AppUpdateManagerFactory (Play Core, the
 * Play Store's in-app update; an app store that no registry serves here). The store it hands out
 * always answers "no update available", so no update flow starts.
 */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManagerFactory {

    public static AppUpdateManager create(final Context context) {
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                return new Task<>(new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE));
            }

            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
                return info.isUpdateTypeAllowed(appUpdateType);
            }
        };
    }
}
