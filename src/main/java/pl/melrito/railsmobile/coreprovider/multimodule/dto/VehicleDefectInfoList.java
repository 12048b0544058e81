/*
 * Concrete list type whose element type survives erasure for Gson deserialization.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import java.util.ArrayList;

public class VehicleDefectInfoList extends ArrayList<VehicleDefectInfo> {
}
