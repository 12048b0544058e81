/*
 * Builds a request body pairing a worker id with one WosChangesDto per distinct WosDocument,
 * written by Gson under the WorkerId and WosDocuments keys.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import pl.melrito.railsmobile.coreprovider.dto.dictionary.WosDocument;

public class GetWosChangesParams {
    public GetWosChangesParams() {
    }

    public GetWosChangesParams(String workerId, List<WosDocument> documents) {
        this.workerId = workerId;
        this.wosDocuments = new ArrayList<>();
        for (WosDocument doc : documents) {
            WosChangesDto dto = new WosChangesDto(doc);
            // contains relies on WosChangesDto.equals, so documents whose copied fields all match
            // collapse into a single entry that keeps the position of the first; a null documents
            // list throws NullPointerException at the loop.
            if (!this.wosDocuments.contains(dto)) this.wosDocuments.add(dto);
        }

    }
    @Expose @SerializedName(value = "WorkerId")
    public String workerId;

    @Expose @SerializedName(value = "WosDocuments")
    List<WosChangesDto> wosDocuments;
}
