/*
 * Holds one product dictionary entry and converts it between Gson JSON, a Cursor row read by
 * position, and ContentValues, implementing getContentValues and getModifyDate from
 * DictionarySynch. The content field holds JSON text. GetSubProducts parses that text on demand
 * into a ProductContent and caches the result in deserializeConntent, so each object parses it
 * once. The flag fields are boxed Booleans, so null is kept separate from false.
 */
package pl.melrito.railsmobile.coreprovider.dto.dictionary;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import pl.melrito.railsmobile.coreprovider.dto.dictionary.interfaces.DictionarySynch;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.SubProduct;

public class Product implements DictionarySynch {
	@Expose
	@SerializedName(value = "Id")
	private String id;
	@Expose
	@SerializedName(value = "Name")
	private String name;
	@Expose
	@SerializedName(value = "Rid")
	private String rid;
	@Expose
	@SerializedName(value = "Nhm")
	private String nhm;
	@Expose
	@SerializedName(value = "Content")
	private String content;
	@Expose
	@SerializedName(value = "IsDeleted")
	private Boolean isDeleted;
	@Expose
	@SerializedName(value = "ModifyDate")
	private Date modifyDate;
	@Expose
	@SerializedName(value = "WarningStickersNo")
	private String warningStickersNo;
	@Expose
	@SerializedName(value = "IsTwrEmpty")
	private Boolean isTwrEmpty;
	@Expose
	@SerializedName(value = "IsTwrLoaded")
	private Boolean isTwrLoaded;
	@Expose
	@SerializedName(value = "NameDE")
	private String nameDE;
	@Expose
	@SerializedName(value = "RidName")
	private String ridName;
	@Expose
	@SerializedName(value = "RidNameDE")
	private String ridNameDE;
	
	/**
	 * Cached parse of content. It stays null until GetSubProducts parses a non-empty content. It
	 * has no Gson annotations and is not written to ContentValues.
	 */
	private ProductContent deserializeConntent;

	public Product() {
		super();
		
		
	}
	
	/**
	 * Column order differs from getContentValues: index 1 is Rid and index 2 is Name. The query
	 * must return Id, Rid, Name, Nhm, Content, IsDeleted, ModifyDate, WarningStickersNo,
	 * IsTwrEmpty, IsTwrLoaded, NameDE, RidName and RidNameDE in that order.
	 */
	public Product(final Cursor cursor) {
		super();

		if (!cursor.isNull(0)) this.setId(cursor.getString(0));
		if (!cursor.isNull(1)) this.setRid(cursor.getString(1));
		if (!cursor.isNull(2)) this.setName(cursor.getString(2));
		if (!cursor.isNull(3)) this.setNhm(cursor.getString(3));
		if (!cursor.isNull(4)) this.setContent(cursor.getString(4));
		// Flags are read as long, and only 1 gives true. A NULL column leaves the Boolean null
		// rather than false.
		if (!cursor.isNull(5)) this.setDeleted(cursor.getLong(5) == 1);
		// ModifyDate is stored as epoch milliseconds.
		if (!cursor.isNull(6)) this.setModifyDate(new Date(cursor.getLong(6)));
		if (!cursor.isNull(7)) this.setWarningStickersNo(cursor.getString(7));
		if (!cursor.isNull(8)) this.setTwrEmpty(cursor.getLong(8) == 1);
		if (!cursor.isNull(9)) this.setTwrLoaded(cursor.getLong(9) == 1);
		if (!cursor.isNull(10)) this.setNameDE(cursor.getString(10));
		if (!cursor.isNull(11)) this.setRidName(cursor.getString(11));
		if (!cursor.isNull(12)) this.setRidNameDE(cursor.getString(12));
		
	}

	/**
	 * Boolean flags are put as boxed values, so a null flag becomes SQL NULL.
	 */
	@Override
	public ContentValues getContentValues() {
		final ContentValues contentValues = new ContentValues(13);
		contentValues.put("Id", getId());
		contentValues.put("Name", getName());
		contentValues.put("Rid", getRid());
		contentValues.put("Nhm", getNhm());
		contentValues.put("Content", getContent());
		contentValues.put("IsDeleted", getDeleted());
		// A null date is written with putNull, so an update clears the stored date instead of
		// keeping it.
		if(getModifyDate() != null) {
			contentValues.put("ModifyDate", getModifyDate().getTime());
		}else{
			contentValues.putNull("ModifyDate");
		}
		contentValues.put("WarningStickersNo", getWarningStickersNo());
		contentValues.put("IsTwrEmpty", getTwrEmpty());
		contentValues.put("IsTwrLoaded", getTwrLoaded());
		contentValues.put("NameDE", getNameDE());
		contentValues.put("RidName", getRidName());
		contentValues.put("RidNameDE", getRidNameDE());

		return contentValues;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getNhm() {
		return nhm;
	}

	public void setNhm(String nhm) {
		this.nhm = nhm;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Boolean getDeleted() {
		return isDeleted;
	}

	public void setDeleted(Boolean deleted) {
		isDeleted = deleted;
	}

	@Override
	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getWarningStickersNo() {
		return warningStickersNo;
	}

	public void setWarningStickersNo(String warningStickersNo) {
		this.warningStickersNo = warningStickersNo;
	}

	public Boolean getTwrEmpty() {
		return isTwrEmpty;
	}

	public void setTwrEmpty(Boolean twrEmpty) {
		isTwrEmpty = twrEmpty;
	}

	public Boolean getTwrLoaded() {
		return isTwrLoaded;
	}

	public void setTwrLoaded(Boolean twrLoaded) {
		isTwrLoaded = twrLoaded;
	}

	public String getNameDE() {
		return nameDE;
	}

	public void setNameDE(String nameDE) {
		this.nameDE = nameDE;
	}

	public String getRidName() {
		return ridName;
	}

	public void setRidName(String ridName) {
		this.ridName = ridName;
	}

	public String getRidNameDE() {
		return ridNameDE;
	}

	public void setRidNameDE(String ridNameDE) {
		this.ridNameDE = ridNameDE;
	}

	/**
	 * Returns the sub-products described by content. On the first call it parses content with
	 * GsonHelper's nullable Gson, and later calls reuse the cached ProductContent, even if
	 * setContent has changed the text since. It returns null when content is null or empty and
	 * nothing is cached yet.
	 */
	public SubProduct[] GetSubProducts() {
		if (deserializeConntent != null) {
			return deserializeConntent.getSubProducts();
		}
		// TextUtils.isEmpty is true for both null and "", so neither case reaches the parser.
		if(!TextUtils.isEmpty(content)) {
			deserializeConntent = GsonHelper.getNullableGson().fromJson(getContent(), ProductContent.class);
			return deserializeConntent.getSubProducts();
		}
		return null;
	}
}
