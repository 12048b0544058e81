/*
 * Collects one traction vehicle for an R7 document through a form and returns it to the caller as
 * Gson JSON under the "TRACTION_VEHICLE" extra with RESULT_OK. initContent reads the intent
 * extras, binds the views and wires the listeners. Pick lists open as
 * ChooseDictionaryDialogFragment dialogs, and their selections come back through
 * onDictionaryChosen, dispatched by request code. Chosen station, driver and auditor ids are kept
 * in fields beside the displayed names, and validateAndFill merges texts and ids into an
 * R7LocomotiveBase while marking field errors. Several behaviours depend on ConfigHelper resource
 * flags.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import pl.melrito.railsmobile.adapters.LocomotiveAdapter;
import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.activities.BaseActivity;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Locomotive;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Station;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Worker;
import pl.melrito.railsmobile.coreprovider.enums.ActivityMode;
import pl.melrito.railsmobile.coreprovider.fragments.ChooseDictionaryDialogFragment;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;
import pl.melrito.railsmobile.coreprovider.helpers.Useful;
import pl.melrito.railsmobile.coreprovider.multimodule.adapters.StationsDialogAdapter;
import pl.melrito.railsmobile.coreprovider.multimodule.adapters.WorkerDialogAdapter;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.Panel;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.R7LocomotiveBase;
import pl.melrito.railsmobile.coreprovider.multimodule.enums.StationDirection;
import pl.melrito.railsmobile.coreprovider.multimodule.enums.WorkerFunction;
import pl.melrito.railsmobile.coreprovider.multimodule.helpers.ValidatorGUIHelper;

/**
 * Activity for adding traction vehicle to R7 document.
 * The filled vehicle is returned as the activity result.
 */
public class TractionVehicleBaseActivity extends BaseActivity
        implements ChooseDictionaryDialogFragment.ChooseDictionaryDialogListener {

    /**
     * Request codes given to the dialogs and switched on in onDictionaryChosen, so each must stay
     * distinct. CHOOSE_ADD_OPT_LIST_REQUEST_CODE is passed to the vehicle dialog through
     * configure, and its case clears the form for a manually typed vehicle.
     */
    private static final int CHOOSE_VEHICLE_LIST_REQUEST_CODE = 645;
    private static final int CHOOSE_FROM_STATION_LIST_REQUEST_CODE = 650;
    private static final int CHOOSE_TO_STATION_LIST_REQUEST_CODE = 655;
    private static final int CHOOSE_DRIVER_LIST_REQUEST_CODE = 660;
    private static final int CHOOSE_AUDITOR_LIST_REQUEST_CODE = 665;
    private static final int CHOOSE_ADD_OPT_LIST_REQUEST_CODE = 670;

    /**
     * Goes through Double.toString so BigDecimal starts from the shortest decimal text, not the
     * exact binary value. For example, 2.675 becomes "2.675" and rounds HALF_UP to 2.68, whereas
     * new BigDecimal(2.675) would hold 2.67499… and give 2.67. Likewise 12.345 gives 12.35.
     */
    private static double roundTo2Decimals(double val) {
        return new BigDecimal(Double.toString(val)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Layouts carry the hint and error state that ValidatorGUIHelper and the validators switch on
     * and off for each input.
     */
    private TextInputLayout vehiclesLayout;
    private TextInputLayout lengthLayout;
    private TextInputLayout weightLayout;
    private TextInputLayout brakeWeightLayout;
    private TextInputLayout seriesLayout;
    private TextInputLayout ownerLayout;
    private TextInputLayout axisQtyLayout;
    private TextInputLayout fromStationLayout;
    private TextInputLayout toStationLayout;
    private TextInputLayout locomotiveDriverLayout;
    TextInputLayout auditorLayout;
    private TextInputLayout commentsLayout;
    private TextInputLayout countryCodeLayout;
    TextInputLayout externalAuditorLayout;
    EditText vehicleNoInput;
    private EditText lengthInput;
    private EditText weightInput;
    private EditText brakeWeightInput;
    private EditText seriesInput;
    private EditText ownerInput;
    private EditText axisQtyInput;
    private EditText fromStationInput;
    private EditText toStationInput;
    private EditText locomotiveDriverInput;
    EditText auditorInput;
    private EditText commentsInput;
    private EditText countryCodeInput;
    EditText externalAuditorInput;
    /**
     * When checked and "R7AllowExternalAuditor" is on, validateAndFill takes the auditor name from
     * externalAuditorInput and leaves the auditor id null.
     */
    private Switch externalAuditorSwitch;
    private Panel panel;
    /**
     * Vehicles already in the document, read from the "TRACTION_VEHICLES" extra. A dictionary pick
     * whose number matches one of them is rejected with a toast.
     */
    private ArrayList<R7LocomotiveBase> vehicles;
    /**
     * Ids kept alongside the station and driver names shown in the inputs. They are set from the
     * intent, fillForm, the user's login or a dialog pick, and copied into the vehicle only when
     * the matching text is non-empty.
     */
    private String fromStationId;
    private String toStationId;
    private String locDriverId;
    /**
     * Auditor id for a dictionary auditor. It stays null for an external auditor and is cleared by
     * the add-option case.
     */
    String auditorId;
    FloatingActionButton findAuditorButton;
    /**
     * True once a vehicle arrives in the "TRACTION_VEHICLE" extra. It hides the find-vehicle
     * button, stops the vehicle dialog from opening on start and triggers applyReadOnlyState.
     */
    Boolean prefilled = false;
    private ActivityMode mode;
    String spareText;
    /**
     * From the "ADD_TO_COMOPOSITION" extra, key spelled as used. When true, the number is typed
     * straight into the field, the find button is hidden and no dialog opens on start.
     */
    private Boolean addToComposition = false;
    /**
     * Non-null only after a dictionary pick. While it is set, checkVehicleNumber accepts the
     * number without the EVN pattern.
     */
    public Locomotive selectedLocomotive = null;
    /**
     * Created in initValidators and used only by the text watchers from addTextWatchers, which
     * dereference them on every change.
     */
    ValidatorGUIHelper.ValidationFieldWrapper lengthValidator;
    ValidatorGUIHelper.ValidationFieldWrapper axisQtyValidator;
    ValidatorGUIHelper.ValidationFieldWrapper weightValidator;
    ValidatorGUIHelper.ValidationFieldWrapper brakeWeightValidator;
    ValidatorGUIHelper.ValidationFieldWrapper seriesValidator;
    ValidatorGUIHelper.ValidationFieldWrapper ownerValidator;
    ValidatorGUIHelper.ValidationFieldWrapper fromStationValidator;
    ValidatorGUIHelper.ValidationFieldWrapper toStationValidator;
    ValidatorGUIHelper.ValidationFieldWrapper locomotiveDriverValidator;

    /**
     * Receives validateAndFill each time checkVehicleNumber accepts a manually entered number.
     */
    R7LocomotiveBase draftBase = new R7LocomotiveBase();


    /**
     * Opens dialog with traction vehicle list.
     */
    final void showVehicleDialog() {
        ChooseDictionaryDialogFragment fragment = new ChooseDictionaryDialogFragment();
        // With this resource flag the dialog's search field uses a numeric keyboard.
        if (ConfigHelper.getConfig().checkResources("LocomotiveSearchNumberKeyboard")) {
            fragment.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        fragment.setAdapter(new LocomotiveAdapter(this, new Locomotive[0]));
        fragment.setAddMode(false);
        // The add option in this dialog reports back with CHOOSE_ADD_OPT_LIST_REQUEST_CODE.
        // Picking a listed vehicle reports back with the code set on the next line.
        fragment.configure(getString(R.string.new_traction_vehicle), CHOOSE_ADD_OPT_LIST_REQUEST_CODE, true);
        fragment.setRequestCode(CHOOSE_VEHICLE_LIST_REQUEST_CODE);
        fragment.show(getSupportFragmentManager(), getString(R.string.title_traction_vehicle));
    }

    /**
     * Opens dialog with station list.
     */
    private void showStationDialog(StationDirection from) {
        ChooseDictionaryDialogFragment fragment = new ChooseDictionaryDialogFragment();
        fragment.setAdapter(new StationsDialogAdapter(this));
        fragment.setAddMode(false);
        // The direction picks the request code, so onDictionaryChosen writes the pick to the
        // from-station or the to-station fields. A value other than these two leaves no request
        // code set here.
        switch (from) {
            case FromStation:
                fragment.setRequestCode(CHOOSE_FROM_STATION_LIST_REQUEST_CODE);
                break;
            case ToStation:
                fragment.setRequestCode(CHOOSE_TO_STATION_LIST_REQUEST_CODE);
                break;
        }
        fragment.show(getSupportFragmentManager(), getString(R.string.title_traction_vehicle));
    }

    /**
     * Opens dialog with worker list.
     */
    private void showWorkerDialog(WorkerFunction workerFunction) {
        ChooseDictionaryDialogFragment fragment = new ChooseDictionaryDialogFragment();
        // The adapter gets the worker function, and the same function picks the request code
        // below, so the pick lands in the driver or the auditor fields.
        fragment.setAdapter(new WorkerDialogAdapter(this, workerFunction));
        fragment.setAddMode(false);
        switch (workerFunction) {
            case LocomotiveDriver:
                fragment.setRequestCode(CHOOSE_DRIVER_LIST_REQUEST_CODE);
                break;
            case Auditor:
                fragment.setRequestCode(CHOOSE_AUDITOR_LIST_REQUEST_CODE);
                break;
        }
        fragment.show(getSupportFragmentManager(), getString(R.string.title_traction_vehicle));
    }

    /**
     * Fills the form fields with the values of the given vehicle.
     */
    private void fillForm(R7LocomotiveBase base) {
        vehicleNoInput.setText(base.getNo());
        // Null numbers become empty text. Otherwise String.valueOf prints the boxed value, so a
        // length of 12.5 shows as "12.5".
        lengthInput.setText(String.valueOf(base.getLength() == null ? "" : base.getLength()));
        weightInput.setText(String.valueOf(base.getWeight() == null ? "" : base.getWeight()));
        brakeWeightInput.setText(String.valueOf(base.getBrakeWeight() == null ? "" : base.getBrakeWeight()));
        seriesInput.setText(base.getSeries());
        axisQtyInput.setText(String.valueOf(base.getAxisQty() == null ? "" : base.getAxisQty()));
        fromStationInput.setText(base.getFromStationName());
        // Ids are restored with the names so that a later validateAndFill pairs each name with its
        // original id.
        fromStationId = base.getFromStationId();
        toStationInput.setText(base.getToStationName());
        toStationId = base.getToStationId();
        ownerInput.setText(base.getOwnerId());
        locomotiveDriverInput.setText(base.getLocDriverName());
        locDriverId = base.getLocDriverId();
        // an auditor name without an id means an external auditor
        if (base.getAuditorId() == null && !TextUtils.isEmpty(base.getAuditorName())) {
            externalAuditorInput.setText(base.getAuditorName());
            externalAuditorSwitch.setChecked(true);
        } else {
            auditorInput.setText(base.getAuditorName());
        }
        // Copied in both branches. For an external auditor this is null, which the add button
        // keeps because it only sets the id while the switch is off.
        auditorId = base.getAuditorId();
        commentsInput.setText(base.getComments());
        countryCodeInput.setText(base.getCountryCode() == null ? "" : base.getCountryCode());
    }


    @Override
    @SuppressLint("RestrictedApi")
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_traction_vehicle_base);
        setToolbarTitle(getString(R.string.r7_addTractionVehicle));
        Useful.setKeyboardAlwaysHidden(this);

        // Missing or empty JSON leaves panel null instead of calling Gson.
        String panelJson = getIntent().getStringExtra("PANEL");
        if (panelJson != null && !panelJson.isEmpty()) {
            Type type = new TypeToken<Panel>() {
            }.getType();
            panel = GsonHelper.getGson().fromJson(panelJson, type);
        } else {
            panel = null;
        }

        String vehiclesJson =
                getIntent().getStringExtra("TRACTION_VEHICLES");
        // A missing list becomes empty, so the duplicate loop in onDictionaryChosen can always
        // iterate it.
        if (vehiclesJson != null && !vehiclesJson.isEmpty()) {
            Type type = new TypeToken<ArrayList<R7LocomotiveBase>>() {
            }.getType();
            vehicles = GsonHelper.getGson().fromJson(vehiclesJson, type);
        } else {
            vehicles = new ArrayList<>();
        }

        addToComposition = getIntent().getBooleanExtra("ADD_TO_COMOPOSITION", false);

        // Preset route. The names are shown in the station inputs once those are bound, and the
        // ids travel with them into the vehicle.
        fromStationId = getIntent().getStringExtra("fromStationId");
        String fromStationName = getIntent().getStringExtra("fromStationName");
        toStationId = getIntent().getStringExtra("toStationId");
        String toStationName = getIntent().getStringExtra("toStationName");

        vehiclesLayout = (TextInputLayout) findViewById(R.id.input_layout_vehicles);
        lengthLayout = (TextInputLayout) findViewById(R.id.input_layout_length);
        weightLayout = (TextInputLayout) findViewById(R.id.input_layout_weight);
        brakeWeightLayout = (TextInputLayout) findViewById(R.id.input_layout_brake_weight);
        seriesLayout = (TextInputLayout) findViewById(R.id.input_layout_series);
        ownerLayout = (TextInputLayout) findViewById(R.id.input_layout_owner);
        axisQtyLayout = (TextInputLayout) findViewById(R.id.input_layout_axis_qty);
        fromStationLayout = (TextInputLayout) findViewById(R.id.input_layout_from_station);
        toStationLayout = (TextInputLayout) findViewById(R.id.input_layout_to_station);
        locomotiveDriverLayout =
                (TextInputLayout) findViewById(R.id.input_layout_locomotiveDriver);
        auditorLayout = (TextInputLayout) findViewById(R.id.input_layout_auditor);
        commentsLayout = (TextInputLayout) findViewById(R.id.input_layout_comments);
        countryCodeLayout =
                (TextInputLayout) findViewById(R.id.input_layout_countryCode);
        externalAuditorLayout =
                (TextInputLayout) findViewById(R.id.input_layout_external_auditor);
        //depending on activity / composition choices are prepared in different manner
        vehicleNoInput = (EditText) findViewById(R.id.input_find_vehicle);
        // Outside composition mode, tapping the number moves focus to the length layout and opens
        // the dictionary. In composition mode the number becomes directly editable and any click
        // listener is removed.
        if (!addToComposition) {
            vehicleNoInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lengthLayout.requestFocus();
                    showVehicleDialog();
                }
            });
        } else {
            vehicleNoInput.setFocusable(true);
            vehicleNoInput.setFocusableInTouchMode(true);
            vehicleNoInput.requestFocus();
            vehicleNoInput.setOnClickListener(null);
        }
        // With EVN validation on, each focus gain or loss on the number runs checkVehicleNumber.
        // That check may clear a non-matching number, or normalise a valid one and show field
        // errors.
        if (ConfigHelper.getConfig().checkResources("R7AddExternalTrainValidEVN")) {
            vehicleNoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    checkVehicleNumber();
                }
            });
        }
        lengthInput = (EditText) findViewById(R.id.input_length);
        weightInput = (EditText) findViewById(R.id.input_weight);
        brakeWeightInput = (EditText) findViewById(R.id.input_brake_weight);
        seriesInput = (EditText) findViewById(R.id.input_series);
        ownerInput = (EditText) findViewById(R.id.input_owner);
        axisQtyInput = (EditText) findViewById(R.id.input_axis_qty);
        fromStationInput = (EditText) findViewById(R.id.input_find_from_station);
        fromStationInput.setText(fromStationName);
        fromStationInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStationDialog(StationDirection.FromStation);
            }
        });
        toStationInput = (EditText) findViewById(R.id.input_find_to_station);
        toStationInput.setText(toStationName);
        toStationInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStationDialog(StationDirection.ToStation);
            }
        });
        locomotiveDriverInput = (EditText) findViewById(R.id.input_find_locomotiveDriver);
        locomotiveDriverInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWorkerDialog(WorkerFunction.LocomotiveDriver);
            }
        });
        externalAuditorSwitch = (Switch) findViewById(R.id.sw_external_auditor);

        auditorInput = (EditText) findViewById(R.id.input_find_auditor);
        findAuditorButton = (FloatingActionButton) findViewById(R.id.btn_find_auditor);
        externalAuditorInput = (EditText) findViewById(R.id.input_external_auditor);
        // Without the flag the switch is hidden and forced off. The add button and validateAndFill
        // then always use the dictionary auditor.
        if (ConfigHelper.getConfig().checkResources("R7AllowExternalAuditor")) {
            externalAuditorSwitch.setVisibility(View.VISIBLE);
            externalAuditorSwitch
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                externalAuditorLayout.setVisibility(View.VISIBLE);
                            } else {
                                externalAuditorLayout.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            externalAuditorSwitch.setVisibility(View.GONE);
            externalAuditorSwitch.setChecked(false);
        }
        externalAuditorInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Turns the floating hint back on once the external auditor field holds text.
                if (externalAuditorInput.getText().length() > 0) {
                    externalAuditorLayout.setHintEnabled(true);
                }
            }
        });
        auditorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                auditorLayout.requestFocus();
                showWorkerDialog(WorkerFunction.Auditor);
            }
        });
        // The logged-in user's login is looked up as a worker. A driver is prefilled as the
        // locomotive driver, any other found worker as the auditor, and an unknown login as the
        // driver.
        Worker worker = DictionaryManager.getWorkerById(UserContext.loadCurrentUser().getLogin());

        if (worker != null) {
            if (worker.isDriver()) {
                locDriverId = UserContext.loadCurrentUser().getLogin();
                locomotiveDriverInput.setText(UserContext.loadCurrentUser().getFullName());
            } else {
                auditorId = UserContext.loadCurrentUser().getLogin();
                auditorInput.setText(UserContext.loadCurrentUser().getFullName());
            }
        } else {
            locDriverId = UserContext.loadCurrentUser().getLogin();
            locomotiveDriverInput.setText(UserContext.loadCurrentUser().getFullName());
        }
        countryCodeInput =
                (EditText) findViewById(R.id.input_countryCode);
        commentsInput = (EditText) findViewById(R.id.input_comments);

        FloatingActionButton findVehicleButton =
                (FloatingActionButton) findViewById(R.id.btn_find_vehicle);
        findVehicleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVehicleDialog();
            }
        });
        // In composition mode the number is typed in, so the dictionary button is hidden.
        findVehicleButton.setVisibility(addToComposition ? View.GONE : View.VISIBLE);
        FloatingActionButton findFromStationButton =
                (FloatingActionButton) findViewById(R.id.btn_find_from_station);
        findFromStationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStationDialog(StationDirection.FromStation);
            }
        });
        FloatingActionButton findToStationButton =
                (FloatingActionButton) findViewById(R.id.btn_find_to_station);
        findToStationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStationDialog(StationDirection.ToStation);
            }
        });
        FloatingActionButton findLocomotiveDriverButton =
                (FloatingActionButton) findViewById(R.id.btn_find_locomotiveDriver);
        findLocomotiveDriverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWorkerDialog(WorkerFunction.LocomotiveDriver);
            }
        });
        findAuditorButton = (FloatingActionButton) findViewById(R.id.btn_find_auditor);
        findAuditorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWorkerDialog(WorkerFunction.Auditor);
            }
        });

        AppCompatButton addTrainCarButton =
                (AppCompatButton) findViewById(R.id.btn_add_train_car);
        // Validates the whole form into a fresh vehicle. The EVN check runs only after all fields
        // pass, so a bad number is reported after the other errors are fixed.
        addTrainCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                R7LocomotiveBase vehicle = new R7LocomotiveBase();
                boolean validatedOK = validateAndFill(vehicle);

                if (validatedOK && ConfigHelper.getConfig().checkResources("R7AddExternalTrainValidEVN")) {
                    if (checkVehicleNumber() == false)
                        validatedOK = false;
                }

                if (!validatedOK) {
                    return;
                } else {
                    // With the switch off, this sets the auditor id even when the auditor text is
                    // empty, which validateAndFill left unset.
                    if (externalAuditorSwitch.isChecked() == false) {
                        vehicle.setAuditorId(auditorId);
                    }
                    returnVehicle(vehicle);
                }
            }
        });

        AppCompatButton addTrainCarCancel =
                (AppCompatButton) findViewById(R.id.btn_cancel);
        addTrainCarCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String vehicleJson =
                getIntent().getStringExtra("TRACTION_VEHICLE");
        // A vehicle passed in for editing fills the form. validateAndFill is then run on it only
        // so that missing values show their errors at once.
        if (!TextUtils.isEmpty(vehicleJson)) {
            Type type = new TypeToken<R7LocomotiveBase>() {
            }.getType();
            R7LocomotiveBase base = GsonHelper.getGson().fromJson(vehicleJson, type);
            findVehicleButton.setVisibility(View.GONE);
            prefilled = true;
            fillForm(base);
            validateAndFill(base);
        }
        // Order matters here. The validators must exist before the watchers that call them, and
        // adding the watchers after fillForm keeps the prefill from triggering focus jumps.
        initValidators();
        addTextWatchers();
        if (ConfigHelper.getConfig().checkResources("R7RegistrationCountryValidation")) {
            // Limits the country code to three characters when this validation flag is on.
            countryCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        }
        if (!prefilled && !addToComposition) {
            showVehicleDialog();
        }

        mode = (ActivityMode) getIntent().getSerializableExtra("MODE");
        // Preview mode makes every input read-only and hides the add, switch and all find buttons,
        // leaving only cancel active.
        if (mode != null && mode == ActivityMode.Preview) {
            Useful.makeTextViewReadOnly(vehicleNoInput);
            Useful.makeTextViewReadOnly(lengthInput);
            Useful.makeTextViewReadOnly(weightInput);
            Useful.makeTextViewReadOnly(brakeWeightInput);
            Useful.makeTextViewReadOnly(seriesInput);
            Useful.makeTextViewReadOnly(ownerInput);
            Useful.makeTextViewReadOnly(axisQtyInput);
            Useful.makeTextViewReadOnly(fromStationInput);
            Useful.makeTextViewReadOnly(toStationInput);
            Useful.makeTextViewReadOnly(locomotiveDriverInput);
            Useful.makeTextViewReadOnly(auditorInput);
            Useful.makeTextViewReadOnly(externalAuditorInput);
            Useful.makeTextViewReadOnly(countryCodeInput);
            Useful.makeTextViewReadOnly(commentsInput);
            addTrainCarButton.setVisibility(View.GONE);
            externalAuditorSwitch.setVisibility(View.GONE);
            findAuditorButton.setVisibility(View.GONE);
            findFromStationButton.setVisibility(View.GONE);
            findLocomotiveDriverButton.setVisibility(View.GONE);
            findToStationButton.setVisibility(View.GONE);
            findVehicleButton.setVisibility(View.GONE);
        }
        // A prefilled form gets the same per-field locking as a dictionary pick.
        if (prefilled)
            applyReadOnlyState();
    }

    /**
     * Uses the same key and JSON form as the incoming "TRACTION_VEHICLE" extra, so the caller can
     * parse it the way this activity parses its input.
     */
    protected void returnVehicle(R7LocomotiveBase vehicle) {
        Intent data = new Intent();
        data.putExtra("TRACTION_VEHICLE", GsonHelper.getGson().toJson(vehicle));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Checks every field instead of stopping at the first failure, so all errors appear together.
     * The vehicle is filled as it goes and is partly filled even when the result is false. The
     * number is copied without any check.
     */
    private boolean validateAndFill(R7LocomotiveBase vehicle) {
        boolean validated = true;
        vehicle.setNo(vehicleNoInput.getText().toString());
        // Length must be present and above zero, for example "0" fails with the greater-than-zero
        // message. Unlike weight, it is stored without rounding.
        if (!TextUtils.isEmpty(lengthInput.getText())) {
            double length = Double.parseDouble(lengthInput.getText().toString());
            if (length > 0) {
                vehicle.setLength(length);
                ValidatorGUIHelper.clearError(lengthLayout);
            } else {
                validated = false;
                ValidatorGUIHelper.showError(lengthLayout, getString(R.string.lengthShouldBeGreaterThenZero));
            }
        } else {
            validated = false;
            ValidatorGUIHelper.showError(lengthLayout, getString(R.string.lenghtIsRequired));
        }

        if (!TextUtils.isEmpty(weightInput.getText())) {
            double weight = Double.parseDouble(weightInput.getText().toString());
            // The positivity check uses the raw value and the stored value is rounded, so 12.345
            // passes and is stored as 12.35.
            double weightRounded = roundTo2Decimals(weight);
            if (weight > 0) {
                vehicle.setWeight(weightRounded);
                ValidatorGUIHelper.clearError(weightLayout);
            } else {
                validated = false;
                ValidatorGUIHelper.showError(weightLayout, getString(R.string.weightShouldBeGreaterThenZero));
            }
        } else {
            validated = false;
            ValidatorGUIHelper.showError(weightLayout, getString(R.string.weightIsRequired));
        }

        // Brake weight only has to be present and is rounded to two decimals like weight.
        if (!TextUtils.isEmpty(brakeWeightInput.getText())) {
            double brakeWeight = Double.parseDouble(brakeWeightInput.getText().toString());
            double brakeWeightRounded = roundTo2Decimals(brakeWeight);
            vehicle.setBrakeWeight(brakeWeightRounded);
            ValidatorGUIHelper.clearError(brakeWeightLayout);
        } else {
            validated = false;
            ValidatorGUIHelper.showError(brakeWeightLayout, getString(R.string.brakeWeightIsRequired));
        }

        if (!TextUtils.isEmpty(seriesInput.getText())) {
            vehicle.setSeries(seriesInput.getText().toString());
            seriesLayout.setErrorEnabled(false);
            seriesLayout.setHintEnabled(true);
            ValidatorGUIHelper.clearError(seriesLayout);
        } else {
            validated = false;
            ValidatorGUIHelper.showError(seriesLayout, getString(R.string.typeIsRequired));
        }

        // Axis quantity must parse as an integer above zero, so "0" fails and "4" is stored as 4.
        if (!TextUtils.isEmpty(axisQtyInput.getText())) {
            Integer axisQty = Integer.parseInt(axisQtyInput.getText().toString());
            if (axisQty > 0) {
                vehicle.setAxisQty(axisQty);
                axisQtyLayout.setErrorEnabled(false);
                axisQtyLayout.setHintEnabled(true);
                ValidatorGUIHelper.clearError(axisQtyLayout);
            } else {
                validated = false;
                ValidatorGUIHelper.showError(axisQtyLayout, getString(R.string.axisShouldBeGreaterThenZero));
            }
        } else {
            validated = false;
            ValidatorGUIHelper.showError(axisQtyLayout, getString(R.string.axisQtyIsRequired));
        }

        // The name is required, but the id is whatever fromStationId currently holds and may be
        // null if no station was picked or preset.
        if (!TextUtils.isEmpty(fromStationInput.getText())) {
            vehicle.setFromStationName(fromStationInput.getText().toString());
            vehicle.setFromStationId(fromStationId);
            ValidatorGUIHelper.clearError(fromStationLayout);
        } else {
            validated = false;
            ValidatorGUIHelper.showError(fromStationLayout, getString(R.string.fromStationIsRequired));
        }
        if (!TextUtils.isEmpty(toStationInput.getText())) {
            vehicle.setToStationName(toStationInput.getText().toString());
            vehicle.setToStationId(toStationId);
            ValidatorGUIHelper.clearError(toStationLayout);
        } else {
            toStationLayout.setError(getString(R.string.toStationIsRequired));
            toStationLayout.setHintEnabled(false);
            validated = false;
            ValidatorGUIHelper.showError(toStationLayout, getString(R.string.toStationIsRequired));
        }
        if (!TextUtils.isEmpty(ownerInput.getText())) {
            vehicle.setOwnerId(ownerInput.getText().toString());
            ValidatorGUIHelper.clearError(ownerLayout);
        } else {
            validated = false;
            ValidatorGUIHelper.showError(ownerLayout, getString(R.string.ownerIsRequired));
        }
        if (!TextUtils.isEmpty(locomotiveDriverInput.getText())) {
            vehicle.setLocDriverName(locomotiveDriverInput.getText().toString());
            vehicle.setLocDriverId(locDriverId);
            ValidatorGUIHelper.clearError(locomotiveDriverLayout);
        } else {
            locomotiveDriverLayout.setError(getString(R.string.locomotiveDriverIsRequired));
            locomotiveDriverLayout.setHintEnabled(false);
            validated = false;
            ValidatorGUIHelper.showError(locomotiveDriverLayout, getString(R.string.locomotiveDriverIsRequired));
        }
        // External auditor data is used only when the switch is on and the flag is set. An empty
        // external name leaves both auditor values unset, and the auditor is never a required
        // field.
        if (externalAuditorSwitch.isChecked() && ConfigHelper.getConfig().checkResources("R7AllowExternalAuditor")) {
            if (!TextUtils.isEmpty(externalAuditorInput.getText())) {
                vehicle.setAuditorName(externalAuditorInput.getText().toString());
                vehicle.setAuditorId(null);
            }
        } else if (!TextUtils.isEmpty(auditorInput.getText())) {
            vehicle.setAuditorName(auditorInput.getText().toString());
            vehicle.setAuditorId(auditorId);
        }
        // Comments and country code are optional and left unset when empty.
        if (!TextUtils.isEmpty(commentsInput.getText())) {
            vehicle.setComments(commentsInput.getText().toString());
        }
        if (!TextUtils.isEmpty(countryCodeInput.getText())) {
            vehicle.setCountryCode(countryCodeInput.getText().toString());
        }
        return validated;
    }

    @Override
    public void onDictionaryChosen(ChooseDictionaryDialogFragment fragment, int requestCode,
                                   boolean isAddOperation) {
        // Dispatches on the request code set by showVehicleDialog, showStationDialog or
        // showWorkerDialog.
        switch (requestCode) {
            case CHOOSE_VEHICLE_LIST_REQUEST_CODE: {
                Locomotive locomotive = (Locomotive) fragment.getSelectedItem();
                selectedLocomotive = locomotive;
                // A number already present in the document aborts the pick with a toast and leaves
                // the form unchanged.
                for (R7LocomotiveBase existingLoco : vehicles) {
                    if (existingLoco.getNo().equals(locomotive.getNo())) {
                        ToastHelper.showToast(R.string.validation_traction_vehicle_already_in_r7_document);
                        return;
                    }
                }
                vehicleNoInput.setText(locomotive.getNo());
                // A picked number cannot be typed over. Tapping it instead reopens the dictionary
                // through a click listener.
                vehicleNoInput.setFocusable(false);
                vehicleNoInput.setFocusableInTouchMode(false);
                // The listener is added only when none exists. Outside composition mode the one
                // from initContent is kept, so listeners never stack on repeated picks.
                if (!vehicleNoInput.hasOnClickListeners())
                vehicleNoInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        R7LocomotiveBase vehicle = new R7LocomotiveBase();
                        validateAndFill(vehicle);
                        // Before reopening the dictionary, reads the form into a throwaway vehicle
                        // to keep its comments, or "" if there are none.
                        spareText = (vehicle.getComments() != null) ? vehicle.getComments() : "";
                        showVehicleDialog();
                    }
                });
                lengthInput.setText(locomotive.getLength().toString());
                weightInput.setText(locomotive.getWeight().toString());
                // Locale.US forces a '.' separator so the text parses back with
                // Double.parseDouble, for example 45.5 shows as "45.50".
                brakeWeightInput.setText(String.format(Locale.US, "%.2f", locomotive.getBrakeWeight()));
                seriesInput.setText(locomotive.getSeries());
                ownerInput.setText(locomotive.getOwnerId());
                axisQtyInput.setText(locomotive.getAxisQty().toString());
                // With this flag, the comments field is overwritten with the locomotive's
                // identification number.
                if (ConfigHelper.getConfig().checkResources("R7LocomotiveIdentyficationNoInComment")) {
                    commentsInput.setText(locomotive.getIdentificationNo());
                }
                countryCodeInput.setText(locomotive.getCountryCode());
                // Locks or unlocks fields according to the values just filled in.
                applyReadOnlyState();
            }
            break;
            case CHOOSE_FROM_STATION_LIST_REQUEST_CODE: {
                Station station = (Station) fragment.getSelectedItem();
                fromStationInput.setText(station.getName());
                // The station id kept for the vehicle is the station's SLK code, not its name.
                fromStationId = station.getSlkCode();
            }
            break;
            case CHOOSE_TO_STATION_LIST_REQUEST_CODE: {
                Station station = (Station) fragment.getSelectedItem();
                toStationInput.setText(station.getName());
                toStationId = station.getSlkCode();
            }
            break;
            case CHOOSE_DRIVER_LIST_REQUEST_CODE: {
                Worker worker = (Worker) fragment.getSelectedItem();
                // Shown as first and last name joined by one space, while the worker id is kept
                // separately.
                locomotiveDriverInput.setText(worker.getFirstName() + " " + worker.getLastName());
                locDriverId = worker.getId();
            }
            break;
            case CHOOSE_AUDITOR_LIST_REQUEST_CODE: {
                Worker worker = (Worker) fragment.getSelectedItem();
                auditorInput.setText(worker.getFirstName() + " " + worker.getLastName());
                auditorId = worker.getId();
            }
            break;
            case CHOOSE_ADD_OPT_LIST_REQUEST_CODE: {
                // Clearing selectedLocomotive makes checkVehicleNumber validate the number typed
                // next. Station, driver and external auditor fields are kept; the auditor is
                // cleared, name and id.
                selectedLocomotive = null;
                auditorId = null;
                // Each setText("") here also fires the watchers from addTextWatchers, so the
                // cleared required fields are validated and may take focus.
                vehicleNoInput.setText("");
                lengthInput.setText("");
                weightInput.setText("");
                brakeWeightInput.setText("");
                seriesInput.setText("");
                ownerInput.setText("");
                axisQtyInput.setText("");
                auditorInput.setText("");
                commentsInput.setText("");
                countryCodeInput.setText("");
                // With this flag, manual entry of the number uses a numeric keyboard.
                if (ConfigHelper.getConfig().checkResources("LocomotiveAddExternalNumberKeyboard")) {
                    vehicleNoInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                }

                // Reverses the dictionary-pick lock: the number becomes editable and tapping it no
                // longer reopens the dialog.
                vehicleNoInput.setFocusable(true);
                vehicleNoInput.setFocusableInTouchMode(true);
                vehicleNoInput.requestFocus();
                vehicleNoInput.setOnClickListener(null);
                // With the four checked fields now empty, applyReadOnlyState treats each of them
                // as having no value.
                applyReadOnlyState();
            }
            break;
        }
    }

    /**
     * Each watcher re-validates its field on every text change, including programmatic setText,
     * and pulls focus back to it when invalid. It must run after initValidators.
     */
    private void addTextWatchers() {
        lengthInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!lengthValidator.validate()) {
                    lengthInput.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        axisQtyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!axisQtyValidator.validate()) {
                    axisQtyInput.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        weightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!weightValidator.validate()) {
                    weightInput.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        brakeWeightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!brakeWeightValidator.validate()) {
                    brakeWeightInput.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        seriesInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!seriesValidator.validate()) {
                    seriesInput.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        ownerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!ownerValidator.validate()) {
                    ownerInput.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        fromStationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!fromStationValidator.validate()) {
                    fromStationInput.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        toStationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (!toStationValidator.validate()) {
                    toStationInput.requestFocus();

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        locomotiveDriverInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!locomotiveDriverValidator.validate()) {
                    locomotiveDriverInput.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Checks a manually entered vehicle number against the EVN format.
     * A vehicle chosen from the dictionary is always accepted.
     */
    public boolean checkVehicleNumber() {
        // Only a number typed by hand is checked, since selectedLocomotive is non-null after a
        // dictionary pick.
        String evn_no = vehicleNoInput.getText().toString();
        if (selectedLocomotive == null) {
            // Twelve digits starting with 9, with optional single spaces between groups and an
            // optional dash before the last digit. For example "90 51 3 123 456-7" and
            // "905131234567" both match.
            boolean status = Pattern.matches("[9][0-9]\\s?[0-9]{2}\\s?[0-9]\\s?[0-9]{3}\\s?[0-9]{3}[-]?[0-9]", evn_no);
            // An empty number does not fail here. It falls through to the else branch, which
            // returns true.
            if (evn_no.length() > 0 && !status) {
                // A non-matching number is wiped from the field rather than left for correction.
                vehicleNoInput.setText(null);
                ToastHelper.showToast(R.string.wrong_evn_number_was_given);
                return false;
            } else {
                // Strips spaces and dashes, so "90 51 3 123 456-7" is stored as "905131234567".
                // validateAndFill then shows errors for every other field.
                evn_no = evn_no.replaceAll(" ", "").replaceAll("-", "");
                vehicleNoInput.setText(evn_no);
                if (draftBase == null)
                    draftBase = new R7LocomotiveBase();
                validateAndFill(draftBase);
                return true;
            }
        } else return true;
    }

    //decides per field, by whether it holds a value, how it is locked when the config option is on
    public void applyReadOnlyState() {
        // Without "R7LocomotiveReadOnlyIfExist" nothing changes.
        if (ConfigHelper.getConfig().checkResources("R7LocomotiveReadOnlyIfExist")) {
            boolean axisCheck = false;
            // A field counts as holding a value when it is non-empty and not exactly "0". For
            // example "0" is false while "0.0" and "12.5" are true. The result is what gets passed
            // to setViewEnabled.
            if (!TextUtils.isEmpty(axisQtyInput.getText()) && !axisQtyInput.getText().toString().equals("0"))
                axisCheck = true;
            boolean lengthCheck = false;
            if (!TextUtils.isEmpty(lengthInput.getText()) && !lengthInput.getText().toString().equals("0"))
                lengthCheck = true;
            boolean seriesCheck = false;
            if (!TextUtils.isEmpty(seriesInput.getText()) && !seriesInput.getText().toString().equals(""))
                seriesCheck = true;
            boolean countryCheck = false;
            if (!TextUtils.isEmpty(countryCodeInput.getText()) && !countryCodeInput.getText().toString().equals(""))
                countryCheck = true;
            Useful.setViewEnabled(axisCheck, axisQtyInput);
            Useful.setViewEnabled(lengthCheck, lengthInput);
            Useful.setViewEnabled(seriesCheck, seriesInput);
            Useful.setViewEnabled(countryCheck, countryCodeInput);
            // If length ends up disabled, focus moves on to the weight input.
            if (lengthInput.isEnabled() == false)
                weightInput.requestFocus();
        }
    }

    private void initValidators() {
        // Each wrapper ties a layout, its input and the required-field message. Owner also has one
        // here, and the watchers call all of them.
        lengthValidator = new ValidatorGUIHelper.ValidationFieldWrapper(lengthLayout, lengthInput, getString(R.string.lenghtIsRequired));
        axisQtyValidator = new ValidatorGUIHelper.ValidationFieldWrapper(axisQtyLayout, axisQtyInput, getString(R.string.axisQtyIsRequired));
        weightValidator = new ValidatorGUIHelper.ValidationFieldWrapper(weightLayout, weightInput, getString(R.string.weightIsRequired));
        brakeWeightValidator = new ValidatorGUIHelper.ValidationFieldWrapper(brakeWeightLayout, brakeWeightInput, getString(R.string.brakeWeightIsRequired));
        seriesValidator = new ValidatorGUIHelper.ValidationFieldWrapper(seriesLayout, seriesInput, getString(R.string.typeIsRequired));
        fromStationValidator = new ValidatorGUIHelper.ValidationFieldWrapper(fromStationLayout, fromStationInput, getString(R.string.fromStationIsRequired));
        toStationValidator = new ValidatorGUIHelper.ValidationFieldWrapper(toStationLayout, toStationInput, getString(R.string.toStationIsRequired));
        locomotiveDriverValidator = new ValidatorGUIHelper.ValidationFieldWrapper(locomotiveDriverLayout, locomotiveDriverInput, getString(R.string.locomotiveDriverIsRequired));
        ownerValidator = new ValidatorGUIHelper.ValidationFieldWrapper(ownerLayout, ownerInput, getString(R.string.ownerIsRequired));
    }
}
