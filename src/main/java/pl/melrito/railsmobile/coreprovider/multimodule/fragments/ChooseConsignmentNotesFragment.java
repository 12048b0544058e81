/*
 * Fragment that reads a consignment note number from a text field and hands it out through
 * ISelectable as a new ConsignmentNote. onCreateView inflates the layout, then onViewCreated binds
 * the field and a generate checkbox, so getSelected works only after the view exists. When the
 * checkbox is checked, the field is locked and prefilled, and the built note is flagged for
 * generation.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;
import pl.melrito.railsmobile.coreprovider.interfaces.ISelectable;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.ConsignmentNote;

public class ChooseConsignmentNotesFragment extends Fragment implements ISelectable {

    EditText grandNoInput;
    private CheckBox generateCheckBox;

    /**
     * Returns null after showing a toast when no number was entered, so callers must check for
     * null.
     */
    @Override
    public Object getSelected() {
        return buildConsignmentNote();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {
        return inflater.inflate(R.layout.fragment_choose_consignment_notes, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        grandNoInput = (EditText) view.findViewById(R.id.grand_no);
        generateCheckBox = (CheckBox) view.findViewById(R.id.generate_consignment_note);
        // Hidden, so the user cannot tick it from this screen, and generate stays false unless
        // code checks it.
        generateCheckBox.setVisibility(View.GONE);
        generateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                grandNoInput.setFocusable(!isChecked);
                grandNoInput.setText(isChecked ? getString(R.string.text_new) : "");
            }
        });
    }


    public ConsignmentNote buildConsignmentNote() {
        String no = grandNoInput.getText().toString();
        boolean generate = generateCheckBox.isChecked();
        // A blank number is allowed only when generating, so empty text with the box unchecked
        // gives a toast and null. When the box is checked, the prefilled text is stored as the
        // number.
        if (!generate && (no == null || no.isEmpty())) {
            ToastHelper.showToast(R.string.text_enter_grand_no_or_generate);
            return null;
        }
        ConsignmentNote consignmentNote = new ConsignmentNote();
        consignmentNote.setGenerate(generate);
        consignmentNote.setNo(no);
        return consignmentNote;
    }

}
