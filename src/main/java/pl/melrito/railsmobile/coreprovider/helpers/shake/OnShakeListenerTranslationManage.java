/*
 * On a shake, gathers the texts shown by the current activity and opens TranslationActivity with
 * them. collectTexts walks the decor view's tree recursively and turns each labelled view into a
 * ResourceTS holding its entry name, numeric id, label, and the activity's local class name and
 * package, which the constructor reads once. removeDuplicates then thins that list, and it is sent
 * as Gson JSON together with the activity title.
 */
package pl.melrito.railsmobile.coreprovider.helpers.shake;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.melrito.railsmobile.coreprovider.activities.BaseMenuActivity;
import pl.melrito.railsmobile.coreprovider.activities.TranslationActivity;
import pl.melrito.railsmobile.coreprovider.dto.translate.ResourceTS;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;

public class OnShakeListenerTranslationManage implements ShakeDetector.OnShakeListener {
    private String localClassName;
    private String packageName;
    private Activity activity;
    private Window window;

    public OnShakeListenerTranslationManage(Activity activity, Window window) {
        this.activity = activity;
        this.window = window;
        localClassName = activity.getLocalClassName();
        packageName = activity.getPackageName();
    }

    @Override
    public void onShake() {
        if (activity == null || window == null) {
            ToastHelper.showToast("Activity or Window not set.");
            return;
        }
        PsLog.info("ShakeDetector", "manage translation: " + localClassName);

        Intent intent = new Intent(activity, TranslationActivity.class);
        // CLEAR_TOP with NEW_TASK makes an already running TranslationActivity come forward with
        // the activities above it closed, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(Intent.ACTION_RUN);
        intent.putExtra("ACTIVITY_LABELS", GsonHelper.getGson().toJson(buildTranslationLabels()));
        intent.putExtra("ACTIVITY_NAME", activity.getTitle().toString());
        activity.startActivity(intent);
    }

    private Object buildTranslationLabels() {
        // This cast needs the root view to be a ViewGroup, or it throws ClassCastException.
        ViewGroup root = (ViewGroup) window.getDecorView().getRootView();
        List<ResourceTS> labels = collectTexts(root, false);
        return removeDuplicates(labels);
    }

    /**
     * insideListElement becomes true once any ancestor is a ListView or RecyclerView; from then
     * on, plain TextView texts are skipped, while hints and Button texts are still taken. In a
     * BaseMenuActivity the flag always stays false. Entries come out depth first, with a group's
     * descendants added before its later siblings.
     */
    private List<ResourceTS> collectTexts(ViewGroup root, boolean insideListElement) {
        List<ResourceTS> list = new ArrayList<>();
        for (int i = 0; i <= root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // Null children are skipped.
            if (child == null) continue;
            boolean isViewGroup = child instanceof ViewGroup;

            if (isViewGroup) {
                ViewGroup viewGroup = (ViewGroup) root.getChildAt(i);
                boolean childInsideList = false;
                if (!(activity instanceof BaseMenuActivity)) {
                    childInsideList = insideListElement || (
                            root instanceof ListView ||
                                    root instanceof RecyclerView
                    );
                }
                list.addAll(collectTexts(viewGroup, childInsideList));
            }

            //flag for avoid RV/LV child list headers
            if (!isViewGroup || child instanceof TextInputLayout) {
                // TextInputLayout is a group, so it is both recursed into above and labelled here
                // by its hint. EditText and Button extend TextView, so they are tested before the
                // TextView branch; that way EditText yields its hint and Button yields its text
                // through its own branch.
                CharSequence label = "";
                if (child instanceof TextInputLayout)
                    label = ((TextInputLayout) child).getHint();
                else if (child instanceof EditText)
                    label = ((EditText) child).getHint();
                else if (child instanceof Button)
                    label = ((Button) child).getText();
                else if (child instanceof TextView && !insideListElement)
                    label = ((TextView) child).getText();

                // A view whose label is null or has no characters produces no entry.
                if (!TextUtils.isEmpty(label)) {
                    String idString = "";
                    int id = child.getId();
                    // View.NO_ID is -1, so only views with an id look up an entry name. Others, and
                    // views whose id was set in code rather than from resources, get an empty key.
                    if (id > View.NO_ID) {
                        try {
                            idString = activity.getResources().getResourceEntryName(child.getId());
                        } catch (Resources.NotFoundException e) {
                        }
                    }
                    list.add(new ResourceTS(
                            idString, id, label.toString(), localClassName, packageName, ""));
                }
            }
        }
        return list;
    }

    /**
     * Keeps the first of each repeated entry, in the original order. From Android N, an entry
     * counts as a repeat when both value and key match a kept one. On older versions, it counts
     * when the value matches and the new key ends with a kept key, so a kept "title" matches a
     * later "page_title".
     */
    private List<ResourceTS> removeDuplicates(List<ResourceTS> labels) {
        List<ResourceTS> distinctList = new ArrayList<>();
        for (ResourceTS ts : labels) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                boolean exists = distinctList.stream().anyMatch((t) -> {
                    return t.getValue().equals(ts.getValue()) &&
                            t.getKey().equals(ts.getKey());
                });
                if (!exists) distinctList.add(ts);
            } else {
                boolean add = true;
                for (ResourceTS dTS : distinctList) {
                    if (ts.getValue().equals(dTS.getValue()) && ts.getKey().endsWith(dTS.getKey())) {
                        add = false;
                        break;
                    }
                }
                if (add) distinctList.add(ts);
            }
        }
        return distinctList;
    }
}
