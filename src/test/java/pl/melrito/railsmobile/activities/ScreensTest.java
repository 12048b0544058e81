/*
 * Exercises the app's secondary screens under Robolectric against BusinessApiServer and
 * CoreApiServer. On the system information screen it covers dictionary sync and reset, counts, PIN
 * change, database and log upload, and translation mode; it also covers the document send buffer,
 * the main screen's send-error icon and the downloaded files list. Each test signs in through
 * StandIns first, then calls a screen's click handler or performs a click, and confirms any
 * question dialog with the helpers below. Asynchronous results are awaited through StandIns.await
 * on a toast text or a server record. Local state is checked by counting rows through the content
 * resolver.
 */
package pl.melrito.railsmobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.adapters.DocumentSynchroAdapter;
import pl.melrito.railsmobile.api.providers.DictionaryProvider;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.CurrentStateHelper;
import pl.melrito.railsmobile.coreprovider.config.DeviceHelper;
import pl.melrito.railsmobile.coreprovider.dto.config.User;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.DownloadFile;
import pl.melrito.railsmobile.coreprovider.dto.document.Document;
import pl.melrito.railsmobile.coreprovider.dto.document.DocumentAttachment;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper.MRailsEntityTypes;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsEnvironmentHelper;
import pl.melrito.railsmobile.services.DocumentService;
import pl.melrito.railsmobile.stubs.server.BusinessApiServer;
import pl.melrito.railsmobile.stubs.server.CoreApiServer;
import pl.melrito.railsmobile.stubs.server.StandInServer;
import pl.melrito.railsmobile.testing.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Counts the stored rows of an entity type by querying its content URI for count(1). The
     * single-row cursor is read at its first row and closed by try-with-resources.
     */
    private static int localRows(MRailsEntityTypes type) {
        try (Cursor c = ContextHelper.getAppContext().getContentResolver().query(type.getContentUri(), new String[]{"count(1)"}, null, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Confirms the support-library question dialog the screen has just shown. */
    private static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Confirms the platform question dialog a list row has just shown. */
    private static void confirmLatestAlertDialog() {
        // ShadowAlertDialog tracks platform dialogs, which list rows use, while
        // confirmLatestDialog casts to the support-library dialog that screens use.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the positive click posts, such as a list refresh,
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dictionarySynchronisedAndResetFromItsScreen() {
        StandIns.signIn();
        SynchronizationActivity activity = Robolectric.buildActivity(SynchronizationActivity.class).setup().get();
        TextView date = activity.findViewById(R.id.stationsDateTextView);
        String before = date.getText().toString();
        // Only the size of this list is used, as the baseline for exactly one more Station request
        // after the sync.
        List<?> requests = BusinessApiServer.instance().received("Station");

        activity.stationsButtonClick(null);
        // The sync button first shows a question dialog; the request is made from its positive
        // button.
        confirmLatestDialog();
        String success = activity.getString(R.string.msg_stations_synchronization_was_successful);
        StandIns.await("synchronizacja stacji", () -> success.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(requests.size() + 1, BusinessApiServer.instance().received("Station").size());

        // Sync and reset end with the same success toast, so clearing the toast record here keeps
        // the earlier toast from satisfying the reset's wait.
        ShadowToast.reset();
        activity.stationsResetButtonClick(null);
        confirmLatestDialog();
        StandIns.await("reset stacji", () -> success.equals(ShadowToast.getTextOfLatestToast()));
        // a reset asks from the very beginning, so every station of the server is stored
        List<BusinessApiServer.Request> all = BusinessApiServer.instance().received("Station");
        assertTrue(all.get(all.size() - 1).query.get("LastSyncDate").startsWith("1978-02-01"));
        // Stored stations and a changed date label show that the reset reached both the database
        // and the screen.
        assertTrue(localRows(MRailsEntityTypes.StationsCode) > 0);
        assertNotEquals(before, date.getText().toString());
    }

    @Test
    public void systemInfoShowsTheStoredConfigAndCountsChangesThePinAndSendsTheDatabase() throws InterruptedException {
        User user = StandIns.signIn();
        // A one-element array gives the anonymous callback a flag it can set while the local
        // variable stays effectively final.
        boolean[] loaded = new boolean[1];
        DictionaryProvider.loadStations(true, new DictionaryProvider.LoadDictionaryEnd() {
            @Override
            public void onComplete(boolean globalSynch) {
                loaded[0] = true;
            }

            @Override
            public void onFailure(String errorMessage) {
            }
        });
        // Stations are stored before the screen is built, so the count it shows must equal a
        // non-zero local row count.
        StandIns.await("stacje", () -> loaded[0]);
        SystemInfoActivity activity = Robolectric.buildActivity(SystemInfoActivity.class).setup().get();
        assertEquals(ConfigHelper.getConfig().getName(), text(activity, R.id.activity_system_info_config_name));
        assertEquals(user.getFullName(), text(activity, R.id.activity_system_info_logged_user));
        assertEquals("mrails.db", text(activity, R.id.activity_system_info_database_name));
        int stations = localRows(MRailsEntityTypes.StationsCode);
        assertTrue(stations > 0);
        assertEquals(String.valueOf(stations), text(activity, R.id.activity_system_info_stations_count));
        // This test stores no documents, so the screen must show a document count of 0.
        assertEquals("0", text(activity, R.id.activity_system_info_documents_count));

        // the PIN is changed through the screen's dialog at the business API (PUT Login)
        activity.findViewById(R.id.changePin_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The PIN dialog fragment is looked up by the tag the screen gives it, the set-locomotive
        // dialog title string.
        AlertDialog pin = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.title_set_locomotive_dialog))).getDialog();
        ((EditText) pin.findViewById(R.id.et_old_value)).setText("1234");
        ((EditText) pin.findViewById(R.id.et_new_value)).setText("5678");
        ((EditText) pin.findViewById(R.id.et_repeat_value)).setText("5678");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.await("zmiana PIN", () -> ShadowToast.showedToast(activity.getString(R.string.start_msg_pin_changed)));
        List<StandInServer.Request> logins = BusinessApiServer.instance().received("Login");
        // The server's last Login request must be a PUT, and its JSON body must carry the login,
        // both PIN values and IsPassword false.
        assertEquals("PUT", logins.get(logins.size() - 1).method);
        assertEquals("{\"Login\":\"jkowalski\",\"OldValue\":\"1234\",\"NewValue\":\"5678\",\"IsPassword\":false}", logins.get(logins.size() - 1).jsonObject().toString());

        // the database copy goes to the core API, and so do the app's logcat lines (15 s later)
        int uploads = CoreApiServer.instance().uploads().size();
        activity.sendDbToService(null);
        String sent = activity.getString(R.string.msg_database_sent_to_server);
        StandIns.await("baza wysłana", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
        StandInServer.Part database = CoreApiServer.instance().uploads().get(uploads);
        assertEquals("backupname.db", database.fileName);
        // The uploaded copy must have the same byte length as the database file on disk.
        assertEquals(new File(activity.getDatabasePath("mrails.db").getPath()).length(), database.content.length);
        // Polls for up to 300 × 100 ms = 30 s for the second upload. The next assertion fails if
        // the log archive never arrives.
        for (int i = 0; i < 300 && CoreApiServer.instance().uploads().size() < uploads + 2; i++) {
            Thread.sleep(100);
        }
        assertTrue(CoreApiServer.instance().uploads().get(uploads + 1).fileName.matches("LOG__.*\\.zip"));
    }

    private static String text(android.app.Activity activity, int id) {
        // The cast fails if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Document failedDocument(String message) {
        // Stores an R7 document that was last sent now and failed with the given message; the
        // message also goes into the server reply JSON. Send buffer rows are then located by that
        // message text.
        Document doc = new Document();
        doc.setType("R7");
        doc.setDetailsContent("{}");
        doc.setLastSendDate(new Date());
        doc.setFailSend(message, false, "{\"FailServerMessage\":\"" + message + "\"}");
        ContentResolverHelper.saveDocument2(doc);
        return doc;
    }

    /** The row of the send buffer whose field shows the text, or null. */
    private static View row(ExpandableListView list, int field, String text) {
        // Only the child views the list currently holds are searched, so a row that is not laid
        // out gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(field);
            if (view != null && text.equals(view.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void sendBufferListsAFailedDocumentSendsItAgainAndDeletesOne() {
        StandIns.signIn();
        Document resent = failedDocument("Serwer: brak numeru");
        failedDocument("Serwer: zły skład");
        Application app = RuntimeEnvironment.getApplication();
        // visible() attaches the activity's window so the expandable list lays out its rows and
        // getChildAt can find them.
        DocumentSynchroActivity activity = Robolectric.buildActivity(DocumentSynchroActivity.class).setup().visible().get();
        ExpandableListView list = activity.findViewById(R.id.document_synchro_list);
        // Two failed documents give two groups.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        TextView again = row(list, R.id.message, "Serwer: brak numeru").findViewById(R.id.button_again);
        assertEquals(activity.getString(R.string.send_again), again.getText().toString());
        // Clearing earlier starts makes getNextStartedService return the service this click
        // starts.
        shadowOf(app).clearStartedServices();
        again.performClick();
        Intent send = shadowOf(app).getNextStartedService();
        assertEquals(DocumentService.class.getName(), send.getComponent().getClassName());
        // The service receives the document only through its local id extra.
        assertEquals(resent.getLocalId(), send.getStringExtra("LocalId"));
        // the started service sends it to the business API, and the list shows it sent
        int stored = BusinessApiServer.instance().documents().size();
        // The service is built from the captured intent and run by hand, because Robolectric
        // records started services without running them.
        Robolectric.buildService(DocumentService.class, send).create().startCommand(0, 1);
        // Waits until some row's again button shows the sent text. The document count on the
        // server must then have grown by one.
        StandIns.await("dokument wysłany ponownie", () -> row(list, R.id.button_again, activity.getString(R.string.sent)) != null);
        assertEquals(stored + 1, BusinessApiServer.instance().documents().size());

        row(list, R.id.message, "Serwer: zły skład").findViewById(R.id.button_delete).performClick();
        confirmLatestAlertDialog();
        // After the platform dialog is confirmed, one document remains locally and one group
        // remains in the list.
        assertEquals(1, localRows(MRailsEntityTypes.DocumentsCode));
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
    }

    private static void attach(Document doc, String name, boolean sent) {
        // Inserts an attachment row for the document's local id straight through the content
        // resolver, with the sent flag as given.
        DocumentAttachment attachment = new DocumentAttachment();
        attachment.setDocumentId(doc.getLocalId());
        attachment.setFileName(name);
        attachment.setSend(sent);
        ContextHelper.getAppContext().getContentResolver().insert(MRailsEntityTypes.DocumentAttachmentFileCode.getContentUri(), attachment.getContentValues());
    }

    @Test
    public void aReusedSendBufferRowShowsItsOwnDocumentAndAttachment() {
        StandIns.signIn();
        Document failed = failedDocument("Serwer: brak numeru");
        attach(failed, "zdjecie1.jpg", true);
        Document sent = new Document();
        sent.setType("R7");
        sent.setDetailsContent("{}");
        sent.setSendStatus(Document.DocumentSendStatus.SendSuccess);
        ContentResolverHelper.saveDocument2(sent);
        attach(sent, "zdjecie2.jpg", false);
        DocumentSynchroActivity activity = Robolectric.buildActivity(DocumentSynchroActivity.class).setup().get();
        // The adapter is built directly over the two documents so rows can be recycled by hand:
        // each getGroupView call receives the previous row as its convertView.
        DocumentSynchroAdapter adapter = new DocumentSynchroAdapter(activity, new Document[]{failed, sent});
        FrameLayout parent = new FrameLayout(activity);

        // the failed document's row, reused for the sent one, sends nothing again
        View row = adapter.getGroupView(1, false, adapter.getGroupView(0, false, null, parent), parent);
        View again = row.findViewById(R.id.button_again);
        assertEquals(activity.getString(R.string.sent), ((TextView) again).getText().toString());
        assertFalse(again.isEnabled());
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        again.performClick();
        // Clicking the disabled button must start no service.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // the sent attachment's row, reused for an unsent one, offers to send it
        View child = adapter.getChildView(1, 0, true, adapter.getChildView(0, 0, true, null, parent), parent);
        assertEquals(View.VISIBLE, child.findViewById(R.id.item_filesend_button).getVisibility());
        assertEquals(View.GONE, child.findViewById(R.id.item_isSend_tv).getVisibility());
    }

    @Test
    public void translationModeTurnsOnAndOffWithoutACoreApplication() {
        StandIns.signIn();
        // The config loses its CoreApplication entry and gains AllowTranslationManage. This checks
        // that the translation buttons work without that entry.
        StandIns.changeConfig(config -> {
            config.remove("CoreApplication");
            config.getAsJsonArray("Resources").add("AllowTranslationManage");
        });
        SystemInfoActivity activity = Robolectric.buildActivity(SystemInfoActivity.class).setup().get();
        activity.findViewById(R.id.btn_text_translation_mode).performClick();
        // Each press of the toggle flips the mode and shows the matching toast at once, so no
        // await is needed.
        assertEquals(activity.getString(R.string.msg_translation_mode_on), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_text_translation_mode).performClick();
        assertEquals(activity.getString(R.string.msg_translation_mode_off), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_send_translation).performClick();
        String sent = activity.getString(R.string.msg_translations_sent_to_server);
        // Sending translation suggestions completes asynchronously, so its toast is awaited.
        StandIns.await("sugestie tłumaczeń wysłane", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sendErrorIconShowsOnceASendFailsAndOpensTheSendBuffer() {
        StandIns.signIn();
        // A default locomotive is set so the main screen opens without asking for one.
        DeviceHelper.setDefaultLocomotive("EU07-001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.title_locomotive_doc_error).isVisible());

        // The error flag is saved in the current state, and then the broadcast the screen listens
        // for is sent. The icon must appear after the looper is idled.
        CurrentStateHelper.getState().setAnySendDocumentError(true);
        CurrentStateHelper.saveCurrentState();
        activity.sendBroadcast(new Intent("pl.melrito.railsmobile.endTrySendDocument"));
        ShadowLooper.idleMainLooper();
        assertTrue(menu.findItem(R.id.title_locomotive_doc_error).isVisible());
        // Choosing the error item must open DocumentSynchroActivity.
        menu.performIdentifierAction(R.id.title_locomotive_doc_error, 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DocumentSynchroActivity.class.getName(), started.getComponent().getClassName());
    }

    private static DownloadFile storedFile(String name, String module) throws IOException {
        // Writes a file under the storage directory's download/<module> folder, with its own name
        // as its content. It is recorded as a DownloadFile whose URL points at BusinessApiServer,
        // and the returned id is set on the object.
        File file = new File(PsEnvironmentHelper.getStorageDirectory() + "/download/" + module, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        DownloadFile df = new DownloadFile(module, "VD", new Date(), name, "application/pdf", file.getAbsolutePath(),
                BusinessApiServer.start() + "File?module=" + module + "&documentType=VD&id=1", "Dokument " + name, "1");
        df.setId(DictionaryManager.storeDownloadFile(df));
        return df;
    }

    @Test
    public void downloadedFilesListedFilteredAndDeleted() throws IOException {
        StandIns.signIn();
        storedFile("ksiazka_EU07.pdf", "RST");
        DownloadFile deleted = storedFile("raport_ET22.pdf", "RST");
        DownloadFileActivity activity = Robolectric.buildActivity(DownloadFileActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.download_file_list);
        assertEquals(2, list.getAdapter().getItemCount());

        ((EditText) activity.findViewById(R.id.download_file_filter)).setText("RAPORT");
        // Idling lets the filter's posted update reach the adapter before counting.
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("raport_ET22.pdf", ((TextView) row.findViewById(R.id.fileName)).getText().toString());

        row.findViewById(R.id.imageDelete).performClick();
        confirmLatestAlertDialog();
        assertEquals(0, list.getAdapter().getItemCount());
        // Once deletion is confirmed, the row, the file on disk and its database record are all
        // gone, and the other file's record stays.
        assertFalse(new File(deleted.getFilePath()).exists());
        assertEquals(1, localRows(MRailsEntityTypes.DownloadFileCode));

        ((EditText) activity.findViewById(R.id.download_file_filter)).setText("");
        // Clearing the filter shows just the remaining file, which proves the deleted one was
        // removed rather than filtered out.
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
