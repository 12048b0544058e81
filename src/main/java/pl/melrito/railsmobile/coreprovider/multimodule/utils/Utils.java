package pl.melrito.railsmobile.coreprovider.multimodule.utils;

import android.text.TextUtils;
import android.widget.EditText;

import pl.melrito.railsmobile.coreprovider.dto.dictionary.Product;

/**
 * Text and number helpers of the R7 forms.
 */
public class Utils {

    /**
     * The product's German name for the language "DE" when it has one, its name otherwise.
     */
    public static String getProductName(Product product, String language) {
        // The language is compared ignoring case, so "de" also matches. A null language falls
        // through to the plain name. The product must not be null.
        if ("DE".equalsIgnoreCase(language) && !TextUtils.isEmpty(product.getNameDE())) {
            return product.getNameDE();
        }
        return product.getName();
    }

    /**
     * The number in the text, or the default when the text is empty or not a number.
     */
    public static Double parseDoubleOrDefault(String text, Double defaultValue) {
        if (TextUtils.isEmpty(text)) {
            return defaultValue;
        }
        try {
            // "1e3" parses to 1000.0. "1,5" is not a number and gives the default.
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The input's text, or the default when it is empty.
     */
    public static String textOrDefault(EditText input, String defaultValue) {
        // Whitespace-only text counts as not empty and is returned as it is.
        return TextUtils.isEmpty(input.getText()) ? defaultValue : input.getText().toString();
    }
}
