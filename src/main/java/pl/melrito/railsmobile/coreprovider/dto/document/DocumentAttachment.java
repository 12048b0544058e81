/*
 * Holds one file attached to a document, linked through documentId, with its bytes, name, type and
 * sending outcome. It converts the attachment to and from a database row and Gson JSON. The
 * no-argument constructor gives a random UUID attachmentId, while the Cursor constructor and
 * getContentValues read and write the same eight columns. isSend is stored as 1/0 and the date as
 * epoch milliseconds.
 */
package pl.melrito.railsmobile.coreprovider.dto.document;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class DocumentAttachment implements Serializable
{
    @Expose @SerializedName("AttachmentId") private String attachmentId;
    @Expose @SerializedName("DocumentId") private String documentId;
    @Expose @SerializedName("Content") private byte[] content;
    @Expose @SerializedName("FileName") private String fileName;
    @Expose @SerializedName("FileType") private String fileType;
    @Expose @SerializedName("IsSend") private boolean isSend;
    /**
     * The JSON name is SendDate, but the field is createDate and the database column is
     * CreateDate.
     */
    @Expose @SerializedName("SendDate") private Date createDate;
    @Expose @SerializedName("ExceptionMessage") private String exceptionMessage;

    public DocumentAttachment() {
        setAttachmentId(UUID.randomUUID().toString());
    }

    /**
     * Columns must come in this order: 0 AttachmentId, 1 DocumentId, 2 Content, 3 FileName, 4
     * FileType, 5 IsSend, 6 CreateDate (epoch milliseconds), 7 ExceptionMessage. A null column
     * leaves the field at its default, so attachmentId stays null when column 0 is null.
     */
    public DocumentAttachment(Cursor cursor) {
        if (!cursor.isNull(0)) setAttachmentId(cursor.getString(0));
        if (!cursor.isNull(1)) setDocumentId(cursor.getString(1));
        if (!cursor.isNull(2)) setContent(cursor.getBlob(2));
        if (!cursor.isNull(3)) setFileName(cursor.getString(3));
        if (!cursor.isNull(4)) setFileType(cursor.getString(4));
        // Only 1 reads as sent; any other number gives false.
        if (!cursor.isNull(5)) setSend(cursor.getInt(5) == 1);
        if (!cursor.isNull(6)) setCreateDate(new Date(cursor.getLong(6)));
        if (!cursor.isNull(7)) setExceptionMessage(cursor.getString(7));
    }

    public ContentValues getContentValues()
    {
        ContentValues contentValues = new ContentValues(7);
        contentValues.put("AttachmentId", getAttachmentId());
        contentValues.put("DocumentId", getDocumentId());
        contentValues.put("Content", getContent());
        contentValues.put("FileName", getFileName());
        contentValues.put("FileType", getFileType());
        // Written as 1 or 0 to match the == 1 test in the Cursor constructor.
        contentValues.put("IsSend", isSend() ? 1 : 0);
        if (getCreateDate() != null) {
            contentValues.put("CreateDate", getCreateDate().getTime());
        }
        else {
            // The cast selects the put(String, Integer) overload, so CreateDate is written as an
            // explicit null rather than left out.
            contentValues.put("CreateDate", (Integer) null);
        }
        contentValues.put("ExceptionMessage", getExceptionMessage());
        return contentValues;
    }

    public String getAttachmentId()
    {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId)
    {
        this.attachmentId = attachmentId;
    }

    public String getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(String documentId)
    {
        this.documentId = documentId;
    }

    public String getFileType()
    {
        return fileType;
    }

    public void setFileType(String fileType)
    {
        this.fileType = fileType;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public boolean isSend()
    {
        return isSend;
    }

    public void setSend(boolean isSend)
    {
        this.isSend = isSend;
    }

    public Date getCreateDate()
    {
        return createDate;
    }

    public void setCreateDate(Date createDate)
    {
        this.createDate = createDate;
    }

    public byte[] getContent()
    {
        return content;
    }

    public void setContent(byte[] content)
    {
        this.content = content;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }
}
