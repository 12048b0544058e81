/*
 * Holds one rail car record as it moves between JSON, a local SQLite row and the screens. Gson
 * fills the fields from JSON using the keys in the SerializedName annotations. getContentValues
 * turns the fields into a column map for writing, and the Cursor constructor rebuilds an object
 * from a row read back by column position. The Content field holds nested JSON text. It is parsed
 * again on every call into TrainCarContent to get the incident list and the automatic brake weight
 * flag. The modify date and the Own and brake flags are stored as numbers, so nulls in them are
 * handled on both the writing and the reading side.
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

/**
 * Implements DictionarySynch, whose methods include at least getContentValues and getModifyDate,
 * the two marked as overrides.
 */
public class TrainCar implements DictionarySynch {
    @Expose
    @SerializedName("No")
    private String no;
    @Expose
    @SerializedName("Series")
    private String series;
    @Expose
    @SerializedName("Length")
    private Double length;
    @Expose
    @SerializedName("AxisQty")
    private Integer axisQty;
    @Expose
    @SerializedName("Weight")
    private Double weight;
    @Expose
    @SerializedName("BrakeWeight")
    private Double brakeWeight;
    @Expose
    @SerializedName("BrakeWeightFull")
    private Double brakeWeightFull;
    @Expose
    @SerializedName("OwnerId")
    private String ownerId;
    @Expose
    @SerializedName("OwnerName")
    private String ownerName;
    @Expose
    @SerializedName("UserId")
    private String userId;
    @Expose
    @SerializedName("UserName")
    private String userName;
    @Expose
    @SerializedName("DispatherId")
    private String dispatherId;
    @Expose
    @SerializedName("DispatherName")
    private String dispatherName;
    @Expose
    @SerializedName("IdentificationNo")
    private String identificationNo;
    @Expose
    @SerializedName("Ecm")
    private String ecm;
    @Expose
    @SerializedName("EcmName")
    private String ecmName;
    @Expose
    @SerializedName("OperatorCode")
    private String operatorCode;
    @Expose
    @SerializedName("OperatorCodeNum")
    private Integer operatorCodeNum;
    @Expose
    @SerializedName("CountryCode")
    private String countryCode;
    @Expose
    @SerializedName("IsDeleted")
    private Boolean isDeleted;
    /**
     * Raw JSON text kept in one column rather than split into fields;
     * getIncidentVehicleListFromContent and getAutomaticBrakeWeight parse it into TrainCarContent.
     */
    @Expose
    @SerializedName("Content")
    private String content;
    /**
     * Null means no date is known; isNewTrainCar treats a null here as a new car.
     */
    @Expose
    @SerializedName("ModifyDate")
    private Date modifyDate;
    @Expose
    @SerializedName("Own")
    private Boolean own;

    @Expose
    @SerializedName("SeriesName")
    private String seriesName;
    @Expose
    @SerializedName("Type")
    private String type;
    @Expose
    @SerializedName("TypeName")
    private String typeName;
    /**
     * Read from column 0 by the Cursor constructor, and also returned as the title by getTitle.
     */
    @Expose
    @SerializedName("Id")
    private String id;

    @Expose
    @SerializedName("InventoryNo")
    private String inventoryNo;

    @Expose
    @SerializedName("ExploitingNo")
    private String exploitingNo;

    @Expose
    @SerializedName("ExploitingName")
    private String exploitingName;

    @Expose
    @SerializedName("IsBrakeOn")
    private Boolean isBrakeOn;

    @Expose
    @SerializedName("IsHandBrakeOn")
    private Boolean isHandBrakeOn;

    @Expose
    @SerializedName("Capacity")
    private Double capacity;

    /**
     * Maps each field to a column keyed like its JSON name. The 12 passed to the constructor is
     * only an initial capacity, and the map grows to hold every entry. A wrapper field that is
     * null is put as a null value, so the key stays in the map and writing it sets that column to
     * NULL instead of skipping it.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues(12);
        values.put("Id", this.getId());
        values.put("No", this.getNo());
        values.put("InventoryNo", this.getInventoryNo());
        values.put("Series", this.getSeries());
        values.put("SeriesName", this.getSeriesName());
        values.put("Type", this.getType());
        values.put("TypeName", this.getTypeName());
        values.put("Length", this.getLength());
        values.put("AxisQty", this.getAxisQty());
        values.put("Weight", this.getWeight());
        values.put("BrakeWeight", this.getBrakeWeight());
        values.put("BrakeWeightFull ", this.getBrakeWeightFull());
        values.put("OwnerId", this.getOwnerId());
        values.put("OperatorCode", this.getOperatorCode());
        values.put("OperatorCodeNum", this.getOperatorCodeNum());
        values.put("CountryCode", this.getCountryCode());
        values.put("Content", this.getContent());
        values.put("IsDeleted", this.getIsDeleted());
        // ModifyDate is stored as epoch milliseconds, which the Cursor constructor turns back into
        // a Date from column 14. The explicit null put keeps the key present, so a write clears
        // the column instead of leaving an old date.
        if (this.getModifyDate() != null) {
            values.put("ModifyDate", this.getModifyDate().getTime());
        } else {
            values.put("ModifyDate", (Integer) null);
        }
        // Own is written as 1 or 0, and null counts as 0, so a null Own reads back as false rather
        // than null. For example, own = null is stored as 0, and the Cursor constructor then sets
        // own to (0 == 1), which is false.
        values.put("Own", this.getOwn() != null && this.getOwn() ? 1 : 0);

        values.put("OwnerName", this.getOwnerName());
        values.put("UserId", this.getUserId());
        values.put("UserName", this.getUserName());

        values.put("DispatherId", this.getDispatherId());
        values.put("DispatherName", this.getDispatherName());
        values.put("IdentificationNo", this.getIdentificationNo());
        values.put("Ecm", this.getEcm());
        values.put("EcmName", this.getEcmName());

        values.put("ExploitingNo", this.getExploitingNo());
        values.put("ExploitingName", this.getExploitingName());
        // Both brake flags follow the same rule as Own: null or false is stored as 0 and reads
        // back as false.
        values.put("IsBrakeOn", this.getBrakeOn() != null && this.getBrakeOn() ? 1 : 0);
        values.put("IsHandBrakeOn", this.getHandBrakeOn() != null && this.getHandBrakeOn() ? 1 : 0);

        values.put("Capacity", this.getCapacity());
        return values;
    }

    /**
     * Empty instance for Gson or for filling through setters; modifyDate stays null, so
     * isNewTrainCar returns true until a date is set.
     */
    public TrainCar() {}

    /**
     * Reads columns by index, not by name, so the query must select 33 columns in exactly this
     * order: Id, No, InventoryNo, Series, Length, AxisQty and so on, through Capacity at index 32.
     * That order differs from the put order in getContentValues. Each column is checked with
     * isNull first, so a NULL leaves the field null instead of turning it into 0 or 0.0.
     */
    public TrainCar(Cursor cursor) {

        if (!cursor.isNull(0)) {
            this.setId(cursor.getString(0));
        }
        if (!cursor.isNull(1)) {
            this.setNo(cursor.getString(1));
        }
        if (!cursor.isNull(2)) {
            this.setInventoryNo(cursor.getString(2));
        }
        if (!cursor.isNull(3)) {
            this.setSeries(cursor.getString(3));
        }
        if (!cursor.isNull(4)) {
            this.setLength(cursor.getDouble(4));
        }
        if (!cursor.isNull(5)) {
            this.setAxisQty(cursor.getInt(5));
        }
        if (!cursor.isNull(6)) {
            this.setWeight(cursor.getDouble(6));
        }
        if (!cursor.isNull(7)) {
            this.setBrakeWeight(cursor.getDouble(7));
        }
        if (!cursor.isNull(8)) {
            this.setBrakeWeightFull(cursor.getDouble(8));
        }
        if (!cursor.isNull(9)) {
            this.setOwnerId(cursor.getString(9));
        }
        if (!cursor.isNull(10)) {
            this.setOperatorCode(cursor.getString(10));
        }
        if (!cursor.isNull(11)) {
            this.setOperatorCodeNum(cursor.getInt(11));
        }
        if (!cursor.isNull(12)) {
            this.setContent(cursor.getString(12));
        }
        if (!cursor.isNull(13)) {
            // IsDeleted is compared with 1, so any stored number other than 1 reads as false.
            this.setIsDeleted(cursor.getLong(13) == 1);
        }
        if (!cursor.isNull(14)) {
            this.setModifyDate(new Date(cursor.getLong(14)));
        }
        if (!cursor.isNull(15)) {
            // Own and the two brake flags (columns 30 and 31) are also compared with 1, matching
            // the 1/0 values written by getContentValues.
            this.setOwn(cursor.getInt(15) == 1);
        }
        if (!cursor.isNull(16)) {
            this.setCountryCode(cursor.getString(16));
        }
        if (!cursor.isNull(17)) {
            this.setSeriesName(cursor.getString(17));
        }
        if (!cursor.isNull(18)) {
            this.setType(cursor.getString(18));
        }
        if (!cursor.isNull(19)) {
            this.setTypeName(cursor.getString(19));
        }
        if (!cursor.isNull(20)) {
            this.setOwnerName(cursor.getString(20));
        }
        if (!cursor.isNull(21)) {
            this.setUserId(cursor.getString(21));
        }
        if (!cursor.isNull(22)) {
            this.setUserName(cursor.getString(22));
        }
        if (!cursor.isNull(23)) {
            this.setDispatherId(cursor.getString(23));
        }
        if (!cursor.isNull(24)) {
            this.setDispatherName(cursor.getString(24));
        }
        if (!cursor.isNull(25)) {
            this.setIdentificationNo(cursor.getString(25));
        }
        if (!cursor.isNull(26)) {
            this.setEcm(cursor.getString(26));
        }
        if (!cursor.isNull(27)) {
            this.setEcmName(cursor.getString(27));
        }

        if (!cursor.isNull(28)) {
            this.setExploitingNo(cursor.getString(28));
        }
        if (!cursor.isNull(29)) {
            this.setExploitingName(cursor.getString(29));
        }
        if (!cursor.isNull(30)) {
            this.setBrakeOn(cursor.getInt(30) == 1);
        }
        if (!cursor.isNull(31)) {
            this.setHandBrakeOn(cursor.getInt(31) == 1);
        }
        if (!cursor.isNull(32)) {
            this.setCapacity(cursor.getDouble(32));
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Title is the same value as the id.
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

    public Integer getAxisQty() {
        return axisQty;
    }

    public void setAxisQty(Integer axisQty) {
        this.axisQty = axisQty;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Double getBrakeWeight() {
        return brakeWeight;
    }

    public void setBrakeWeight(Double brakeWeight) {
        this.brakeWeight = brakeWeight;
    }

    public Double getBrakeWeightFull() {
        return brakeWeightFull;
    }

    public void setBrakeWeightFull(Double brakeWeightFull) {
        this.brakeWeightFull = brakeWeightFull;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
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

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public Integer getOperatorCodeNum() {
        return operatorCodeNum;
    }

    public void setOperatorCodeNum(Integer operatorCodeNum) {
        this.operatorCodeNum = operatorCodeNum;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * getDeleted/setDeleted and getIsDeleted/setIsDeleted read and write the same isDeleted field,
     * so either pair can be used.
     */
    public Boolean getDeleted() {
        return isDeleted;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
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
        return this.modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }

    public Boolean getOwn() {
        return own;
    }

    public void setOwn(Boolean own) {
        this.own = own;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Joins the id and the identification number with the separator "/" through StringHelper.join;
     * that helper decides how a null part is treated.
     */
    public String getDescription() {
        return StringHelper.join("/", this.getId(), this.getIdentificationNo());
    }

    /**
     * Joins the identification number, type code and series with "/", in that order, through
     * StringHelper.join.
     */
    public String getSubtitleInfo() {
        return StringHelper.join("/", this.getIdentificationNo(), this.getType(), this.getSeries());
    }

    /**
     * True exactly while modifyDate is null. The return type is a Boolean wrapper, but the value
     * is never null.
     */
    public Boolean isNewTrainCar() {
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

    public Boolean getBrakeOn() {
        return isBrakeOn;
    }

    public void setBrakeOn(Boolean brakeOn) {
        isBrakeOn = brakeOn;
    }

    public Boolean getHandBrakeOn() {
        return isHandBrakeOn;
    }

    public void setHandBrakeOn(Boolean handBrakeOn) {
        isHandBrakeOn = handBrakeOn;
    }

    public Double getCapacity() {
        return capacity;
    }

    public void setCapacity(Double capacity) {
        this.capacity = capacity;
    }

    /**
     * Parses the content on each call, so repeated calls read the JSON again. Null or empty
     * content, and a parse result without Incidents, each return a new empty ArrayList.
     */
    public List<IncidentVehicle> getIncidentVehicleListFromContent() {
        if (this.getContent() == null || "".equals(this.getContent())) {
            return new ArrayList<>();
        }
        TrainCarContent vContent = GsonHelper.getNullableGson().fromJson(this.getContent(), TrainCarContent.class);

        if (vContent != null && vContent.getIncidents() != null) {
            // Copied into an ArrayList because Arrays.asList gives a fixed-size view backed by the
            // array; the copy can be sorted here and changed by callers.
            List<IncidentVehicle> incidentsVehicles = new ArrayList<>(Arrays.asList(vContent.getIncidents()));

            // newest incidents first
            Collections.sort(incidentsVehicles, new Comparator<IncidentVehicle>() {
                @Override
                public int compare(IncidentVehicle o1, IncidentVehicle o2) {
                    try {
                        // Negating compareTo gives descending order, so a later create date sorts
                        // before an earlier one. Any exception thrown while comparing, such as one
                        // from a null create date, makes that pair compare as equal instead of
                        // stopping the sort.
                        return o1.getCreateDate().compareTo(o2.getCreateDate()) * (-1);
                    } catch (Exception e) {
                        return 0;
                    }
                }
            });

            return incidentsVehicles;
        }
        return new ArrayList<>();
    }

    /**
     * Returns false when the content is null or empty, or when parsing gives null. Otherwise it
     * parses the content again on each call and returns the flag from the parsed object.
     */
    public boolean getAutomaticBrakeWeight() {
        if (this.getContent() == null || "".equals(this.getContent())) {
            return false;
        }
        TrainCarContent vContent = GsonHelper.getNullableGson().fromJson(this.getContent(), TrainCarContent.class);
        if (vContent != null) {
            return vContent.getAutomaticBrakeWeight();
        } else {
            return false;
        }
    }

}
