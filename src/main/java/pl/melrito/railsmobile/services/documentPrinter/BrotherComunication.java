/*
 * Drives a label printer through the SDK's Printer class, using the model, port and paper settings
 * from PrinterConfigHelper's config. Each public method runs inside the shared lock, so printing,
 * USB lookup and Bluetooth settings sync run one at a time on the instance returned by
 * getInstance. printFiles builds a PrinterInfo from the config, opens a session, and prints either
 * every page of the first file when it is a PDF or each listed file once, then closes the session.
 * createPrinter builds a similar printer for a given port and is used by getUsbDevice and
 * syncBluetoothSettings.
 */
package pl.melrito.railsmobile.services.documentPrinter;

import android.bluetooth.BluetoothAdapter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.print.PrintAttributes;

import com.brother.ptouch.sdk.Printer;
import com.brother.ptouch.sdk.PrinterInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.melrito.railsmobile.coreprovider.config.PrinterConfigHelper;
import pl.melrito.railsmobile.coreprovider.dto.config.PrinterConfig;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;

public class BrotherComunication {

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static BrotherComunication instance = null;
    /**
     * Every public method synchronizes on this object, and it is public, so outside code can hold
     * it to keep printer calls out for a while.
     */
    public Object lock = new Object();
    private BrotherComunication()
    {
    }

    public static BrotherComunication getInstance() {
        if(instance == null)
        {
            instance = new BrotherComunication();
        }
        return instance;
    }

    /**
     * Returns 0 for a null or empty list, 1 for non-PDF input however many files are listed, and
     * the PDF's page count otherwise. The attributes only decide orientation, and the adapter is
     * used only when the configured port is BLUETOOTH.
     */
    public int printFiles(List<String> files, PrintAttributes.Builder printAttributes, BluetoothAdapter bluetoothAdapter)
    {
        synchronized (lock) {
            if (files == null || files.size() == 0) {
                return 0;
            }
            String file = files.get(0);
            int numberOfPages = 0;
            // Only the first path decides the mode, and it is a substring test, so "a.pdf.png" is
            // also treated as a PDF.
            boolean isPdfFile = file.contains(".pdf");
            PrinterConfig printerConfig = PrinterConfigHelper.getConfig();
            Printer printer = new Printer();
            PrinterInfo printerInfo = new PrinterInfo();
            // Model, port and paper size are stored as ordinal indices into the SDK enums, so an
            // index past the end throws ArrayIndexOutOfBoundsException.
            printerInfo.printerModel = PrinterInfo.Model.values()[printerConfig.getBrotherModel()];
            printerInfo.port = PrinterInfo.Port.values()[printerConfig.getBrotherPort()];
            printerInfo.paperSize = PrinterInfo.PaperSize.values()[printerConfig.getBrotherPaperSizeId()];

            if (printerInfo.port == PrinterInfo.Port.BLUETOOTH) {
                printerInfo.macAddress = printerConfig.getBrotherMacBL();
            }
            if (!isPdfFile) {
                numberOfPages = 1;
                // Landscape is set only when the media size is not portrait; otherwise PrinterInfo
                // keeps its default orientation.
                if (!printAttributes.build().getMediaSize().isPortrait()) {
                    printerInfo.orientation = PrinterInfo.Orientation.LANDSCAPE;
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Below Lollipop the older page-count call is used, and orientation is not taken
                // from the attributes.
                numberOfPages = printer.getPDFPages(file);
            } else {
                if (!printAttributes.build().getMediaSize().isPortrait()) {
                    printerInfo.orientation = PrinterInfo.Orientation.LANDSCAPE;
                }
                numberOfPages = printer.getPDFFilePages(file);
            }
            // The info and, for Bluetooth, the adapter are attached before startCommunication
            // opens the session.
            printer.setPrinterInfo(printerInfo);
            if (printerInfo.port == PrinterInfo.Port.BLUETOOTH) {
                printer.setBluetooth(bluetoothAdapter);
            }

            printer.startCommunication();

            if (isPdfFile) {
                // Pages are numbered from 1, so a 3-page PDF prints pages 1, 2 and 3; in this
                // branch, files after the first are not printed.
                for (int pageNum = 1; pageNum <= numberOfPages; pageNum++) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        PsLog.debug("BrotherComunication", "printPDF start page:" + pageNum);
                        printer.printPDF(file, pageNum);
                        PsLog.debug("BrotherComunication", "printPDF page:" + pageNum);
                    } else {
                        PsLog.debug("BrotherComunication", "printPdfFile start page:" + pageNum);
                        printer.printPdfFile(file, pageNum);
                        PsLog.debug("BrotherComunication", "printPdfFile page:" + pageNum);
                    }
                }
            } else {
                // Each file gets one printFile call within the same session.
                for (String fileToPrint : files) {
                    PsLog.debug("BrotherComunication", "printFile start file:" + fileToPrint);
                    printer.printFile(fileToPrint);
                    PsLog.debug("BrotherComunication", "printFile file:" + fileToPrint);

                }
            }
            PsLog.debug("BrotherComunication", "ending comuniation");
            printer.endCommunication();
            PsLog.debug("BrotherComunication", "end cominication");
            return numberOfPages;
        }

    }

    /**
     * Looks up the device with a USB-port printer, whatever port the config names.
     */
    public UsbDevice getUsbDevice(UsbManager usbManager) {
        synchronized (lock) {
            PrinterConfig printerConfig = PrinterConfigHelper.getConfig();
            Printer printer = createPrinter(printerConfig, PrinterInfo.Port.USB);
            return printer.getUsbDevice(usbManager);
        }
    }

    /**
     * Sets only port, model and paper size; no orientation or MAC address.
     */
    private Printer createPrinter(PrinterConfig printerConfig, PrinterInfo.Port port) {
        PrinterInfo printerInfo = new PrinterInfo();
        Printer printer = new Printer();
        printerInfo.port = port;
        printerInfo.printerModel = PrinterInfo.Model.values()[printerConfig.getBrotherModel()];
        printerInfo.paperSize = PrinterInfo.PaperSize.values()[printerConfig.getBrotherPaperSizeId()];
        printer.setPrinterInfo(printerInfo);
        return printer;
    }

    /**
     * Over USB, reads the printer's Bluetooth device name and boot mode. It stores a non-empty
     * name in the config and saves it, and sets the boot mode to "0" when it differs. Any
     * exception is only printed, so a failure after the save still leaves the new name stored.
     */
    public void syncBluetoothSettings() {
        synchronized (lock) {
            try {
                PrinterConfig printerConfig = PrinterConfigHelper.getConfig();
                List<PrinterInfo.PrinterSettingItem> settings = new ArrayList<>();
                settings.add(PrinterInfo.PrinterSettingItem.BT_DEVICENAME);
                settings.add(PrinterInfo.PrinterSettingItem.BT_BOOTMODE);
                Printer printer = createPrinter(printerConfig, PrinterInfo.Port.USB);
                long sTime = System.currentTimeMillis();
                HashMap<PrinterInfo.PrinterSettingItem,String> rSettings = new HashMap<>();
                printer.getPrinterSettings(settings, rSettings);
                long getInfo = System.currentTimeMillis();

                if (rSettings != null) {
                    String btName = rSettings.get(PrinterInfo.PrinterSettingItem.BT_DEVICENAME);
                    if(btName != null && !btName.isEmpty()){
                        printerConfig.setBrotherBLName(btName);
                        PrinterConfigHelper.saveConfig();
                    }
                }
                long saveInfo = System.currentTimeMillis();
                if (rSettings != null) {
                String btMode = null;
                    try {
                        btMode =rSettings.get(PrinterInfo.PrinterSettingItem.BT_BOOTMODE);
                        PsLog.debug("BrotherComunication","BT MOde = " + btMode);
                        // A missing mode (null) also differs from "0" and triggers the update.
                        if("0".equals(btMode) == false) {
                            HashMap<PrinterInfo.PrinterSettingItem,String> newSettings = new HashMap<>();
                            newSettings.put(PrinterInfo.PrinterSettingItem.BT_BOOTMODE, "0");
                            // The update's error code is only logged; a failed update is not
                            // retried or reported.
                            PsLog.debug("BrotherComunication","SetSettings status: lastError:" + printer.updatePrinterSettings(newSettings).errorCode.toString());
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                long setSettings = System.currentTimeMillis();
                PsLog.debug("BrotherComunication","GetDevice USB times:");
                // Logs in milliseconds how long reading, saving and updating the settings took.
                PsLog.debug("BrotherComunication","GetDevice info:" + (getInfo-sTime));
                PsLog.debug("BrotherComunication","Save Info :" + (saveInfo-getInfo));
                PsLog.debug("BrotherComunication","SedSettings :" + (setSettings-saveInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
