package pl.melrito.railsmobile.coreprovider.common.controls;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * A text field for a hand scanner, which types the scanned code as keys and ends it with Enter:
 * on Enter (or the keyboard's done action) the text goes to the listener and the field is cleared
 * for the next scan.
 */
public class TextScannEditText extends AppCompatEditText {

    public interface OnTextScannListener {
        void onTextScanned(View v, String data);
    }

    private OnTextScannListener onTextScannListener;

    public TextScannEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setOnTextScannListener(OnTextScannListener listener) {
        this.onTextScannListener = listener;
    }

    private void init() {
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both key down and key up are consumed, so Enter never inserts a newline or moves
                // focus. Only the down delivers, so one scan is delivered once.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    // the key down ends the scan; its key up is swallowed too
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        deliverScan();
                    }
                    return true;
                }
                return false;
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A soft keyboard's done, go or send ends a scan the same way as Enter. The event
                // may be null here and is never read.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_SEND) {
                    deliverScan();
                    return true;
                }
                return false;
            }
        });
    }

    private void deliverScan() {
        // Surrounding blanks and line breaks are trimmed: "  123 \n" gives "123".
        String data = getText() == null ? "" : getText().toString().trim();
        // A blank scan is dropped and the field is left as it is.
        if (data.isEmpty()) {
            return;
        }
        // The field is cleared before the listener runs, so text the listener sets is not wiped.
        setText("");
        if (onTextScannListener != null) {
            onTextScannListener.onTextScanned(this, data);
        }
    }
}
