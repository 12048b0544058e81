/*
 * Robolectric tests for a locomotive's incident screens, fed from the local dictionary. Each test
 * first calls MultimoduleTestData.licensedDevice with two user strings followed by the config
 * resource names to switch on, the same names that later appear in the Resources array. It then
 * builds IncidentVehicleListActivity, and sometimes VehicleActivity or IncidentVehicleActivity,
 * and drives them through clicks and dialogs. Results are checked on screen and in the stored
 * documents that documents(type) reads back from the content provider by document Type.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Locomotive;
import pl.melrito.railsmobile.coreprovider.dto.document.Document;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.IncidentVehicle;
import pl.melrito.railsmobile.coreprovider.multimodule.enums.VehicleKind;
import pl.melrito.railsmobile.testing.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A locomotive's incidents from the local dictionary: shown, one realised, one added.
 */
@RunWith(RobolectricTestRunner.class)
public class MultimoduleIncidentTest {

    /**
     * The type is passed as a selection argument bound to the ?, not pasted into the selection
     * string.
     */
    private static List<Document> documents(String type) {
        return ContentResolverHelper.queryDocuments("Type = ?", new String[]{type});
    }

    @Test
    public void incidentsAreShownRealisedAndAdded() throws Exception {
        MultimoduleTestData.licensedDevice("jkowalski", "maszynista1", "TOLIncidentVehicleConfirm");
        // LOCOMOTIVE_ID picks the locomotive. For EU07-001 the dictionary gives two incidents,
        // with ids 501 and 502 at positions 0 and 1, as the later asserts show.
        IncidentVehicleListActivity activity = Robolectric.buildActivity(IncidentVehicleListActivity.class,
                new Intent().putExtra("LOCOMOTIVE_ID", "EU07-001")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.items_list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Uszkodzony reflektor", ((IncidentVehicle) list.getAdapter().getItem(1)).getDescription());

        // realise the second incident: confirmed, its document is queued to send and it leaves the list
        shadowOf(Looper.getMainLooper()).idle();
        // The row's action button only opens a confirmation dialog. The incident is realised when
        // the positive button is pressed.
        list.getChildAt(1).findViewById(R.id.action_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again runs what the confirmation posted, so the document is stored and the list
        // is refreshed before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        List<Document> realised = documents("IncidentVehicleRealized");
        assertEquals(1, realised.size());
        assertTrue(realised.get(0).getDetailsContent(), realised.get(0).getDetailsContent().contains("\"IncidentId\":502"));
        assertEquals(Document.DocumentSendStatus.ToSend, realised.get(0).getSendStatus());
        assertEquals(1, list.getAdapter().getCount());
        // Only incident 501 is left, now at position 0.
        assertEquals(501, ((IncidentVehicle) list.getAdapter().getItem(0)).getId());

        // add one: the add screen queues it and hands it back, and the list shows it
        activity.findViewById(R.id.addItemButton).performClick();
        // Robolectric records the start for a result but does not launch the screen, so the test
        // builds IncidentVehicleActivity itself from the recorded intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IncidentVehicleActivity.class.getName(), request.intent.getComponent().getClassName());
        IncidentVehicleActivity add = Robolectric.buildActivity(IncidentVehicleActivity.class, request.intent).setup().get();
        ((EditText) add.findViewById(R.id.input_incident_vehicle_description)).setText("Pęknięta szyba");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The save stores an IncidentVehicle document before the result reaches the list.
        assertEquals(1, documents("IncidentVehicle").size());
        // receiveResult passes the add screen's result intent to the list activity in place of the
        // framework's onActivityResult delivery.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertEquals(2, list.getAdapter().getCount());
        // The new incident is put at the top, at position 0, ahead of 501.
        IncidentVehicle added = (IncidentVehicle) list.getAdapter().getItem(0);
        assertEquals("Pęknięta szyba", added.getDescription());
        // The locomotive id stored is L1, not the EU07-001 given in the extra.
        assertEquals("L1", added.getLocomotiveId());
        assertEquals("jkowalski", added.getCreatedByWorkerId());
    }

    @Test
    public void rowsActOnTheirOwnIncidentAndRefreshShowsChanges() throws Exception {
        MultimoduleTestData.licensedDevice("jkowalski", "maszynista1", "TOLIncidentVehicleConfirm", "IncidentShowStatusComment");
        IncidentVehicleListActivity activity = Robolectric.buildActivity(IncidentVehicleListActivity.class,
                new Intent().putExtra("LOCOMOTIVE_ID", "EU07-001")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.items_list_view);
        ListAdapter adapter = list.getAdapter();

        // a row view reused for the second incident comments on the second incident, and keeps the text
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        row.findViewById(R.id.btn_incident_comment).performClick();
        AlertDialog comment = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) comment.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText("Wymieniono reflektor");
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wymieniono reflektor", ((IncidentVehicle) adapter.getItem(1)).getRealiseComment());
        // The first incident still has an empty comment, which shows that the reused row did not
        // write to its first incident.
        assertEquals("", ((IncidentVehicle) adapter.getItem(0)).getRealiseComment());
        // A fresh view for position 1 shows the saved comment in tv_incident_comment.
        assertEquals("Wymieniono reflektor", ((TextView) adapter.getView(1, null, list).findViewById(R.id.tv_incident_comment)).getText().toString());

        // the dictionary changes (a synchronisation brought a new description): refresh shows it
        JsonObject locomotive = MultimoduleTestData.standInData().getAsJsonArray("Locomotives").get(0).getAsJsonObject();
        locomotive.addProperty("Content", locomotive.get("Content").getAsString().replace("Uszkodzony reflektor", "Uszkodzony lewy reflektor"));
        JsonArray rows = new JsonArray();
        rows.add(locomotive);
        MultimoduleTestData.store(ContentResolverHelper.MRailsEntityTypes.LocomotivesCode, rows, Locomotive[].class);
        // Refresh reads the dictionary again, so the count stays 2 while the second description
        // changes.
        activity.findViewById(R.id.incident_refresh_button).performClick();
        assertEquals(2, adapter.getCount());
        assertEquals("Uszkodzony lewy reflektor", ((IncidentVehicle) adapter.getItem(1)).getDescription());
    }

    @Test
    public void incidentsRealisedWithNoCurrentUserAreStillSent() throws Exception {
        // Both screens are built while a user is set. The current user is cleared only afterwards,
        // so both realisations happen with no user. The card is opened with SHOW_ONLY_INCIDENTS
        // for the same locomotive.
        MultimoduleTestData.licensedDevice("jkowalski", "maszynista1", "TOLIncidentVehicleConfirm", "RSTLocomotiveLinkVehicleIncident");
        IncidentVehicleListActivity activity = Robolectric.buildActivity(IncidentVehicleListActivity.class,
                new Intent().putExtra("LOCOMOTIVE_ID", "EU07-001")).setup().get();
        VehicleActivity card = Robolectric.buildActivity(VehicleActivity.class, new Intent().putExtra("VEHICLE_NO", "EU07-001")
                .putExtra("VEHICLE_KIND", VehicleKind.Locomotive).putExtra("SHOW_ONLY_INCIDENTS", true)).setup().get();
        UserContext.clearCurrentUser();
        shadowOf(Looper.getMainLooper()).idle();

        // on the incident list
        ListView list = (ListView) activity.findViewById(R.id.items_list_view);
        // The list row is realised through the same button and confirmation as in the first test.
        list.getChildAt(1).findViewById(R.id.action_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        // on the vehicle card
        LinearLayout incidents = (LinearLayout) card.findViewById(R.id.linearLayoutItems);
        // On the card the incident rows are direct children of linearLayoutItems, so the row count
        // is read from the layout itself.
        incidents.getChildAt(1).findViewById(R.id.action_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, incidents.getChildCount());
        // One IncidentVehicleRealized document is stored for each screen, two in all, even though
        // no user was set.
        assertEquals(2, documents("IncidentVehicleRealized").size());
    }

    /** A row first bound to an incident not from DSAT, then reused for one from DSAT, shows the DSAT label. */
    private static void assertDsatLabelOnReusedRow(int dsatView) {
        IncidentVehicleListActivity activity = Robolectric.buildActivity(IncidentVehicleListActivity.class,
                new Intent().putExtra("LOCOMOTIVE_ID", "EU07-001")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.items_list_view);
        ListAdapter adapter = list.getAdapter();
        ((IncidentVehicle) adapter.getItem(0)).setFromDSAT(true);
        // A view built for position 1, which is not from DSAT, is reused for position 0. The label
        // has to be shown on rebinding, not only when the view is created.
        TextView dsat = (TextView) adapter.getView(0, adapter.getView(1, null, list), list).findViewById(dsatView);
        assertEquals(View.VISIBLE, dsat.getVisibility());
        assertEquals(activity.getString(R.string.rst_usterka_dsat), dsat.getText().toString());
    }

    @Test
    public void reusedRowShowsTheDsatLabel() throws Exception {
        MultimoduleTestData.licensedDevice("jkowalski", "maszynista1", "DSATIncidentsVisible");
        // The label id depends on the row layout: incident_dSAT in the plain row, tv_incident_dSAT
        // once IncidentShowStatusComment is on.
        assertDsatLabelOnReusedRow(R.id.incident_dSAT);
        // the row with status and comment
        StandIns.changeConfig(config -> config.add("Resources", GsonHelper.getGson().toJsonTree(new String[]{"DSATIncidentsVisible", "IncidentShowStatusComment"})));
        assertDsatLabelOnReusedRow(R.id.tv_incident_dSAT);
    }

    @Test
    public void unknownLocomotiveClosesTheList() throws Exception {
        MultimoduleTestData.licensedDevice("jkowalski", "maszynista1");
        IncidentVehicleListActivity activity = Robolectric.buildActivity(IncidentVehicleListActivity.class,
                new Intent().putExtra("LOCOMOTIVE_ID", "XX99-999")).create().get();
        assertTrue(activity.isFinishing());
        // It finishes with RESULT_CANCELED and shows the no_vehicle_in_dictionary toast.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.no_vehicle_in_dictionary), ShadowToast.getTextOfLatestToast());
    }
}
