package com.brararel.constant;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * EditText that reports keys (such as Back) pressed while the keyboard is up.
 */
public class CustomEditText extends AppCompatEditText {
    private KeyImeChange keyImeChangeListener;

    public interface KeyImeChange {
        void onKeyIme(int keyCode, KeyEvent event);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyImeChangeListener(KeyImeChange listener) {
        keyImeChangeListener = listener;
    }

    /**
     * Reports each key once, on release, before the keyboard sees it; Back is then consumed so the
     * listener alone decides what it does.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only key releases reach the listener, so each press is reported once. With no listener,
        // default handling runs.
        if (keyImeChangeListener != null && event.getAction() == KeyEvent.ACTION_UP) {
            keyImeChangeListener.onKeyIme(keyCode, event);
            // Back's down event still goes to super; only its release is consumed here.
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
