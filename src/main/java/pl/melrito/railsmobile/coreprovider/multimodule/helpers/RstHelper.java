package pl.melrito.railsmobile.coreprovider.multimodule.helpers;

import pl.melrito.railsmobile.coreprovider.multimodule.enums.VehicleKind;

/**
 * Conversions for the RST (rolling stock) module's data.
 */
public class RstHelper {

    /**
     * The vehicle kind that the number stands for, as the server sends it: the enum's ordinal.
     */
    public static VehicleKind toVehicleKind(int vehicleKind) {
        // The number is the enum's ordinal, so reordering VehicleKind changes what every stored
        // number means. A number outside 0..values().length-1 throws
        // ArrayIndexOutOfBoundsException.
        return VehicleKind.values()[vehicleKind];
    }
}
