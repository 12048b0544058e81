/*
 * Searches consignment notes on the server and, when the caller allows it, returns the tapped one.
 * initContent reads the extras, sets up an empty adapter and runs a first search at once; the find
 * button runs the search again with the typed number. Each response replaces the adapter's notes
 * completely, so the list shows only the latest result. The panel id goes both into the search and
 * into the adapter.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.activities.BaseActivity;
import pl.melrito.railsmobile.coreprovider.bl.InfoManager;
import pl.melrito.railsmobile.coreprovider.callback.RailsGenericInfoWithProgressDialogCallback;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.dto.config.User;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ListViewActionButtonHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.adapters.ConsignmentNotesAdapter;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.ConsignmentNote;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.FindConsignmentNotesParams;

/**
 * Lists the consignment notes the business API finds (R7 / FindConsignmentNotes) for a panel and
 * an optional number. With ALLOW_CHOOSE a tapped note is returned: CONSIGNMENT_NOTE_ID,
 * CONSIGNMENT_NOTE_NO, ORDER_NO and ORDER_ID (-1 when the note has no order).
 * Extras: PANEL_ID (int), ALLOW_CHOOSE.
 */
public class ConsignmentNotesActivity extends BaseActivity {

    /**
     * Null when the intent has no PANEL_ID extra, and then the search sets no panel.
     */
    private Integer panelId;
    private boolean allowChoose;
    private EditText noInput;
    ConsignmentNotesAdapter adapter;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_consignment_notes);
        setToolbarTitle(getString(R.string.title_consignment_notes));

        // hasExtra is checked first because getIntExtra alone cannot tell a missing extra from a
        // real 0.
        panelId = getIntent().hasExtra("PANEL_ID") ? getIntent().getIntExtra("PANEL_ID", 0) : null;
        allowChoose = getIntent().getBooleanExtra("ALLOW_CHOOSE", false);

        noInput = (EditText) findViewById(R.id.input_cnNo);
        ListView listView = (ListView) findViewById(R.id.consignment_notes);
        // Starts with no notes, which findNotes fills in. The action button is hidden.
        adapter = new ConsignmentNotesAdapter(this, new ConsignmentNote[0], new ListViewActionButtonHelper(false), panelId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without ALLOW_CHOOSE a tap does nothing.
                if (allowChoose)
                    returnNote(adapter.getItem(position));
            }
        });
        findViewById(R.id.btn_find_cn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findNotes();
            }
        });

        // The first search runs with an empty number field, so it is filtered only by panel and
        // worker.
        findNotes();
    }

    final void findNotes() {
        FindConsignmentNotesParams params = new FindConsignmentNotesParams();
        if (panelId != null)
            params.setPanelId(panelId);
        String no = noInput.getText().toString();
        // An empty field is sent as null rather than as an empty string.
        params.setDocumentNo(TextUtils.isEmpty(no) ? null : no);
        User user = UserContext.loadCurrentUser();
        // With no loaded user, the worker id is left null.
        params.setWorkerId(user != null ? user.getLogin() : null);

        InfoManager.fetchInfo("R7", "FindConsignmentNotes", GsonHelper.getGson().toJson(params),
                new RailsGenericInfoWithProgressDialogCallback<ConsignmentNote[]>(ConsignmentNote[].class, this) {
                    @Override
                    public void onParsed(ConsignmentNote[] notes) {
                        // A null result becomes an empty array, so the adapter never receives null
                        // and the old notes are cleared.
                        adapter.setNotes(notes != null ? notes : new ConsignmentNote[0]);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onGenericError(GenericResponse genericResponse) {
                        // The error message from the response is shown as a toast, and the list
                        // keeps its previous notes.
                        ToastHelper.showToast(genericResponse.getMessage());
                    }
                });
    }

    private void returnNote(ConsignmentNote note) {
        Intent data = new Intent();
        // The note id is returned as a String while ORDER_ID is an int, so the caller must read
        // each with the matching getter.
        data.putExtra("CONSIGNMENT_NOTE_ID", Integer.toString(note.getId()));
        data.putExtra("CONSIGNMENT_NOTE_NO", note.getNo());
        data.putExtra("ORDER_NO", note.getOrderNo());
        // getOrderId is an Integer, so null is replaced by -1 before unboxing into the int extra.
        data.putExtra("ORDER_ID", note.getOrderId() != null ? note.getOrderId() : -1);
        setResult(RESULT_OK, data);
        finish();
    }
}
