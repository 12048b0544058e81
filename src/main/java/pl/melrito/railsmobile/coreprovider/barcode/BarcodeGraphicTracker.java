/*
 * Connects one barcode tracked by the Mobile Vision detector to its BarcodeGraphic. The hosting
 * activity hears about each new barcode, each update shows and moves the graphic, and a loss or
 * the end of tracking removes it from the overlay.
 */
package pl.melrito.railsmobile.coreprovider.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

import pl.melrito.railsmobile.coreprovider.barcode.ui.camera.GraphicOverlay;

public class BarcodeGraphicTracker extends Tracker<Barcode> {
    private GraphicOverlay<BarcodeGraphic> overlay;
    private BarcodeGraphic graphic;
    private BarcodeUpdateListener listener;

    BarcodeGraphicTracker(GraphicOverlay<BarcodeGraphic> overlay, BarcodeGraphic graphic, Context context) {
        this.overlay = overlay;
        this.graphic = graphic;
        // The context doubles as the listener, so construction fails with a RuntimeException when
        // it does not implement BarcodeUpdateListener.
        if (context instanceof BarcodeUpdateListener) {
            this.listener = (BarcodeUpdateListener) context;
        } else {
            throw new RuntimeException("Hosting activity must implement BarcodeUpdateListener");
        }
    }

    @Override
    public void onNewItem(int trackingId, Barcode item) {
        this.graphic.setTrackingId(trackingId);
        // The graphic has no barcode yet, so it draws nothing until the first onUpdate sets one.
        this.listener.onBarcodeDetected(item);
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detectionResults, Barcode item) {
        this.overlay.add(this.graphic);
        this.graphic.setBarcode(item);
    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detectionResults) {
        this.overlay.remove(this.graphic);
    }

    @Override
    public void onDone() {
        this.overlay.remove(this.graphic);
    }

    public interface BarcodeUpdateListener {

         void onBarcodeDetected(Barcode barcode);
    }
}
