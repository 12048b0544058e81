package pl.melrito.railsmobile.coreprovider.dto.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The device's Brother printer settings. Model, port and paper size are ordinals of the Brother
 * SDK's PrinterInfo enums; the Bluetooth name and address are found when the printer is paired.
 */
public class PrinterConfig {
    @Expose
    @SerializedName("BrotherModel")
    private int brotherModel;

    @Expose
    @SerializedName("BrotherPort")
    private int brotherPort;

    @Expose
    @SerializedName("BrotherPaperSizeId")
    private int brotherPaperSizeId;

    @Expose
    @SerializedName("BrotherMacBL")
    private String brotherMacBL;

    @Expose
    @SerializedName("BrotherBLName")
    private String brotherBLName;

    /**
     * Gson uses this no-argument constructor, so fields missing from stored JSON keep the defaults
     * set here.
     */
    public PrinterConfig() {
        setDefaultValues();
    }

    /**
     * Forgets the paired printer and goes back to the first model, port and paper size.
     */
    public void setDefaultValues() {
        // Ordinal 0 selects the first constant of each PrinterInfo enum.
        brotherModel = 0;
        brotherPort = 0;
        brotherPaperSizeId = 0;
        // Empty strings, not null, mark that no printer is paired.
        brotherMacBL = "";
        brotherBLName = "";
    }

    public int getBrotherModel() {
        return brotherModel;
    }

    public int getBrotherPort() {
        return brotherPort;
    }

    /**
     * Only port and the Bluetooth fields have setters. Model and paper size change only through
     * stored JSON or setDefaultValues.
     */
    public void setBrotherPort(int brotherPort) {
        this.brotherPort = brotherPort;
    }

    public int getBrotherPaperSizeId() {
        return brotherPaperSizeId;
    }

    public String getBrotherMacBL() {
        return brotherMacBL;
    }

    public void setBrotherMacBL(String brotherMacBL) {
        this.brotherMacBL = brotherMacBL;
    }

    public String getBrotherBLName() {
        return brotherBLName;
    }

    public void setBrotherBLName(String brotherBLName) {
        this.brotherBLName = brotherBLName;
    }
}
