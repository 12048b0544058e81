/*
 * Stand-in for com.google.android.gms.vision.MultiProcessor of Google Play services Vision (the
 * camera's detector), which no registry serves. Only its factory, which gives each new item a
 * tracker, is used.
 */
package com.google.android.gms.vision;

public class MultiProcessor<T> {
    public interface Factory<T> {
        Tracker<T> create(T item);
    }
}
