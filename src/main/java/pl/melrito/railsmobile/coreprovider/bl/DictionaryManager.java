/*
 * Gives static access to the local dictionary tables (locomotives, train cars, stations, workers,
 * defects, products, train schedules, WOS documents, downloaded files), with every read and write
 * going through ContentResolverHelper. Most finders turn optional text into LIKE patterns with
 * toLikePattern and nullable Boolean filters into string flags compared with "<>", so a null
 * filter keeps all rows. Id and type lists become "in (?,?,…)" clauses via placeholders.
 * Downloaded files are matched by type, name, path or id, stored as update-or-insert and pruned by
 * age from a setting; locomotive sync is requested by broadcast.
 */
package pl.melrito.railsmobile.coreprovider.bl;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Defect;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Dictionary;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.DownloadFile;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Locomotive;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Product;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Station;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.TrainCar;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.TrainSchedule;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Worker;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.WosDocument;
import pl.melrito.railsmobile.coreprovider.enums.DownloadDocumentType;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.DateHelpers;
import pl.melrito.railsmobile.coreprovider.helpers.FilterBuilder;

/**
 * Menadzer odpowiedzialny za zarządzanie slownikami
 */
public class DictionaryManager {

    /**
     * Chooses the column findStations matches value against; the column name goes into the SQL
     * text through String.format, so only these four constants can reach the where clause.
     */
    public enum StationCode {
        UicCode("UicCode"),
        SlkCode("SlkCode"),
        PlkCode("PlkCode"),
        DeCode("DeCode");

        private String column;

        StationCode(String column) {
            this.column = column;
        }


        public String getColumn() {
            return column;
        }

    }

    /**
     * Null or empty text becomes "%", which matches any non-null value; other text is returned
     * unchanged, so it matches as a substring only if the caller puts wildcards in it.
     */
    private static String toLikePattern(final String text) {
        return (text == null || "".equals(text)) ? "%" : text;
    }

    /**
     * Builds the "?" list for an "in (...)" clause, e.g. len 3 gives "?,?,?". A len of zero or
     * less still gives a single "?", keeping the clause valid SQL.
     */
    private static String placeholders(int len) {
        if (len <= 0)
            len = 1;
        // Capacity len*2-1 is the exact length: one "?" plus a ",?" pair for each further item.
        StringBuilder sb = new StringBuilder(len * 2 - 1);
        sb.append("?");
        for (int i = 1; i < len; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }

    /**
     * Passes null for own, so ownership is not filtered.
     */
    public static List<Locomotive> findLocomotives(String numberNo, String series, Boolean isDeleted) {
        return findLocomotives(numberNo, series, null, isDeleted);
    }

    /**
     * The number is matched against both No and IdentificationNo; the l. prefixes require
     * queryLocomotives to give the locomotive table the alias l.
     */
    public static List<Locomotive> findLocomotives(String numberNo, String series, Boolean own, Boolean isDeleted) {
        // The flags are compared with "<>", so "-1" (never stored) keeps every row, "0" keeps
        // only deleted rows and "1" keeps only rows whose IsDeleted is not 1.
        String deletedFlag = "1";
        if (isDeleted == null) {
            deletedFlag = "-1";
        } else if (!isDeleted) {
            deletedFlag = "0";
        }
        // Own uses the same "<>" scheme: null gives "-1" (no filter), true gives "0" so rows with
        // Own 0 are dropped, false gives "1" so rows with Own 1 are dropped.
        String ownFlag = "1";
        if (own == null) {
            ownFlag = "-1";
        } else if (own) {
            ownFlag = "0";
        }
        String numberNo_cond = toLikePattern(numberNo);
        String series_cond = toLikePattern(series);

        return ContentResolverHelper.queryLocomotives("(l.No like ? or IdentificationNo like ?) and l.Series like ? and (l.IsDeleted <> ?) and (l.Own <> ?)", new String[]{numberNo_cond, numberNo_cond, series_cond, deletedFlag, ownFlag});
    }

    /**
     * Returns the first row for this id, or null when none exists.
     */
    public static TrainCar getTrainCarById(String id) {
        List<TrainCar> list = ContentResolverHelper.queryTrainCars("Id = ?", new String[]{id});

        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Exact match on No, not LIKE; null when no car has this number.
     */
    public static TrainCar getTrainCarByNo(String numberNo) {

        List<TrainCar> list = ContentResolverHelper.queryTrainCars("No = ?", new String[]{numberNo});

        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Passes null for own, so ownership is not filtered.
     */
    public static List<TrainCar> findTrainCars(String numberNo, String series, Boolean isDeleted) {
        return findTrainCars(numberNo, series, null, isDeleted);
    }

    public static List<TrainCar> findTrainCars(String numberNo, String series, Boolean own, Boolean isDeleted) {
        // Same flag encoding as findLocomotives, but the columns carry no table alias and only No
        // is matched.
        String deletedFlag = "1";
        if (isDeleted == null) {
            deletedFlag = "-1";
        } else if (!isDeleted) {
            deletedFlag = "0";
        }
        String ownFlag = "1";
        if (own == null) {
            ownFlag = "-1";
        } else if (own) {
            ownFlag = "0";
        }
        String numberNo_cond = toLikePattern(numberNo);
        String series_cond = toLikePattern(series);

        String where = "No like ? and Series like ? and (IsDeleted <> ?) and (Own <> ?)";
        // SQL "Series like '%'" is not true when Series is NULL, so with no series filter the rows
        // without a series are added back explicitly.
        if ("%".equals(series_cond)) {
            where = "No like ? and (Series like ? or Series is null) and (IsDeleted <> ?) and (Own <> ?)";
        }
        return ContentResolverHelper.queryTrainCars(where, new String[]{numberNo_cond, series_cond, deletedFlag, ownFlag});
    }

    /**
     * One placeholder per id, bound to ids in order, e.g. {"3","9"} gives "Id in (?,?)"; ids must
     * not be null.
     */
    public static List<TrainCar> getTrainCarsByIds(String[] ids) {
        return ContentResolverHelper.queryTrainCars(String.format("Id in (%s)", placeholders(ids.length)), ids);
    }

    public static void saveTrainCar(TrainCar tc) {
        ContentResolverHelper.updateTrainCar(tc);
    }

    /**
     * Takes the first row with no empty check, so if no locomotive has this id, list.get(0) throws
     * IndexOutOfBoundsException.
     */
    public static Locomotive getLocomotiveById(String id) {
        List<Locomotive> list = ContentResolverHelper.queryLocomotives("l.Id = ? ", new String[]{id});

        return list.get(0);
    }

    /**
     * A null number is replaced by the empty string before the lookup by number.
     */
    public static Locomotive getLocomotive(String numberNo) {
        String number = "";
        if (numberNo != null)
            number = numberNo;

        return ContentResolverHelper.getLocomotiveByNo(number);
    }

    /**
     * Builds two where clauses with matching argument arrays: the first matches Name only, the
     * second also matches the name text against DeCode.
     */
    public static List<Station> findStations(String name, StationCode code, String value, Boolean isDeleted) {
        String deletedFlag = "1";
        if (isDeleted == null) {
            deletedFlag = "-1";
        } else if (!isDeleted) {
            deletedFlag = "0";
        }

        String name_cond = toLikePattern(name);
        String value_cond = toLikePattern(value);

        String where = "Name like ? and (IsDeleted <> ?)";
        String[] params = new String[]{name_cond, deletedFlag};
        String where2 = "(Name like ? or DeCode like ?) and (IsDeleted <> ?)";
        String[] params2 = new String[]{name_cond, name_cond, deletedFlag};

        // With a code, the chosen code column must also be LIKE value; a null or empty value
        // becomes "%", which still drops rows where that column is NULL.
        if (code != null) {
            where = String.format("Name like ? and (IsDeleted <> ?) and %s like ?", code.getColumn());
            params = new String[]{name_cond, deletedFlag, value_cond};
            where2 = String.format("(Name like ? or DeCode like ?) and (IsDeleted <> ?) and %s like ?", code.getColumn());
            params2 = new String[]{name_cond, name_cond, deletedFlag, value_cond};
        }

        // The SearchDEStations resource picks the clause; each args array has exactly as many
        // entries as its clause has placeholders (2 or 3 without a code, 3 or 4 with one).
        if (!ConfigHelper.getConfig().checkResources("SearchDEStations")) {
            return ContentResolverHelper.queryStations(where, params);
        }
        return ContentResolverHelper.queryStations(where2, params2);
    }

    /**
     * Queries workers by name, then keeps only those whose Function bit mask holds at least one of
     * allowedFunctions; a null allowedFunctions or a null worker function means no worker is kept.
     */
    public static List<Worker> findWorkers(String firstName, String lastName, List<Integer> allowedFunctions, Boolean isDeleted) {

        List<Worker> filtered = new ArrayList<Worker>();

        String deletedFlag = "1";
        if (isDeleted == null) {
            deletedFlag = "-1";
        } else if (!isDeleted) {
            deletedFlag = "0";
        }

        String firstName_cond = toLikePattern(firstName);
        String lastName_cond = toLikePattern(lastName);

        // rozdzielenie frazy "imie nazwisko" na imie i nazwisko
        if (firstName_cond.equals(lastName_cond) && firstName_cond.contains(" ")) {
            // Only the first space splits, e.g. "x y z" as both names gives first "x%" and last
            // "%y z".
            firstName_cond = firstName_cond.substring(0, firstName_cond.indexOf(" ")) + "%";
            lastName_cond = "%" + lastName_cond.substring(lastName_cond.indexOf(" ") + 1);
        }

        // Three alternatives: first and last in the given order, the two swapped, and, only when
        // both patterns are still equal (one phrase with no space), either column matching the
        // phrase; the "? = ?" pair compares the two patterns inside SQL.
        List<Worker> wlist = ContentResolverHelper.queryWorkers("((FirstName like ? and LastName like ?) or (FirstName like ? and LastName like ?)  or ( ? = ? and  (FirstName like ? or LastName like ?))) and (IsDeleted <> ?)", new String[]{firstName_cond, lastName_cond, lastName_cond, firstName_cond, firstName_cond, lastName_cond, firstName_cond, lastName_cond, deletedFlag});

        // sprawdz kategorie
        if (!wlist.isEmpty()) {
            for (Worker worker : wlist) {
                Integer functions = worker.getFunction();
                if (functions != null && allowedFunctions != null) {
                    // Every bit of the allowed value must be set, e.g. functions 6 (binary 110)
                    // matches allowed 2, 4 and 6 but not 1 or 3.
                    for (int function : allowedFunctions) {
                        if ((functions & function) == function) {
                            // A worker that matches several allowed functions is added only once.
                            if (!filtered.contains(worker)) {
                                filtered.add(worker);
                            }
                        }
                    }
                }
            }
        }

        return filtered;
    }

    /**
     * Always excludes workers with IsDeleted 1 and returns null unless exactly one row matches, so
     * duplicate rows for an id also give null.
     */
    public static Worker getWorkerById(String id) {
        List<Worker> wlist = ContentResolverHelper.queryWorkers("id = ? and (IsDeleted <> ?)", new String[]{id, "1"});
        if (wlist.size() == 1)
            return wlist.get(0);
        return null;
    }

    /**
     * The one phrase is passed as both first and last name, which triggers the split or the
     * either-column branch in findWorkers.
     */
    public static List<Worker> findWorkers(String name, List<Integer> allowedFunctions, Boolean isDeleted) {
        return findWorkers(name, name, allowedFunctions, isDeleted);
    }

    /**
     * First entry with this Type and Key, or null when none.
     */
    public static Dictionary getDictionary(String type, String key) {
        List<Dictionary> list = ContentResolverHelper.queryDictionaries("Type = ? and Key = ? ", new String[]{type, key});
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * isActive maps like the deleted flags: null keeps all rows, true gives "0" to drop inactive
     * rows, false gives "1" to drop active ones. A null typeId is bound as the text "null" by
     * String.valueOf.
     */
    public static List<Defect> findDefects(Integer typeId, boolean isLocomotive, Boolean isActive, String locationName) {
        String locomotiveFlag = isLocomotive ? "1" : "0";
        String activeFlag = "-1";
        if (isActive != null) {
            if (isActive) {
                activeFlag = "0";
            } else {
                activeFlag = "1";
            }
        }

        String where = "TypeId = ? and IsLocomotive = ? and IsActive <> ?";
        String[] args = new String[]{String.valueOf(typeId), locomotiveFlag, activeFlag};
        // A location name adds an exact LocationName match; null leaves location unfiltered.
        if (locationName != null) {
            where = "TypeId = ? and IsLocomotive = ? and IsActive <> ? and LocationName = ?";
            args = new String[]{String.valueOf(typeId), locomotiveFlag, activeFlag, locationName};
        }
        return ContentResolverHelper.queryDefects(where, args);
    }

    /**
     * Returns the location strings for one defect type and vehicle kind, with IsLocomotive bound
     * as "1" or "0".
     */
    public static String[] getTypeCodes(int defectType, boolean isLocomotive) {
        String isLoc = "0";
        if (isLocomotive)
            isLoc = "1";

        List<String> codes = ContentResolverHelper.queryDefectLocations("TypeId = ? and IsLocomotive = ?", new String[]{String.valueOf(defectType), isLoc});
        return codes.toArray(new String[codes.size()]);
    }

    /**
     * Unlike the other finders, name is bound as given and not passed through toLikePattern, so
     * callers supply their own wildcards; it is matched against Name or Nhm.
     */
    public static List<Product> findProducts(String name, Boolean isDeleted) {
        String deleted = "1";
        if (isDeleted == null) {
            deleted = "-1";
        } else if (!isDeleted) {
            deleted = "0";
        }

        return ContentResolverHelper.queryProducts("(Name like ? or Nhm like ?) and IsDeleted <> ?", new String[]{name, name, deleted});
    }

    public static List<Product> findProductsByIds(String name, String[] ids) {
        // One placeholder per id, followed by the name twice.
        String[] args = Arrays.copyOf(ids, ids.length + 2);
        // Example: ids {"4","7"} give args {"4","7",name,name}, lined up with "Id in (?,?)" and
        // the two LIKE placeholders.
        args[ids.length] = name;
        args[ids.length + 1] = name;
        // Products with IsDeleted 1 are always excluded here, whatever the caller wants.
        return ContentResolverHelper.queryProducts(String.format("Id in (%s) and IsDeleted <> 1 and (Name like ? or Nhm like ?)", placeholders(ids.length)), args);
    }

    /**
     * Takes the first row with no empty check; an unknown id makes get(0) throw, whereas
     * getProduct returns null.
     */
    public static Product getProductById(String id) {
        return ContentResolverHelper.queryProducts("Id = ? ", new String[]{id}).get(0);
    }

    /**
     * The product with this id, or null when the local dictionary has none.
     */
    public static Product getProduct(String id) {
        List<Product> products = ContentResolverHelper.queryProducts("Id = ? ", new String[]{id});
        return products.isEmpty() ? null : products.get(0);
    }

    /**
     * Only sends a broadcast with the sync action from the package context; sendBroadcast returns
     * without waiting for any receiver.
     */
    public static void requestLocomotiveSync() {
        Intent intent = new Intent();
        intent.setAction("pl.melrito.railsmobile.synch.locomotive");
        ContextHelper.getPackageContext().sendBroadcast(intent);
    }

    /**
     * Updates only ConfirmationDate (as epoch milliseconds) and CreatedBy on the row with this
     * schedule's Id, writing explicit NULLs so cleared values overwrite stored ones.
     */
    public static void saveTrainSchedule(TrainSchedule trainSchedule) {
        ContentValues values = new ContentValues(2);
        if (trainSchedule.getConfirmationDate() != null) {
            values.put("ConfirmationDate", trainSchedule.getConfirmationDate().getTime());
        } else {
            values.putNull("ConfirmationDate");
        }

        if (trainSchedule.getCreatedBy() != null) {
            values.put("CreatedBy", trainSchedule.getCreatedBy());
        } else {
            values.putNull("CreatedBy");
        }

        ContentResolverHelper.updateTrainSchedules(values, "Id = ?", new String[]{String.valueOf(trainSchedule.getId())});
    }

    public static Integer insertTrainSchedule(TrainSchedule trainSchedule) {
        Uri uri = ContentResolverHelper.insertTrainSchedule(trainSchedule);
        // The new row id is parsed from the last segment of the returned Uri; a non-numeric
        // segment makes parseInt throw NumberFormatException.
        return Integer.parseInt(uri.getLastPathSegment());
    }

    /**
     * An empty train number or null date returns an empty list without querying.
     */
    public static List<TrainSchedule> getTrainSchedules(String trainNo, Date todayDate) {
        if (TextUtils.isEmpty(trainNo) || todayDate == null) {
            return new ArrayList<TrainSchedule>();
        }
        String selection = "TrainNo = ? and Date = ?";
        // Date is matched on its exact millisecond value, so todayDate must carry the same time
        // part as the stored dates.
        String[] args = new String[]{trainNo, String.valueOf(todayDate.getTime())};
        return ContentResolverHelper.queryTrainSchedules(selection, args);
    }

    public static List<WosDocument> getWosDocuments(String username) {
        List<WosDocument> resultList = new ArrayList<WosDocument>();
        List<WosDocument> documentList = ContentResolverHelper.queryAllWosDocuments();
        if (documentList.size() > 0) {
            // An empty username skips filtering and returns the helper's full list.
            if (!TextUtils.isEmpty(username)) {
                for (WosDocument document : documentList) {
                    // Dokument niepotwierdzony lub potwierdzony przez zalogowanego
                    if (TextUtils.isEmpty(document.getConfirmedBy())) {
                        resultList.add(document);
                    } else if (document.getConfirmedBy().equals(username)) {
                        resultList.add(document);
                    }
                }
                return resultList;
            } else {
                return documentList;
            }
        } else {
            return documentList;
        }
    }

    /**
     * Exact DocumentId match built with FilterBuilder.
     */
    public static WosDocument getWosDocumentByDocumentId(int documentId) {
        FilterBuilder builder = new FilterBuilder();
        builder.addEquals("DocumentId", String.valueOf(documentId));
        return ContentResolverHelper.queryWosDocument(builder.build(), builder.getArgs());
    }

    public static void saveWosDocument(WosDocument document) {
        ContentResolverHelper.insertWosDocuments(document);
    }

    public static List<DownloadFile> getDownloadFilesByTypes(String[] documentTypes) {
        return ContentResolverHelper.queryDownloadFilesSorted(String.format("DocumentType in (%s)", placeholders(documentTypes.length)), documentTypes, "DownloadDate");
    }

    public static DownloadFile getLastOpenedDownloadFile(String documentType) {
        // queryDownloadFilesSorted reverses the ascending LastOpenDate order, so the first row
        // returned is the last opened.
        List<DownloadFile> lst = ContentResolverHelper.queryDownloadFilesSorted("DocumentType = ? and LastOpenDate is not null", new String[]{documentType}, "LastOpenDate");
        if (lst != null && lst.size() > 0) {
            return lst.get(0);
        }
        return null;
    }

    /**
     * SQL filters only by FileName through addLike; the loop then returns the first row, in
     * DownloadDate order, whose DocumentType equals documentType.getType(), or null when none has
     * that type.
     */
    public static DownloadFile getDownloadFile(DownloadDocumentType documentType, String fileName) {
        FilterBuilder builder = new FilterBuilder();
        builder.addLike("FileName", fileName);
        List<DownloadFile> lst = ContentResolverHelper.queryDownloadFilesSorted(builder.build(), builder.getArgs(), "DownloadDate");
        if (lst != null && lst.size() > 0) {
            for (DownloadFile df : lst) {
                if (df.getDocumentType().equals(documentType.getType())) {
                    return df;
                }

            }
        }
        return null;
    }

    /**
     * Matches FilePath through addLike and returns the first row in DownloadDate order, or null.
     */
    public static DownloadFile getDownloadFileByPath(String content) {
        FilterBuilder builder = new FilterBuilder();
        builder.addLike("FilePath", content);
        List<DownloadFile> lst = ContentResolverHelper.queryDownloadFilesSorted(builder.build(), builder.getArgs(), "DownloadDate");
        if (lst != null && lst.size() > 0) {
            return lst.get(0);
        }
        return null;
    }

    /**
     * Exact Id match; null when no row has it.
     */
    public static DownloadFile getDownloadFileById(long id) {
        FilterBuilder builder = new FilterBuilder();
        builder.addEquals("Id", String.valueOf(id));
        List<DownloadFile> lst = ContentResolverHelper.queryDownloadFiles(builder.build(), builder.getArgs());
        if (lst != null && lst.size() > 0) {
            return lst.get(0);
        }
        return null;
    }

    public static List<Pair<DownloadDocumentType, Integer>> getDownloadStats() {
        return ContentResolverHelper.countDownloadFilesByType();
    }

    public static void deleteDownloadFile(long fileId) {
        ContentResolverHelper.deleteDownloadFile(fileId);
    }

    /**
     * The cutoff is now minus the RemoveDownloadFileAfterDays setting in days; a missing or zero
     * setting falls back to 30.
     */
    public static void removeOldDownloadFiles() {
        Integer removeAfterDays = SettingsManager.getIntegerSetting("RemoveDownloadFileAfterDays");
        if (removeAfterDays == null || removeAfterDays == 0)
            removeAfterDays = 30;
        Date currentDate = DateHelpers.addDays(new Date(), -removeAfterDays);

        FilterBuilder builder = new FilterBuilder();
        // DownloadDate is compared as epoch milliseconds, so with 30 days any file downloaded more
        // than 30 days ago qualifies.
        builder.addLessThan("DownloadDate", String.valueOf(currentDate.getTime()));
        List<DownloadFile> lst = ContentResolverHelper.queryDownloadFiles(builder.build(), builder.getArgs());

        // Each old file goes to FileManager.deleteDownloadedFile.
        for (DownloadFile file : lst) {
            FileManager.deleteDownloadedFile(file);
        }
    }

    public static void saveDownloadFile(DownloadFile attachment) {
        ContentResolverHelper.updateDownloadFile(attachment);
    }

    /**
     * Update-or-insert keyed on DocumentType, FileName and DocumentName; the returned value is the
     * row id in both cases.
     */
    public static long storeDownloadFile(DownloadFile file) {
        // An empty DocumentName matches a stored empty or missing one.
        List<DownloadFile> existing = ContentResolverHelper.queryDownloadFiles(
                "DocumentType = ? and FileName = ? and ifnull(DocumentName, '') = ?",
                new String[]{file.getDocumentType(), file.getFileName(),
                        TextUtils.isEmpty(file.getDocumentName()) ? "" : file.getDocumentName()});


        // On a match the passed file takes the existing row's id with setId, so it is changed in
        // place before the update.
        if (existing != null && existing.size() > 0) {
            file.setId(existing.get(0).getId());
            ContentResolverHelper.updateDownloadFile(file);
            return file.getId();
        }

        // New rows get their id from the last segment of the insert Uri; a non-numeric segment
        // makes parseLong throw NumberFormatException.
        Uri uri = ContentResolverHelper.insertDownloadFile(file);
        return Long.parseLong(uri.getLastPathSegment());
    }
}
