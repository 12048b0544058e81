/*
 * Stand-in for com.google.android.gms.vision.Tracker of Google Play services Vision (the camera's
 * detector), which no registry serves. The detector calls these for one tracked item; by default
 * they do nothing.
 */
package com.google.android.gms.vision;

public class Tracker<T> {
    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}
