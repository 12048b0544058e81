/*
 * Static helpers that hide the soft keyboard, make TextViews and Spinners non-interactive, put an
 * error on a spinner's selected view and map the device locale's language to the app's Language
 * enum. Each method acts directly on the window, view or context passed in and keeps no state.
 */
package pl.melrito.railsmobile.coreprovider.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;
import android.widget.TextView;

import pl.melrito.railsmobile.coreprovider.enums.Language;

public class Useful {
    public static void setKeyboardAlwaysHidden(Window win) {
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static void setKeyboardAlwaysHidden(Activity activity) {
        setKeyboardAlwaysHidden(activity.getWindow());
    }

    /**
     * The view must be non-null here; only the Activity overload below checks for null.
     */
    public static void hideKeyboard(Dialog dialog, View viewContainingKeyboard) {
        InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(viewContainingKeyboard.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity, View viewContainingKeyboard) {

        // A null view makes the call do nothing.
        if (viewContainingKeyboard != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewContainingKeyboard.getWindowToken(), 0);
        }
    }

    public static void makeTextViewReadOnly(TextView view) {
        view.setOnClickListener(null);
        view.setClickable(false);
        view.setFocusable(false);
    }

    /**
     * The flag is inverted: passing true disables the view.
     */
    public static void setViewEnabled(boolean isReadOnly, TextView view){
        view.setEnabled(!isReadOnly);
    }

    /**
     * Disabling stops the dropdown from opening; clearing clickable and focusable also keeps it
     * from taking clicks or focus.
     */
    public static void makeSpinnerReadOnly(Spinner spinner) {
        spinner.setEnabled(false);
        spinner.setClickable(false);
        spinner.setFocusable(false);
    }

    public static void setSpinnerError(Spinner spinner, String msg) {
        // getSelectedView returns null when no item view is shown, and the error can be set only
        // when the selected item view is itself a TextView; otherwise nothing happens.
        View selectedView = spinner.getSelectedView();
        if (selectedView != null && selectedView instanceof TextView) {
            TextView selectedTextView = (TextView) selectedView;
            selectedTextView.setError(msg);
        }
    }

    public static Language detectLanguage(Context context) {

        Language result = Language.PL;

        // Only the language code is compared, so for example en_GB and en_US both map to EN.
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        switch (lang) {
            case "en":
                result = Language.EN;
                break;
            case "ctl_de":
            case "de":
                result = Language.DE;
                break;
            // Any other language, including Polish, falls back to PL, the same as the initial
            // value.
            default:
                result =  Language.PL;
        }

        return result;
    }

    // Intentionally does nothing.
    public static void ignoreMessage(String msg, int duration){

    }
}
