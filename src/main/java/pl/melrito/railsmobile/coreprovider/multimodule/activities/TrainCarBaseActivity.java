/*
 * Lets a user add, edit or view one train car or passive locomotive in an R7 document, and hands
 * the finished car back to the caller as JSON. initContent reads the configuration flags and
 * intent extras first, then wires the views, and then fills the form from an edited car, an
 * auto-assigned consignment note and, when caching is on, the last car already in the list. Cars,
 * locomotives, stations and products are picked in dictionary dialogs whose request codes
 * onDictionaryChosen dispatches on, while consignment notes come back through onActivityResult.
 * Text watchers keep error marks and the derived brake weight in step as fields change, and they
 * share state such as the default brake weights, the capacity and the per-car automatic flag.
 * Submitting fills a fresh car through validateAndFill, may ask for empty and full brake weights
 * and write them to the dictionary, and then finishes with the result.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import pl.melrito.railsmobile.adapters.LocomotiveAdapter;
import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.activities.BaseActivity;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Locomotive;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Product;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Station;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.TrainCar;
import pl.melrito.railsmobile.coreprovider.enums.ActivityMode;
import pl.melrito.railsmobile.coreprovider.fragments.ChooseDictionaryDialogFragment;
import pl.melrito.railsmobile.coreprovider.helpers.DecimalDigitsFilterHelper;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.helpers.SpinnerHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;
import pl.melrito.railsmobile.coreprovider.helpers.TrainCarHelper;
import pl.melrito.railsmobile.coreprovider.helpers.Useful;
import pl.melrito.railsmobile.coreprovider.multimodule.adapters.ProductDialogAdapter;
import pl.melrito.railsmobile.coreprovider.multimodule.adapters.StationsDialogAdapter;
import pl.melrito.railsmobile.coreprovider.multimodule.adapters.TrainCarsDialogAdapter;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.ConsignmentNote;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.Panel;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.PanelDetails;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.R7TrainCarBase;
import pl.melrito.railsmobile.coreprovider.multimodule.enums.BrakeTypes;
import pl.melrito.railsmobile.coreprovider.multimodule.enums.StationDirection;
import pl.melrito.railsmobile.coreprovider.multimodule.fragments.SetTrainCarBrakeWeightsFragment;
import pl.melrito.railsmobile.coreprovider.multimodule.helpers.BrakeHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.helpers.Extension;
import pl.melrito.railsmobile.coreprovider.multimodule.helpers.ValidatorGUIHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.utils.Utils;

/**
 * Adds, edits or previews a train car or passive locomotive of an R7 document.
 */

public class TrainCarBaseActivity extends BaseActivity implements ChooseDictionaryDialogFragment.ChooseDictionaryDialogListener {
    TextInputEditText ownerInput;
    TextInputEditText countryCodeInput;
    private TextView brakeTypeLabel;
    private Spinner brakeTypeSpinner;
    private TextInputEditText axisQtyInput;
    private TextInputEditText fromStationInput;
    private TextInputEditText toStationInput;
    TextInputEditText productInput;
    TextInputEditText consignmentNoteInput;
    private TextInputEditText commentsInput;
    private TableRow brakesRow;
    private CheckBox brakeCheckBox;
    private CheckBox handBrakeCheckBox;
    private TextInputLayout vehiclesLayout;
    TextInputLayout lengthLayout;
    TextInputLayout cargoWeightLayout;
    TextInputLayout weightLayout;
    TextInputLayout brakeWeightLayout;
    TextInputLayout seriesLayout;
    private TextInputLayout ownerLayout;
    TextInputLayout countryCodeLayout;
    private TextInputLayout brakeTypeLayout;
    TextInputLayout axisQtyLayout;
    private TextInputLayout fromStationLayout;
    private TextInputLayout toStationLayout;
    TextInputLayout productLayout;
    /**
     * Consignment note parsed from the CONSIGNMENT_NOTE extra; its id, number and order values
     * seed the note fields at start and again after a car is typed in by hand.
     */
    private ConsignmentNote consignmentNote;
    /**
     * Upper-cased configuration language, "PL" when none is set, passed to Utils.getProductName
     * whenever a product name is shown.
     */
    private String language;
    private TextInputLayout consignmentNoteLayout;
    private TextInputLayout commentsLayout;
    Button consignmentNoteClearButton;
    /**
     * Order id and number that travel with the chosen consignment note; they are set, cleared and
     * reset together with consignmentNoteId in every place the note changes.
     */
    Integer orderId;
    String orderNo;
    String consignmentNoteId;
    private String productId;
    private String fromStationId;
    private String toStationId;
    private Panel panel;
    /**
     * Distinct product ids taken from the panel details; null when no panel was passed, in which
     * case the product chooser falls back to its full list.
     */
    private ArrayList<String> productIds;
    /**
     * Cars already in the document, never null after initContent; used for the duplicate-number
     * check, the shown position number and the cached values of the previous car.
     */
    private ArrayList<R7TrainCarBase> trainCars;
    /**
     * Starts from the intent extra, but an edited car's own stored value replaces it, so a passive
     * locomotive opened for editing gets the locomotive layout.
     */
    Boolean isPassiveLocomotive = false;
    private String panelId;
    private ActivityMode mode;
    private ChooseDictionaryDialogFragment<TrainCar> trainCarDialog;
    private ChooseDictionaryDialogFragment<Locomotive> locomotiveDialog;
    private ChooseDictionaryDialogFragment<Station> stationDialog;
    private ChooseDictionaryDialogFragment<Product> productDialog;
    /**
     * Set when the number was typed by hand rather than picked; such a car gets the external EVN
     * check and never has its brake weights written to the dictionary.
     */
    boolean isForeignTrainCar;
    /**
     * Position shown for an edited car; a new car shows the list size plus one instead.
     */
    public int ordinalNo;
    String panelJson;
    String trainCarsJson;
    String fromStationName;
    String toStationName;
    String trainCarJson;
    String consignmentNoteJson;
    TextInputEditText trainNoInput;
    private TextInputEditText lengthInput;
    TextInputEditText cargoWeightInput;
    private TextInputEditText weightInput;
    private TextInputEditText brakeWeightInput;
    TextInputEditText seriesInput;

    /**
     * Default brake weight for an empty car, written into the brake field when the cargo is 0 or
     * the field holds no number.
     */
    private Double brakeWeight = 0.0;
    /**
     * Brake weight for a loaded car, written into the brake field whenever the cargo is above 0.
     */
    private Double brakeWeightFull = 0.0;
    /**
     * Largest cargo weight allowed for the current car, taken from its dictionary entry; null
     * turns off both the typing limit and the capacity check in validateAndFill.
     */
    Double capacity = null;
    Boolean isEditingExisting = false;
    /**
     * Whether the current car's dictionary entry asks for its brake weight to be computed; it only
     * takes effect while the automaticBrakeWeight flag is on as well.
     */
    boolean automaticBrakeWeightValue = false;
    /**
     * True when the car is being added straight to a composition: the number is typed, the chooser
     * is not used, and weight, brake weight, stations, cargo, brake type and product become
     * optional.
     */
    private Boolean addToComposition = false;
    /**
     * Last dictionary item picked in the car or locomotive dialog.
     */
    public Object selectedObject = null;
    /**
     * Number the edited car had when the screen opened, returned as OLD_NO; it stays empty for a
     * new car.
     */
    public String oldNo = "";


    // region Config Flags
    boolean maxCargoWeightCheck = false;                    // TrainCars - validate cargo's max capacity
    private boolean trainCarNumberKeyboard = false;         // TrainCars.Add/Edit - use numeric keyboard
    private boolean locomotiveNumberKeyboard = false;       // TrainCars.Add/Edit Locomotive - use numeric keyboard
    /**
     * Makes the product chooser list only the products of the panel.
     */
    private boolean productsFromPanel = false;
    /**
     * Preselects brake type P in place of the empty hint.
     */
    private boolean breakInP = false;
    /**
     * Shows the service and hand brake check boxes and stores their state in the car.
     */
    private boolean trainCarBrakes = false;
    /**
     * Shows the consignment note row and its chooser button, and lets cached values carry the
     * previous car's note.
     */
    private boolean consignmentNoteChoose = false;
    /**
     * Fills the consignment note from the CONSIGNMENT_NOTE extra.
     */
    private boolean autoAssignConsignmentNote = false;
    /**
     * Limits the country code to three characters.
     */
    private boolean registrationCountryValidation = false;
    /**
     * Puts decimal-digit filters on the weight fields.
     */
    private boolean decimalDigitsMask = false;
    /**
     * Copies the previous car's values into a new car.
     */
    private boolean cacheCommonProperties = false;
    /**
     * Gives a hand-typed car number a numeric keyboard.
     */
    private boolean externalNumberKeyboard = false;
    /**
     * Turns on updateRequiredFieldStates, which sets the enabled state of the dictionary-filled
     * fields.
     */
    private boolean readOnlyIfExist = false;
    /**
     * Asks for empty and full brake weights in a dialog before a new car is returned.
     */
    private boolean updateBrakeWeight = false;
    /**
     * Writes a changed brake weight back to the car's dictionary entry.
     */
    private boolean saveBrakeWeightInDb = false;
    /**
     * Checks a hand-typed number with TrainCarHelper.
     */
    private boolean externalEvnValidation = false;
    /**
     * Builds the comment from several product fields instead of its RID alone.
     */
    private boolean fullComment = false;
    /**
     * Lets the brake weight be computed from tare and cargo for cars whose dictionary entry asks
     * for it.
     */
    boolean automaticBrakeWeight = false;

    // endregion

    private void loadLanguage() {
        // An empty or missing language falls back to "PL"; any other value is upper-cased, so "en"
        // becomes "EN".
        String lang = ConfigHelper.getConfig().getConfigLanguage();
        if (TextUtils.isEmpty(lang)) lang = "PL";
        else lang = lang.toUpperCase();
        language = lang;
    }

    /**
     * Reads every flag once from the loaded configuration; initContent calls it before any view is
     * wired, because listeners, filters and visibility depend on these values.
     */
    private void loadConfigFlags() {
        maxCargoWeightCheck = ConfigHelper.getConfig().checkResources("R7TrainCarMaxCargoWeight");
        trainCarNumberKeyboard = ConfigHelper.getConfig().checkResources("TrainCarsSearchNumberKeyboard");
        locomotiveNumberKeyboard = ConfigHelper.getConfig().checkResources("LocomotiveSearchNumberKeyboard");
        productsFromPanel = ConfigHelper.getConfig().checkResources("R7GetProductsFromPanel");
        breakInP = ConfigHelper.getConfig().checkResources("R7BreakInP");
        trainCarBrakes = ConfigHelper.getConfig().checkResources("R7TrainCarBrakes");
        consignmentNoteChoose = ConfigHelper.getConfig().checkResources("R7ConsignmentNoteChoose");
        autoAssignConsignmentNote = ConfigHelper.getConfig().checkResources("R7AutomaticAssignConsignmentNote");
        registrationCountryValidation = ConfigHelper.getConfig().checkResources("R7RegistrationCountryValidation");
        decimalDigitsMask = ConfigHelper.getConfig().checkResources("R7UseDecimalDigitsMask");
        cacheCommonProperties = ConfigHelper.getConfig().checkResources("R7TrainCarCacheCommonProperties");
        externalNumberKeyboard = ConfigHelper.getConfig().checkResources("TrainCarsAddExternalNumberKeyboard");
        readOnlyIfExist = ConfigHelper.getConfig().checkResources("R7TrainCarReadOnlyIfExist");
        updateBrakeWeight = ConfigHelper.getConfig().checkResources("DOCTrainCarUpdateBrakeWeight");
        saveBrakeWeightInDb = ConfigHelper.getConfig().checkResources("R7TrainCarBreakWeightSaveInDb");
        externalEvnValidation = ConfigHelper.getConfig().checkResources("R7TrainCarExternalEVNValidation");
        fullComment = ConfigHelper.getConfig().checkResources("TrainCarsFullComment");
        automaticBrakeWeight = ConfigHelper.getConfig().checkResources("R7AutomaticBrakeWeight");
    }

    /**
     * Rounds half-up to two decimals through the shortest decimal text of the double, so 2.345
     * becomes 2.35 instead of falling to 2.34 as its binary value slightly below 2.345 would.
     */
    private static double roundTo2(double value) {
        BigDecimal bigDecimal = new BigDecimal(Double.toString(value));
        bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * Opens the car dictionary, or the locomotive dictionary for a passive locomotive; both use
     * request code 645, and onDictionaryChosen tells them apart by isPassiveLocomotive.
     */
    final void showTrainCarChooser()
    {
        if(!isPassiveLocomotive) {
            trainCarDialog = new ChooseDictionaryDialogFragment<>();
            if (trainCarNumberKeyboard) trainCarDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
            trainCarDialog.setAdapter(new TrainCarsDialogAdapter(this));
            trainCarDialog.setAddMode(false);
            // The 670 given here is the code the hand-entry case of onDictionaryChosen handles;
            // only the car dialog is configured with it, so a locomotive can only be picked.
            trainCarDialog.configure(getString(R.string.new_traincar), 670, true);
            trainCarDialog.setRequestCode(645);
            trainCarDialog.show(getSupportFragmentManager(), getString(R.string.title_trainCars));
        } else {
            locomotiveDialog = new ChooseDictionaryDialogFragment<>();
            if (locomotiveNumberKeyboard) locomotiveDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
            locomotiveDialog.setAdapter(new LocomotiveAdapter(this, new Locomotive[0]));
            locomotiveDialog.setAddMode(false);
            locomotiveDialog.setRequestCode(645);
            locomotiveDialog.show(getSupportFragmentManager(), getString(R.string.title_traction_vehicle));
        }
    }

    /**
     * The direction chooses the request code, 650 for the from station and 655 for the to station,
     * and onDictionaryChosen writes the chosen station into the matching field.
     */
    private void showStationChooser(StationDirection stationDirection) {
        stationDialog = new ChooseDictionaryDialogFragment<>();
        stationDialog.setAdapter(new StationsDialogAdapter(this));
        stationDialog.setAddMode(false);
        switch (stationDirection) {
            case FromStation:
                stationDialog.setRequestCode(650);
                break;
            case ToStation:
                stationDialog.setRequestCode(655);
        }
        stationDialog.show(getSupportFragmentManager(), getString(R.string.title_traction_vehicle));
    }

    final void showProductChooser() {
        productDialog = new ChooseDictionaryDialogFragment<>();
        // The panel's product ids are used only when the flag is on and at least one was found;
        // otherwise the adapter is built without a list.
        if (productsFromPanel && productIds != null && productIds.size() > 0) {
            String[] products = new String[productIds.size()];
            products = productIds.toArray(products);
            productDialog.setAdapter(new ProductDialogAdapter(this, products));
        } else productDialog.setAdapter(new ProductDialogAdapter(this));
        productDialog.setAddMode(false);
        productDialog.setRequestCode(660);
        productDialog.show(getSupportFragmentManager(), getString(R.string.title_products));
    }

    /**
     * Starts the consignment note list for a result with code 665, handled in onActivityResult;
     * the panel id and the choose permission are passed only when a panel id was given.
     */
    final void openConsignmentNotes()
    {
        try {
            Intent intent = new Intent(this, ConsignmentNotesActivity.class);
            if(!TextUtils.isEmpty(panelId)) {
                Bundle bundle  = new Bundle();
                // A panel id that is not an integer makes parseInt throw, and the catch below
                // turns that into a toast instead of opening the screen.
                bundle.putInt("PANEL_ID", Integer.parseInt(panelId));
                bundle.putBoolean("ALLOW_CHOOSE", true);
                intent.putExtras(bundle);
            }
            startActivityForResult(intent, 665);
        } catch (Exception ex) {
            ToastHelper.showExceptionToast(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Loads an edited car into the form. initContent sets isEditingExisting before calling this,
     * so the cargo watcher that fires here skips the cargo-driven brake update, and the length,
     * weight and other required-field watchers are not attached yet.
     */
    private void fillFromBase(R7TrainCarBase trainCar) {
        // The number goes in first because the cargo watcher, fired a few lines below, looks the
        // car up by the number in this field.
        trainNoInput.setText(trainCar.getNo());
        lengthInput.setText(String.valueOf(trainCar.getLength()));
        // The dictionary entry, when there is one, supplies the empty and full defaults and the
        // automatic flag; a hand-typed car has none and keeps the values already held.
        TrainCar trainCarBase = DictionaryManager.getTrainCarByNo(trainCar.getNo());
        // The brake weight is not written in the automatic case: setting the cargo text fires the
        // cargo watcher, which computes it from the weight set just before.
        if (trainCarBase != null) {
            brakeWeight = trainCarBase.getBrakeWeight(); //default
            brakeWeightFull = trainCarBase.getBrakeWeightFull();
            automaticBrakeWeightValue = trainCarBase.getAutomaticBrakeWeight();
        }
        if(automaticBrakeWeight && automaticBrakeWeightValue){
            weightInput.setText(String.valueOf(trainCar.getWeight()));
            if (trainCar.getCargoWeight() != null) cargoWeightInput.setText(String.valueOf(trainCar.getCargoWeight()));
        } else {
            // String.valueOf on a null weight gives the text "null"; validateAndFill later turns
            // that text into "0".
            weightInput.setText(String.valueOf(trainCar.getWeight()));
            if (trainCar.getCargoWeight() != null) cargoWeightInput.setText(String.valueOf(trainCar.getCargoWeight()));
            if (trainCar.getBrakeWeight() != null) brakeWeightInput.setText(String.valueOf(trainCar.getBrakeWeight()));
        }
        seriesInput.setText(trainCar.getSeries());
        countryCodeInput.setText(trainCar.getCountryCode());
        // The stored brake type is matched by enum name and its ordinal used as the spinner
        // position, so the enum order has to follow the spinner items "P", "G" and the hint set in
        // initContent; a missing type selects the All position.
        if(trainCar.getBrakeType() != null && !trainCar.getBrakeType().isEmpty()){
            brakeTypeSpinner.setSelection(BrakeTypes.valueOf(trainCar.getBrakeType()).ordinal());
        }
        else{
            brakeTypeSpinner.setSelection(BrakeTypes.All.ordinal());
        }
        // A null axis count also ends up as the text "null", which validateAndFill treats as 0.
        axisQtyInput.setText(String.valueOf(trainCar.getAxisQty()));
        consignmentNoteId = trainCar.getConsignmentNoteId();
        orderId = trainCar.getOrderId();
        orderNo = trainCar.getOrderNo();
        consignmentNoteInput.setText(trainCar.getConsignmentNoteNo());
        // The clear button only appears when a note number is shown and the screen is not a
        // preview.
        consignmentNoteClearButton.setVisibility(!TextUtils.isEmpty(consignmentNoteInput.getText().toString()) && mode != ActivityMode.Preview ? View.VISIBLE : View.GONE);
        fromStationInput.setText(trainCar.getFromStationName());
        fromStationId = trainCar.getFromStationId();
        toStationInput.setText(trainCar.getToStationName());
        toStationId = trainCar.getToStationId();
        productId = trainCar.getProductId();
        // With a product id, the dictionary name in the current language is shown, and the stored
        // name is used when the product is unknown; without an id only the stored name is shown.
        if(!TextUtils.isEmpty(productId)){
            String pn = trainCar.getProductName();
            Product p = DictionaryManager.getProduct(productId);
            if(p != null) pn = Utils.getProductName(p, language);
            else productInput.setText(trainCar.getProductName());
            productInput.setText(pn);
        }
        else productInput.setText(trainCar.getProductName());
        // The owner id is shown in the owner field as it is stored.
        ownerInput.setText(trainCar.getOwnerId());
        commentsInput.setText(TextUtils.isEmpty(trainCar.getComments()) ? "" : trainCar.getComments());
        // With the P flag on, an empty brake type is replaced by P, while a stored G is left as it
        // is.
        if (breakInP) {
            if(brakeTypeSpinner.getSelectedItemPosition() == BrakeTypes.All.ordinal())
                brakeTypeSpinner.setSelection(BrakeTypes.P.ordinal());
        }
        // Each check box is shown only when the dictionary entry marks that brake as fitted; a
        // stored null state shows as unchecked.
        if (trainCarBrakes) {
            if (trainCarBase != null) {
                brakeCheckBox.setVisibility(trainCarBase.getBrakeOn() != null && trainCarBase.getBrakeOn() ? View.VISIBLE : View.GONE);
                handBrakeCheckBox.setVisibility(trainCarBase.getHandBrakeOn() != null && trainCarBase.getHandBrakeOn() ? View.VISIBLE : View.GONE);
            }
            brakeCheckBox.setChecked(trainCar.getBrakeOperational() != null ? trainCar.getBrakeOperational() : false);
            Extension.styleToggleText(brakeCheckBox, getString(R.string.working_stop_break), getString(R.string.defect_stop_break));
            handBrakeCheckBox.setChecked(trainCar.getHandBrakeOperational() != null ? trainCar.getHandBrakeOperational() : false);
            Extension.styleToggleText(handBrakeCheckBox, getString(R.string.working_hand_break), getString(R.string.defect_hand_brake));
        }
        // Capacity is reset first so that a car missing from the dictionary gets no capacity limit
        // left over from earlier.
        capacity = null;
        if (trainCarBase != null) capacity = trainCarBase.getCapacity();
    }


    /**
     * Copies every extra into fields; without extras everything keeps its default, so mode stays
     * null and the screen behaves as in New mode.
     */
    private void readIntentExtras() {
        //read intent data
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isPassiveLocomotive = extras.getBoolean("IS_PASSIVE_LOCOMOTIVE", false);
            panelJson = extras.getString("PANEL");
            trainCarsJson = extras.getString("TRAIN_CARS");
            addToComposition = extras.getBoolean("ADD_TO_COMOPOSITION", false);
            fromStationId = extras.getString("fromStationId");
            fromStationName = extras.getString("fromStationName");
            toStationId = extras.getString("toStationId");
            toStationName = extras.getString("toStationName");
            trainCarJson = extras.getString("TRAIN_CAR");
            panelId = extras.getString("R7_PANEL_ID");
            consignmentNoteJson = extras.getString("CONSIGNMENT_NOTE");
            mode = (ActivityMode) extras.getSerializable("MODE");
            isForeignTrainCar = extras.getBoolean("IS_FOREIGN_TRAIN_CAR", false);
        }
    }

    /**
     * Builds the whole screen: language, flags and extras are read before any view is touched
     * because visibility, listeners and filters depend on them. The form is then filled from the
     * edited car, from the auto-assigned note and last from the cached previous car, and
     * mode-specific locking and the position number are applied at the end.
     */
    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_train_car_base);
        loadLanguage();
        // read config flags
        loadConfigFlags();
        // read intent extras
        readIntentExtras();
        // update title
        if(!isPassiveLocomotive) setToolbarTitle(getString(R.string.r7_add_trainCars));
        else setToolbarTitle(getString(R.string.r7_addPassiveLocomotive));
        // pre-hide keyboard
        Useful.setKeyboardAlwaysHidden(this);
        // read panel
        if(!TextUtils.isEmpty(panelJson)) {
            // The panel is parsed only to collect its distinct non-null product ids, in the order
            // they first appear, for the product chooser.
            Type type = new TypeToken<Panel>() {}.getType();
            panel = GsonHelper.getGson().fromJson(panelJson, type);
            productIds = new ArrayList<>();
            if (panel != null && panel.getPanelDetails() != null)
                for (PanelDetails pd : panel.getPanelDetails()) {
                    if (pd.getProductId() != null && !productIds.contains(pd.getProductId()))
                        productIds.add(pd.getProductId());
                }
        }
        // read train cars
        if(trainCarsJson != null && !trainCarsJson.isEmpty()) {
            // A missing or empty car list becomes an empty list, so later code can read its size
            // and iterate it without null checks.
            Type type = new TypeToken<ArrayList<R7TrainCarBase>>() {}.getType();
            trainCars = GsonHelper.getGson().fromJson(trainCarsJson, type);
        }
        else trainCars = new ArrayList<>();
        // create layouts
        vehiclesLayout = (TextInputLayout) findViewById(R.id.input_layout_vehicles);
        // All layouts are looked up before validateAndFill and the watchers can run, since those
        // write error marks into them.
        lengthLayout = (TextInputLayout) findViewById(R.id.input_layout_length);
        cargoWeightLayout = (TextInputLayout) findViewById(R.id.input_layout_cargo_weight);
        weightLayout = (TextInputLayout) findViewById(R.id.input_layout_weight);
        brakeWeightLayout = (TextInputLayout) findViewById(R.id.input_layout_brake_weight);
        seriesLayout = (TextInputLayout) findViewById(R.id.input_layout_series);
        ownerLayout = (TextInputLayout) findViewById(R.id.input_layout_owner);
        countryCodeLayout = (TextInputLayout) findViewById(R.id.input_layout_country_code);
        brakeTypeLayout = (TextInputLayout) findViewById(R.id.input_layout_break_type);
        axisQtyLayout = (TextInputLayout) findViewById(R.id.input_layout_axis_qty);
        fromStationLayout = (TextInputLayout) findViewById(R.id.input_layout_from_station);
        toStationLayout = (TextInputLayout) findViewById(R.id.input_layout_to_station);
        productLayout = (TextInputLayout) findViewById(R.id.input_layout_product);
        consignmentNoteLayout = (TextInputLayout) findViewById(R.id.input_layout_consignment_note);
        commentsLayout = (TextInputLayout) findViewById(R.id.input_layout_comments);
        brakesRow = (TableRow) findViewById(R.id.tr_train_car_brakes);
        brakeCheckBox = (CheckBox) findViewById(R.id.cb_train_car_brake);
        handBrakeCheckBox = (CheckBox) findViewById(R.id.cb_train_car_hand_brake);
        // create fields
        trainNoInput = (TextInputEditText) findViewById(R.id.input_find_vehicle);
        // Normally tapping the number opens the chooser; when adding to a composition the field
        // takes typed input and focus instead.
        if(!addToComposition) {
            trainNoInput.setOnClickListener(view -> showTrainCarChooser());
        }else{
            trainNoInput.setFocusable(true);
            trainNoInput.setFocusableInTouchMode(true);
            trainNoInput.requestFocus();
            trainNoInput.setOnClickListener(null);
        }
        lengthInput = (TextInputEditText) findViewById(R.id.input_length);
        weightInput = (TextInputEditText) findViewById(R.id.input_weight);
        brakeWeightInput = (TextInputEditText) findViewById(R.id.input_brake_weight);
        seriesInput = (TextInputEditText) findViewById(R.id.input_series);
        ownerInput = (TextInputEditText) findViewById(R.id.input_owner);
        countryCodeInput = (TextInputEditText) findViewById(R.id.input_country_code);
        brakeTypeLabel = (TextView) findViewById(R.id.label_break_type);
        brakeTypeSpinner = (Spinner) findViewById(R.id.input_brake_type);
        // The spinner gets "P", "G" and a hint entry whose position BrakeTypes.All stands for,
        // which is why the code compares positions with enum ordinals.
        SpinnerHelper.setHintSpinner(this, brakeTypeSpinner, brakeTypeLabel, new String[]{"P", "G", getString(R.string.r7_vehicle_brake_type)});
        axisQtyInput = (TextInputEditText) findViewById(R.id.input_axis_qty);
        cargoWeightInput = (TextInputEditText) findViewById(R.id.input_cargo_weight);
        // Recomputes the brake weight after each cargo change, using the automatic flag looked up
        // fresh from the dictionary for the number currently in the field.
        cargoWeightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag is reset first so that a number missing from the dictionary leaves it
                // false rather than keeping the previous car's value.
                automaticBrakeWeightValue = false;
                TrainCar tc = DictionaryManager.getTrainCarByNo(trainNoInput.getText().toString());
                if (tc != null) automaticBrakeWeightValue = tc.getAutomaticBrakeWeight();
                // Only a car chosen from the dictionary takes its brake weights from the cargo; a
                // car typed by hand has none to take, and an edited car keeps its own.
                if (TextUtils.isEmpty(cargoWeightInput.getText())) automaticBrakeWeightValue = false;
                else updateBrakeWeightField(automaticBrakeWeightValue, trainNoInput.isFocusable() || isEditingExisting);
            }
        });
        // Stops the cargo from going over the car's capacity while it is typed. Text ending in a
        // dot or comma is let through so that a decimal can still be finished.
        cargoWeightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Returns without trimming when the check is off, no capacity is known, the text
                // is empty or still waits for decimals, or the value fits; with a capacity of 60,
                // typing "605" drops the last digit and leaves "60".
                if (!maxCargoWeightCheck || capacity == null || s.length() < 1 || s.toString().endsWith(".") || s.toString().endsWith(",") || Double.parseDouble(s.toString()) <= capacity)
                    return;
                // Setting the shortened text starts a new round of watcher calls, in which the
                // shorter value is checked again.
                cargoWeightInput.setText(cargoWeightInput.getText().delete(cargoWeightInput.getText().length() - 1, cargoWeightInput.getText().length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The station fields start with the names passed in the extras, and the matching ids were
        // already read from the same extras.
        fromStationInput = (TextInputEditText) findViewById(R.id.input_find_from_station);
        fromStationInput.setText(fromStationName);
        fromStationInput.setOnClickListener(view -> showStationChooser(StationDirection.FromStation));
        FloatingActionButton fabFromStation = (FloatingActionButton)findViewById(R.id.btn_find_from_station);
        fabFromStation.setOnClickListener(view -> showStationChooser(StationDirection.FromStation));
        toStationInput = (TextInputEditText) findViewById(R.id.input_find_to_station);
        toStationInput.setText(toStationName);
        toStationInput.setOnClickListener(view -> showStationChooser(StationDirection.ToStation));
        FloatingActionButton fabToStation = (FloatingActionButton)findViewById(R.id.btn_find_to_station);
        fabToStation.setOnClickListener(view -> showStationChooser(StationDirection.ToStation));
        productInput = (TextInputEditText) findViewById(R.id.input_find_product);
        productInput.setOnClickListener(view -> showProductChooser());
        productInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only clears the product error; an empty product leaves any existing error in
                // place.
                if (!TextUtils.isEmpty(s)) ValidatorGUIHelper.clearError(productLayout);
            }
        });
        FloatingActionButton fabProduct = (FloatingActionButton)findViewById(R.id.btn_find_product);
        fabProduct.setOnClickListener(view -> showProductChooser());
        consignmentNoteInput = (TextInputEditText) findViewById(R.id.input_find_consignment_note);
        consignmentNoteInput.setOnClickListener(view -> openConsignmentNotes());
        FloatingActionButton fabChooseConsignmentNote = (FloatingActionButton) findViewById(R.id.btn_find_consignment_note);
        // The note chooser button is shown only with the choose flag, but tapping the note field
        // opens the list either way.
        fabChooseConsignmentNote.setVisibility(consignmentNoteChoose ? View.VISIBLE : View.GONE);
        fabChooseConsignmentNote.setOnClickListener(view -> openConsignmentNotes());
        consignmentNoteClearButton = (Button) findViewById(R.id.consignment_notes_clear_button);
        consignmentNoteClearButton.setVisibility(View.GONE);
        // Clearing the note also drops the order id and number so that validateAndFill stores none
        // of them.
        consignmentNoteClearButton.setOnClickListener(view -> {
            consignmentNoteId = null;
            orderId = null;
            orderNo = null;
            consignmentNoteInput.setText("");
            consignmentNoteClearButton.setVisibility(View.GONE);
        });

        commentsInput = (TextInputEditText) findViewById(R.id.input_comments);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.btn_find_vehicle);
        fab.setOnClickListener(view -> showTrainCarChooser());
        // In the composition flow the chooser button is hidden, so the number can only be typed.
        fab.setVisibility(addToComposition ? View.GONE : View.VISIBLE);
        ((TableRow)findViewById(R.id.consignment_notes_tableRow)).setVisibility(consignmentNoteChoose ? View.VISIBLE : View.GONE);
        AppCompatButton btnAdd = (AppCompatButton) findViewById(R.id.btn_add_train_car);
        btnAdd.setOnClickListener(view -> submit(false));
        AppCompatButton btnAddNext = (AppCompatButton) findViewById(R.id.btn_add_train_car_and_next);
        btnAddNext.setOnClickListener(view -> submit(true));
        AppCompatButton btnCancel = (AppCompatButton) findViewById(R.id.btn_cancel);
        // Cancelling returns no data.
        btnCancel.setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        // read edited train car if exists
        if (!TextUtils.isEmpty(trainCarJson)) {
            // An edited car hides the chooser button, keeps its old number for the OLD_NO result,
            // and takes its passive-locomotive value from the stored car before the form is
            // filled.
            Type type = new TypeToken<R7TrainCarBase>() {}.getType();
            R7TrainCarBase base = GsonHelper.getGson().fromJson(trainCarJson, type);
            fab.setVisibility(View.GONE);
            isEditingExisting = true;
            oldNo = base.getNo();
            ordinalNo = base.getOrdinalNo();
            isPassiveLocomotive = base.getIsPassiveLocomotive();
            fillFromBase(base);
            // Runs validation only to mark the errors of the loaded values; its result and the
            // values it writes into base are not used.
            validateAndFill(base);
        }
        // validate values on text change
        lengthInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The remaining required-field watchers are attached only after the edited car is
                // loaded, so loading does not fire them; from now on they toggle the error as each
                // field empties or fills.
                if (TextUtils.isEmpty(s)) ValidatorGUIHelper.setError(lengthLayout, getString(R.string.lenghtIsRequired));
                else ValidatorGUIHelper.clearError(lengthLayout);
            }
        });
        axisQtyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) ValidatorGUIHelper.setError(axisQtyLayout, getString(R.string.axisQtyIsRequired));
                else ValidatorGUIHelper.clearError(axisQtyLayout);
            }
        });
        weightInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) ValidatorGUIHelper.setError(weightLayout, getString(R.string.weightIsRequired));
                else ValidatorGUIHelper.clearError(weightLayout);
                // A tare change recomputes an automatic brake weight, but skips the cargo-driven
                // branch so that product and brake defaults are not reset while typing the weight.
                updateBrakeWeightField(automaticBrakeWeightValue, true);
            }
        });
        brakeWeightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) ValidatorGUIHelper.setError(brakeWeightLayout, getString(R.string.brakeWeightIsRequired));
                else ValidatorGUIHelper.clearError(brakeWeightLayout);
            }
        });
        seriesInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) ValidatorGUIHelper.setError(seriesLayout, getString(R.string.seriesIsRequired));
                else ValidatorGUIHelper.clearError(seriesLayout);
            }
        });
        countryCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) ValidatorGUIHelper.setError(countryCodeLayout, getString(R.string.countrycodeIsRequired));
                else ValidatorGUIHelper.clearError(countryCodeLayout);
            }
        });
        ownerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The owner is optional, so an empty owner never gets an error here; only an
                // earlier error is cleared.
                if (!TextUtils.isEmpty(s)) ValidatorGUIHelper.clearError(ownerLayout);
            }
        });
        // The check box labels and colours follow their state only when the brakes flag is on;
        // otherwise they keep the layout's text.
        if (trainCarBrakes) {
            brakeCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (isChecked) {
                    compoundButton.setText(R.string.working_stop_break);
                    compoundButton.setTextColor(getResources().getColor(R.color.common_theme_textColorPrimary));
                } else {
                    compoundButton.setText(R.string.defect_stop_break);
                    compoundButton.setTextColor(getResources().getColor(R.color.common_theme_textColorSecondary));
                }
            });
            handBrakeCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (isChecked) {
                    compoundButton.setText(R.string.working_hand_break);
                    compoundButton.setTextColor(getResources().getColor(R.color.common_theme_textColorPrimary));
                } else {
                    compoundButton.setText(R.string.defect_hand_brake);
                    compoundButton.setTextColor(getResources().getColor(R.color.common_theme_textColorSecondary));
                }
            });
        }
        // The auto-assigned note is set directly on the fields, so the clear button stays hidden
        // until a later step shows it.
        if(autoAssignConsignmentNote && !TextUtils.isEmpty(consignmentNoteJson)) {
            Type type = new TypeToken<ConsignmentNote>() {}.getType();
            consignmentNote = GsonHelper.getGson().fromJson(consignmentNoteJson, type);
            if(consignmentNote != null) {
                consignmentNoteId = Integer.toString(consignmentNote.getId());
                consignmentNoteInput.setText(consignmentNote.getNo());
                orderNo = consignmentNote.getOrderNo();
                orderId = consignmentNote.getOrderId();
            }
        }
        // ask for train car after default initialization
        if (!isEditingExisting && !addToComposition) showTrainCarChooser();
        // A passive locomotive has no brake type, cargo or product, so their inputs are hidden,
        // and validateAndFill does not require them either.
        if(isPassiveLocomotive) {
            // set spinner visibility
            brakeTypeSpinner.setVisibility(View.GONE);
            brakeTypeLabel.setVisibility(View.GONE);
            cargoWeightInput.setVisibility(View.GONE);
            productInput.setVisibility(View.GONE);
            fabProduct.setVisibility(View.GONE);
        }
        if(registrationCountryValidation) {
            // Replaces any filters already on the field with a three-character length limit.
            countryCodeInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
        }
        if(decimalDigitsMask) {
            // The first filter argument is 3 for a passive locomotive and 2 otherwise; setFilters
            // replaces any filters already on these fields.
            weightInput.setFilters(new InputFilter[] {new DecimalDigitsFilterHelper(isPassiveLocomotive ? 3 : 2, 3)});
            brakeWeightInput.setFilters(new InputFilter[] {new DecimalDigitsFilterHelper(2, 3)});
            cargoWeightInput.setFilters(new InputFilter[] {new DecimalDigitsFilterHelper(isPassiveLocomotive ? 3 : 2, 3)});
        }
        // With no mode given, the screen acts as in New mode.
        if (mode != null) {
            // Preview locks every input, hides every button that could change the car, and
            // disables the brake check boxes, leaving only cancel to close the screen.
            if (mode == ActivityMode.Preview) {
                Useful.makeTextViewReadOnly(trainNoInput);
                Useful.makeTextViewReadOnly(lengthInput);
                Useful.makeTextViewReadOnly(cargoWeightInput);
                Useful.makeTextViewReadOnly(weightInput);
                Useful.makeTextViewReadOnly(brakeWeightInput);
                Useful.makeTextViewReadOnly(seriesInput);
                Useful.makeTextViewReadOnly(ownerInput);
                Useful.makeTextViewReadOnly(countryCodeInput);
                Useful.makeTextViewReadOnly(brakeTypeLabel);
                Useful.makeSpinnerReadOnly(brakeTypeSpinner);
                Useful.makeTextViewReadOnly(axisQtyInput);
                Useful.makeTextViewReadOnly(fromStationInput);
                Useful.makeTextViewReadOnly(toStationInput);
                Useful.makeTextViewReadOnly(productInput);
                Useful.makeTextViewReadOnly(consignmentNoteInput);
                Useful.makeTextViewReadOnly(commentsInput);
                btnAdd.setVisibility(View.GONE);
                btnAddNext.setVisibility(View.GONE);
                fabChooseConsignmentNote.setVisibility(View.GONE);
                fabFromStation.setVisibility(View.GONE);
                fabProduct.setVisibility(View.GONE);
                fabToStation.setVisibility(View.GONE);
                fab.setVisibility(View.GONE);
                brakeCheckBox.setEnabled(false);
                handBrakeCheckBox.setEnabled(false);
                consignmentNoteClearButton.setVisibility(View.GONE);
            } else if (mode == ActivityMode.Edit) {
                if(!isPassiveLocomotive) setToolbarTitle(getString(R.string.r7_edit_trainCars));
                else setToolbarTitle(getString(R.string.r7_edit_passiveLocomotive));
                btnAdd.setText(R.string.btn_save);
                btnAddNext.setVisibility(View.GONE);
                // Applies the read-only-if-present rule to the values already loaded from the
                // edited car.
                updateRequiredFieldStates();
            }
        }
        // Shows the car's position: a new car follows the existing ones, so with 4 cars it shows
        // "5", and an edited car shows its stored position.
        showMessage(!isEditingExisting ? String.format("%d", trainCars.size() + 1) : String.format("%d", ordinalNo));
        // Runs last so that cached values from the previous car are only applied to a new car
        // after everything else is set.
        fillFromLastCar();
    }

    private void fillFromLastCar(){
        // Only in New or null mode with caching on, and only when the list holds a car. Missing
        // numbers from the previous car show as "0", missing texts as empty.
        if ((mode == null || mode == ActivityMode.New) && cacheCommonProperties) {
            if (!trainCars.isEmpty()) {
                R7TrainCarBase car = trainCars.get(trainCars.size() - 1);
                // Cargo is cleared rather than copied, and that change fires the cargo watcher,
                // which turns the automatic flag off because the cargo is now empty.
                cargoWeightInput.setText("");
                lengthInput.setText(Objects.toString(car.getLength(), "0"));
                axisQtyInput.setText(Objects.toString(car.getAxisQty(), "0"));
                weightInput.setText(Objects.toString(car.getWeight(), "0"));
                brakeWeightInput.setText(Objects.toString(car.getBrakeWeight(), ""));
                // The previous car's brake weight becomes the empty default, 0 when it had none.
                brakeWeight = car.getBrakeWeight() == null ? 0D : car.getBrakeWeight();
                // An empty brake type leaves the spinner where it is; a name outside the enum
                // makes valueOf throw.
                if (!TextUtils.isEmpty(car.getBrakeType()))
                    brakeTypeSpinner.setSelection(BrakeTypes.valueOf(car.getBrakeType()).ordinal());
                seriesInput.setText(Objects.toString(car.getSeries(), ""));
                countryCodeInput.setText(Objects.toString(car.getCountryCode(), ""));
                ownerInput.setText(Objects.toString(car.getOwnerId(), ""));
                fromStationInput.setText(car.getFromStationName());
                fromStationId = car.getFromStationId();
                toStationInput.setText(car.getToStationName());
                toStationId = car.getToStationId();
                productId = car.getProductId();
                // The product name is looked up in the current language, and the stored name is
                // used when the lookup gives nothing.
                if(!TextUtils.isEmpty(productId)){
                    String pn = findProductName(productId, language);
                    if(!TextUtils.isEmpty(pn)) productInput.setText(pn);
                    else productInput.setText(car.getProductName());
                }
                else productInput.setText(car.getProductName());
                commentsInput.setText(TextUtils.isEmpty(car.getComments()) ? "" : car.getComments());
                // The previous car's note and order values are copied only when notes can be
                // chosen on this screen.
                if (consignmentNoteChoose) {
                    consignmentNoteId = car.getConsignmentNoteId();
                    orderId = car.getOrderId();
                    orderNo = car.getOrderNo();
                    consignmentNoteInput.setText(car.getConsignmentNoteNo());
                    consignmentNoteClearButton.setVisibility(!TextUtils.isEmpty(consignmentNoteInput.getText().toString()) && mode != ActivityMode.Preview ? View.VISIBLE:View.GONE);
                }
                // Recomputes the automatic flag from the previous car's dictionary entry before
                // refreshing the brake field.
                automaticBrakeWeightValue = false;
                TrainCar tc = DictionaryManager.getTrainCarByNo(car.getNo());
                if (tc != null) automaticBrakeWeightValue = tc.getAutomaticBrakeWeight();
                // Outside the automatic case this runs updateBrakeWeightFromCargo with the cargo
                // just cleared, so it sees a cargo of 0 and puts the empty default and the
                // empty-car product in place, or clears the product if it already was that one.
                updateBrakeWeightField(automaticBrakeWeightValue, false);
            }
        }
    }

    /**
     * The car goes back as JSON under TRAIN_CAR, with ADD_NEXT telling the caller whether to open
     * another car and OLD_NO holding the edited car's former number, or empty for a new one.
     */
    protected void returnResult(R7TrainCarBase trainCar, boolean addNext) {
        //return info as Intent extras
        Intent i = new Intent();
        String strPayload = GsonHelper.getGson().toJson(trainCar);
        i.putExtra("TRAIN_CAR", strPayload);
        i.putExtra("ADD_NEXT", addNext);
        i.putExtra("OLD_NO", oldNo);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * A missing number stops submission at once with a toast and no field errors. Otherwise a
     * fresh car is filled and validated, and a valid car goes through saveAndReturn in New or null
     * mode, or straight to the brake-weight save in other modes.
     */
    private void submit(boolean next) {
        if(TextUtils.isEmpty(trainNoInput.getText())) { //train car number not set
            ToastHelper.showToast(R.string.validation_train_car_not_selected);
            return;
        }

        // A fresh car is used so that nothing from an earlier failed attempt is carried into the
        // result.
        R7TrainCarBase trainCar = new R7TrainCarBase();
        if (!validateAndFill(trainCar)) {
            ToastHelper.showToast(R.string.validation_fill_all_required_fields);
        } else if (mode == null || mode == ActivityMode.New ) {
            if (isForeignTrainCar) saveAndReturn(trainCar, next);
            else saveAndReturn(trainCar, next);
        } else {
            if (saveBrakeWeights(trainCar)) returnResult(trainCar, next);
        }
    }

    /**
     * With the update flag, the car is returned only after the weights dialog confirms, and that
     * dialog cannot be cancelled; without the flag, the save and return happen at once.
     */
    private void saveAndReturn(R7TrainCarBase trainCar, boolean next) {
        if(updateBrakeWeight) {
            SetTrainCarBrakeWeightsFragment fragment = new SetTrainCarBrakeWeightsFragment();
            // The empty weight is prefilled from the brake weight only when a cargo is set and not
            // above 0, and the full weight whenever cargo and brake weight are set: cargo 0 and
            // brake 30 give 30 and 30, cargo 40 and brake 55 give 0 and 55, and no cargo gives 0
            // and 0.
            double emptyCartWeight = (trainCar.getCargoWeight() != null && !(trainCar.getCargoWeight() > 0) && trainCar.getBrakeWeight() != null) ? trainCar.getBrakeWeight() : 0D;
            double fullCartWeight = (trainCar.getCargoWeight() != null && trainCar.getBrakeWeight() != null) ? trainCar.getBrakeWeight() : 0D;
            fragment.setEmptyWeight(emptyCartWeight);
            fragment.setFullWeight(fullCartWeight);
            fragment.setListener(new SetTrainCarBrakeWeightsFragment.SetTrainCarBrakeWeightListener() {
                @Override
                public void onWeightsSet(Double empty, Double full) {
                    // The confirmed weights go to the car; its brake weight is the one for its
                    // load.
                    trainCar.setBrakeWeightEmpty(empty);
                    trainCar.setBrakeWeightFull(full);
                    // A cargo above 0 makes the full weight the car's brake weight, while a
                    // missing or zero cargo makes it the empty one.
                    trainCar.setBrakeWeight(trainCar.getCargoWeight() != null && trainCar.getCargoWeight() > 0 ? full : empty);
                    if(saveBrakeWeights(trainCar)) returnResult(trainCar, next);
                }
            });
            fragment.setCancelable(false);
            fragment.show(getSupportFragmentManager(), "");
        } else if(saveBrakeWeights(trainCar)) returnResult(trainCar, next);
    }

    /**
     * Always returns true, so the result is returned even when writing the dictionary fails. The
     * dictionary is only touched for a car picked from it, and only with the save flag on.
     */
    private boolean saveBrakeWeights(R7TrainCarBase trainCar) {
        if(!isForeignTrainCar && saveBrakeWeightInDb) {
            try {
                TrainCar tc = DictionaryManager.getTrainCarByNo(trainCar.getNo());
                if (tc != null) {
                    boolean save = false;
                    // A non-null, non-zero cargo counts as loaded and updates the full slot, while
                    // anything else updates the empty slot, which is the dictionary's plain brake
                    // weight.
                    if (trainCar.getCargoWeight() != null && trainCar.getCargoWeight() != 0) {
                        // The car's own full or empty value is also set to the brake weight so
                        // that the returned car and the dictionary entry agree.
                        if (trainCar.getBrakeWeight() != trainCar.getBrakeWeightFull()) trainCar.setBrakeWeightFull(trainCar.getBrakeWeight());
                        if (trainCar.getBrakeWeight() != tc.getBrakeWeightFull()) {
                            tc.setBrakeWeightFull(trainCar.getBrakeWeight());
                            save = true;
                        }
                    } else {
                        if (trainCar.getBrakeWeight() != trainCar.getBrakeWeightEmpty()) trainCar.setBrakeWeightEmpty(trainCar.getBrakeWeight());
                        if (trainCar.getBrakeWeight() != tc.getBrakeWeight()) {
                            tc.setBrakeWeight(trainCar.getBrakeWeight());
                            save = true;
                        }
                    }
                    // The entry is written only when one of the != checks above changed it.
                    if (save) DictionaryManager.saveTrainCar(tc);
                }
            } catch (Exception e) {
                // A failed write shows a toast with the exception message and does not stop the
                // car from being returned.
                ToastHelper.showToast(getString(R.string.could_not_save_new_breaking_masses_to_file) + e.getMessage());
            }
        }
        return true;
    }

    /**
     * Checks every field in one pass, writing valid values into the given car and setting or
     * clearing each field's error, so that all problems are marked at once rather than only the
     * first. It returns false when any required field fails, and it is also called only to refresh
     * the error marks.
     */
    private boolean validateAndFill(R7TrainCarBase trainCar) {
        boolean isValid = true;
        String no = trainNoInput.getText().toString();
        // Only a hand-typed car gets the external check: everything except digits, hyphens and
        // whitespace is removed, so "ab12-3 4" becomes "12-3 4", and only the cleaned number is
        // stored.
        if(externalEvnValidation && isForeignTrainCar) {
            String number = no.replaceAll("[^-\\s0-9]", "");
            if (!TrainCarHelper.isValidTrainCarNumber(number)) {
                ValidatorGUIHelper.setError(vehiclesLayout, getString(R.string.invalidEvn));
                isValid = false;
            } else {
                trainCar.setNo(number);
                ValidatorGUIHelper.clearError(vehiclesLayout);
            }
        } else {
            trainCar.setNo(no);
        }
        // Length is required and must be above 0; it is stored rounded to two decimals.
        if(!TextUtils.isEmpty(lengthInput.getText())) {
            double length = Double.parseDouble(lengthInput.getText().toString());
            if (length > 0) {
                trainCar.setLength(roundTo2(length));
                ValidatorGUIHelper.clearError(lengthLayout);
            } else {
                ValidatorGUIHelper.setError(lengthLayout, getString(R.string.lengthShouldBeGreaterThenZero));
                isValid = false;
            }
        }
        else {
            ValidatorGUIHelper.setError(lengthLayout, getString(R.string.lenghtIsRequired));
            isValid = false;
        }
        // A cargo over the known capacity fails; a missing cargo only shows an error for an
        // ordinary car and does not make the result invalid.
        if(!TextUtils.isEmpty(cargoWeightInput.getText())) {
            double cargoWeight = Double.parseDouble(cargoWeightInput.getText().toString());
            if(maxCargoWeightCheck && capacity != null && cargoWeight > capacity) {
                ValidatorGUIHelper.setError(cargoWeightLayout, getString(R.string.cargoWeightIsOverCapacity));
                isValid = false;
            }
            else {
                trainCar.setCargoWeight(roundTo2(cargoWeight));
                ValidatorGUIHelper.clearError(cargoWeightLayout);
            }
        }
        else {
            if(!isPassiveLocomotive && !addToComposition)
            ValidatorGUIHelper.setError(cargoWeightLayout, getString(R.string.cargoWeightIsRequired));
        }
        if(!TextUtils.isEmpty(weightInput.getText())) {
            // The text "null" comes from String.valueOf on a missing weight in fillFromBase; it is
            // replaced by "0", which then fails the above-zero check, and this setText fires the
            // weight watcher.
            if(weightInput.getText().toString().equals("null")) weightInput.setText("0");
            double weight = Double.parseDouble(weightInput.getText().toString());
            if (weight > 0) {
                trainCar.setWeight(roundTo2(weight));
                ValidatorGUIHelper.clearError(weightLayout);
            } else {
                ValidatorGUIHelper.setError(weightLayout, getString(R.string.weightShouldBeGreaterThenZero));
                isValid = false;
            }
        }
        else {
            // In the composition flow a missing weight is stored as 0 instead of failing.
            if(addToComposition) { if(addToComposition) trainCar.setWeight(0D); }
            else {
                ValidatorGUIHelper.setError(weightLayout, getString(R.string.weightIsRequired));
                isValid = false;
            }
        }
        // The brake weight has no range check; it is only required outside the composition flow,
        // where a missing one is stored as 0.
        if(!TextUtils.isEmpty(brakeWeightInput.getText())) {
            trainCar.setBrakeWeight(roundTo2(Double.parseDouble(brakeWeightInput.getText().toString())));
            ValidatorGUIHelper.clearError(brakeWeightLayout);
        }
        else {
            if(!addToComposition) {
                ValidatorGUIHelper.setError(brakeWeightLayout, getString(R.string.brakeWeightIsRequired));
                isValid = false;
            } else { if(addToComposition) trainCar.setBrakeWeight(0D); }
        }
        if(!TextUtils.isEmpty(seriesInput.getText())) {
            trainCar.setSeries(seriesInput.getText().toString());
            ValidatorGUIHelper.clearError(seriesLayout);
        }
        else {
            ValidatorGUIHelper.setError(seriesLayout, getString(R.string.seriesIsRequired));
            isValid = false;
        }
        if(!TextUtils.isEmpty(countryCodeInput.getText())) {
            trainCar.setCountryCode(countryCodeInput.getText().toString());
            ValidatorGUIHelper.clearError(countryCodeLayout);
        }
        else {
            ValidatorGUIHelper.setError(countryCodeLayout, getString(R.string.countrycodeIsRequired));
            isValid = false;
        }
        // The hint position means no brake type was chosen, so null is stored; that fails only for
        // an ordinary car outside the composition flow.
        if(brakeTypeSpinner.getSelectedItemPosition() != BrakeTypes.All.ordinal()) {
            trainCar.setBrakeType(brakeTypeSpinner.getSelectedItem().toString());
            Useful.setSpinnerError(brakeTypeSpinner, null);
        } else {
            trainCar.setBrakeType(null);
            if(!isPassiveLocomotive && !addToComposition) {
                Useful.setSpinnerError(brakeTypeSpinner, getString(R.string.brakeTypeIsRequired));
                isValid = false;
            }
        }
        if(!TextUtils.isEmpty(axisQtyInput.getText())) {
            // A "null" axis count becomes "0" and then fails the above-zero check.
            if(axisQtyInput.getText().toString().equals("null")) axisQtyInput.setText("0");
            Integer axisQty = Integer.parseInt(axisQtyInput.getText().toString());
            if (axisQty > 0) {
                trainCar.setAxisQty(axisQty);
                ValidatorGUIHelper.clearError(axisQtyLayout);
            } else {
                ValidatorGUIHelper.setError(axisQtyLayout, getString(R.string.axisShouldBeGreaterThenZero));
                isValid = false;
            }
        }
        else {
            ValidatorGUIHelper.setError(axisQtyLayout, getString(R.string.axisQtyIsRequired));
            isValid = false;
        }
        // The note number and id are stored only when a note is shown; the order values are set
        // separately below.
        if(!TextUtils.isEmpty(consignmentNoteInput.getText())) {
            trainCar.setConsignmentNoteNo(consignmentNoteInput.getText().toString());
            trainCar.setConsignmentNoteId(consignmentNoteId);
        }
        if(trainCar.getOrderId() != orderId) {
            trainCar.setOrderId(orderId);
            trainCar.setOrderNo(orderNo);
        }
        // A station name is stored with the id kept from the last pick, the extras or the loaded
        // car; a missing station fails only outside the composition flow.
        if(!TextUtils.isEmpty(fromStationInput.getText())) {
            trainCar.setFromStationName(fromStationInput.getText().toString());
            trainCar.setFromStationId(fromStationId);
            ValidatorGUIHelper.clearError(fromStationLayout);
        }
        else {
            if(!addToComposition) {
                ValidatorGUIHelper.setError(fromStationLayout, getString(R.string.fromStationIsRequired));
                isValid = false;
            }
        }
        if(!TextUtils.isEmpty(toStationInput.getText())) {
            trainCar.setToStationName(toStationInput.getText().toString());
            trainCar.setToStationId(toStationId);
            ValidatorGUIHelper.clearError(toStationLayout);
        }
        else {
            if(!addToComposition) {
                ValidatorGUIHelper.setError(toStationLayout, getString(R.string.toStationIsRequired));
                isValid = false;
            }
        }
        if(!TextUtils.isEmpty(productInput.getText())) {
            trainCar.setProductName(productInput.getText().toString());
            trainCar.setProductId(productId);
            ValidatorGUIHelper.clearError(productLayout);
        }
        else {
            // A missing product shows an error but does not make the result invalid.
            if(!isPassiveLocomotive && !addToComposition) {
                productLayout.setError(getString(R.string.productIsRequired));
                ValidatorGUIHelper.setError(productLayout, getString(R.string.productIsRequired));
            }
        }
        // The owner is optional and stored only when given.
        if(!TextUtils.isEmpty(ownerInput.getText())) {
            trainCar.setOwnerId(ownerInput.getText().toString());
            ValidatorGUIHelper.clearError(ownerLayout);
        }
        if(!TextUtils.isEmpty(commentsInput.getText())) trainCar.setComments(commentsInput.getText().toString());
        trainCar.setIsPassiveLocomotive(isPassiveLocomotive);
        // The automatic flag is stored only while automatic brake weights are enabled.
        if(automaticBrakeWeight) trainCar.setAutomaticBreakWeight(automaticBrakeWeightValue);
        if(trainCarBrakes) {
            // A hidden check box means that brake is not fitted, so null is stored instead of a
            // state.
            trainCar.setBrakeOperational(brakeCheckBox.getVisibility() == View.VISIBLE ? brakeCheckBox.isChecked() : null);
            trainCar.setHandBrakeOperational(handBrakeCheckBox.getVisibility() == View.VISIBLE ? handBrakeCheckBox.isChecked() : null);
        }
        return isValid;
    }

    /**
     * Applies the empty and full defaults from the cargo field. An empty or unreadable brake field
     * reads as -1, and an empty or unreadable cargo as 0.
     */
    private void updateBrakeWeightFromCargo() {
        Double brake = Utils.parseDoubleOrDefault(Utils.textOrDefault(brakeWeightInput, ""), -1d);
        Double cargo = Utils.parseDoubleOrDefault(Utils.textOrDefault(cargoWeightInput, ""), 0d);
        // With cargo 40 and a full default of 55, the field becomes "55.0"; Double.toString always
        // writes at least one decimal.
        if ((cargo != null) && (cargo > 0) && (brakeWeightFull != null)) brakeWeightInput.setText(brakeWeightFull.toString());
        // product "560" marks an empty car
        if ((productId != null) && productId.equals("560")) {
            // If the empty-car product was set, it is removed along with the comments whenever
            // this runs, whatever the cargo now is.
            productId = null;
            productInput.setText("");
            commentsInput.setText("");
        } else if (cargo != null && cargo == 0) {
            // A cargo of 0 switches to the empty default and the empty-car product and clears the
            // comments: with an empty default of 30 the field becomes "30.0".
            brakeWeightInput.setText(brakeWeight.toString());
            productId = "560";
            productInput.setText(R.string.empty_carts);
            commentsInput.setText("");
        } else if (brake < 0) brakeWeightInput.setText(brakeWeight.toString());
    }

    /**
     * Handles the result of every dictionary dialog by its request code; the car and locomotive
     * picks share 645, and 670 comes from the car dialog's new-car option.
     */
    @Override
    public void onDictionaryChosen(ChooseDictionaryDialogFragment chooseDictionaryDialogFragment, int requestCode, boolean flag) {
        switch (requestCode) {
            case 645: // train car or locomotive chosen
                try {
                    // Picking from the dictionary always marks the car as not foreign, undoing an
                    // earlier hand entry.
                    isForeignTrainCar = false;
                    if(!isPassiveLocomotive) {
                        TrainCar trainCar = (TrainCar) chooseDictionaryDialogFragment.getSelectedItem();
                        selectedObject = trainCar;
                        //pre-check if already in train car list
                        for (R7TrainCarBase trainCarBase : trainCars) {
                            // A number already in the document is refused with a toast before any
                            // field changes.
                            if (trainCarBase.getNo().equals(trainCar.getNo())) {
                                ToastHelper.showToast(R.string.validation_train_car_already_in_r7_document);
                                return;
                            }
                        }
                        // With the cache flag on, the previous car's values come first, so the
                        // chosen car's own values below replace them.
                        fillFromLastCar();
                        // input_find_vehicle
                        trainNoInput.setText(trainCar.getNo());
                        // Missing numeric values show as "0", and a missing brake weight shows as
                        // an empty field.
                        lengthInput.setText(Objects.toString(trainCar.getLength(), "0"));
                        weightInput.setText(Objects.toString(trainCar.getWeight(), "0"));
                        brakeWeightInput.setText(Objects.toString(trainCar.getBrakeWeight(), ""));
                        // The empty and full defaults become 0 when the dictionary has none.
                        brakeWeight = trainCar.getBrakeWeight() == null ? 0D : trainCar.getBrakeWeight();
                        brakeWeightFull = trainCar.getBrakeWeightFull() != null ? trainCar.getBrakeWeightFull() : 0D;
                        seriesInput.setText(Objects.toString(trainCar.getSeriesName(), ""));
                        axisQtyInput.setText(Objects.toString(trainCar.getAxisQty(), "0"));
                        countryCodeInput.setText(Objects.toString(trainCar.getCountryCode(), ""));
                        ownerInput.setText(Objects.toString(trainCar.getOwnerId(), ""));
                        // Brake type P is preset only for a new car; New or null mode passes this
                        // check.
                        if (breakInP && mode != ActivityMode.Preview && mode != ActivityMode.Edit) { brakeTypeSpinner.setSelection(BrakeTypes.P.ordinal()); }
                        // The check boxes follow the fitted-brake values of the chosen car.
                        if (trainCarBrakes) {
                            brakeCheckBox.setVisibility(trainCar.getBrakeOn() != null && trainCar.getBrakeOn() ? View.VISIBLE : View.GONE);
                            handBrakeCheckBox.setVisibility(trainCar.getHandBrakeOn() != null && trainCar.getHandBrakeOn() ? View.VISIBLE : View.GONE);
                        }
                        // A null capacity turns the cargo limit off for this car.
                        capacity = trainCar.getCapacity();
                        //update required fields state
                        validateAndFill(new R7TrainCarBase());
                        // Validation runs on a throwaway car only to mark the field errors, and
                        // then the read-only rule is applied to the filled values.
                        updateRequiredFieldStates();
                    } else {
                        Locomotive locomotive = (Locomotive) chooseDictionaryDialogFragment.getSelectedItem();
                        selectedObject = locomotive;
                        //pre-check if already in train car list
                        for (R7TrainCarBase trainCarBase : trainCars) {
                            if (trainCarBase.getNo().equals(locomotive.getNo())) {
                                ToastHelper.showToast(R.string.validation_train_car_already_in_r7_document);
                                return;
                            }
                        }
                        // input_find_vehicle
                        trainNoInput.setText(locomotive.getNo());
                        lengthInput.setText(Objects.toString(locomotive.getLength(), "0"));
                        weightInput.setText(Objects.toString(locomotive.getWeight(), "0"));
                        // A locomotive's missing brake weight shows as "0" rather than empty, and
                        // its full default and capacity are left unchanged.
                        brakeWeightInput.setText(Objects.toString(locomotive.getBrakeWeight(), "0"));
                        brakeWeight = locomotive.getBrakeWeight() != null ? locomotive.getBrakeWeight() : 0D;
                        seriesInput.setText(Objects.toString(locomotive.getSeriesName(), ""));
                        axisQtyInput.setText(Objects.toString(locomotive.getAxisQty(), "0"));
                        ownerInput.setText(Objects.toString(locomotive.getOwnerId(), ""));
                        countryCodeInput.setText(Objects.toString(locomotive.getCountryCode(), ""));
                        //update required fields state
                        updateRequiredFieldStates();
                    }
                    //set focusability
                    trainNoInput.setFocusable(false);
                    // The number field stops taking typed input, so tapping it reopens the chooser
                    // instead.
                    trainNoInput.setFocusableInTouchMode(false);
                    //update onClickListener
                    if (!trainNoInput.hasOnClickListeners()) {
                        // A listener is added only when none is set, as after a hand entry or in
                        // the composition flow; it opens the chooser only for a new car.
                        trainNoInput.setOnClickListener(view -> {
                            if (!isEditingExisting) showTrainCarChooser();
                        });
                    }
                } catch (Exception ex) {
                    // Any failure while filling is only printed, leaving the fields as far as they
                    // were filled.
                    ex.printStackTrace();
                }
                break;
            case 650: // from station chosen
                Station fromStation = (Station) chooseDictionaryDialogFragment.getSelectedItem();
                fromStationInput.setText(fromStation.getName());
                // The station's SLK code is kept as the id stored with the car.
                fromStationId = fromStation.getSlkCode();
                break;
            case 655: // to station chosen
                Station toStation = (Station) chooseDictionaryDialogFragment.getSelectedItem();
                toStationInput.setText(toStation.getName());
                toStationId = toStation.getSlkCode();
                break;
            case 660: // product chosen
                Product product = (Product) chooseDictionaryDialogFragment.getSelectedItem();
                // The product name is shown in the current language, and the comments are replaced
                // by text built from the product.
                productId = product.getId();
                String pn = Utils.getProductName(product, language);
                productInput.setText(pn);
                String pnCm = "";
                // With the full comment flag, the RID, "TWR" when loaded, and the stickers number
                // in brackets are joined, so RID "A1", loaded, stickers "B2" gives "A1TWR(B2)";
                // otherwise the comment is the RID alone or empty.
                if (fullComment) pnCm = product.getRid() + (product.getTwrLoaded() ? "TWR" : "") + (!TextUtils.isEmpty(product.getWarningStickersNo()) ? "(" + product.getWarningStickersNo() + ")" : "");
                else if (!TextUtils.isEmpty(product.getRid())) pnCm = product.getRid();
                commentsInput.setText(pnCm);
                break;
            case 670: // new train car entered by hand
                // Hand entry applies only to train cars, since the locomotive dialog has no
                // new-item option.
                if (!isPassiveLocomotive) {
                    // Every value from an earlier pick is cleared, including capacity and the
                    // note, so nothing of the previous car leaks into the typed one.
                    trainNoInput.setText("");
                    lengthInput.setText("");
                    weightInput.setText("");
                    brakeWeightInput.setText("");
                    brakeWeight = 0D;
                    brakeWeightFull = 0D;
                    seriesInput.setText("");
                    axisQtyInput.setText("");
                    countryCodeInput.setText("");
                    ownerInput.setText("");
                    capacity = null;
                    consignmentNoteId = null;
                    orderNo = null;
                    orderId = null;
                    consignmentNoteInput.setText("");
                    consignmentNoteClearButton.setVisibility(View.GONE);
                    // Cached values from the previous car may then refill the cleared fields,
                    // including its note when notes can be chosen.
                    fillFromLastCar();
                    // The note from the extras is used only if the cache left no note.
                    if(consignmentNoteId == null && autoAssignConsignmentNote) {
                        if(!TextUtils.isEmpty(consignmentNoteJson)) {
                            Type type = new TypeToken<ConsignmentNote>() {}.getType();
                            consignmentNote = GsonHelper.getGson().fromJson(consignmentNoteJson, type);
                            if (consignmentNote != null) {
                                consignmentNoteId = Integer.toString(consignmentNote.getId());
                                consignmentNoteInput.setText(consignmentNote.getNo());
                                orderNo = consignmentNote.getOrderNo();
                                orderId = consignmentNote.getOrderId();
                            }
                        }
                        consignmentNoteClearButton.setVisibility(!TextUtils.isEmpty(consignmentNoteInput.getText().toString()) && mode != ActivityMode.Preview ? View.VISIBLE:View.GONE);
                    }
                    // The number field then takes typed input, with a numeric keyboard when
                    // configured, and loses its chooser listener.
                    if (externalNumberKeyboard) trainNoInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    trainNoInput.setFocusable(true);
                    trainNoInput.setFocusableInTouchMode(true);
                    trainNoInput.requestFocus();
                    trainNoInput.setOnClickListener(null);
                    // Marks the car as typed, which turns on the external EVN check and keeps its
                    // brake weights out of the dictionary.
                    isForeignTrainCar = true;
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled note list leaves the current note fields unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 665: // consignment note chosen
                    consignmentNoteId = data.getStringExtra("CONSIGNMENT_NOTE_ID");
                    consignmentNoteInput.setText(data.getStringExtra("CONSIGNMENT_NOTE_NO"));
                    orderNo = data.getStringExtra("ORDER_NO");
                    // A missing ORDER_ID reads as -1, and any id not above 0 is stored as null.
                    orderId = data.getIntExtra("ORDER_ID", -1) > 0 ? data.getIntExtra("ORDER_ID", -1) : null;
                    consignmentNoteClearButton.setVisibility(!TextUtils.isEmpty(consignmentNoteInput.getText().toString()) && mode != ActivityMode.Preview ? View.VISIBLE:View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dialogs are dismissed on every pause after the base class handles it.
        dismissPendingDialogs();
    }

    /**
     * A dialog with loadOnResume set has the flag cleared and is dismissed; the checks are chained
     * with else-if, so at most one dialog is dismissed per pause, the car dialog first.
     */
    private void dismissPendingDialogs() {
        if (trainCarDialog != null && trainCarDialog.loadOnResume) {
            trainCarDialog.loadOnResume = false;
            trainCarDialog.dismiss();
        } else if (stationDialog != null && stationDialog.loadOnResume) {
            stationDialog.loadOnResume = false;
            stationDialog.dismiss();
        } else if (productDialog != null && productDialog.loadOnResume) {
            productDialog.loadOnResume = false;
            productDialog.dismiss();
        } else if (locomotiveDialog != null && locomotiveDialog.loadOnResume) {
            locomotiveDialog.loadOnResume = false;
            locomotiveDialog.dismiss();
        }
    }

    /**
     * Does nothing unless the read-only flag is on; then each dictionary-filled field's enabled
     * state is set from whether it holds a value.
     */
    public void updateRequiredFieldStates() {
        if(readOnlyIfExist) {
            // An axis count of "0" counts as no value, and a length of "0" or "0.0" does too, so a
            // car with length 0.0 is treated as having no length.
            boolean hasAxisQty = !TextUtils.isEmpty(axisQtyInput.getText()) && !axisQtyInput.getText().toString().equals("0") ? true : false;
            boolean hasLength = !TextUtils.isEmpty(lengthInput.getText()) && !(lengthInput.getText().toString().equals("0") || lengthInput.getText().toString().equals("0.0")) ? true : false;
            boolean hasSeries = !TextUtils.isEmpty(seriesInput.getText()) && !seriesInput.getText().toString().equals("") ? true : false;
            boolean hasCountryCode = !TextUtils.isEmpty(countryCodeInput.getText()) && !countryCodeInput.getText().toString().equals("") ? true : false;
            boolean hasOwner = !TextUtils.isEmpty(ownerInput.getText()) && !ownerInput.getText().toString().equals("") ? true : false;
            // Each field's has-value result is passed to Useful.setViewEnabled together with the
            // field.
            Useful.setViewEnabled(hasAxisQty, axisQtyInput);
            Useful.setViewEnabled(hasLength, lengthInput);
            Useful.setViewEnabled(hasSeries, seriesInput);
            Useful.setViewEnabled(hasCountryCode, countryCodeInput);
            Useful.setViewEnabled(hasOwner, ownerInput);
            // When the length field ends up disabled, focus moves on to the weight field.
            if(!lengthInput.isEnabled()) weightInput.requestFocus();
        }
    }

    /**
     * Gives an empty string when the id is empty or the product is not in the dictionary, which
     * lets callers fall back to a stored name.
     */
    private String findProductName(String id, String lang){
        String name = "";
        if(!TextUtils.isEmpty(id)){
            Product p = DictionaryManager.getProduct(id);
            if(p != null) name = Utils.getProductName(p, lang);
        }
        return name;
    }

    @SuppressLint("DefaultLocale")
    private void updateBrakeWeightField(boolean automatic, boolean skipCargoUpdate) {
        // The computed path needs both the global flag and the car's own flag; otherwise the
        // cargo-driven defaults apply unless the caller asks to skip them.
        if (automaticBrakeWeight && automatic) {
            double weight = Utils.parseDoubleOrDefault(Utils.textOrDefault(weightInput, ""), 0.0d);
            double cargoWeight = Utils.parseDoubleOrDefault(Utils.textOrDefault(cargoWeightInput, ""), 0.0d);
            // Empty or unreadable tare and cargo count as 0, and BrakeHelper.add produces the
            // brake weight from the two.
            double calculated = BrakeHelper.add(weight, cargoWeight);
            // Formatting with Locale.ENGLISH keeps a dot as the decimal separator, so
            // validateAndFill can parse the value again; a result of 62.5 is written as "62.50".
            String s = String.format(Locale.ENGLISH, "%.2f", calculated);
            brakeWeightInput.setText(s);
        } else {
            // Callers that pass true here, such as the weight watcher and the cargo watcher for an
            // edited or typed car, leave the brake field, product and comments as they are.
            if(!skipCargoUpdate) updateBrakeWeightFromCargo();
        }
    }
}
