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
            // The number is checked as the text will read once the input replaces dest's dstart
            // to dend. For example, "5" typed before "1" gives 51. Empty or non-numeric text is
            // rejected.
            int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) {
        }

        return "";
    }

    private boolean isInRange(int min, int max, int value) {
        // The bounds may be given in either order.
        return max > min ? value >= min && value <= max : value >= max && value <= min;
    }
}
