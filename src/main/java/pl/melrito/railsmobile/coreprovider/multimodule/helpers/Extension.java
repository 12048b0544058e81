package pl.melrito.railsmobile.coreprovider.multimodule.helpers;

import android.widget.CheckBox;

import pl.melrito.railsmobile.coreprovider.R;

/**
 * Small view helpers shared by the multimodule screens.
 */
public class Extension {

    /**
     * Shows the text for the check box's current state, in the primary text colour when checked
     * and the secondary one when not.
     */
    public static void styleToggleText(CheckBox checkBox, String checkedText, String uncheckedText) {
        // The check box does not restyle itself, so call this again after every change of its
        // state.
        if (checkBox.isChecked()) {
            checkBox.setText(checkedText);
            checkBox.setTextColor(checkBox.getResources().getColor(R.color.common_theme_textColorPrimary));
        } else {
            checkBox.setText(uncheckedText);
            checkBox.setTextColor(checkBox.getResources().getColor(R.color.common_theme_textColorSecondary));
        }
    }
}
