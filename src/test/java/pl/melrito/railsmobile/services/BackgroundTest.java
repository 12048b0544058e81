/*
 * Robolectric tests of the background services and alarms, run against BusinessApiServer and
 * CoreApiServer with Polish resources, so notification and status texts compare in Polish. setUp
 * drains startup work, signs in and adds three service resources to the config. Each test then
 * seeds the content provider and triggers the work the way the system would: it runs a service the
 * code asked to start, fires an AlarmManager alarm into its receiver, builds a service, or drives
 * ACRA's sending conductor. It then waits with StandIns.await until stored rows, server records or
 * notifications show the result. The helpers at the end do the starting, firing, counting and date
 * parsing.
 */
package pl.melrito.railsmobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.MimeTypeMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.acra.ACRA;
import org.acra.config.CoreConfiguration;
import org.acra.sender.JobSenderService;
import org.acra.sender.SendingConductor;
import org.acra.util.BundleWrapper;
import org.acra.util.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import pl.melrito.railsmobile.CoreApplication;
import pl.melrito.railsmobile.coreprovider.api.providers.BussinesApiProvider;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.bl.DocumentManager;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.CurrentStateHelper;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.TrainSchedule;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.WosDocument;
import pl.melrito.railsmobile.coreprovider.dto.document.Document;
import pl.melrito.railsmobile.coreprovider.dto.document.Document.DocumentSendStatus;
import pl.melrito.railsmobile.coreprovider.dto.document.DocumentAttachment;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper.MRailsEntityTypes;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.stubs.server.BusinessApiServer;
import pl.melrito.railsmobile.stubs.server.CoreApiServer;
import pl.melrito.railsmobile.stubs.server.StandInServer;
import pl.melrito.railsmobile.testing.StandIns;

/**
 * The background jobs: document and attachment sending, cleaning of old sent documents, the train
 * schedule and WOS alarms, the device info and the crash reports, run against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pl-rPL")
public class BackgroundTest {

    /**
     * Equal to the login setUp signs in with. It is the expected creator of stored rows and the
     * LastLoginName sent to the core API.
     */
    private static final String LOGIN = "jkowalski";

    private Application app;
    /**
     * Its documents() and attachments() lists are read after a send. last() takes the newest entry
     * of them.
     */
    private BusinessApiServer business;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // What the app did at its start (with no config yet) is done before the test's own state.
        shadowOf(Looper.getMainLooper()).idle();
        // Startup services are dropped, so startService finds only the services the test itself
        // caused.
        shadowOf(app).clearStartedServices();

        StandIns.signIn("jkowalski", "maszynista1");
        // Appends to the Resources array the sign-in left in the config. getAsJsonArray returns
        // null if that array is absent, so this line needs it to exist.
        StandIns.changeConfig(config -> Arrays.asList("CleaningServiceEnabled", "TrainScheduleServiceEnabled", "WosDocumentServiceEnabled")
                .forEach(config.getAsJsonArray("Resources")::add));
        // The server instance whose received documents and attachments the tests inspect.
        business = BusinessApiServer.instance();
    }

    @Test
    public void documentSavedToSendIsSentWithItsAttachments() {
        // Robolectric's MimeTypeMap has no mappings until given one, so jpg is registered to give
        // this attachment a MIME type. The next test sends an extension with no mapping.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        Document document = new Document();
        document.setType("WCP");
        document.setDetailsContent("{\"Wagony\":3}");
        DocumentAttachment attachment = new DocumentAttachment();
        // The document's local id exists before the document is saved, so the attachment can point
        // at it first.
        attachment.setDocumentId(document.getLocalId());
        attachment.setFileName("zdjecie.jpg");
        attachment.setFileType("jpg");
        attachment.setContent(new byte[]{1, 2, 3, 4, 5});
        // The attachment is stored before sendDocument, so the attachment service finds it when it
        // runs.
        app.getContentResolver().insert(MRailsEntityTypes.DocumentAttachmentFileCode.getContentUri(), attachment.getContentValues());

        DocumentManager.sendDocument(document);
        // Robolectric only records the services DocumentManager starts. These calls run the
        // recorded DocumentService, then DocumentAttachmentService.
        startService(DocumentService.class);
        startService(DocumentAttachmentService.class);

        // After SendSuccess, the stored document must carry the Id and No the server gave it, with
        // status 1 and the details unchanged.
        await("wysłanie dokumentu", () -> stored(document).getSendStatus() == DocumentSendStatus.SendSuccess);
        JsonObject onServer = last(business.documents());
        Document sent = stored(document);
        assertEquals(onServer.get("Id").getAsString(), sent.getId());
        assertEquals(onServer.get("No").getAsString(), sent.getNo());
        assertEquals(Integer.valueOf(1), sent.getStatus());
        assertEquals("Wysłany", sent.getMessageResult());
        assertEquals("{\"Wagony\":3}", sent.getDetailsContent());

        // Attachments are sent by their own service, so they are awaited separately from the
        // document.
        await("wysłanie załącznika", () -> ContentResolverHelper.getDocumentAttachment(attachment.getAttachmentId(), document.getLocalId()).isSend());
        JsonObject attachmentOnServer = last(business.attachments());
        assertEquals(attachment.getAttachmentId(), attachmentOnServer.get("AttachmentId").getAsString());
        assertEquals("zdjecie.jpg", attachmentOnServer.get("PartFileName").getAsString());
        // Size equals the 5 bytes of content.
        assertEquals(5, attachmentOnServer.get("Size").getAsInt());
        assertNull(ContentResolverHelper.getDocumentAttachment(attachment.getAttachmentId(), document.getLocalId()).getExceptionMessage());
    }

    @Test
    public void attachmentOfAnUnknownFileTypeIsSentToo() {
        // No MIME mapping is registered for r7x, yet the test expects the 3-byte attachment to
        // reach the server.
        Document document = new Document();
        document.setType("R7");
        DocumentAttachment attachment = new DocumentAttachment();
        attachment.setDocumentId(document.getLocalId());
        attachment.setFileName("opis.r7x");
        attachment.setFileType("r7x");
        attachment.setContent(new byte[]{1, 2, 3});
        app.getContentResolver().insert(MRailsEntityTypes.DocumentAttachmentFileCode.getContentUri(), attachment.getContentValues());

        DocumentManager.sendDocument(document);
        startService(DocumentService.class);
        startService(DocumentAttachmentService.class);

        await("wysłanie załącznika", () -> ContentResolverHelper.getDocumentAttachment(attachment.getAttachmentId(), document.getLocalId()).isSend());
        assertEquals(3, last(business.attachments()).get("Size").getAsInt());
    }

    @Test
    public void documentsRefusedByTheServerFailOnceTheirFailsPassTheLimit() {
        // The session has run out: the server refuses every document (HTTP 401).
        ConfigHelper.saveApiKey("wygasly-token");
        // reinitApi is needed so the API client picks up the saved key. Without it the old session
        // would still be accepted.
        BussinesApiProvider.getInstance().reinitApi();
        Document first = new Document();
        first.setType("R7");
        first.setSendStatus(DocumentSendStatus.ToSend);
        ContentResolverHelper.saveDocument2(first);
        // This one was refused as many times as the config allows (5) already.
        Document worn = new Document();
        worn.setType("R7");
        worn.setSendStatus(DocumentSendStatus.ToSend);
        // Starting at 5, one more refusal makes 6, past the limit of 5, so this document ends in
        // SendFail. first goes from 0 to 1 fails and stays ToSend, with the same server message.
        worn.setNumberOfFails(5);
        ContentResolverHelper.saveDocument2(worn);

        // sendAllDocuments queues DocumentService, which startService then runs.
        DocumentManager.sendAllDocuments();
        startService(DocumentService.class);

        await("odmowa serwera", () -> stored(worn).getSendStatus() == DocumentSendStatus.SendFail);
        Document failed = stored(worn);
        assertEquals("Serwer: Unauthorized", failed.getMessageResult());
        assertTrue(failed.getSynchContent().contains("401"));
        assertEquals(Integer.valueOf(6), failed.getNumberOfFails());
        Document retried = stored(first);
        assertEquals(DocumentSendStatus.ToSend, retried.getSendStatus());
        assertEquals("Serwer: Unauthorized", retried.getMessageResult());
        assertEquals(Integer.valueOf(1), retried.getNumberOfFails());
        // The error flag is awaited rather than read, since it can be set after the document rows
        // are updated.
        await("znacznik błędu wysyłki", () -> CurrentStateHelper.getState().isAnySendDocumentError());
    }

    @Test
    public void cleaningAlarmDeletesOldSentDocumentsAfterTheInterval() {
        // Created 10 days ago and sent, so cleaning should delete it. The 1-day-old sent one and
        // the 10-day-old failed one must stay.
        Document oldSent = saved("R7", DocumentSendStatus.SendSuccess, 10);
        Document recentSent = saved("R7", DocumentSendStatus.SendSuccess, 1);
        Document oldFailed = saved("R7", DocumentSendStatus.SendFail, 10);
        DocumentAttachment attachment = new DocumentAttachment();
        attachment.setDocumentId(oldSent.getLocalId());
        attachment.setFileName("a.jpg");
        attachment.setFileType("jpg");
        app.getContentResolver().insert(MRailsEntityTypes.DocumentAttachmentFileCode.getContentUri(), attachment.getContentValues());

        // INTERVAL_HOUR is 3,600,000 ms.
        long interval = AlarmManager.INTERVAL_HOUR;
        ((CoreApplication) app).scheduleCleaning(interval);
        // The alarm is found by the action or REQUEST text as spelled here.
        ShadowAlarmManager.ScheduledAlarm alarm = alarm("Clearner Alarm");
        // Due one interval from now, not at once.
        assertEquals(SystemClock.elapsedRealtime() + interval, alarm.getTriggerAtMs());

        // Advancing the main looper moves SystemClock, so the next alarm is due a full interval
        // after the firing. Example: if now was T, the first alarm is at T+3,600,000, the firing
        // happens at T+3,600,000, and the next alarm is at T+7,200,000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(interval));
        fire(alarm);

        assertTrue(ContentResolverHelper.queryDocuments("LocalId = ?", new String[]{oldSent.getLocalId()}).isEmpty());
        // The attachment of the deleted document is gone as well.
        assertNull(ContentResolverHelper.getDocumentAttachment(attachment.getAttachmentId(), oldSent.getLocalId()));
        assertEquals(1, ContentResolverHelper.queryDocuments("LocalId = ?", new String[]{recentSent.getLocalId()}).size());
        assertEquals(1, ContentResolverHelper.queryDocuments("LocalId = ?", new String[]{oldFailed.getLocalId()}).size());
        // The next cleaning is set for one interval later.
        ShadowAlarmManager.ScheduledAlarm next = alarm("Clearner Alarm");
        assertEquals(SystemClock.elapsedRealtime() + interval, next.getTriggerAtMs());
    }

    @Test
    public void trainScheduleAlarmStoresTheSchedulesAndNotifies() throws Exception {
        // Two schedules of train 44103 that day are on the device already, neither of them the server's.
        Date day = utc("2024-03-16");
        // Day ids 9998 and 9999 differ from the server's schedule, which the test later finds by
        // day id 3002. Three rows for 44103 that day means the server's one was added once.
        insertSchedule(101, "44103", day, 9998);
        insertSchedule(102, "44103", day, 9999);

        fireDocServiceAlarm("SCHEDULE_ALARM_RECEIVER");

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await("powiadomienie o rozkładach", () -> shadowOf(notifications).getNotification(1) != null);
        // Train 44101 on 2024-03-15 comes only from the server. Together with the 44103 one, that
        // gives the two new schedules in the notification.
        assertEquals(1, DictionaryManager.getTrainSchedules("44101", utc("2024-03-15")).size());
        // The server's schedule is stored once, not once per other schedule of that train.
        List<TrainSchedule> train44103 = DictionaryManager.getTrainSchedules("44103", day);
        assertEquals(3, train44103.size());
        for (TrainSchedule schedule : train44103) {
            // Only the row the server sent (day id 3002) is checked for being created by the
            // signed-in login.
            if (schedule.getTrainScheduleDayId() == 3002) {
                assertEquals(LOGIN, schedule.getCreatedBy());
            }
        }
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Rozkłady jazdy", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("2 nowe rozkłady jazdy", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The notification is posted on the TRAINSCHEDULE_CHANNEL channel, which must exist.
        assertNotNull(notifications.getNotificationChannel("TRAINSCHEDULE_CHANNEL"));
    }

    @Test
    public void trainScheduleAlarmStoresTheScheduleBesideTheOnlyOtherOneOfThatTrain() throws Exception {
        Date day = utc("2024-03-15");
        // One 44101 schedule is present beforehand. The server's is stored beside it, making 2
        // rows, and the notification still counts the server's 2 schedules.
        insertSchedule(101, "44101", day, 9998);

        fireDocServiceAlarm("SCHEDULE_ALARM_RECEIVER");

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await("powiadomienie o rozkładach", () -> shadowOf(notifications).getNotification(1) != null);
        assertEquals(2, DictionaryManager.getTrainSchedules("44101", day).size());
        assertEquals("2 nowe rozkłady jazdy", String.valueOf(shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void wosAlarmStoresTheChangedDocuments() throws Exception {
        // Document 9102 is on the device before the alarm. The server returns it with a later
        // modified date, along with 9101 and 9103 that are new here, and the notification counts
        // all 3.
        WosDocument held = new WosDocument();
        held.setId(2);
        held.setDocumentId(9102);
        held.setDocumentNumber("WOS/2/2024");
        held.setFileName("WOS_2_2024.pdf");
        held.setCreatedDate(utc("2024-02-03T08:00:00"));
        DictionaryManager.saveWosDocument(held);

        fireDocServiceAlarm("DOCUMENT_ALARM_RECEIVER");

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await("powiadomienie o dokumentach WOS", () -> shadowOf(notifications).getNotification(2) != null);
        assertEquals(utc("2024-02-10T08:00:00"), DictionaryManager.getWosDocumentByDocumentId(9102).getModifiedDate());
        assertNotNull(DictionaryManager.getWosDocumentByDocumentId(9101));
        assertNotNull(DictionaryManager.getWosDocumentByDocumentId(9103));
        assertEquals("3 zmienione dokumenty", String.valueOf(shadowOf(notifications).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void synchronizationServiceKeepsTheDictionariesUpToDate() {
        // Bound at the app's start, it serves the locomotive sync that a module app asks for.
        ServiceController<SynchronizationService> service = Robolectric.buildService(SynchronizationService.class, new Intent(app, SynchronizationService.class)).create();
        DictionaryManager.requestLocomotiveSync();
        await("synchronizacja lokomotyw", () -> rows(MRailsEntityTypes.LocomotivesCode) > 0);
        // Workers still 0 shows that the request synced locomotives alone.
        assertEquals(0, rows(MRailsEntityTypes.WorkersCode));

        // Started after login, it brings every dictionary up to date.
        service.startCommand(0, 1);
        await("synchronizacja słowników", () -> rows(MRailsEntityTypes.WorkersCode) > 0 && rows(MRailsEntityTypes.StationsCode) > 0
                && rows(MRailsEntityTypes.TrainCarsCode) > 0 && rows(MRailsEntityTypes.ProductsCode) > 0);
    }

    @Test
    public void deviceInfoReachesTheCoreApi() {
        CoreApiServer core = CoreApiServer.instance();
        // The server keeps the requests it has received. Counting them first lets the wait below
        // notice a new one, whatever came earlier.
        int before = core.received("deviceinfo").size();

        Robolectric.buildService(PutDeviceInfoService.class, new Intent(app, PutDeviceInfoService.class)).create().startCommand(0, 1);

        await("informacje o urządzeniu", () -> core.received("deviceinfo").size() > before);
        JsonObject info = last(core.received("deviceinfo")).jsonObject();
        assertEquals(LOGIN, info.get("LastLoginName").getAsString());
        JsonArray installed = info.getAsJsonArray("InstalledApplication");
        // The array's text is the failure message, so a failed check shows what was listed.
        assertTrue(installed.toString(), installed.toString().contains("pl.melrito.railsmobile"));
    }

    @Test
    public void crashReportReachesTheCoreApi() throws Exception {
        CoreApiServer core = CoreApiServer.instance();
        int before = core.received("crashReport/SendReport").size();

        // handleSilentException reports the exception without ending the app.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("awaria"));
        // ACRA stored the report and scheduled its job; its senders run as the job runs them
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Takes the first pending job, assuming ACRA's is the only one scheduled.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(JobSenderService.class.getName(), job.getService().getClassName());
        // The job extras carry ACRA's serialised config under acraConfig. Rebuilding it lets
        // SendingConductor send the stored reports here, in place of the job service.
        CoreConfiguration config = IOUtils.deserialize(CoreConfiguration.class, job.getExtras().getString("acraConfig"));
        new SendingConductor(app, config).sendReports(false, BundleWrapper.wrap(job.getExtras()));

        await("raport o awarii", () -> core.received("crashReport/SendReport").size() > before);
        StandInServer.Request request = last(core.received("crashReport/SendReport"));
        // The fileName query parameter carries the package name. The body must contain the
        // exception's class and message.
        assertEquals("pl.melrito.railsmobile", request.query.get("fileName"));
        assertTrue(request.text().contains("java.lang.IllegalStateException: awaria"));
    }

    // ---------------------------------------------------------------- helpers

    /** Runs the service that DocumentManager started, as the system would. */
    private void startService(Class<? extends android.app.Service> service) {
        // Walks Robolectric's queue of started-service intents, consuming each one. Intents for
        // other services before the match are dropped. When none matches, the test fails.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                // Create, then start command: the order the system would use to run a started
                // service.
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
                return;
            }
        }
        fail("Nie uruchomiono " + service.getSimpleName());
    }

    /** DocService sets the alarms; the one for the given request is fired. */
    private void fireDocServiceAlarm(String request) {
        // Creating DocService is expected to set its repeating alarms. No start command is sent.
        Robolectric.buildService(DocService.class, new Intent(app, DocService.class)).create();
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(request);
        // Both DocService alarms repeat every ALARM_INTERVAL_MILLIS.
        assertEquals(DocService.ALARM_INTERVAL_MILLIS, alarm.getIntervalMs());
        fire(alarm);
    }

    /** The alarm whose intent has the given action or REQUEST extra. */
    private ShadowAlarmManager.ScheduledAlarm alarm(String actionOrRequest) {
        // The first alarm whose saved intent has the text as its action or its REQUEST extra is
        // returned. Otherwise an AssertionError names the text.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (actionOrRequest.equals(intent.getAction()) || actionOrRequest.equals(intent.getStringExtra("REQUEST"))) {
                return alarm;
            }
        }
        throw new AssertionError("Brak alarmu " + actionOrRequest);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm goes off: the system hands its broadcast to the receiver the manifest names. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // An interval of 0 marks a one-time alarm, so it is cancelled before firing. Repeating
        // ones stay scheduled.
        if (alarm.getIntervalMs() == 0) {
            // A one-time alarm is gone once it went off.
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        try {
            // Instantiates the receiver named by the intent's explicit component with its no-arg
            // constructor and calls onReceive directly. An intent with no component would throw
            // NullPointerException here.
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance();
            receiver.onReceive(app, intent);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Runs whatever the receiver posted to the main thread before the test checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int rows(MRailsEntityTypes type) {
        // The count(1) projection makes the provider return a single row holding the number of
        // rows of that entity.
        try (Cursor cursor = app.getContentResolver().query(type.getContentUri(), new String[]{"count(1)"}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private static Document stored(Document document) {
        // get(0) throws if the document is no longer stored, for example after cleaning.
        return ContentResolverHelper.queryDocuments("LocalId = ?", new String[]{document.getLocalId()}).get(0);
    }

    private static Document saved(String type, DocumentSendStatus status, int daysAgo) {
        Document document = new Document();
        document.setType(type);
        // The document is saved, then saved again with its back-dated create date, creator and
        // status. For daysAgo 10 the create date is now minus 10 days on the local calendar.
        ContentResolverHelper.saveDocument2(document);
        Calendar created = Calendar.getInstance();
        created.add(Calendar.DAY_OF_YEAR, -daysAgo);
        document.setCreateDate(created.getTime());
        document.setCreateBy(LOGIN);
        document.setSendStatus(status);
        ContentResolverHelper.saveDocument2(document);
        return document;
    }

    private static void insertSchedule(int id, String trainNo, Date date, int dayId) {
        // The date goes through Gson's own format, the same one used to read it back, so the
        // TrainSchedule gets exactly this Date.
        String json = "{\"Id\":" + id + ",\"TrainNo\":\"" + trainNo + "\",\"Date\":" + GsonHelper.getGson().toJson(date) + ",\"TrainScheduleDayId\":" + dayId + "}";
        DictionaryManager.insertTrainSchedule(GsonHelper.getGson().fromJson(json, TrainSchedule.class));
    }

    private static Date utc(String text) throws Exception {
        // Text longer than 10 characters takes the date-time pattern. So "2024-03-16" parses as
        // midnight UTC, and "2024-02-03T08:00:00" as 08:00 UTC.
        SimpleDateFormat format = new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(text);
    }

    private static <T> T last(List<T> list) {
        // An empty list fails as an assertion, not as an index exception.
        assertFalse(list.isEmpty());
        return list.get(list.size() - 1);
    }

    private static void await(String what, BooleanSupplier condition) {
        // Shorter local name for StandIns.await. The text names what is awaited when it times out.
        StandIns.await(what, condition);
    }
}
