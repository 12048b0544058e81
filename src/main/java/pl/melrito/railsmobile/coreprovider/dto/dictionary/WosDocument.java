/*
 * Holds one document record that arrives through Gson (the @Expose/@SerializedName fields), is
 * written to a database row by getContentValues and rebuilt from a Cursor by column position. The
 * Cursor constructor reads by index, so a query feeding it must return columns in this order: Id,
 * DocumentId, DownloadDate, DocumentNumber, CreatedDate, ModifiedDate, FileName, FileType,
 * FileSize, FilePath, ConfirmationDate, ConfirmedBy. Dates cross that boundary as epoch
 * milliseconds. The other methods derive values from the same fields: a version category from two
 * in-memory flags, the later of two timestamps, parts of the file name, and comparisons between
 * two instances.
 */
package pl.melrito.railsmobile.coreprovider.dto.dictionary;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

public class WosDocument {
    /**
     * Constants for getSourceType's return value; SOURCE retention means the annotation only marks
     * int values in source and is dropped from class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VersionType {
        int NEWFILE = 1;
        int DOWNLOAD = 2;
        int LATEST = 3;
    }

    /**
     * DocumentId and DownloadDate are private, so outside code reaches them only through their
     * accessors, while the other mapped fields are public.
     */
    @Expose
    @SerializedName(value = "DocumentId")
    private int DocumentId;
    @Expose
    @SerializedName(value = "DownloadDate")
    private Date DownloadDate;
    public boolean IsDownload = true;
    public boolean IsNewVersion;
    @Expose
    @SerializedName(value = "DocumentNumber")
    public String DocumentNumber;
    @Expose
    @SerializedName(value = "IsDeleted")
    public boolean IsDeleted;
    @Expose
    @SerializedName(value = "CreatedDate")
    public Date CreatedDate;
    @Expose
    @SerializedName(value = "ModifiedDate")
    public Date ModifiedDate;
    @Expose
    @SerializedName(value = "FileName")
    public String FileName;
    @Expose
    @SerializedName(value = "FileType")
    public String FileType;
    @Expose
    @SerializedName(value = "FileSize")
    public int FileSize;
    @Expose
    @SerializedName(value = "FilePath")
    public String FilePath;

    @Expose
    @SerializedName(value = "Id")
    public int Id;
    @Expose
    @SerializedName(value = "ConfirmedDate")
    public Date ConfirmedDate;
    @Expose
    @SerializedName(value = "ConfirmedBy")
    public String ConfirmedBy;

    @VersionType
    public int getSourceType() {
        // Whenever IsNewVersion is set the answer is DOWNLOAD regardless of IsDownload; otherwise
        // IsDownload picks LATEST (true) or NEWFILE (false), so the defaults true/false give
        // LATEST.
        if(isDownload() && isNewVersion()) {
            return VersionType.DOWNLOAD;
        }
        else if(isDownload() && !isNewVersion()) {
            return VersionType.LATEST;
        }
        else if(!isDownload() && isNewVersion()) {
            return VersionType.DOWNLOAD;
        }
        else {
            return VersionType.NEWFILE;
        }

    }

    /**
     * Make {@link ContentValues} from this object
     */
    public ContentValues getContentValues() {
        // Keys are the table's column names, and ConfirmedDate goes under ConfirmationDate. Each
        // date is stored as epoch milliseconds from getTime(), and a null date is written as an
        // explicit SQL null rather than left out, so an update with these values clears the
        // column.
        ContentValues cvalues = new ContentValues(10);
        cvalues.put("Id", getId());
        cvalues.put("DocumentId", getDocumentId());
        if(getDownloadDate() != null) {
            cvalues.put("DownloadDate",  getDownloadDate().getTime());
        }
        else {
            cvalues.putNull("DownloadDate");
        }
        cvalues.put("DocumentNumber", getDocumentNumber());
        if(getCreatedDate() != null) {
            cvalues.put("CreatedDate",  getCreatedDate().getTime());
        }
        else {
            cvalues.putNull("CreatedDate");
        }
        if(getModifiedDate() != null) {
            cvalues.put("ModifiedDate",  getModifiedDate().getTime());
        }
        else {
            cvalues.putNull("ModifiedDate");
        }
        cvalues.put("FileName", getFileName());
        cvalues.put("FileType", getFileType());
        cvalues.put("FileSize", getFileSize());
        cvalues.put("FilePath", getFilePath());
        if(getConfirmedDate() != null) {
            cvalues.put("ConfirmationDate",  getConfirmedDate().getTime());
        }
        else {
            cvalues.putNull("ConfirmationDate");
        }
        // An empty ConfirmedBy is also stored as null, so "" does not survive a round trip: the
        // Cursor constructor skips the null column and the field reads back null.
        if(!TextUtils.isEmpty(getConfirmedBy())) {
            cvalues.put("ConfirmedBy", getConfirmedBy());
        }
        else {
            cvalues.putNull("ConfirmedBy");
        }

        return cvalues;
    }

    public WosDocument() {
    }

    /**
     * Each column is checked for SQL null first, so a null column leaves the field at its default
     * (0 for the ints, null for strings and dates, IsDownload still true) rather than passing null
     * through getInt or getLong.
     */
    public WosDocument(Cursor c) {
        if (!c.isNull(0)) {
            setId(c.getInt(0));
        }

        if (!c.isNull(1)) {
            setDocumentId(c.getInt(1));
        }

        if (!c.isNull(2)) {
            setDownloadDate(new Date(c.getLong(2)));
        }

        if (!c.isNull(3)) {
            setDocumentNumber(c.getString(3));
        }

        if (!c.isNull(4)) {
            setCreatedDate(new Date(c.getLong(4)));
        }

        if (!c.isNull(5)) {
            setModifiedDate(new Date(c.getLong(5)));
        }

        if (!c.isNull(6)) {
            setFileName(c.getString(6));
        }

        if (!c.isNull(7)) {
            setFileType(c.getString(7));
        }

        if (!c.isNull(8)) {
            setFileSize(c.getInt(8));
        }

        if (!c.isNull(9)) {
            setFilePath(c.getString(9));
        }

        if (!c.isNull(10)) {
            setConfirmedDate(new Date(c.getLong(10)));
        }

        if (!c.isNull(11)) {
            setConfirmedBy(c.getString(11));
        }
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getDocumentId() {
        return DocumentId;
    }

    public void setDocumentId(int documentId) {
        DocumentId = documentId;
    }

    public Date getDownloadDate() {
        return DownloadDate;
    }

    public void setDownloadDate(Date downloadDate) {
        DownloadDate = downloadDate;
    }

    public String getDocumentNumber() {
        return DocumentNumber;
    }

    public void setDocumentNumber(String documentNumber) {
        DocumentNumber = documentNumber;
    }

    public boolean isDeleted() {
        return IsDeleted;
    }

    public void setDeleted(boolean deleted) {
        IsDeleted = deleted;
    }

    public Date getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(Date createdDate) {
        CreatedDate = createdDate;
    }

    public Date getModifiedDate() {
        return ModifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        ModifiedDate = modifiedDate;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getFileType() {
        return FileType;
    }

    public void setFileType(String fileType) {
        FileType = fileType;
    }

    public int getFileSize() {
        return FileSize;
    }

    public void setFileSize(int fileSize) {
        FileSize = fileSize;
    }

    public String getFilePath() {
        return FilePath;
    }

    public void setFilePath(String filePath) {
        FilePath = filePath;
    }

    public boolean isDownload() {
        return IsDownload;
    }

    public void setDownload(boolean download) {
        IsDownload = download;
    }

    public void setNewVersion(boolean newVersion) {
        IsNewVersion = newVersion;
    }

    public boolean isNewVersion() {
        return IsNewVersion;
    }

    public Date getConfirmedDate() {
        return ConfirmedDate;
    }

    public void setConfirmedDate(Date ConfirmationDate) {
        this.ConfirmedDate = ConfirmationDate;
    }

    public String getConfirmedBy() {
        return ConfirmedBy;
    }

    public void setConfirmedBy(String ConfirmedBy) {
        this.ConfirmedBy = ConfirmedBy;
    }

    /**
     * Returns ModifiedDate only when it is set and strictly later than CreatedDate; equal
     * timestamps or a null ModifiedDate fall back to CreatedDate, which may itself be null.
     */
    public Date getLatestDate() {
        if (ModifiedDate != null && ModifiedDate.after(CreatedDate)) {
            return ModifiedDate;
        }

        return CreatedDate;
    }

    /**
     * A non-empty FilePath is what counts here; this is independent of DownloadDate, which
     * isFileDownloaded checks instead.
     */
    public boolean isFileOnDevice() {
        return !TextUtils.isEmpty(getFilePath());
    }

    public boolean isFileDownloaded() {
        return DownloadDate != null;
    }

    public String getFileNameWithoutExtension() {
        String fileName = getFileName();
        if (TextUtils.isEmpty(fileName))
            return "";
        // lastIndexOf keeps earlier dots in the base name: "report.v2.pdf" gives "report.v2", and
        // ".hidden" gives an empty string.
        int dotPos = fileName.lastIndexOf('.');
        if (dotPos != -1)
            return fileName.substring(0, dotPos);
        return fileName;
    }

    public String getFileExtension() {
        String fileName = getFileName();
        if (TextUtils.isEmpty(fileName))
            return "";
        // Takes the text after the last dot: "report.v2.pdf" gives "pdf", a trailing dot as in
        // "notes." gives "", and a name with no dot also gives "".
        int dotPos = fileName.lastIndexOf('.');
        if (dotPos != -1)
            return fileName.substring(dotPos + 1);
        return "";
    }

    /**
     * True when the other document's latest date is the same as or later than this one's, meaning
     * this copy is not newer; the same instance gives true, and null or a different runtime class
     * gives false before any date is read.
     */
    public boolean compareDocumentDate(WosDocument document) {
        if (this == document) return true;
        if (document == null || getClass() != document.getClass()) return false;

        Date thisDate = this.getLatestDate();
        Date otherDate = document.getLatestDate();

        return otherDate.after(thisDate) || otherDate.equals(thisDate);
    }

    /**
     * Field-by-field check that skips Id, DownloadDate, FilePath and the two flags. Dates are
     * compared null-safely, and so is ConfirmedBy, but a null DocumentNumber, FileName or FileType
     * on this object throws.
     */
    public boolean compareDocuments(WosDocument document) {
        return DocumentId == document.DocumentId && DocumentNumber.equals(document.DocumentNumber)
                        && IsDeleted == document.IsDeleted && sameDate(CreatedDate, document.CreatedDate)
                        && sameDate(ModifiedDate, document.ModifiedDate) && FileName.equals(document.FileName)
                        && FileType.equals(document.FileType) && FileSize == document.FileSize
                        && sameDate(ConfirmedDate, document.ConfirmedDate) && TextUtils.equals(ConfirmedBy, document.ConfirmedBy);
    }

    // Null-safe comparison of date values
    private static boolean sameDate(Date first, Date second) {
        return first == null ? second == null : first.equals(second);
    }

    @Override
    public int hashCode() {
        // Combines only DocumentId and DocumentNumber by addition, so DocumentId 5 with a null
        // DocumentNumber hashes to 5, and two records differing only in file fields share a hash.
        int result = DocumentId;
        result = result + (DocumentNumber != null ? DocumentNumber.hashCode() : 0);
        return result;
    }
}
