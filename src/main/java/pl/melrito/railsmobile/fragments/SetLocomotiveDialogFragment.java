/*
 * Shows a dialog for searching the locomotive dictionary, picking one entry and saving it as the
 * device's default locomotive. onAttach keeps the host activity as the listener. onCreateDialog
 * inflates the layout, wires the search, clear and synchronize buttons, and prepares a separate
 * confirmation builder; the support DialogFragment runs it before onCreateView, so views and the
 * optional flag already exist when onCreateView first fills the list. onStart reloads the
 * dictionary and refills the list when that finishes, then takes over the save button. The
 * selectedNo and selectedDescription fields carry the clicked row from the list's item handler to
 * that save handler.
 */
package pl.melrito.railsmobile.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.adapters.LocomotiveAdapter;
import pl.melrito.railsmobile.api.providers.DictionaryProvider;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.config.DeviceHelper;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Locomotive;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;
import pl.melrito.railsmobile.coreprovider.helpers.Useful;

public class SetLocomotiveDialogFragment extends DialogFragment {

    /**
     * Called only after a non-empty selection has been saved to DeviceHelper, with this fragment
     * passed so the host can tell which dialog finished.
     */
    public interface SetLocomotiveDialogListener {

        void onLocomotiveSelected(DialogFragment dialog);
    }

    private FloatingActionButton findButton;
    private FloatingActionButton synchronizeButton;

    private AlertDialog.Builder confirmDialogBuilder;

    SetLocomotiveDialogListener setLocomotiveListener;
    EditText searchInput;
    TextView selectedLocomotiveView;
    /**
     * Null until a row is clicked and set to an empty string when the clicked row has no item; the
     * save handler rejects both cases.
     */
    String selectedNo;
    String selectedDescription;
    ProgressBar progressBar;
    private ListView locomotiveList;
    /**
     * Read from the "optional" argument and false when no arguments are given; when true, the
     * dialog gets a cancel button and closes on an outside touch.
     */
    private boolean optional;

    LocomotiveAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the listener fails at attach time with a message naming
        // the activity, rather than later at save time.
        try {
            setLocomotiveListener = (SetLocomotiveDialogListener) activity;
        } catch (ClassCastException exception) {
            throw new ClassCastException(activity.toString() + " must implement SetLocomotiveDialogListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (optional) {
            // getDialog() is non-null here because onCreateDialog has already run.
            getDialog().setCanceledOnTouchOutside(true);
        }
        // On first display the search text is empty, so the pattern is "%%" and the whole
        // dictionary is listed.
        filterLocomotives();
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        Bundle args = getArguments();
        if (args != null) {
            optional = args.getBoolean("optional");
        }

        View view = inflater.inflate(R.layout.fragment_set_locomotive_dialog, null);

        searchInput = (EditText) view.findViewById(R.id.input_find_locomotive);

        selectedLocomotiveView = (TextView) view.findViewById(R.id.tv_selected_locomotive);
        progressBar = (ProgressBar) view.findViewById(R.id.locomotivesProgressBar);
        locomotiveList = (ListView) view.findViewById(R.id.loc_list);
        locomotiveList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Useful.hideKeyboard(getDialog(), searchInput);
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // reports item clicks; hiding the keyboard is only a side effect.
                return false;
            }
        });
        findButton = (FloatingActionButton) view.findViewById(R.id.btn_find_locomotives);
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterLocomotives();
            }
        });

        synchronizeButton = (FloatingActionButton) view.findViewById(R.id.btn_synchronize);

        synchronizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSynchronizeConfirm();
            }
        });

        Button clearBtn = (Button) view.findViewById(R.id.input_find_clear);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
            }
        });      

        builder.setView(view)
                .setPositiveButton(R.string.btn_save, null)
                .setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Locomotive loc = (Locomotive) dialog;
                        loc.getContent();
                    }
                });

        // Without the optional flag there is no cancel button, so the user can leave only by
        // saving a locomotive.
        if (optional) {
            builder.setView(view)
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getDialog().cancel();
                        }
                    });
        }
        
        // Built once per dialog; showSynchronizeConfirm adds the yes button each time it runs, so
        // the builder ends up with that single listener.
        confirmDialogBuilder = new AlertDialog.Builder(getActivity());
        confirmDialogBuilder.setMessage(getString(R.string.question_msg_synchronize));
        confirmDialogBuilder.setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onStart() {
        // The callback may fire after the fragment has left its activity; then getActivity()
        // returns null and the resulting exception is caught and printed. onFailure does nothing,
        // so the list keeps what it showed before.
        DictionaryProvider.loadLocomotives(false, new DictionaryProvider.LoadDictionaryEnd() {
            @Override
            public void onComplete(boolean success) {
                try {
                    // The refill touches views, so it is posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            filterLocomotives();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
            }
        });

        // super.onStart shows the dialog, and AlertDialog buttons exist only after that, so
        // getButton must come after this call.
        super.onStart();
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // Replaces the positive button handler so the dialog stays open until a locomotive is selected
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For example, with nothing clicked selectedNo is null, so only the toast
                    // appears and the dialog stays open.
                    Boolean dismiss = false;
                    if (selectedNo == null || selectedNo.isEmpty()) {
                        ToastHelper.showToast(getResources().getString(R.string.msg_select_locomotive_associated_with_device));
                    } else {
                        dismiss = true;
                        DeviceHelper.setDefaultLocomotive(selectedNo);
                        DeviceHelper.setDefaultLocomotiveDesc(selectedDescription);
                        // The description is stored both as the default description and as the
                        // current one.
                        DeviceHelper.setDefaultLocomotiveCurrent(selectedDescription);
                        // The listener runs before dismiss, while the dialog is still showing.
                        setLocomotiveListener.onLocomotiveSelected(SetLocomotiveDialogFragment.this);
                    }
                    if (dismiss) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    final void filterLocomotives() {
        try {
            
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // The input is wrapped in wildcards for a substring match, so typing "EU07" searches
            // with "%EU07%".
            List<Locomotive> list = DictionaryManager.findLocomotives("%" + searchInput.getText().toString() + "%", null, true);

            // Copies the result into an array for the adapter constructor; an empty result gives a
            // zero-length array and an empty list.
            Locomotive[] locs = new Locomotive[list.size()];
            for (int i = 0; i < list.size(); i++) {
                locs[i] = list.get(i);
            }            
            
            // Each search builds a new adapter and click listener; the previous selection stays in
            // the fields and the label even if the new results no longer contain it.
            adapter = new LocomotiveAdapter(getActivity(), locs);
            locomotiveList.setAdapter(adapter);
            locomotiveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Locomotive loc = (Locomotive) adapter.getItem(position);
                    if (loc != null) {
                        selectedNo = loc.getNo();
                        selectedDescription = loc.getDescription();
                        selectedLocomotiveView.setText(loc.getNo());
                    } else {
                        // Empty strings make the save button show the "select a locomotive" toast
                        // instead of storing a blank value.
                        selectedNo = "";
                        selectedDescription = "";
                        selectedLocomotiveView.setText(getResources().getString(R.string.hint_locomotive_not_selected));
                    }
                }
            });

        } catch (Exception e) {
            // Any failure in the query or list setup is shown as a short toast with the exception
            // message and leaves the previous list in place.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    
    final void showSynchronizeConfirm(){
        confirmDialogBuilder.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Copied to a final local so the anonymous callback can reach it; the bar stays
                // indeterminate until the load reports back.
                final ProgressBar bar = progressBar;
                bar.setIndeterminate(true);
                // Both messages are resolved now, while the fragment is attached, so the callback
                // does not need getString later.
                final String msg = getString(R.string.msg_locomotives_synchronization_was_successful);
                final String failMsg = getString(R.string.synchronization_fails);

                DictionaryProvider.loadLocomotives(false, new DictionaryProvider.LoadDictionaryEnd() {
                    @Override
                    public void onComplete(boolean success) {
                        bar.setIndeterminate(false);
                        // success false means paging gave up early, which is shown as a failure.
                        ToastHelper.showToast(success ? msg : failMsg);
                    }

                    @Override
                    public void onFailure(String message) {
                        // A failure only stops the indicator; unlike onComplete, it shows no
                        // toast.
                        bar.setIndeterminate(false);
                    }
                });
                
            }
        });
        
        // Each show() creates a new confirmation dialog from the shared builder.
        confirmDialogBuilder.show();
    }
}
