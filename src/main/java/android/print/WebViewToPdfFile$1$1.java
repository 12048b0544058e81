package android.print;

import android.util.Log;

/**
 * Runs the caller's callback when the write ends. On failure or cancellation the file is removed
 * first, so the caller finds no file to print.
 */
class WebViewToPdfFile$1$1
extends PrintDocumentAdapter.WriteResultCallback {
    final WebViewToPdfFile$1 layout;

    WebViewToPdfFile$1$1(WebViewToPdfFile$1 webViewToPdfFile$1) {
        this.layout = webViewToPdfFile$1;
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
        Log.e((String)"mrailsprinterror", (String)("onWriteFailed: " + ((error != null ? 1 : 0) != 0 ? error : "errorIsNULL").toString()));
        this.layout.fail();
    }

    @Override
    public void onWriteCancelled() {
        super.onWriteCancelled();
        Log.e((String)"mrailsprinterror", (String)"Canceled");
        this.layout.fail();
    }
}
