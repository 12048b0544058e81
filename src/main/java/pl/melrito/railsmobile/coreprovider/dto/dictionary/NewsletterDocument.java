/*
 * Holds one newsletter document record and moves it between three forms: JSON through the Gson
 * field annotations, a database row read by column position from a Cursor, and ContentValues for
 * writing. The Cursor constructor and getContentValues together fix the stored shape. Dates are
 * kept as epoch milliseconds in long columns, and the two flags are kept as 1 or 0 integers. A
 * NULL column leaves the matching field at its Java default.
 */
package pl.melrito.railsmobile.coreprovider.dto.dictionary;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class NewsletterDocument {
	//Id
	@Expose
	@SerializedName(value = "Id")
	public int Id;
	//NewsletterNo
	@Expose
	@SerializedName(value = "NewsletterNo")
	public String NewsletterNo;
	//NewsletterName
	@Expose
	@SerializedName(value = "NewsletterName")
	public String NewsletterName;
	//NewsletterId
	@Expose
	@SerializedName(value = "NewsletterId")
	public int NewsletterId;
	//DownloadDate
	@Expose
	@SerializedName(value = "DownloadDate")
	public Date DownloadDate;
	//CreateDate
	@Expose
	@SerializedName(value = "CreateDate")
	public Date CreateDate;
	//ModifiedDate
	@Expose
	@SerializedName(value = "ModifiedDate")
	public Date ModifiedDate;

    //IsRequiresConfirmation
    @Expose
    @SerializedName(value = "IsRequiresConfirmation")
    public boolean IsRequiresConfirmation;
	
	//IsReadDocument
	@Expose
	@SerializedName(value = "IsReadDocument")
	public boolean IsReadDocument;
	//ConfirmationDate
	@Expose
	@SerializedName(value = "ConfirmationDate")
	public Date ConfirmationDate;
	
	
	
	
	/**
	 * Gson uses this no-argument constructor when one exists, so any field missing from the JSON
	 * keeps its default value.
	 */
	public NewsletterDocument() {
		super();
	}
	
	/**
	 * Columns are read by index, not by name. The query feeding this cursor must return Id,
	 * NewsletterNo, NewsletterName, NewsletterId, DownloadDate, CreateDate, ModifiedDate,
	 * IsRequiresConfirmation, IsReadDocument and ConfirmationDate in exactly that order.
	 * Reordering the projection silently puts values into the wrong fields.
	 */
	public NewsletterDocument(final Cursor cursor) {
		super();
		// A NULL column skips the setter, so ints stay 0, strings and dates stay null, and flags
		// stay false.
		if (!cursor.isNull(0)) this.setId(cursor.getInt(0));
		if (!cursor.isNull(1)) this.setNewsletterNo(cursor.getString(1));
		if (!cursor.isNull(2)) this.setNewsletterName(cursor.getString(2));
		if (!cursor.isNull(3)) this.setNewsletterId(cursor.getInt(3));
		// The long is taken as epoch milliseconds; a stored 86400000 becomes one day after the
		// epoch.
		if (!cursor.isNull(4)) this.setDownloadDate(new Date(cursor.getLong(4)));
		if (!cursor.isNull(5)) this.setCreateDate(new Date(cursor.getLong(5)));
		if (!cursor.isNull(6)) this.setModifiedDate(new Date(cursor.getLong(6)));
        // Only exactly 1 counts as true; 0, 2 or -1 all give false.
        if (!cursor.isNull(7)) this.setRequiresConfirmation(cursor.getInt(7) == 1);
		if (!cursor.isNull(8)) this.setReadDocument(cursor.getInt(8) == 1);
		if (!cursor.isNull(9)) this.setConfirmationDate(new Date(cursor.getLong(9)));
	}

	/**
	 * Builds the row for an insert or update. Id and NewsletterId are always written, so an object
	 * that was never filled writes 0 for both.
	 */
	public ContentValues getContentValues() {
		final ContentValues contentValues = new ContentValues(10);
		contentValues.put("Id", getId());
		contentValues.put("NewsletterNo", getNewsletterNo());
		contentValues.put("NewsletterName", getNewsletterName());
		contentValues.put("NewsletterId", getNewsletterId());
		// A missing date is written as an explicit SQL NULL rather than left out, so an update
		// clears the stored value instead of keeping the old one.
		if (getDownloadDate() != null) contentValues.put("DownloadDate", getDownloadDate().getTime());
		else contentValues.put("DownloadDate", (Integer) null);
		if (getCreateDate() != null) contentValues.put("CreatedDate", getCreateDate().getTime());
		else contentValues.put("CreatedDate", (Integer) null);
		if (getModifiedDate() != null) contentValues.put("ModifiedDate", getModifiedDate().getTime());
		else contentValues.put("ModifiedDate", (Integer) null);
		// Flags are written as 1 or 0, which matches the == 1 test the cursor constructor uses
		// when reading them back.
		contentValues.put("IsRequiresConfirmation", isRequiresConfirmation() ? 1 : 0);
		contentValues.put("IsReadDocument", isReadDocument() ? 1 : 0);
		if (getConfirmationDate() != null) contentValues.put("ConfirmationDate", getConfirmationDate().getTime());
		else contentValues.put("ConfirmationDate", (Integer) null);
		return contentValues;
	}
	
	public int getId() {
		return Id;
	}

	public void setId(int Id) {
		this.Id = Id;
	}

	public String getNewsletterNo() {
		return NewsletterNo;
	}

	public void setNewsletterNo(String NewsletterNo) {
		this.NewsletterNo = NewsletterNo;
	}

	public String getNewsletterName() {
		return NewsletterName;
	}

	public void setNewsletterName(String NewsletterName) {
		this.NewsletterName = NewsletterName;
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

	public Date getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(Date CreateDate) {
		this.CreateDate = CreateDate;
	}

	public Date getModifiedDate() {
		return ModifiedDate;
	}

	public void setModifiedDate(Date ModifiedDate) {
		this.ModifiedDate = ModifiedDate;
	}

    public Date getConfirmationDate() {
        return ConfirmationDate;
    }

    public void setConfirmationDate(Date ConfirmationDate) {
        this.ConfirmationDate = ConfirmationDate;
    }

    public boolean isRequiresConfirmation() {
        return IsRequiresConfirmation;
    }

    public void setRequiresConfirmation(boolean IsRequiresConfirmation) {
        this.IsRequiresConfirmation = IsRequiresConfirmation;
    }

	public boolean isReadDocument() {
		return IsReadDocument;
	}

	public void setReadDocument(boolean IsReadDocument) {
		this.IsReadDocument = IsReadDocument;
	}
}
