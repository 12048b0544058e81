/*
 * Five plain receive-mode constants with no attached data.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.enums;

public enum WcpReciveDataMode {
    CreateCurrentWCP,
    SaveDocumentWCPAndReturn,
    CreateCurrentWCPWorktime,
    PreviewCurrentWCP,
    SilentCreateCurrentWCPWorktime
}
