package pl.melrito.railsmobile.testing;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import pl.melrito.railsmobile.CoreApplication;
import pl.melrito.railsmobile.services.DocService;
import pl.melrito.railsmobile.services.SynchronizationService;

/**
 * The app (CoreApplication) as the tests run it (robolectric.properties): the services it binds at
 * start answer with their own name and a binder, as Android does; Robolectric's default answer
 * has no name, which the app's connections log.
 */
public class TestCoreApplication extends CoreApplication {
    @Override
    public void onCreate() {
        ShadowApplication shadow = Shadows.shadowOf(this);
        for (Class<?> service : new Class<?>[]{SynchronizationService.class, DocService.class}) {
            shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent(this, service),
                    new ComponentName(this, service), new Binder());
        }
        super.onCreate();
    }
}
