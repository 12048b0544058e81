/*
 * Shows a form for reporting damage to one vehicle and, on save, turns the form into an incident
 * that is queued for sending and also handed back to the caller. initContent reads the extras into
 * fields, fills the read-only header and wires the two buttons. save reads those fields and the
 * description and defect inputs, checks the description, and resolves the vehicle number to its
 * dictionary id. It then serialises the incident once and uses that JSON both as the document
 * content and as the activity result.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.activities.BaseActivity;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.bl.DocumentManager;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.config.User;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Locomotive;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.TrainCar;
import pl.melrito.railsmobile.coreprovider.dto.document.Document;
import pl.melrito.railsmobile.coreprovider.helpers.DateFormatProvider;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.IncidentVehicle;
import pl.melrito.railsmobile.coreprovider.multimodule.helpers.ValidatorGUIHelper;

/**
 * Adds an incident (damage) to a locomotive, or to a train car in TRAINCAR_MODE. The incident is
 * sent as an "IncidentVehicle" document and handed back as JSON under NEW_INCIDENT.
 * Extras: LOCOMOTIVE_ID or TRAINCAR_ID (the vehicle number), TRAINCAR_MODE, and FROM_R7 with
 * FROM_PANEL (the R7 panel the incident is reported from).
 */
public class IncidentVehicleActivity extends BaseActivity {

    /**
     * Only the number that matches trainCarMode is shown and resolved in save, so the other one
     * may be null.
     */
    private String locomotiveId;
    private String trainCarId;
    private boolean trainCarMode;
    /**
     * Together these decide the incident's panel number: save parses fromPanel only when fromR7 is
     * set and the text is all digits.
     */
    private boolean fromR7;
    private String fromPanel;
    /**
     * Taken once when the screen opens, so the date shown on the form and the incident's create
     * date are the same instant; the document's own create date is taken later, at save time.
     */
    private Date createDate;

    private TextInputLayout descriptionLayout;
    private EditText descriptionInput;
    private CheckBox defectCheckBox;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_incident_vehicle);
        setToolbarTitle(getString(R.string.title_incident_vehicle_add));

        locomotiveId = getIntent().getStringExtra("LOCOMOTIVE_ID");
        trainCarId = getIntent().getStringExtra("TRAINCAR_ID");
        trainCarMode = getIntent().getBooleanExtra("TRAINCAR_MODE", false);
        fromR7 = getIntent().getBooleanExtra("FROM_R7", false);
        fromPanel = getIntent().getStringExtra("FROM_PANEL");
        createDate = Calendar.getInstance().getTime();

        // With no logged-in user the worker name is left blank here, and save leaves the creator
        // fields unset as well.
        User user = UserContext.loadCurrentUser();
        ((TextView) findViewById(R.id.evn)).setText(trainCarMode ? trainCarId : locomotiveId);
        ((TextView) findViewById(R.id.input_incident_vehicle_date)).setText(DateFormatProvider.dateFormat.format(createDate));
        ((TextView) findViewById(R.id.input_incident_vehicle_worker_full_name)).setText(user != null ? user.getFullName() : "");
        // Kept in fields because save reads them after the screen is built.
        descriptionLayout = (TextInputLayout) findViewById(R.id.input_layout);
        descriptionInput = (EditText) findViewById(R.id.input_incident_vehicle_description);
        defectCheckBox = (CheckBox) findViewById(R.id.cb_incident_isDefect);

        Button saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without data means the caller receives no NEW_INCIDENT extra.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Builds the incident from the form, queues it for sending and returns it to the caller.
     */
    final void save() {
        // Only the description is set before isValid runs, so the check can depend on nothing
        // else; on failure the error is shown and the screen stays open with nothing sent or
        // returned.
        IncidentVehicle incident = new IncidentVehicle();
        incident.setDescription(descriptionInput.getText().toString());
        if (!incident.isValid()) {
            ValidatorGUIHelper.showError(descriptionLayout, getString(R.string.descriptionIsRequired));
            return;
        }
        // Removes an error left over from an earlier failed attempt.
        ValidatorGUIHelper.clearError(descriptionLayout);

        User user = UserContext.loadCurrentUser();
        // The incident names the vehicle by its dictionary id, as the incidents in the dictionary
        // content do; a vehicle missing from the dictionary keeps the number it was opened with.
        if (trainCarMode) {
            TrainCar trainCar = DictionaryManager.getTrainCarByNo(trainCarId);
            incident.setTrainCarId(trainCar != null ? trainCar.getId() : trainCarId);
        } else {
            Locomotive locomotive = DictionaryManager.getLocomotive(locomotiveId);
            incident.setLocomotiveId(locomotive.getId() != null ? locomotive.getId() : locomotiveId);
        }
        incident.setCreateDate(createDate);
        incident.setCreatedByWorkerId(user != null ? user.getLogin() : null);
        incident.setDefect(defectCheckBox.isChecked());
        incident.setFromDSAT(false);
        // The empty check is needed because isDigitsOnly returns true for an empty string, and
        // parseInt would then throw. For example, "12" gives panel 12, while "12a" or a null value
        // leaves the panel number unset.
        if (fromR7 && !TextUtils.isEmpty(fromPanel) && TextUtils.isDigitsOnly(fromPanel))
            incident.setPanelNo(Integer.parseInt(fromPanel));

        // The same JSON string goes into the document and into the result, so the caller receives
        // exactly what was queued.
        String json = GsonHelper.getGson().toJson(incident);
        Document document = new Document();
        document.setDetailsContent(json);
        document.setId("");
        document.setNo("");
        document.setType("IncidentVehicle");
        if (user != null)
            document.setCreateBy(user.getLogin());
        document.setCreateDate(Calendar.getInstance().getTime());
        // The document is handed to DocumentManager before the result is set, so it is queued even
        // if the caller ignores the result.
        DocumentManager.sendDocument(document);
        ToastHelper.showToast(R.string.msg_document_saved_for_sending);

        Intent data = new Intent();
        // The caller reads the incident back from NEW_INCIDENT as JSON, not as an object.
        data.putExtra("NEW_INCIDENT", json);
        setResult(RESULT_OK, data);
        finish();
    }
}
