/*
 * Checks the barcode tracking chain without a camera. BarcodeTrackerFactory creates a tracker for
 * a detected code, and the tracker tells the hosting context of the new code and places a graphic
 * for it in the GraphicOverlay. The overlay then draws that graphic onto a canvas. RecordingCanvas
 * captures the rectangles and text drawn, so the box and the label position can be compared with
 * the code's corner points.
 */
package pl.melrito.railsmobile.coreprovider.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.melrito.railsmobile.coreprovider.barcode.ui.camera.GraphicOverlay;

@RunWith(RobolectricTestRunner.class)
public class CoreUiBarcodeTest {

    /** The screen that hosts the scanner: it is told of each new code. */
    static class ScannerHost extends ContextWrapper implements BarcodeGraphicTracker.BarcodeUpdateListener {
        final List<Barcode> detected = new ArrayList<>();

        ScannerHost(Context base) {
            super(base);
        }

        @Override
        public void onBarcodeDetected(Barcode barcode) {
            detected.add(barcode);
        }
    }

    /** Keeps what the overlay draws. */
    static class RecordingCanvas extends Canvas {
        final List<RectF> boxes = new ArrayList<>();
        final List<String> labels = new ArrayList<>();

        @Override
        public void drawRect(RectF rect, Paint paint) {
            // The rect is copied because the caller may reuse the same RectF object for a later
            // draw.
            boxes.add(new RectF(rect));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Text and position are joined into one string, so a single assertion checks both.
            labels.add(text + " @" + x + "," + y);
        }
    }

    @Test
    public void detectedBarcodeReachesTheListenerAndIsDrawnWhileInView() {
        ScannerHost host = new ScannerHost(RuntimeEnvironment.getApplication());
        GraphicOverlay<BarcodeGraphic> overlay = new GraphicOverlay<>(host, null);
        Barcode barcode = new Barcode();
        barcode.rawValue = "5901234123457";
        barcode.cornerPoints = new Point[]{new Point(10, 20), new Point(110, 22), new Point(108, 70), new Point(12, 68)};

        // As the detector does: a tracker for the new code, then its first frame.
        Tracker<Barcode> tracker = new BarcodeTrackerFactory(overlay, host).create(barcode);
        tracker.onNewItem(7, barcode);
        tracker.onUpdate(null, barcode);

        assertEquals(Collections.singletonList(barcode), host.detected);
        RecordingCanvas canvas = new RecordingCanvas();
        overlay.draw(canvas);
        // The box spans the corner points' extremes, x from 10 to 110 and y from 20 to 70. The
        // label is drawn at the left edge 10 and the bottom 70.
        assertEquals(Collections.singletonList(new RectF(10, 20, 110, 70)), canvas.boxes);
        assertEquals(Collections.singletonList("5901234123457 @10.0,70.0"), canvas.labels);

        // Out of view: no longer drawn; seen again: drawn again, and the listener is not told twice.
        tracker.onMissing(null);
        RecordingCanvas missing = new RecordingCanvas();
        overlay.draw(missing);
        assertTrue(missing.boxes.isEmpty());
        tracker.onUpdate(null, barcode);
        RecordingCanvas back = new RecordingCanvas();
        overlay.draw(back);
        assertEquals(1, back.boxes.size());
        // detected still has one entry: the repeated onUpdate redraws the code but does not notify
        // the host again.
        assertEquals(1, host.detected.size());
    }
}
