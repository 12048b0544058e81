/*
 * A modal dialog that collects a train car's empty and full brake weights and hands them to a
 * caller-supplied listener. The caller seeds the starting values through the setters and must set
 * the listener before showing it. onCreateDialog fills the two inputs from those values. onResume
 * then replaces the OK handler with one that validates both inputs, calls the listener and closes
 * the dialog. Invalid input leaves the dialog open.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.utils.Utils;

public class SetTrainCarBrakeWeightsFragment  extends DialogFragment {


    public interface SetTrainCarBrakeWeightListener
    {
        void onWeightsSet(Double emptyWeight,Double fullWeight);
    }

    EditText emptyWeightInput;
    EditText fullWeightInput;
    double emptyWeight;
    double fullWeight;
   SetTrainCarBrakeWeightListener listener;

    /**
     * With no setter call, both inputs show "0.0", and OK rejects them until they are changed.
     */
    public SetTrainCarBrakeWeightsFragment()
    {
        emptyWeight = 0d;
        fullWeight = 0d;
    }

    /**
     * A null argument keeps the previous value rather than resetting it to zero.
     */
    public void setEmptyWeight(Double emptyWeight) {
        if (emptyWeight!=null)
            this.emptyWeight = emptyWeight;
    }

    public void setFullWeight(Double fullWeight) {
        if (fullWeight!=null)
            this.fullWeight = fullWeight;
    }

    public void setListener(SetTrainCarBrakeWeightListener listener) {
        this.listener = listener;
    }
    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState) {

        // Inflated without a parent because the AlertDialog hosts the view.
        View dlgView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_set_traincar_brake_weights,null);
        emptyWeightInput = (EditText)dlgView.findViewById(R.id.input_brake_weight_empty);
        fullWeightInput = (EditText)dlgView.findViewById(R.id.input_brake_weight_full);
        emptyWeightInput.setText(String.valueOf(emptyWeight));
        fullWeightInput.setText(String.valueOf(fullWeight));

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.traincar_set_brake_weights)
                .setView(dlgView)
                        // Add action buttons
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.print_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        dialogBuilder.setCancelable(false);
        return dialogBuilder.create();
    }

    @Override
    public void onResume()
    {        super.onResume();

        final AlertDialog dlg = (AlertDialog)getDialog();
        // Re-created by the system (e.g. after a rotation) the dialog has lost its listener and
        // cannot hand the weights back, so it closes; the user confirms the car again.
        if (listener == null)
            dismiss();
        else if(dlg != null)
        {
            // the positive button is bound here so that invalid input keeps the dialog open
            Button positiveButton = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    String emptyTxt = emptyWeightInput.getText().toString();
                    // Empty text, zero or text that is not a number (such as a lone ".") is
                    // rejected and the dialog stays open.
                    if (Utils.parseDoubleOrDefault(emptyTxt, 0d)==0d )
                    {
                        ToastHelper.showToast(R.string.traincar_set_brake_weights_empty_required);
                        return;
                    }
                    String fullTxt = fullWeightInput.getText().toString();
                    if (Utils.parseDoubleOrDefault(fullTxt, 0d)==0d )
                    {
                        ToastHelper.showToast(R.string.traincar_set_brake_weights_full_required);
                        return;
                    }
                    // The fields are updated as well, so a later onCreateDialog on this instance
                    // shows the confirmed numbers, for example "12.5" becoming 12.5.
                    emptyWeight = Double.parseDouble(emptyTxt);
                    fullWeight = Double.parseDouble(fullTxt);
                    // The listener receives the weights before the dialog is dismissed.
                    listener.onWeightsSet(emptyWeight, fullWeight);

                    dlg.dismiss();
                }
            });


        }
    }


}
