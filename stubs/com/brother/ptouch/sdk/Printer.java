// Stand-in for com.brother.ptouch.sdk.Printer of the Brother Print SDK (ptouch), which no registry
// serves. A plain printer device: it takes the PDF pages it is given and reports success, finds no
// USB printer, and reads and writes its settings map. What it received is kept in RECEIVED.
package com.brother.ptouch.sdk;

import android.bluetooth.BluetoothAdapter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Printer {

    /** One line per page or file received: "PORT address ORIENTATION file#page". */
    public static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<String>());

    /** The device's own settings, kept between connections. */
    public static final Map<PrinterInfo.PrinterSettingItem, String> SETTINGS =
            Collections.synchronizedMap(new HashMap<PrinterInfo.PrinterSettingItem, String>());

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private PrinterInfo printerInfo = new PrinterInfo();

    public boolean setPrinterInfo(PrinterInfo printerInfo) {
        this.printerInfo = printerInfo;
        return true;
    }

    /** No connection is opened here, so the adapter is not kept. */
    public void setBluetooth(BluetoothAdapter bluetoothAdapter) {
    }

    /**
     * Always true in this stub, unlike the SDK, which opens the connection here and can fail.
     */
    public boolean startCommunication() {
        return true;
    }

    public boolean endCommunication() {
        return true;
    }

    /** The number of pages in a PDF file, 0 when it cannot be read. */
    public int getPDFFilePages(String file) {
        try {
            String text = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.ISO_8859_1);
            Matcher matcher = PAGE.matcher(text);
            int pages = 0;
            while (matcher.find()) {
                pages++;
            }
            return pages;
        } catch (Exception e) {
            return 0;
        }
    }

    public int getPDFPages(String file) {
        return getPDFFilePages(file);
    }

    public PrinterStatus printPdfFile(String file, int pageNum) {
        if (pageNum < 1 || pageNum > getPDFFilePages(file)) {
            return new PrinterStatus(PrinterInfo.ErrorCode.ERROR_WRONG_PAGE_NUMBER);
        }
        RECEIVED.add(printerInfo.port + " " + printerInfo.macAddress + " " + printerInfo.orientation + " " + new File(file).getName() + "#" + pageNum);
        return new PrinterStatus(PrinterInfo.ErrorCode.ERROR_NONE);
    }

    public PrinterStatus printPDF(String file, int pageNum) {
        return printPdfFile(file, pageNum);
    }

    public PrinterStatus printFile(String file) {
        RECEIVED.add(printerInfo.port + " " + printerInfo.macAddress + " " + printerInfo.orientation + " " + new File(file).getName());
        return new PrinterStatus(PrinterInfo.ErrorCode.ERROR_NONE);
    }

    /** No Brother printer is attached over USB. */
    public UsbDevice getUsbDevice(UsbManager usbManager) {
        // Always null in this stub, unlike the SDK, which looks the printer up through usbManager.
        return null;
    }

    public PrinterStatus getPrinterSettings(List<PrinterInfo.PrinterSettingItem> keys, Map<PrinterInfo.PrinterSettingItem, String> values) {
        for (PrinterInfo.PrinterSettingItem key : keys) {
            if (SETTINGS.containsKey(key)) {
                values.put(key, SETTINGS.get(key));
            }
        }
        return new PrinterStatus(PrinterInfo.ErrorCode.ERROR_NONE);
    }

    public PrinterStatus updatePrinterSettings(Map<PrinterInfo.PrinterSettingItem, String> values) {
        SETTINGS.putAll(values);
        return new PrinterStatus(PrinterInfo.ErrorCode.ERROR_NONE);
    }
}
