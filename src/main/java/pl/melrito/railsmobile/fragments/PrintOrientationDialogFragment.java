/*
 * Offers a two-item list of print orientations; tapping an item passes the matching fixed constant
 * to the listener set by the caller.
 */
package pl.melrito.railsmobile.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import pl.melrito.railsmobile.R;

/**
 * Asks for the orientation of a system print and hands "PORTRAIT" or "LANDSCAPE" to the listener.
 */
public class PrintOrientationDialogFragment extends DialogFragment {

    public interface OnChoseOrientation {
        void onChoseOrientation(String orientation);
    }

    /**
     * Set by the caller after construction and kept only as a field; when it is null, a tap just
     * closes the list.
     */
    private OnChoseOrientation onChoseOrientation;

    public void setOnChoseOrientation(OnChoseOrientation onChoseOrientation) {
        this.onChoseOrientation = onChoseOrientation;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Same order as the labels, so the tapped index picks the constant: index 0 gives
        // "PORTRAIT", index 1 "LANDSCAPE".
        final String[] orientations = {"PORTRAIT", "LANDSCAPE"};
        String[] labels = {getString(R.string.printing_orientation_portrait), getString(R.string.printing_orientation_landscape)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.printing_orientation_title)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onChoseOrientation != null) {
                            onChoseOrientation.onChoseOrientation(orientations[which]);
                        }
                    }
                })
                .create();
    }
}
