package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;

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
        adapter.onLayout(null, attributes, null, new PdfLayoutCallback(this, adapter, file, fileName, callback), null);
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

    static class PdfLayoutCallback
    extends PrintDocumentAdapter.LayoutResultCallback {
        final WebViewToPdfFile owner;
        final PrintDocumentAdapter adapter;
        final File file;
        final String fileName;
        final Runnable callback;

        PdfLayoutCallback(WebViewToPdfFile owner, PrintDocumentAdapter adapter, File file, String fileName, Runnable callback) {
            this.owner = owner;
            this.adapter = adapter;
            this.file = file;
            this.fileName = fileName;
            this.callback = callback;
        }

        @Override
        public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
            // A page count of zero or below, such as PrintDocumentInfo.PAGE_COUNT_UNKNOWN, is counted
            // as one.
            int pagesCount = info.getPageCount() <= 0 ? 1 : info.getPageCount();
            // Page ranges are zero-based and inclusive, so three pages give PageRange(0, 2). With an
            // unknown count the range stays PageRange(0, 1).
            this.adapter.onWrite(new PageRange[]{new PageRange(0, info.getPageCount() <= 0 ? pagesCount : pagesCount - 1)}, this.owner.openOrCreateFile(this.file, this.fileName), new CancellationSignal(), new PdfWriteCallback(this));
        }

        @Override
        public void onLayoutFailed(CharSequence error) {
            super.onLayoutFailed(error);
            Log.e("mrailsprinterror", "onLayoutFailed: " + (error != null ? error : "errorIsNULL").toString());
            fail();
        }

        /** Ends the job when no PDF could be written: the file is removed and the callback runs. */
        final void fail() {
            new File(this.file, this.fileName).delete();
            if (this.callback != null) {
                this.callback.run();
            }
        }

        /**
         * Runs the caller's callback when the write ends. On failure or cancellation the file is removed
         * first, so the caller finds no file to print.
         */
        static class PdfWriteCallback
        extends PrintDocumentAdapter.WriteResultCallback {
            final PdfLayoutCallback layout;

            PdfWriteCallback(PdfLayoutCallback layout) {
                this.layout = layout;
            }

            @Override
            public void onWriteFinished(PageRange[] pages) {
                super.onWriteFinished(pages);
                if (this.layout.callback != null) {
                    this.layout.callback.run();
                }
            }

            @Override
            public void onWriteFailed(CharSequence error) {
                super.onWriteFailed(error);
                // A null error is logged as "errorIsNULL" so that toString is never called on null.
                Log.e("mrailsprinterror", "onWriteFailed: " + (error != null ? error : "errorIsNULL").toString());
                this.layout.fail();
            }

            @Override
            public void onWriteCancelled() {
                super.onWriteCancelled();
                Log.e("mrailsprinterror", "Canceled");
                this.layout.fail();
            }
        }
    }
}
