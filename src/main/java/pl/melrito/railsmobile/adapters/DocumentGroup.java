/*
 * Pairs one document with its list of attachments, so an expandable list can show the document as
 * a group row and each attachment as a child row under it.
 */
package pl.melrito.railsmobile.adapters;

import java.util.List;

import pl.melrito.railsmobile.coreprovider.dto.document.Document;
import pl.melrito.railsmobile.coreprovider.dto.document.DocumentAttachment;

public class DocumentGroup {

    private final Document document;
    private final List<DocumentAttachment> attachments;

    public DocumentGroup(Document _document, List<DocumentAttachment> _attachments) {
        document = _document;
        attachments = _attachments;
    }

    public Document getDocument() {
        return document;
    }

    public List<DocumentAttachment> getAttachments() {
        return attachments;
    }
}
