package pl.melrito.railsmobile.coreprovider.multimodule.helpers;

/**
 * Brake weight of a train car whose brake weight follows its load (automatic brake weight).
 */
public class BrakeHelper {

    /**
     * The automatic brake weight: the car's own weight plus the cargo weight.
     */
    public static double add(double weight, double cargoWeight) {
        // Both weights must be in the same unit. For example 22.5 + 40 = 62.5.
        return weight + cargoWeight;
    }
}
