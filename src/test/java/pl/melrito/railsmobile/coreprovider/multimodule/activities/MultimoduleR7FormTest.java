/*
 * Robolectric tests for the R7 forms that build a traction vehicle (TractionVehicleBaseActivity)
 * and a train car (TrainCarBaseActivity) from the local dictionaries. The helpers at the top carry
 * the common steps. openDialog runs the main looper and returns the added
 * ChooseDictionaryDialogFragment, choose types into its search box and clicks the row with a given
 * title, and type and text set and read fields. Apart from preview mode, a form opens its
 * dictionary dialog as soon as it starts. A choice fills the fields, and a save returns the
 * vehicle or car as JSON in the result intent, which the tests parse with GsonHelper. The trailing
 * names passed to licensedDevice switch on checks such as number validation, brake weight prompts
 * and consignment notes.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.enums.ActivityMode;
import pl.melrito.railsmobile.coreprovider.fragments.ChooseDictionaryDialogFragment;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper.MRailsEntityTypes;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.R7LocomotiveBase;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.R7TrainCarBase;
import pl.melrito.railsmobile.testing.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The R7 forms on the local dictionaries: a traction vehicle and a train car, chosen, typed by
 * hand, validated and previewed.
 */
@RunWith(RobolectricTestRunner.class)
public class MultimoduleR7FormTest {

    /** The dictionary dialog open now, after the looper ran its commit. */
    private static ChooseDictionaryDialogFragment openDialog(AppCompatActivity activity) {
        // Idling commits the pending fragment transaction. Before that the dialog is not among the
        // fragments.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only a fragment that is still added counts, so a dialog that was shown and then
            // removed is never returned.
            if (f instanceof ChooseDictionaryDialogFragment && f.isAdded())
                return (ChooseDictionaryDialogFragment) f;
        }
        // With no open dialog the test fails here and does not go on to a null.
        throw new AssertionError("no dictionary dialog open");
    }

    /** Types the search text in the open dictionary dialog and picks the row with this title. */
    private static void choose(AppCompatActivity activity, String search, String title) {
        ChooseDictionaryDialogFragment dialog = openDialog(activity);
        ((EditText) dialog.getDialog().findViewById(R.id.et_input_find)).setText(search);
        ListView list = (ListView) dialog.getDialog().findViewById(R.id.dictionary_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built without a convertView only to read its title. The click goes to
            // index i, with i also passed as the item id.
            View row = adapter.getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                list.performItemClick(row, i, i);
                // Idling runs what the choice posted, so the form is filled before the caller's
                // asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The message names both the title and the search text, to show which choice failed.
        throw new AssertionError("no row " + title + " for " + search);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Same as the activity overload, but searches one list row instead of the whole screen.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tractionVehicleChosenWithDriverAndStations() throws Exception {
        MultimoduleTestData.licensedDevice("jkowalski", "maszynista1");
        TractionVehicleBaseActivity activity = Robolectric.buildActivity(TractionVehicleBaseActivity.class).setup().get();
        // the dialog opens by itself; the logged-in driver is filled in
        choose(activity, "ET22", "ET22-100");
        // Length comes from the chosen dictionary row. The driver field is filled from the
        // logged-in user without any choice.
        assertEquals("19.2", text(activity, R.id.input_length));
        assertEquals("Jan Kowalski", text(activity, R.id.input_find_locomotiveDriver));
        activity.findViewById(R.id.btn_find_from_station).performClick();
        choose(activity, "Krak", "Kraków Główny");
        activity.findViewById(R.id.btn_find_to_station).performClick();
        choose(activity, "Pozna", "Poznań Główny");
        activity.findViewById(R.id.btn_find_auditor).performClick();
        choose(activity, "Nowak", "Anna Nowak");

        // This form's save button also uses the id btn_add_train_car. It finishes with RESULT_OK
        // and puts the vehicle as JSON under TRACTION_VEHICLE.
        activity.findViewById(R.id.btn_add_train_car).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        R7LocomotiveBase vehicle = GsonHelper.getGson().fromJson(shadowOf(activity).getResultIntent().getStringExtra("TRACTION_VEHICLE"), R7LocomotiveBase.class);
        assertEquals("ET22-100", vehicle.getNo());
        // Weight and brake weight come from the dictionary row, since none of those fields were
        // typed.
        assertEquals(Double.valueOf(120.0), vehicle.getWeight());
        assertEquals(Double.valueOf(90.0), vehicle.getBrakeWeight());
        // Stations are returned as codes, KRG and POG, and the auditor as both an id and a name.
        assertEquals("KRG", vehicle.getFromStationId());
        assertEquals("POG", vehicle.getToStationId());
        assertEquals("jkowalski", vehicle.getLocDriverId());
        assertEquals("anowak", vehicle.getAuditorId());
        assertEquals("Anna Nowak", vehicle.getAuditorName());
    }

    @Test
    public void newTractionVehicleTypedByHandHasItsNumberChecked() throws Exception {
        // anowak is an auditor, so she is filled in as the auditor, and a new vehicle clears the auditor
        MultimoduleTestData.licensedDevice("anowak", "rewident2", "R7AddExternalTrainValidEVN");
        // The stations come in as extras, so they need no dictionary choice.
        TractionVehicleBaseActivity activity = Robolectric.buildActivity(TractionVehicleBaseActivity.class, new Intent()
                .putExtra("fromStationId", "WCE").putExtra("fromStationName", "Warszawa Centralna")
                .putExtra("toStationId", "KAT").putExtra("toStationName", "Katowice")).setup().get();
        assertEquals("Anna Nowak", text(activity, R.id.input_find_auditor));
        AlertDialog dialog = (AlertDialog) openDialog(activity).getDialog();
        // The neutral button closes the dictionary and leaves the number field typeable, for a
        // vehicle that is not in the dictionary.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        EditText number = (EditText) activity.findViewById(R.id.input_find_vehicle);
        assertTrue(number.isFocusable());
        EditText length = (EditText) activity.findViewById(R.id.input_length);
        // the number is checked when the field is left
        number.requestFocus();
        number.setText("12345");
        length.requestFocus();
        assertEquals("", number.getText().toString());
        assertEquals(activity.getString(R.string.wrong_evn_number_was_given), ShadowToast.getTextOfLatestToast());

        number.requestFocus();
        // A valid number typed with spaces and a dash is kept as digits only: 91 51 3 160 001-5
        // becomes 915131600015, twelve digits.
        number.setText("91 51 3 160 001-5");
        length.requestFocus();
        assertEquals("915131600015", number.getText().toString());
        type(activity, R.id.input_length, "16.5");
        type(activity, R.id.input_weight, "82");
        type(activity, R.id.input_brake_weight, "61");
        type(activity, R.id.input_series, "EU07");
        type(activity, R.id.input_owner, "O9");
        type(activity, R.id.input_axis_qty, "4");
        // The driver is chosen through the dictionary, because the logged-in user is filled in as
        // auditor here.
        activity.findViewById(R.id.btn_find_locomotiveDriver).performClick();
        choose(activity, "Kowal", "Jan Kowalski");
        activity.findViewById(R.id.btn_add_train_car).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        R7LocomotiveBase vehicle = GsonHelper.getGson().fromJson(shadowOf(activity).getResultIntent().getStringExtra("TRACTION_VEHICLE"), R7LocomotiveBase.class);
        assertEquals("915131600015", vehicle.getNo());
        assertEquals("WCE", vehicle.getFromStationId());
        assertEquals("jkowalski", vehicle.getLocDriverId());
        assertNull(vehicle.getAuditorId());
        assertNull(vehicle.getAuditorName());
    }

    @Test
    public void trainCarChosenWithProductAndBrakeWeightsThenNext() throws Exception {
        MultimoduleTestData.licensedDevice("jkowalski", "maszynista1",
                "DOCTrainCarUpdateBrakeWeight", "R7TrainCarBreakWeightSaveInDb");
        // R7_PANEL_ID ties the car to panel 12. TRAIN_CARS "[]" means the document has no cars
        // yet.
        TrainCarBaseActivity activity = Robolectric.buildActivity(TrainCarBaseActivity.class, new Intent()
                .putExtra("R7_PANEL_ID", "12").putExtra("TRAIN_CARS", "[]")).setup().get();
        // The dictionary car fills its series without any typing.
        choose(activity, "5951", "33 51 5951 002-4");
        assertEquals("Zacns", text(activity, R.id.input_series));
        type(activity, R.id.input_cargo_weight, "30");
        ((Spinner) activity.findViewById(R.id.input_brake_type)).setSelection(0);
        activity.findViewById(R.id.btn_find_product).performClick();
        choose(activity, "Olej", "Olej napędowy");
        activity.findViewById(R.id.btn_find_from_station).performClick();
        choose(activity, "Katow", "Katowice");
        activity.findViewById(R.id.btn_find_to_station).performClick();
        choose(activity, "Gdyn", "Gdynia Główna");

        // "add and next" asks for both brake weights of the car first
        activity.findViewById(R.id.btn_add_train_car_and_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The weights dialog is added under an empty tag, so it is looked up by "".
        DialogFragment weights = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        // The weights dialog is a framework AlertDialog, unlike the support AlertDialog of the
        // dictionary dialog, so the cast has to match.
        android.app.AlertDialog weightsDialog = (android.app.AlertDialog) weights.getDialog();
        ((EditText) weightsDialog.findViewById(R.id.input_brake_weight_empty)).setText("42");
        ((EditText) weightsDialog.findViewById(R.id.input_brake_weight_full)).setText("60");
        // A valid pair closes the flow at once: the result is set without any further idling.
        weightsDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // ADD_NEXT is true only for the add-and-next button and defaults to false when missing.
        assertTrue(result.getBooleanExtra("ADD_NEXT", false));
        R7TrainCarBase car = GsonHelper.getGson().fromJson(result.getStringExtra("TRAIN_CAR"), R7TrainCarBase.class);
        assertEquals("33 51 5951 002-4", car.getNo());
        assertEquals("P2", car.getProductId());
        assertEquals("Olej napędowy", car.getProductName());
        assertEquals("P", car.getBrakeType());
        assertEquals("KAT", car.getFromStationId());
        // Both typed weights are returned, and BrakeWeight takes the full value 60 rather than the
        // empty 42, because a cargo weight of 30 was typed.
        assertEquals(Double.valueOf(42), car.getBrakeWeightEmpty());
        assertEquals(Double.valueOf(60), car.getBrakeWeightFull());
        assertEquals(Double.valueOf(60), car.getBrakeWeight());
        // a loaded car's brake weight is kept in the dictionary as its full brake weight
        assertEquals(Double.valueOf(60), DictionaryManager.getTrainCarByNo("33 51 5951 002-4").getBrakeWeightFull());
    }

    @Test
    public void consignmentNoteChosenFromTheBusinessApisList() throws Exception {
        MultimoduleTestData.licensedDevice("jkowalski", "maszynista1", "R7ConsignmentNoteChoose");
        TrainCarBaseActivity activity = Robolectric.buildActivity(TrainCarBaseActivity.class, new Intent()
                .putExtra("R7_PANEL_ID", "12").putExtra("TRAIN_CARS", "[]")).setup().get();
        // With R7ConsignmentNoteChoose the note button starts ConsignmentNotesActivity for a
        // result, which the test builds from the recorded intent.
        activity.findViewById(R.id.btn_find_consignment_note).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ConsignmentNotesActivity notes = Robolectric.buildActivity(ConsignmentNotesActivity.class, request.intent).setup().get();
        ListView list = (ListView) notes.findViewById(R.id.consignment_notes);
        // The list fills after setup returns, so the test waits until the adapter has rows before
        // reading them.
        StandIns.await("consignment notes", () -> list.getAdapter().getCount() > 0);

        // the panel's note (marked) and those made elsewhere; another panel's note is not offered
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row is read as title | subtitle, so a failing assert shows the whole list in
            // its order.
            rows.add(text(row, R.id.title) + " | " + text(row, R.id.subtitle1));
        }
        assertEquals(Arrays.asList("LP/55/2024 | Katowice -> Gdynia Główna\n" + notes.getString(R.string.created_on_a_given_panel),
                "LP/56/2024 | Kraków Główny -> Poznań Główny", "LP/41/2023 | Szczecin Główny -> Wrocław Główny"), rows);
        // Clicking the first row, the note from panel 12, finishes the notes screen with its
        // result.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(notes.isFinishing());

        // The notes screen's result code and intent are passed back to the form in place of the
        // framework's delivery.
        shadowOf(activity).receiveResult(request.intent, shadowOf(notes).getResultCode(), shadowOf(notes).getResultIntent());
        assertEquals("LP/55/2024", text(activity, R.id.input_find_consignment_note));
        // The note id 55, order id 7 and order number land in the form's fields, and the clear
        // button becomes visible.
        assertEquals("55", activity.consignmentNoteId);
        assertEquals(Integer.valueOf(7), activity.orderId);
        assertEquals("Z/7/2024", activity.orderNo);
        assertEquals(View.VISIBLE, activity.consignmentNoteClearButton.getVisibility());
    }

    @Test
    public void requiredFieldLeftEmptyShowsItsError() throws Exception {
        MultimoduleTestData.licensedDevice("jkowalski", "maszynista1");
        // started with no extras at all: a train car form
        TrainCarBaseActivity activity = Robolectric.buildActivity(TrainCarBaseActivity.class).setup().get();
        choose(activity, "5358", "31 51 5358 001-1");
        // Clearing the series after the dictionary filled it leaves exactly one required field
        // empty.
        type(activity, R.id.input_series, "");
        activity.findViewById(R.id.btn_add_train_car).performClick();

        // The error is set on the TextInputLayout around the field, not on the EditText.
        assertEquals(activity.getString(R.string.seriesIsRequired), ((TextInputLayout) activity.findViewById(R.id.input_layout_series)).getError().toString());
        assertEquals(activity.getString(R.string.validation_fill_all_required_fields), ShadowToast.getTextOfLatestToast());
        // The form stays open after failed validation, with only the toast and the field error
        // shown.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void previewIsReadOnly() throws Exception {
        MultimoduleTestData.licensedDevice("jkowalski", "maszynista1");
        // The car is built by hand and passed as JSON in TRAIN_CAR together with MODE Preview, so
        // no dictionary is read for it.
        R7TrainCarBase car = new R7TrainCarBase();
        car.setNo("31 51 5358 001-1");
        car.setLength(14.0);
        car.setWeight(22.0);
        car.setCargoWeight(0.0);
        car.setBrakeWeight(40.0);
        // a brake type stored empty is shown as none chosen
        car.setBrakeType("");
        car.setSeries("Eaos");
        car.setCountryCode("PL");
        car.setAxisQty(4);
        car.setFromStationName("Katowice");
        car.setToStationName("Gdynia Główna");
        TrainCarBaseActivity activity = Robolectric.buildActivity(TrainCarBaseActivity.class, new Intent()
                .putExtra("TRAIN_CAR", GsonHelper.getGson().toJson(car)).putExtra("MODE", ActivityMode.Preview)).setup().get();

        assertEquals("Eaos", text(activity, R.id.input_series));
        assertEquals("Katowice", text(activity, R.id.input_find_from_station));
        // Preview hides the three action buttons and turns the inputs off: text fields are not
        // focusable, the station field is not clickable and the spinner is disabled.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_add_train_car).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_add_train_car_and_next).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_find_product).getVisibility());
        assertFalse(activity.findViewById(R.id.input_length).isFocusable());
        assertFalse(activity.findViewById(R.id.input_find_to_station).isClickable());
        assertFalse(activity.findViewById(R.id.input_brake_type).isEnabled());
        // no dictionary dialog is offered when a car is shown
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    /** A new train car form with the stations given, as the R7 document opens it. */
    private static ActivityController<TrainCarBaseActivity> trainCarForm(String trainCars) {
        // The controller is returned instead of the activity so that a test can recreate the form.
        // trainCars is the JSON array of cars already in the document.
        return Robolectric.buildActivity(TrainCarBaseActivity.class, new Intent().putExtra("TRAIN_CARS", trainCars)
                .putExtra("fromStationId", "KAT").putExtra("fromStationName", "Katowice")
                .putExtra("toStationId", "GDY").putExtra("toStationName", "Gdynia Główna")).setup();
    }

    @Test
    public void brakeWeightsDialogChecksPartialNumbersAndClosesWhenRecreated() throws Exception {
        MultimoduleTestData.licensedDevice("jkowalski", "maszynista1", "DOCTrainCarUpdateBrakeWeight");
        ActivityController<TrainCarBaseActivity> controller = trainCarForm("[]");
        TrainCarBaseActivity activity = controller.get();
        choose(activity, "5951", "33 51 5951 002-4");
        ((Spinner) activity.findViewById(R.id.input_brake_type)).setSelection(0);
        // With DOCTrainCarUpdateBrakeWeight the plain add button opens the weights dialog too.
        activity.findViewById(R.id.btn_add_train_car).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog weights = (android.app.AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("")).getDialog();

        // a lone decimal point is no weight
        ((EditText) weights.findViewById(R.id.input_brake_weight_empty)).setText(".");
        // A lone "." is not taken as a number, so the empty weight fails first. The full weight is
        // checked only once the empty one parses.
        weights.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.traincar_set_brake_weights_empty_required), ShadowToast.getTextOfLatestToast());
        ((EditText) weights.findViewById(R.id.input_brake_weight_empty)).setText("42");
        ((EditText) weights.findViewById(R.id.input_brake_weight_full)).setText(".");
        weights.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.traincar_set_brake_weights_full_required), ShadowToast.getTextOfLatestToast());
        // A failed check leaves the dialog showing instead of dismissing it.
        assertTrue(weights.isShowing());

        // the phone is turned: the dialog cannot give the weights to the new screen, so it closes
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The new activity's fragment manager holds nothing under the empty tag.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(""));
    }

    @Test
    public void cargoWeightSetsTheBrakeWeightOfADictionaryCarOnly() throws Exception {
        MultimoduleTestData.licensedDevice("jkowalski", "maszynista1");
        TrainCarBaseActivity activity = trainCarForm("[]").get();
        // a car typed by hand keeps the brake weight typed for it
        ((AlertDialog) openDialog(activity).getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(activity, R.id.input_brake_weight, "45");
        type(activity, R.id.input_cargo_weight, "20");
        // For the hand-typed car, a cargo weight of 20 leaves the typed brake weight of 45 as it
        // was.
        assertEquals("45", text(activity, R.id.input_brake_weight));

        // a loaded car from the dictionary takes its full brake weight
        activity.findViewById(R.id.btn_find_vehicle).performClick();
        choose(activity, "5352", "21 51 5352 221-8");
        // The dictionary car first shows its brake weight as 40.0. Typing a cargo weight of 25
        // replaces it with the car's full brake weight, 58.0, written as a Double string.
        assertEquals("40.0", text(activity, R.id.input_brake_weight));
        type(activity, R.id.input_cargo_weight, "25");
        assertEquals("58.0", text(activity, R.id.input_brake_weight));
    }

    @Test
    public void dictionaryCarWithoutBrakeFlagsFillsTheForm() throws Exception {
        MultimoduleTestData.licensedDevice("jkowalski", "maszynista1", "R7TrainCarBrakes");
        // a row stored before the brake columns were added has no brake flags until it is synchronised
        ContentValues noFlags = new ContentValues();
        noFlags.putNull("IsBrakeOn");
        noFlags.putNull("IsHandBrakeOn");
        RuntimeEnvironment.getApplication().getContentResolver().update(MRailsEntityTypes.TrainCarsCode.getContentUri(),
                noFlags, "No = ?", new String[]{"21 51 5352 221-8"});
        TrainCarBaseActivity activity = trainCarForm("[]").get();
        choose(activity, "5352", "21 51 5352 221-8");
        assertEquals("Gbs", text(activity, R.id.input_series));
        // capacity, 63, is read from the row even though its brake flags are null.
        assertEquals(Double.valueOf(63), activity.capacity);
        // With no brake flags the brake checkbox is hidden instead of being shown unchecked.
        assertEquals(View.GONE, activity.findViewById(R.id.cb_train_car_brake).getVisibility());
    }

    @Test
    public void dictionaryCarKeepsItsOwnDataWhenThePreviousCarIsCached() throws Exception {
        MultimoduleTestData.licensedDevice("jkowalski", "maszynista1", "R7TrainCarCacheCommonProperties");
        R7TrainCarBase previous = new R7TrainCarBase();
        previous.setNo("31 51 5358 001-1");
        previous.setLength(14.0);
        previous.setWeight(22.0);
        previous.setBrakeWeight(40.0);
        previous.setSeries("Eaos");
        previous.setAxisQty(2);
        previous.setCountryCode("DE");
        previous.setOwnerId("O9");
        previous.setFromStationId("WCE");
        previous.setFromStationName("Warszawa Centralna");
        // The previous car is the only element of TRAIN_CARS. Its length 14.0, weight 22.0, series
        // Eaos, 2 axles, DE and O9 all differ from the dictionary car chosen next.
        TrainCarBaseActivity activity = trainCarForm(GsonHelper.getGson().toJson(new R7TrainCarBase[]{previous})).get();
        choose(activity, "5951", "33 51 5951 002-4");

        // Every car-specific field takes the dictionary row's value, not the previous car's.
        assertEquals("15.0", text(activity, R.id.input_length));
        assertEquals("23.0", text(activity, R.id.input_weight));
        assertEquals("Zacns", text(activity, R.id.input_series));
        assertEquals("4", text(activity, R.id.input_axis_qty));
        assertEquals("PL", text(activity, R.id.input_country_code));
        assertEquals("O1", text(activity, R.id.input_owner));
        // the properties common to the train still come from the previous car
        assertEquals("Warszawa Centralna", text(activity, R.id.input_find_from_station));
    }

    @Test
    public void consignmentNoteAssignedAutomaticallyWithoutTheBrakeCheckboxes() throws Exception {
        MultimoduleTestData.licensedDevice("jkowalski", "maszynista1", "R7AutomaticAssignConsignmentNote");
        // CONSIGNMENT_NOTE holds the note as JSON with Id, No, OrderId and OrderNo. With
        // R7AutomaticAssignConsignmentNote the form fills the note from it on start, without the
        // notes list.
        TrainCarBaseActivity activity = Robolectric.buildActivity(TrainCarBaseActivity.class, new Intent().putExtra("TRAIN_CARS", "[]")
                .putExtra("CONSIGNMENT_NOTE", "{\"Id\":55,\"No\":\"LP/55/2024\",\"OrderId\":7,\"OrderNo\":\"Z/7/2024\"}")).setup().get();
        assertEquals("LP/55/2024", text(activity, R.id.input_find_consignment_note));
        // The numeric Id 55 is kept as the string "55", while OrderId stays an Integer.
        assertEquals("55", activity.consignmentNoteId);
        assertEquals(Integer.valueOf(7), activity.orderId);
        assertEquals("Z/7/2024", activity.orderNo);
    }
}
