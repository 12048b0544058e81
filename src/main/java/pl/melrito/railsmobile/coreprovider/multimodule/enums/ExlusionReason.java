/*
 * Five exclusion reason constants carrying no extra data.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.enums;

public enum ExlusionReason {
    MAINTENANCE_WORK, DAMAGE,INSPECTION,REPAIR, MAINTENANCE
}
