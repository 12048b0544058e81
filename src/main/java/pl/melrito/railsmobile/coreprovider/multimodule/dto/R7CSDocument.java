/*
 * Carries a document record identified by a server id and a local id, together with its date,
 * worker, start status and station data, for Gson exchange under the names in each
 * @SerializedName. The two constructors fill different subsets: one sets the end station, and the
 * other sets the start station with the "KpdtNo", "JournalNo" and "TrafficDispatcher" values. Any
 * field a constructor skips stays null until a setter runs. taskId and readinessDeclarationDate
 * are filled only through their setters in this class.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class R7CSDocument implements Serializable {

	//	region Constructors

	public R7CSDocument(String documentR7Id, String documentR7LocalId, Date date, String workerId, Boolean startStatus, String endStation) {
		this.documentR7Id = documentR7Id;
		this.documentR7LocalId = documentR7LocalId;
		this.date = date;
		this.workerId = workerId;
		this.startStatus = startStatus;
		this.endStation = endStation;
	}

	/**
	 * Fills the starting side of the record; endStation and taskId stay null here until
	 * setEndStation or setTaskId is called.
	 */
	public R7CSDocument(String documentR7Id, String documentR7LocalId, Date date, String workerId, Boolean startStatus, String kpdtNo, String journalNo, String trafficDispatcher, String startStation) {
		this.documentR7Id = documentR7Id;
		this.documentR7LocalId = documentR7LocalId;
		this.date = date;
		this.workerId = workerId;
		this.startStatus = startStatus;
		this.kpdtNo = kpdtNo;
		this.journalNo = journalNo;
		this.trafficDispatcher = trafficDispatcher;
		this.startStation = startStation;
	}

	//	endregion Constructors
	@Expose
	@SerializedName("DocumentR7Id")
	private String documentR7Id;

	@Expose
	@SerializedName("DocumentR7LocalId")
	private String documentR7LocalId;

	@Expose
	@SerializedName("Date")
	private Date date;

	@Expose
	@SerializedName("WorkerId")
	private String workerId;

	/**
	 * This is a boxed Boolean, so it can be null as well as true or false, and getStartStatus
	 * returns it unchanged.
	 */
	@Expose
	@SerializedName("StartStatus")
	private Boolean startStatus;

	public void setEndStation(String endStation) {
		this.endStation = endStation;
	}

	@Expose
	@SerializedName("TaskId")
	private Integer taskId;

	@Expose
	@SerializedName("EndStation")
	private String endStation;

	@Expose
	@SerializedName("KpdtNo")
	private String kpdtNo;

	@Expose
	@SerializedName("JournalNo")
	private String journalNo;

	@Expose
	@SerializedName("TrafficDispatcher")
	private String trafficDispatcher;

	@Expose
	@SerializedName("StartStation")
	private String startStation;

	//	region Properties
	public String getDocumentR7Id() {
		return documentR7Id;
	}

	public void setDocumentR7Id(String documentR7Id) {
		this.documentR7Id = documentR7Id;
	}

	public String getDocumentR7LocalId() {
		return documentR7LocalId;
	}

	public void setDocumentR7LocalId(String documentR7LocalId) {
		this.documentR7LocalId = documentR7LocalId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getWorkerId() {
		return workerId;
	}

	public void setWorkerId(String workerId) {
		this.workerId = workerId;
	}

	public Boolean getStartStatus() {
		return startStatus;
	}

	public void setStartStatus(Boolean startStatus) {
		this.startStatus = startStatus;
	}

	public Integer getTaskId() {
		return taskId;
	}

	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}

	private Date readinessDeclarationDate;

	public Date getReadinessDeclarationDate() {
		return readinessDeclarationDate;
	}

	public void setReadinessDeclarationDate(Date time) {
		this.readinessDeclarationDate = time;
	}

	public String getTrafficDispatcher() {
		return trafficDispatcher;
	}
}
