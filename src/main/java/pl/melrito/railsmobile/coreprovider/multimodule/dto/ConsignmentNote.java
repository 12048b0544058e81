package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A consignment note (list przewozowy) of an R7 train, with the order it belongs to. Generate asks
 * the server to give the note a number.
 */
public class ConsignmentNote implements Serializable {
    @Expose
    @SerializedName("Id")
    private int id;

    @Expose
    @SerializedName("No")
    private String no;

    @Expose
    @SerializedName("Generate")
    private boolean generate;

    @Expose
    @SerializedName("OrderId")
    private Integer orderId;

    @Expose
    @SerializedName("OrderNo")
    private String orderNo;

    @Expose
    @SerializedName("FromStationName")
    private String fromStationName;

    @Expose
    @SerializedName("ToStationName")
    private String toStationName;

    /**
     * The panel the note was created on; null when it was created elsewhere.
     */
    @Expose
    @SerializedName("PanelId")
    private Integer panelId;

    /**
     * No-argument constructor, so the note can be built empty and filled from JSON or by setters.
     */
    public ConsignmentNote() {
    }

    public int getId() {
        return id;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setGenerate(boolean generate) {
        this.generate = generate;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getFromStationName() {
        return fromStationName;
    }

    public String getToStationName() {
        return toStationName;
    }

    public Integer getPanelId() {
        return panelId;
    }
}
