/*
 * Carries the metadata of one file attached to a document, linked by DocumentId, and moves it
 * between JSON, a positional database row and ContentValues. Gson fills the exposed fields, the
 * Cursor constructor reads columns 0 to 8 in a fixed order, and getContentValues writes the same
 * nine values back. IsDownload and IsNewVersion live only in memory: they carry no @Expose and are
 * neither read from the cursor nor written to storage.
 */
package pl.melrito.railsmobile.coreprovider.dto.dictionary;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SidingDocumentAttachments {
    @Expose
    @SerializedName("Id")
    private int Id;

    @Expose
    @SerializedName("DocumentId")
    private int DocumentId;

    @Expose
    @SerializedName("DownloadDate")
    private Date DownloadDate;

    @Expose
    @SerializedName("CreatedDate")
    private Date CreatedDate;

    @Expose
    @SerializedName("ModifiedDate")
    private Date ModifiedDate;

    @Expose
    @SerializedName("FileName")
    private String FileName;

    @Expose
    @SerializedName("FileType")
    private String FileType;

    @Expose
    @SerializedName("FileSize")
    private int FileSize;

    @Expose
    @SerializedName("FilePath")
    private String FilePath;

    /**
     * Starts as true; neither the Cursor constructor nor getContentValues touches it, so its value
     * doesn't survive a round trip through storage.
     */
    private boolean IsDownload=true;

    /**
     * Defaults to false and, like IsDownload, is never persisted.
     */
    private boolean IsNewVersion;


    public SidingDocumentAttachments() {
        super();
    }

    /**
     * Reads columns by index, so the query must return them in this order with the cursor on a
     * row. NULL columns leave int fields at 0 and the others null, and dates are rebuilt from
     * epoch milliseconds.
     */
    public SidingDocumentAttachments(Cursor cursor) {
        super();
        if (!cursor.isNull(0)) {
            this.setId(cursor.getInt(0));
        }
        if (!cursor.isNull(1)) {
            this.setDocumentId(cursor.getInt(1));
        }
        if (!cursor.isNull(2)) {
            this.setDownloadDate(new Date(cursor.getLong(2)));
        }

        if (!cursor.isNull(3)) {
            this.setCreatedDate(new Date(cursor.getLong(3)));
        }
        if (!cursor.isNull(4)) {
            this.setModifiedDate(new Date(cursor.getLong(4)));
        }
        if (!cursor.isNull(5)) {
            this.setFileName(cursor.getString(5));
        }
        if (!cursor.isNull(6)) {
            this.setFileType(cursor.getString(6));
        }
        if (!cursor.isNull(7)) {
            this.setFileSize(cursor.getInt(7));
        }
        if (!cursor.isNull(8)) {
            this.setFilePath(cursor.getString(8));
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

    public boolean isNewVersion() {
        return IsNewVersion;
    }

    public void setNewVersion(boolean newVersion) {
        IsNewVersion = newVersion;
    }

    /**
     * Writes all nine persistent keys and leaves out IsDownload and IsNewVersion. Null dates
     * become NULL through the (Integer) cast, which only selects a put overload. The 10 is just an
     * initial capacity.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues(10);


        values.put("Id", this.getId());
        values.put("DocumentId", this.getDocumentId());
        if(this.getDownloadDate()!=null)
            values.put("DownloadDate", this.getDownloadDate().getTime());
        else
            values.put("DownloadDate", (Integer) null);
        if(this.getCreatedDate()!=null)
            values.put("CreatedDate", this.getCreatedDate().getTime());
        else
            values.put("CreatedDate", (Integer) null);
        if(this.getModifiedDate()!=null)
            values.put("ModifiedDate", this.getModifiedDate().getTime());
        else
            values.put("ModifiedDate", (Integer) null);

        values.put("FileName", this.getFileName());
        values.put("FileType", this.getFileType());
        values.put("FileSize", this.getFileSize());
        values.put("FilePath", this.getFilePath());

        return values;

    }
}
