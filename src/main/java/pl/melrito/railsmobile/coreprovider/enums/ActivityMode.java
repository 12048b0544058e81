/*
 * Four screen modes, New, Edit, Preview and OnlineEdit, with no data.
 */
package pl.melrito.railsmobile.coreprovider.enums;

public enum ActivityMode {
    New,
    Edit,
    Preview,
    OnlineEdit
}
