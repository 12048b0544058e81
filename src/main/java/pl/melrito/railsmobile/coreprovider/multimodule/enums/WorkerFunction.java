/*
 * Four worker function values, including All, carrying no extra data.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.enums;

public enum WorkerFunction {
    LocomotiveDriver,
    Auditor,
    All,
    KPHTestExecutionBy
}
