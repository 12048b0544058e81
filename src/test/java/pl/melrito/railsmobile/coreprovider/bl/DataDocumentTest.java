/*
 * Checks the document buffer kept in the content provider. DocumentManager.sendDocument stores a
 * document as ToSend and starts two sending services; the sender later rewrites the same row with
 * the server's number and status; removeDocumentFromDb takes out only a document that was not sent
 * and announces the removal by broadcast. Every lookup goes through byStatus, which filters on the
 * numeric SendStatus column.
 */
package pl.melrito.railsmobile.coreprovider.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.melrito.railsmobile.coreprovider.config.UserContext;
import pl.melrito.railsmobile.coreprovider.dto.config.User;
import pl.melrito.railsmobile.coreprovider.dto.document.Document;
import pl.melrito.railsmobile.coreprovider.dto.document.Document.DocumentSendStatus;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper;

@RunWith(RobolectricTestRunner.class)
public class DataDocumentTest {

    /**
     * The status's integer value is bound as text, because selection arguments are strings.
     */
    private static List<Document> byStatus(DocumentSendStatus status) {
        return ContentResolverHelper.queryDocuments("SendStatus = ?", new String[]{String.valueOf(status.getValue())});
    }

    @Test
    public void documentToSendIsSavedAndReadBackByStatus() {
        User user = new User();
        user.setPassedLogin("jkowalski");
        // Saving a user first is what fills CreateBy on the stored document with that user's
        // login.
        UserContext.saveUser(user);
        Application app = RuntimeEnvironment.getApplication();
        // Drops services started earlier, so the next two started services are the ones
        // sendDocument starts.
        shadowOf(app).clearStartedServices();

        Document doc = new Document();
        doc.setType("R7");
        doc.setDetailsContent("{\"No\":\"1\"}");
        // Stores the document and starts sending; the stored row must carry the same LocalId as
        // the object passed in.
        DocumentManager.sendDocument(doc);

        List<Document> toSend = byStatus(DocumentSendStatus.ToSend);
        assertEquals(1, toSend.size());
        Document stored = toSend.get(0);
        assertEquals(doc.getLocalId(), stored.getLocalId());
        assertEquals("R7", stored.getType());
        assertEquals("jkowalski", stored.getCreateBy());
        // CreateDate is filled on the way in, since the test never sets it.
        assertNotNull(stored.getCreateDate());

        // both send services are asked to send it
        Intent documents = shadowOf(app).getNextStartedService();
        // The first service started is the document sender, which gets the LocalId to find the
        // row.
        assertEquals("pl.melrito.railsmobile.services.DocumentService", documents.getComponent().getClassName());
        assertEquals(doc.getLocalId(), documents.getStringExtra("LocalId"));
        // The attachment sender is started second.
        assertEquals("pl.melrito.railsmobile.services.DocumentAttachmentService", shadowOf(app).getNextStartedService().getComponent().getClassName());

        // the sender stores the server's answer on the same row
        stored.setNo("R7/1/2024");
        stored.setSendStatus(DocumentSendStatus.SendSuccess);
        // Saving the object read back updates its row in place: one row changes and no ToSend row
        // remains.
        assertEquals(1, ContentResolverHelper.saveDocument2(stored));
        assertTrue(byStatus(DocumentSendStatus.ToSend).isEmpty());
        assertEquals("R7/1/2024", byStatus(DocumentSendStatus.SendSuccess).get(0).getNo());
    }

    @Test
    public void onlyUnsentDocumentsLeaveTheBuffer() {
        // A sent document and a failed one are saved directly, without sendDocument, so no
        // services start.
        Document sent = new Document();
        sent.setType("R7");
        sent.setSendStatus(DocumentSendStatus.SendSuccess);
        ContentResolverHelper.saveDocument2(sent);
        Document failed = new Document();
        failed.setType("R7");
        failed.setSendStatus(DocumentSendStatus.SendFail);
        ContentResolverHelper.saveDocument2(failed);

        // Both removals are asked for, but only the failed document may leave the buffer.
        DocumentManager.removeDocumentFromDb(sent.getLocalId());
        DocumentManager.removeDocumentFromDb(failed.getLocalId());

        // The sent row survives the removal.
        assertEquals(1, byStatus(DocumentSendStatus.SendSuccess).size());
        assertTrue(byStatus(DocumentSendStatus.SendFail).isEmpty());
        List<String> deleted = new ArrayList<>();
        // Collects the LocalId of every broadcast with the delete action; only the failed
        // document's id may appear, and only once.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("pl.melrito.railsmobile.deleteDocumentFromDb".equals(intent.getAction()))
                deleted.add(intent.getStringExtra("LocalId"));
        }
        assertEquals(Collections.singletonList(failed.getLocalId()), deleted);
    }

    @Test
    public void aSentDocumentWithoutDetailsEqualsItsStoredRow() {
        Document doc = new Document();
        doc.setType("R7");
        // The document gets a server Id but no details content.
        doc.setId("345");
        doc.setSendStatus(DocumentSendStatus.SendSuccess);
        ContentResolverHelper.saveDocument2(doc);

        Document stored = byStatus(DocumentSendStatus.SendSuccess).get(0);
        // The row read back equals the original even though details were never set.
        assertTrue(stored.equals(doc));
        // A blank Document does not equal the stored one.
        assertFalse(stored.equals(new Document()));
    }
}
