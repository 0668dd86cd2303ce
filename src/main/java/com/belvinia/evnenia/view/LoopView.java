package com.belvinia.evnenia.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The wheel picker of LoopView2, usable from code, that reports the row it settles on. The
 * current index is worked out from the scroll offset, so it is right before the first draw too.
 */
public class LoopView extends LoopView2 {

    public interface OnChangeListener {
        void onChange(int index, String item);
    }

    private OnChangeListener changeListener;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        changeListener = listener;
    }

    /** Replaces the rows and puts the wheel back on its initial row. */
    @Override
    public void setValues(ArrayList<String> values) {
        scrollOffset = 0;
        super.setValues(values);
    }

    public void setValues(List<String> values) {
        setValues(values == null ? null : new ArrayList<>(values));
    }

    /** Turns the wheel to row index at once. */
    public void selectIndex(int index) {
        if (scrollTimer != null) {
            scrollTimer.cancel();
        }
        setInitIndex(index);
        scrollOffset = 0;
        invalidate();
    }

    public void setCurrentIndex(int index) {
        selectIndex(index);
    }

    @Override
    public int getCurrentIndex() {
        if (items == null || items.isEmpty()) {
            return 0;
        }
        int size = items.size();
        int start = initIndex < 0 ? (cyclic ? (size + 1) / 2 : 0) : initIndex;
        float rowHeight = lineSpacingMultiplier * itemHeight;
        int rows = rowHeight > 0 ? Math.round(scrollOffset / rowHeight) : 0;
        int index = start + rows;
        if (cyclic) {
            index = ((index % size) + size) % size;
        } else {
            index = Math.max(0, Math.min(size - 1, index));
        }
        return index;
    }

    @Override
    protected void onScrollFinished() {
        super.onScrollFinished();
        if (changeListener != null && items != null && !items.isEmpty()) {
            int index = getCurrentIndex();
            changeListener.onChange(index, String.valueOf(items.get(index)));
        }
    }
}
