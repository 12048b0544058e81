/*
 * On a shake, captures the current activity's screen and a simplified tree of its views, then
 * opens DocumentationActivity with both. onShake calls buildDocumentation, which takes a Falcon
 * screenshot and walks the window's decor view through buildViewTree and buildViewContent,
 * classifying each view by its exact class name. The bitmap is written as a PNG into the app's
 * private files, and only the file name travels in the intent; the rest of the DTO goes as Gson
 * JSON. unknownViewClasses is recreated on each buildDocumentation call and gathers class names
 * that viewTypeFor could not map.
 */
package pl.melrito.railsmobile.coreprovider.helpers.shake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jraska.falcon.Falcon;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.melrito.railsmobile.coreprovider.activities.DocumentationActivity;
import pl.melrito.railsmobile.coreprovider.dto.document.ViewContentDto;
import pl.melrito.railsmobile.coreprovider.dto.document.ViewDocumentationDto;
import pl.melrito.railsmobile.coreprovider.enums.ViewType;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;

public class OnShakeListenerDocumentation implements ShakeDetector.OnShakeListener {
    private Activity activity;
    private Window window;
    private Set<String> unknownViewClasses;

    public OnShakeListenerDocumentation(Activity activity, Window window) {
        this.activity = activity;
        this.window = window;
    }

    @Override
    public void onShake() {
        // Shaking while the documentation screen itself is in front does nothing, so no further
        // DocumentationActivity is opened from it.
        if (activity.getClass().equals(DocumentationActivity.class)) return;

        if (activity == null || window == null) {
            ToastHelper.showToast("Activity or Window not set.");
            return;
        }

        ViewDocumentationDto viewDocumentationDto = buildDocumentation();
        PsLog.info("ShakeDetector", viewDocumentationDto.toString());
        Intent intent = new Intent(ContextHelper.getAppContext(), DocumentationActivity.class);

        FileOutputStream out;
        // The file name is the current time in milliseconds plus ".png", written to internal
        // storage with MODE_PRIVATE. PNG is lossless, so the quality value 50 has no effect. If
        // the screenshot is null, compress throws, the catch shows a toast, and the activity still
        // starts, only without SCREENSHOT_PATH.
        try {
            String filename = System.currentTimeMillis() + ".png";
            out = activity.openFileOutput(filename, Context.MODE_PRIVATE);
            Bitmap bmp = viewDocumentationDto.getScreenshot();
            bmp.compress(Bitmap.CompressFormat.PNG, 50, out);
            out.flush();
            out.close();
            bmp.recycle();
            intent.putExtra("SCREENSHOT_PATH", filename);
        } catch (Exception e) {
            ToastHelper.showExceptionToast(e);
            e.printStackTrace();
        }
        // The bitmap has already been recycled, and it is cleared here so that no pixel data goes
        // into the serialized extra.
        viewDocumentationDto.setScreenshot(null);
        intent.putExtra("VIEW_DOCS_DTO", GsonHelper.getGson().toJson(viewDocumentationDto));
        activity.startActivity(intent);
    }

    /**
     * The tree starts at the window's decor view. The screenshot, by contrast, covers the whole
     * activity through Falcon.
     */
    public ViewDocumentationDto buildDocumentation() {
        unknownViewClasses = new HashSet<>();
        ViewDocumentationDto viewDocumentationDto = new ViewDocumentationDto();
        viewDocumentationDto.setScreenshot(takeScreenshot(window.getDecorView()));
        viewDocumentationDto.setRootView(buildViewTree(window.getDecorView()));
        // The id is the decimal String.hashCode of the fully qualified activity class name. The
        // same activity therefore always gets the same id, and that id may be negative.
        viewDocumentationDto.setId(hashOf(activity.getClass().getName()));
        viewDocumentationDto.setViewName(activity.getClass().getName());
        viewDocumentationDto.setDocDate(new Date());
        return viewDocumentationDto;
    }

    private String hashOf(String text) {
        return String.valueOf(text.hashCode());
    }

    /**
     * A group with two or more children gets one subtree per child, in child order. A group with
     * exactly one child is replaced by that child's subtree. For example, FrameLayout →
     * LinearLayout → (TextView, Button) yields just the LinearLayout node with two children. A
     * group with no children gets null rather than an empty list.
     */
    private ViewContentDto buildViewTree(View rootView) {
        ViewContentDto viewContentDto = buildViewContent(rootView);

        if (!(rootView instanceof ViewGroup)) {
            return viewContentDto;
        }

        ViewGroup rootViewGroup = (ViewGroup) rootView;
        List<ViewContentDto> viewContentDtos = new ArrayList<>();
        int viewsInGroup = rootViewGroup.getChildCount();
        for (int i = 0; i < viewsInGroup; i++) {
            View childView = rootViewGroup.getChildAt(i);
            //Skip wrapping viewGroups, that have only one child
            if (viewsInGroup == 1) return buildViewTree(childView);

            if (viewsInGroup > 1) {
                viewContentDtos.add(buildViewTree(childView));
            }
        }
        viewContentDto.setChildViews(viewContentDtos.isEmpty() ? null : viewContentDtos);
        return viewContentDto;
    }

    /**
     * getResourceName gives a name such as "app:id/login", and only "login", the part after the
     * last slash, is kept. Views with no resource id make the lookup throw, so they get the
     * placeholder text, which has no slash and is kept whole.
     */
    private ViewContentDto buildViewContent(View view) {
        String viewId;
        try {
            viewId = ContextHelper.getAppContext().getResources().getResourceName(view.getId());
        } catch (Resources.NotFoundException ignored) {
            viewId = "No name found for this view.";
        }

        ViewType viewType = viewTypeFor(view.getClass().getName());
        return new ViewContentDto.ViewContentDtoBuilder(
                viewId.substring(viewId.lastIndexOf("/") + 1),
                viewType.name()
        )
                .setVisible(isVisible(view))
                .setEditable(isEditable(view))
                .build();
    }

    /**
     * View types as names of classes to which particular view type belongs to.
     */
    public ViewType viewTypeFor(String viewClassName) {
        // Matching uses the exact runtime class name, so a subclass of any listed widget falls to
        // OTHER. Recording it requires buildDocumentation to have created unknownViewClasses
        // first.
        switch (viewClassName) {
            case "android.widget.TextView":
            case "android.support.v7.widget.AppCompatTextView":
                return ViewType.STATIC_TEXT;
            case "android.widget.EditText":
                return ViewType.EDITABLE_TEXT;
            case "android.widget.Button":
            case "android.support.v7.widget.AppCompatButton":
            case "android.widget.ImageButton":
            case "android.support.design.widget.FloatingActionButton":
                return ViewType.BUTTON;
            case "android.widget.ImageView":
            case "android.support.v7.widget.AppCompatImageView":
                return ViewType.IMAGE;
            case "android.widget.CheckBox":
                return ViewType.CHECKBOX;
            case "android.widget.RadioGroup":
                return ViewType.RADIOGROUP;
            case "android.widget.RadioButton":
                return ViewType.RADIOBUTTON;
            case "android.widget.ListView":
                return ViewType.LIST;
            case "android.widget.Spinner":
                return ViewType.SPINNER;
            case "android.widget.AutoCompleteTextView":
                return ViewType.AUTOCOMPLETE_TEXT;
            case "android.support.v7.widget.Toolbar":
                return ViewType.TOOLBAR;
            default:
                unknownViewClasses.add(viewClassName);
                return ViewType.OTHER;
        }
    }

    /**
     * Returns false for a null or unshown view and null when activity is unset. Otherwise it
     * reports whether the view's on-screen rectangle overlaps the display; intersect also clips
     * actualPosition to that overlap.
     */
    private Boolean isVisible(View view) {
        if (view == null) return false;
        if (!view.isShown()) return false;

        Rect actualPosition = new Rect();
        view.getGlobalVisibleRect(actualPosition);
        Rect globalDisplayRect = new Rect();
        if (activity == null) return null;
        activity.getWindowManager().getDefaultDisplay().getRectSize(globalDisplayRect);

        return actualPosition.intersect(globalDisplayRect);
    }

    /**
     * Every TextView subclass, EditText and Button included, reports its enabled state. Any other
     * view gets null, meaning the question does not apply.
     */
    private Boolean isEditable(View view) {
        if (view == null) return false;
        if (view instanceof TextView) {
            return view.isEnabled();
        }
        return null;
    }


    /**
     * rootView is not used. Any Throwable, errors included, is logged and turned into a null
     * bitmap.
     */
    private Bitmap takeScreenshot(View rootView) {
        try {
            return Falcon.takeScreenshotBitmap(activity);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
