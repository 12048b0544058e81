/*
 * Records a downloaded document file together with the reader state kept for it: last page shown,
 * when it was last opened and a zoom flag. The field constructor is used for a new download and
 * leaves the id at 0 and the reader state null. The Cursor constructor rebuilds a saved row from
 * columns 0 to 12 by position, and getContentValues produces the values for writing it, leaving
 * out the id. Reader state changes go through the setLastOpenDate overloads, and each of them
 * stamps the current time.
 */
package pl.melrito.railsmobile.coreprovider.dto.dictionary;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements Serializable, and every field is a serializable type, so whole instances can be
 * passed through Java serialization.
 */
public class DownloadFile implements Serializable {

    /**
     * A primitive long, so it is 0 until set from a cursor or through setId; it is not among the
     * values getContentValues returns.
     */
    @Expose
    @SerializedName(value = "Id")
    private long id;

    @Expose
    @SerializedName(value = "Module")
    private String module;

    @Expose
    @SerializedName(value = "DocumentType")
    private String documentType;

    @Expose
    @SerializedName(value = "DownloadDate")
    private Date downloadDate;

    @Expose
    @SerializedName(value = "FileName")
    private String fileName;

    @Expose
    @SerializedName(value = "FileType")
    private String fileType;

    @Expose
    @SerializedName(value = "FilePath")
    private String filePath;

    @Expose
    @SerializedName(value = "FileUrl")
    private String fileUrl;

    @Expose
    @SerializedName(value = "DocumentName")
    private String documentName;

    @Expose
    @SerializedName(value = "DocumentId")
    private String documentId;

    /**
     * Null means no page has been recorded yet.
     */
    @Expose
    @SerializedName(value = "LastOpenPage")
    private Integer lastOpenPage;

    @Expose
    @SerializedName(value = "LastOpenDate")
    private Date lastOpenDate;

    @Expose
    @SerializedName(value = "ZoomedLeft")
    private Boolean zoomedLeft;

    /**
     * Does not touch id, lastOpenPage, lastOpenDate or zoomedLeft, so a freshly built object has
     * id 0 and those three fields null.
     */
    public DownloadFile(String module, String documentType, Date downloadDate, String fileName, String fileType,
            String filePath, String fileUrl, String documentName, String documentId) {
        this.module = module;
        this.documentType = documentType;
        this.downloadDate = downloadDate;
        this.fileName = fileName;
        this.fileType = fileType;
        this.filePath = filePath;
        this.fileUrl = fileUrl;
        this.documentName = documentName;
        this.documentId = documentId;
    }

    /**
     * Reads by position, so column 0 must be the id and column 12 the zoom flag; a NULL column
     * leaves the matching field unset.
     */
    public DownloadFile(Cursor cursor) {
        if (!cursor.isNull(0)) {
            setId(cursor.getLong(0));
        }
        if (!cursor.isNull(1)) {
            setModule(cursor.getString(1));
        }
        if (!cursor.isNull(2)) {
            setDocumentType(cursor.getString(2));
        }
        if (!cursor.isNull(3)) {
            setDownloadDate(new Date(cursor.getLong(3)));
        }
        if (!cursor.isNull(4)) {
            setFileName(cursor.getString(4));
        }
        if (!cursor.isNull(5)) {
            setFileType(cursor.getString(5));
        }
        if (!cursor.isNull(6)) {
            setFilePath(cursor.getString(6));
        }
        if (!cursor.isNull(7)) {
            setFileUrl(cursor.getString(7));
        }
        if (!cursor.isNull(8)) {
            setDocumentName(cursor.getString(8));
        }
        if (!cursor.isNull(9)) {
            setDocumentId(cursor.getString(9));
        }
        if (!cursor.isNull(10)) {
            setLastOpenPage(cursor.getInt(10));
        }
        if (!cursor.isNull(11)) {
            // Goes through the private Date overload, so the stored time is restored as it was
            // rather than replaced by the current time.
            setLastOpenDate(new Date(cursor.getLong(11)));
        }
        if (!cursor.isNull(12)) {
            // Only 1 maps to true; 0 or any other non-null value maps to false.
            setZoomedLeft(cursor.getInt(12) == 1);
        }
    }

    public ContentValues getContentValues() {
        // The 13 is only a capacity hint; twelve keys are put because the id is left out.
        ContentValues cv = new ContentValues(13);
        cv.put("Module", getModule());
        cv.put("DocumentType", getDocumentType());
        cv.put("DownloadDate", getDownloadDate().getTime());
        cv.put("FileName", getFileName());
        cv.put("FileType", getFileType());
        cv.put("FilePath", getFilePath());
        cv.put("FileUrl", getFileUrl());
        cv.put("DocumentName", getDocumentName());
        cv.put("DocumentId", getDocumentId());
        // A null page goes in as a null value, so the key is still present and the column is
        // cleared on update.
        cv.put("LastOpenPage", getLastOpenPage());

        if(getLastOpenDate() != null) {
            cv.put("LastOpenDate", getLastOpenDate().getTime());
        } else {
            // putNull keeps the key with a NULL value rather than omitting it, so an update clears
            // any earlier open date.
            cv.putNull("LastOpenDate");
        }

        if(getZoomedLeft() != null) {
            // Stored as 1 or 0 to match the Cursor constructor, which treats only 1 as true.
            cv.put("ZoomedLeft", getZoomedLeft() ? 1 : 0);
        } else {
            cv.putNull("ZoomedLeft");
        }

        return cv;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public Date getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(Date downloadDate) {
        this.downloadDate = downloadDate;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }
    
    public Integer getLastOpenPage() {
        return lastOpenPage;
    }

    public void setLastOpenPage(Integer lastOpenPage) {
        this.lastOpenPage = lastOpenPage;
    }
    
    public Date getLastOpenDate() {
        return lastOpenDate;
    }
    
    /**
     * Private, so outside code cannot set an arbitrary last open time; only the Cursor constructor
     * restores a saved time through this overload.
     */
    private void setLastOpenDate(Date date) {
        this.lastOpenDate = date;
    }

    /**
     * Marks the file as opened now and records the page. A null page keeps the previous one: a
     * file at page 5 stays at page 5 after setLastOpenDate(null), but its open time still moves to
     * now.
     */
    public void setLastOpenDate(Integer lastOpenPage) {
        this.lastOpenDate = Calendar.getInstance().getTime();
        if(lastOpenPage != null) {
            this.lastOpenPage = lastOpenPage;
        }
    }

    /**
     * Same as the one-argument overload but also records the zoom flag; this is the only public
     * way to change zoomedLeft.
     */
    public void setLastOpenDate(Integer lastOpenPage, boolean zoomedLeft) {
        this.lastOpenDate = Calendar.getInstance().getTime();
        if(lastOpenPage != null) {
            this.lastOpenPage = lastOpenPage;
        }
        this.zoomedLeft = zoomedLeft;
    }
    
    public Boolean getZoomedLeft() {
        return zoomedLeft;
    }
    
    /**
     * Private; used only by the Cursor constructor.
     */
    private void setZoomedLeft(Boolean zoomedLeft) {
        this.zoomedLeft = zoomedLeft;
    }


}
