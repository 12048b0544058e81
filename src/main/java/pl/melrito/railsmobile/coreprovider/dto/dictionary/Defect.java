/*
 * Holds one defect dictionary entry and moves it between three forms: JSON fields bound by the
 * SerializedName keys, a ContentValues row for writing to a database table, and a Cursor row for
 * reading it back. The Cursor constructor reads columns by position 0 to 8, in the same order as
 * the keys put by getContentValues, so the query feeding it must select columns in that order.
 * Dates travel as epoch milliseconds, and booleans are read back as true only when the stored
 * value is 1.
 */
package pl.melrito.railsmobile.coreprovider.dto.dictionary;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import pl.melrito.railsmobile.coreprovider.dto.dictionary.interfaces.DictionarySynch;

public class Defect implements DictionarySynch {
    @Expose
    @SerializedName(value = "Id")
    private String id;

    @Expose
    @SerializedName(value = "TypeId")
    private Integer typeId;

    @Expose
    @SerializedName(value = "ShortName")
    private String shortName;

    @Expose
    @SerializedName(value = "Name")
    private String name;

    /**
     * Boxed so that a missing JSON value or a NULL column stays null rather than becoming false.
     */
    @Expose
    @SerializedName(value = "IsLocomotive")
    private Boolean isLocomotive;

    @Expose
    @SerializedName(value = "LocationName")
    private String locationName;

    @Expose
    @SerializedName(value = "IsActive")
    private Boolean isActive;

    @Expose
    @SerializedName(value = "Content")
    private String content;

    /**
     * Kept as a Date in memory, written as milliseconds since the epoch, and rebuilt from that
     * long in the Cursor constructor.
     */
    @Expose
    @SerializedName(value = "ModifyDate")
    private Date modifyDate;

    @Override
    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    @Override
    public String toString() {
        // Returns the full name, so any text rendering of a Defect shows it; gives null when no
        // name was set.
        return name;
    }

    public Defect() {
    }

    @Override
    public ContentValues getContentValues() {
        // The 9 is only an initial capacity hint; it matches the nine keys put below.
        ContentValues cv = new ContentValues(9);
        cv.put("Id", getId());
        cv.put("TypeId", getTypeId());
        cv.put("ShortName", getShortName());
        cv.put("Name", getName());
        // The boolean goes in as a Boolean object; the Cursor constructor turns it back by
        // comparing the stored long with 1.
        cv.put("IsLocomotive", getLocomotive());
        cv.put("LocationName", getLocationName());
        cv.put("IsActive", getActive());
        cv.put("Content", getContent());

        if (getModifyDate() != null) {
            cv.put("ModifyDate", getModifyDate().getTime());
        } else {
            // The cast selects a typed put overload, so the key is still present with a null
            // value; an update then clears the column instead of leaving it untouched.
            cv.put("ModifyDate", (Integer) null);
        }

        return cv;
    }

    /**
     * Each column is checked with isNull first, so a NULL leaves the field at its default null
     * instead of becoming 0, an empty value or false.
     */
    public Defect(Cursor cursor) {
        if (!cursor.isNull(0)) {
            setId(cursor.getString(0));
        }
        if (!cursor.isNull(1)) {
            setTypeId(cursor.getInt(1));
        }
        if (!cursor.isNull(2)) {
            setShortName(cursor.getString(2));
        }
        if (!cursor.isNull(3)) {
            setName(cursor.getString(3));
        }
        if (!cursor.isNull(4)) {
            // Only a stored 1 gives true; 0, 2 or any other non-null value gives false.
            setLocomotive(cursor.getLong(4) == 1);
        }
        if (!cursor.isNull(5)) {
            setLocationName(cursor.getString(5));
        }
        if (!cursor.isNull(6)) {
            setActive(cursor.getLong(6) == 1);
        }
        if (!cursor.isNull(7)) {
            setContent(cursor.getString(7));
        }
        if (!cursor.isNull(8)) {
            setModifyDate(new Date(cursor.getLong(8)));
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getLocomotive() {
        return isLocomotive;
    }

    public void setLocomotive(Boolean locomotive) {
        isLocomotive = locomotive;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public Boolean getActive() {
        return isActive;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
