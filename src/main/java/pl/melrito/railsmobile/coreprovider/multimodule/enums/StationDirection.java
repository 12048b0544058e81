/*
 * Two direction values relative to a station, from it or to it.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.enums;

public enum StationDirection {
    FromStation,
    ToStation
}
