/*
 * Queues documents for sending and removes unsent ones from the local store. Sending marks a
 * document ToSend, saves it, then starts two explicit services in the pl.melrito.railsmobile
 * package, DocumentService and DocumentAttachmentService, both scoped to one LocalId when one is
 * given. Deletion is allowed only for documents in ToSend, SendFail or Work status and is
 * announced by broadcast only when a row was removed.
 */
package pl.melrito.railsmobile.coreprovider.bl;

import android.content.Intent;

import java.util.List;

import pl.melrito.railsmobile.coreprovider.dto.document.Document;
import pl.melrito.railsmobile.coreprovider.dto.document.DocumentAttachment;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;

/**
 * Menadzer odpowiedzialny za zarządzanie dokumentami
 */
public class DocumentManager {

    /**
     * Wysylanie utworzonego dokumentu
     */
    public static void sendDocument(Document doc) {
        // The ToSend status is saved before either service is started.
        doc.setSendStatus(Document.DocumentSendStatus.ToSend);
        ContentResolverHelper.saveDocument2(doc);
        // Limits sending to this document's LocalId.
        sendDocuments(doc.getLocalId());
    }

    /**
     * A null id starts both services without a LocalId extra.
     */
    public static void sendAllDocuments() {
        sendDocuments(null);
    }

    /**
     * wyslij wszystkie dokumenty (rowniez nieudane)
     */
    public static void sendAllDocumentsWithFails() {
        // Passes withFails true, which sets the withFails extra on DocumentService.
        startSendServices(null, true);
    }

    public static void sendDocuments(String documentGuid) {
        startSendServices(documentGuid, false);
    }

    public static void startSendServices(String documentGuid, boolean withFails) {
        Intent intent = new Intent();
        intent.setClassName("pl.melrito.railsmobile", "pl.melrito.railsmobile.services.DocumentService");
        if (documentGuid != null)
            intent.putExtra("LocalId", documentGuid);

        if (withFails)
            intent.putExtra("withFails", true);

        ContextHelper.getPackageContext().startService(intent);
        PsLog.debug("DocumentManager", "Send start service");

        // A fresh Intent is built for the attachment service, so the withFails extra is never put
        // on it.
        intent = new Intent();
        intent.setClassName("pl.melrito.railsmobile", "pl.melrito.railsmobile.services.DocumentAttachmentService");
        if (documentGuid != null)
            intent.putExtra("LocalId", documentGuid);

        ContextHelper.getPackageContext().startService(intent);
        PsLog.debug("DocumentManager", "Send document attchments start service");
    }

    /**
     * Usuniecie dokumentu
     */
    public static void removeDocumentFromDb(String localId) {
        // A document in any other status is not matched, so nothing is deleted and no broadcast is
        // sent.
        String where = "LocalId = ? and (SendStatus = ? or SendStatus = ? or SendStatus = ? )";
        String[] args = new String[]{localId, String.valueOf(Document.DocumentSendStatus.ToSend.getValue()), String.valueOf(Document.DocumentSendStatus.SendFail.getValue()), String.valueOf(Document.DocumentSendStatus.Work.getValue())};
        int result = ContentResolverHelper.deleteDocuments(where, args);
        // The broadcast goes through the app context and carries the removed LocalId.
        if (result > 0) {
            Intent intent = new Intent();
            intent.setAction("pl.melrito.railsmobile.deleteDocumentFromDb");
            intent.putExtra("LocalId", localId);
            ContextHelper.getAppContext().sendBroadcast(intent);
        }
    }

    /**
     * Attachments whose DocumentId equals the given id; a null sort order is passed to the helper.
     */
    public static List<DocumentAttachment> getDocumentAttachments(String documentId) {
        return ContentResolverHelper.queryDocumentAttachmentsSorted("DocumentId=?", new String[]{documentId}, null);
    }
}
