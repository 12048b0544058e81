/*
 * Chooses between the two modes, TakeOver and HandOver, with no data.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.enums;

public enum TakeOverHandOverMode {
    TakeOver,
    HandOver
}
