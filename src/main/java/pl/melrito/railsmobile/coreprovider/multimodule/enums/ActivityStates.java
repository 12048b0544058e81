/*
 * Lists the lifecycle states an activity can be in, starting from NONE.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.enums;

public enum ActivityStates {
    NONE,
    CREATED,
    STARTED,
    RESUMED,
    PAUSED,
    STORED,
    STOPPED,
    DESTROYED
}
