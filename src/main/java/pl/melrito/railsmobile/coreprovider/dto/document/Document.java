/*
 * Holds one document record and moves it between three forms: a database row, Gson JSON and an
 * in-memory object that tracks sending. The Cursor constructor reads fixed column positions, and
 * getContentValues writes the same columns by name. The @Expose/@SerializedName fields carry the
 * JSON names. Sending runs through setStartSending, setFailSend and setRestartSend, which update
 * sendStatus, numberOfFails, lastSendDate and messageResult; the first two share the object's
 * monitor with isStartSending. fillDocumentLangeInformation stamps configuration and device
 * language, getStartDate/getEndDate read dates out of the JSON held in detailsContent, and
 * identity rests on type plus localId.
 */
package pl.melrito.railsmobile.coreprovider.dto.document;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.acra.ACRA;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.dto.config.Config;
import pl.melrito.railsmobile.coreprovider.enums.Language;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;

public class Document implements Serializable
{
    /**
     * The numeric codes are what the SendStatus column holds, and get maps them back by array
     * index, so each code must stay equal to its declaration position, 0 to 4.
     */
    public enum DocumentSendStatus
    {
        Work(0), ToSend(1), SendSuccess(2), SendFail(3), Correction(4);

        final int value;

        DocumentSendStatus(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        public static DocumentSendStatus get(int value)
        {
            // Works only because value equals the ordinal; an int outside 0..4, for example
            // get(5), throws ArrayIndexOutOfBoundsException.
            return DocumentSendStatus.values()[value];
        }
    }

    @Expose @SerializedName("Id") private String id;
    @Expose @SerializedName("No") private String no;
    @Expose @SerializedName("Type") private String type;
    @Expose @SerializedName("DetailsContent") private String detailsContent;
    /**
     * Holds a parsed form of detailsContent supplied by callers; nothing in this class derives it
     * from the string or keeps the two in step.
     */
    private Object deserializedDetailsContent;

    private String listContent;
    /**
     * New documents start in Work; the Cursor constructor replaces this only when column 6 is not
     * null.
     */
    private DocumentSendStatus sendStatus = DocumentSendStatus.Work;
    @Expose @SerializedName("Status") private Integer status;
    private Date lastSendDate;
    private Integer numberOfFails;
    private String messageResult;
    private Boolean isDeleted = false;
    @Expose @SerializedName("CreateDate") private Date createDate;
    @Expose @SerializedName("CreateBy") private String createBy;
    @Expose @SerializedName("ModifyDate") private Date modifyDate;
    @Expose @SerializedName("SynchContent") private String synchContent;
    @Expose @SerializedName("LocalId") private String localId;
    @Expose @SerializedName("DeviceLanguage") public String deviceLanguage;
    @Expose @SerializedName("ConfigLanguage") public String configLanguage;
    @Expose @SerializedName("ConfigId") public Integer configId;
    @Expose @SerializedName("OnlineSaveDocument") public boolean onlineSaveDocument;
    @Expose @SerializedName("ForceOwerrideDocument") public Boolean forceOwerrideDocument;
    @Expose @SerializedName("ServerLastModifiyDate") public Date serverLastModifiyDate;


    private long orderNo;
    private int tileType;
    private int tile;
    private boolean padlock;
    @Expose @SerializedName("DocumentAttachmentIds") private String documentAttachmentIds;

    /**
     * Gives each new document a random UUID localId, so getUniDocID and hashCode have a value even
     * while id is still null.
     */
    public Document() {
        setLocalId(CreateNewDocumentID());
    }

    /**
     * Columns must come in this order: 0 Id, 1 No, 2 Type, 3 ListContent, 4 DetailsContent, 5
     * Status, 6 SendStatus, 7 LastSendDate, 8 NumberOfFails, 9 MessageResult, 10 IsDeleted, 11
     * CreateDate, 12 CreateBy, 13 ModifyDate, 14 SynchContent, 15 LocalId, 16 OrderNo, 17
     * DocumentAttachmentIds, 18 ServerLastModifiyDate. Date columns hold epoch milliseconds, and a
     * null column leaves the field at its default; localId stays null when column 15 is null,
     * since no UUID is generated here.
     */
    public Document(Cursor cursor) {
        if (!cursor.isNull(0)) setId(cursor.getString(0));
        if (!cursor.isNull(1)) setNo(cursor.getString(1));
        if (!cursor.isNull(2)) setType(cursor.getString(2));
        if (!cursor.isNull(3)) setListContent(cursor.getString(3));
        if (!cursor.isNull(4)) setDetailsContent(cursor.getString(4));
        if (!cursor.isNull(5)) setStatus(cursor.getInt(5));
        if (!cursor.isNull(6)) setSendStatus(DocumentSendStatus.get(cursor.getInt(6)));
        if (!cursor.isNull(7)) setLastSendDate(new Date(cursor.getLong(7)));
        if (!cursor.isNull(8)) setNumberOfFails(cursor.getInt(8));
        if (!cursor.isNull(9)) setMessageResult(cursor.getString(9));
        if (!cursor.isNull(10)) setIsDeleted(cursor.getInt(10) == 1);
        // setCreateDate also copies the date into modifyDate while that is null, so a row with a
        // null ModifyDate reads back with modifyDate equal to createDate; a non-null column 13
        // overwrites it on the next line.
        if (!cursor.isNull(11)) setCreateDate(new Date(cursor.getLong(11)));
        if (!cursor.isNull(12)) setCreateBy(cursor.getString(12));
        if (!cursor.isNull(13)) setModifyDate(new Date(cursor.getLong(13)));
        if (!cursor.isNull(14)) setSynchContent(cursor.getString(14));
        if (!cursor.isNull(15)) setLocalId(cursor.getString(15));
        if (!cursor.isNull(16)) setOrderNo(cursor.getLong(16));
        if (!cursor.isNull(17)) setDocumentAttachmentIds(cursor.getString(17));
        if (!cursor.isNull(18)) setServerLastModifiyDate(new Date(cursor.getLong(18)));
    }

    /** Konstruktor kopiujacy */
    public Document(Document document) {
        // Copies identity, content, language, ordering and tile fields; listContent, sendStatus,
        // lastSendDate, numberOfFails, messageResult, isDeleted and startSending are not copied,
        // so the copy starts in Work with isDeleted false. Dates and deserializedDetailsContent
        // are assigned by reference, so both objects point at the same instances.
        this.id = document.id;
        this.no = document.no;
        this.type = document.type;
        this.detailsContent = document.detailsContent;
        this.deserializedDetailsContent = document.deserializedDetailsContent;
        this.status = document.status;
        this.createDate = document.createDate;
        this.createBy = document.createBy;
        this.modifyDate = document.modifyDate;
        this.synchContent = document.synchContent;
        this.localId = document.localId;
        this.deviceLanguage = document.deviceLanguage;
        this.configLanguage = document.configLanguage;
        this.configId = document.configId;
        this.onlineSaveDocument = document.onlineSaveDocument;
        this.forceOwerrideDocument = document.forceOwerrideDocument;
        this.serverLastModifiyDate = document.serverLastModifiyDate;
        this.orderNo = document.orderNo;
        this.tileType = document.tileType;
        this.tile = document.tile;
        this.padlock = document.padlock;
        this.documentAttachmentIds = document.documentAttachmentIds;
    }

    public String getListContent() {
        return listContent;
    }

    public void setListContent(String listContent) {
        this.listContent = listContent;
    }

    public Date getLastSendDate() {
        return lastSendDate;
    }

    public void setLastSendDate(Date lastSendDate) {
        this.lastSendDate = lastSendDate;
    }

    public Integer getNumberOfFails() {
        return numberOfFails;
    }

    public void setNumberOfFails(Integer numberOfFails) {
        this.numberOfFails = numberOfFails;
    }

    public String getMessageResult() {
        return messageResult;
    }

    public void setMessageResult(String messageResult) {
        this.messageResult = messageResult;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Read and written only under this object's monitor, the same lock setFailSend takes.
     */
    private boolean startSending;

    public void setStartSending(boolean startSending) {
        synchronized (this) {
            this.startSending = startSending;
            // Every call, whether it raises or clears the flag, stamps lastSendDate with the
            // current time.
            setLastSendDate(new Date(System.currentTimeMillis()));
        }
    }

    public boolean isStartSending() {
        synchronized (this) {
            return startSending;
        }
    }

    /**
     * Counts against the configured limit and clears synchContent, because null is passed on and
     * stored.
     */
    public boolean setFailSend(String messageResult) {
        return setFailSend(messageResult, true, null);
    }

    public boolean setFailSend(String messageResult, String synchContent) {
        return setFailSend(messageResult, true, synchContent);
    }

    /**
     * Returns true only when the configured limit is crossed on this call. Example with a maximum
     * of 3: the 1st, 2nd and 3rd failures return false and leave sendStatus unchanged; the 4th
     * makes numberOfFails 4, which is greater than 3, so it sets SendFail and returns true.
     */
    public boolean setFailSend(String messageResult, boolean synchronizeFlows, String synchContent) {
        synchronized (this) {
            // Overwritten unconditionally, so a null argument erases earlier content.
            this.synchContent = synchContent;
            this.messageResult = messageResult;
            // A document read from a row with a null NumberOfFails starts counting from zero here.
            if (numberOfFails == null) {
                numberOfFails = 0;
            }
            numberOfFails++;
            // The limit applies only when synchronizeFlows is true and the config holds a positive
            // maximum; otherwise the else branch runs.
            if (synchronizeFlows && ConfigHelper.getConfig () != null && ConfigHelper.getConfig().getCheckDocumentToSendMaxNumbersOfFails() != null && ConfigHelper.getConfig().getCheckDocumentToSendMaxNumbersOfFails() > 0) {
                if (numberOfFails > ConfigHelper.getConfig().getCheckDocumentToSendMaxNumbersOfFails()) {
                    setSendStatus(DocumentSendStatus.SendFail);
                    return true;
                }
            }
            else {
                // Without an applicable limit the first failure already marks SendFail, yet the
                // method still returns false.
                setSendStatus(DocumentSendStatus.SendFail);
            }
            return false;
        }
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    /**
     * Zeroing the counter means the limit in setFailSend counts afresh after a restart;
     * messageResult and lastSendDate keep their old values.
     */
    public void setRestartSend()
    {
        numberOfFails = 0;
        setSendStatus(DocumentSendStatus.ToSend);
    }

    public Object getDeserializedDetailsContent() {
        return deserializedDetailsContent;
    }

    public void setDeserializedDetailsContent(Object deserializedDetailsContent) {
        this.deserializedDetailsContent = deserializedDetailsContent;
    }

    public Date getStartDate() {
        // Expects detailsContent to be a JSON object with a Header object holding startWorkDate;
        // if either is missing, a NullPointerException follows instead of a null result.
        JsonObject jsonObject = (JsonObject) new JsonParser().parse(getDetailsContent()).getAsJsonObject().get("Header");
        String dateString = jsonObject.get("startWorkDate").getAsString();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // Only the first 19 characters, in the form yyyy-MM-ddTHH:mm:ss, are parsed, which
            // drops fractional seconds or a zone suffix. A shorter string throws
            // StringIndexOutOfBoundsException; the time is read in the device's default time zone,
            // and a ParseException yields null.
            return sdf.parse(dateString.substring(0, 19));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Date getEndDate() {
        // Same rules as getStartDate, applied to endWorkDate.
        JsonObject jsonObject = (JsonObject) new JsonParser().parse(getDetailsContent()).getAsJsonObject().get("Header");
        String dateString = jsonObject.get("endWorkDate").getAsString();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            return sdf.parse(dateString.substring(0, 19));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void fillDocumentLangeInformation() {
        try {
            Config config = ConfigHelper.getConfig();
    		/* ZAPISANIE INFORMACJI O JEZYKU KONFIGURACJI I JEZYKU URZĄDZENIA */
            setConfigLanguage("PL");
            if (config != null) {
                setConfigId(config.getId());
                if (config.getConfigLanguage() != null && config.getConfigLanguage() != "") {
                    setConfigLanguage(config.getConfigLanguage());
                }
            }
            // The device locale's language code is stored in upper case, for example "pl" becomes
            // "PL".
            setDeviceLanguage(Locale.getDefault().getLanguage().toUpperCase());
        }
        catch (Exception e) {
            // Any failure is reported silently through ACRA and swallowed; whatever was set before
            // the exception stays set.
            ACRA.getErrorReporter().handleSilentException(e);
            e.printStackTrace();
        }
    }

    /**
     * Writes, by column name, the same 19 values the Cursor constructor reads by position; dates
     * become epoch milliseconds.
     */
    public ContentValues getContentValues()
    {
        ContentValues contentValues = new ContentValues(19);
        contentValues.put("Id", getId());
        contentValues.put("No", getNo());
        contentValues.put("Type", getType());
        contentValues.put("ListContent", getListContent());
        contentValues.put("DetailsContent", getDetailsContent());
        contentValues.put("Status", getStatus());
        contentValues.put("SendStatus", getSendStatus().getValue());
        if (getLastSendDate() != null) {
            contentValues.put("LastSendDate", getLastSendDate().getTime());
        }
        else {
            // The cast selects the put(String, Integer) overload, so the column is written as an
            // explicit null rather than left out.
            contentValues.put("LastSendDate", (Integer) null);
        }
        contentValues.put("NumberOfFails", getNumberOfFails());
        contentValues.put("MessageResult", getMessageResult());
        // SQLite binds a Boolean as 1 or 0, matching the == 1 test used when the row is read back.
        contentValues.put("IsDeleted", getIsDeleted());
        if (getCreateDate() != null) {
            contentValues.put("CreateDate", getCreateDate().getTime());
        }
        else {
            contentValues.put("CreateDate", (Integer) null);
        }
        contentValues.put("CreateBy", getCreateBy());
        if (getModifyDate() != null) {
            contentValues.put("ModifyDate", getModifyDate().getTime());
        }
        else {
            contentValues.put("ModifyDate", (Integer) null);
        }
        contentValues.put("SynchContent", getSynchContent());
        contentValues.put("LocalId", getLocalId());
        contentValues.put("OrderNo", getOrderNo());
        contentValues.put("DocumentAttachmentIds", getDocumentAttachmentIds());
        if (getServerLastModifiyDate() != null) {
            contentValues.put("ServerLastModifiyDate", getServerLastModifiyDate().getTime());
        }
        else {
            contentValues.put("ServerLastModifiyDate", (Integer) null);
        }
        return contentValues;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getNo()
    {
        return no;
    }

    public void setNo(String no)
    {
        this.no = no;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getDetailsContent()
    {
        return detailsContent;
    }

    public void setDetailsContent(String detailsContent)
    {
        this.detailsContent = detailsContent;
    }

    public Integer getStatus()
    {
        return status;
    }

    public void setStatus(Integer status)
    {
        this.status = status;
    }

    public Date getCreateDate()
    {
        return createDate;
    }

    /**
     * getTile/setTile read and write the tileType field, while getTileType/setTileType use tile;
     * neither value is written by getContentValues.
     */
    public int getTile() {
        return tileType;
    }

    public void setTile(int tileType) {
        this.tileType = tileType;
    }

    public int getTileType() {
        return tile;
    }

    public void setTileType(int tile) {
        this.tile = tile;
    }

    /**
     * Uses the server id rather than localId, so every document without an id gives null here.
     */
    public String getCompareId() {
        return getId();
    }

    /**
     * Constant 1 for every document.
     */
    public int getListItemType() {
        return 1;
    }

    /**
     * Numeric code of sendStatus; for example SendFail gives 3.
     */
    public Integer getDocumentStatus() {
        return getSendStatus().value;
    }

    /**
     * Enum constant name, for example "ToSend".
     */
    public String getDocumentStatusName() {
        return sendStatus.name();
    }

    public void setCreateDate(Date createDate)
    {
        this.createDate = createDate;
        if(this.modifyDate == null)
            this.modifyDate = this.createDate;
    }

    public String getCreateBy()
    {
        return createBy;
    }

    public void setCreateBy(String createBy)
    {
        this.createBy = createBy;
    }

    public Date getModifyDate()
    {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate)
    {
        this.modifyDate = modifyDate;
    }

    public String getSynchContent()
    {
        return synchContent;
    }

    public void setSynchContent(String synchContent)
    {
        this.synchContent = synchContent;
    }

    public DocumentSendStatus getSendStatus()
    {
        return sendStatus;
    }

    /**
     * padlock is neither persisted nor set by the Cursor constructor.
     */
    public boolean getLock() {
        return padlock;
    }

    public void setLock(boolean padlock) {
        this.padlock = padlock;
    }

    public void setSendStatus(DocumentSendStatus sendStatus)
    {
        this.sendStatus = sendStatus;
    }

    /**
     * A random version 4 UUID string; the no-argument constructor uses it for localId.
     */
    public static String CreateNewDocumentID()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * For example, type "X" and localId "abc" give "X__abc"; a null part appears as the text
     * "null".
     */
    public String getUniDocID()
    {
        return getType() + "__" + getLocalId();
    }

    public Boolean getDeleted() {
        return isDeleted;
    }

    public void setDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public long getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(long orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Documents with a non-empty id and type compare by getUniDocID plus detailsContent. Otherwise
     * equality falls back to identity. Equal documents share getUniDocID, so it gives the hash.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null)
            return false;

        if (object == this)
            return true;

        if (!(object instanceof Document))
            return false;

        Document document = (Document)object;
        // Whether the fallback applies depends only on this document's id and type, not on those
        // of the other document.
        if (getId() == null || "".equals(getId()) || this.getType() == null || "".equals(getType())) {
            // Object's equals, so at this point only the same instance matches, and that case
            // already returned true above.
            return super.equals(object);
        }
        else {
            // The server id is not compared: the match is on type plus localId plus
            // detailsContent, and TextUtils.equals treats two null contents as equal.
            return getUniDocID().equals(document.getUniDocID()) && TextUtils.equals(detailsContent, document.getDetailsContent());
        }
    }

    @Override
    public int hashCode() {
        // Equal documents from the branch above share getUniDocID, so they get the same hash; the
        // detailsContent part of equality is left out of the hash.
        return getUniDocID().hashCode();
    }

    @Override
    public String toString() {
        // Labels come from string resources through ContextHelper.getAppContext(), so the
        // application context must be available when this runs.
        StringBuilder stringBuilder = new StringBuilder();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        if (getNo() != null && !getNo().isEmpty())
            stringBuilder.append(ContextHelper.getAppContext().getString(R.string.document_no)).append(getNo());
        if (getCreateBy() != null && !getCreateBy().isEmpty())
            stringBuilder.append(ContextHelper.getAppContext().getString(R.string.document_add_by)).append(getCreateBy());
        // Always appended, so a document with no number, author or date still yields "\n".
        stringBuilder.append("\n");
        if (getCreateDate() != null)
            stringBuilder.append(ContextHelper.getAppContext().getString(R.string.document_from_day)).append(dateFormat.format(getCreateDate()));
        return stringBuilder.toString();
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }

    public String getConfigLanguage() {
        // A null or empty stored language reads back as Language.PL's abbreviation in upper case,
        // so this getter never returns an empty value even when the field is empty.
        if (TextUtils.isEmpty(configLanguage)) {
            return Language.PL.getAbbreviation().toUpperCase();
        }
        else {
            return configLanguage;
        }
    }

    public void setConfigLanguage(String configLanguage) {
        this.configLanguage = configLanguage;
    }

    public Integer getConfigId() {
        return configId;
    }

    public void setConfigId(Integer configId) {
        this.configId = configId;
    }

    public String getDocumentAttachmentIds() {
        return documentAttachmentIds;
    }

    public void setDocumentAttachmentIds(String documentAttachmentIds) {
        this.documentAttachmentIds = documentAttachmentIds;
    }

    public boolean isOnlineSaveDocument() {
        return onlineSaveDocument;
    }

    public void setOnlineSaveDocument(boolean onlineSaveDocument) {
        this.onlineSaveDocument = onlineSaveDocument;
    }

    public Boolean getForceOwerrideDocument() {
        return forceOwerrideDocument;
    }

    public void setForceOwerrideDocument(Boolean forceOwerrideDocument) {
        this.forceOwerrideDocument = forceOwerrideDocument;
    }

    public Date getServerLastModifiyDate() {
        return serverLastModifiyDate;
    }

    public void setServerLastModifiyDate(Date serverLastModifiyDate) {
        this.serverLastModifiyDate = serverLastModifiyDate;
    }
}
