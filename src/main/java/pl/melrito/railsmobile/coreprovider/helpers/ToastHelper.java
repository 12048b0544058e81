package pl.melrito.railsmobile.coreprovider.helpers;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;

public class ToastHelper {
    /**
     * Last toast shown through displaySingleToast. It is kept so the next call can cancel it.
     */
    private static Toast currentToast;

    public static void showToast(int resId){
        showToast(ContextHelper.getAppContext().getString(resId));
    }

    /**
     * Delegates to the thread-safe variant, so it can be called from any thread.
     */
    public static void showToast(String info){
        showToastSafely(info);
    }

    /**
     * This method can be called from non-UI thread in order to show simple Toast with given message.
     */
    public static void showToastSafely(int resId){
        showToastSafely(ContextHelper.getAppContext().getString(resId));
    }

    /**
     * This method can be called from non-UI thread in order to show simple Toast with given message.
     */
    public static void showToastSafely(final String info){
        // On the main thread the toast is shown directly. From any other thread it is posted to
        // the main looper, because Toast needs a looper thread.
        if(Looper.myLooper() == Looper.getMainLooper()){
            Toast.makeText(ContextHelper.getAppContext(), info, Toast.LENGTH_LONG).show();
        }
        else{
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ContextHelper.getAppContext(), info, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Show message using toast, replacing the toast shown before so that only one is displayed.
     */
    public static void showSingleToast(int resId) {
        showSingleToast(ContextHelper.getAppContext().getString(resId));
    }


    /**
     * Show message using toast, replacing the toast shown before so that only one is displayed.
     */
    public static void showSingleToast(final String info){
        showSingleToastSafely(info);
    }

    /**
     * This method can be called from non-UI thread in order to show simple Toast with given message,
     * replacing the toast shown before so that only one is displayed.
     */
    public static void showSingleToastSafely(int resId) {
        showSingleToastSafely(ContextHelper.getAppContext().getString(resId));
    }

    /**
     * This method can be called from non-UI thread in order to show simple Toast with given message,
     * replacing the toast shown before so that only one is displayed.
     */
    public static void showSingleToastSafely(final String info){
        // Same thread dispatch as showToastSafely, so currentToast is only read and written on the
        // main thread.
        if(Looper.myLooper() == Looper.getMainLooper()){
            displaySingleToast(info);
        }
        else{
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    displaySingleToast(info);
                }
            });
        }
    }

    /**
     * This method can be called only from UI thread.
     */
    public static void showExceptionToast(Exception ex) {
        // An exception with a null message shows nothing, because displaySingleToast ignores null.
        displaySingleToast(ex.getMessage());
    }

    public static void displaySingleToast(int resId){
        displaySingleToast(ContextHelper.getAppContext().getString(resId));
    }

    public static void displaySingleToast(String info) {
        // A null message leaves the previous toast showing and untouched.
        if(info == null) return;

        // Cancelling the previous toast keeps at most one visible at a time.
        if(currentToast != null){
            currentToast.cancel();
        }

        currentToast = Toast.makeText(ContextHelper.getAppContext(), info, Toast.LENGTH_LONG);
        currentToast.show();
    }

    public static void showResponseErrorToast(GenericResponse<?> response){
        // response must be non-null. A null exception message shows nothing.
        displaySingleToast(response.getExceptionMessage());
    }
}
