/*
 * Holds one siding document record and converts it in both directions between JSON, a database row
 * and ContentValues. Gson fills the fields through their @SerializedName keys. The Cursor
 * constructor rebuilds an instance from a row whose columns come in a fixed positional order.
 * getContentValues builds the map written back to storage, using the same key names as the JSON.
 * Between the two storage methods, dates travel as epoch milliseconds and flags as 1 or 0.
 */
package pl.melrito.railsmobile.coreprovider.dto.dictionary;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SidingDocument {
    @Expose
    @SerializedName("Id")
    private int Id;

    @Expose
    @SerializedName("SidingId")
    private int SidingId;

    @Expose
    @SerializedName("SidingName")
    private String SidingName;

    @Expose
    @SerializedName("StationId")
    private int StationId;

    @Expose
    @SerializedName("StationName")
    private String StationName;

    @Expose
    @SerializedName("DocumentNo")
    private String DocumentNo;

    @Expose
    @SerializedName("DocumentName")
    private String DocumentName;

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

    /**
     * Primitive booleans default to false, so a missing JSON key or a NULL column leaves this flag
     * false.
     */
    @Expose
    @SerializedName("IsRequiresConfirmation")
    private boolean IsRequiresConfirmation;

    @Expose
    @SerializedName("IsReadDocument")
    private boolean IsReadDocument;

    @Expose
    @SerializedName("ConfirmationDate")
    private Date ConfirmationDate;

    /**
     * Unlike the other fields, DocumentType is public, so callers can assign it directly as well
     * as through setDocumentType.
     */
    @Expose
    @SerializedName("DocumentType")
    public String DocumentType;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getSidingId() {
        return SidingId;
    }

    public void setSidingId(int sidingId) {
        SidingId = sidingId;
    }

    public String getSidingName() {
        return SidingName;
    }

    public void setSidingName(String sidingName) {
        SidingName = sidingName;
    }

    public int getStationId() {
        return StationId;
    }

    public void setStationId(int stationId) {
        StationId = stationId;
    }

    public String getStationName() {
        return StationName;
    }

    public void setStationName(String stationName) {
        StationName = stationName;
    }

    public String getDocumentNo() {
        return DocumentNo;
    }

    public void setDocumentNo(String documentNo) {
        DocumentNo = documentNo;
    }

    public String getDocumentName() {
        return DocumentName;
    }

    public void setDocumentName(String documentName) {
        DocumentName = documentName;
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

    public boolean getIsRequiresConfirmation() {
        return IsRequiresConfirmation;
    }

    public void setIsRequiresConfirmation(boolean isRequiresConfirmation) {
        IsRequiresConfirmation = isRequiresConfirmation;
    }

    public boolean getIsReadDocument() {
        return IsReadDocument;
    }

    public void setIsReadDocument(boolean isReadDocument) {
        IsReadDocument = isReadDocument;
    }

    public Date getConfirmationDate() {
        return ConfirmationDate;
    }

    public void setConfirmationDate(Date confirmationDate) {
        ConfirmationDate = confirmationDate;
    }

    public String getDocumentType() {
        return DocumentType;
    }

    public void setDocumentType(String documentType) {
        DocumentType = documentType;
    }

    public SidingDocument() {
        super();
    }


    /**
     * Reads columns by position rather than by name, so the query feeding this cursor must select
     * them in exactly the index order used below, and the cursor must already sit on a row. A NULL
     * column leaves the field at its default of 0, false or null.
     */
    public SidingDocument(Cursor cursor) {
        super();
        if (!cursor.isNull(0)) {
            this.setId(cursor.getInt(0));
        }
        if (!cursor.isNull(1)) {
            this.setSidingId(cursor.getInt(1));
        }
        if (!cursor.isNull(2)) {
            this.setSidingName(cursor.getString(2));
        }
        if (!cursor.isNull(3)) {
            this.setStationId(cursor.getInt(3));
        }
        if (!cursor.isNull(4)) {
            this.setDocumentNo(cursor.getString(4));
        }
        if (!cursor.isNull(5)) {
            this.setDocumentName(cursor.getString(5));
        }
        if (!cursor.isNull(6)) {
            this.setDocumentId(cursor.getInt(6));
        }
        if (!cursor.isNull(7)) {
            // The column holds epoch milliseconds, as getContentValues writes them; a stored 1500
            // becomes a Date 1.5 seconds after the epoch.
            this.setDownloadDate(new Date(cursor.getLong(7)));
        }
        if (!cursor.isNull(8)) {
            this.setCreatedDate(new Date(cursor.getLong(8)));
        }
        if (!cursor.isNull(9)) {
            this.setModifiedDate(new Date(cursor.getLong(9)));
        }
        if (!cursor.isNull(10)) {
            // Only exactly 1 reads as true; 0 or any other integer, such as 2, gives false.
            this.setIsRequiresConfirmation(cursor.getInt(10) == 1);
        }
        if (!cursor.isNull(11)) {
            this.setIsReadDocument(cursor.getInt(11) == 1);
        }
        if (!cursor.isNull(12)) {
            this.setConfirmationDate(new Date(cursor.getLong(12)));
        }
        if (!cursor.isNull(13)) {
            this.setDocumentType(cursor.getString(13));
        }
    }


    /**
     * Builds the map for an insert or update, with every key present. Numbers and strings are
     * copied as they are, dates become epoch milliseconds or NULL, and flags become 1 or 0.
     * Primitive int fields can't be null, so an unset Id is written as 0, not NULL.
     */
    public ContentValues getContentValues() {


        // The 10 is only an initial capacity; the map grows to hold all fifteen keys put below.
        ContentValues values = new ContentValues(10);

        values.put("Id", this.getId());
        values.put("SidingId", this.getSidingId());
        values.put("SidingName", this.getSidingName());
        values.put("StationId", this.getStationId());
        values.put("StationName", this.getStationName());
        values.put("DocumentNo", this.getDocumentNo());
        values.put("DocumentName", this.getDocumentName());
        values.put("DocumentId", this.getDocumentId());

        // The (Integer) cast picks one put overload for the null, because a bare null would match
        // several overloads and fail to compile. The column is stored as NULL, which the Cursor
        // constructor turns back into a null Date.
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

        // Stored as 1 for true and 0 for false, matching the == 1 test in the Cursor constructor,
        // so a flag survives a write and a read unchanged.
        values.put("IsRequiresConfirmation", this.getIsRequiresConfirmation()?1:0);
        values.put("IsReadDocument",this.getIsReadDocument()?1:0);

        if(this.getConfirmationDate()!=null)
            values.put("ConfirmationDate", this.getConfirmationDate().getTime());
        else
            values.put("ConfirmationDate", (Integer) null);


        values.put("DocumentType", this.getDocumentType());

        return values;
    }
}
