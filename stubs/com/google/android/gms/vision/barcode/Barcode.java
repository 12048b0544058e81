/*
 * Stand-in for com.google.android.gms.vision.barcode.Barcode of Google Play services Vision (the
 * camera's barcode detector), which no registry serves. A detected code: its raw value and the
 * corner points it was seen at, with the bounding box the real class derives from them.
 */
package com.google.android.gms.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;

public class Barcode {
    public String rawValue;
    public Point[] cornerPoints;

    public Rect getBoundingBox() {
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
        for (Point point : cornerPoints) {
            left = Math.min(left, point.x);
            top = Math.min(top, point.y);
            right = Math.max(right, point.x);
            bottom = Math.max(bottom, point.y);
        }
        return new Rect(left, top, right, bottom);
    }
}
