/*
 * Download document kinds, each with a short code, a display name and a short tag name. Calls to
 * ContextHelper.getAppContext() build the names when the enum class is first loaded, so that
 * context must already be usable before any constant or getByType is touched. Because the strings
 * are read once, a later language change does not update them until the process restarts.
 * getByType maps a code from data back to its constant.
 */
package pl.melrito.railsmobile.coreprovider.enums;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;

public enum  DownloadDocumentType {
    /**
     * Every argument is evaluated during class initialisation; a failure in any getString call
     * stops the enum from loading at all.
     */
    TrainSchedule("RJ", ContextHelper.getAppContext().getString(R.string.train_schedules), ContextHelper.getAppContext().getString(R.string.train_schedules_short)),
    WOS("WOS", ContextHelper.getAppContext().getString(R.string.list_of_permanent_warnings_details_name), ContextHelper.getAppContext().getString(R.string.list_of_permanent_warnings_details_name_short)),
    /**
     * R7 uses the literal "R7" as its tag name instead of a string resource.
     */
    R7("R7", ContextHelper.getAppContext().getString(R.string.r7_document), "R7"),
    KPH("KPH", ContextHelper.getAppContext().getString(R.string.break_test_card), ContextHelper.getAppContext().getString(R.string.break_test_card_short)),
    NewsletterDocumentAttachment("NDA", ContextHelper.getAppContext().getString(R.string.attachment_to_information), ContextHelper.getAppContext().getString(R.string.newsletter_info_short)),
    ReviewIncidentsAttachment("RIA", ContextHelper.getAppContext().getString(R.string.attachment_to_fault), ContextHelper.getAppContext().getString(R.string.defect)),
    SidingDocument("SD", ContextHelper.getAppContext().getString(R.string.siding_document), ContextHelper.getAppContext().getString(R.string.sidetrack_document_short)),
    InspectionTrainCargoAttachment("ITA", ContextHelper.getAppContext().getString(R.string.attachment_to_overseeing_of_container_composition), ContextHelper.getAppContext().getString(R.string.overseeing_of_composition)),
    VehicleDocument("VD", ContextHelper.getAppContext().getString(R.string.traction_vehicle_document), ContextHelper.getAppContext().getString(R.string.vehicle_doc)),
    /**
     * VehicleBook and KnowledgeOfRouts pass the same resource for name and tag name, so both show
     * the same text.
     */
    VehicleBook("VB", ContextHelper.getAppContext().getString(R.string.vehicle_book), ContextHelper.getAppContext().getString(R.string.vehicle_book)),
    InstructionAttachment("IA", ContextHelper.getAppContext().getString(R.string.attachment_to_instruction), ContextHelper.getAppContext().getString(R.string.instruction_document)),
    KnowledgeOfRouts("RK", ContextHelper.getAppContext().getString(R.string.knowledge_of_paths), ContextHelper.getAppContext().getString(R.string.knowledge_of_paths)),
    WCP("WCP", ContextHelper.getAppContext().getString(R.string.timesheet), ContextHelper.getAppContext().getString(R.string.timesheet_short));
    
    private String type;

    private String name;

    private String tagName;

    DownloadDocumentType(String type, String name, String tagName) {
        this.type = type;
        this.name = name;
        this.tagName = tagName;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getTagName() {
        return tagName;
    }

    /**
     * Scans values() in declaration order and compares codes with case-sensitive equals; for
     * example "VB" returns VehicleBook, while "vb" and null both fall through.
     */
    public static DownloadDocumentType getByType(String type) {
        for (DownloadDocumentType downloadType : DownloadDocumentType.values()) {
            if (downloadType.getType().equals(type)) {
                return downloadType;
            }
        }

        // Unknown, differently cased or null codes return null, so callers must check for it.
        return null;
    }
}
