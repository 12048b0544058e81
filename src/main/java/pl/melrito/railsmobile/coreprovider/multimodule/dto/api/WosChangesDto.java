/*
 * Condenses a WosDocument into the fields sent in GetWosChangesParams: document id and number,
 * file name, type and size, the latest change date, and who confirmed it and when.
 * GetWosChangesParams builds these from documents and relies on equals to drop duplicates, and
 * hashCode stays consistent with that equals.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.dto.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Objects;

import pl.melrito.railsmobile.coreprovider.dto.dictionary.WosDocument;

public class WosChangesDto {
    public WosChangesDto() {
    }

    public WosChangesDto(WosDocument doc) {
        this.documentId = doc.Id;
        this.documentNo = doc.DocumentNumber;
        this.fileName = doc.FileName;
        this.fileType = doc.FileType;
        this.fileSize = doc.FileSize;

        // Prefers ModifiedDate and falls back to CreatedDate, so a never-modified document reports
        // its creation time; if both are null, the field is null.
        this.documentLatestDate = doc.ModifiedDate != null
                                    ? doc.ModifiedDate
                                    : doc.CreatedDate;
        // Taken from the document's ConfirmedBy, so it is separate from the workerId held by the
        // enclosing GetWosChangesParams.
        this.workerId = doc.ConfirmedBy;
        this.confirmationDate = doc.ConfirmedDate;
    }

    @Expose @SerializedName(value = "DocumentId")
    public int documentId;
    @Expose @SerializedName(value = "DocumentNo")
    public String documentNo;
    @Expose @SerializedName(value = "FileName")
    public String fileName;
    @Expose @SerializedName(value = "FileType")
    public String fileType;
    @Expose @SerializedName(value = "FileSize")
    public int fileSize;
    @Expose @SerializedName(value = "DocumentLatestDate")
    public Date documentLatestDate;
    @Expose @SerializedName(value = "WorkerId")
    public String workerId;
    @Expose @SerializedName(value = "ConfirmationDate")
    public Date confirmationDate;

    /**
     * Equal when every sent field is equal, so GetWosChangesParams drops a repeated document.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof is also false for null, so equals(null) returns false without a separate
        // check.
        if (!(o instanceof WosChangesDto)) return false;
        WosChangesDto other = (WosChangesDto) o;
        return documentId == other.documentId && fileSize == other.fileSize
                && Objects.equals(documentNo, other.documentNo) && Objects.equals(fileName, other.fileName)
                && Objects.equals(fileType, other.fileType) && Objects.equals(documentLatestDate, other.documentLatestDate)
                && Objects.equals(workerId, other.workerId) && Objects.equals(confirmationDate, other.confirmationDate);
    }

    @Override
    public int hashCode() {
        // Hashes only documentId and documentNo, a subset of what equals compares, so equal
        // objects always hash alike; two versions of one document with different sizes or dates
        // share a hash but stay unequal.
        return Objects.hash(documentId, documentNo);
    }
}
