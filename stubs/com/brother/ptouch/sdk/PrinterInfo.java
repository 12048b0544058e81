// Stand-in for com.brother.ptouch.sdk.PrinterInfo of the Brother Print SDK (ptouch), which no
// registry serves: the printer description the app sets before it talks to the device.
package com.brother.ptouch.sdk;

public class PrinterInfo {

    public enum Model {
        PJ_763, PJ_773, PJ_763MFi, PJ_762, PJ_722, PJ_723, PJ_673, PJ_663, PJ_662, PJ_623,
        PJ_622, PJ_563, PJ_562, PJ_560, PJ_523, PJ_522, PJ_520, RJ_4030, RJ_4040, QL_720NW
    }

    public enum Port {
        NET, BLUETOOTH, USB, FILE
    }

    public enum PaperSize {
        A4, LETTER, LEGAL, A5, A6, CUSTOM
    }

    public enum Orientation {
        PORTRAIT, LANDSCAPE
    }

    public enum PrinterSettingItem {
        BT_DEVICENAME, BT_BOOTMODE
    }

    /**
     * Two codes here; the SDK's ErrorCode has many more.
     */
    public enum ErrorCode {
        ERROR_NONE, ERROR_WRONG_PAGE_NUMBER
    }

    public Model printerModel = Model.PJ_763;
    public Port port = Port.USB;
    public PaperSize paperSize = PaperSize.A4;
    public String macAddress = "";
    public Orientation orientation = Orientation.PORTRAIT;
}
