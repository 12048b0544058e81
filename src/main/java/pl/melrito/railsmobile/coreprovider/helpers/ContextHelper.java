/*
 * Supplies the application context from CommonApplication, logging and returning null when no
 * application is registered. It can also turn a context into one for the pl.melrito.railsmobile
 * package.
 */
package pl.melrito.railsmobile.coreprovider.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import pl.melrito.railsmobile.coreprovider.CommonApplication;

public class ContextHelper {

    public static Context getAppContext() {
        if (CommonApplication.getApplication() != null)
            return CommonApplication.getApplication().getApplicationContext();
        else
            Log.d("ContextHelper", "Brak kontekstu aplikacyjnego");
        return null;
    }

    public static Context getPackageContext() {
        return toPackageContext(getAppContext());
    }

    /**
     * A context already in that package is returned as is. Otherwise a package context including
     * that package's code is created, or null is returned when the package is not installed. A
     * null context throws at getPackageName, so getPackageContext needs an application context.
     */
    public static Context toPackageContext(Context context) {
        Context result = null;
        if (!context.getPackageName().equals("pl.melrito.railsmobile")) {
            try {
                result = context.createPackageContext("pl.melrito.railsmobile", Context.CONTEXT_INCLUDE_CODE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            result = context;
        }
        return result;
    }
}
