package pl.melrito.railsmobile.coreprovider.helpers.shake;

/**
 * Called on the sensor thread each time a shake passes the cooldown.
 */
public interface ShakeDetector$OnShakeListener {
        void onShake();
    }
