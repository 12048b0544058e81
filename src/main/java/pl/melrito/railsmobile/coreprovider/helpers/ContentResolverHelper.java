/*
 * Static wrappers around the app's content provider, reached through the application context's
 * ContentResolver. Each query method builds its URI from the nested MRailsEntityTypes enum, passes
 * the caller's selection and arguments through, and walks the cursor from the first row to past
 * the last. It turns each row into a DTO through that DTO's Cursor constructor and closes the
 * cursor. A null cursor gives an empty list, or null or a default object for single-row lookups.
 * Write methods send a DTO's getContentValues() to insert or update, keyed by Id, LocalId or
 * AttachmentId plus DocumentId. The enum derives path segments, content URIs and MIME types from
 * its numeric code ranges.
 */
package pl.melrito.railsmobile.coreprovider.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Defect;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Dictionary;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.DownloadFile;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Locomotive;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Product;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Setting;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Station;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.TrainCar;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.TrainSchedule;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Worker;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.WosDocument;
import pl.melrito.railsmobile.coreprovider.dto.document.Document;
import pl.melrito.railsmobile.coreprovider.dto.document.DocumentAttachment;
import pl.melrito.railsmobile.coreprovider.enums.DownloadDocumentType;

public class ContentResolverHelper {

    /**
     * A null projection asks for every column; rows come back sorted by Name.
     */
    public static List<Station> queryStations(String selection, String[] selectionArgs) {
        List<Station> list = new ArrayList<>();
        Cursor cursor = ContextHelper.getAppContext().getContentResolver().query(MRailsEntityTypes.StationsCode.getContentUri(), null, selection, selectionArgs, "Name");

        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so isAfterLast is true
            // at once and the list stays empty; the same loop shape is used by every list query
            // here.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                list.add(new Station(cursor));
            }
            cursor.close();
        }
        return list;
    }

    public static List<Worker> queryWorkers(String selection, String[] selectionArgs) {
        List<Worker> list = new ArrayList<>();
        // No sort order is passed, so row order is whatever the provider returns.
        Cursor cursor = ContextHelper.getAppContext().getContentResolver().query(MRailsEntityTypes.WorkersCode.getContentUri(), null, selection, selectionArgs, null);

        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                list.add(new Worker(cursor));
            }
            cursor.close();
        }
        return list;
    }

    public static List<Locomotive> queryLocomotives(String selection, String[] selectionArgs) {
        List<Locomotive> list = new ArrayList<>();
        // The single projection entry names columns through the aliases l and ls, so it only works
        // against a provider query for this URI that defines both aliases; results are sorted by
        // No.
        Cursor cursor = ContextHelper.getAppContext().getContentResolver().query(MRailsEntityTypes.LocomotivesCode.getContentUri(),
                new String[]{"l.*,ls.Value"},
                selection, selectionArgs, "No");

        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                list.add(new Locomotive(cursor));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Returns a default-constructed Locomotive, not null, when no row has this No; if several rows
     * match, only the first is used. The projection is null here, unlike queryLocomotives, so no
     * ls.Value column is requested.
     */
    public static Locomotive getLocomotiveByNo(String no) {
        Locomotive result = new Locomotive();
        Cursor cursor = ContextHelper.getAppContext().getContentResolver().query(MRailsEntityTypes.LocomotivesCode.getContentUri(),
                null,
                "No = ?", new String[]{no}, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = new Locomotive(cursor);
            }
            cursor.close();
        }

        return result;
    }

    public static List<TrainCar> queryTrainCars(String selection, String[] selectionArgs) {
        List<TrainCar> list = new ArrayList<>();
        // Rows are sorted by Id.
        Cursor cursor = ContextHelper.getAppContext().getContentResolver().query(MRailsEntityTypes.TrainCarsCode.getContentUri(), null, selection, selectionArgs, "Id");

        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                list.add(new TrainCar(cursor));
            }
            cursor.close();
        }
        return list;
    }

    public static void updateTrainCar(TrainCar trainCar) {
        // Matches the row by the train car's Id; the provider's updated-row count is dropped.
        ContextHelper.getAppContext().getContentResolver().update(MRailsEntityTypes.TrainCarsCode.getContentUri(), trainCar.getContentValues(), "Id = ?", new String[]{String.valueOf(trainCar.getId())});
    }

    public static List<Dictionary> queryDictionaries(String selection, String[] selectionArgs) {
        List<Dictionary> list = new ArrayList<>();
        // Rows are sorted by Value.
        Cursor cursor = ContextHelper.getAppContext().getContentResolver().query(MRailsEntityTypes.DictionariesCode.getContentUri(), null, selection, selectionArgs, "Value");

        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                list.add(new Dictionary(cursor));
            }
            cursor.close();
        }
        return list;
    }

    public static List<Defect> queryDefects(String selection, String[] selectionArgs) {
        List<Defect> list = new ArrayList<>();
        Cursor cursor = ContextHelper.getAppContext().getContentResolver().query(MRailsEntityTypes.DefectsCode.getContentUri(), null, selection, selectionArgs, null);

        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                list.add(new Defect(cursor));
            }
            cursor.close();
        }
        return list;
    }


    /**
     * Returns only column 0, the distinct location names. The selection ends in an unbalanced ")
     * GROUP BY (", which closes only if the provider wraps the selection in its own parentheses: a
     * null selection becomes "1) GROUP BY (LocationName", and "Type = ?" becomes "Type = ?) GROUP
     * BY (LocationName".
     */
    public static List<String> queryDefectLocations(String selection, String[] selectionArgs) {
        List<String> list = new ArrayList<>();
        // the GROUP BY clause is smuggled in through the selection string; no selection lists all
        Cursor cursor = ContextHelper.getAppContext().getContentResolver().query(MRailsEntityTypes.DefectsCode.getContentUri(), new String[]{"DISTINCT LocationName"}, (TextUtils.isEmpty(selection) ? "1" : selection) + ") GROUP BY (LocationName", selectionArgs, null);

        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
            cursor.close();
        }
        return list;
    }

    public static List<Product> queryProducts(String selection, String[] selectionArgs) {
        List<Product> list = new ArrayList<>();
        // The "*" projection requests all columns, like a null one; rows are sorted by Name.
        Cursor cursor = ContextHelper.getAppContext().getContentResolver().query(MRailsEntityTypes.ProductsCode.getContentUri(), new String[]{"*"}, selection, selectionArgs, "Name");

        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                list.add(new Product(cursor));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * The count(1) projection makes the provider return one row holding the number of matches.
     * Returns -1 when the cursor is null, has no row, or that value is null, so -1 marks a failed
     * count and 0 a real empty result.
     */
    public static long countEntities(MRailsEntityTypes typeCode, String selection, String[] selectionArgs)
    {
        Cursor cursor = ContextHelper.getAppContext().getContentResolver().query(typeCode.getContentUri(), new String[]{"count(1)"}, selection, selectionArgs, null);

        long result = -1;
        if (cursor != null) {
            if(cursor.moveToFirst() && !cursor.isNull(0)) {
                result = cursor.getLong(0);
            }
            cursor.close();
        }
        return result;
    }



    /**
     * Returns an Object of one of two kinds: an Integer row count when an update by LocalId
     * changed rows, or the Uri from insert, which may be null. Callers must check which they got.
     * A null document throws NullPointerException, and a null or empty type throws
     * IllegalArgumentException before anything is written.
     */
    public static Object saveDocument2(Document doc) {
        if (doc == null)
            throw new NullPointerException("saveDocument(doc) doc is null");
        if (doc.getType() == null || doc.getType().equals(""))
            throw new IllegalArgumentException("Doc not have type ! ");

        boolean update = true;
        // Getting a new id, stamping the creation date and choosing insert all happen only when
        // the document looks unsaved: a date before 10 ms past the epoch, or no creator. A
        // document that already has both is updated by its LocalId, or inserted when no row has
        // that LocalId yet (a new document that came with its creator and date).
        if (doc.getCreateDate() == null || doc.getCreateDate().getTime() < 10 || doc.getCreateBy() == null) {
            // An empty or missing LocalId gets a new one; either way the row is new and inserted.
            if (doc.getLocalId() == null || doc.getLocalId().equals(""))
                doc.setLocalId(Document.CreateNewDocumentID());
            update = false;

            // The creation date is stamped with the current time even if a date older than 10 ms
            // was present. createBy is set only when a current user is loaded; otherwise it stays
            // null, so a later save of the same object takes this branch again and restamps the
            // date.
            doc.setCreateDate(new Date(System.currentTimeMillis()));
            if (UserContext.loadCurrentUser() != null)
                doc.setCreateBy(UserContext.loadCurrentUser().getLogin());
        }

        PsLog.debug("saveDocument", "Start insert");
        Uri inserted;
        if (update) {
            // Objects.toString turns a null LocalId into the text "null" for the selection
            // argument.
            int updated = ContextHelper.getAppContext().getContentResolver().update(
                    MRailsEntityTypes.DocumentsCode.getContentUri(),
                    doc.getContentValues(), "LocalId=?", new String[]{Objects.toString(doc.getLocalId())});
            // A positive count is returned boxed as Integer. A count of 0 falls through to the
            // insert below, so a document with creator and date but no stored row is inserted.
            if (updated > 0)
                return updated;
        }
        // Reached both for documents treated as unsaved and for updates that matched no row.
        inserted = ContextHelper.getAppContext().getContentResolver().insert(MRailsEntityTypes.DocumentsCode.getContentUri(), doc.getContentValues());
        if (inserted == null)
            PsLog.debug("saveDocument", "Inserted uri is null");
        else
            PsLog.debug("saveDocument", "Inserted uri:" + inserted.toString());
        return inserted;
    }

    public static List<Document> queryDocuments(String selection, String[] selectionArgs) {
        // An empty orderBy requests no sort, and a null projection requests all columns.
        return queryDocumentsWithColumns(selection, selectionArgs, "", null);
    }

    public static List<Document> queryDocumentsSorted(String selection, String[] selectionArgs, String orderBy) {
        return queryDocumentsWithColumns(selection, selectionArgs, orderBy, null);
    }

    /**
     * The projection is passed to the provider as given; null means all columns.
     */
    public static List<Document> queryDocumentsWithColumns(String selection, String[] selectionArgs, String orderBy, String[] projection) {
        List<Document> list = new ArrayList<>();
        Cursor cursor = ContextHelper.getAppContext().getContentResolver().query(MRailsEntityTypes.DocumentsCode.getContentUri(), projection, selection, selectionArgs, orderBy);

        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                list.add(new Document(cursor));
            }
            cursor.close();
        }
        return list;
    }

    public static int deleteDocuments(String selection, String[] selectionArgs) {
        // Returns the number of rows the provider reports deleted.
        return ContextHelper.getAppContext().getContentResolver().delete(MRailsEntityTypes.DocumentsCode.getContentUri(), selection, selectionArgs);
    }

    /**
     * Uses the application context when one is available and falls back to the given context when
     * getAppContext returns null or throws; the exception is printed and not rethrown.
     * fallbackContext must be non-null whenever no application context exists. Column 0 becomes
     * the key and column 1 the value, and rows with either null are skipped. Rows are read in Id
     * order, so a later row with the same key overwrites an earlier one.
     */
    public static Map<String, String> querySettings(String selection, String[] selectionArgs, Context fallbackContext) {
        Map<String, String> map = new HashMap<>();
        Context context = fallbackContext;

        try {
            if (ContextHelper.getAppContext() != null)
                context = ContextHelper.getAppContext();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        Cursor cursor = context.getContentResolver().query(MRailsEntityTypes.SettingsCode.getContentUri(), null, selection, selectionArgs, "Id");

        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                if (!cursor.isNull(0) && !cursor.isNull(1))
                    map.put(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
        }
        return map;
    }

    /**
     * Returns null both when there is no application context, which is logged, and when no row has
     * this Id.
     */
    public static Setting getSetting(String id) {
        Setting setting = null;
        Context context = ContextHelper.getAppContext();
        if (context != null) {
            Cursor cursor;

            cursor = ContextHelper.getAppContext().getContentResolver().query(MRailsEntityTypes.SettingsCode.getContentUri(), null, "Id = ?", new String[]{id}, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    setting = new Setting(cursor);
                }
                cursor.close();
            }
        }
        else
            PsLog.debug("getSetting","appContext is null");
        return setting;
    }

    public static void saveSetting(String id, String value) {
        // The capacity of 3 matches the three values put below. ModifyDate is stored as epoch
        // milliseconds. The call is always an insert, so what happens to an existing Id is up to
        // the provider.
        ContentValues cv = new ContentValues(3);
        cv.put("Id", id);
        cv.put("Value", value);
        cv.put("ModifyDate", DateHelpers.now().getTime());
        ContextHelper.getAppContext().getContentResolver().insert(MRailsEntityTypes.SettingsCode.getContentUri(), cv);
    }

    public static List<TrainSchedule> queryTrainSchedules(String selection, String[] selectionArgs) {
        List<TrainSchedule> list = new ArrayList<>();
        // No sort order is passed, so row order comes from the provider.
        Cursor cursor = ContextHelper.getAppContext().getContentResolver().query(MRailsEntityTypes.TrainScheduleCode.getContentUri(), null, selection, selectionArgs, null);

        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                list.add(new TrainSchedule(cursor));
            }
            cursor.close();
        }
        return list;
    }

    public static void updateTrainSchedules(ContentValues cv, String selection, String[] selectionArgs) {
        // Both the values and the row filter come from the caller; the updated-row count is
        // dropped.
        ContextHelper.getAppContext().getContentResolver().update(MRailsEntityTypes.TrainScheduleCode.getContentUri(), cv, selection, selectionArgs);
    }

    public static Uri insertTrainSchedule(TrainSchedule trainSchedule) {
        // Returns the provider's Uri for the new row, or whatever the provider gives on failure.
        return ContextHelper.getAppContext().getContentResolver().insert(MRailsEntityTypes.TrainScheduleCode.getContentUri(), trainSchedule.getContentValues());
    }

    /**
     * Returns a WosDocument built from the first matching row only, or null when the cursor is
     * null or empty.
     */
    public static WosDocument queryWosDocument(String selection, String[] selectionArgs) {
        Cursor cursor;
        WosDocument wos = new WosDocument();

        cursor = ContextHelper.getAppContext().getContentResolver().query(MRailsEntityTypes.WosDocumentCode.getContentUri(), null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                wos = new WosDocument(cursor);
                cursor.close();
                return wos;
            }
            cursor.close();
        }
        return null;
    }
    public static List<WosDocument> queryAllWosDocuments() {
        Cursor cursor;
        List<WosDocument> list = new ArrayList<>();
        // No selection or sort order, so every row is returned in provider order.
        cursor = ContextHelper.getAppContext().getContentResolver().query(MRailsEntityTypes.WosDocumentCode.getContentUri(), null, null, null, null);
        if (cursor != null) {
            for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                list.add(new WosDocument(cursor));
            }
            cursor.close();
        }

        return list;
    }

    /**
     * The single document is wrapped in a one-element array so it goes through bulkInsert. A null
     * document throws NullPointerException before the provider is called.
     */
    public static void insertWosDocuments(WosDocument newDocument) {

        if (newDocument == null)
            throw new NullPointerException("wosDocument is null");

        ContentValues[] contentValues = new ContentValues[]{newDocument.getContentValues()};
        ContextHelper.getAppContext().getContentResolver().bulkInsert(MRailsEntityTypes.WosDocumentCode.getContentUri(), contentValues);
    }




    /**
     * Any exception from the query or from building a DownloadFile is printed and swallowed, and
     * the method returns the rows read so far. The list is reversed before returning, so the
     * result runs opposite to orderBy: rows with Ids 1, 2, 3 under orderBy "Id" come back as 3, 2,
     * 1.
     */
    static public List<DownloadFile> queryDownloadFilesSorted(String selection, String[] selectionArgs, String orderBy) {
        List<DownloadFile> list = new ArrayList<>();
        try {
            Cursor cursor = ContextHelper.getAppContext().getContentResolver().query(MRailsEntityTypes.DownloadFileCode.getContentUri(), null, selection, selectionArgs, orderBy);
            if (cursor != null) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    list.add(new DownloadFile(cursor));
                }
                cursor.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        Collections.reverse(list);
        return list;
    }

    static public List<DownloadFile> queryDownloadFiles(String selection, String[] selectionArgs) {
        // With a null orderBy the provider's own order is used, and the result is still reversed.
        return queryDownloadFilesSorted(selection, selectionArgs, null);
    }

    /**
     * Runs one query per DownloadDocumentType value, filtered on DocumentType equal to that type's
     * getType(), and takes the count from cursor.getCount(). Types with no rows are left out, and
     * the pairs keep enum declaration order. If three types exist and only two have files, the
     * result holds two pairs.
     */
    static public List<Pair<DownloadDocumentType, Integer>> countDownloadFilesByType() {
        List<DownloadDocumentType> types = Arrays.asList(DownloadDocumentType.values());
        List<Pair<DownloadDocumentType, Integer>> result = new ArrayList<>();

        for (DownloadDocumentType type : types) {
            Cursor cursor = ContextHelper.getAppContext().getContentResolver().query(MRailsEntityTypes.DownloadFileCode.getContentUri(), null,
                    "DocumentType = ?", new String[]{type.getType()}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0)
                    result.add(new Pair(type, cursor.getCount()));
                cursor.close();
            }
        }
        return result;
    }

    static public void updateDownloadFile(DownloadFile file) {
        // Matches the row by the file's Id; the updated-row count is dropped.
        ContextHelper.getAppContext().getContentResolver().update(MRailsEntityTypes.DownloadFileCode.getContentUri(), file.getContentValues(), "Id = ?", new String[]{String.valueOf(file.getId())});
    }

    static public Uri insertDownloadFile(DownloadFile file) {
        // Returns the provider's Uri for the inserted file row.
        return ContextHelper.getAppContext().getContentResolver().insert(MRailsEntityTypes.DownloadFileCode.getContentUri(), file.getContentValues());
    }

    public static int deleteDownloadFile(long id) {
        // Returns how many rows with this Id the provider deleted.
        return ContextHelper.getAppContext().getContentResolver().delete(MRailsEntityTypes.DownloadFileCode.getContentUri(), "Id = ?", new String[]{String.valueOf(id)});
    }

    public static void updateDocumentAttachment(DocumentAttachment doc) {
        // An attachment row is identified by the pair AttachmentId and DocumentId together; the
        // updated-row count is dropped.
        ContextHelper.getAppContext().getContentResolver().update(MRailsEntityTypes.DocumentAttachmentFileCode.getContentUri(), doc.getContentValues(), "AttachmentId=? and DocumentId=?",
                new String[]{doc.getAttachmentId(), doc.getDocumentId()});
    }

    /**
     * Returns the first row matching both ids, or null when none matches or the cursor is null.
     */
    public static DocumentAttachment getDocumentAttachment(String AttachmentId, String DokumentId) {
        Cursor cursor;
        DocumentAttachment attachment = null;

        cursor = ContextHelper.getAppContext().getContentResolver().query(MRailsEntityTypes.DocumentAttachmentFileCode.getContentUri(), null,
                "AttachmentId=? and DocumentId=?", new String[]{AttachmentId, DokumentId}, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                attachment = new DocumentAttachment(cursor);
            }
            cursor.close();
        }

        return attachment;
    }


    static public List<DocumentAttachment> queryDocumentAttachments(String selection, String[] selectionArgs) {
        // A null orderBy leaves row order to the provider.
        return queryDocumentAttachmentsSorted(selection, selectionArgs, null);
    }

    /**
     * Exceptions are printed and swallowed as in queryDownloadFilesSorted, but the list is
     * returned in cursor order, not reversed.
     */
    static public List<DocumentAttachment> queryDocumentAttachmentsSorted(String selection, String[] selectionArgs, String orderBy) {
        List<DocumentAttachment> list = new ArrayList<>();
        try {
            Cursor cursor = ContextHelper.getAppContext().getContentResolver().query(MRailsEntityTypes.DocumentAttachmentFileCode.getContentUri(), null, selection, selectionArgs, orderBy);
            if (cursor != null) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    list.add(new DocumentAttachment(cursor));
                }
                cursor.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }

    public static int deleteDocumentAttachments(String selection, String[] selectionArgs) {
        // Returns the number of attachment rows the provider deleted.
        return ContextHelper.getAppContext().getContentResolver().delete(MRailsEntityTypes.DocumentAttachmentFileCode.getContentUri(), selection, selectionArgs);
    }

    public enum MRailsEntityTypes {
        DocumentsCode(1, "Document"),
        StationsCode(4, "Station"),
        WorkersCode(5, "Worker"),
        LocomotivesCode(6, "Locomotive"),
        DictionariesCode(7, "Dictionary"),
        TrainCarsCode(8, "TrainCar"),
        DefectsCode(9, "Defect"),
        TracksCode(10, "Track"),
        ProductsCode(11, "Product"),
        WorkDevicesCode(12, "WorkDevice"),
        TrainScheduleCode(13, "TrainSchedule"),
        TrainRouteCode(14, "TrainRoute"),
        WosDocumentCode(15, "WosDocument"),
        SidingsDocumentCode(16, "SidingDocument"),
        SidingDocumentAttachmentsCode(17, "SidingDocumentAttachments"),
        NewsletterDocumentCode(18, "NewsletterDocument"),
        NewsletterDocumentAttachmentsCode(19, "NewsletterDocumentAttachments"),
        DownloadFileCode(20, "DownloadFile"),
        DocumentAttachmentFileCode(21, "DocumentAttachment"),
        CompositionsCode(30, "Composition"),
        CompositionItemsCode(31, "CompositionItem"),
        SettingsCode(99, "Settings"),
        DocumentIdCode(101, "Document"),
        StationIdCode(104, "Station"),
        WorkerIdCode(105, "Worker"),
        LocomotiveIdCode(106, "Locomotive"),
        DictionaryIdCode(107, "Dictionary"),
        DocumentsByTypeCode(201, "Document"),

        //------Special--------
        SynchronizeAll(301, "SynchronizeAll");


        /**
         * Filled once in the static block after all constants exist. Every code is distinct, so no
         * entry overwrites another.
         */
        private static Map<Integer, MRailsEntityTypes> typesByCode = new HashMap<>();

        static {
            for (MRailsEntityTypes type : MRailsEntityTypes.values()) {
                typesByCode.put(type.getCode(), type);
            }
        }

        private final int code;
        private String label;

        private MRailsEntityTypes(int code, String label) {
            this.label = label;
            this.code = code;
        }

        public static MRailsEntityTypes findByCode(int code) {
            // Returns null for a code no constant uses.
            return typesByCode.get(code);
        }

        public int getCode() {
            return code;
        }

        public String getLabel() {
            return this.label;
        }

        /**
         * The '#' matches the numeric-wildcard syntax of Android's UriMatcher. SynchronizeAll,
         * with code 301, falls in the over-200 range and gives "synchronizeall/type/#".
         */
        public String getPathSegment() {
            if (this.code > 200)
                return this.label.toLowerCase() + "/type/#";
            else if (this.code > 100)
                return this.label.toLowerCase() + "/#";
            else
                return this.label.toLowerCase();
        }

        public Uri getContentUri() {
            return Uri.parse("content://pl.melrito.railsmobile.provider/" + this.getPathSegment());
        }

        /**
         * Uses the same code ranges as getPathSegment. The lower-cased label is appended directly
         * after "provider" with no separator, so DocumentIdCode gives
         * "vnd.android.cursor.item/pl.melrito.railsmobile.providerdocument".
         */
        public String getMimeType() {
            if (this.code > 200)
                return "vnd.android.cursor.dir/pl.melrito.railsmobile.provider" + this.label.toLowerCase() + "/type";
            else if (this.code > 100)
                return "vnd.android.cursor.item/pl.melrito.railsmobile.provider" + this.label.toLowerCase();
            else
                return "vnd.android.cursor.dir/pl.melrito.railsmobile.provider" + this.getPathSegment();
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

}
