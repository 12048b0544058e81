/*
 * Supplies a MultiProcessor with a fresh BarcodeGraphic and BarcodeGraphicTracker for each newly
 * detected barcode, all sharing one overlay and the hosting context.
 */
package pl.melrito.railsmobile.coreprovider.barcode;

import android.content.Context;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import pl.melrito.railsmobile.coreprovider.barcode.ui.camera.GraphicOverlay;

class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private GraphicOverlay<BarcodeGraphic> overlay;
    private Context context;

    public BarcodeTrackerFactory(GraphicOverlay<BarcodeGraphic> overlay, Context context) {
        this.overlay = overlay;
        this.context = context;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        BarcodeGraphic graphic = new BarcodeGraphic(overlay);
        // Throws if the context does not implement BarcodeUpdateListener, because the tracker
        // constructor requires it.
        return new BarcodeGraphicTracker(overlay, graphic, context);
    }
}
