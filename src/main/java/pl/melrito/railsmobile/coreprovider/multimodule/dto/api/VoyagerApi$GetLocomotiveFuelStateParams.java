package pl.melrito.railsmobile.coreprovider.multimodule.dto.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Parametry dla żądania informacji o paliwie w lokomotywie */
public final class VoyagerApi$GetLocomotiveFuelStateParams implements Serializable {
    public VoyagerApi$GetLocomotiveFuelStateParams() {
    }

    /**
     * A single-field request body; the JSON key is LocomotiveId.
     */
    public VoyagerApi$GetLocomotiveFuelStateParams(String locomotiveId) {
        mLocomotiveId = locomotiveId;
    }

    @Expose @SerializedName(value = "LocomotiveId")
    public String mLocomotiveId;
}
