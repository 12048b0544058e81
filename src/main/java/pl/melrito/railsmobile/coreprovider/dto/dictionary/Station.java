/*
 * Represents one station dictionary entry, with several alternative codes, and converts it between
 * JSON, a positional database row and ContentValues. It implements DictionarySynch:
 * getContentValues supplies the values to write, and getModifyDate exposes the last modification
 * time. Numeric and flag fields use wrapper types, unlike the siding classes. So a value absent
 * from JSON or NULL in the row stays null instead of becoming 0 or false, and getContentValues
 * then writes NULL for it.
 */
package pl.melrito.railsmobile.coreprovider.dto.dictionary;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import pl.melrito.railsmobile.coreprovider.dto.dictionary.interfaces.DictionarySynch;

public class Station implements DictionarySynch {
    @Expose
    @SerializedName("Id")
    private String id;

    @Expose
    @SerializedName("UicCode")
    private String uicCode;

    @Expose
    @SerializedName("SlkCode")
    private String slkCode;

    @Expose
    @SerializedName("PlkCode")
    private String plkCode;

    @Expose
    @SerializedName("DeCode")
    private String deCode;

    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("OriginalName")
    private String originalName;

    @Expose
    @SerializedName("IsoCountryCode")
    private String isoCountryCode;

    /**
     * Latitude and longitude are Double so an unknown position can stay null; the Cursor
     * constructor sets them only when the column is not NULL.
     */
    @Expose
    @SerializedName("Latitude")
    private Double latitude;

    @Expose
    @SerializedName("Longitude")
    private Double longitude;

    @Expose
    @SerializedName("Content")
    private String content;

    /**
     * Boolean rather than boolean, so there are three states: true, false and unknown (null).
     */
    @Expose
    @SerializedName("IsDeleted")
    private Boolean isDeleted;

    @Expose
    @SerializedName("ModifyDate")
    private Date modifyDate;

    public Station() {
    }

    /**
     * Reads columns 0 to 12 by index, in the same order as the keys listed in getContentValues, so
     * the query must select them in that order. The cursor must already be on a row.
     */
    public Station(Cursor cursor) {
        if (!cursor.isNull(0))
            this.setId(cursor.getString(0));
        if (!cursor.isNull(1))
            this.setUicCode(cursor.getString(1));
        if (!cursor.isNull(2))
            this.setSlkCode(cursor.getString(2));
        if (!cursor.isNull(3))
            this.setPlkCode(cursor.getString(3));
        if (!cursor.isNull(4))
            this.setDeCode(cursor.getString(4));
        if (!cursor.isNull(5))
            this.setName(cursor.getString(5));
        if (!cursor.isNull(6))
            this.setOriginalName(cursor.getString(6));
        if (!cursor.isNull(7))
            this.setIsoCountryCode(cursor.getString(7));
        if (!cursor.isNull(8))
            this.setLatitude(cursor.getDouble(8));
        if (!cursor.isNull(9))
            this.setLongitude(cursor.getDouble(9));
        if (!cursor.isNull(10))
            this.setContent(cursor.getString(10));
        // Only a stored 1 gives true; 0 or any other number gives false, and NULL leaves isDeleted
        // null.
        if (!cursor.isNull(11))
            this.setIsDeleted(cursor.getLong(11) == 1);
        if (!cursor.isNull(12))
            this.setModifyDate(new Date(cursor.getLong(12)));
    }

    /**
     * Fills all thirteen keys; the 12 is only an initial capacity. Null wrapper fields are written
     * as NULL. isDeleted goes in as a Boolean value rather than as the explicit 1 or 0 the siding
     * classes write.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues(12);

        values.put("Id", this.getId());

        values.put("UicCode", this.getUicCode());

        values.put("SlkCode", this.getSlkCode());

        values.put("PlkCode", this.getPlkCode());

        values.put("DeCode", this.getDeCode());

        values.put("Name", this.getName());

        values.put("OriginalName", this.getOriginalName());

        values.put("IsoCountryCode", this.getIsoCountryCode());

        values.put("Latitude", this.getLatitude());

        values.put("Longitude", this.getLongitude());

        values.put("Content", this.getContent());

        values.put("IsDeleted", this.getIsDeleted());


        // A missing date becomes NULL, with the (Integer) cast choosing a put overload for the
        // null literal. Otherwise the time is stored as epoch milliseconds, which the constructor
        // reads back with getLong.
        if (this.getModifyDate() != null)
            values.put("ModifyDate", this.getModifyDate().getTime());
        else
            values.put("ModifyDate", (Integer) null);
        return values;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUicCode() {
        return uicCode;
    }

    public void setUicCode(String uicCode) {
        this.uicCode = uicCode;
    }

    public String getSlkCode() {
        return slkCode;
    }

    public void setSlkCode(String slkCode) {
        this.slkCode = slkCode;
    }

    public String getPlkCode() {
        return plkCode;
    }

    public void setPlkCode(String plkCode) {
        this.plkCode = plkCode;
    }

    public String getDeCode() {
        return deCode;
    }

    public void setDeCode(String deCode) {
        this.deCode = deCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getIsoCountryCode() {
        return isoCountryCode;
    }

    public void setIsoCountryCode(String isoCountryCode) {
        this.isoCountryCode = isoCountryCode;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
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
     * Returns the modification time required by DictionarySynch; it is null when neither the JSON
     * nor the row supplied one.
     */
    @Override
    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

}
