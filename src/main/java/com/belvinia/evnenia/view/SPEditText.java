package com.belvinia.evnenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Multi-line input of the publish screens. While a finger is on it and its text can scroll, the
 * parents (an SPScrollView) leave the drag to it.
 */
public class SPEditText extends com.belvinia.evnenia.view.customfont.EditText {

    public SPEditText(Context context) {
        this(context, null);
    }

    public SPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SPEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether the text is taller than the field, so it scrolls on its own. */
    public boolean canScrollText() {
        return canScrollVertically(-1) || canScrollVertically(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                getParent().requestDisallowInterceptTouchEvent(canScrollText());
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.onTouchEvent(event);
    }
}
