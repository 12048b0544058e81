/*
 * Four kinds, singular and plural forms of train car and locomotive.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.enums;

public enum VehicleKind {
    TrainCar,
    Locomotive,
    TrainCars,
    Locomotives
}
