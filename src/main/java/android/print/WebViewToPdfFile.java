package android.print;

import android.os.ParcelFileDescriptor;

import java.io.File;

/**
 * Prints a PrintDocumentAdapter's output into a file by driving layout and then write directly,
 * with no print dialog in between.
 */
public class WebViewToPdfFile {
    private final PrintAttributes attributes;
    private static final String TAG = "WebViewToPdfFile";

    public WebViewToPdfFile(PrintAttributes attributes) {
        this.attributes = attributes;
    }

    public void printDocument(PrintDocumentAdapter adapter, final File file, final String fileName, final Runnable callback) {
        // Passing null for the old attributes, cancellation signal and extras leaves them to the
        // adapter; writing starts only from the layout callback.
        adapter.onLayout(null, attributes, null, new WebViewToPdfFile$1(this, adapter, file, fileName, callback), null);
    }

    /**
     * Returns null when the file cannot be created or opened, and the caller passes that result
     * straight on to onWrite.
     */
    final ParcelFileDescriptor openOrCreateFile(File dir, String fileName) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        try {
            file.createNewFile();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
