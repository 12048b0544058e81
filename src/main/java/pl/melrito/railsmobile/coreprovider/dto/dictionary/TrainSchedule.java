/*
 * A Gson model and database row of one train's daily timetable. The Cursor constructor and
 * getContentValues convert between the object and the TrainSchedule table, one by column position
 * and the other by column name. wasScheduleDownloaded compares a stored row with a freshly
 * received one to tell whether its timetable or confirmation changed.
 */
package pl.melrito.railsmobile.coreprovider.dto.dictionary;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Objects;

/**
 * A train's timetable for one day as the Info API (TrainSchedules) sends it, stored in the
 * TrainSchedule table. ConfirmationDate and CreatedBy record who read it on the device.
 */
public class TrainSchedule {
    /**
     * Boxed so that a schedule not yet stored can carry no Id.
     */
    @Expose
    @SerializedName("Id")
    private Integer id;

    @Expose
    @SerializedName("TrainScheduleDayId")
    private int trainScheduleDayId;

    @Expose
    @SerializedName("TrainNo")
    private String trainNo;

    @Expose
    @SerializedName("Date")
    private Date date;

    @Expose
    @SerializedName("DownloadDate")
    private Date downloadDate;

    @Expose
    @SerializedName("FileName")
    private String fileName;

    @Expose
    @SerializedName("TrainName")
    private String trainName;

    @Expose
    @SerializedName("DepartureDate")
    private Date departureDate;

    @Expose
    @SerializedName("ArrivalDate")
    private Date arrivalDate;

    @Expose
    @SerializedName("FromStationName")
    private String fromStationName;

    @Expose
    @SerializedName("ToStationName")
    private String toStationName;

    @Expose
    @SerializedName("FromStationCode")
    private String fromStationCode;

    @Expose
    @SerializedName("ToStationCode")
    private String toStationCode;

    @Expose
    @SerializedName("Timetable")
    private String timetable;

    /**
     * SkrjId and SkrjBaseId are primitive longs, so an omitted value reads 0; only SkrjId takes
     * part in wasScheduleDownloaded.
     */
    @Expose
    @SerializedName("SkrjId")
    private long skrjId;

    @Expose
    @SerializedName("SkrjBaseId")
    private long skrjBaseId;

    @Expose
    @SerializedName("ConfirmationDate")
    private Date confirmationDate;

    @Expose
    @SerializedName("CreatedBy")
    private String createdBy;

    public TrainSchedule() {
    }

    /**
     * Reads the TrainSchedule table's columns by position, in the order the table was built
     * (version 29, then ConfirmationDate and CreatedBy from version 41).
     */
    public TrainSchedule(Cursor cursor) {
        // A NULL column leaves its field at the default: null for objects and 0 for the primitive
        // ids. The query must list the columns in exactly this order, or the values land in the
        // wrong fields.
        if (!cursor.isNull(0)) this.id = cursor.getInt(0);
        if (!cursor.isNull(1)) this.trainScheduleDayId = cursor.getInt(1);
        if (!cursor.isNull(2)) this.trainNo = cursor.getString(2);
        if (!cursor.isNull(3)) this.date = new Date(cursor.getLong(3));
        if (!cursor.isNull(4)) this.downloadDate = new Date(cursor.getLong(4));
        if (!cursor.isNull(5)) this.fileName = cursor.getString(5);
        if (!cursor.isNull(6)) this.trainName = cursor.getString(6);
        if (!cursor.isNull(7)) this.departureDate = new Date(cursor.getLong(7));
        if (!cursor.isNull(8)) this.arrivalDate = new Date(cursor.getLong(8));
        if (!cursor.isNull(9)) this.fromStationName = cursor.getString(9);
        if (!cursor.isNull(10)) this.toStationName = cursor.getString(10);
        if (!cursor.isNull(11)) this.fromStationCode = cursor.getString(11);
        if (!cursor.isNull(12)) this.toStationCode = cursor.getString(12);
        if (!cursor.isNull(13)) this.timetable = cursor.getString(13);
        if (!cursor.isNull(14)) this.skrjId = cursor.getLong(14);
        if (!cursor.isNull(15)) this.skrjBaseId = cursor.getLong(15);
        if (!cursor.isNull(16)) this.confirmationDate = new Date(cursor.getLong(16));
        if (!cursor.isNull(17)) this.createdBy = cursor.getString(17);
    }

    /**
     * Dates are stored as epoch milliseconds. A null Id lets the table number the row.
     */
    public ContentValues getContentValues() {
        // Sized for the eighteen columns put below.
        ContentValues values = new ContentValues(18);
        if (id != null)
            values.put("Id", id);
        values.put("TrainScheduleDayId", trainScheduleDayId);
        values.put("TrainNo", trainNo);
        // Unlike the other dates, a null Date is written as 0 rather than NULL, so it reads back
        // as a Date at epoch zero instead of null.
        values.put("Date", date == null ? 0L : date.getTime());
        putDate(values, "DownloadDate", downloadDate);
        values.put("FileName", fileName);
        values.put("TrainName", trainName);
        putDate(values, "DepartureDate", departureDate);
        putDate(values, "ArrivalDate", arrivalDate);
        values.put("FromStationName", fromStationName);
        values.put("ToStationName", toStationName);
        values.put("FromStationCode", fromStationCode);
        values.put("ToStationCode", toStationCode);
        values.put("Timetable", timetable);
        values.put("SkrjId", skrjId);
        values.put("SkrjBaseId", skrjBaseId);
        putDate(values, "ConfirmationDate", confirmationDate);
        values.put("CreatedBy", createdBy);
        return values;
    }

    /**
     * Writes SQL NULL for a missing date so that the cursor constructor reads it back as null.
     */
    private static void putDate(ContentValues values, String key, Date date) {
        if (date != null)
            values.put(key, date.getTime());
        else
            values.putNull(key);
    }

    /**
     * True when this stored schedule already holds what the server sent in the other one: the
     * same timetable and the same confirmation.
     */
    public boolean wasScheduleDownloaded(TrainSchedule other) {
        // Only SkrjId, the Timetable text and ConfirmationDate are compared, so names and download
        // dates may differ. Example: both have SkrjId 7 and the same text; a stored null
        // ConfirmationDate against a received one that is set gives false, while both null gives
        // true. Dates compare by their millisecond values.
        return other != null
                && skrjId == other.skrjId
                && Objects.equals(timetable, other.timetable)
                && Objects.equals(confirmationDate, other.confirmationDate);
    }

    public Integer getId() {
        return id;
    }

    public int getTrainScheduleDayId() {
        return trainScheduleDayId;
    }

    public String getTrainNo() {
        return trainNo;
    }

    public Date getDate() {
        return date;
    }

    public Date getConfirmationDate() {
        return confirmationDate;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * The only setter; every other field is filled from the JSON or the cursor.
     */
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }
}
