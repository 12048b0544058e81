/*
 * Status screen that shows device, configuration, database and printer details, and offers actions
 * for the printer, the default locomotive, the password or PIN, and translation suggestions.
 * initContent starts a background HandlerThread and then calls showSystemInfo, which fills the
 * views and wires the buttons. refreshPrinterInfo runs the printer device lookup on that thread,
 * and a broadcast receiver registered between onResume and onPause runs it again on each USB or
 * Bluetooth change. The static send methods copy a file into the export directory and upload the
 * copy through CoreApiProvider.sendDb; sendDbToServer also starts log collection and a video
 * upload first. The translation mode flag and the collected suggestions JSON are kept in
 * SettingsManager under two keys, which the two translation buttons read and write.
 */
package pl.melrito.railsmobile.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.brother.ptouch.sdk.PrinterInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.ResponseBody;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreApi.providers.CoreApiProvider;
import pl.melrito.railsmobile.coreprovider.CommonApplication;
import pl.melrito.railsmobile.coreprovider.activities.BaseActivity;
import pl.melrito.railsmobile.coreprovider.bl.SettingsManager;
import pl.melrito.railsmobile.coreprovider.callback.RailsGenericCallback;
import pl.melrito.railsmobile.coreprovider.callback.RailsGenericWithProgressDialogCallback;
import pl.melrito.railsmobile.coreprovider.common.controls.TextScannEditText;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.DeviceHelper;
import pl.melrito.railsmobile.coreprovider.config.PrinterConfigHelper;
import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.dto.config.App;
import pl.melrito.railsmobile.coreprovider.dto.config.User;
import pl.melrito.railsmobile.coreprovider.dto.translate.TranslateSuggestions;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.DateHelpers;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PackageHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PrintingHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsEnvironmentHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;
import pl.melrito.railsmobile.coreprovider.helpers.Useful;
import pl.melrito.railsmobile.database.DatabaseUpdate;
import pl.melrito.railsmobile.fragments.ChangePasswordDialogFragment;
import pl.melrito.railsmobile.fragments.SetLocomotiveDialogFragment;
import pl.melrito.railsmobile.helpers.QrCodeScannerHelper;
import pl.melrito.railsmobile.services.PrinterService;
import pl.melrito.railsmobile.services.documentPrinter.PrintingWorker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements SetLocomotiveDialogFragment's listener so the locomotive dialog opened by
 * changeDefaultLocomotive can report back; the callback leaves this screen unchanged.
 */
public class SystemInfoActivity extends BaseActivity implements SetLocomotiveDialogFragment.SetLocomotiveDialogListener {

    /**
     * Background thread that owns the Looper for handler; the printer device lookups run on it so
     * they stay off the UI thread.
     */
    private HandlerThread handlerThread;
    /**
     * Posts work onto handlerThread; it is only usable after initContent has started that thread.
     */
    private Handler handler;
    /**
     * Scan input field, assigned in showSystemInfo; initContent attaches its listener only after
     * that call.
     */
    private TextScannEditText scannEditText;
    /**
     * Kept as a field so the OK handler in clearDefaultLocomotive can hide the button once the
     * default locomotive is cleared.
     */
    Button clearLocomotiveButton;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_system_info);
        final Toolbar toolbar = getToolbar();
        toolbar.setTitle(R.string.nav_item_application_state);
        toolbar.setSubtitle("");

        // This must happen before showSystemInfo, because showSystemInfo can reach
        // refreshPrinterInfo, which posts to handler; a Handler needs the thread's Looper, and the
        // Looper exists only after start().
        handlerThread = new HandlerThread("DocumentServiceThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // showSystemInfo assigns scannEditText, so it has to run before the listener is attached
        // below, or the field would still be null.
        showSystemInfo();

        scannEditText.setOnTextScannListener(new TextScannEditText.OnTextScannListener() {
            @Override
            public void onTextScanned(View v, final String text) {
                // Scanned text goes to QrCodeScannerHelper together with this activity, which
                // serves as the context for whatever the scan triggers.
                QrCodeScannerHelper.handleScanResult(SystemInfoActivity.this, text );
            }
        });

    }

    /**
     * Fills every view once, using values from the current config, the device, the logged-in user
     * and ContentResolverHelper counts. It sets the visibility of optional rows and buttons from
     * config resource flags and attaches the translation button handlers.
     */
    private void showSystemInfo()  {

        TextView imeiTextView = (TextView) findViewById(R.id.activity_system_info_imei);
        TextView androidVersionTextView = (TextView) findViewById(R.id.activity_system_info_android_version);
        TextView loggedUserTextView = (TextView) findViewById(R.id.activity_system_info_logged_user);

        TextView configNameTextView = (TextView) findViewById(R.id.activity_system_info_config_name);
        TextView databaseNameTextView = (TextView) findViewById(R.id.activity_system_info_database_name);
        TextView databaseVersionTextView = (TextView) findViewById(R.id.activity_system_info_database_version);
        TextView databaseSizeTextView = (TextView) findViewById(R.id.activity_system_info_database_size);

        TextView workersCountTextView = (TextView) findViewById(R.id.activity_system_info_workers_count);
        TextView locomotivesCountTextView = (TextView) findViewById(R.id.activity_system_info_locomotives_count);
        TextView stationsCountTextView = (TextView) findViewById(R.id.activity_system_info_stations_count);
        TextView dictionariesCountTextView = (TextView) findViewById(R.id.activity_system_info_dictionaries_count);
        TextView documentsCountTextView = (TextView) findViewById(R.id.activity_system_info_documents_count);
        TextView trainCarsCountTextView = (TextView) findViewById(R.id.activity_system_info_train_cars_count);
        TextView workDevicesCountTextView = (TextView) findViewById(R.id.activity_system_info_work_devices_count);
        TextView defectsCountTextView = (TextView) findViewById(R.id.activity_system_info_defects_count);
        TextView productsCountTextView = (TextView) findViewById(R.id.activity_system_info_products_count);
        TextView compositionsCountTextView = (TextView) findViewById(R.id.activity_system_info_compositions_count);
        TextView tractionServicesCountTextView = (TextView) findViewById(R.id.activity_system_info_tracks_count);

        TextView dpiTextView = (TextView) findViewById(R.id.activity_system_info_dpi);
        TextView appVersionTextView = (TextView) findViewById(R.id.activity_system_info_mrails_version);

        TableRow mrailsUpdateTableRow = (TableRow) findViewById(R.id.update_mrails_tablerow);
        Button clearLocomotiveBtn = (Button) findViewById(R.id.btn_clear_default_locomotive);
        // The translation buttons are stored in fields because toggleTranslationMode and
        // sendTranslations read and change their labels later.
        btn_text_translation_mode = (Button) findViewById(R.id.btn_text_translation_mode);
        btn_send_translation = (Button) findViewById(R.id.btn_send_translation);
        scannEditText = (TextScannEditText) findViewById(R.id.btn_load_licence);

        // The database file path comes from the configured mobile database name; its file name and
        // size are shown below.
        final File configDatabase = getDatabaseFile();

        imeiTextView.setText(CommonApplication.getDeviceId());
        androidVersionTextView.setText(android.os.Build.VERSION.RELEASE);
        loggedUserTextView.setText(UserContext.loadCurrentUser().getFullName());
        configNameTextView.setText(ConfigHelper.getConfig().getName());
        databaseNameTextView.setText(configDatabase.getName());
        databaseVersionTextView.setText("v." + DatabaseUpdate.getLatestVersion());



        // File.length() is in bytes and the division is by 1000, so the integer division
        // truncates: 2,500,000 bytes shows "2500 kb" and 999 bytes shows "0 kb".
        databaseSizeTextView.setText(String.valueOf(configDatabase.length() / 1000) + " kb");

        // Passing null for both the selection and its arguments counts every row of each entity
        // type in the content provider.
        long numWorkers = ContentResolverHelper.countEntities(ContentResolverHelper.MRailsEntityTypes.WorkersCode, null, null);
        long numLocomotives = ContentResolverHelper.countEntities(ContentResolverHelper.MRailsEntityTypes.LocomotivesCode, null, null);
        long numStations = ContentResolverHelper.countEntities(ContentResolverHelper.MRailsEntityTypes.StationsCode, null, null);
        long numDictionaryPositions = ContentResolverHelper.countEntities(ContentResolverHelper.MRailsEntityTypes.DictionariesCode, null, null);
        long numDocuments = ContentResolverHelper.countEntities(ContentResolverHelper.MRailsEntityTypes.DocumentsCode, null, null);
        long numTrainCarPositions = ContentResolverHelper.countEntities(ContentResolverHelper.MRailsEntityTypes.TrainCarsCode, null, null);
        long numWorkDeviceCommands = ContentResolverHelper.countEntities(ContentResolverHelper.MRailsEntityTypes.WorkDevicesCode, null, null);
        long defectsCount = ContentResolverHelper.countEntities(ContentResolverHelper.MRailsEntityTypes.DefectsCode, null, null);
        long numProductCars = ContentResolverHelper.countEntities(ContentResolverHelper.MRailsEntityTypes.ProductsCode, null, null);
        long numCompositionCars = ContentResolverHelper.countEntities(ContentResolverHelper.MRailsEntityTypes.CompositionsCode, null, null);
        long numVoyages = ContentResolverHelper.countEntities(ContentResolverHelper.MRailsEntityTypes.TracksCode, null, null);

        // Each count is turned into decimal text with Objects.toString, and text_no_positions is
        // the fallback passed to it.
        workersCountTextView.setText(Objects.toString(numWorkers, ContextHelper.getPackageContext().getString(R.string.text_no_positions)));
        locomotivesCountTextView.setText(Objects.toString(numLocomotives, ContextHelper.getPackageContext().getString(R.string.text_no_positions)));
        stationsCountTextView.setText(Objects.toString(numStations, ContextHelper.getPackageContext().getString(R.string.text_no_positions)));
        dictionariesCountTextView.setText(Objects.toString(numDictionaryPositions, ContextHelper.getPackageContext().getString(R.string.text_no_positions)));
        documentsCountTextView.setText(Objects.toString(numDocuments, ContextHelper.getPackageContext().getString(R.string.text_no_positions)));
        trainCarsCountTextView.setText(Objects.toString(numTrainCarPositions, ContextHelper.getPackageContext().getString(R.string.text_no_positions)));
        workDevicesCountTextView.setText(Objects.toString(numWorkDeviceCommands, ContextHelper.getPackageContext().getString(R.string.text_no_positions)));
        defectsCountTextView.setText(Objects.toString(defectsCount, ContextHelper.getPackageContext().getString(R.string.text_no_positions)));
        productsCountTextView.setText(Objects.toString(numProductCars, ContextHelper.getPackageContext().getString(R.string.text_no_positions)));
        compositionsCountTextView.setText(Objects.toString(numCompositionCars, ContextHelper.getPackageContext().getString(R.string.text_no_positions)));
        tractionServicesCountTextView.setText(Objects.toString(numVoyages, ContextHelper.getPackageContext().getString(R.string.text_no_positions)));

        // The local button is copied to the field so the dialog handler in clearDefaultLocomotive
        // can reach it later.
        clearLocomotiveButton = clearLocomotiveBtn;
        if (clearLocomotiveButton != null){
            // The ToolbarTakenOverLocomotivesDesc resource decides the rule. Without it, the
            // button is hidden. With it, the button is made visible only when a default locomotive
            // description is stored; if the description is empty, the layout's own visibility is
            // kept.
            if (ConfigHelper.getConfig().checkResources("ToolbarTakenOverLocomotivesDesc")){
                if (!DeviceHelper.getDefaultLocomotiveDesc().equals(""))
                    clearLocomotiveButton.setVisibility(View.VISIBLE);
            }
            else{
                clearLocomotiveButton.setVisibility(View.GONE);
            }
        }

        // Boolean.parseBoolean gives false for a missing (null) setting or any text other than
        // "true" in any case, so translation mode counts as off until it has been saved as "true".
        boolean translationMode = Boolean.parseBoolean(SettingsManager.getSettingValue(translationModeKey));
        // The label names the action the next click will take. toggleTranslationMode relies on
        // this, because it reads the current label to decide whether to turn the mode on or off.
        btn_text_translation_mode.setText(getString(translationMode ? R.string.btn_resources_translation_mode_turn_off : R.string.btn_resources_translation_mode_turn_on));
        // Both translation buttons appear only when the config has the AllowTranslationManage
        // resource.
        btn_text_translation_mode.setVisibility(ConfigHelper.getConfig().checkResources("AllowTranslationManage") ? View.VISIBLE : View.GONE);
        btn_text_translation_mode.setOnClickListener((View v) -> toggleTranslationMode());

        btn_send_translation.setVisibility(ConfigHelper.getConfig().checkResources("AllowTranslationManage") ? View.VISIBLE : View.GONE);
        btn_send_translation.setOnClickListener((View v) -> sendTranslations());

        // density times the baseline of 160 gives the screen dpi, for example 2.0 × 160 = 320; the
        // cast truncates any fractional part.
        dpiTextView.setText(Objects.toString((int) (getResources().getDisplayMetrics().density * DisplayMetrics.DENSITY_DEFAULT)));

        try {
            // If this package name cannot be found, the exception is only printed and the version
            // text stays as the layout had it.
            PackageInfo packageInfo = getPackageManager().getPackageInfo("pl.melrito.railsmobile", PackageManager.GET_META_DATA);
            appVersionTextView.setText(packageInfo.versionName + "(" + packageInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // The update row is hidden first, so it stays hidden when there is no core application
            // entry or when the lookup throws.
            mrailsUpdateTableRow.setVisibility(View.GONE);

            App coreApplication = ConfigHelper.getConfig().getCoreApplication();
            // The row is shown only when the server's last version code is strictly greater than
            // the installed one, for example 57 against 56; equal codes keep it hidden.
            if (coreApplication != null && coreApplication.getLastVersionCode() > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                mrailsUpdateTableRow.setVisibility(View.VISIBLE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // With CoreHidePrinterSettings all seven printer rows are hidden and no device lookup is
        // started; otherwise refreshPrinterInfo fills them and starts the lookup.
        if(ConfigHelper.getConfig().checkResources("CoreHidePrinterSettings")) {
            findViewById(R.id.printer_row1).setVisibility(View.GONE);
            findViewById(R.id.printer_row2).setVisibility(View.GONE);
            findViewById(R.id.printer_row3).setVisibility(View.GONE);
            findViewById(R.id.printer_row4).setVisibility(View.GONE);
            findViewById(R.id.printer_row5).setVisibility(View.GONE);
            findViewById(R.id.printer_row6).setVisibility(View.GONE);
            findViewById(R.id.printer_row7).setVisibility(View.GONE);
        } else {
            refreshPrinterInfo();
        }

        // This check runs after the locomotive rule above, so CoreHideLocomotiveChange hides the
        // clear button even when a default locomotive is set.
        if(ConfigHelper.getConfig().checkResources("CoreHideLocomotiveChange")) {
            findViewById(R.id.btn_change_default_locomotive).setVisibility(View.GONE);
            clearLocomotiveBtn.setVisibility(View.GONE);
        }
        if(ConfigHelper.getConfig().checkResources("CoreHidePinChange")) {
            findViewById(R.id.changePin_btn).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the configured Brother printer model, paper size and Bluetooth MAC and name at once,
     * then checks on the background handler whether a USB and a Bluetooth printer can be found. It
     * colours the two icons green when the device is found and red when it is not. It is called at
     * setup, after resetPrint and on each USB or Bluetooth broadcast.
     */
    final void refreshPrinterInfo() {
        final TextView printerBlMac = (TextView) findViewById(R.id.activity_system_info_printer_bl_mac);
        final TextView printerBlName = (TextView) findViewById(R.id.activity_system_info_printer_bl_name);
        TextView printerName = (TextView) findViewById(R.id.activity_system_info_printer_name);
        TextView printerPage = (TextView) findViewById(R.id.activity_system_info_printer_page);
        final ImageView printerBl = (ImageView) findViewById(R.id.activity_system_info_printer_connect_bl);
        final ImageView printerUsb = (ImageView) findViewById(R.id.activity_system_info_printer_connect_usb);

        // The stored model and paper size are used as ordinals into the SDK enums; an index
        // outside an enum's range throws ArrayIndexOutOfBoundsException.
        printerName.setText(PrinterInfo.Model.values()[PrinterConfigHelper.getConfig().getBrotherModel()].name());
        printerPage.setText(PrinterInfo.PaperSize.values()[PrinterConfigHelper.getConfig().getBrotherPaperSizeId()].name());

        printerBlMac.setText(PrinterConfigHelper.getConfig().getBrotherMacBL());
        printerBlName.setText(PrinterConfigHelper.getConfig().getBrotherBLName());

        // device lookup runs on the background handler, icons are updated on the UI thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                PsLog.debug("SystemInfoActivity", "Start check devices");
                final PrintingWorker printingWorker = new PrintingWorker(SystemInfoActivity.this);
                // Each result is posted to the UI thread on its own, so the USB icon updates
                // before the Bluetooth lookup finishes.
                final UsbDevice usbDevice = printingWorker.findUsbDevice();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (usbDevice != null) {
                            printerUsb.setImageResource(R.mipmap.ic_usb_green);
                        } else {
                            printerUsb.setImageResource(R.mipmap.ic_usb_red);
                        }
                    }
                });
                final BluetoothDevice bluetoothDevice = printingWorker.findBluetoothDevice();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bluetoothDevice != null) {
                            printerBl.setImageResource(R.mipmap.ic_bluetooth_green);
                        } else {
                            printerBl.setImageResource(R.mipmap.ic_bluetooth_red);
                        }
                    }
                });
                printingWorker.findUsbDevice();
                PsLog.debug("SystemInfoActivity", "End check devices");
            }
        });
    }

    /**
     * Re-runs refreshPrinterInfo on each broadcast that the onResume filter lets through, so the
     * printer icons follow plug, unplug and Bluetooth state changes while the screen is visible.
     */
    protected BroadcastReceiver usbBlChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            PsLog.debug("SystemInfoActivity", "usbOrBlChangeReciver tick");
            refreshPrinterInfo();
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver listens for USB attach and detach and for Bluetooth adapter state changes.
        // It is registered here and unregistered in onPause, so each registration has a matching
        // unregister; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        final IntentFilter filter = new IntentFilter("android.hardware.usb.action.USB_DEVICE_DETACHED");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        registerReceiver(usbBlChangeReceiver, filter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(usbBlChangeReceiver);
        super.onPause();
    }

    /**
     * Click handler from the layout; changePassword and changePIN share one dialog and differ only
     * in the flag passed to it.
     */
    public void changePassword(View view){
        showChangePasswordDialog(true);
    }

    public void changePIN(View view){
        showChangePasswordDialog(false);
    }

    /**
     * The "changePassword" argument tells the dialog which credential to change. For a PIN, a
     * custom dialog title is also passed; for a password the dialog keeps its own title.
     */
    private void showChangePasswordDialog(final boolean forPassword) {
        final ChangePasswordDialogFragment changePasswordDialogFragment = new ChangePasswordDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("changePassword", forPassword);
        if (!forPassword)
            bundle.putString("dialogTitle", "Zmień PIN");
        changePasswordDialogFragment.setArguments(bundle);
        changePasswordDialogFragment.show(getSupportFragmentManager(), getResources().getString(R.string.title_set_locomotive_dialog));
    }

    /**
     * Sends a test page with empty JSON data ("{}") through PrintingHelper.
     */
    public void testPrint(View view){
        PrintingHelper.printDocument("TEST_PAGE", "{}", "Strona Testowa", true);
    }

    /**
     * Order matters: the printer config is reset and saved first, then the screen shows the
     * defaults, and only then is PrinterService stopped.
     */
    public void resetPrint(View view){
        PrinterConfigHelper.getConfig().setDefaultValues();
        PrinterConfigHelper.saveConfig();
        refreshPrinterInfo();
        stopService(new Intent(this, PrinterService.class));
    }

    public void sendDbToService(View view){
        sendDbToServer(true);
    }

    /**
     * Hands the core application entry from the config to PackageHelper for the update; this is
     * the action behind the update row shown in showSystemInfo.
     */
    public void updateMRailsCore(View view){
        PackageHelper.updateApp(this, ConfigHelper.getConfig().getCoreApplication());
    }

    /**
     * The "optional" argument is set to true for the locomotive dialog started from this screen.
     */
    public void changeDefaultLocomotive(View view){
        final SetLocomotiveDialogFragment setLocomotiveDialogFragment = new SetLocomotiveDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("optional", true);
        setLocomotiveDialogFragment.setArguments(bundle);
        setLocomotiveDialogFragment.show(getSupportFragmentManager(), getResources().getString(R.string.title_set_locomotive_dialog));
    }

    /**
     * Asks for confirmation first; only OK clears the stored default locomotive. Cancel closes the
     * dialog without changes.
     */
    public void clearDefaultLocomotive(View view){
        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
        dlgAlert.setMessage(R.string.question_msg_clear_locomotive);
        dlgAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both the description and the current locomotive value are cleared, and the
                // button is hidden because there is nothing left to clear.
                DeviceHelper.setDefaultLocomotiveDesc("");
                DeviceHelper.setDefaultLocomotiveCurrent("");
                clearLocomotiveButton.setVisibility(View.GONE);
            }
        });
        dlgAlert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        dlgAlert.show();
    }

    @Override
    public void onLocomotiveSelected(final DialogFragment dialog) {

    }

    /**
     * Uploads a copy of the app database. First it starts logcat collection and a video upload,
     * then it copies the database into the export directory as "backupname.db" and sends that
     * copy. showProgress chooses between a callback that shows a progress dialog and one that only
     * toasts on success. Any exception during the copy or the send setup shows a send-error toast.
     */
    public static void sendDbToServer(boolean showProgress) {

        try {
            // collectLogcat returns at once because its work runs on its own thread, so the
            // database copy below does not wait for the log upload.
            SystemInfoActivity.collectLogcat();
            SystemInfoActivity.sendVideoToServer(false);

            File sd = PsEnvironmentHelper.getExportDir();

            // When the export directory is not writable, nothing is copied or sent and only a
            // debug line is logged.
            if (sd.canWrite()) {
                File currentDB = getDatabaseFile();
                File backupDB = new File(sd, "backupname.db");

                if (currentDB.exists()) {
                    // transferFrom copies the whole database into the backup file starting at
                    // position 0, replacing any earlier backup with the same name.
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    PsLog.debug("Tomwell", "Copiing");

                    RailsGenericCallback<Object> genericCallback = new RailsGenericCallback<Object>() {
                        @Override
                        public void onData(Object data) {
                            ToastHelper.showToast(ContextHelper.getAppContext().getString(R.string.msg_database_sent_to_server));
                        }

                        @Override
                        public void onGenericError(GenericResponse<Object> resp) {
                            PsLog.debug("Tomwell", "Send to server file fail");
                        }
                    };

                    // The progress variant adds a dialog and an error toast; the plain variant
                    // only logs on error.
                    if (showProgress) {
                        genericCallback = new RailsGenericWithProgressDialogCallback<Object>(ContextHelper.getAppContext()) {
                            @Override
                            protected String getWaitMessage(Context context) {
                                return ContextHelper.getAppContext().getString(R.string.msg_database_send_progress);
                            }

                            @Override
                            public void onData(Object data) {
                                PsLog.debug("Tomwell", "Send to server file success");
                                ToastHelper.showToast(ContextHelper.getAppContext().getString(R.string.msg_database_sent_to_server));
                            }

                            @Override
                            public void onGenericError(GenericResponse<Object> resp) {
                                PsLog.debug("Tomwell", "Send to server file fail");
                                ToastHelper.showToast(ContextHelper.getAppContext().getString(R.string.msg_send_db_error));
                            }
                        };
                    }

                    // The upload always sends the copy in the export directory, not the live
                    // database file.
                    CoreApiProvider.getInstance().sendDb(backupDB, genericCallback);
                } else {
                    PsLog.debug("Tomwell", "not exist");
                }
            } else {
                PsLog.debug("Tomwell", "sd canwrite ");
            }
        } catch (Exception e) {
            // This toast covers failures before the request is handed over, such as copy I/O
            // errors; request failures go to the callback instead.
            ToastHelper.showToast(ContextHelper.getAppContext().getString(R.string.msg_database_send_error));
            e.printStackTrace();
        }
    }

    /**
     * Copies "video.mp4" from the video directory into the export directory and uploads the copy.
     * When the video file does not exist, only a debug line is logged. sendDbToServer calls this
     * with showProgress false.
     */
    public static void sendVideoToServer(boolean showProgress) {

        try {
            File sd = PsEnvironmentHelper.getExportDir();

            if (sd.canWrite()) {

                File currentVideo = new File(PsEnvironmentHelper.getVideoDir(), "video.mp4");
                File backupVideo = new File(sd, "video.mp4");

                if (currentVideo.exists()) {
                    FileChannel src = new FileInputStream(currentVideo).getChannel();
                    FileChannel dst = new FileOutputStream(backupVideo).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    PsLog.debug("Tomwell", "Copiing");

                    RailsGenericCallback<Object> genericCallback = new RailsGenericCallback<Object>() {
                        @Override
                        public void onData(Object data) {
                            ToastHelper.showToast(ContextHelper.getAppContext().getString(R.string.video_successfully_send_to_server));
                            // Only this non-progress callback deletes the source video after a
                            // successful upload; the copy in the export directory stays.
                            currentVideo.delete();
                        }

                        @Override
                        public void onGenericError(GenericResponse<Object> resp) {
                            PsLog.debug("Tomwell", "Send to server file fail");
                        }
                    };

                    // The progress variant shows the database-send texts and keeps the source
                    // video after success.
                    if (showProgress) {
                        genericCallback = new RailsGenericWithProgressDialogCallback<Object>(ContextHelper.getAppContext()) {
                            @Override
                            protected String getWaitMessage(Context context) {
                                return ContextHelper.getAppContext().getString(R.string.msg_database_send_progress);
                            }

                            @Override
                            public void onData(Object data) {
                                PsLog.debug("Tomwell", "Send to server file success");
                                ToastHelper.showToast(ContextHelper.getAppContext().getString(R.string.msg_database_sent_to_server));
                            }

                            @Override
                            public void onGenericError(GenericResponse<Object> resp) {
                                PsLog.debug("Tomwell", "Send to server file fail");
                            }
                        };
                    }

                    CoreApiProvider.getInstance().sendDb(backupVideo, genericCallback);
                } else {
                    PsLog.debug("Tomwell", "not exist");
                }
            } else {
                PsLog.debug("Tomwell", "sd canwrite ");
            }
        } catch (Exception e) {
            ToastHelper.showToast(ContextHelper.getAppContext().getString(R.string.msg_database_send_error));
            e.printStackTrace();
        }
    }

    /**
     * Copies the named file from the logs directory into the export directory as "log.txt",
     * uploads it, and deletes the original log when the upload succeeds. Failures are only logged
     * or printed, and no toast is shown.
     */
    public static void sendLogToServer(String logName) {

        try {
            File sd = PsEnvironmentHelper.getExportDir();

            if (sd.canWrite()) {
                // logName is appended after a "/" to the logs path, so it is expected to be a bare
                // file name.
                File currentLog = new File(PsEnvironmentHelper.getLogsPath() + "/" + logName);
                File backupLog = new File(sd, "log.txt");

                if (currentLog.exists()) {
                    FileChannel src = new FileInputStream(currentLog).getChannel();
                    FileChannel dst = new FileOutputStream(backupLog).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                    PsLog.debug("Tomwell", "Copiing");

                    RailsGenericCallback<Object> genericCallback = new RailsGenericCallback<Object>() {
                        @Override
                        public void onData(Object data) {
                            // Only the original log is deleted; "log.txt" in the export directory
                            // is replaced by the next copy.
                            currentLog.delete();
                        }

                        @Override
                        public void onGenericError(GenericResponse<Object> resp) {
                            PsLog.debug("Tomwell", "Send to server file fail");
                        }
                    };

                    CoreApiProvider.getInstance().sendDb(backupLog, genericCallback);
                } else {
                    PsLog.debug("Tomwell", "not exist");
                }
            } else {
                PsLog.debug("Tomwell", "sd canwrite ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts a thread that dumps the app's logcat lines to a timestamped .log file, waits, zips
     * that file and uploads the zip. The method returns as soon as the thread has started.
     */
    public static void collectLogcat() {
        try {
            final Thread collectThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The date pattern gives a "/LOG_" prefix followed by an underscore-led
                        // day, month, year, hour, minute and second stamp; the .log and .zip files
                        // share this stem in the log directory.
                        String fileName = "/LOG_" + DateFormat.format("_dd_MM_yyyy_HH_mm_ss", new Date(System.currentTimeMillis()));
                        final File logFile = new File(PsEnvironmentHelper.getLogDirPath() + fileName + ".log");
                        final String zipFilePath = PsEnvironmentHelper.getLogDirPath() + fileName + ".zip";
                        try {
                            logFile.createNewFile();
                            // The pipe and grep need a shell: only the app's own lines go to the file.
                            String cmd = "logcat -d -v time | grep psmrails_ > " + logFile.getAbsolutePath();
                            // exec starts the shell and returns without waiting for it, which is
                            // why the fixed sleep below follows.
                            Runtime.getRuntime().exec(new String[]{"sh", "-c", cmd});
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            // wait for logcat to finish writing before zipping
                            Thread.sleep(15000);
                            // The archive holds a single entry, the .log file, under its bare file
                            // name.
                            zipFiles(new String[]{logFile.getAbsolutePath()}, zipFilePath);
                            final File zipFile = new File(zipFilePath);
                            // Both outcomes delete the .log and .zip files, so a failed upload
                            // does not leave the files behind for a retry.
                            CoreApiProvider.getInstance().sendDb(zipFile, new RailsGenericCallback<Object>() {
                                @Override
                                public void onData(Object data) {
                                    try {
                                        deleteFile(logFile);
                                        deleteFile(zipFile);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onGenericError(GenericResponse<Object> resp) {
                                    try {
                                        deleteFile(logFile);
                                        deleteFile(zipFile);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {

                    }
                }
            });
            // Any exception inside the thread is caught there; this outer catch only covers thread
            // creation and start.
            collectThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each listed path into one zip archive at zipFileName, reading through a 2048-byte
     * buffer. Any exception is only printed, so a failure can leave a partial or empty archive
     * behind.
     */
    public static void zipFiles(String[] _files, String zipFileName) {
        try {
            BufferedInputStream origin;
            FileOutputStream dest = new FileOutputStream(zipFileName);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));

            byte data[] = new byte[2048];

            for (int i = 0; i < _files.length; i++) {
                PsLog.verbose("Compress", "Adding: " + _files[i]);
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, 2048);

                // The entry name is the text after the last "/", for example "/logs/LOG_x.log"
                // becomes "LOG_x.log"; a path without "/" gives lastIndexOf -1, so the whole
                // string is used.
                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                // read returns -1 at end of file, and count bytes are written each pass, so the
                // final partial buffer is copied exactly.
                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // Closing the ZipOutputStream writes the archive's central directory and closes the
            // buffered and file streams underneath.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tries to delete the file at once; if delete returns false, it asks for deletion when the JVM
     * exits instead. Exceptions are swallowed.
     */
    private static void deleteFile(File file) {
        try {

            boolean deleted = file.delete();
            if (!deleted) {
                file.deleteOnExit();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Resolves the database name from the config through the package context; both the status view
     * and sendDbToServer use this path.
     */
    private static File getDatabaseFile(){
        return ContextHelper.getPackageContext().getDatabasePath(ConfigHelper.getConfig().getMobileDbName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    private Button btn_text_translation_mode;
    private Button btn_send_translation;
    /**
     * Settings key for the translation mode flag, stored as the text "true" or "false".
     */
    private static String translationModeKey = "translationMode";
    /**
     * Settings key for the TranslateSuggestions object stored as Gson JSON.
     */
    private static String translationSuggestionsKey = "translationSuggestions";

    /**
     * Flips translation mode and records the start or the end of a translation session in the
     * stored suggestions JSON, then updates the button label.
     */
    private void toggleTranslationMode() {
        // The new state is read from the button label: if it currently says "turn on", the mode is
        // being switched on.
        boolean turnON = btn_text_translation_mode.getText().toString().equals(getString(R.string.btn_resources_translation_mode_turn_on));
        SettingsManager.saveSetting(translationModeKey, String.valueOf(turnON));
        String translateSuggestionJson = SettingsManager.getSettingValue(translationSuggestionsKey);
        App coreApplication = ConfigHelper.getConfig().getCoreApplication();

        // When nothing is stored yet, Gson returns null for null input and a fresh
        // TranslateSuggestions is used, so the first toggle starts from an empty object.
        TranslateSuggestions translateSuggestions = GsonHelper.getGson().fromJson(translateSuggestionJson, TranslateSuggestions.class);
        if (translateSuggestions == null)
            translateSuggestions = new TranslateSuggestions();

        // Turning on stamps the start date, user, language, device id and start version. Turning
        // off stamps only the end date and end version, and keeps the earlier start fields.
        if (turnON) {
            translateSuggestions.setStartTranslateDate(DateHelpers.now());

            User currentUser = UserContext.loadCurrentUser();
            translateSuggestions.setUserFullName(currentUser.getFullName());
            translateSuggestions.setUserId(String.valueOf(currentUser.getLogin()));
            translateSuggestions.setCurrentLocation(Useful.detectLanguage(this).getAbbreviation());
            translateSuggestions.setIMEI(CommonApplication.getDeviceId());
            translateSuggestions.setStartTranslateVersion(coreApplication != null ? coreApplication.getLastVersion() : null);

            ToastHelper.showToast(getString(R.string.msg_translation_mode_on));
        } else {
            translateSuggestions.setEndTranslateDate(DateHelpers.now());
            translateSuggestions.setEndTranslateVersion(coreApplication != null ? coreApplication.getLastVersion() : null);
            ToastHelper.showToast(getString(R.string.msg_translation_mode_off));
        }

        // The updated object replaces the stored JSON whole, and the label is flipped to offer the
        // opposite action.
        SettingsManager.saveSetting(translationSuggestionsKey, GsonHelper.getGson().toJson(translateSuggestions));
        btn_text_translation_mode.setText(turnON ? getString(R.string.btn_resources_translation_mode_turn_off) : getString(R.string.btn_resources_translation_mode_turn_on));
    }

    /**
     * Ends translation mode, finishes the stored suggestions with user and end details, saves
     * them, and PUTs them to the server.
     */
    private void sendTranslations() {
        // Mode is forced off before loading, even when there is nothing to send, and the label
        // goes back to "turn on".
        btn_text_translation_mode.setText(getString(R.string.btn_resources_translation_mode_turn_on));
        SettingsManager.saveSetting(translationModeKey, String.valueOf(false));
        String translateSuggestionJson = SettingsManager.getSettingValue(translationSuggestionsKey);
        TranslateSuggestions translateSuggestions = GsonHelper.getGson().fromJson(translateSuggestionJson, TranslateSuggestions.class);
        // Nothing stored means nothing to send: a toast is shown and no request is made.
        if (translateSuggestions == null) {
            ToastHelper.showToast(getString(R.string.msg_no_translations_to_send));
            return;
        }
        User currentUser = UserContext.loadCurrentUser();
        translateSuggestions.setUserFullName(currentUser.getFullName());
        translateSuggestions.setUserId(String.valueOf(currentUser.getLogin()));
        translateSuggestions.setCurrentLocation(Useful.detectLanguage(this).getAbbreviation());
        // End date and end version are set here even when the mode was already switched off, so
        // they reflect the send time.
        translateSuggestions.setEndTranslateDate(DateHelpers.now());
        App coreApplication = ConfigHelper.getConfig().getCoreApplication();
        translateSuggestions.setEndTranslateVersion(coreApplication != null ? coreApplication.getLastVersion() : null);

        SettingsManager.saveSetting(translationSuggestionsKey, GsonHelper.getGson().toJson(translateSuggestions));

        // A plain Retrofit callback is used here: a response counts as success only when
        // isSuccessful is true, that is a 2xx code, and a transport failure is only logged.
        Callback<ResponseBody> genericCallback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    PsLog.debug("Tomwell", "server contacted and has file");
                    ToastHelper.showToast(ContextHelper.getAppContext().getString(R.string.msg_translations_sent_to_server));
                } else {
                    PsLog.debug("Tomwell", "Send to server file fail");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                PsLog.error("Tomwell", "error");
            }
        };

        // The request uses the object just saved, so the stored JSON and the sent payload match.
        CoreApiProvider.getInstance().putTranslateSuggestions(translateSuggestions, genericCallback);
    }

}
