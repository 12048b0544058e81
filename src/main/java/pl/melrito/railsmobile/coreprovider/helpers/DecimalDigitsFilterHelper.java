package pl.melrito.railsmobile.coreprovider.helpers;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Input filter that limits the number of decimal digits that are allowed to be
 * entered.
 */
public class DecimalDigitsFilterHelper implements InputFilter {

    private int integerLimit;
    private int decimalLimit;
    private Pattern numberPattern;

    /**
     * @param integerLimit the maximum number of digits before the decimal point (default 100)
     * @param decimalLimit the maximum number of digits after the decimal point (default 100)
     */
    public DecimalDigitsFilterHelper(Integer integerLimit, Integer decimalLimit) {
        this.integerLimit = integerLimit != null ? integerLimit : 100;
        this.decimalLimit = decimalLimit != null ? decimalLimit : 100;
        // Accepts an optional minus, up to integerLimit digits, then an optional dot with up to
        // decimalLimit digits. The extra alternatives also let an empty string or a lone "."
        // match. With limits 3 and 2, "-12.34" passes and "1234" fails.
        numberPattern = Pattern.compile("-?[0-9]{0," + this.integerLimit + "}+((\\.[0-9]{0," + this.decimalLimit + "})?)||(\\.)?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String newValue = source.subSequence(start,end).toString();
        // This is the full text as it would read after the edit. For example, dest "12" with
        // dstart = dend = 2 and source "3" gives "123".
        String resultText = dest.subSequence(0, dstart).toString() + newValue + dest.subSequence(dend, dest.length()).toString();

        Matcher m = numberPattern.matcher(resultText);
        if(m.matches()) {
            // Returning null keeps the source as typed.
            return null;
        }

        if(!TextUtils.isEmpty(source)) {
            return "";
        } else {
            // An invalid deletion restores the removed range. With integerLimit 2, deleting the
            // dot from "1.23" would leave "123", so the dot stays.
            return dest.subSequence(dstart,dend);
        }
    }
}
