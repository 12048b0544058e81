package pl.melrito.railsmobile.coreprovider.barcode.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A view drawn over the camera preview that holds the graphics of the items being tracked. The
 * trackers add and remove graphics from the detector's thread, so the set is guarded by a lock,
 * and each change asks for a redraw.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    private final Object lock = new Object();
    /**
     * A HashSet holds each graphic once: adding the same graphic twice keeps one copy. Drawing
     * order among graphics is not fixed.
     */
    private final Set<T> graphics = new HashSet<>();

    /**
     * One item drawn on the overlay, in the preview's coordinates.
     */
    public static abstract class Graphic {
        private GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /**
         * Maps a preview x to the overlay. No camera source sets a preview size of its own, so the
         * preview and the overlay share one coordinate space.
         */
        public float translateX(float x) {
            // The identity mapping, since both spaces are the same; 120 maps to 120.
            return x;
        }

        public float translateY(float y) {
            return y;
        }

        public void postInvalidate() {
            overlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from the detector's thread. postInvalidate runs outside the lock because it only
     * schedules onDraw on the UI thread.
     */
    public void add(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(T graphic) {
        synchronized (lock) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The lock is held for the whole loop, so an add or remove from the detector waits instead
        // of changing the set mid-iteration.
        synchronized (lock) {
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
