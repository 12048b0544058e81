package pl.melrito.railsmobile.testing;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import pl.melrito.railsmobile.CoreApplication;
import pl.melrito.railsmobile.services.DocService;
import pl.melrito.railsmobile.services.SynchronizationService;

/**
 * The app (CoreApplication) as the tests run it (robolectric.properties), with two things set as
 * they are on Android:
 * - Retrofit hands its replies to the main thread, where the app's callbacks touch the screens.
 *   Retrofit picks that (its Android platform) only when java.vm.name is "Dalvik", so the name is
 *   shown to it while its platform class is first loaded, before any API client is built.
 * - the services the app binds at start answer with their own name and a binder; Robolectric's
 *   default answer has no name, which the app's connections log.
 * - Download/ lies on the external storage that the FileProvider's paths name, and the FileProvider
 *   reads its roots anew: it keeps them in a static map, which outlives a test's storage.
 */
public class TestCoreApplication extends CoreApplication {
    static {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // The true argument runs Retrofit's static setup now, while the name still reads
            // Dalvik; a later first use would see the real VM name and pick another platform.
            Class.forName("retrofit2.Platform", true, TestCoreApplication.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            // Restored even when loading fails, so everything after this sees the real VM name
            // again.
            System.setProperty("java.vm.name", vm);
        }
    }

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowApplication shadow = Shadows.shadowOf(this);
        for (Class<?> service : new Class<?>[]{SynchronizationService.class, DocService.class}) {
            shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent(this, service),
                    new ComponentName(this, service), new Binder());
        }
        // Last, because the app binds its services during its own start, and the stored answers
        // must exist by then.
        super.onCreate();
    }
}
