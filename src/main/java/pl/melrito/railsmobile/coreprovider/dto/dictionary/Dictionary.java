/*
 * A Gson model and database row of one dictionary entry. The Cursor constructor and
 * getContentValues convert between the object and the Dictionary table's six columns.
 * getContentValues and getModifyDate implement DictionarySynch.
 */
package pl.melrito.railsmobile.coreprovider.dto.dictionary;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import pl.melrito.railsmobile.coreprovider.dto.dictionary.interfaces.DictionarySynch;

/**
 * General dictionary entry, keyed by Type and Key (for example the print templates, Type HTMP),
 * synchronised through DictionarySynch.
 */
public class Dictionary implements DictionarySynch {
    @Expose
    @SerializedName("Type")
    private String type;

    @Expose
    @SerializedName("Key")
    private String key;

    @Expose
    @SerializedName("Value")
    private String value;

    @Expose
    @SerializedName("Content")
    private String content;

    @Expose
    @SerializedName("IsDeleted")
    private Boolean isDeleted;

    @Expose
    @SerializedName("ModifyDate")
    private Date modifyDate;

    public Dictionary() {
    }

    /**
     * Reads the Dictionary table's columns by position: Type, Key, Value, Content, IsDeleted,
     * ModifyDate.
     */
    public Dictionary(Cursor cursor) {
        // Each column is read only when it is not NULL, so a NULL column leaves its field null.
        if (!cursor.isNull(0))
            this.setType(cursor.getString(0));
        if (!cursor.isNull(1))
            this.setKey(cursor.getString(1));
        if (!cursor.isNull(2))
            this.setValue(cursor.getString(2));
        if (!cursor.isNull(3))
            this.setContent(cursor.getString(3));
        // IsDeleted is stored as an integer; only 1 reads as true, and any other value reads as
        // false.
        if (!cursor.isNull(4))
            this.setIsDeleted(cursor.getLong(4) == 1);
        // ModifyDate is stored as epoch milliseconds.
        if (!cursor.isNull(5))
            this.setModifyDate(new Date(cursor.getLong(5)));
    }

    @Override
    public ContentValues getContentValues() {
        // Sized for the six columns put below.
        ContentValues values = new ContentValues(6);
        values.put("Type", this.getType());
        values.put("Key", this.getKey());
        values.put("Value", this.getValue());
        values.put("Content", this.getContent());
        // A null IsDeleted is written as 0, so it reads back as false, not null.
        values.put("IsDeleted", this.getIsDeleted() != null && this.getIsDeleted() ? 1 : 0);
        // A missing ModifyDate becomes SQL NULL, which the cursor constructor leaves as null.
        if (this.getModifyDate() != null)
            values.put("ModifyDate", this.getModifyDate().getTime());
        else
            values.putNull("ModifyDate");
        return values;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Part of DictionarySynch, together with getContentValues.
     */
    @Override
    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    /**
     * String conversion shows the Value, not the Key, and gives null when Value is unset.
     */
    @Override
    public String toString() {
        return value;
    }
}
