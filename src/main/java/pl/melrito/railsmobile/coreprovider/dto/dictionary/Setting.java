/*
 * Holds one key/value setting and converts it between Gson JSON, a three-column Cursor row and
 * ContentValues for DictionarySynch. Gson reads the key from either "Id" or "Key" and the date
 * from either "ModifyDate" or "LastModifiedDate", and writes only "Id" and "ModifyDate".
 */
package pl.melrito.railsmobile.coreprovider.dto.dictionary;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import pl.melrito.railsmobile.coreprovider.dto.dictionary.interfaces.DictionarySynch;
import pl.melrito.railsmobile.coreprovider.helpers.DateHelpers;

public class Setting implements DictionarySynch{
	@Expose
	@SerializedName(value = "Id", alternate={"Key"})
	private String key;
	@Expose
	@SerializedName(value = "Value")
	private String value;
	@Expose
	@SerializedName(value = "ModifyDate",  alternate={"LastModifiedDate"})
	private Date modifyDate;

	public Setting() {
		super();
	}

	public Setting(String key, String value, Date modifyDate) {
		super();
		this.key = key;
		this.value = value;
		this.modifyDate = modifyDate;
	}
	
	/**
	 * Reads the key, the value and the modify date, stored as epoch milliseconds, from columns 0,
	 * 1 and 2.
	 */
	public Setting(Cursor cursor) {
		super();
		
		if(!cursor.isNull(0)) this.setKey(cursor.getString(0));
		if(!cursor.isNull(1)) this.setValue(cursor.getString(1));
		if(!cursor.isNull(2)) this.setModifyDate(new Date(cursor.getLong(2)));
		
	}

	@Override
	public ContentValues getContentValues() {
		final ContentValues contentValues = new ContentValues(3);
		contentValues.put("Id", getKey());
		contentValues.put("Value", getValue());
		// A missing modify date is stamped with DateHelpers.now() rather than stored as NULL, so
		// every written row carries a date while this object's field stays null.
		contentValues.put("ModifyDate", (getModifyDate() == null) ? DateHelpers.now().getTime() : getModifyDate().getTime());

		return contentValues;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}	
}
