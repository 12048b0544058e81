/*
 * Holds one track record, with its station SLK code, number, length, content and modification
 * time, and converts it between JSON, a positional row and ContentValues for DictionarySynch. The
 * Cursor constructor reads columns 0 to 4 in the same order getContentValues puts its keys. NULL
 * columns leave fields null, and the modification time is stored as epoch milliseconds.
 */
package pl.melrito.railsmobile.coreprovider.dto.dictionary;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import pl.melrito.railsmobile.coreprovider.dto.dictionary.interfaces.DictionarySynch;

public class Track implements DictionarySynch {

    @Expose
    @SerializedName("StationSlkCode")
    private String stationSlkCode;

    @Expose
    @SerializedName("No")
    private String no;

    /**
     * Integer, not int, so an unknown length stays null and is written as NULL rather than 0.
     */
    @Expose
    @SerializedName("Length")
    private Integer length;

    @Expose
    @SerializedName("Content")
    private String content;

    @Expose
    @SerializedName("ModifyDate")
    private Date modifyDate;


    public Track() {
    }

    /**
     * Reads by index, so the query must return these five columns in this order, with the cursor
     * on a row.
     */
    public Track(Cursor cursor) {
        if (!cursor.isNull(0))
            this.setStationSlkCode(cursor.getString(0));
        if (!cursor.isNull(1))
            this.setNo(cursor.getString(1));
        if (!cursor.isNull(2))
            this.setLength(cursor.getInt(2));
        if (!cursor.isNull(3))
            this.setContent(cursor.getString(3));
        if (!cursor.isNull(4))
            this.setModifyDate(new Date(cursor.getLong(4)));
    }

    /**
     * Writes all five keys; a null ModifyDate becomes NULL through the (Integer) cast, which only
     * selects a put overload.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues(5);

        values.put("StationSlkCode", this.getStationSlkCode());

        values.put("No", this.getNo());

        values.put("Length", this.getLength());

        values.put("Content", this.getContent());

        if (this.getModifyDate() != null)
            values.put("ModifyDate", this.getModifyDate().getTime());
        else
            values.put("ModifyDate", (Integer) null);
        return values;
    }

    public String getStationSlkCode() {
        return stationSlkCode;
    }

    public void setStationSlkCode(String stationSlkCode) {
        this.stationSlkCode = stationSlkCode;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

}
