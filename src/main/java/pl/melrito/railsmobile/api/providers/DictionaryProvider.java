/*
 * Pulls reference dictionaries (workers, stations, locomotives, train cars, defects, tracks,
 * products, work devices, settings and general entries) from the business API into local
 * content-provider tables, page by page and ordered by modify date. Each load method pairs a
 * static start date with a CallToSrv that calls one API endpoint, then passes both to a
 * LoadDictionaryClass. The loader asks for a page, bulk-inserts it, moves the shared date to the
 * newest ModifyDate it saw and asks again while pages come back full. When a run ends it writes
 * the reached date to shared preferences under a per-type key, and queryLastModifyDate reads that
 * key first on later runs.
 */
package pl.melrito.railsmobile.api.providers;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import pl.melrito.railsmobile.coreprovider.callback.RailsGenericCallback;
import pl.melrito.railsmobile.coreprovider.config.SharedPreferencesImpl;
import pl.melrito.railsmobile.coreprovider.dto.GenericResponse;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Defect;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Dictionary;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Locomotive;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Product;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Setting;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Station;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Track;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.TrainCar;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.WorkDevice;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Worker;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.interfaces.DictionarySynch;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.DateFormatProvider;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;

import retrofit2.Call;

import static pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper.MRailsEntityTypes.DefectsCode;
import static pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper.MRailsEntityTypes.DictionariesCode;
import static pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper.MRailsEntityTypes.LocomotivesCode;
import static pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper.MRailsEntityTypes.ProductsCode;
import static pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper.MRailsEntityTypes.SettingsCode;
import static pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper.MRailsEntityTypes.StationsCode;
import static pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper.MRailsEntityTypes.TracksCode;
import static pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper.MRailsEntityTypes.TrainCarsCode;
import static pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper.MRailsEntityTypes.WorkDevicesCode;
import static pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper.MRailsEntityTypes.WorkersCode;

public class DictionaryProvider {
    /**
     * Starting page size that each loader copies in its constructor; a loader doubles only its own
     * copy, so this default stays at 200 for the next load.
     */
    static int pageSize = 200;
    /**
     * Limit on the attempts counter, which only starts rising once a loader's page size has passed
     * 1000.
     */
    static int maxRetries = 20;

    /**
     * In-memory start marks, one per dictionary. A loader keeps the very Date object it is given
     * and moves it with setTime, so the matching field advances as pages arrive, even if the run
     * later fails.
     */
    private static Date trainCarsDate;
    private static Date workersDate;
    private static Date settingsDate;
    private static Date stationsDate;
    private static Date dictionariesDate;
    private static Date locomotivesDate;
    private static Date defectsDate;
    private static Date tracksDate;
    private static Date productsDate;
    private static Date workDevicesDate;

    static {
        // Filled when the class loads, straight from the local tables (ignoreCache true), so
        // stored preference marks play no part here; settingsDate is left unset until loadSettings
        // assigns it.
        workersDate = queryLastModifyDate(WorkersCode, true);
        stationsDate = queryLastModifyDate(StationsCode, true);
        dictionariesDate = queryLastModifyDate(DictionariesCode, true);
        locomotivesDate = queryLastModifyDate(LocomotivesCode, true);
        trainCarsDate = queryLastModifyDate(TrainCarsCode, true);
        defectsDate = queryLastModifyDate(DefectsCode, true);
        tracksDate = queryLastModifyDate(TracksCode, true);
        productsDate = queryLastModifyDate(ProductsCode, true);
        workDevicesDate = queryLastModifyDate(WorkDevicesCode, true);
    }

    /**
     * Returns the in-memory field, which a running or finished workers load may already have
     * moved, whereas the other getters query again on every call.
     */
    public static Date getWorkersDate() {
        return workersDate;
    }

    /**
     * Gives the sync start date for one entity type: the preference mark unless ignoreCache is
     * set, else the largest ModifyDate in the local table, else a fixed early fallback.
     */
    public static Date queryLastModifyDate(ContentResolverHelper.MRailsEntityTypes dateType, boolean ignoreCache) {
        if (!ignoreCache) {
            // A missing key yields -1, and only a positive value counts as a stored mark, so a
            // zero or negative mark also falls through to the table query.
            long date = SharedPreferencesImpl.getInstance().getLong(preferenceKey(dateType), -1L);
            if (date > 0)
                return new Date(date);
        }
        String maxModifyDateColumn = "max(ModifyDate)";
        // The locomotive query names its table alias, because its content URI joins Locomotive
        // with Dictionary, which has a ModifyDate column too.
        if (dateType == LocomotivesCode) {
            maxModifyDateColumn = "max(l.ModifyDate)";
        }
        // The aggregate projection yields a single row, and its one column is null when the table
        // is empty.
        Cursor c = ContextHelper.getAppContext().getContentResolver().query(dateType.getContentUri(), new String[]{maxModifyDateColumn}, null, null, null);
        Long datetime;
        if (c.moveToFirst() && !c.isNull(0)) {
            datetime = c.getLong(0);
            c.close();
            return new Date(datetime);
        }
        c.close();
        // Fallback start mark for an empty table. The Calendar month argument is zero-based, so 1
        // means the second month.
        return new GregorianCalendar(2001, 1, 1).getTime();
    }

    /**
     * These getters prefer the stored preference mark and only query the table when none is
     * stored.
     */
    public static Date getStationsDate() {
        return queryLastModifyDate(StationsCode, false);
    }

    public static Date getDictionariesDate() {
        return queryLastModifyDate(DictionariesCode, false);
    }

    public static Date getLocomotivesDate() {
        return queryLastModifyDate(LocomotivesCode, false);
    }

    public static Date getTrainCarsDate() {
        return queryLastModifyDate(TrainCarsCode, false);
    }

    public static Date getDefectsDate() {
        return queryLastModifyDate(DefectsCode, false);
    }

    public static Date getTracksDate() {
        return queryLastModifyDate(TracksCode, false);
    }

    public static Date getProductsDate() {
        return queryLastModifyDate(ProductsCode, false);
    }

    public static Date getWorkDevicesDate() {
        return queryLastModifyDate(WorkDevicesCode, false);
    }

    public static Date getSettingsDate() {
        return queryLastModifyDate(SettingsCode, false);
    }

    /**
     * Formats the date with the shared datetime format into the string the API takes as the page
     * start, and logs it.
     */
    private static String formatDatetime(Date date) {
        String requestDate = DateFormatProvider.datetimeFormat.format(date);
        PsLog.debug("DictionaryProvider", "getDatetime: " + requestDate);
        return requestDate;
    }

    /**
     * A reload swaps in a new fixed early date, so the loader starts from it and the field then
     * tracks that fresh object. run only enqueues the first request and returns, and the outcome
     * arrives later through the listener.
     */
    public static void loadWorkers(boolean reloadAll, DictionaryProvider.LoadDictionaryEnd listener) {
        if (reloadAll)
            workersDate = new GregorianCalendar(1978, 1, 1).getTime();

        LoadDictionaryClass<Worker> loader = new LoadDictionaryClass<>(workersDate
                , listener
                , WorkersCode
                , new DictionaryProvider.CallToSrv<Worker>() {
            @Override
            public Call<GenericResponse<List<Worker>>> fetchPage(String from, int pageSize) {
                return BussinesCoreApiProvider.getInstance().getDictionaryApi().getWorker(from, pageSize);
            }
        });
        loader.run();
    }

    /**
     * Same flow as loadWorkers, pointed at the stations endpoint and StationsCode table.
     */
    public static void loadStations(boolean reloadAll, DictionaryProvider.LoadDictionaryEnd listener) {
        if (reloadAll)
            stationsDate = new GregorianCalendar(1978, 1, 1).getTime();
        LoadDictionaryClass<Station> station = new LoadDictionaryClass<>(stationsDate
                , listener
                , StationsCode
                , new DictionaryProvider.CallToSrv<Station>() {
            @Override
            public Call<GenericResponse<List<Station>>> fetchPage(String from, int pageSize) {
                return BussinesCoreApiProvider.getInstance().getDictionaryApi().getStations(from, pageSize);
            }
        });
        station.run();
    }

    public static void loadDictionaries(boolean reloadAll, DictionaryProvider.LoadDictionaryEnd listener) {
        if (reloadAll)
            dictionariesDate = new GregorianCalendar(1978, 1, 1).getTime();
        LoadDictionaryClass<Dictionary> loader = new LoadDictionaryClass<>(dictionariesDate
                , listener
                , DictionariesCode
                , new DictionaryProvider.CallToSrv<Dictionary>() {
            @Override
            public Call<GenericResponse<List<Dictionary>>> fetchPage(String from, int pageSize) {
                return BussinesCoreApiProvider.getInstance().getDictionaryApi().getDictionary(from, pageSize);
            }
        });
        loader.run();
    }

    /**
     * LocomotivesCode is the type whose date query uses the table alias, so this load's fallback
     * mark comes from the joined locomotive URI.
     */
    public static void loadLocomotives(boolean reloadAll, DictionaryProvider.LoadDictionaryEnd listener) {
        if (reloadAll)
            locomotivesDate = new GregorianCalendar(1978, 1, 1).getTime();
        LoadDictionaryClass<Locomotive> loader = new LoadDictionaryClass<>(locomotivesDate
                , listener
                , LocomotivesCode
                , new DictionaryProvider.CallToSrv<Locomotive>() {
            @Override
            public Call<GenericResponse<List<Locomotive>>> fetchPage(String from, int pageSize) {
                return BussinesCoreApiProvider.getInstance().getDictionaryApi().getLocomotive(from, pageSize);
            }
        });
        loader.run();
    }

    public static void loadTrainCars(boolean reloadAll, DictionaryProvider.LoadDictionaryEnd listener) {
        if (reloadAll)
            trainCarsDate = new GregorianCalendar(1978, 1, 1).getTime();
        LoadDictionaryClass<TrainCar> loader = new LoadDictionaryClass<>(trainCarsDate
                , listener
                , TrainCarsCode
                , new DictionaryProvider.CallToSrv<TrainCar>() {
            @Override
            public Call<GenericResponse<List<TrainCar>>> fetchPage(String from, int pageSize) {
                return BussinesCoreApiProvider.getInstance().getDictionaryApi().getTrainCar(from, pageSize);
            }
        });
        loader.run();
    }

    public static void loadDefects(boolean reloadAll, DictionaryProvider.LoadDictionaryEnd listener) {
        if (reloadAll)
            defectsDate = new GregorianCalendar(1978, 1, 1).getTime();
        LoadDictionaryClass<Defect> loader = new LoadDictionaryClass<>(defectsDate
                , listener
                , DefectsCode
                , new DictionaryProvider.CallToSrv<Defect>() {
            @Override
            public Call<GenericResponse<List<Defect>>> fetchPage(String from, int pageSize) {
                return BussinesCoreApiProvider.getInstance().getDictionaryApi().getDefect(from, pageSize);
            }
        });
        loader.run();
    }

    public static void loadTracks(boolean reloadAll, DictionaryProvider.LoadDictionaryEnd listener) {
        if (reloadAll)
            tracksDate = new GregorianCalendar(1978, 1, 1).getTime();
        LoadDictionaryClass<Track> loader = new LoadDictionaryClass<>(tracksDate
                , listener
                , TracksCode
                , new DictionaryProvider.CallToSrv<Track>() {
            @Override
            public Call<GenericResponse<List<Track>>> fetchPage(String from, int pageSize) {
                return BussinesCoreApiProvider.getInstance().getDictionaryApi().getTrack(from, pageSize);
            }
        });
        loader.run();
    }

    public static void loadProducts(boolean reloadAll, DictionaryProvider.LoadDictionaryEnd listener) {
        if (reloadAll)
            productsDate = new GregorianCalendar(1978, 1, 1).getTime();
        LoadDictionaryClass<Product> loader = new LoadDictionaryClass<>(productsDate
                , listener
                , ProductsCode
                , new DictionaryProvider.CallToSrv<Product>() {
            @Override
            public Call<GenericResponse<List<Product>>> fetchPage(String from, int pageSize) {
                return BussinesCoreApiProvider.getInstance().getDictionaryApi().getProduct(from, pageSize);
            }
        });
        loader.run();
    }

    public static void loadWorkDevices(boolean reloadAll, DictionaryProvider.LoadDictionaryEnd listener) {
        if (reloadAll)
            workDevicesDate = new GregorianCalendar(1978, 1, 1).getTime();
        LoadDictionaryClass<WorkDevice> loader = new LoadDictionaryClass<>(workDevicesDate
                , listener
                , WorkDevicesCode
                , new DictionaryProvider.CallToSrv<WorkDevice>() {
            @Override
            public Call<GenericResponse<List<WorkDevice>>> fetchPage(String from, int pageSize) {
                return BussinesCoreApiProvider.getInstance().getDictionaryApi().getWorkDevices(from, pageSize);
            }
        });
        loader.run();
    }

    /**
     * Settings always restart from the early date and have no reloadAll switch. The fresh Date
     * replaces the field, so a settings run never continues an earlier one.
     */
    public static void loadSettings(DictionaryProvider.LoadDictionaryEnd listener) {
        settingsDate = new GregorianCalendar(1978, 1, 1).getTime();
        LoadDictionaryClass<Setting> settings = new LoadDictionaryClass<>(settingsDate
                , listener
                , SettingsCode
                , new DictionaryProvider.CallToSrv<Setting>() {
            @Override
            public Call<GenericResponse<List<Setting>>> fetchPage(String from, int pageSize) {
                // This endpoint takes neither the start date nor the page size, so every request
                // returns the same settings set, and a reply shorter than pageSize ends the run
                // after one call.
                return BussinesCoreApiProvider.getInstance().getDictionaryApi().getSettings();
            }
        });
        settings.run();
    }

    /**
     * Runs one incremental sync for one entity type. Its state (current date, page size, attempts)
     * lives on the instance and is carried across the chained asynchronous page requests.
     */
    static class LoadDictionaryClass<T extends DictionarySynch> implements Runnable {
        CallToSrv<T> serviceCall;
        Date lastModifyDate;
        Date startDate;
        int pageSize;
        /**
         * Counts retries made at the enlarged page size; it starts at 1 and is never reset, even
         * after a page that does advance the date.
         */
        int attempts = 1;
        LoadDictionaryEnd listener;
        ContentResolverHelper.MRailsEntityTypes entityType;

        /**
         * modifyDate is kept without a copy, so the static date passed in by the load method moves
         * along with lastModifyDate.
         */
        public LoadDictionaryClass(Date modifyDate, LoadDictionaryEnd finalListener, ContentResolverHelper.MRailsEntityTypes enityType, CallToSrv<T> svcCal) {
            this.lastModifyDate = modifyDate;
            startDate = new Date(modifyDate.getTime());
            this.listener = finalListener;
            this.entityType = enityType;
            this.serviceCall = svcCal;
            // Copied so that growing this loader's page never changes the static default used by
            // other loads.
            pageSize = DictionaryProvider.pageSize;
        }

        @Override
        public void run() {
            // Begins from the date given at construction; each later page is requested from inside
            // the previous page's callback.
            requestPage(lastModifyDate);
        }

        /**
         * Sends one page request starting at from. It does not block: the reply is handled in the
         * callback, which either chains the next requestPage or ends the run.
         */
        final void requestPage(Date from) {
            // A copy: lastModifyDate moves on while the page is read, and the full-page test below
            // compares it with the date this page was asked from.
            final Date requestedDate = new Date(from.getTime());

            Call<GenericResponse<List<T>>> call = serviceCall.fetchPage(formatDatetime(requestedDate), pageSize);
            // Taken before enqueueing so that the warning paths inside the callback can name the
            // request that stalled.
            final String callUrl = call.request().url().toString();

            PsLog.debug("DictionaryProvider", "Call: " + callUrl);
            // Asynchronous; the loop over pages is carried on by this callback, not by a loop on
            // this thread.
            call.enqueue(new RailsGenericCallback<List<T>>() {
                @Override
                public void onData(List<T> data) {
                    handleResults(data);
                }

                public void handleResults(List<T> dictionarySynchs) {
                    PsLog.debug("DictionaryProvider", "Call return: " + dictionarySynchs.size());
                    // An empty page means nothing newer is left, so the run is complete and the
                    // current date is saved.
                    if (dictionarySynchs.size() > 0) {
                        ContentValues[] values = new ContentValues[dictionarySynchs.size()];
                        for (int i = 0; i < dictionarySynchs.size(); i++) {
                            T entry = dictionarySynchs.get(i);
                            values[i] = entry.getContentValues();
                            // Tracks the largest ModifyDate in the page, whatever order the server
                            // returns rows in. Example: request from 10:00 with rows at 10:05,
                            // 10:02 and 10:07 leaves lastModifyDate at 10:07.
                            if (lastModifyDate.getTime() < entry.getModifyDate().getTime()) {
                                lastModifyDate.setTime(entry.getModifyDate().getTime());
                            }
                        }
                        // Rows are stored before the next request is decided, so pages already
                        // received stay in the table even if a later page fails.
                        ContextHelper.getAppContext().getContentResolver().bulkInsert(entityType.getContentUri(), values);
                        // A reply as large as the page may mean more rows wait; a shorter reply
                        // means the end was reached.
                        if (dictionarySynchs.size() == pageSize) {
                            // The date moved, so the next page starts from the newest ModifyDate
                            // seen. If the date did not move, the whole page shares the requested
                            // date or older, and asking again with the same size would return the
                            // same rows.
                            if (requestedDate.getTime() != lastModifyDate.getTime()) {
                                requestPage(lastModifyDate);
                            }
                            else {
                                // A full page without a newer modify date: enlarge the page, then retry a limited number of times
                                if (attempts > maxRetries) {
                                    finishPartial();
                                    PsLog.warning("DictionaryProvider", "WARNING For in synch dictionary " + callUrl);
                                } else {
                                    // Doubling trace from 200: 400, 800, 1600. From then on each
                                    // stalled page only adds one to attempts, and once attempts
                                    // passes maxRetries the run ends as partial.
                                    if (pageSize > 1000) {
                                        attempts++;
                                    }
                                    else
                                        pageSize = pageSize * 2;
                                    PsLog.warning("DictionaryProvider", "WARNING For in synch dictionary localDataQuantity now:" + pageSize);
                                    requestPage(lastModifyDate);
                                }
                            }

                        } else {
                            // A short page ends the sync as complete.
                            finishSync();
                        }
                    } else {
                        finishSync();
                    }
                }

                @Override
                public void onGenericError(GenericResponse<List<T>> response) {
                    // On an error reply the run stops and no mark is written to preferences, so
                    // the next run starts from the stored or table date. The in-memory static date
                    // keeps whatever progress was made.
                    ToastHelper.showResponseErrorToast(response);
                    if (listener != null) {
                        listener.onFailure(response.getMessage());
                    }
                }

                @Override
                public void showErrorMessage(String message) {
                    // Keeps the base class's own error display, then reports the same message to
                    // the listener.
                    super.showErrorMessage(message);
                    if (listener != null) {
                        listener.onFailure(message);
                    }
                }
            });
        }

        /**
         * Saves the mark and reports a complete sync (true).
         */
        final void finishSync() {
            // After a complete sync the stored mark stays the newest ModifyDate received, not the
            // device's clock, so rows the server dates between the two still come next time.
            saveLastSyncDate();
            if (listener != null) {
                listener.onComplete(true);
            }
        }

        /**
         * Used only when page growth and retries run out on a stalled date; it reports false so
         * the caller can tell the sync did not reach the end.
         */
        final void finishPartial() {
            // A partial sync stores the moment just past the newest ModifyDate reached, so a later
            // run goes on after the rows sharing that date instead of stopping at them again.
            lastModifyDate.setTime(lastModifyDate.getTime() + 1);
            saveLastSyncDate();
            if (listener != null) {
                listener.onComplete(false);
            }
        }

        /**
         * Writes under the same key that queryLastModifyDate reads when ignoreCache is false.
         * apply stores the value in memory at once and writes it to disk in the background.
         */
        private void saveLastSyncDate() {
            SharedPreferences.Editor editor = SharedPreferencesImpl.getInstance().edit();
            String preferenceKey = preferenceKey(entityType);
            editor.putLong(preferenceKey, lastModifyDate.getTime());
            editor.apply();
        }
    }

    /**
     * The label makes each entity type's mark separate; both the reader and the writer build the
     * key here, so they stay in step.
     */
    private static String preferenceKey(ContentResolverHelper.MRailsEntityTypes dateType) {
        return "synchLastDate_" + dateType.getLabel();
    }

    /**
     * Builds the Retrofit call for one page, given the formatted start date and the loader's
     * current page size.
     */
    interface CallToSrv<T> {
        Call<GenericResponse<List<T>>> fetchPage(String from, int pageSize);
    }

    /**
     * onComplete(true) follows a finished sync and onComplete(false) a partial one; onFailure gets
     * the error message. At most one of these fires per run.
     */
    public interface LoadDictionaryEnd {
        void onComplete(boolean globalSynch);

        void onFailure(String errorMessage);
    }
}
