package com.belvinia.evnenia.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ScrollView;

/**
 * ScrollView of the publish screens holding a bound input: a drag that starts on the input while
 * its text can scroll goes to the input, any other drag scrolls the page.
 */
public class SPScrollView extends ScrollView {

    private EditText editText;
    private final Rect rect = new Rect();

    public SPScrollView(Context context) {
        super(context);
    }

    public SPScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SPScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindEditText(EditText editText) {
        this.editText = editText;
    }

    public void setEditText(EditText editText) {
        bindEditText(editText);
    }

    private boolean isOnScrollableInput(MotionEvent ev) {
        if (editText == null || editText.getVisibility() != VISIBLE) {
            return false;
        }
        if (!editText.canScrollVertically(-1) && !editText.canScrollVertically(1)) {
            return false;
        }
        editText.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(editText, rect);
        return rect.contains((int) ev.getX() + getScrollX(), (int) ev.getY() + getScrollY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isOnScrollableInput(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
