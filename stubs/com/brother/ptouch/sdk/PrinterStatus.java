// Stand-in for com.brother.ptouch.sdk.PrinterStatus of the Brother Print SDK (ptouch), which no
// registry serves: the result of one exchange with the printer.
package com.brother.ptouch.sdk;

public class PrinterStatus {
    public PrinterInfo.ErrorCode errorCode = PrinterInfo.ErrorCode.ERROR_NONE;

    PrinterStatus(PrinterInfo.ErrorCode errorCode) {
        this.errorCode = errorCode;
    }
}
