/*
 * Three brake type values, P, G and All, with no attached data.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.enums;

public enum BrakeTypes {
    P, G, All
}
