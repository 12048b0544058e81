/*
 * Holds one attachment of a newsletter and converts it between Gson JSON, a Cursor row read by
 * position, and ContentValues. The row's Id column carries AttachmentId: it is read from cursor
 * column 0 and written under the key "Id". The separate Id field has a JSON name but is neither
 * read from the cursor nor written to ContentValues. Two extra flags exist only on the object.
 */
package pl.melrito.railsmobile.coreprovider.dto.dictionary;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class NewsletterDocumentAttachments {
	//AttachmentId
	@Expose
	@SerializedName(value = "AttachmentId")
	private int AttachmentId;
	//Id
	@Expose
	@SerializedName(value = "Id")
	private int Id;
	//NewsletterId
	@Expose
	@SerializedName(value = "NewsletterId")
	private int NewsletterId;
	//DownloadDate
	@Expose
	@SerializedName(value = "DownloadDate")
	private Date DownloadDate;
	//CreatedDate
	@Expose
	@SerializedName(value = "CreatedDate")
	private Date CreatedDate;
	//ModifiedDate
	@Expose
	@SerializedName(value = "ModifiedDate")
	private Date ModifiedDate;
	//FileName
	@Expose
	@SerializedName(value = "FileName")
	private String FileName;
	//FileType
	@Expose
	@SerializedName(value = "FileType")
	private String FileType;
	//FileSize
	@Expose
	@SerializedName(value = "FileSize")
	private int FileSize;
	//FilePath
	@Expose
	@SerializedName(value = "FilePath")
	private String FilePath;


	/**
	 * IsDownload and IsNewVersion carry no Gson annotations and are neither read from the cursor
	 * nor written to ContentValues, so their values live only on this object in memory. IsDownload
	 * starts as false.
	 */
	private boolean IsDownload = false;
	private boolean IsNewVersion;




	public NewsletterDocumentAttachments() {
		super();
	}
	
	/**
	 * Column order is fixed: attachment id, newsletter id, download, created and modified dates as
	 * epoch milliseconds, then file name, type, size and path. A NULL column leaves the field at 0
	 * or null.
	 */
	public NewsletterDocumentAttachments(final Cursor cursor) {
		super();
		if (!cursor.isNull(0)) this.setAttachmentId(cursor.getInt(0));
		if (!cursor.isNull(1)) this.setNewsletterId(cursor.getInt(1));
		if (!cursor.isNull(2)) this.setDownloadDate(new Date(cursor.getLong(2)));
		if (!cursor.isNull(3)) this.setCreatedDate(new Date(cursor.getLong(3)));
		if (!cursor.isNull(4)) this.setModifiedDate(new Date(cursor.getLong(4)));
		if (!cursor.isNull(5)) this.setFileName(cursor.getString(5));
		if (!cursor.isNull(6)) this.setFileType(cursor.getString(6));
		if (!cursor.isNull(7)) this.setFileSize(cursor.getInt(7));
		if (!cursor.isNull(8)) this.setFilePath(cursor.getString(8));
	}

	/**
	 * Writes the same columns the cursor constructor reads, with AttachmentId under the "Id" key.
	 * NewsletterId and FileSize are always written, so an unset value is stored as 0.
	 */
	public ContentValues getContentValues() {
		final ContentValues contentValues = new ContentValues(10);
		contentValues.put("Id", getAttachmentId());
		contentValues.put("NewsletterId", getNewsletterId());
		// A null date becomes an explicit SQL NULL, so an update clears the stored date rather
		// than keeping the old one.
		if (getDownloadDate() != null) contentValues.put("DownloadDate", getDownloadDate().getTime());
		else contentValues.put("DownloadDate", (Integer) null);
		if (getCreatedDate() != null) contentValues.put("CreatedDate", getCreatedDate().getTime());
		else contentValues.put("CreatedDate", (Integer) null);
		if (getModifiedDate() != null) contentValues.put("ModifiedDate", getModifiedDate().getTime());
		else contentValues.put("ModifiedDate", (Integer) null);
		// A null file name, type or path is stored as NULL through the same put call.
		contentValues.put("FileName", getFileName());
		contentValues.put("FileType", getFileType());
		contentValues.put("FileSize", getFileSize());
		contentValues.put("FilePath", getFilePath());
		return contentValues;
	}
	
	public int getId() {
		return Id;
	}

	public void setId(int Id) {
		this.Id = Id;
	}

	public int getNewsletterId() {
		return NewsletterId;
	}

	public void setNewsletterId(int NewsletterId) {
		this.NewsletterId = NewsletterId;
	}

	public Date getDownloadDate() {
		return DownloadDate;
	}

	public void setDownloadDate(Date DownloadDate) {
		this.DownloadDate = DownloadDate;
	}

	public Date getCreatedDate() {
		return CreatedDate;
	}

	public void setCreatedDate(Date CreatedDate) {
		this.CreatedDate = CreatedDate;
	}

	public Date getModifiedDate() {
		return ModifiedDate;
	}

	public void setModifiedDate(Date ModifiedDate) {
		this.ModifiedDate = ModifiedDate;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String FileName) {
		this.FileName = FileName;
	}

	public String getFileType() {
		return FileType;
	}

	public void setFileType(String FileType) {
		this.FileType = FileType;
	}

	public int getFileSize() {
		return FileSize;
	}

	public void setFileSize(int FileSize) {
		this.FileSize = FileSize;
	}

	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String FilePath) {
		this.FilePath = FilePath;
	}

	public boolean isDownload() {
		return IsDownload;
	}

	public void setDownload(boolean IsDownload) {
		this.IsDownload = IsDownload;
	}

	public boolean isNewVersion() {
		return IsNewVersion;
	}

	public void setNewVersion(boolean IsNewVersion) {
		this.IsNewVersion = IsNewVersion;
	}

	public int getAttachmentId() {
		return AttachmentId;
	}

	public void setAttachmentId(int AttachmentId) {
		this.AttachmentId = AttachmentId;
	}
}
