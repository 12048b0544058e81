/*
 * Stand-in for com.google.android.gms.vision.Detector of Google Play services Vision (the camera's
 * detector), which no registry serves. Only the type of one frame's detections is used.
 */
package com.google.android.gms.vision;

public abstract class Detector<T> {
    public static class Detections<T> {
    }
}
