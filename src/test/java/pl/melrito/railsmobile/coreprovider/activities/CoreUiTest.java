/*
 * Drives the core UI screens under Robolectric: composition search and choice, and the shake
 * gesture that opens either documentation or label translation depending on the stored config's
 * flags. It also covers saving translation suggestions through SettingsManager and the exit and
 * AOM broadcasts shared by the suite's apps. The helpers at the top build the state a test needs
 * before its activity is built with setup(): a stored config, compositions in the content
 * provider, a translation intent or a second installed app. confirm() and idling the main looper
 * let posted work finish before the assertions run.
 */
package pl.melrito.railsmobile.coreprovider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.adapters.TranslationAdapter;
import pl.melrito.railsmobile.coreprovider.bl.SettingsManager;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.DeviceHelper;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.composition.Composition;
import pl.melrito.railsmobile.coreprovider.dto.config.Config;
import pl.melrito.railsmobile.coreprovider.dto.translate.ResourceTS;
import pl.melrito.railsmobile.coreprovider.dto.translate.TranslateSuggestions;
import pl.melrito.railsmobile.coreprovider.dto.translate.TranslateTS;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PackageHelper;
import pl.melrito.railsmobile.testing.StandIns;

@RunWith(RobolectricTestRunner.class)
public class CoreUiTest {
    /**
     * Package name of the suite's main app; the labels of this screen use it as their package, and
     * the other module's label adds a suffix to it.
     */
    private static final String PACKAGE = "pl.melrito.railsmobile";

    /** The config an earlier licensed run stored, with the given flags switched on. */
    private static void storeConfig(String... flags) {
        // The flags are serialized with Gson into the Resources array, so storeConfig() with no
        // arguments stores a config whose Resources array is empty.
        ConfigHelper.setConfig(GsonHelper.getGson().fromJson(
                "{\"Id\":1,\"Name\":\"mRails\",\"Resources\":" + GsonHelper.getGson().toJson(flags) + "}", Config.class));
    }

    private static void shakeDevice() throws InterruptedException {
        // The detector takes one shake per 500 ms of wall-clock time.
        Thread.sleep(600);
        // A single accelerometer event with large x and y readings goes straight to the registered
        // listeners, so the screen's detector must already be registered, which means this runs
        // after setup().
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{20f, 10f, 9.8f}).setTimestamp(1).build());
    }

    /**
     * Presses the positive button of the newest AlertDialog, then drains the main looper so that
     * work the button posts, such as finishing the activity, is done before the test asserts.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Inserts a composition row through the content provider and returns its id, parsed from the
     * last path segment of the returned URI. CreateDate is in epoch milliseconds, and the search
     * test expects newer rows listed first.
     */
    private static long storeComposition(String name, long createDate) {
        ContentValues values = new ContentValues();
        values.put("Name", name);
        values.put("CreateDate", createDate);
        return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ContentResolverHelper.MRailsEntityTypes.CompositionsCode.getContentUri(), values).getLastPathSegment());
    }

    /**
     * Keeps each label's value in list order, so assertions compare both the strings and their
     * order.
     */
    private static List<String> values(List<ResourceTS> labels) {
        List<String> values = new ArrayList<>();
        for (ResourceTS label : labels) values.add(label.getValue());
        return values;
    }

    /**
     * Builds the intent TranslationActivity reads: the labels as a JSON list under ACTIVITY_LABELS
     * plus a screen name. Called with no arguments it passes an empty list.
     */
    private static Intent translationIntent(ResourceTS... labels) {
        return new Intent(RuntimeEnvironment.getApplication(), TranslationActivity.class)
                .putExtra("ACTIVITY_LABELS", GsonHelper.getGson().toJson(Arrays.asList(labels)))
                .putExtra("ACTIVITY_NAME", "Wybierz skład");
    }

    /**
     * findViewHolderForAdapterPosition gives no holder for a row that is not laid out, so the
     * requested row must be on screen after setup().
     */
    private static EditText suggestionField(Activity translation, int row) {
        RecyclerView rows = translation.findViewById(R.id.rv_strings);
        return rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.et_text_suggestion);
    }

    /** An app from outside the suite, installed on the same device. */
    private static Context otherApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Installing the package in the shadow package manager lets createPackageContext return a
        // context for it. The tests use that context to send and receive broadcasts as an app
        // whose package is outside PACKAGE.
        shadowOf(app.getPackageManager()).installPackage(info);
        return app.createPackageContext(info.packageName, 0);
    }

    /**
     * With only the documentation flag on, a shake must start DocumentationActivity. That activity
     * is then built from the very intent and must be filled from the shaken screen: its class
     * name, an id equal to String.valueOf of that name's hashCode, a screenshot bitmap as wide as
     * the screen's decor view, and a field list that names the screen's views.
     */
    @Test
    public void shakeOpensTheDocumentationOfTheScreenWithItsScreenshotAndViews() throws Exception {
        storeConfig("LICENCEAddDocumentation");
        ChooseCompositionActivity screen = Robolectric.buildActivity(ChooseCompositionActivity.class).setup().get();

        shakeDevice();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(DocumentationActivity.class.getName(), started.getComponent().getClassName());
        DocumentationActivity documentation = Robolectric.buildActivity(DocumentationActivity.class, started).setup().get();
        assertFalse(documentation.isFinishing());
        assertEquals(ChooseCompositionActivity.class.getName(),
                ((EditText) documentation.findViewById(R.id.documentation_name)).getText().toString());
        assertEquals(String.valueOf(ChooseCompositionActivity.class.getName().hashCode()),
                ((EditText) documentation.findViewById(R.id.documentation_id)).getText().toString());
        Drawable screenshot = ((ImageView) documentation.findViewById(R.id.documentation_screenshot)).getDrawable();
        assertTrue(screenshot instanceof BitmapDrawable);
        assertEquals(screen.getWindow().getDecorView().getWidth(), ((BitmapDrawable) screenshot).getBitmap().getWidth());
        String fields = ((TextView) documentation.findViewById(R.id.documentation_field_list)).getText().toString();
        for (String view : new String[]{"toolbar", "compositions_list", "input_find_clear", "compositions_list_floating_search_button"})
            assertTrue(fields, fields.contains(view));
    }

    /**
     * Under AllowTranslationManage the same shake starts TranslationActivity instead. Its
     * adapter's original items must include the screen's title, hint and clear-button texts, which
     * come from two different R classes. The HashSet size check requires that no label value
     * appears twice.
     */
    @Test
    public void shakeUnderTranslationManagementOpensTheTranslationOfTheScreenLabels() throws Exception {
        storeConfig("AllowTranslationManage");
        ChooseCompositionActivity screen = Robolectric.buildActivity(ChooseCompositionActivity.class).setup().get();

        shakeDevice();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(TranslationActivity.class.getName(), started.getComponent().getClassName());
        TranslationActivity translation = Robolectric.buildActivity(TranslationActivity.class, started).setup().get();
        RecyclerView rows = translation.findViewById(R.id.rv_strings);
        List<String> labels = values(((TranslationAdapter) rows.getAdapter()).getOriginalItems());
        assertTrue(labels.toString(), labels.containsAll(Arrays.asList(
                screen.getString(R.string.title_choose_composition),
                screen.getString(pl.melrito.railsmobile.R.string.hint_composition_name),
                screen.getString(pl.melrito.railsmobile.R.string.btn_clear))));
        assertEquals(labels.size(), new java.util.HashSet<>(labels).size());
    }

    /**
     * A suggestion saved from one screen must be merged with suggestions another module stored
     * earlier, not replace them, and it must be shown again when the screen reopens.
     */
    @Test
    public void suggestionIsSavedAndReadBackBesideOtherModulesSuggestions() {
        storeConfig();
        // As the application state screen leaves it when translation mode is switched on, with a
        // suggestion another module app already stored.
        TranslateSuggestions started = new TranslateSuggestions();
        started.setIMEI("356938035643809");
        ResourceTS otherModule = new ResourceTS("title", 1, "Tytuł", "MainActivity", PACKAGE + ".mrailsrut", "");
        TranslateTS otherSuggestion = new TranslateTS();
        otherSuggestion.setLocation("en");
        otherSuggestion.setSuggestion("Title");
        otherModule.setTranslate(new ArrayList<>(Collections.singletonList(otherSuggestion)));
        started.setResources(new ArrayList<>(Collections.singletonList(otherModule)));
        // Stored as JSON under translationSuggestions, the same form the activity reads and writes
        // back.
        SettingsManager.saveSetting("translationSuggestions", GsonHelper.getGson().toJson(started));
        Intent intent = translationIntent(
                new ResourceTS("input_composition_name", R.id.input_composition_name, "Nazwa składu", "ChooseCompositionActivity", PACKAGE, ""),
                new ResourceTS("input_find_clear", R.id.input_find_clear, "Wyczyść", "ChooseCompositionActivity", PACKAGE, ""));

        TranslationActivity first = Robolectric.buildActivity(TranslationActivity.class, intent).setup().get();
        // Row 1 holds the second label passed in the intent; row 0 is left empty, so only one
        // suggestion is typed.
        suggestionField(first, 1).setText("Clear");
        first.findViewById(R.id.btn_save_translation).performClick();
        // Saving first asks for confirmation; once confirm() presses OK and drains the looper, the
        // screen is expected to be finishing.
        confirm();
        assertTrue(first.isFinishing());

        // A second screen built from the same intent must show the saved suggestion in row 1 and
        // nothing in row 0, which shows it reads the stored suggestions back into its rows.
        TranslationActivity second = Robolectric.buildActivity(TranslationActivity.class, intent).setup().get();
        assertEquals("Clear", suggestionField(second, 1).getText().toString());
        assertEquals("", suggestionField(second, 0).getText().toString());
        TranslateSuggestions stored = GsonHelper.getGson().fromJson(SettingsManager.getSettingValue("translationSuggestions"), TranslateSuggestions.class);
        assertEquals("356938035643809", stored.getIMEI());
        // The resources list keeps the other module's label first and then both labels of this
        // screen in intent order, including the one with no suggestion typed.
        assertEquals(Arrays.asList("Tytuł", "Nazwa składu", "Wyczyść"), values(stored.getResources()));
    }

    /**
     * With no labels passed, save-and-finish must still close the screen, switch translationMode
     * from true to false, and leave the stored suggestions as they were.
     */
    @Test
    public void saveAndFinishOnAScreenWithoutLabelsKeepsTheSuggestionsAndEndsTranslationMode() {
        storeConfig();
        SettingsManager.saveSetting("translationMode", "true");
        TranslateSuggestions started = new TranslateSuggestions();
        started.setResources(new ArrayList<>(Collections.singletonList(
                new ResourceTS("input_find_clear", 2, "Wyczyść", "ChooseCompositionActivity", PACKAGE, ""))));
        SettingsManager.saveSetting("translationSuggestions", GsonHelper.getGson().toJson(started));

        TranslationActivity translation = Robolectric.buildActivity(TranslationActivity.class, translationIntent()).setup().get();
        translation.findViewById(R.id.btn_save_and_finish_translation).performClick();
        confirm();

        assertTrue(translation.isFinishing());
        assertEquals("false", SettingsManager.getSettingValue("translationMode"));
        TranslateSuggestions stored = GsonHelper.getGson().fromJson(SettingsManager.getSettingValue("translationSuggestions"), TranslateSuggestions.class);
        assertEquals(Collections.singletonList("Wyczyść"), values(stored.getResources()));
    }

    /**
     * Two of the three compositions contain the search text in a different case. The search must
     * ignore case and list the newer match first. Clicking that row must finish the screen with
     * RESULT_OK and the row's id under COMPOSITION_ID.
     */
    @Test
    public void compositionFoundByNameIsReturned() {
        storeConfig();
        storeComposition("Poznań - Kutno", 1_700_000_000_000L);
        long newest = storeComposition("Kutno - Łódź", 1_700_000_600_000L);
        storeComposition("Gdynia - Tczew", 1_700_000_900_000L);
        ChooseCompositionActivity screen = Robolectric.buildActivity(ChooseCompositionActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.compositions_list);
        assertEquals(3, list.getAdapter().getCount());

        ((EditText) screen.findViewById(R.id.input_composition_name)).setText("kutno");
        screen.findViewById(R.id.compositions_list_floating_search_button).performClick();

        list = screen.findViewById(R.id.compositions_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Kutno - Łódź", ((Composition) list.getAdapter().getItem(0)).getName());
        // performItemClick with a null view at position 0 is enough to fire the list's item
        // listener for the first row.
        list.performItemClick(null, 0, 0);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(newest, shadowOf(screen).getResultIntent().getLongExtra("COMPOSITION_ID", -1));
    }

    /**
     * Under SearchWithoutClick, typing filters the list with no button press. Two characters still
     * leave both rows, three characters narrow it to one match, and the clear button brings both
     * rows back.
     */
    @Test
    public void searchWithoutClickSearchesFromThreeCharactersAndOnClearing() {
        storeConfig("SearchWithoutClick");
        storeComposition("Poznań - Kutno", 1_700_000_000_000L);
        storeComposition("Gdynia - Tczew", 1_700_000_900_000L);
        ChooseCompositionActivity screen = Robolectric.buildActivity(ChooseCompositionActivity.class).setup().get();
        EditText name = screen.findViewById(R.id.input_composition_name);
        ListView list = screen.findViewById(R.id.compositions_list);

        name.setText("Gd");
        assertEquals(2, list.getAdapter().getCount());
        name.setText("Gdy");
        assertEquals(1, list.getAdapter().getCount());
        screen.findViewById(R.id.input_find_clear).performClick();
        assertEquals(2, list.getAdapter().getCount());
    }

    /**
     * Covers the case where translationSuggestions has no stored value yet: saving must create the
     * record with this screen's single label and the typed suggestion.
     */
    @Test
    public void firstSuggestionsAreSavedWhenNoneWereStoredBefore() {
        storeConfig();
        TranslationActivity translation = Robolectric.buildActivity(TranslationActivity.class, translationIntent(
                new ResourceTS("input_find_clear", R.id.input_find_clear, "Wyczyść", "ChooseCompositionActivity", PACKAGE, ""))).setup().get();
        suggestionField(translation, 0).setText("Clear");
        translation.findViewById(R.id.btn_save_translation).performClick();
        confirm();

        TranslateSuggestions stored = GsonHelper.getGson().fromJson(SettingsManager.getSettingValue("translationSuggestions"), TranslateSuggestions.class);
        assertEquals(Collections.singletonList("Wyczyść"), values(stored.getResources()));
        // The typed text is stored as the first entry of the label's translate list.
        assertEquals("Clear", stored.getResources().get(0).getTranslate().get(0).getSuggestion());
    }

    /**
     * Filtering must not change the adapter's rows until the filter publishes its result. Calling
     * performFiltering alone leaves both rows, while the search button runs the whole filter and
     * leaves one.
     */
    @Test
    public void searchedLabelsShowOnlyOnceTheSearchEnds() {
        storeConfig();
        TranslationActivity translation = Robolectric.buildActivity(TranslationActivity.class, translationIntent(
                new ResourceTS("input_composition_name", R.id.input_composition_name, "Nazwa składu", "ChooseCompositionActivity", PACKAGE, ""),
                new ResourceTS("input_find_clear", R.id.input_find_clear, "Wyczyść", "ChooseCompositionActivity", PACKAGE, ""))).setup().get();
        RecyclerView rows = translation.findViewById(R.id.rv_strings);

        // On Android the search runs on a worker thread (here it runs at once) while the list may
        // be laying out its rows: until its result is published the adapter keeps its rows.
        ReflectionHelpers.callInstanceMethod(((TranslationAdapter) rows.getAdapter()).getFilter(), "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, "wyczy"));
        assertEquals(2, rows.getAdapter().getItemCount());

        ((EditText) translation.findViewById(R.id.input_search_strings)).setText("wyczy");
        translation.findViewById(R.id.btn_find_strings).performClick();
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    /**
     * The exit broadcast with LOGOUT must be ignored when another package sends it, leaving the
     * user signed in, and obeyed when PackageHelper.exitAllApplications sends it. Each broadcast
     * is delivered by idling the main looper before the check.
     */
    @Test
    public void exitBroadcastLogsOutOnlyWhenAnAppOfTheSuiteSendsIt() throws Exception {
        StandIns.signIn();
        otherApp().sendBroadcast(new Intent("pl.melrito.railsmobile.exitFromAllAplications").putExtra("LOGOUT", true));
        ShadowLooper.idleMainLooper();
        assertNotNull(UserContext.loadCurrentUser());

        PackageHelper.exitAllApplications(true);
        ShadowLooper.idleMainLooper();
        assertNull(UserContext.loadCurrentUser());
    }

    /**
     * The pending notifications stored under AOM must be broadcast when the screens start. Across
     * the two screens, exactly two intents with the AOM notification action must carry the
     * setting's JSON unchanged. The receiver registered by the outside app must get none of them.
     */
    @Test
    public void pendingAomNotificationsAreBroadcastOnlyToTheAppsOfTheSuite() throws Exception {
        StandIns.signIn();
        DeviceHelper.setDefaultLocomotive("EU07-001");
        SettingsManager.saveSetting("AOM", "[{\"Id\":1,\"Title\":\"Zmiana rozkładu\"}]");
        List<Intent> outside = new ArrayList<>();
        otherApp().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                outside.add(intent);
            }
        }, new IntentFilter("pl.melrito.railsmobile.aom.notification"));

        // a plain screen and a screen with the side menu, each resumed
        Robolectric.buildActivity(ChooseCompositionActivity.class).setup();
        Robolectric.buildActivity(pl.melrito.railsmobile.activities.MainActivity.class).setup();
        ShadowLooper.idleMainLooper();

        int sent = 0;
        // getBroadcastIntents lists every broadcast the application sent, so intents with other
        // actions are skipped before counting.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("pl.melrito.railsmobile.aom.notification".equals(intent.getAction())) {
                assertEquals(SettingsManager.getSettingValue("AOM"), intent.getStringExtra("pendingNotifications"));
                sent++;
            }
        }
        assertEquals(2, sent);
        assertTrue(outside.isEmpty());
    }
}
