/*
 * Serves the app's SQLite database through content URIs. A static UriMatcher maps each path to an
 * entity type, and the type decides the table and whether the last path segment is an extra key
 * condition. The database is opened lazily and reopened whenever the configured file name changes.
 * Every successful write notifies observers of the request URI. DatabaseHelper builds a new file
 * from the initial schema and then replays each migration, so new and upgraded databases end up
 * with the same schema.
 */
package pl.melrito.railsmobile.database;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.dto.config.Config;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper.MRailsEntityTypes;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;

/**
 * The local database of the app and its module apps, content://pl.melrito.railsmobile.provider/
 * followed by the lowercased table name (see ContentResolverHelper.MRailsEntityTypes). The
 * database file is the config's MobileDbName and its schema is DatabaseUpdate's.
 * <p>
 * Selections are wrapped in parentheses (the defect locations query appends its GROUP BY that
 * way) and projections may be SQL expressions. Inserts replace a row with the same key, which is
 * how synchronised dictionaries, documents and settings are updated.
 */
public class DataContentProvider extends ContentProvider {
    private static final String TAG = "DataContentProvider";

    public static final String AUTHORITY = "pl.melrito.railsmobile.provider";

    /**
     * Used while the device has no config naming its database.
     */
    public static final String DEFAULT_DATABASE_NAME = "mrails.db";

    /**
     * Locomotives are read together with their series entry of the Dictionary table (ls.Value).
     */
    private static final String LOCOMOTIVE_TABLES = "Locomotive l LEFT OUTER JOIN Dictionary ls ON (ls.Type = 'LocomotiveSeries' AND ls.Key = l.Series)";

    /**
     * Filled once by the static block; entity types that are not registered resolve to NO_MATCH
     * here.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Every entity type except SynchronizeAll is registered, so a URI for SynchronizeAll is
        // rejected by match.
        for (MRailsEntityTypes type : MRailsEntityTypes.values()) {
            if (type != MRailsEntityTypes.SynchronizeAll)
                uriMatcher.addURI(AUTHORITY, type.getPathSegment(), type.getCode());
        }
    }

    /**
     * Created on first use and replaced when the database name changes; it is only touched inside
     * the synchronized getDatabase.
     */
    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        // Nothing is opened here; the first query or write opens the database through getDatabase.
        return true;
    }

    /**
     * Opens the database named by the current config, so that a changed config takes effect and
     * the schema is brought up to date now rather than at the first query.
     */
    public static void openDatabase() {
        // This is null when no provider answers to the authority; in that case there is nothing to
        // open.
        ContentProviderClient client = ContextHelper.getAppContext().getContentResolver().acquireContentProviderClient(AUTHORITY);
        if (client == null)
            return;
        try {
            // getLocalContentProvider returns the provider object only when it runs in this
            // process; otherwise the instanceof check fails and nothing is opened.
            ContentProvider provider = client.getLocalContentProvider();
            if (provider instanceof DataContentProvider)
                ((DataContentProvider) provider).getDatabase();
        } finally {
            // Released in finally so the client is given back even if opening the database throws.
            client.release();
        }
    }

    private synchronized SQLiteDatabase getDatabase() {
        String name = databaseName();
        // For example, if the helper is open on mrails.db and the config now names a different
        // file, the old helper is closed and a new one is made for that file. getWritableDatabase
        // then creates or upgrades the file as needed.
        if (helper == null || !name.equals(helper.getDatabaseName())) {
            if (helper != null)
                helper.close();
            helper = new DatabaseHelper(getContext(), name);
        }
        return helper.getWritableDatabase();
    }

    /**
     * Falls back to DEFAULT_DATABASE_NAME when there is no config, when it names no database, or
     * when reading it throws.
     */
    private static String databaseName() {
        try {
            Config config = ConfigHelper.getConfig();
            if (config != null && !TextUtils.isEmpty(config.getMobileDbName()))
                return config.getMobileDbName();
        } catch (Exception e) {
            PsLog.error(TAG, "Brak konfiguracji bazy danych: " + e.getMessage());
        }
        return DEFAULT_DATABASE_NAME;
    }

    private static MRailsEntityTypes match(Uri uri) {
        MRailsEntityTypes type = MRailsEntityTypes.findByCode(uriMatcher.match(uri));
        // Any URI that is not registered fails here, before any table is touched.
        if (type == null)
            throw new IllegalArgumentException("Nieznany adres: " + uri);
        return type;
    }

    /**
     * For the item forms (x/#, document/type/#) the last path segment selects the rows.
     */
    private static String keyColumn(MRailsEntityTypes type) {
        // The range of the code decides the key column: codes above 200 use Type, codes from 101
        // to 200 use LocalId, Key or Id, and codes up to 100 select no key. whereWithKey and
        // argsWithKey both depend on this split.
        if (type.getCode() > 200)
            return "Type";
        if (type.getCode() > 100) {
            if (type == MRailsEntityTypes.DocumentIdCode)
                return "LocalId";
            if (type == MRailsEntityTypes.DictionaryIdCode)
                return "Key";
            return "Id";
        }
        return null;
    }

    private static String whereWithKey(MRailsEntityTypes type, String selection) {
        String key = keyColumn(type);
        if (key == null)
            return selection;
        // The key condition comes first so that its placeholder matches args[0]. For example, the
        // selection "Deleted = 0" becomes "Id = ? AND (Deleted = 0)".
        return TextUtils.isEmpty(selection) ? key + " = ?" : key + " = ? AND (" + selection + ")";
    }

    private static String[] argsWithKey(MRailsEntityTypes type, Uri uri, String[] selectionArgs) {
        if (keyColumn(type) == null)
            return selectionArgs;
        // The last path segment is put in front of the caller's arguments. For example,
        // .../locomotive/5 with the arguments ["0"] gives ["5", "0"].
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        if (count > 0)
            System.arraycopy(selectionArgs, 0, args, 1, count);
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MRailsEntityTypes type = match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Because this is a join, any column that exists in both tables must be qualified with l.
        // or ls. in projections, selections and sort orders.
        if (type == MRailsEntityTypes.LocomotivesCode || type == MRailsEntityTypes.LocomotiveIdCode)
            builder.setTables(LOCOMOTIVE_TABLES);
        else
            builder.setTables(type.getLabel());

        // An empty sort order is passed as null, so no ORDER BY clause is added.
        Cursor cursor = builder.query(getDatabase(), projection, whereWithKey(type, selection),
                argsWithKey(type, uri, selectionArgs), null, null, TextUtils.isEmpty(sortOrder) ? null : sortOrder);
        // Registers the cursor for changes to the requested URI, which insert, update and delete
        // signal through notifyChange.
        if (cursor != null && getContext() != null)
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return match(uri).getMimeType();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        MRailsEntityTypes type = match(uri);
        // CONFLICT_REPLACE deletes any row that clashes on a unique key and inserts the new
        // values; the method returns -1 if the insert fails.
        long rowId = getDatabase().insertWithOnConflict(type.getLabel(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (rowId < 0) {
            PsLog.error(TAG, "Nie zapisano wiersza w " + type.getLabel());
            return null;
        }
        notifyChange(uri);
        // The returned URI is built from the table label and the row id, not from the request URI.
        return ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + type.getLabel().toLowerCase()), rowId);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        MRailsEntityTypes type = match(uri);
        SQLiteDatabase db = getDatabase();
        int count = 0;
        // All rows are written in one transaction. A row whose insert returns -1 is left out of
        // the count without stopping the batch, and observers are notified once at the end.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insertWithOnConflict(type.getLabel(), null, value, SQLiteDatabase.CONFLICT_REPLACE) >= 0)
                    count++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0)
            notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        MRailsEntityTypes type = match(uri);
        // On an item URI the key condition limits the update to the rows whose key matches the
        // last path segment.
        int count = getDatabase().update(type.getLabel(), values, whereWithKey(type, selection), argsWithKey(type, uri, selectionArgs));
        if (count > 0)
            notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        MRailsEntityTypes type = match(uri);
        int count = getDatabase().delete(type.getLabel(), whereWithKey(type, selection), argsWithKey(type, uri, selectionArgs));
        if (count > 0)
            notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        if (getContext() != null)
            getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Creates the database with the initial schema and every migration, and upgrades an older
     * one with the migrations it lacks.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context, String name) {
            // Opening a file whose version is below the latest one triggers onUpgrade; a new file
            // triggers onCreate.
            super(context, name, null, DatabaseUpdate.getLatestVersion());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            execute(db, DatabaseUpdate.getInitialSchema());
            // Runs the migrations from 2 up to the latest version on top of the initial schema.
            // For example, with latest version 4 it applies migrations 2, 3 and 4.
            onUpgrade(db, 1, DatabaseUpdate.getLatestVersion());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each migration between oldVersion and newVersion runs once, in ascending order;
            // oldVersion itself is skipped because the file already has it.
            for (int version = oldVersion + 1; version <= newVersion; version++) {
                PsLog.debug(TAG, "Aktualizacja bazy danych do wersji " + version);
                execute(db, DatabaseUpdate.getMigrationStatements(version));
            }
        }

        private static void execute(SQLiteDatabase db, String[] statements) {
            for (String statement : statements) {
                // Empty entries in a statement list are skipped instead of being passed to
                // execSQL.
                if (!TextUtils.isEmpty(statement))
                    db.execSQL(statement);
            }
        }
    }
}
