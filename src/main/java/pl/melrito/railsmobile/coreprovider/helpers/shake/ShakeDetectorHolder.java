/*
 * Keeps the detector, SensorManager and accelerometer in static fields shared by all activities,
 * creating them from the first activity passed to attach. Each attach picks a listener from
 * config: documentation when LICENCEAddDocumentation is set, else translation management when
 * AllowTranslationManage is set, else a listener that only logs. start and stop register and
 * unregister the detector, and both depend on attach having run, since the manager stays null
 * until then.
 */
package pl.melrito.railsmobile.coreprovider.helpers.shake;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Window;

import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;

/** Holds a single ShakeDetector whose listener follows the last attached activity. */
public class ShakeDetectorHolder {
    private static SensorManager sensorManager = null;
    private static Sensor sensor = null;
    private static ShakeDetector detector = null;
    private static ShakeDetector.OnShakeListener defaultListener =
            () -> PsLog.info("ShakeDetector", "Inny listener.");

    public static ShakeDetector attach(Activity activity, Window window) {
        if (detector == null) {
            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            // getDefaultSensor returns null on a device without an accelerometer.
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            detector = new ShakeDetector();
        }
        if (ConfigHelper.getConfig().checkResources("LICENCEAddDocumentation")) {
            detector.setOnShakeListener(new OnShakeListenerDocumentation(activity, window));
        } else if (ConfigHelper.getConfig().checkResources("AllowTranslationManage")) {
            detector.setOnShakeListener(new OnShakeListenerTranslationManage(activity, window));
        } else detector.setOnShakeListener(defaultListener);
        return detector;
    }

    public static void start() {
        // Should be balanced by stop, because the detector stays registered with the sensor until
        // then.
        sensorManager.registerListener(detector, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public static void stop() {
        sensorManager.unregisterListener(detector);
    }
}
