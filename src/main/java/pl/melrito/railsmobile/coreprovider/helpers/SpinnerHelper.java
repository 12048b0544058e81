/*
 * Binds a Spinner to a SpinnerHintArrayAdapter and treats the adapter's last position as a hint
 * entry, which starts out selected. The selection listener hides the label while that last
 * position is selected and shows it for any other item. An optional watcher receives the selected
 * item on every selection, including the hint position.
 */
package pl.melrito.railsmobile.coreprovider.helpers;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import pl.melrito.railsmobile.coreprovider.adapters.SpinnerHintArrayAdapter;
import pl.melrito.railsmobile.coreprovider.interfaces.ISpinnerWatcher;

public class SpinnerHelper {
    /**
     * A null watcher means selections only toggle the label.
     */
    public static <T> void setHintSpinner(Context context, Spinner spinner, TextView spinnerLabel, T[] objectsHint){
        setHintSpinnerWithWatcher(context, spinner, spinnerLabel, objectsHint, null);
    }
    public static <T> void setHintSpinnerWithWatcher(Context context, Spinner spinner, final TextView spinnerLabel, T[] objectHints, final ISpinnerWatcher<T> spinnerItemWatcher) {

        final SpinnerHintArrayAdapter<T> adapter = new SpinnerHintArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, objectHints);
        spinner.setAdapter(adapter);

        // Starts on the last adapter position, the one the listener below treats as the hint, so
        // the label begins hidden.
        spinner.setSelection(adapter.getCount() - 1);

        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == adapter.getCount() - 1) {
                    spinnerLabel.setVisibility(View.INVISIBLE);
                } else {
                    spinnerLabel.setVisibility(View.VISIBLE);
                }
                if(spinnerItemWatcher != null){
                    spinnerItemWatcher.onItemSelected(adapter.getItem(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                spinnerLabel.setVisibility(View.INVISIBLE);
            }
        });

    }
}
