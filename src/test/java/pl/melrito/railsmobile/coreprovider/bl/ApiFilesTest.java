/*
 * Runs FileManager's document downloads against the signed-in server. A known vehicle book is
 * downloaded, recorded through DictionaryManager with its module, MIME type and open date, and
 * opened with a VIEW intent. After the file is deleted, redownloadFile fetches it again under the
 * same record, and deleteDownloadedFile removes both the file and the record. A name the server
 * lacks must end in a toast and leave no record. vehicleBooks() reads the records filtered to the
 * VehicleBook type.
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import pl.melrito.railsmobile.coreprovider.dto.dictionary.DownloadFile;
import pl.melrito.railsmobile.coreprovider.enums.DownloadDocumentType;
import pl.melrito.railsmobile.testing.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ApiFilesTest {

    static List<DownloadFile> vehicleBooks() {
        return DictionaryManager.getDownloadFilesByTypes(new String[]{DownloadDocumentType.VehicleBook.getType()});
    }

    @Test
    public void aDownloadedFileIsKeptOpenedDownloadedAgainAndDeleted() throws Exception {
        StandIns.signIn();
        Application app = RuntimeEnvironment.getApplication();
        Intent[] opened = new Intent[1];

        FileManager.downloadDocument("RST", "VehicleBook", "EU07-001", "EU07-001.pdf", DownloadDocumentType.VehicleBook, "EU07-001", "EU07-001");
        // The assignment inside the condition keeps the started intent, because
        // getNextStartedActivity takes it off the queue.
        StandIns.await("pobranie i otwarcie", () -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);

        List<DownloadFile> files = vehicleBooks();
        assertEquals(1, files.size());
        DownloadFile file = files.get(0);
        assertEquals("RST", file.getModule());
        assertEquals("application/pdf", file.getFileType());
        assertNotNull(file.getLastOpenDate());
        File onDisk = new File(file.getFilePath());
        // The file on disk must begin with the PDF header, which shows the document content was
        // written.
        assertTrue(new String(Files.readAllBytes(onDisk.toPath())).startsWith("%PDF"));
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        // The file is shared through the app's FileProvider authority, with the PDF MIME type set
        // on the intent.
        assertEquals("pl.melrito.railsmobile.fileprovider", opened[0].getData().getAuthority());
        assertEquals("application/pdf", opened[0].getType());

        assertTrue(onDisk.delete());
        FileManager.redownloadFile(file.getId(), app);
        StandIns.await("ponowne pobranie", onDisk::exists);
        // Still one record: the repeat download reuses the existing entry instead of adding
        // another.
        assertEquals(1, vehicleBooks().size());

        FileManager.deleteDownloadedFile(file);
        assertFalse(onDisk.exists());
        assertTrue(vehicleBooks().isEmpty());
    }

    @Test
    public void aFileTheServerLacksIsNotRecorded() {
        StandIns.signIn();
        FileManager.downloadDocument("RST", "VehicleBook", "XX-000", "XX-000.pdf", DownloadDocumentType.VehicleBook, "XX-000", "XX-000");
        StandIns.await("komunikat", () -> "Nie udało się pobrać pliku XX-000.pdf".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(vehicleBooks().isEmpty());
    }
}
