/*
 * Shows the incident vehicles recorded for one locomotive or one train car. It lets the user add a
 * vehicle through IncidentVehicleActivity, or mark one realized by sending a document. onCreate
 * reads the target ids from the arguments. onResume reloads the list through loadIncidentVehicles,
 * and showIncidentVehicles rebuilds every row inside itemsLayout. The incidentVehicles field is
 * the list shown on screen and is shared by the refresh, add and delete paths. skipReload lets a
 * vehicle returned by onActivityResult survive the onResume that follows it.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.bl.DocumentManager;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.config.User;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Locomotive;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.TrainCar;
import pl.melrito.railsmobile.coreprovider.dto.document.Document;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.activities.IncidentVehicleActivity;
import pl.melrito.railsmobile.coreprovider.multimodule.adapters.IncidentVehicleListAdapter;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.IncidentVehicle;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.IncidentVehicleRealizedDocumentContent;

public class IncidentVehicleListFragment extends ValidatedFragmentBase {
    protected LinearLayout itemsLayout;
    protected IncidentVehicleListAdapter adapter;
    protected AppCompatButton addButton;
    List<IncidentVehicle> incidentVehicles = new ArrayList<>();
    private String locomotiveId;

    private String trainCarId;

    /**
     * Set by onActivityResult and cleared by the next onResume, so it suppresses exactly one
     * reload.
     */
    private boolean skipReload = false;
    boolean trainCarMode = false;


    private boolean hideHeader = false;

    private boolean fromR7 = false;

    private String fromPanel;


    /**
     * When false, openIncidentVehicleActivity leaves out the FROM_R7 and FROM_PANEL extras, even
     * if they came in the arguments.
     */
    boolean r7Enabled = false;

    private void readR7Config() {
        r7Enabled = ConfigHelper.getConfig().checkResources("R7AddR7PanelToIncident");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        readR7Config();
        Bundle extras = getArguments();
        locomotiveId = (String)extras.get("LOCOMOTIVE_ID");
        trainCarId = (String)extras.get("TRAINCAR_ID");
        Boolean hideHeaderArg = extras.getBoolean("HIDE_HEADER", false);
        fromR7 = extras.getBoolean("FROM_R7", false);
        fromPanel = extras.getString("FROM_PANEL");

        // Train car mode needs a non-empty id: null or "" both give false, even when no locomotive
        // id is present.
        trainCarMode = trainCarId!= null && !trainCarId.isEmpty();
        hideHeader = hideHeaderArg;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.multimodule_fragment_incident_vehicle_list, container, false);
    }

    @Override
    public void onViewCreated(View v,Bundle savedInstanceState)
    {
        super.onViewCreated(v,savedInstanceState);
        itemsLayout = (LinearLayout)v.findViewById(R.id.linearLayoutItems);
        addButton = (AppCompatButton)v.findViewById(R.id.btn_add_incident_vehicle);


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openIncidentVehicleActivity();
            }
        });

        // The add button is hidden only when both ids are null or empty. INVISIBLE rather than
        // GONE keeps its space in the layout.
        if ( ( locomotiveId == null || locomotiveId.isEmpty() ) && ( trainCarId == null || trainCarId.isEmpty()))
            addButton.setVisibility(View.INVISIBLE);

        FloatingActionButton refreshButton = (FloatingActionButton)v.findViewById(R.id.incident_refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual refresh passes no new list, so it takes the reload path and then shows
                // the success toast.
                showIncidentVehicles(true, null, false);
            }
        });

        if (hideHeader)
        {

            v.findViewById(R.id.headerLayout).setVisibility(View.GONE);
        }


    }

    public void openIncidentVehicleActivity() {
        Intent intent = new Intent(getActivity(), IncidentVehicleActivity.class);
        intent.putExtra("LOCOMOTIVE_ID", locomotiveId);
        intent.putExtra("TRAINCAR_MODE", trainCarMode);
        intent.putExtra("TRAINCAR_ID", trainCarId);
        if ( r7Enabled )
        {
            intent.putExtra("FROM_R7", fromR7);
            intent.putExtra("FROM_PANEL", fromPanel);
        }
        // Request code 120 is the only one that onActivityResult handles.
        startActivityForResult(intent, 120);
    }


    @Override
    public void onResume()
    {   super.onResume();
        // onActivityResult runs before onResume when the add activity returns, so the flag is
        // already set here on that path.
        if (!skipReload)
            showIncidentVehicles(false, null, false);
        skipReload=false;

    }


    public List<IncidentVehicle> loadIncidentVehicles()
    {
        List<Locomotive> locoLst = null;
        // The locomotive id wins whenever it is non-null, even if it is empty. The train car is
        // looked up only when there is no locomotive id, and only the first match is used.
        if (locomotiveId!=null)
        {
            locoLst = DictionaryManager.findLocomotives(locomotiveId, null, null);
            if (locoLst!=null && locoLst.size()>0) {
                return locoLst.get(0).getIncidentVehicleListFromContent();
            }
        }
        else if (trainCarId!=null)
        {
            List<TrainCar> trainCarLst = null;
            trainCarLst = DictionaryManager.findTrainCars(trainCarId, null, null);
            if (trainCarLst!=null && trainCarLst.size()>0) {
                return trainCarLst.get(0).getIncidentVehicleListFromContent();
            }
        }
        // The fallback when there is no id or no dictionary match. Callers rely on a non-null
        // result because they call size() on it.
        return new ArrayList<IncidentVehicle>(0); // empty-list
    };


    public void showIncidentVehicles(boolean showToast, List<IncidentVehicle> newIncidentVehicles, boolean baseOnlyOnNew)
    {
        try {

            // Chooses the data source. A non-empty new list, or baseOnlyOnNew, replaces the
            // current list directly. Otherwise the dictionary is reloaded. For example, after
            // deleting the last vehicle the new list is empty, and baseOnlyOnNew=true keeps it
            // empty instead of falling back to a reload.
            if ((newIncidentVehicles!=null && newIncidentVehicles.size()!=0) || baseOnlyOnNew)
                incidentVehicles = newIncidentVehicles;
            else
            {
                List<IncidentVehicle> reloadedIncidentVehicles = loadIncidentVehicles();
                // A reload is adopted only if it has more entries. For example, with three
                // vehicles shown (one just added locally) and a dictionary still holding two, the
                // three stay on screen.
                if (reloadedIncidentVehicles.size()>incidentVehicles.size())
                    incidentVehicles = reloadedIncidentVehicles;
            }


            // Every call rebuilds all rows from scratch with a fresh adapter. Rows are created
            // with no convertView and are not recycled.
            itemsLayout.removeAllViews();
            adapter = new IncidentVehicleListAdapter(getActivity(),incidentVehicles ) {
                @Override
                protected void onActionClick(View actionButton, int itemIndex) {
                    // itemIndex is looked up in the fragment's current incidentVehicles field at
                    // click time.
                    confirmDelete(incidentVehicles.get(itemIndex));
                }
            };
            for ( int i = 0; i < adapter.getCount(); ++i)
            {
                View v = adapter.getView(i, null, null);
                // This list has no comment dialog, so the comment button of the status layout is hidden.
                View commentButton = v.findViewById(R.id.btn_incident_comment);
                if (commentButton != null) commentButton.setVisibility(View.GONE);
                itemsLayout.addView(v);
            }
            if (showToast) {
                ToastHelper.showToast(R.string.end_success);
            }
        }
        catch(Exception e)
        {
            // Any failure while loading or building rows is reported as a short toast carrying the
            // exception message, and the layout may be left partly filled.
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }


    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == 120)
            {
                String newIncidentVehicleStr = data.getStringExtra("NEW_INCIDENT");
                // The added vehicle comes back as JSON in the NEW_INCIDENT extra. A missing extra
                // parses to null and is ignored.
                IncidentVehicle newIncidentVehicle = GsonHelper.getGson().fromJson(newIncidentVehicleStr, IncidentVehicle.class);
                if (newIncidentVehicle!=null)
                {

                    // The vehicle is appended locally instead of reloaded, and skipReload keeps
                    // the following onResume from redrawing over it.
                    incidentVehicles.add(newIncidentVehicle);
                    showIncidentVehicles(false, incidentVehicles, false);
                    skipReload = true;
                }
            }
        }
    }


    public void confirmDelete(final IncidentVehicle incidentVehicle)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity());

        builder.setMessage( getString(R.string.confirm_delete_selected_flaw_q))
                .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                User user = UserContext.loadCurrentUser() ;
                // Records which vehicle was realized, by whom (null when no user is logged in),
                // when, and whether it belongs to a train car.
                IncidentVehicleRealizedDocumentContent details = new IncidentVehicleRealizedDocumentContent(incidentVehicle.getId(), user != null ? user.getLogin() : null, Calendar.getInstance().getTime(), trainCarMode );
                Document document = new Document();
                document.setDetailsContent(GsonHelper.getGson().toJson( details ));
                document.setId("");
                document.setNo("");
                document.setType("IncidentVehicleRealized");
                if (user != null)
                    document.setCreateBy(user.getLogin());
                document.setCreateDate(Calendar.getInstance().getTime());

                // The document is handed off for sending, and the vehicle is removed from the
                // screen right away without waiting for the dictionary to change.
                DocumentManager.sendDocument(document);
                List<IncidentVehicle> newIncidentList = new ArrayList<>();
                for ( IncidentVehicle i : incidentVehicles )
                {
                    if (i.getId() != incidentVehicle.getId())
                        newIncidentList.add(i);
                }
                // baseOnlyOnNew is true so the filtered list is shown as is, even when empty,
                // before a locomotive sync is requested.
                showIncidentVehicles(false, newIncidentList, true);
                ToastHelper.showToast(R.string.msg_document_saved_for_sending);
                DictionaryManager.requestLocomotiveSync();
            }
        }) ;
        builder.show();
    }




}
