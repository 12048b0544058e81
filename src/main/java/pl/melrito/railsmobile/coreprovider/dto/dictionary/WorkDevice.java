/*
 * Holds one work device row received as JSON, where each @SerializedName is the JSON key.
 * getContentValues turns the row into ContentValues for the local table, using the same keys as
 * column names. getModifyDate gives the synchronisation code the row's modification time.
 */
package pl.melrito.railsmobile.coreprovider.dto.dictionary;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import pl.melrito.railsmobile.coreprovider.dto.dictionary.interfaces.DictionarySynch;

/**
 * Work device dictionary entry (table WorkDevice), synchronised through DictionarySynch.
 */
public class WorkDevice implements DictionarySynch {
    @Expose
    @SerializedName("Id")
    private String id;

    @Expose
    @SerializedName("TypeId")
    private Integer typeId;

    @Expose
    @SerializedName("TypeName")
    private String typeName;

    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("InventoryNo")
    private String inventoryNo;

    @Expose
    @SerializedName("Description")
    private String description;

    @Expose
    @SerializedName("Content")
    private String content;

    @Expose
    @SerializedName("IsActive")
    private Boolean isActive;

    @Expose
    @SerializedName("ModifyDate")
    private Date modifyDate;

    @Override
    public ContentValues getContentValues() {
        // The capacity of 9 matches the nine columns put below.
        ContentValues values = new ContentValues(9);
        values.put("Id", id);
        values.put("TypeId", typeId);
        values.put("TypeName", typeName);
        values.put("Name", name);
        values.put("InventoryNo", inventoryNo);
        values.put("Description", description);
        values.put("Content", content);
        // A missing IsActive counts as active: null and true both store 1, and only false stores
        // 0.
        values.put("IsActive", isActive == null || isActive ? 1 : 0);
        // The date is stored as epoch milliseconds. putNull keeps the ModifyDate key present, so a
        // write clears an old date instead of leaving it in place.
        if (modifyDate != null)
            values.put("ModifyDate", modifyDate.getTime());
        else
            values.putNull("ModifyDate");
        return values;
    }

    @Override
    public Date getModifyDate() {
        return modifyDate;
    }
}
