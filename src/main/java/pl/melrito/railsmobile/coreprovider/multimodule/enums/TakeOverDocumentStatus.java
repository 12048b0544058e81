/*
 * Two-state document status, Open or Closed, with no attached data.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.enums;

public enum TakeOverDocumentStatus {
    Open,
    Closed
}
