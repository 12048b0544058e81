/*
 * An ImageView drawn through a matrix that fits its bitmap inside the view and then lets the user
 * drag and pinch-zoom it, keeping each pan inside computed limits. onMeasure builds the fitted,
 * centred transform, stores it as baseMatrix and resets zoomScale to 1. The touch listener feeds
 * every event to the nested ScaleListener first, then handles drags and taps.
 * ScaleListener.onScale and scaleBy apply scale factors to drawMatrix with zoomScale clamped to
 * [minZoom, maxZoom], and after each zoom change they recompute maxTransX and maxTransY, the
 * limits used for panning. zoomPreset restarts from baseMatrix and jumps to a fixed zoom that
 * depends on orientation.
 */
package pl.melrito.railsmobile.coreprovider.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView  {

    Context context;

    /**
     * Refreshed after each touch event, button zoom and preset; true while zoomScale equals
     * minZoom.
     */
    public boolean atMinZoom = true;

    ScaleGestureDetector scaleDetector;

    /**
     * drawMatrix is the live transform that gets drawn; each change is followed by setImageMatrix.
     */
    Matrix drawMatrix = new Matrix();
    /**
     * The fitted, centred transform saved in onMeasure; zoomPreset starts from a copy of it.
     */
    Matrix baseMatrix = new Matrix();

    // 0 - none, 1 - drag, 2 - scale
    int touchMode = 0;

    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();

    float minZoom = 1f;
    float maxZoom = 4f;
    /**
     * A multiplier on top of the fit scale; scaleBy and onScale clamp it to [minZoom, maxZoom].
     */
    float zoomScale = 1f;

    /**
     * viewWidth and viewHeight come from the last measure, imageOffsetX and imageOffsetY are the
     * margins on each side of the fitted image, and contentWidth and contentHeight are the fitted
     * image size; the translation is kept between -maxTrans and 0.
     */
    float viewHeight, viewWidth, imageOffsetY, imageOffsetX, maxTransX, maxTransY, contentWidth, contentHeight, bitmapWidth, bitmapHeight;

    /**
     * Called with every touch event after the scale detector; its return value is ignored.
     */
    OnTouchListener userTouchListener = null;

    /**
     * Reused buffer for Matrix.getValues, so no array is allocated per event.
     */
    float[] matrixValues;

    /**
     * Records whether the last zoomPreset call was aligned; read through isZoomAligned.
     */
    boolean zoomAligned;

    public ZoomableImageView(Context context, AttributeSet attrs) {

        super(context, attrs);
        super.setClickable(true);

        this.context = context;

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));

        // This translate is replaced once onMeasure calls setScale.
        drawMatrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(drawMatrix);
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The detector runs first, so onScaleBegin can set touchMode to 2 before the
                // switch below reads it.
                scaleDetector.onTouchEvent( event);

                if (userTouchListener != null)
                    userTouchListener.onTouch(v, event);

                // x and y are the current translation, i.e. the left and top of the drawn image.
                drawMatrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];

                PointF currentDetachedTouchLocation = new PointF(event.getX(), event.getY());
                switch (event.getActionMasked() ) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(event.getX(), event.getY());
                        startTouch.set(lastTouch);
                        touchMode = 1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Pans only while pinching or when zoomed past minZoom; at the fitted size
                        // a one-finger drag is ignored.
                        if(touchMode == 2 || (touchMode == 1 && (zoomScale > minZoom))){
                            float deltaX = currentDetachedTouchLocation.x - lastTouch.x;
                            float deltaY = currentDetachedTouchLocation.y - lastTouch.y;
                            // Each delta is cut so the translation stays in [-maxTrans, 0]; e.g.
                            // y=-50, maxTransY=200 and deltaY=-180 would reach -230, so deltaY
                            // becomes -150 and y stops at -200.
                            float scaleWidth = Math.round(contentWidth * zoomScale);
                            float scaleHeight = Math.round(contentHeight * zoomScale);
                            // If the zoomed image is narrower than the view, horizontal movement
                            // is dropped; the next branch does the same vertically when it is
                            // shorter.
                            if (scaleWidth < viewWidth) {
                                deltaX = 0;
                                if (y + deltaY > 0)
                                    deltaY = -y;
                                else if (y + deltaY < -maxTransY)
                                    deltaY = -(y + maxTransY);
                            } else if (scaleHeight < viewHeight) {
                                deltaY = 0;
                                if (x + deltaX > 0)
                                    deltaX = -x;
                                else if (x + deltaX < -maxTransX)
                                    deltaX = -(x + maxTransX);
                            } else {
                                if (x + deltaX > 0)
                                    deltaX = -x;
                                else if (x + deltaX < -maxTransX)
                                    deltaX = -(x + maxTransX);

                                if (y + deltaY > 0)
                                    deltaY = -y;
                                else if (y + deltaY < -maxTransY)
                                    deltaY = -(y + maxTransY);
                            }
                            drawMatrix.postTranslate(deltaX, deltaY);
                            // lastTouch moves only when a pan is applied, so each delta is
                            // measured from the previous applied position.
                            lastTouch.set( currentDetachedTouchLocation.x, currentDetachedTouchLocation.y);
                        }
                        break;

                    // A second finger switches to scale mode and resets the reference points to
                    // the current primary pointer.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        lastTouch.set(event.getX(), event.getY());
                        startTouch.set(lastTouch);
                        touchMode = 2;
                        break;
                    case MotionEvent.ACTION_UP:
                        touchMode = 0;
                        // Release within 3 px of the down point on both axes counts as a tap, e.g.
                        // 2 px right and 1 px down calls performClick.
                        int xDiff = (int)Math.abs(currentDetachedTouchLocation.x - startTouch.x);
                        int yDiff = (int)Math.abs(currentDetachedTouchLocation.y - startTouch.y);
                        if (xDiff < 3 && yDiff < 3){
                            performClick();
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // After any finger lifts, moves are ignored until the next ACTION_DOWN,
                        // because ACTION_MOVE needs touchMode 1 or 2.
                        touchMode = 0;
                        break;
                }

                // Applies translations from this event and any scaling done by onScale, which does
                // not push the matrix itself.
                setImageMatrix(drawMatrix);
                invalidate();
                if(zoomScale == minZoom)
                    atMinZoom = true;
                else
                    atMinZoom = false;
                // Always consumes the event, so the view receives every later event of the
                // gesture.
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap is ignored, keeping the previous image and its dimensions.
        if(bm != null) {
            try {
                super.setImageBitmap(bm);
                // These sizes feed the fit scale in onMeasure.
                bitmapWidth = bm.getWidth();
                bitmapHeight = bm.getHeight();
            }
            catch (Exception e){
                ToastHelper.showExceptionToast(e);
            }
        }
    }

    public void setUserTouchListener(OnTouchListener listener){
        userTouchListener = listener;
    }

    public void setMaxZoom(float zoom){
        maxZoom = zoom;
    }

    public void zoomIn() {
        // Each call multiplies the zoom, e.g. 1 gives 1.3, then 1.69; zoomOut uses 0.7 and is
        // clamped at minZoom.
        scaleBy(1.3f);
    }

    public void zoomOut() {
        scaleBy(0.7f);
    }

    public void zoomInAligned() {
        zoomPreset(true);
    }

    public void zoomInCentered() {
        zoomPreset(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Fit example: view 1080x1920 with bitmap 2000x1000 gives scaleX 0.54 and scaleY 1.92, so
        // scale 0.54 and a drawn height of 540.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        float scaleX = viewWidth / bitmapWidth;
        float scaleY = viewHeight / bitmapHeight;
        float scale = Math.min(scaleX, scaleY);
        drawMatrix.setScale(scale, scale);

        setImageMatrix(drawMatrix);
        // Every measure pass resets the zoom and discards any pan.
        zoomScale = 1f;

        // Continuing the example, imageOffsetY is (1920-540)/2 = 690 and imageOffsetX is 0, which
        // centres the image.
        imageOffsetY = viewHeight - (scale * bitmapHeight);
        imageOffsetX = viewWidth - (scale * bitmapWidth);

        imageOffsetY /= 2;
        imageOffsetX /= 2;

        drawMatrix.postTranslate(imageOffsetX, imageOffsetY);

        contentWidth = viewWidth - (2 * imageOffsetX);
        contentHeight = viewHeight - (2 * imageOffsetY);

        // Equals contentWidth*zoomScale - viewWidth, the overhang of the zoomed image; in the
        // example, maxTransY at zoom 2 is 1080-1920 = -840.
        maxTransX = (viewWidth * zoomScale) - viewWidth - (2 * imageOffsetX * zoomScale);
        maxTransY = (viewHeight * zoomScale) - viewHeight - (2 * imageOffsetY * zoomScale);

        setImageMatrix(drawMatrix);

        // A copy, so later changes to drawMatrix leave the fitted transform intact.
        baseMatrix = new Matrix(drawMatrix);
        atMinZoom = true;
    }

    private void scaleBy(float scale){
        float startZoom = zoomScale;
        // Clamping example: at 3.5 a 1.3 step would give 4.55, so zoomScale becomes 4 and scale
        // becomes 4/3.5 ≈ 1.143, reaching the limit exactly.
        zoomScale *= scale;

        if(zoomScale > maxZoom){
            zoomScale = maxZoom;
            scale = maxZoom / startZoom;
        }
        else if(zoomScale < minZoom){
            zoomScale = minZoom;
            scale = minZoom / startZoom;
        }

        maxTransX = (viewWidth * zoomScale) - viewWidth - (2 * imageOffsetX * zoomScale);
        maxTransY = (viewHeight * zoomScale) - viewHeight - (2 * imageOffsetY * zoomScale);

        // While either zoomed dimension still fits in the view, scaling pivots on the view centre;
        // otherwise it pivots on the detector's focus.
        if (contentWidth * zoomScale <= viewWidth || contentHeight * zoomScale <= viewHeight){
            drawMatrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2 );
            // Only shrinking can push an edge past its limit, so translation corrections run only
            // when scale < 1.
            if (scale < 1) {
                drawMatrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];
                if (scale < 1) {
                    // When the image is narrower than the view, only the vertical translation is
                    // corrected; otherwise only the horizontal one.
                    if (Math.round(contentWidth * zoomScale) < viewWidth) {
                        if (y < -maxTransY)
                            drawMatrix.postTranslate(0, -(y + maxTransY));
                        else if (y > 0)
                            drawMatrix.postTranslate( 0, -y);

                    } else {
                        if (x < -maxTransX)
                            drawMatrix.postTranslate(-(x + maxTransX), 0);
                        else if (x > 0)
                            drawMatrix.postTranslate(-x, 0);
                    }
                }
            }
        }
        else{
            // Button zooms have no gesture of their own, so the pivot is the focus left from the
            // detector's most recent gesture.
            drawMatrix.postScale(scale, scale, scaleDetector.getFocusX(), scaleDetector.getFocusY());
            drawMatrix.getValues(matrixValues);
            float x = matrixValues[Matrix.MTRANS_X];
            float y = matrixValues[Matrix.MTRANS_Y];
            if (scale < 1) {
                if (x < -maxTransX)
                    drawMatrix.postTranslate(-(x + maxTransX), 0);
                else if (x > 0)
                    drawMatrix.postTranslate(-x, 0);

                if (y < -maxTransY)
                    drawMatrix.postTranslate(0, -(y + maxTransY));
                else if (y > 0)
                    drawMatrix.postTranslate( 0, -y);
            }
        }

        setImageMatrix(drawMatrix);
        invalidate();
        atMinZoom = zoomScale == minZoom;
    }

    private void zoomPreset(boolean aligned){
        // Scale is applied to a fresh copy of baseMatrix, so earlier pans are dropped; zoomScale
        // is still multiplied, e.g. 1 becomes 1.9 in portrait, while 1.5 would give 2.85 and is
        // capped at 1.9.
        zoomAligned = aligned;
        float startZoom = zoomScale;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            zoomScale *= 1.9f;
            float scale = zoomScale;

            if(zoomScale > 1.9f){
                zoomScale = 1.9f;
                scale = 1.9f;
            }

            drawMatrix = new Matrix(baseMatrix);

            maxTransX = (viewWidth * zoomScale) - viewWidth - (2 * imageOffsetX * zoomScale);
            maxTransY = (viewHeight * zoomScale) - viewHeight - (2 * imageOffsetY * zoomScale);

            // Aligned mode pivots on the left edge at mid-height; centred mode pivots on the view
            // centre and then shifts left by half the view width.
            float x = aligned ? 0 : viewWidth /2;
            drawMatrix.postScale(scale, scale, x, viewHeight /2 );
            drawMatrix.getValues(matrixValues);
            if(!aligned)
                drawMatrix.postTranslate(- viewWidth /2, 0);
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            zoomScale *= 2.95f;
            float scale = zoomScale;
            if(zoomScale > 2.95f){
                zoomScale = 2.95f;
                scale = 2.95f;
            }
            drawMatrix = new Matrix(baseMatrix);
            maxTransX = (viewWidth * zoomScale) - viewWidth - (2 * imageOffsetX * zoomScale);
            maxTransY = (viewHeight * zoomScale) - viewHeight - (2 * imageOffsetY * zoomScale);
            // Landscape uses fixed pixel pivots on the top edge instead of view-relative ones.
            float x = aligned ? 500 : 900;
            drawMatrix.postScale(scale, scale, x, 0 );
            drawMatrix.getValues(matrixValues);
            if(!aligned)
                drawMatrix.postTranslate(- viewWidth /2, 0);
        }

        // If orientation is neither portrait nor landscape, no branch runs and the current matrix
        // is simply re-applied.
        setImageMatrix(drawMatrix);
        invalidate();
        atMinZoom = zoomScale == minZoom;
    }

    public boolean isZoomAligned() {
        return zoomAligned;
    }

//REGION EVENT LISTENERS

    static class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{

        final ZoomableImageView view;

        ScaleListener(ZoomableImageView view){
            this.view = view;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Entering scale mode lets ACTION_MOVE pan while pinching, even at minZoom.
            view.touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float startZoom = view.zoomScale;
            // Same clamping and pivot logic as scaleBy, but using the detector's per-event factor.
            float scale = detector.getScaleFactor();
            view.zoomScale *= scale;

            if(view.zoomScale > view.maxZoom){
                view.zoomScale = view.maxZoom;
                scale = view.maxZoom / startZoom;
            }
            else if(view.zoomScale < view.minZoom){
                view.zoomScale = view.minZoom;
                scale = view.minZoom / startZoom;
            }

            view.maxTransX = (view.viewWidth * view.zoomScale) - view.viewWidth - (2 * view.imageOffsetX * view.zoomScale);
            view.maxTransY = (view.viewHeight * view.zoomScale) - view.viewHeight - (2 * view.imageOffsetY * view.zoomScale);

            if (view.contentWidth * view.zoomScale <= view.viewWidth || view.contentHeight * view.zoomScale <= view.viewHeight){
                view.drawMatrix.postScale(scale, scale, view.viewWidth / 2, view.viewHeight / 2 );
                if (scale < 1) {
                    view.drawMatrix.getValues(view.matrixValues);
                    float x = view.matrixValues[Matrix.MTRANS_X];
                    float y = view.matrixValues[Matrix.MTRANS_Y];
                    if (scale < 1) {
                        if (Math.round(view.contentWidth * view.zoomScale) < view.viewWidth) {
                            if (y < -view.maxTransY)
                                view.drawMatrix.postTranslate(0, -(y + view.maxTransY));
                            else if (y > 0)
                                view.drawMatrix.postTranslate( 0, -y);

                        } else {
                            if (x < -view.maxTransX)
                                view.drawMatrix.postTranslate(-(x + view.maxTransX), 0);
                            else if (x > 0)
                                view.drawMatrix.postTranslate(-x, 0);
                        }
                    }
                }
            }
            else{
                // Pivots on the pinch focus, so the point between the fingers stays in place.
                view.drawMatrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
                view.drawMatrix.getValues(view.matrixValues);
                float x = view.matrixValues[Matrix.MTRANS_X];
                float y = view.matrixValues[Matrix.MTRANS_Y];
                if (scale < 1) {
                    if (x < -view.maxTransX)
                        view.drawMatrix.postTranslate(-(x + view.maxTransX), 0);
                    else if (x > 0)
                        view.drawMatrix.postTranslate(-x, 0);

                    if (y < -view.maxTransY)
                        view.drawMatrix.postTranslate(0, -(y + view.maxTransY));
                    else if (y > 0)
                        view.drawMatrix.postTranslate( 0, -y);
                }
            }
            // Returning true tells the detector the event was handled, so the next getScaleFactor
            // is measured from this event and factors multiply step by step.
            return true;
        }
    }

}
