/*
 * Gathers what a document needs about one train run: the Panel it belongs to plus that panel's id,
 * the train number and date, the route station ids, the junction, the year and the flags. It also
 * holds the lists of R7TrainCarBase and R7LocomotiveBase entries, all mapped by Gson under the
 * keys in each @SerializedName. Every field has a plain getter and setter, and nothing is derived
 * or checked here. Keeping panel and panelId consistent, and keeping the lists in step with the
 * flags, is up to the code that fills the object.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class R7DocumentBase implements Serializable {

	/**
	 * Stored alongside panelId, and the two setters update each field on its own, so setting one
	 * does not change the other.
	 */
	@Expose
	@SerializedName("Panel")
	private Panel panel;

	@Expose
	@SerializedName("PanelId")
	private int panelId;

	@Expose
	@SerializedName("TrainNo")
	private String trainNo;

	@Expose
	@SerializedName("TrainDate")
	private Date trainDate;

	@Expose
	@SerializedName("ReadinessDeclarationDate")
	private Date readinessDeclarationDate;

	/**
	 * This is a boxed Boolean, unlike isFreeLocomotive below: a missing "HasKPH" stays null, while
	 * a missing "IsFreeLocomotive" reads as false.
	 */
	@Expose
	@SerializedName("HasKPH")
	private Boolean hasKPH;

	@Expose
	@SerializedName("IsFreeLocomotive")
	private boolean isFreeLocomotive;

	@Expose
	@SerializedName("TrafficDispatcher")
	private String trafficDispatcher;

	public String getTrafficDispatcher() {
		return trafficDispatcher;
	}

	public void setTrafficDispatcher(String trafficDispatcher) {
		this.trafficDispatcher = trafficDispatcher;
	}

	public Boolean getHasKPH() {
		return hasKPH;
	}

	public void setHasKPH(Boolean hasKPH) {
		this.hasKPH = hasKPH;
	}

	public boolean getIsFreeLocomotive() {
		return isFreeLocomotive;
	}

	public void setIsFreeLocomotive(boolean value) {
		this.isFreeLocomotive = value;
	}

	public Date getReadinessDeclarationDate() {
		return readinessDeclarationDate;
	}

	public void setReadinessDeclarationDate(Date readinessDeclarationDate) {
		this.readinessDeclarationDate = readinessDeclarationDate;
	}

	public Panel getPanel() {
		return panel;
	}

	public void setPanel(Panel panel) {
		this.panel = panel;
	}

	public int getPanelId() {
		return panelId;
	}

	public void setPanelId(int panelId) {
		this.panelId = panelId;
	}

	public String getTrainNo() {
		return trainNo;
	}

	public void setTrainNo(String trainNo) {
		this.trainNo = trainNo;
	}

	public Date getTrainDate() {
		return trainDate;
	}

	public void setTrainDate(Date trainDate) {
		this.trainDate = trainDate;
	}

	public String getFromStationId() {
		return fromStationId;
	}

	public void setFromStationId(String fromStationId) {
		this.fromStationId = fromStationId;
	}

	public String getToStationId() {
		return toStationId;
	}

	public void setToStationId(String toStationId) {
		this.toStationId = toStationId;
	}

	@Expose
	@SerializedName("FromStationId")
	private String fromStationId;

	@Expose
	@SerializedName("ToStationId")
	private String toStationId;

	@Expose
	@SerializedName("Junction")
	private String junction;

	public String getJunction() {
		return junction;
	}

	public void setJunction(String junction) {
		this.junction = junction;
	}

	public int getDocYear() {
		return docYear;
	}

	public void setDocYear(int docYear) {
		this.docYear = docYear;
	}

	/**
	 * This is a primitive int, so an absent "DocYear" reads as 0.
	 */
	@Expose
	@SerializedName("DocYear")
	private int docYear;

	/**
	 * Null when the payload omits "TrainCars". The getter returns the stored list itself, so
	 * changes made through it alter this document.
	 */
	@Expose
	@SerializedName("TrainCars")
	private List<R7TrainCarBase> trainCars;

	public List<R7TrainCarBase> getTrainCars() {
		return trainCars;
	}

	public void setTrainCars(List<R7TrainCarBase> trainCars) {
		this.trainCars = trainCars;
	}

	@Expose
	@SerializedName("Locomotives")
	private List<R7LocomotiveBase> locomotives;

	public List<R7LocomotiveBase> getLocomotives() {
		return locomotives;
	}

	public void setLocomotives(List<R7LocomotiveBase> locomotives) {
		this.locomotives = locomotives;
	}

}
