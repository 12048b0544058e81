/*
 * Twelve kinds of view element, with OTHER as the last value.
 */
package pl.melrito.railsmobile.coreprovider.enums;

public enum ViewType {

    STATIC_TEXT,
    EDITABLE_TEXT,
    AUTOCOMPLETE_TEXT,
    BUTTON,
    IMAGE,
    CHECKBOX,
    RADIOGROUP,
    RADIOBUTTON,
    SPINNER,
    LIST,
    TOOLBAR,
    OTHER
}
