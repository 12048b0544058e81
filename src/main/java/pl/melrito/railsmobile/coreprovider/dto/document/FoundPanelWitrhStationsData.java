/*
 * Declares an empty class with no fields or methods.
 */
package pl.melrito.railsmobile.coreprovider.dto.document;

public class FoundPanelWitrhStationsData {
}
