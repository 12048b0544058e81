package pl.melrito.railsmobile.coreprovider.multimodule.helpers;

import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.widget.EditText;

/**
 * Shows and clears the validation errors of form fields.
 */
public class ValidatorGUIHelper {

    public static void clearError(TextInputLayout layout) {
        // The error is disabled after clearing, so the error line no longer takes space under the
        // field.
        layout.setError(null);
        layout.setErrorEnabled(false);
    }

    public static void showError(TextInputLayout layout, String message) {
        // Enabled before the message is set, so the error view exists to show it.
        layout.setErrorEnabled(true);
        layout.setError(message);
    }

    public static void setError(TextInputLayout layout, String message) {
        // Same as showError.
        showError(layout, message);
    }

    /**
     * A required field: its layout, its input and the message shown while the input is empty.
     */
    public static class ValidationFieldWrapper {
        private final TextInputLayout layout;
        private final EditText input;
        private final String requiredMessage;

        public ValidationFieldWrapper(TextInputLayout layout, EditText input, String requiredMessage) {
            this.layout = layout;
            this.input = input;
            this.requiredMessage = requiredMessage;
        }

        /**
         * Shows the required message and returns false while the input is empty; clears the error
         * and returns true otherwise.
         */
        public boolean validate() {
            // Only null or zero-length text counts as empty; "  " passes.
            if (TextUtils.isEmpty(input.getText())) {
                showError(layout, requiredMessage);
                return false;
            }
            clearError(layout);
            return true;
        }
    }
}
