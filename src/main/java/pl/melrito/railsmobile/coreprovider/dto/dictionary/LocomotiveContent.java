/*
 * Holds the incidents array parsed from a locomotive's Content JSON; Locomotive copies it and
 * sorts it newest first.
 */
package pl.melrito.railsmobile.coreprovider.dto.dictionary;

import pl.melrito.railsmobile.coreprovider.multimodule.dto.IncidentVehicle;

public class LocomotiveContent {
    private IncidentVehicle[] Incidents;

    public IncidentVehicle[] getIncidents() {
        return Incidents;
    }

    public void setIncidents(IncidentVehicle[] incidents) {
        Incidents = incidents;
    }
}
