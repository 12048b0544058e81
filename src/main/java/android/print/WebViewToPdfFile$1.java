package android.print;

import android.os.CancellationSignal;
import android.util.Log;

import java.io.File;

class WebViewToPdfFile$1
extends PrintDocumentAdapter.LayoutResultCallback {
    final WebViewToPdfFile owner;
    final PrintDocumentAdapter adapter;
    final File file;
    final String fileName;
    final Runnable callback;

    WebViewToPdfFile$1(WebViewToPdfFile owner, PrintDocumentAdapter printDocumentAdapter, File file, String string, Runnable runnable) {
        this.owner = owner;
        this.adapter = printDocumentAdapter;
        this.file = file;
        this.fileName = string;
        this.callback = runnable;
    }

    @Override
    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
        // A page count of zero or below, such as PrintDocumentInfo.PAGE_COUNT_UNKNOWN, is counted
        // as one.
        int pagesCount = info.getPageCount() <= 0 ? 1 : info.getPageCount();
        // Page ranges are zero-based and inclusive, so three pages give PageRange(0, 2). With an
        // unknown count the range stays PageRange(0, 1).
        this.adapter.onWrite(new PageRange[]{new PageRange(0, info.getPageCount() <= 0 ? pagesCount : pagesCount - 1)}, this.owner.openOrCreateFile(this.file, this.fileName), new CancellationSignal(), new WebViewToPdfFile$1$1(this));
    }

    @Override
    public void onLayoutFailed(CharSequence error) {
        super.onLayoutFailed(error);
        Log.e((String)"mrailsprinterror", (String)("onLayoutFailed: " + ((error != null ? 1 : 0) != 0 ? error : "errorIsNULL").toString()));
        fail();
    }

    /** Ends the job when no PDF could be written: the file is removed and the callback runs. */
    final void fail() {
        new File(this.file, this.fileName).delete();
        if (this.callback != null) {
            this.callback.run();
        }
    }
}
