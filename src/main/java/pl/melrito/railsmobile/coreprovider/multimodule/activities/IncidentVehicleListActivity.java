/*
 * Shows the incident vehicles recorded for one locomotive, read from the dictionary entry whose id
 * arrives in the LOCOMOTIVE_ID extra, and lets the user add them, comment on them or mark them
 * realized. initContent checks the id and the dictionary lookup, then initViews builds the adapter
 * over displayedVehicles and loads it through refreshList; click listeners are attached in
 * onResume. refreshList rereads the dictionary on each call and keeps two lists: vehicles, the
 * last loaded snapshot, and displayedVehicles, the list the adapter renders. Adding goes through
 * IncidentVehicleActivity with request code 1, and marking realized queues an
 * IncidentVehicleRealized document and requests a locomotive sync.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.activities.BaseActivity;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.bl.DocumentManager;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.config.User;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Locomotive;
import pl.melrito.railsmobile.coreprovider.dto.document.Document;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.adapters.IncidentVehicleListAdapter;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.IncidentVehicle;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.IncidentVehicleRealizedDocumentContent;

public class IncidentVehicleListActivity extends BaseActivity {

    private ListView listView;
    private IncidentVehicleListAdapter adapter;

    private TextView evnView;
    private TextView evnLabelView;
    private TextView typeView;
    private Button addButton;
    private FloatingActionButton refreshButton;
    private AlertDialog deleteDialog;
    /**
     * Vehicle the open dialog acts on; set by showDeleteConfirm and showCommentDialog and read by
     * the delete dialog's positive button.
     */
    IncidentVehicle selectedVehicle;


    String locomotiveId;
    private String series;
    /**
     * Instance created once in initViews and afterwards only cleared and refilled, so the adapter
     * keeps rendering the same list object.
     */
    List<IncidentVehicle> displayedVehicles;
    /**
     * Null until the first refreshList call, which uses that null to tell the first load from
     * later ones.
     */
    private List<IncidentVehicle> vehicles;
    boolean showIdentificationNo = false;


    private void readConfig() {
        // When this resource check is true, initViews swaps the EVN label text for the side-number
        // text.
        showIdentificationNo = ConfigHelper.getConfig().checkResources("ShowLocomotiveNOasIdentificationNo");
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.multimodule_activity_incident_vehicle_list);

        setToolbarTitle(getString(R.string.btn_incident_vehicle_list));
        readConfig();

        // Without an id, or without a matching dictionary entry, the activity closes as cancelled
        // before initViews and createDeleteDialog run.
        locomotiveId = getIntent().getStringExtra("LOCOMOTIVE_ID");
        if (locomotiveId == null) {
            ToastHelper.showToast(R.string.incorrect_vehicle_id);
            closeWithoutResult();
            return;
        }
        List<Locomotive> locomotives = DictionaryManager.findLocomotives(locomotiveId, null, null);
        if ((locomotives == null) || (locomotives.size() == 0)) {
            ToastHelper.showToast(R.string.no_vehicle_in_dictionary);
            closeWithoutResult();
            return;
        }

        // Only the first matching locomotive is used; its series fills the type field.
        series = locomotives.get(0).getSeries();
        initViews();
        createDeleteDialog();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.items_list_view);
        evnView = (TextView) findViewById(R.id.evn);
        evnLabelView = (TextView) findViewById(R.id.evnTextView);
        typeView = (TextView) findViewById(R.id.type);
        addButton = (Button) findViewById(R.id.addItemButton);
        refreshButton = (FloatingActionButton) findViewById(R.id.incident_refresh_button);

        // Display Identification No or Vehicle no
        if (showIdentificationNo) {
            evnLabelView.setText(R.string.side_number);
            evnView.setText(locomotiveId);
        } else {
            evnView.setText(locomotiveId);
        }

        typeView.setText(series);

        displayedVehicles = new ArrayList<>();

        // Row action clicks are routed by view id: the comment button opens the comment dialog and
        // any other action view opens the delete confirmation. The position indexes
        // displayedVehicles, the list the adapter renders.
        adapter = new IncidentVehicleListAdapter(this, displayedVehicles) {
            @Override
            protected void onActionClick(View v, int position) {
                IncidentVehicle vehicle = displayedVehicles.get(position);
                if (v.getId() == R.id.btn_incident_comment)
                    showCommentDialog(vehicle);
                else
                    showDeleteConfirm(vehicle);
            }
        };
        listView.setAdapter(adapter);

        // vehicles is still null here, so this call takes the first-load branch.
        refreshList(false);
    }

    /**
     * Runs on every onResume; setOnClickListener replaces the previous listener, so repeated calls
     * leave one listener per button.
     */
    private void bindListeners() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), IncidentVehicleActivity.class);
                intent.putExtra("LOCOMOTIVE_ID", locomotiveId);
                // Request code 1 is the only code onActivityResult handles.
                startActivityForResult(intent, 1);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshList(true);
            }
        });
    }


    /**
     * Looks the locomotive up again on each call instead of caching; returns null when there is no
     * id or no match, otherwise the first locomotive's list built from its content.
     */
    public List<IncidentVehicle> getIncidentVehicles() {
        if (locomotiveId == null) return null;
        List<Locomotive> locomotives = DictionaryManager.findLocomotives(locomotiveId, null, null);
        return ((locomotives == null) || (locomotives.size() == 0)) ? null : locomotives.get(0).getIncidentVehicleListFromContent();
    }

    private void closeWithoutResult() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }


    /**
     * The first call copies the fetched list into both vehicles and displayedVehicles in the order
     * returned. Later calls fetch again; if areSameVehicles finds no difference they only redraw,
     * otherwise the fresh list is sorted newest first and replaces the contents of both lists.
     */
    private void refreshList(boolean forceRefresh) {

        if (vehicles == null) {
            vehicles = getIncidentVehicles();
            displayedVehicles.clear();
            displayedVehicles.addAll(vehicles);
            adapter.notifyDataSetChanged();
            return;
        }

        List<IncidentVehicle> freshVehicles = getIncidentVehicles();

        if (this.areSameVehicles(this.vehicles, freshVehicles)) {
            // The adapter is still notified, so local changes to displayedVehicles, such as an
            // added row or an edited comment, get redrawn.
            adapter.notifyDataSetChanged();
            return;
        }

        displayedVehicles.clear();

        // Returns 1 when iv1 is earlier, so later dates come first: create dates t and t plus one
        // day sort as t plus one day, then t. Equal dates give 0, and Collections.sort is stable,
        // so they keep their fetched order.
        Collections.sort(freshVehicles, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByCreateDate((IncidentVehicle) o1, (IncidentVehicle) o2);
            }

            public int compareByCreateDate(IncidentVehicle iv1, IncidentVehicle iv2) {
                if (iv1.getCreateDate().before(iv2.getCreateDate()))
                    return 1;
                else if (iv1.getCreateDate().after(iv2.getCreateDate()))
                    return -1;
                return 0;
            }
        });

        displayedVehicles.addAll(freshVehicles);

        // The snapshot list is refilled in place rather than reassigned.
        this.vehicles.clear();
        this.vehicles.addAll(freshVehicles);

        adapter.notifyDataSetChanged();
    }

    // Compares both lists element by element, field by field via reflection
    private boolean areSameVehicles(List<IncidentVehicle> vehicles1, List<IncidentVehicle> vehicles2) {
        // Lists of different sizes differ at once; two empty lists count as the same. Pairs are
        // compared at the same index using Objects.equals on each field declared by
        // IncidentVehicle itself, not fields inherited from a superclass. A field that cannot be
        // read is skipped rather than counted as a difference.
        if (vehicles1.size() != vehicles2.size()) return false;
        IncidentVehicle iv1, iv2;
        Iterator<IncidentVehicle> iv1Iterator = vehicles1.iterator();
        Iterator<IncidentVehicle> iv2Iterator = vehicles2.iterator();

        while (iv1Iterator.hasNext() && iv2Iterator.hasNext()) {
            iv1 = iv1Iterator.next();
            iv2 = iv2Iterator.next();
            for (Field field : IncidentVehicle.class.getDeclaredFields()) {
                try {
                    // Needed so private fields can be read; without it field.get throws
                    // IllegalAccessException.
                    field.setAccessible(true);
                    if (!Objects.equals(field.get(iv1), field.get(iv2))) return false;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindListeners();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                        // The result intent carries the new vehicle as JSON under NEW_INCIDENT,
                        // which Gson turns back into an IncidentVehicle.
                        String vehicleInstanceJson = data.getStringExtra("NEW_INCIDENT");
                        IncidentVehicle iv = GsonHelper.getGson().fromJson(vehicleInstanceJson, IncidentVehicle.class);
                        displayedVehicles.add(iv);

                        // Same newest-first ordering as refreshList, so the added row lands in
                        // date order before the list is refreshed.
                        Collections.sort(displayedVehicles, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareByCreateDate((IncidentVehicle) o1, (IncidentVehicle) o2);
                            }

                            public int compareByCreateDate(IncidentVehicle iv1, IncidentVehicle iv2) {
                                if (iv1.getCreateDate().before(iv2.getCreateDate()))
                                    return 1;
                                else if (iv1.getCreateDate().after(iv2.getCreateDate()))
                                    return -1;
                                return 0;
                            }
                        });

                        // refreshList then compares the snapshot with the dictionary and, if they
                        // differ, replaces displayedVehicles with the sorted fresh list.
                        refreshList(true);
                        break;
                }
                break;
        }
    }

    /**
     * Built once during initContent and reused for every row; because the positive button reads
     * selectedVehicle, showDeleteConfirm must set it before showing.
     */
    private void createDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.confirm_delete_selected_flaw_q))
                .setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // no operation
                    }
                }).setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                User user = UserContext.loadCurrentUser();
                // Records the vehicle id, the current user's login (null when no user is loaded)
                // and the current time; serialized to JSON as the document details.
                IncidentVehicleRealizedDocumentContent realizedContent = new IncidentVehicleRealizedDocumentContent(selectedVehicle.getId(), user != null ? user.getLogin() : null, Calendar.getInstance().getTime());
                Document doc = new Document();
                doc.setDetailsContent(GsonHelper.getGson().toJson(realizedContent));
                doc.setId("");
                doc.setNo("");
                doc.setType("IncidentVehicleRealized");
                if (user != null)
                    doc.setCreateBy(user.getLogin());
                doc.setCreateDate(Calendar.getInstance().getTime());
                // The document is handed to DocumentManager, and the toast below says it was saved
                // for sending.
                DocumentManager.sendDocument(doc);

                // Remove the vehicle from list

                for (IncidentVehicle iv : displayedVehicles) {
                    if (iv.getId() == selectedVehicle.getId()) {
                        displayedVehicles.remove(iv);
                        break;
                    }
                }
                refreshList(true);

                ToastHelper.showToast(R.string.msg_document_saved_for_sending);
                // A sync is requested so the dictionary content can later reflect the realized
                // vehicle.
                DictionaryManager.requestLocomotiveSync();
                selectedVehicle = null;
            }
        });

        deleteDialog = builder.create();
    }

    public void showDeleteConfirm(IncidentVehicle iv) {
        // Stores the row for the positive button, then reuses the dialog built in
        // createDeleteDialog.
        selectedVehicle = iv;
        String title = String.format(getString(R.string.confirm_delete_selected_flaw_q));
        deleteDialog.setMessage(title);
        deleteDialog.show();
    }

    public void showCommentDialog(IncidentVehicle vehicle) {
        selectedVehicle = vehicle;
        // Prefilled with the vehicle's current comment, or empty when it has none.
        final EditText input = new EditText(this);
        if (!TextUtils.isEmpty(vehicle.getRealiseComment()))
            input.setText(vehicle.getRealiseComment());
        else input.setText("");

        String msg = getString(R.string.dialog_title_comment);

        new AlertDialog.Builder(this)
                .setTitle(msg)
                .setView(input)
                .setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newComment = input.getText().toString();
                        // A non-empty comment equal to the current one returns early; empty input
                        // is always stored, which clears the comment. The change lives only on the
                        // in-memory vehicle object and no document is sent here.
                        if (!TextUtils.isEmpty(newComment)) {
                            if (newComment.equals(vehicle.getRealiseComment()))
                                return;
                        }
                        vehicle.setRealiseComment(newComment);
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                })
                .create().show();
    }
}
