/*
 * Draws one tracked barcode on a camera overlay as a colored rectangle with its raw value, the
 * text baseline on the box's bottom edge. The detector side hands in the barcode through
 * setBarcode, which requests a redraw, and draw reads it later. Each instance picks a random color
 * once, when created.
 */
package pl.melrito.railsmobile.coreprovider.barcode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.Random;

import pl.melrito.railsmobile.coreprovider.barcode.ui.camera.GraphicOverlay;

public class BarcodeGraphic extends GraphicOverlay.Graphic {

    public static final int[] COLORS = { Color.BLACK, Color.BLUE, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.YELLOW };
    /**
     * Shared by all instances and overwritten with a random index from 0 to 6 by each new graphic;
     * the color is copied into the paints, so later changes leave existing graphics unchanged.
     */
    public static int colorIndex = 0;

    private Paint boxPaint;
    private Paint textPaint;
    /**
     * Volatile because setBarcode writes it and draw reads it, possibly on different threads.
     */
    private volatile Barcode barcode;
    private int trackingId;

    BarcodeGraphic(GraphicOverlay overlay) {
        super(overlay);
        Random rand = new Random();
        colorIndex = rand.nextInt(COLORS.length);

        int selectedColor = COLORS[colorIndex];

        boxPaint = new Paint();
        boxPaint.setColor(selectedColor);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(4.0f);

        textPaint = new Paint();
        textPaint.setColor(selectedColor);
        textPaint.setTextSize(36.0f);
    }

    public void setTrackingId(int trackingId) {
        this.trackingId = trackingId;
    }

    public Barcode getBarcode() {
        return barcode;
    }

    /**
     * Updates the barcode instance from the detection of the most recent frame.  Invalidates the
     * relevant portions of the overlay to trigger a redraw.
     */
    void setBarcode(Barcode barcode) {
        this.barcode = barcode;
        postInvalidate();
    }

    /**
     * Draws the barcode's bounding box and value on the supplied canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        // Reads the field once so a concurrent setBarcode cannot change it between the null check
        // and drawing.
        Barcode barcode = this.barcode;
        if (barcode == null) {
            return;
        }

        // Draws the bounding box around the barcode.
        RectF rect = new RectF(barcode.getBoundingBox());
        // The integer bounding box was copied into a RectF so each edge can hold the float result
        // of the overlay translation.
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, boxPaint);

        canvas.drawText(barcode.rawValue, rect.left, rect.bottom, textPaint);
    }
}
