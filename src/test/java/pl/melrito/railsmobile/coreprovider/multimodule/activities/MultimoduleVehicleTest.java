/*
 * Robolectric tests of VehicleActivity, VehicleDefectActivity and DefectDetailsActivity. Each
 * activity is started with VEHICLE_NO and VEHICLE_KIND extras after
 * MultimoduleTestData.licensedDevice has stored the config and dictionaries. Vehicle and defect
 * data arrive asynchronously, so most tests first wait with StandIns.await on one value filled
 * from that data, then assert the rest of the screen. The resource names given to licensedDevice
 * decide which parts show, such as the incident section. text reads a TextView by id from any
 * parent view.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.DownloadFile;
import pl.melrito.railsmobile.coreprovider.enums.DownloadDocumentType;
import pl.melrito.railsmobile.coreprovider.multimodule.enums.VehicleKind;
import pl.melrito.railsmobile.testing.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The vehicle card and the defect list, from the business API stand-in's RST information.
 */
@RunWith(RobolectricTestRunner.class)
public class MultimoduleVehicleTest {

    /**
     * It throws NullPointerException if the id is not under parent, and ClassCastException if the
     * view is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void locomotiveCardShowsItsDataIncidentsAndDownloadsADocument() throws Exception {
        // The locomotive incident resource is granted here only, so the incident list below the
        // card is filled.
        MultimoduleTestData.licensedDevice("jkowalski", "maszynista1", "RSTLocomotiveLinkVehicleIncident");
        final VehicleActivity activity = Robolectric.buildActivity(VehicleActivity.class, new Intent()
                .putExtra("VEHICLE_NO", "EU07-001").putExtra("VEHICLE_KIND", VehicleKind.Locomotive)).setup().get();
        // seriesType is filled only when the vehicle info has arrived. Reading the other fields
        // before that would see them still empty.
        StandIns.await("vehicle info", () -> "Lokomotywa EU07".equals(text(activity.findViewById(android.R.id.content), R.id.seriesType)));

        View card = activity.findViewById(android.R.id.content);
        assertEquals("EU07-001", text(card, R.id.evn));
        assertEquals("Dyspozytura Warszawa", text(card, R.id.dispatcher));
        assertEquals("Utrzymanie Sp. z o.o.", text(card, R.id.ecm));
        assertEquals("W eksploatacji", text(card, R.id.vehicleStatusNameTextView));
        // jkowalski is among the drivers allowed on this locomotive
        assertEquals(activity.getString(R.string.has), text(card, R.id.isAuthorisedStatusNameTextView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vehicleBook).getVisibility());
        // the incidents of the local dictionary, below the card
        LinearLayout incidents = (LinearLayout) activity.findViewById(R.id.linearLayoutItems);
        assertEquals(2, incidents.getChildCount());

        RecyclerView documents = (RecyclerView) activity.findViewById(R.id.vehicleDocumentsRecyclerView);
        // One document is expected for this locomotive, so there is exactly one row to click
        // below.
        assertEquals(1, documents.getAdapter().getItemCount());
        // Robolectric lays nothing out on its own, and a RecyclerView has no child views until it
        // is measured and laid out. Without these two calls getChildAt(0) would be null. Spec 0 is
        // UNSPECIFIED.
        documents.measure(0, 0);
        documents.layout(0, 0, 1000, 1000);
        View row = documents.getChildAt(0);
        assertEquals("Świadectwo dopuszczenia", text(row, R.id.title));
        // The click starts the download. The result is checked through the activity start it ends
        // with.
        row.findViewById(R.id.download_button).performClick();
        // downloaded, recorded among the downloaded files and opened
        StandIns.await("downloaded document opened", () -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        // peekNextStartedActivity left the intent in place, so getNextStartedActivity returns the
        // same one and consumes it.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
        // The download is looked up by its document type and file name. A non-zero file length
        // shows that content was written, not just a row.
        DownloadFile file = DictionaryManager.getDownloadFile(DownloadDocumentType.VehicleDocument, "swiadectwo_EU07-001.pdf");
        assertTrue(new File(file.getFilePath()).length() > 0);
    }

    @Test
    public void trainCarCardHasNoDriverRowsAndNoDocuments() throws Exception {
        // No resources are granted, so the Resources array is empty.
        MultimoduleTestData.licensedDevice("jkowalski", "maszynista1");
        final VehicleActivity activity = Robolectric.buildActivity(VehicleActivity.class, new Intent()
                .putExtra("VEHICLE_NO", "31 51 5358 001-1").putExtra("VEHICLE_KIND", VehicleKind.TrainCar)).setup().get();
        StandIns.await("vehicle info", () -> "Węglarka Eaos".equals(text(activity.findViewById(android.R.id.content), R.id.seriesType)));

        // For a train car the equipment status row is filled instead of the vehicle status.
        assertEquals("Warunkowo sprawny", text(activity.findViewById(android.R.id.content), R.id.equipmentStatusNameTextView));
        assertEquals(View.GONE, activity.findViewById(R.id.isAuthorisedTableRow).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tractionTypeTableRow).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.vehicleBook).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vehicleDocumentsLabelNone).getVisibility());
        // without RSTTrainCarsLinkVehicleIncident the incident part is hidden
        assertEquals(View.GONE, activity.findViewById(R.id.vehicleIncidentsLayout).getVisibility());
    }

    @Test
    public void defectListOpensOneDefectsDetails() throws Exception {
        MultimoduleTestData.licensedDevice("jkowalski", "maszynista1");
        final VehicleDefectActivity activity = Robolectric.buildActivity(VehicleDefectActivity.class, new Intent()
                .putExtra("VEHICLE_NO", "EU07-001").putExtra("VEHICLE_KIND", VehicleKind.Locomotive)).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.defect_list_view);
        // This is asserted before waiting, so the series type must be on screen before the defect
        // request answers.
        assertEquals("EU07", text(activity.findViewById(android.R.id.content), R.id.type));
        // The adapter can be null until the defect list arrives. Two defects are expected for this
        // vehicle.
        StandIns.await("defects", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // getView with a null convertView inflates a row directly, with no list layout pass.
        assertEquals("Usterka", text(list.getAdapter().getView(0, null, list), R.id.defect_type));

        // The click runs the item listener. Robolectric only records the activity start, so the
        // intent is read back and DefectDetailsActivity is built from it. Its extras therefore
        // reach the details screen as the list sent them.
        shadowOf(list).performItemClick(0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DefectDetailsActivity.class.getName(), details.getComponent().getClassName());
        DefectDetailsActivity detailsActivity = Robolectric.buildActivity(DefectDetailsActivity.class, details).setup().get();
        View screen = detailsActivity.findViewById(android.R.id.content);
        assertEquals("ZG/1/2024", text(screen, R.id.requestNo));
        assertEquals("Warsztat Warszawa", text(screen, R.id.workshopName));
        LinearLayout defects = (LinearLayout) detailsActivity.findViewById(R.id.ll_defects);
        assertEquals(1, defects.getChildCount());
        // The single defect row shows its name with its group in parentheses.
        assertEquals("Nieszczelny przewód hamulcowy (Układ hamulcowy)", ((TextView) defects.getChildAt(0)).getText().toString());
    }

    @Test
    public void incidentListShownOnceAfterTheCardIsRecreated() throws Exception {
        MultimoduleTestData.licensedDevice("jkowalski", "maszynista1", "RSTLocomotiveLinkVehicleIncident");
        // SHOW_ONLY_INCIDENTS is set, so the incident list goes into vehicleIncidentsFrameLayout.
        ActivityController<VehicleActivity> controller = Robolectric.buildActivity(VehicleActivity.class, new Intent()
                .putExtra("VEHICLE_NO", "EU07-001").putExtra("VEHICLE_KIND", VehicleKind.Locomotive)
                .putExtra("SHOW_ONLY_INCIDENTS", true)).setup();
        // e.g. the phone is turned
        controller.recreate();
        // Work posted during recreation runs before the count, so a second incident list added
        // late would also be counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one child means the recreated activity does not add its incident list a second
        // time.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.vehicleIncidentsFrameLayout)).getChildCount());
    }

    @Test
    public void failedDefectRequestIsReported() throws Exception {
        MultimoduleTestData.licensedDevice("jkowalski", "maszynista1");
        Robolectric.buildActivity(VehicleDefectActivity.class, new Intent()
                .putExtra("VEHICLE_NO", "XX99-999").putExtra("VEHICLE_KIND", VehicleKind.Locomotive)).setup();
        StandIns.await("error toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Nie znaleziono pojazdu XX99-999", ShadowToast.getTextOfLatestToast());
    }
}
