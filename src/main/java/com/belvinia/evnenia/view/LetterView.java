/*
 * Draws a fixed column of 21 letters, one per row, and turns touches into row indices for a
 * listener. Rows are a 27th of the view height, so the letters occupy the upper 21 rows and the
 * rest stays blank. A press reports the touched row, dragging reports each new row, and lifting
 * reports a release; rows outside the letter range set the selection but report nothing.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvinia.evnenia.util.UiUtils;

public class LetterView extends View {
    private String[] letters = {"A", "B", "C", "D", "E", "F", "G",
            "H", "J", "K", "L", "M", "N", "P", "R", "S", "T",
            "W", "X", "Y", "Z"};
    private Paint paint;
    private int rowHeight;
    private int textSize;
    private int letterWidth;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * One slot is enough because each drawn string is a single character.
     */
    private float letterWidths[] = new float[1];
    private Context context;


    public LetterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setColor(0xFF007AFF);
        paint.setAntiAlias(true);
        paint.setTextSize(UiUtils.dpToPx(context, 10));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public OnLetterSelectListener getOnLetterSelectListener() {
        return onLetterSelectListener;
    }

    OnLetterSelectListener onLetterSelectListener;
    int selectedIndex = -1;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size and row height are captured on the first draw only, so a later resize keeps the old
        // row height.
        if (viewWidth == 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            // Integer division: a 540-pixel view gives rows of 20, with the 21 letters filling the
            // top 420 pixels.
            rowHeight = viewHeight / 27;
            textSize = UiUtils.dpToPx(context, 9);
        }
        for (int i = 0; i < letters.length; i++) {
            paint.getTextWidths(letters[i], letterWidths);
            letterWidth = (int) letterWidths[0];
            float xPos = (viewWidth - letterWidth) / 2;
            // The baseline sits textSize below the top of the gap centered in the row; with rows
            // of 20, textSize 18 and row 2 it is 40 + 1 + 18 = 59.
            float yPos = (rowHeight * i) + (rowHeight - textSize) / 2 + textSize;
            canvas.drawText(letters[i], 0, 1, xPos, yPos, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        // Float to int truncates toward zero, so y 45 with rows of 20 selects index 2, and a point
        // just above the view still yields 0.
        int index = (int) (y / rowHeight);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (onLetterSelectListener != null) {
                    selectedIndex = index;
                    if (index >= 0 && index <= letters.length - 1){
                        onLetterSelectListener.onLetterSelected(index);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (onLetterSelectListener != null && selectedIndex != index) {
                    selectedIndex = index;
                    if (index >= 0 && index <= letters.length - 1){
                        onLetterSelectListener.onLetterSelected(index);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (onLetterSelectListener != null) {
                    selectedIndex = -1;
                    onLetterSelectListener.onLetterReleased();
                }
                break;
        }
        // Consuming every event keeps the move and up events coming after the down.
        return true;
    }

    public void setOnLetterSelectListener(OnLetterSelectListener onLetterSelectListener) {
        this.onLetterSelectListener = onLetterSelectListener;
    }

    public interface OnLetterSelectListener {
        void onLetterSelected(int index);

        void onLetterReleased();
    }
}
