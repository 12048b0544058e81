/*
 * Annotation type used only to hold four int error levels, 0 to 3.
 */
package pl.melrito.railsmobile.coreprovider.enums;

public @interface ValidationErrorType {
    int UNKNOWN = 0;

    int VALIDATION = 1;

    int SEVERE = 2;

    int CRITICAL = 3;
}
