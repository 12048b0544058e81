package pl.melrito.railsmobile.coreprovider.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.adapters.DictionaryDialogAdapter;

/**
 * Dialog that searches one local dictionary through its DictionaryDialogAdapter and hands the
 * chosen row to the host activity, which must implement ChooseDictionaryDialogListener. The title
 * is the tag the dialog is shown with. An optional extra button ("add") reports its own request
 * code, for entering a value that is not in the dictionary.
 */
public class ChooseDictionaryDialogFragment<T> extends DialogFragment {

    /**
     * requestCode is either the setRequestCode() value for a row or the extra button's code.
     * isAddOperation is true for the button and for rows in add mode. The fragment is passed so
     * the host can call getSelectedItem(), which is null after the button.
     */
    public interface ChooseDictionaryDialogListener {
        void onDictionaryChosen(ChooseDictionaryDialogFragment fragment, int requestCode, boolean isAddOperation);
    }

    /**
     * The list is loaded again from the dictionary on each resume while this is set.
     */
    public boolean loadOnResume = true;

    /**
     * The adapter is held only in this field, so after the system recreates the dialog it is null.
     * onResume() handles that case.
     */
    private DictionaryDialogAdapter<T> adapter;
    private int inputType = InputType.TYPE_CLASS_TEXT;
    private boolean addMode = false;
    private String addLabel;
    private int addRequestCode;
    private boolean showAddOption = false;
    private int requestCode;
    private T selectedItem;
    private EditText searchInput;

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public void setAdapter(DictionaryDialogAdapter<T> adapter) {
        this.adapter = adapter;
    }

    /**
     * In add mode a chosen row is reported as an addition and the dialog stays open for the next
     * one; otherwise the dialog closes on the first choice.
     */
    public void setAddMode(boolean addMode) {
        this.addMode = addMode;
    }

    /**
     * Sets up the extra button: its label, the request code it reports, and whether it is shown.
     */
    public void configure(String addLabel, int addRequestCode, boolean showAddOption) {
        this.addLabel = addLabel;
        this.addRequestCode = addRequestCode;
        this.showAddOption = showAddOption;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public T getSelectedItem() {
        return selectedItem;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_choose_dictionary_dialog, null);
        searchInput = (EditText) view.findViewById(R.id.et_input_find);
        searchInput.setInputType(inputType);
        ListView listView = (ListView) view.findViewById(R.id.dictionary_list);
        // Without an adapter the list stays empty until onResume() dismisses the dialog.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A null item is ignored: the listener is not called and the dialog stays open.
                selectedItem = adapter.getItem(position);
                if (selectedItem == null)
                    return;
                getListener().onDictionaryChosen(ChooseDictionaryDialogFragment.this, requestCode, addMode);
                if (!addMode)
                    dismiss();
            }
        });
        // Every edit of the search text runs the search again.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                loadItems();
            }
        });

        // A dialog shown without a tag has no title. The cancel button closes the dialog without
        // calling the listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getTag())
                .setView(view)
                .setNegativeButton(R.string.btn_cancel, null);
        if (showAddOption) {
            // AlertDialog buttons close the dialog after their click. Clearing selectedItem first
            // lets the host tell the button apart from a row.
            builder.setNeutralButton(addLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectedItem = null;
                    getListener().onDictionaryChosen(ChooseDictionaryDialogFragment.this, addRequestCode, true);
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an adapter (the dialog was recreated by the system) there is nothing to choose
        // from.
        if (adapter == null) {
            dismiss();
            return;
        }
        // With loadOnResume off, the list keeps what was last loaded across resumes.
        if (loadOnResume)
            loadItems();
    }

    /**
     * Searches the dictionary with the typed text and shows what is found.
     */
    final void loadItems() {
        if (adapter == null)
            return;
        // searchInput is set in onCreateDialog(), which runs before onResume().
        adapter.onSelected(searchInput.getText().toString());
        adapter.notifyDataSetChanged();
    }

    private ChooseDictionaryDialogListener getListener() {
        // Throws ClassCastException if the host activity does not implement
        // ChooseDictionaryDialogListener.
        return (ChooseDictionaryDialogListener) getActivity();
    }
}
