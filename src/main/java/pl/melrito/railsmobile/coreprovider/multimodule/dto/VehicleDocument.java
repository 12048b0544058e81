package pl.melrito.railsmobile.coreprovider.multimodule.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A document of a vehicle (certificate, approval...) listed on the vehicle card; its file is
 * downloaded by the attachment id.
 */
public class VehicleDocument implements Serializable {
    @Expose
    @SerializedName("AttachmentId")
    private Integer attachmentId;

    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("FileName")
    private String fileName;

    @Expose
    @SerializedName("ValidTo")
    private Date validTo;

    public Integer getAttachmentId() {
        return attachmentId;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public Date getValidTo() {
        return validTo;
    }
}
