package pl.melrito.railsmobile.coreprovider.helpers;

import android.text.InputFilter;
import android.text.Spanned;

public class EditTextFilterMinMaxHelper implements InputFilter {
    private int min, max;

    public EditTextFilterMinMaxHelper(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The number is checked as if the input were appended after the whole current text,
            // whatever the cursor position. For example, "1" plus "5" gives 15. Empty or
            // non-numeric text is rejected.
            int input = Integer.parseInt(dest.toString() + source.toString());
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) {
        }

        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // The bounds may be given in either order.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
