package android.print;

import android.util.Log;

/**
 * Runs the caller's callback only after a successful write; failure and cancellation are just
 * logged.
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
    }

    @Override
    public void onWriteCancelled() {
        super.onWriteCancelled();
        Log.e((String)"mrailsprinterror", (String)"Canceled");
    }
}
