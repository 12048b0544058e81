/*
 * Shows one rail vehicle (locomotive or train car) with its details, status badges, documents and
 * linked incidents. initContent reads the intent extras, binds the views and hides the rows that
 * do not apply to the vehicle kind. It then picks one data source: a VehicleInfo passed in the
 * intent, a server fetch through loadVehicleInfo, or an incidents-only mode through
 * loadVehicleById. When the vehicle number is empty, the fields come from the R7 object in the
 * intent, and that alone triggers no fetch. showVehicleInfo fills the fields and then calls
 * showDocuments and showIncidents, so documents and incidents appear only once vehicle data is on
 * screen or in incidents-only mode. The fields set in initContent (vehicleNo, vehicleKind, the R7
 * flags) are read by the later callbacks, so initContent must run first.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.activities;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.activities.BaseActivity;
import pl.melrito.railsmobile.coreprovider.bl.FileManager;
import pl.melrito.railsmobile.coreprovider.bl.InfoManager;
import pl.melrito.railsmobile.coreprovider.callback.RailsGenericInfoWithProgressDialogCallback;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.enums.DownloadDocumentType;
import pl.melrito.railsmobile.coreprovider.helpers.DateFormatProvider;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.adapters.VehicleDocumentAdapter;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.GetVehicleInfoParams;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.R7LocomotiveBase;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.R7TrainCarBase;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.VehicleDocument;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.VehicleInfo;
import pl.melrito.railsmobile.coreprovider.multimodule.enums.VehicleKind;
import pl.melrito.railsmobile.coreprovider.multimodule.fragments.IncidentVehicleListFragment;

/**
 * Screen for a single vehicle; all view references are bound once in initContent and reused by
 * every later display method.
 */
public class VehicleActivity extends BaseActivity {
    private TextView evnText;
    private TextView dispatcherText;
    private TextView userText;
    private TextView ownerText;
    private TextView identificationNoText;
    private TextView inventoryNoText;
    private TextView typeText;
    private TextView seriesTypeText;
    private TextView ecmName;
    private TextView tractionTypeName;
    private TextView nextReview;
    private Button isAuthorisedButton;
    private LinearLayout documentsLayout;
    private TableLayout systemInfoTable;
    private ImageView vehicleStatusImage;
    private Button inspectionStatusButton;
    private Button equipmentStatusButton;
    private TextView isAuthorisedStatusName;
    private TextView vehicleStatusName;
    private TextView inspectionStatusName;
    private TextView equipmentStatusName;
    private TableRow tractionTypeRow;
    private TableRow isAuthorisedRow;
    private TableRow seriesTypeRow;
    private Button vehicleBookButton;
    /**
     * Overwritten in initContent from the VEHICLE_NO extra; an empty value selects the R7 fill-in
     * path, and the value is reused as the download key for documents and the vehicle book and as
     * the incident fragment's id argument.
     */
    String vehicleNo = "";
    private VehicleKind vehicleKind;
    private VehicleInfo vehicleInfo = null;
    /**
     * When true and no VehicleInfo was passed, the screen shows only incidents and never calls
     * loadVehicleInfo.
     */
    private boolean showOnlyIncidents;
    private VehicleDocumentAdapter documentAdapter;
    private RecyclerView documentsRecyclerView;
    /**
     * Set from the intent; forwarded to the incident fragment only when r7PanelEnabled is true.
     */
    private boolean fromR7 = false;
    private String fromPanel;
    /**
     * Read once from configuration in initContent, before any path can reach showIncidents.
     */
    private boolean r7PanelEnabled=false;

    private void loadR7PanelSetting() {
        r7PanelEnabled = ConfigHelper.getConfig().checkResources("R7AddR7PanelToIncident");
    }

    /**
     * Builds the request from vehicleNo, vehicleKind and the current user's login, sends it as
     * JSON to the GetVehicleInfo call, and expects the callback to parse the reply into a
     * VehicleInfo.
     */
    public void loadVehicleInfo() {
        GetVehicleInfoParams params = new GetVehicleInfoParams();
        params.setVehicleId(vehicleNo);
        params.setVehicleKind(vehicleKind);
        params.setLocDriverId(UserContext.loadCurrentUser().getLogin());

        // The callback class is given VehicleInfo.class and this activity, so parsing and the
        // progress dialog are tied to this screen.
        InfoManager.fetchInfo("RST", "GetVehicleInfo", GsonHelper.getGson().toJson(params, GetVehicleInfoParams.class),
                new RailsGenericInfoWithProgressDialogCallback(VehicleInfo.class, this) {
                    @Override
                    public void onParsed(Object object) {
                        showInfo((VehicleInfo) object);
                    }

                    public void showInfo(VehicleInfo vehicleInfo) {
                        // With a null result nothing is filled and showVehicleInfo does not run,
                        // so neither documents nor incidents are shown.
                        if (vehicleInfo != null) {
                            showVehicleInfo(vehicleInfo);
                        }
                    }

                    // The empty override means an error reply does not reach showVehicleInfo, so
                    // the screen keeps only what initContent set.
                    @Override
                    public void onGenericError(GenericResponse genericResponse) {
                    }
                });


    }

    /**
     * A null or empty list shows the "none" label and makes the document layout INVISIBLE, which
     * keeps its space in the layout. Otherwise a fresh vertical adapter is built on each call.
     */
    private void showDocuments(List<VehicleDocument> docs) {
        if (docs != null && docs.size() > 0) {

            documentsRecyclerView = (RecyclerView) findViewById(R.id.vehicleDocumentsRecyclerView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            documentsRecyclerView.setLayoutManager(layoutManager);

            documentAdapter = new VehicleDocumentAdapter(this, docs);
            // Tapping a document starts a download keyed by its attachment id, under the vehicle
            // number.
            documentAdapter.downloadListener = new VehicleDocumentAdapter.IDownloadItem() {
                @Override
                public void onDownload(VehicleDocument doc) {
                    // A document with no attachment id does nothing when tapped.
                    if (doc.getAttachmentId() != null) {
                        FileManager.downloadDocument("RST", VehicleDocument.class.getSimpleName(), doc.getAttachmentId().toString(), doc.getFileName(), DownloadDocumentType.VehicleDocument, vehicleNo, vehicleNo);

                    }
                }
            };

            documentsRecyclerView.setAdapter(documentAdapter);

            findViewById(R.id.vehicleDocumentsLabelNone).setVisibility(View.INVISIBLE);
            findViewById(R.id.vehicleDocumentsLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.vehicleDocumentsLabelNone).setVisibility(View.VISIBLE);
            findViewById(R.id.vehicleDocumentsLayout).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Embeds the incident list for this vehicle, unless configuration turns the link off for its
     * kind.
     */
    private void showIncidents() {
        // Because && binds tighter than ||, a locomotive is checked against the locomotive key and
        // every other kind against the train-car key. For example, a TrainCar with
        // RSTTrainCarsLinkVehicleIncident off hides the section and returns before any fragment is
        // made.
        if (vehicleKind == VehicleKind.Locomotive && !ConfigHelper.getConfig().checkResources("RSTLocomotiveLinkVehicleIncident") || vehicleKind != VehicleKind.Locomotive && !ConfigHelper.getConfig().checkResources("RSTTrainCarsLinkVehicleIncident")) {
            findViewById(R.id.vehicleIncidentsLayout).setVisibility(View.GONE);
            return;
        }

        Bundle args = new Bundle();
        // The fragment receives the vehicle number under a key that depends on the kind, so a
        // non-locomotive always uses TRAINCAR_ID.
        if (vehicleKind == VehicleKind.Locomotive) {
            args.putString("LOCOMOTIVE_ID", vehicleNo);
        } else {
            args.putString("TRAINCAR_ID", vehicleNo);
        }
        args.putBoolean("HIDE_HEADER", true);
        // When the R7 panel setting is off, the FROM_R7 and FROM_PANEL keys are left out of the
        // bundle entirely, not set to false.
        if (r7PanelEnabled) {
            args.putBoolean("FROM_R7", fromR7);
            args.putString("FROM_PANEL", fromPanel);
        }
        IncidentVehicleListFragment incidentFragment = new IncidentVehicleListFragment();
        incidentFragment.setArguments(args);

        // Replacing drops the list the system restored when the screen was recreated.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.vehicleIncidentsFrameLayout, incidentFragment);
        transaction.commit();

    }

    /**
     * Order matters here: setContentView must come before any findViewById, and loadR7PanelSetting
     * before any path that reaches showIncidents.
     */
    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vehicle);

        loadR7PanelSetting();

        // getExtras() is called directly, so this screen expects to be started with extras.
        vehicleNo = getIntent().getExtras().getString("VEHICLE_NO");
        vehicleKind = (VehicleKind) getIntent().getSerializableExtra("VEHICLE_KIND");
        vehicleInfo = (VehicleInfo) getIntent().getSerializableExtra("VEHICLE_INFO");
        showOnlyIncidents = getIntent().getBooleanExtra("SHOW_ONLY_INCIDENTS", false);
        fromR7 = getIntent().getBooleanExtra("FROM_R7", false);
        fromPanel = getIntent().getStringExtra("FROM_PANEL");
        // Set to true when the R7 object filled the basic fields, which lets the final branch skip
        // the server fetch.
        boolean isInfo = false;

        systemInfoTable = (TableLayout) findViewById(R.id.activity_system_info);
        documentsLayout = (LinearLayout) findViewById(R.id.vehicleDocumentsLayout);
        seriesTypeRow = (TableRow) findViewById(R.id.seriesTypeTableRow);
        tractionTypeRow = (TableRow) findViewById(R.id.tractionTypeTableRow);
        isAuthorisedRow = (TableRow) findViewById(R.id.isAuthorisedTableRow);

        evnText = (TextView) findViewById(R.id.evn);
        dispatcherText = (TextView) findViewById(R.id.dispatcher);
        userText = (TextView) findViewById(R.id.user);
        ownerText = (TextView) findViewById(R.id.owner);
        identificationNoText = (TextView) findViewById(R.id.identificationNo);
        inventoryNoText = (TextView) findViewById(R.id.inventoryNo);
        typeText = (TextView) findViewById(R.id.type);
        seriesTypeText = (TextView) findViewById(R.id.seriesType);
        ecmName = (TextView) findViewById(R.id.ecm);
        tractionTypeName = (TextView) findViewById(R.id.tractionType);
        nextReview = (TextView) findViewById(R.id.nextReviewView);
        isAuthorisedStatusName = (TextView) findViewById(R.id.isAuthorisedStatusNameTextView);
        vehicleStatusName = (TextView) findViewById(R.id.vehicleStatusNameTextView);
        inspectionStatusName = (TextView) findViewById(R.id.inspectionStatusNameTextView);
        equipmentStatusName = (TextView) findViewById(R.id.equipmentStatusNameTextView);
        isAuthorisedButton = (Button) findViewById(R.id.isAuthorised);
        vehicleStatusImage = (ImageView) findViewById(R.id.statusVehicle);
        inspectionStatusButton = (Button) findViewById(R.id.statusInspection);
        equipmentStatusButton = (Button) findViewById(R.id.statusEquipment);
        vehicleBookButton = (Button) findViewById(R.id.vehicleBook);

        // Without a vehicle number the basic data comes from the passed R7 vehicle
        if (vehicleNo.equals("")) {
            // Each kind casts the same VEHICLE extra to its own R7 type. The locomotive branch
            // also fills the user field from the driver name.
            if (vehicleKind == VehicleKind.TrainCar) {
                R7TrainCarBase vr7 = (R7TrainCarBase) getIntent().getSerializableExtra("VEHICLE");
                evnText.setText(vr7.getNo());
                typeText.setText(R.string.title_trainCars);
                seriesTypeText.setText(vr7.getSeries());
                isInfo = true;
            }
            if (vehicleKind == VehicleKind.Locomotive) {
                R7LocomotiveBase vr7 = (R7LocomotiveBase) getIntent().getSerializableExtra("VEHICLE");
                evnText.setText(vr7.getNo());
                userText.setText(vr7.getLocDriverName());
                typeText.setText(R.string.vehicle_tractionVehicle);
                seriesTypeText.setText(vr7.getSeries());
                isInfo = true;
            }
        }

        // A train car hides the authorisation and traction rows and a locomotive hides the series
        // row. Any other kind keeps all rows and sets no title.
        switch (vehicleKind) {
            case TrainCar:
                setToolbarTitle(getString(R.string.vehicle_trainCar));
                isAuthorisedRow.setVisibility(View.GONE);
                tractionTypeRow.setVisibility(View.GONE);
                break;
            case Locomotive:
                setToolbarTitle(getString(R.string.vehicle_tractionVehicle));
                seriesTypeRow.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // The sources are checked in priority order. A passed VehicleInfo wins even in
        // incidents-only mode, and the fetch runs only when nothing else supplied data. For
        // example, an empty number with kind Locomotive and no other extras fills from R7 and
        // stops there.
        if (vehicleInfo != null) {
            showVehicleInfo(vehicleInfo);
        } else if (showOnlyIncidents) {
            loadVehicleById();
        } else if (!isInfo) {
            loadVehicleInfo();
        }

    }

    /**
     * Public so the fetch callback can call it. It fills every field, colours the badges from the
     * server's colour strings, then loads documents and incidents in that order.
     */
    public void showVehicleInfo(VehicleInfo vehicleInfo) {
        // For non-locomotives the button is hidden, but the click listener below is still
        // attached.
        if (vehicleKind != VehicleKind.Locomotive) {
            vehicleBookButton.setVisibility(View.GONE);
        }
        vehicleBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name is the vehicle number plus ".pdf", so vehicle "ABC" downloads
                // "ABC.pdf".
                FileManager.downloadDocument("RST", "VehicleBook", vehicleNo, vehicleNo + ".pdf", DownloadDocumentType.VehicleBook, vehicleNo, vehicleNo);
            }
        });

        evnText.setText(vehicleInfo.getVehicleId());
        dispatcherText.setText(vehicleInfo.getDispatherName());
        userText.setText(vehicleInfo.getUserName());
        ownerText.setText(vehicleInfo.getOwnerName());
        ecmName.setText(vehicleInfo.getEcmName());
        identificationNoText.setText(vehicleInfo.getIdentificationNo());
        inventoryNoText.setText(vehicleInfo.getInventoryNo());
        typeText.setText(vehicleInfo.getVehicleTypeName());
        seriesTypeText.setText(vehicleInfo.getVehicleSeriesTypeName());
        tractionTypeName.setText(vehicleInfo.getTractionTypeName());

        // With no review date a "does not apply" text is shown instead of a formatted date.
        if (vehicleInfo.getNextReviewDate() == null) {
            nextReview.setText(R.string.dosenotApply);
        } else {
            nextReview.setText(DateFormatProvider.dateFormat.format(vehicleInfo.getNextReviewDate()));
        }

        if (vehicleKind == VehicleKind.Locomotive) {
            boolean hasPermission;
            // A missing permission value counts as granted, so null shows the "has" text.
            hasPermission = vehicleInfo.getRequestedLocDriverHasPermission() != null ? vehicleInfo.getRequestedLocDriverHasPermission() : true;
            if (hasPermission) {
                isAuthorisedStatusName.setText(R.string.has);
            } else {
                isAuthorisedStatusName.setText(R.string.does_not_have);
            }
            // The button's existing background is recoloured in place. This needs the background
            // to be a GradientDrawable and the colour string to be in a form Color.parseColor
            // accepts.
            GradientDrawable gradientDrawable = (GradientDrawable) isAuthorisedButton.getBackground();
            gradientDrawable.setColor(Color.parseColor(vehicleInfo.getRequestedLocDriverHasPermissionColor()));
            isAuthorisedButton.setBackground(gradientDrawable);
        }

        vehicleStatusName.setText(vehicleInfo.getStatusName());

        // The status id arrives as a string. Pairs of ids share one icon (2 and 3, 4 and 5, 6 and
        // 7), and an id outside 0 to 12 leaves the image as it was.
        switch (vehicleInfo.getStatusId()) {
            case "0": {
                vehicleStatusImage.setImageResource(R.mipmap.ic_vehicle_state_active);
                break;
            }
            case "1": {
                vehicleStatusImage.setImageResource(R.mipmap.ic_vehicle_state_inactive);
                break;
            }
            case "2":
            case "3": {
                vehicleStatusImage.setImageResource(R.mipmap.ic_vehicle_state_to_repairing);
                break;
            }
            case "4":
            case "5": {
                vehicleStatusImage.setImageResource(R.mipmap.ic_vehicle_parking1);
                break;
            }
            case "6":
            case "7": {
                vehicleStatusImage.setImageResource(R.mipmap.ic_vehicle_state_parking2);
                break;
            }
            case "8": {
                vehicleStatusImage.setImageResource(R.mipmap.ic_vehicle_state_in_exploitation);
                break;
            }
            case "9": {
                vehicleStatusImage.setImageResource(R.mipmap.ic_vehicle_state_traffic_hazard);
                break;
            }
            case "10": {
                vehicleStatusImage.setImageResource(R.mipmap.ic_vehicle_state_to_conservation);
                break;
            }
            case "11": {
                vehicleStatusImage.setImageResource(R.mipmap.ic_vehicle_state_in_conservation);
                break;
            }
            case "12": {
                vehicleStatusImage.setImageResource(R.mipmap.ic_vehicle_state_to_exploitation);
                break;
            }
        }

        // The inspection and equipment badges follow the same pattern: the name goes to the label
        // and the colour string to the button's existing background.
        inspectionStatusName.setText(vehicleInfo.getRepairStateName());
        GradientDrawable gradientDrawable = (GradientDrawable) inspectionStatusButton.getBackground();
        gradientDrawable.setColor(Color.parseColor(vehicleInfo.getRepairStateColor()));
        inspectionStatusButton.setBackground(gradientDrawable);

        equipmentStatusName.setText(vehicleInfo.getEquipmentStateName());
        gradientDrawable = (GradientDrawable) equipmentStatusButton.getBackground();
        gradientDrawable.setColor(Color.parseColor(vehicleInfo.getEquipmentStateColor()));
        equipmentStatusButton.setBackground(gradientDrawable);

        // Documents and incidents are filled last, so the incident fragment is added only after
        // the details are on screen.
        showDocuments(vehicleInfo.getVehicleDocuments());
        showIncidents();

    }

    /**
     * Incidents-only mode: shows the vehicle number as the toolbar subtitle, hides the details,
     * documents and book button, and shows the incident list. No vehicle info request is made
     * here.
     */
    private void loadVehicleById() {
        setToolbarSubtitle(vehicleNo);
        vehicleBookButton.setVisibility(View.GONE);
        systemInfoTable.setVisibility(View.GONE);
        documentsLayout.setVisibility(View.GONE);
        showIncidents();
    }

}
