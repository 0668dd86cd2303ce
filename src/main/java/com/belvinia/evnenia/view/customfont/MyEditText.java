/*
 * Edit text built on the custom-font EditText parent that adds a back-listener setter and a nested
 * listener interface. It overrides pre-IME key dispatch, passing the event to the parent
 * unchanged.
 */
package com.belvinia.evnenia.view.customfont;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class MyEditText extends EditText {

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftInputMethodBackListener(OnSoftInputMethodBackListener softInputMothodBackListener){
    };

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // The parent's result is returned as is, so pre-IME key handling matches the parent
        // EditText.
        return super.dispatchKeyEventPreIme(event);
    }

    public interface OnSoftInputMethodBackListener {

    }
}
