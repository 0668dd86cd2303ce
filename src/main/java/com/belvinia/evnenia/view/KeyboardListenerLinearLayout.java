/*
 * Guesses whether the soft keyboard is open from this layout's own size. On each layout pass it
 * checks the bottom edge, and on each size change the new height, against two thirds of the window
 * height. Either check updates keyboardShown and, if a listener is set, calls it, so the listener
 * hears about every layout pass rather than only changes, and one resize can report twice.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belvinia.evnenia.util.UiUtils;

public class KeyboardListenerLinearLayout extends LinearLayout {
    private boolean keyboardShown = false;
    private OnKeyboardListener keyboardListener;

    public KeyboardListenerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Kept for the window-height lookups in onLayout and onSizeChanged.
        this.context = context;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public KeyboardListenerLinearLayout.OnKeyboardListener getKeyboardListener() {
        return keyboardListener;
    }

    private Context context;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Multiplying before dividing keeps the int math close: a window 1800 high gives a limit
        // of 1200, so a bottom edge at 1100 counts as keyboard shown.
        if (b < UiUtils.getWindowHeight(context) * 2 / 3) {//判断是否显示键盘
            //表示键盘显示
            if (keyboardListener != null) {
                keyboardListener.onKeyboardShow();
            }
            keyboardShown = true;
        } else {
            //表示键盘隐藏
            if (keyboardListener != null) {
                keyboardListener.onKeyboardHide();
            }
            keyboardShown = false;
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (h < UiUtils.getWindowHeight(context) * 2 / 3) {//判断是否显示键盘
            //表示键盘显示
            if (keyboardListener != null) {
                keyboardListener.onKeyboardShow();
            }
            keyboardShown = true;
        } else {
            //表示键盘隐藏
            if (keyboardListener != null) {
                keyboardListener.onKeyboardHide();
            }
            keyboardShown = false;
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setKeyboardListener(OnKeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public interface OnKeyboardListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }
}
