/*
 * Keeps application-wide static state and runs shared startup for every app that calls init. init
 * stores the Application, sends a non-main app without a stored user to the main package's
 * launcher and exits, registers a receiver for the suite-wide exit broadcast, then configures ACRA
 * crash reporting and display scaling. The device identifier is looked up on first request and
 * cached in a static field, falling back to ANDROID_ID when the telephony id is unavailable.
 */
package pl.melrito.railsmobile.coreprovider;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;

import pl.melrito.railsmobile.coreprovider.activities.BaseMenuActivity;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.DisplayMetricsHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;
import pl.melrito.railsmobile.coreprovider.services.CrashReportSenderFactory;

public class CommonApplication {

    private static Application application = null;
    /**
     * "Unknown" marks an identifier not yet loaded; getDeviceId retries the lookup while it holds
     * that value.
     */
    private static String deviceId = "Unknown";

    /**
     * setApplication must run first because the checks below read the stored application; a null
     * factory class selects CrashReportSenderFactory.
     */
    public static void init(@NonNull Application application, @Nullable Class reportSenderFactoryClass) {
        setApplication(application);
        try {
            // Only when no user is stored and this is not the main package; if the main package is
            // not installed the intent is null and startup continues.
            if (UserContext.loadCurrentUser() == null && !CommonApplication.application.getPackageName().equals("pl.melrito.railsmobile")) {
                // jeśli jesteśmy cieniem i to jeszcze poczatkowe uruchenienie czyli nie ma UserContext
                Intent launchIntent = CommonApplication.application.getPackageManager().getLaunchIntentForPackage("pl.melrito.railsmobile");
                if (launchIntent != null) {//null pointer check in case package name was not found
                    // Required because the activity is started from the Application context rather
                    // than from an Activity.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CommonApplication.application.startActivity(launchIntent);
                    // Ends the process here, so the receiver, ACRA and display setup below never
                    // run in this case.
                    System.exit(0);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A registration failure is printed and ignored so crash reporting is still set up.
        try {
            registerExitReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final CoreConfigurationBuilder builder = new CoreConfigurationBuilder(application);
        builder.setReportSenderFactoryClasses(reportSenderFactoryClass == null ? CrashReportSenderFactory.class : reportSenderFactoryClass);
        ACRA.init(application, builder);
        DisplayMetricsHelper.applyDisplayScale(application);
    }

    public static Application getApplication() {
        return application;
    }

    static void setApplication(Application application) {
        CommonApplication.application = application;
    }

    /**
     * On API 23+ with READ_PHONE_STATE denied it uses ANDROID_ID; otherwise it tries the telephony
     * id and falls back to ANDROID_ID when that is null, empty or throws.
     */
    private static void loadDeviceId() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(ContextHelper.getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                    deviceId = getAndroidId();
                    return;
                }
            }

            TelephonyManager telephonyManager = (TelephonyManager) ContextHelper.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            // This local shadows the static field, which is why the assignments below qualify it
            // with the class name.
            String deviceId = null;
            try {
                deviceId = telephonyManager.getDeviceId();
            } catch (Exception e) {
                PsLog.error("getDeviceId", "Error with getImei: " + e.getMessage());
                e.printStackTrace();
            }
            if (deviceId != null && !deviceId.isEmpty()) {
                CommonApplication.deviceId = deviceId;
            } else {
                CommonApplication.deviceId = getAndroidId();
            }


        } catch (Exception e) {
            // Any other failure leaves deviceId as "Unknown", so the next getDeviceId call
            // retries.
            e.printStackTrace();
        }
    }

    /**
     * The suppression relies on loadDeviceId checking READ_PHONE_STATE before touching the
     * telephony id.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId() {
        if ("Unknown".equals(deviceId)) {
            loadDeviceId();
        }
        return deviceId;
    }


    /**
     * One shared instance, so the register and unregister calls refer to the same receiver.
     */
    static BroadcastReceiver exitReceiver = new ExitReceiver();

    public static String getAndroidId() {
        return Settings.Secure.getString(ContextHelper.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static void registerExitReceiver() {
        // Only apps holding the suite's signature permission may send it.
        ContextHelper.getAppContext().registerReceiver(exitReceiver, new IntentFilter("pl.melrito.railsmobile.exitFromAllAplications"),
                "pl.melrito.railsmobile.permission.EXIT_FROM_ALL_APPLICATIONS", null);
    }

    static void unregisterExitReceiver() {
        ContextHelper.getAppContext().unregisterReceiver(exitReceiver);
    }

    static final class ExitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("pl.melrito.railsmobile.exitFromAllAplications")) {
                // With LOGOUT set the stored user is cleared in every app; the main package stays
                // running, others go on to close.
                if (intent.getBooleanExtra("LOGOUT", false)) {
                    UserContext.clearCurrentUser();
                    if (CommonApplication.getApplication().getApplicationInfo().packageName.equals("pl.melrito.railsmobile")) {
                        //JESLI JESTESMY MATK AMI NIE ZAMONMUJEMY AUTOMATYCZNIE
                        return;
                    }
                }
                Activity activity = BaseMenuActivity.getCurrentActivity();
                // Unregistered before finishing so the receiver is not left registered while the
                // process shuts down.
                CommonApplication.unregisterExitReceiver();
                if (activity != null) {
                    // finishAndRemoveTask needs API 21 and also removes the task from recents;
                    // older versions use finishAffinity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        PsLog.debug("CommonApplication", "onReceive: EXIT_FROM_ALL_APLICATIONS  finishAndRemoveTask");
                        activity.finishAndRemoveTask();
                    } else {
                        PsLog.debug("CommonApplication", "onReceive: EXIT_FROM_ALL_APLICATIONS  finishAffinity");
                        activity.finishAffinity();
                    }
                } else {
                    PsLog.debug("CommonApplication", "onReceive: EXIT_FROM_ALL_APLICATIONS  ");
                }
                // The process is ended even when no activity is current.
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }
}
