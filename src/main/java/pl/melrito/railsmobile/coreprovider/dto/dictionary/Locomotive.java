/*
 * Holds one locomotive dictionary entry with its numbers, series, dimensions, traction, owner and
 * other reference fields, and moves it between JSON fields, a ContentValues row and a Cursor row.
 * The Cursor constructor reads 28 columns by position, in an order that differs from the key order
 * in getContentValues, so the query feeding it must follow the constructor's order, not the map's.
 * Beyond storage, it builds display text from the numbers and series and parses the Content JSON
 * into a list of incidents sorted newest first.
 */
package pl.melrito.railsmobile.coreprovider.dto.dictionary;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import pl.melrito.railsmobile.coreprovider.dto.dictionary.interfaces.DictionarySynch;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.helpers.StringHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.IncidentVehicle;

public class Locomotive implements DictionarySynch {
    @Expose
    @SerializedName(value = "Id")
    private String id;

    @Expose
    @SerializedName(value = "No")
    private String no;

    @Expose
    @SerializedName(value = "InventoryNo")
    private String inventoryNo;

    @Expose
    @SerializedName(value = "Series")
    private String series;

    @Expose
    @SerializedName(value = "SeriesName")
    private String seriesName;

    /**
     * Length, weight and brake weight are boxed doubles so that a missing value stays null; the
     * Cursor constructor reads them with getDouble.
     */
    @Expose
    @SerializedName(value = "Length")
    private Double length;

    @Expose
    @SerializedName(value = "Weight")
    private Double weight;

    /**
     * Boxed so that null marks a missing count instead of 0.
     */
    @Expose
    @SerializedName(value = "AxisQty")
    private Integer axisQty;

    @Expose
    @SerializedName(value = "BrakeWeight")
    private Double brakeWeight;

    @Expose
    @SerializedName(value = "TractionType")
    private String tractionType;

    @Expose
    @SerializedName(value = "TractionTypeName")
    private String tractionTypeName;

    /**
     * Raw JSON text; getIncidentVehicleListFromContent parses it into a LocomotiveContent to reach
     * the incidents.
     */
    @Expose
    @SerializedName(value = "Content")
    private String content;

    /**
     * Written as 1 or 0 and read back as true only when the stored long equals 1.
     */
    @Expose
    @SerializedName(value = "IsDeleted")
    private Boolean isDeleted;

    /**
     * Null also marks the entry as new; see isNewTrainCar.
     */
    @Expose
    @SerializedName(value = "ModifyDate")
    private Date modifyDate;

    /**
     * Written as 1 or 0 and read back as true only for 1.
     */
    @Expose
    @SerializedName(value = "Own")
    private Boolean own;

    @Expose
    @SerializedName(value = "OwnerId")
    private String ownerId;

    @Expose
    @SerializedName(value = "OwnerName")
    private String ownerName;

    @Expose
    @SerializedName(value = "UserId")
    private String userId;

    @Expose
    @SerializedName(value = "UserName")
    private String userName;

    /**
     * The keys DispatherId and DispatherName must keep this exact spelling, because the same
     * strings are used as JSON keys and as column keys in getContentValues.
     */
    @Expose
    @SerializedName(value = "DispatherId")
    private String dispatherId;

    @Expose
    @SerializedName(value = "DispatherName")
    private String dispatherName;

    /**
     * Combined with the number in getDescription and with the series in getSubtitleInfo.
     */
    @Expose
    @SerializedName(value = "IdentificationNo")
    private String identificationNo;

    @Expose
    @SerializedName(value = "Ecm")
    private String ecm;

    @Expose
    @SerializedName(value = "EcmName")
    private String ecmName;

    @Expose
    @SerializedName(value = "ExploitingNo")
    private String exploitingNo;

    @Expose
    @SerializedName(value = "ExploitingName")
    private String exploitingName;

    @Expose
    @SerializedName(value = "CountryCode")
    private String countryCode;

    @Expose
    @SerializedName(value = "EVN")
    private String evn;

    /**
     * Leaves every field null, so isNewTrainCar returns true until a modify date is set.
     */
    public Locomotive() {
    }

    /**
     * Each column is tested with isNull before reading, so NULL leaves the field null; the
     * booleans in columns 10 and 12 become true only for 1.
     */
    public Locomotive(Cursor cursor) {
        if (!cursor.isNull(0)) {
            setId(cursor.getString(0));
        }
        if (!cursor.isNull(1)) {
            setNo(cursor.getString(1));
        }
        if (!cursor.isNull(2)) {
            setInventoryNo(cursor.getString(2));
        }
        if (!cursor.isNull(3)) {
            setSeries(cursor.getString(3));
        }
        if (!cursor.isNull(4)) {
            setLength(cursor.getDouble(4));
        }
        if (!cursor.isNull(5)) {
            setWeight(cursor.getDouble(5));
        }
        if (!cursor.isNull(6)) {
            setAxisQty(cursor.getInt(6));
        }
        if (!cursor.isNull(7)) {
            setBrakeWeight(cursor.getDouble(7));
        }
        if (!cursor.isNull(8)) {
            setTractionType(cursor.getString(8));
        }
        if (!cursor.isNull(9)) {
            setContent(cursor.getString(9));
        }
        if (!cursor.isNull(10)) {
            setIsDeleted(cursor.getLong(10) == 1);
        }
        if (!cursor.isNull(11)) {
            // The modify date is stored as epoch milliseconds and rebuilt into a Date here.
            setModifyDate(new Date(cursor.getLong(11)));
        }
        if (!cursor.isNull(12)) {
            setOwn(cursor.getInt(12) == 1);
        }
        if (!cursor.isNull(13)) {
            setOwnerId(cursor.getString(13));
        }
        if (!cursor.isNull(14)) {
            // The series name comes from column 14 although the series itself is column 3 and
            // getContentValues puts SeriesName right after Series; positions here follow the
            // query's column order, not the key order.
            setSeriesName(cursor.getString(14));
        }
        if (!cursor.isNull(15)) {
            setOwnerName(cursor.getString(15));
        }
        if (!cursor.isNull(16)) {
            setUserId(cursor.getString(16));
        }
        if (!cursor.isNull(17)) {
            setUserName(cursor.getString(17));
        }
        if (!cursor.isNull(18)) {
            setDispatherId(cursor.getString(18));
        }
        if (!cursor.isNull(19)) {
            setDispatherName(cursor.getString(19));
        }
        if (!cursor.isNull(20)) {
            setIdentificationNo(cursor.getString(20));
        }
        if (!cursor.isNull(21)) {
            setEcm(cursor.getString(21));
        }
        if (!cursor.isNull(22)) {
            setEcmName(cursor.getString(22));
        }
        if (!cursor.isNull(23)) {
            // The traction type name is read from column 23, far from the traction type at column
            // 8, for the same reason.
            setTractionTypeName(cursor.getString(23));
        }
        if (!cursor.isNull(24)) {
            setExploitingNo(cursor.getString(24));
        }
        if (!cursor.isNull(25)) {
            setExploitingName(cursor.getString(25));
        }
        if (!cursor.isNull(26)) {
            setCountryCode(cursor.getString(26));
        }
        if (!cursor.isNull(27)) {
            setEvn(cursor.getString(27));
        }
    }

    @Override
    public ContentValues getContentValues() {
        // The 13 is only an initial capacity; 28 keys are put and the underlying map grows as
        // needed.
        ContentValues cv = new ContentValues(13);
        cv.put("Id", getId());
        cv.put("No", getNo());
        cv.put("InventoryNo", getInventoryNo());
        cv.put("Series", getSeries());
        cv.put("SeriesName", getSeriesName());
        cv.put("Length", getLength());
        cv.put("Weight", getWeight());
        cv.put("AxisQty", getAxisQty());
        cv.put("BrakeWeight", getBrakeWeight());
        cv.put("TractionType", getTractionType());
        cv.put("Content", getContent());
        // Unboxed by the conditional, so isDeleted has to be set before this call; true is stored
        // as 1 and false as 0.
        cv.put("IsDeleted", getIsDeleted() ? 1 : 0);

        if (getModifyDate() != null) {
            cv.put("ModifyDate", getModifyDate().getTime());
        } else {
            // The typed null cast keeps the key with a NULL value, so saving an entry without a
            // date clears the stored date.
            cv.put("ModifyDate", (Integer) null);
        }

        // Unboxed the same way, so own has to be set before this call.
        cv.put("Own", getOwn() ? 1 : 0);
        cv.put("OwnerId", getOwnerId());
        cv.put("OwnerName", getOwnerName());
        cv.put("UserId", getUserId());
        cv.put("UserName", getUserName());
        cv.put("DispatherId", getDispatherId());
        cv.put("DispatherName", getDispatherName());
        cv.put("IdentificationNo", getIdentificationNo());
        cv.put("Ecm", getEcm());
        cv.put("EcmName", getEcmName());
        cv.put("TractionTypeName", getTractionTypeName());
        cv.put("ExploitingNo", getExploitingNo());
        cv.put("ExploitingName", getExploitingName());
        cv.put("CountryCode", getCountryCode());
        cv.put("EVN", getEvn());

        return cv;
    }

    public String getId() {
        return id;
    }

    /**
     * Uses the id as the title, so the two always match.
     */
    public String getTitle() {
        return getId();
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getInventoryNo() {
        return inventoryNo;
    }

    public void setInventoryNo(String inventoryNo) {
        this.inventoryNo = inventoryNo;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public Double getLength() {
        return length;
    }

    public void setLength(Double length) {
        this.length = length;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Integer getAxisQty() {
        return axisQty;
    }

    public void setAxisQty(Integer axisQty) {
        this.axisQty = axisQty;
    }

    public Double getBrakeWeight() {
        return brakeWeight;
    }

    public void setBrakeWeight(Double brakeWeight) {
        this.brakeWeight = brakeWeight;
    }

    public String getTractionType() {
        return tractionType;
    }

    public String getTractionTypeName() {
        return tractionTypeName;
    }

    public void setTractionTypeName(String tractionTypeName) {
        this.tractionTypeName = tractionTypeName;
    }

    public void setTractionType(String tractionType) {
        this.tractionType = tractionType;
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

    @Override
    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public Boolean getOwn() {
        return own;
    }

    public void setOwn(Boolean own) {
        this.own = own;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * A second accessor pair over the same isDeleted field as getIsDeleted and setIsDeleted; each
     * pair sees the other's writes.
     */
    public Boolean getDeleted() {
        return isDeleted;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDispatherId() {
        return dispatherId;
    }

    public void setDispatherId(String dispatherId) {
        this.dispatherId = dispatherId;
    }

    public String getDispatherName() {
        return dispatherName;
    }

    public void setDispatherName(String dispatherName) {
        this.dispatherName = dispatherName;
    }

    public String getIdentificationNo() {
        return identificationNo;
    }

    public void setIdentificationNo(String identificationNo) {
        this.identificationNo = identificationNo;
    }

    public String getEcm() {
        return ecm;
    }

    public void setEcm(String ecm) {
        this.ecm = ecm;
    }

    public String getEcmName() {
        return ecmName;
    }

    public void setEcmName(String ecmName) {
        this.ecmName = ecmName;
    }

    /**
     * Returns number slash identification number when the latter is non-empty: No 1234 with
     * IdentificationNo 56 gives 1234/56. A null or empty identification number gives just the
     * number, which may itself be null; a null number with identification 56 gives null/56, since
     * String.format prints null.
     */
    public String getDescription() {
        if(getIdentificationNo() != null && !getIdentificationNo().isEmpty()) {
            return String.format("%s/%s", getNo(), getIdentificationNo());
        } else {
            return getNo();
        }
    }

    public String getSubtitleInfo() {
        // Passes the identification number and the series to StringHelper.join with a slash
        // separator; how null or empty parts come out depends on that helper.
        return StringHelper.join("/", getIdentificationNo(), getSeries());
    }

    public List<IncidentVehicle> getIncidentVehicleListFromContent() {
        // Parses the Content text on every call, so the list reflects the current content and each
        // call returns a new list the caller may change.
        LocomotiveContent item = GsonHelper.getNullableGson().fromJson(getContent(), LocomotiveContent.class);
        if (item.getIncidents() != null) {
            // Copies the array into an ArrayList so that sorting neither alters the parsed array
            // nor hits the fixed-size list from Arrays.asList.
            List<IncidentVehicle> retList = new ArrayList<>(Arrays.asList(item.getIncidents()));
            // newest incidents first
            Collections.sort(retList, new Comparator<IncidentVehicle>() {
                @Override
                public int compare(IncidentVehicle o1, IncidentVehicle o2) {
                    try {
                        // Negating the compareTo result reverses the natural order, so later
                        // create dates come first.
                        return o1.getCreateDate().compareTo(o2.getCreateDate()) * -1;
                    } catch (Exception e) {
                        // If a comparison throws, for example on a missing create date, the pair
                        // is treated as equal; Collections.sort is stable, so such ties keep their
                        // JSON order.
                        return 0;
                    }
                }
            });

            return retList;
        }
        // Content without incidents gives an empty list rather than null.
        return new ArrayList<>();
    }

    public Boolean isNewTrainCar(){
        // True while no modify date is set, which holds after the no-argument constructor or when
        // column 11 of the cursor was NULL.
        return modifyDate == null;
    }

    public String getExploitingNo() {
        return exploitingNo;
    }

    public void setExploitingNo(String exploitingNo) {
        this.exploitingNo = exploitingNo;
    }

    public String getExploitingName() {
        return exploitingName;
    }

    public void setExploitingName(String exploitingName) {
        this.exploitingName = exploitingName;
    }

    public String getEvn() {
        return evn;
    }

    public void setEvn(String evn) {
        this.evn = evn;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }



}
