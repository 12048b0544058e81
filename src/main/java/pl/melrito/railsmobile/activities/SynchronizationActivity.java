/*
 * Screen for pulling reference data into the app and showing when each data set was last updated.
 * Each sync or reset button sets the positive-button listener on a shared confirmation dialog and
 * shows it. On "yes", an OnDialogQResult starts the matching DictionaryProvider load and sets that
 * row's progress bar indeterminate. An onDictionarySynchEnd callback stops the bar, shows a toast
 * and re-reads every last-update date. The layout must be inflated and the date views looked up
 * before any date refresh or button handler runs.
 */
package pl.melrito.railsmobile.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.api.providers.DictionaryProvider;
import pl.melrito.railsmobile.api.providers.DictionaryProvider.LoadDictionaryEnd;
import pl.melrito.railsmobile.coreprovider.activities.BaseActivity;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper.MRailsEntityTypes;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;

/**
 * Activity holding ten rows of data sets, each with a last-update label and a progress bar; button
 * handlers are bound by name from the layout, since none are registered in code.
 */
public class SynchronizationActivity extends BaseActivity {
    /**
     * Builder for the plain sync confirmation; each sync handler replaces its positive-button
     * listener before show(), so a dialog always carries the action of the last tapped button.
     */
    private AlertDialog.Builder syncDialog;
    /**
     * Builder for the reset confirmation, reused the same way as syncDialog; only the reset
     * handlers set its positive button.
     */
    private AlertDialog.Builder resetDialog;
    /**
     * The ten date labels below are filled once by initDateTextViews and rewritten by
     * refreshLastUpdateDates; they stay null until initContent has run.
     */
    private TextView workersDateTextView;
    private TextView locomotivesDateTextView;
    private TextView stationsDateTextView;
    private TextView dictionariesDateTextView;
    private TextView trainCarsDateTextView;
    private TextView defectsDateTextView;
    private TextView tracksDateTextView;
    private TextView productsDateTextView;
    private TextView workDevicesDateTextView;
    private TextView settingsDateTextView;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // The layout must be set first, because the findViewById calls in initDateTextViews and
        // the progress-bar lookups in OnDialogQResult search this content view.
        setContentView(R.layout.activity_synchronization);
        Toolbar toolbar = getToolbar();
        toolbar.setTitle(R.string.nav_item_synchronization);
        toolbar.setSubtitle("");
        // Must precede refreshLastUpdateDates, which writes to these fields and would hit null
        // references if they were not yet assigned.
        initDateTextViews();
        refreshLastUpdateDates();
        // Both builders are created once here and reused on every tap; their negative buttons are
        // set only once, while positive buttons are set per tap.
        syncDialog = new AlertDialog.Builder(this);
        syncDialog.setMessage(getString(R.string.question_msg_synchronize));
        // "No" only closes the dialog, so no load starts and no progress bar changes.
        syncDialog.setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        resetDialog = new AlertDialog.Builder(this);
        resetDialog.setMessage(getString(R.string.question_msg_synchronize_reset));
        resetDialog.setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Binds each field to its layout view by id; a missing id in the layout leaves that field null
     * and makes the next date refresh fail.
     */
    private void initDateTextViews() {
        this.workersDateTextView = (TextView) findViewById(R.id.workersDateTextView);
        this.locomotivesDateTextView = (TextView) findViewById(R.id.locomotivesDateTextView);
        this.stationsDateTextView = (TextView) findViewById(R.id.stationsDateTextView);
        this.dictionariesDateTextView = (TextView) findViewById(R.id.dictionariesDateTextView);
        this.trainCarsDateTextView = (TextView) findViewById(R.id.trainCarsDateTextView);
        this.defectsDateTextView = (TextView) findViewById(R.id.defectsDateTextView);
        this.tracksDateTextView = (TextView) findViewById(R.id.tracksDateTextView);
        this.productsDateTextView = (TextView) findViewById(R.id.productsDateTextView);
        this.workDevicesDateTextView = (TextView) findViewById(R.id.workDevicesDateTextView);
        this.settingsDateTextView = (TextView) findViewById(R.id.settingsDateTextView);
    }

    // 131093: numeric date with year, plus time
    public void refreshLastUpdateDates() {
        // Each label becomes the localized last-update text, then " : ", then the provider's
        // stored date as epoch milliseconds formatted for this context. The method is public
        // because onDictionarySynchEnd calls it after every completed load, which rewrites all ten
        // labels, not just the one that finished.
        this.workersDateTextView.setText(new StringBuilder(getString(R.string.text_last_update)).append(" : ").append(DateUtils.formatDateTime(this, DictionaryProvider.getWorkersDate().getTime(), 131093)));
        this.locomotivesDateTextView.setText(new StringBuilder(getString(R.string.text_last_update)).append(" : ").append(DateUtils.formatDateTime(this, DictionaryProvider.getLocomotivesDate().getTime(), 131093)));
        this.stationsDateTextView.setText(new StringBuilder(getString(R.string.text_last_update)).append(" : ").append(DateUtils.formatDateTime(this, DictionaryProvider.getStationsDate().getTime(), 131093)));
        this.dictionariesDateTextView.setText(new StringBuilder(getString(R.string.text_last_update)).append(" : ").append(DateUtils.formatDateTime(this, DictionaryProvider.getDictionariesDate().getTime(), 131093)));
        this.trainCarsDateTextView.setText(new StringBuilder(getString(R.string.text_last_update)).append(" : ").append(DateUtils.formatDateTime(this, DictionaryProvider.getTrainCarsDate().getTime(), 131093)));
        this.defectsDateTextView.setText(new StringBuilder(getString(R.string.text_last_update)).append(" : ").append(DateUtils.formatDateTime(this, DictionaryProvider.getDefectsDate().getTime(), 131093)));
        this.tracksDateTextView.setText(new StringBuilder(getString(R.string.text_last_update)).append(" : ").append(DateUtils.formatDateTime(this, DictionaryProvider.getTracksDate().getTime(), 131093)));
        this.productsDateTextView.setText(new StringBuilder(getString(R.string.text_last_update)).append(" : ").append(DateUtils.formatDateTime(this, DictionaryProvider.getProductsDate().getTime(), 131093)));
        this.workDevicesDateTextView.setText(new StringBuilder(getString(R.string.text_last_update)).append(" : ").append(DateUtils.formatDateTime(this, DictionaryProvider.getWorkDevicesDate().getTime(), 131093)));
        this.settingsDateTextView.setText(new StringBuilder(getString(R.string.text_last_update)).append(" : ").append(DateUtils.formatDateTime(this, DictionaryProvider.getSettingsDate().getTime(), 131093)));
    }

    /**
     * Each sync handler follows the same pattern: it binds an OnDialogQResult for one entity type
     * with reset set to false, then shows the sync dialog. The load starts only when the user
     * confirms.
     */
    public void workersButtonClick(View view) {
        this.syncDialog.setPositiveButton(getString(R.string.btn_yes), new OnDialogQResult(this, MRailsEntityTypes.WorkersCode, false));
        this.syncDialog.show();
    }

    public void locomotivesButtonClick(View view) {
        this.syncDialog.setPositiveButton(getString(R.string.btn_yes), new OnDialogQResult(this, MRailsEntityTypes.LocomotivesCode, false));
        this.syncDialog.show();
    }

    public void stationsButtonClick(View view) {
        this.syncDialog.setPositiveButton(getString(R.string.btn_yes), new OnDialogQResult(this, MRailsEntityTypes.StationsCode, false));
        this.syncDialog.show();
    }

    public void dictionariesButtonClick(View view) {
        this.syncDialog.setPositiveButton(getString(R.string.btn_yes), new OnDialogQResult(this, MRailsEntityTypes.DictionariesCode, false));
        this.syncDialog.show();
    }

    public void trainCarsButtonClick(View view) {
        this.syncDialog.setPositiveButton(getString(R.string.btn_yes), new OnDialogQResult(this, MRailsEntityTypes.TrainCarsCode, false));
        this.syncDialog.show();
    }

    public void defectsButtonClick(View view) {
        this.syncDialog.setPositiveButton(getString(R.string.btn_yes), new OnDialogQResult(this, MRailsEntityTypes.DefectsCode, false));
        this.syncDialog.show();
    }

    public void tracksButtonClick(View view) {
        this.syncDialog.setPositiveButton(getString(R.string.btn_yes), new OnDialogQResult(this, MRailsEntityTypes.TracksCode, false));
        this.syncDialog.show();
    }

    public void productsButtonClick(View view) {
        this.syncDialog.setPositiveButton(getString(R.string.btn_yes), new OnDialogQResult(this, MRailsEntityTypes.ProductsCode, false));
        this.syncDialog.show();
    }

    /**
     * Uses SynchronizeAll, so confirming starts every data set's load at once; the reset flag is
     * false here, so this is never a full reset.
     */
    public void workersAllButtonClick(View view) {
        this.syncDialog.setPositiveButton(getString(R.string.btn_yes), new OnDialogQResult(this, MRailsEntityTypes.SynchronizeAll, false));
        this.syncDialog.show();
    }

    public void workDevicesButtonClick(View view) {
        this.syncDialog.setPositiveButton(getString(R.string.btn_yes), new OnDialogQResult(this, MRailsEntityTypes.WorkDevicesCode, false));
        this.syncDialog.show();
    }

    /**
     * Settings has a sync handler but no reset handler, and the settings load takes no reset flag
     * at all.
     */
    public void settingsButtonClick(View view) {
        this.syncDialog.setPositiveButton(getString(R.string.btn_yes), new OnDialogQResult(this, MRailsEntityTypes.SettingsCode, false));
        this.syncDialog.show();
    }

    /**
     * The reset handlers mirror the sync handlers but pass true and use resetDialog, so the
     * confirmation text differs. For example, tracksResetButtonClick followed by "yes" calls
     * loadTracks(true, ...) with a callback tied to tracksProgressBar.
     */
    public void workersResetButtonClick(View view) {
        this.resetDialog.setPositiveButton(getString(R.string.btn_yes), new OnDialogQResult(this, MRailsEntityTypes.WorkersCode, true));
        this.resetDialog.show();
    }

    public void locomotivesResetButtonClick(View view) {
        this.resetDialog.setPositiveButton(getString(R.string.btn_yes), new OnDialogQResult(this, MRailsEntityTypes.LocomotivesCode, true));
        this.resetDialog.show();
    }

    public void stationsResetButtonClick(View view) {
        this.resetDialog.setPositiveButton(getString(R.string.btn_yes), new OnDialogQResult(this, MRailsEntityTypes.StationsCode, true));
        this.resetDialog.show();
    }

    public void dictionariesResetButtonClick(View view) {
        this.resetDialog.setPositiveButton(getString(R.string.btn_yes), new OnDialogQResult(this, MRailsEntityTypes.DictionariesCode, true));
        this.resetDialog.show();
    }

    public void trainCarsResetButtonClick(View view) {
        this.resetDialog.setPositiveButton(getString(R.string.btn_yes), new OnDialogQResult(this, MRailsEntityTypes.TrainCarsCode, true));
        this.resetDialog.show();
    }

    public void defectsResetButtonClick(View view) {
        this.resetDialog.setPositiveButton(getString(R.string.btn_yes), new OnDialogQResult(this, MRailsEntityTypes.DefectsCode, true));
        this.resetDialog.show();
    }

    public void tracksResetButtonClick(View view) {
        this.resetDialog.setPositiveButton(getString(R.string.btn_yes), new OnDialogQResult(this, MRailsEntityTypes.TracksCode, true));
        this.resetDialog.show();
    }

    public void productsResetButtonClick(View view) {
        this.resetDialog.setPositiveButton(getString(R.string.btn_yes), new OnDialogQResult(this, MRailsEntityTypes.ProductsCode, true));
        this.resetDialog.show();
    }

    public void workDevicesResetButtonClick(View view) {
        this.resetDialog.setPositiveButton(getString(R.string.btn_yes), new OnDialogQResult(this, MRailsEntityTypes.WorkDevicesCode, true));
        this.resetDialog.show();
    }

    /**
     * Only delegates to the base class, so menu handling here is the same as in BaseActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Positive-button listener that carries the chosen entity type and reset flag from the button
     * handler to the moment the user confirms. It is static and keeps an explicit activity
     * reference for view lookups, strings and callbacks.
     */
    static class OnDialogQResult implements DialogInterface.OnClickListener {
        final SynchronizationActivity activity;
        private MRailsEntityTypes entityType;
        /**
         * Forwarded as the first argument to every load except settings, whose load method has no
         * such parameter.
         */
        private boolean reset;

        OnDialogQResult(SynchronizationActivity activity, MRailsEntityTypes enumCode, boolean resetParam) {
            this.activity = activity;
            this.entityType = enumCode;
            this.reset = resetParam;
        }

        /**
         * Each case looks up its row's progress bar, switches it to indeterminate mode so it
         * animates while the load runs, and then starts the matching DictionaryProvider load. The
         * callback receives that same bar and a success message for that data set. Each case
         * returns right away, so the load's completion is reported only through the callback.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ProgressBar progressBar;
            switch (this.entityType) {
                case StationsCode:
                    progressBar = (ProgressBar) this.activity.findViewById(R.id.stationsProgressBar);
                    // Set before the load call so the bar is already animating even if the
                    // callback fires quickly; the callback switches it back off.
                    progressBar.setIndeterminate(true);
                    DictionaryProvider.loadStations(this.reset, new onDictionarySynchEnd(this.activity, progressBar, this.activity.getString(R.string.msg_stations_synchronization_was_successful)));
                    return;
                case WorkersCode:
                    progressBar = (ProgressBar) this.activity.findViewById(R.id.workersProgressBar);
                    progressBar.setIndeterminate(true);
                    DictionaryProvider.loadWorkers(this.reset, new onDictionarySynchEnd(this.activity, progressBar, this.activity.getString(R.string.msg_workers_synchronization_was_successful)));
                    return;
                case LocomotivesCode:
                    progressBar = (ProgressBar) this.activity.findViewById(R.id.locomotivesProgressBar);
                    progressBar.setIndeterminate(true);
                    DictionaryProvider.loadLocomotives(this.reset, new onDictionarySynchEnd(this.activity, progressBar, this.activity.getString(R.string.msg_locomotives_synchronization_was_successful)));
                    return;
                case DictionariesCode:
                    progressBar = (ProgressBar) this.activity.findViewById(R.id.dictionariesProgressBar);
                    progressBar.setIndeterminate(true);
                    DictionaryProvider.loadDictionaries(this.reset, new onDictionarySynchEnd(this.activity, progressBar, this.activity.getString(R.string.msg_dictionaries_synchronization_was_successful)));
                    return;
                case TrainCarsCode:
                    progressBar = (ProgressBar) this.activity.findViewById(R.id.trainCarsProgressBar);
                    progressBar.setIndeterminate(true);
                    DictionaryProvider.loadTrainCars(this.reset, new onDictionarySynchEnd(this.activity, progressBar, this.activity.getString(R.string.msg_train_cars_synchronization_was_successful)));
                    return;
                case DefectsCode:
                    progressBar = (ProgressBar) this.activity.findViewById(R.id.defectsProgressBar);
                    progressBar.setIndeterminate(true);
                    DictionaryProvider.loadDefects(this.reset, new onDictionarySynchEnd(this.activity, progressBar, this.activity.getString(R.string.msg_defects_synchronization_was_successful)));
                    return;
                case TracksCode:
                    progressBar = (ProgressBar) this.activity.findViewById(R.id.tracksProgressBar);
                    progressBar.setIndeterminate(true);
                    DictionaryProvider.loadTracks(this.reset, new onDictionarySynchEnd(this.activity, progressBar, this.activity.getString(R.string.msg_tracks_synchronization_was_successful)));
                    return;
                case ProductsCode:
                    progressBar = (ProgressBar) this.activity.findViewById(R.id.productsProgressBar);
                    progressBar.setIndeterminate(true);
                    DictionaryProvider.loadProducts(this.reset, new onDictionarySynchEnd(this.activity, progressBar, this.activity.getString(R.string.msg_products_synchronization_was_successful)));
                    return;
                case WorkDevicesCode:
                    progressBar = (ProgressBar) this.activity.findViewById(R.id.workDevicesProgressBar);
                    progressBar.setIndeterminate(true);
                    DictionaryProvider.loadWorkDevices(this.reset, new onDictionarySynchEnd(this.activity, progressBar, this.activity.getString(R.string.msg_work_devices_synchronization_was_successful)));
                    return;
                // The reset flag is ignored for settings even when it is true, because
                // loadSettings accepts only the callback.
                case SettingsCode:
                    progressBar = (ProgressBar) this.activity.findViewById(R.id.settingsProgressBar);
                    progressBar.setIndeterminate(true);
                    DictionaryProvider.loadSettings(new onDictionarySynchEnd(this.activity, progressBar, this.activity.getString(R.string.msg_settings_synchronization_was_successful)));
                    return;
                // Starts all ten loads one after another without waiting for any to finish, each
                // with its own bar and callback. Every callback that completes refreshes all ten
                // dates, so labels can update several times while the others are still running.
                // The reset flag is passed to nine loads; settings gets none.
                case SynchronizeAll:
                    progressBar = (ProgressBar) this.activity.findViewById(R.id.stationsProgressBar);
                    progressBar.setIndeterminate(true);
                    DictionaryProvider.loadStations(this.reset, new onDictionarySynchEnd(this.activity, progressBar, this.activity.getString(R.string.msg_stations_synchronization_was_successful)));
                    progressBar = (ProgressBar) this.activity.findViewById(R.id.workersProgressBar);
                    progressBar.setIndeterminate(true);
                    DictionaryProvider.loadWorkers(this.reset, new onDictionarySynchEnd(this.activity, progressBar, this.activity.getString(R.string.msg_workers_synchronization_was_successful)));
                    progressBar = (ProgressBar) this.activity.findViewById(R.id.locomotivesProgressBar);
                    progressBar.setIndeterminate(true);
                    DictionaryProvider.loadLocomotives(this.reset, new onDictionarySynchEnd(this.activity, progressBar, this.activity.getString(R.string.msg_locomotives_synchronization_was_successful)));
                    progressBar = (ProgressBar) this.activity.findViewById(R.id.dictionariesProgressBar);
                    progressBar.setIndeterminate(true);
                    DictionaryProvider.loadDictionaries(this.reset, new onDictionarySynchEnd(this.activity, progressBar, this.activity.getString(R.string.msg_dictionaries_synchronization_was_successful)));
                    progressBar = (ProgressBar) this.activity.findViewById(R.id.trainCarsProgressBar);
                    progressBar.setIndeterminate(true);
                    DictionaryProvider.loadTrainCars(this.reset, new onDictionarySynchEnd(this.activity, progressBar, this.activity.getString(R.string.msg_train_cars_synchronization_was_successful)));
                    progressBar = (ProgressBar) this.activity.findViewById(R.id.defectsProgressBar);
                    progressBar.setIndeterminate(true);
                    DictionaryProvider.loadDefects(this.reset, new onDictionarySynchEnd(this.activity, progressBar, this.activity.getString(R.string.msg_defects_synchronization_was_successful)));
                    progressBar = (ProgressBar) this.activity.findViewById(R.id.tracksProgressBar);
                    progressBar.setIndeterminate(true);
                    DictionaryProvider.loadTracks(this.reset, new onDictionarySynchEnd(this.activity, progressBar, this.activity.getString(R.string.msg_tracks_synchronization_was_successful)));
                    progressBar = (ProgressBar) this.activity.findViewById(R.id.productsProgressBar);
                    progressBar.setIndeterminate(true);
                    DictionaryProvider.loadProducts(this.reset, new onDictionarySynchEnd(this.activity, progressBar, this.activity.getString(R.string.msg_products_synchronization_was_successful)));
                    progressBar = (ProgressBar) this.activity.findViewById(R.id.workDevicesProgressBar);
                    progressBar.setIndeterminate(true);
                    DictionaryProvider.loadWorkDevices(this.reset, new onDictionarySynchEnd(this.activity, progressBar, this.activity.getString(R.string.msg_work_devices_synchronization_was_successful)));
                    progressBar = (ProgressBar) this.activity.findViewById(R.id.settingsProgressBar);
                    progressBar.setIndeterminate(true);
                    DictionaryProvider.loadSettings(new onDictionarySynchEnd(this.activity, progressBar, this.activity.getString(R.string.msg_settings_synchronization_was_successful)));
                    return;
                // Reached for any MRailsEntityTypes value without its own case above. Such a value
                // would throw inside the dialog click handler, after the dialog has been
                // confirmed.
                default:
                    throw new IllegalArgumentException("Nieprawidłowy kod słownika");
            }
        }
    }

    /**
     * Completion callback for one load; it ties the result back to one progress bar and one
     * success message.
     */
    static class onDictionarySynchEnd implements LoadDictionaryEnd {
        /**
         * Held so the callback can read string resources and refresh the dates once the load ends.
         */
        final SynchronizationActivity activity;
        /**
         * The same bar that OnDialogQResult switched to indeterminate; the callback is responsible
         * for stopping it.
         */
        private ProgressBar progressBar;
        /**
         * Already resolved to text when the callback is built, so it is shown as is.
         */
        private String successMessage;

        onDictionarySynchEnd(SynchronizationActivity activity, ProgressBar progressBar, String successMessage) {
            this.activity = activity;
            this.progressBar = progressBar;
            this.successMessage = successMessage;
        }

        /**
         * Called when a load finishes without failing; loadedAny decides which toast appears.
         */
        @Override
        public void onComplete(boolean loadedAny) {
            // Stops the animation first, so the row no longer looks busy whatever the outcome.
            this.progressBar.setIndeterminate(false);
            // Shows the data set's own success text when loadedAny is true. When it is false the
            // generic failure text is shown instead, even though onComplete was called rather than
            // onFailure.
            if (loadedAny) {
                ToastHelper.showSingleToastSafely(this.successMessage);
            } else {
                ToastHelper.showSingleToastSafely(this.activity.getString(R.string.synchronization_fails));
            }
            // Re-reads all ten stored dates, so a finished load shows its new timestamp; after
            // SynchronizeAll this runs once per completed load.
            this.activity.refreshLastUpdateDates();
        }

        /**
         * On failure only the bar is stopped: no toast is shown, the message argument is not used,
         * and the dates are not refreshed.
         */
        @Override
        public void onFailure(String message) {
            this.progressBar.setIndeterminate(false);
        }
    }
}
