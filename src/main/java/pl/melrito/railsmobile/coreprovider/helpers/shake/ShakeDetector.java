/*
 * Turns accelerometer readings into shake events. Each reading's magnitude is measured in
 * multiples of Earth gravity, and a reading above 2.4 g calls the listener unless an event fired
 * less than 500 ms earlier. The debounce time is static, so every ShakeDetector instance shares
 * it.
 */
package pl.melrito.railsmobile.coreprovider.helpers.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.4f;
    private static final int SHAKE_SLOP_TIME_MS = 500;
    private static long lastShakeTime;
    private OnShakeListener listener;

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // While no listener is set, readings are ignored entirely and do not touch the debounce
        // time.
        if (listener != null) {
            float gForce = calculateAcceleration(event);
            long now = System.currentTimeMillis();
            if (gForce > SHAKE_THRESHOLD_GRAVITY) {
                // Dropped readings leave lastShakeTime unchanged. A shake at 1000 ms fires, one at
                // 1400 ms is dropped, and one at 1500 ms fires again.
                if (lastShakeTime + SHAKE_SLOP_TIME_MS > now) {
                    return;
                }
                lastShakeTime = now;
                listener.onShake();
            }
        }
    }

    /**
     * Expects x, y and z in m/s² as the first three values. A phone at rest reads about 1.0, since
     * (0, 0, 9.81) gives 1.0, so passing 2.4 takes roughly 23.5 m/s² overall.
     */
    private static float calculateAcceleration(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        x = x / SensorManager.GRAVITY_EARTH;
        y = y / SensorManager.GRAVITY_EARTH;
        z = z / SensorManager.GRAVITY_EARTH;

        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
