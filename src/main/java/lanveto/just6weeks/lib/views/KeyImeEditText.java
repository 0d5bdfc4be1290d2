/*
 * Text field whose key events, before the input method sees them, can be taken over by a listener,
 * and whose cursor is held at the end of the text.
 */
package lanveto.just6weeks.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class KeyImeEditText extends RobotoEditText {
    public interface KeyImeChange {
        boolean onKeyIme(int keyCode, KeyEvent keyEvent);
    }

    private KeyImeChange keyImeChangeListener;

    public KeyImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyImeEditText(Context context) {
        super(context);
    }

    public KeyImeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyImeChangeListener(KeyImeChange listener) {
        keyImeChangeListener = listener;
    }

    /**
     * A listener, when set, takes over all pre-IME key handling. Without one, the default pre-IME
     * handling applies.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyImeChangeListener != null) {
            return keyImeChangeListener.onKeyIme(keyCode, event);
        } else
        {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
            // Ignores the reported range and moves the cursor after the last character, so the
            // cursor cannot rest mid-text and typing or deleting happens at the end.
            setSelection(length());
    }
}
