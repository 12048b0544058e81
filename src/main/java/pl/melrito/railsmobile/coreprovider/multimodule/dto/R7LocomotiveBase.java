/*
 * Describes one locomotive within a document: its number, series, length, weights, axle count,
 * route station ids, owner, driver, auditor, country, passive flag and EVN, with most fields
 * mapped by Gson. createFromLocomotive copies the technical data from a Locomotive entry, and the
 * route and people are set separately. getIsValid then checks that the required values are
 * present. compareTo orders entries by ordinalNo, and clearProp blanks the number and the station
 * names.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Locomotive;

public class R7LocomotiveBase  implements Serializable, Comparable<R7LocomotiveBase> {
	/**
	 * Sorts in ascending order of ordinalNo, the same as Integer.compare: 2 against 5 gives -1, 5
	 * against 2 gives 1, and equal numbers give 0. All other fields are ignored, so entries with
	 * the same ordinalNo tie and keep their relative order under a stable sort such as
	 * Collections.sort.
	 */
	@Override
	public int compareTo(R7LocomotiveBase r7LocomotiveBase) {
		if (this.ordinalNo > r7LocomotiveBase.ordinalNo ) {
			return 1;
		}
		if (this.ordinalNo  < r7LocomotiveBase.ordinalNo )
			return -1;

		return 0;
	}

	@Expose
	@SerializedName("OrdinalNo")
	private int ordinalNo;

	public int getOrdinalNo() {
		return ordinalNo;
	}

	public void setOrdinalNo(int ordinalNo) {
		this.ordinalNo = ordinalNo;
	}


	@Expose
	@SerializedName("No")
	private String no;

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	@Expose
	@SerializedName("Series")
	private String series;

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	@Expose
	@SerializedName("Length")
	private Double length;

	public Double getLength() {
		return length;
	}

	public void setLength(Double value) {
		length = value;
	}

	@Expose
	@SerializedName("Weight")
	private Double weight;

	public Double getWeight() {
		return weight;
	}

	public void setWeight(Double value) {
		weight = value;
	}

	@Expose
	@SerializedName("BrakeWeight")
	private Double brakeWeight;

	public Double getBrakeWeight() {
		return brakeWeight;
	}

	public void setBrakeWeight(Double value) {
		brakeWeight = value;
	}

	@Expose
	@SerializedName("AxisQty")
	private Integer axisQty;

	public Integer getAxisQty() {
		return axisQty;
	}

	public void setAxisQty(Integer value) {
		axisQty = value;
	}

	@Expose
	@SerializedName("FromStationId")
	private String fromStationId;

	public String getFromStationId() {
		return fromStationId;
	}

	public void setFromStationId(String value) {
		fromStationId = value;
	}

	private String fromStationName;

	public String getFromStationName() {
		return fromStationName;
	}

	public void setFromStationName(String value) {
		fromStationName = value;
	}

	@Expose
	@SerializedName("ToStationId")
	private String toStationId;

	public String getToStationId() {
		return toStationId;
	}

	public void setToStationId(String value) {
		toStationId = value;
	}

	private String toStationName;

	public String getToStationName() {
		return toStationName;
	}

	public void setToStationName(String value) {
		toStationName = value;
	}

	@Expose
	@SerializedName("OwnerId")
	private String ownerId;

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	@Expose
	@SerializedName("LocDriverId")
	private String locDriverId;
	public String getLocDriverId() {
		return locDriverId;
	}

	public void setLocDriverId(String locDriverId) {
		this.locDriverId = locDriverId;
	}

	@Expose
	@SerializedName("AuditorId")
	private String auditorId;

	public String getAuditorId() {
		return auditorId;
	}

	public void setAuditorId(String auditorId) {
		this.auditorId = auditorId;
	}

	@Expose
	@SerializedName("Comments")
	private String comments;

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	private String locDriverName;
	public String getLocDriverName() {
		return locDriverName;
	}

	public void setLocDriverName(String locDriverId) {
		this.locDriverName = locDriverId;
	}

	private String auditorName;
	public String getAuditorName() {
		return auditorName;
	}

	public void setAuditorName(String auditorName) {
		this.auditorName = auditorName;
	}

	@Expose
	@SerializedName("CountryCode")
	private String countryCode;

	public String getCountryCode() { return countryCode; }

	public void setCountryCode(String code){  this.countryCode = code; }

	@Expose
	@SerializedName("IsPassive")
	private Boolean isPassive;

	public Boolean getPassive() {
		return isPassive;
	}

	public void setPassive(Boolean passive) {
		isPassive = passive;
	}

	@Expose
	@SerializedName("EVN")
	private String evn;

	public String getEvn() {
		return evn;
	}

	public void setEvn(String evn) {
		this.evn = evn;
	}

	/**
	 * Copies the number, length, weights, series, axle count and owner from the given entry, and
	 * leaves ordinalNo, stations, driver, auditor, country and passive flag as they were. comments
	 * is overwritten only when ConfigHelper's checkResources returns true for
	 * "R7LocomotiveIdentyficationNoInComment"; otherwise it keeps its old value. evn falls back to
	 * the number when the entry's EVN is null or empty, so an entry numbered "123" with no EVN
	 * gets the evn "123".
	 */
	public void createFromLocomotive(Locomotive locomotive){
		this.no = locomotive.getNo();
		this.length = locomotive.getLength();
		this.weight = locomotive.getWeight();
		this.brakeWeight = locomotive.getBrakeWeight();
		this.series = locomotive.getSeries();
		this.axisQty = locomotive.getAxisQty();
		this.ownerId = locomotive.getOwnerId();
		if (ConfigHelper.getConfig().checkResources("R7LocomotiveIdentyficationNoInComment"))
			this.comments = locomotive.getIdentificationNo();
		this.evn = TextUtils.isEmpty(locomotive.getEvn()) ? locomotive.getNo() : locomotive.getEvn();
	}

	public Boolean getIsValid() {
		if ( this.getLength() == null || this.getLength() == 0 )
			return false;
		if ( this.getNo() == null || this.getNo().isEmpty() )
			return false;
		if ( this.getWeight() == null || this.getWeight() == 0 )
			return false;
		if ( this.getBrakeWeight() == null )
			return false;
		if ( this.getAxisQty() == null || this.getAxisQty() == 0 )
			return false;
		if ( this.getSeries() == null || this.getSeries().isEmpty() )
			return false;
		if ( this.getFromStationId() == null || this.getFromStationId().isEmpty() )
			return false;
		if ( this.getToStationId() == null || this.getToStationId().isEmpty() )
			return false;
		if ( this.getOwnerId() == null || this.getOwnerId().isEmpty() )
			return false;
		if ( this.getLocDriverId() == null || this.getLocDriverId().isEmpty() )
			return false;
		if ( this.getLocDriverName() == null || this.getLocDriverName().isEmpty() )
			return false;

		return true;
	}

	/**
	 * Leaves the ids and every other value intact. Because no becomes empty, getIsValid returns
	 * false afterwards until a number is set again.
	 */
	public void clearProp() {
		this.no = "";
		this.toStationName = "";
		this.fromStationName = "";
	}
}
