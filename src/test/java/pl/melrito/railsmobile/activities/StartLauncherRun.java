/*
 * Starts BusinessApiServer and CoreApiServer, points CoreApiProvider at the core server through a
 * system property, and grants the launcher's permissions. It then follows the chain of activities
 * started within the app's own package and captures the last one. The capture is a native-graphics
 * drawing of the decor view saved as a PNG, plus a text dump from a depth-first walk over the
 * visible views. Both paths and the dump are printed to standard output.
 */
package pl.melrito.railsmobile.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreApi.providers.CoreApiProvider;
import pl.melrito.railsmobile.stubs.server.BusinessApiServer;
import pl.melrito.railsmobile.stubs.server.CoreApiServer;
import pl.melrito.railsmobile.testing.StandIns;

/**
 * The README's start command (build/start.sh), not a test: the surefire's default patterns leave
 * it out of `mvn test`. It starts the stand-in servers, boots the app (CoreApplication) under
 * Robolectric as a freshly installed device, opens the launcher activity the manifest names, follows
 * it to the screen it ends on, and writes that screen as a PNG with its texts beside it (directory:
 * system property start.out, default target/start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLauncherRun {

    @Test
    public void launch() throws Exception {
        // start returns each server's base URL; the business one is only printed here.
        String business = BusinessApiServer.start();
        String core = CoreApiServer.start();
        // The property is set first and then reinit is called, so the already created provider
        // instance picks up the core server's URL.
        System.setProperty(CoreApiProvider.BASE_URL_PROPERTY, core);
        CoreApiProvider.getInstance().reinit();
        System.out.println("Stand-in business API: " + business);
        System.out.println("Stand-in core API:     " + core);

        Application app = RuntimeEnvironment.getApplication();
        // the user accepts what the launcher asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The launch intent is resolved from the manifest's MAIN/LAUNCHER entry, so the run
        // follows whatever activity the manifest names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        Activity activity = start(launch);
        // each screen the launcher opens in turn, until one stays
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(app.getPackageName());
             next = shadowOf(activity).getNextStartedActivity()) {
            activity = start(next);
        }
        final Activity shown = activity;
        // The start-up screen first shows the please-wait text, so the capture waits until its
        // status text changes to something else.
        if (shown instanceof StartUpActivity) {
            TextView status = shown.findViewById(R.id.start_up_status_text);
            String waiting = shown.getString(R.string.msg_please_wait);
            StandIns.await("odpowiedź serwera licencji", () -> !waiting.equals(status.getText().toString()));
        }

        File out = new File(System.getProperty("start.out", "target/start"));
        out.mkdirs();
        // Both files are named after the screen's simple class name, so a run that ends on the
        // same screen overwrites them.
        String name = shown.getClass().getSimpleName();
        File png = new File(out, name + ".png");
        File texts = new File(out, name + ".txt");
        writePng(shown.getWindow().getDecorView(), png);
        // The texts are written as UTF-8 so non-ASCII labels are kept. The first line holds the
        // screen's full class name.
        try (PrintWriter writer = new PrintWriter(texts, StandardCharsets.UTF_8.name())) {
            writer.println(shown.getClass().getName());
            writeTexts(shown.getWindow().getDecorView(), writer);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        System.out.println("Texts:  " + texts.getAbsolutePath());
        System.out.println(new String(java.nio.file.Files.readAllBytes(texts.toPath()), StandardCharsets.UTF_8));
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class named by the intent's component is loaded and built through setup(). The
        // intent is passed so its extras reach the activity.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void writePng(View root, File file) throws IOException {
        // The bitmap takes the laid-out decor view's size; createBitmap rejects a zero width or
        // height, which a view that was never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /** The texts (and the hints of empty fields) of the views shown, one a line, top to bottom. */
    private static void writeTexts(View view, PrintWriter writer) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String id = "";
            try {
                // A view with an id is prefixed with its resource entry name and ": "; a view
                // without an id, or whose id has no resource, gets no prefix.
                id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            } catch (android.content.res.Resources.NotFoundException e) {
                // a view id of no resource
            }
            // Text takes precedence over the hint. An empty field without a hint writes no line.
            if (text.getText().length() > 0) {
                writer.println(id + text.getText());
            } else if (text.getHint() != null) {
                writer.println(id + "[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            // Children are visited in child order, depth first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), writer);
            }
        }
    }
}
