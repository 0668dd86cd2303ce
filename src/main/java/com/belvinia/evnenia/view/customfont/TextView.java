/*
 * A text view that applies one app-wide typeface and can draw its glyphs with an outline stroke.
 * Each constructor reads the optional stroke width attribute and sets the typeface from UiUtils.
 * setTypeface falls back to the default typeface when a font measures too short. setTextAppearance
 * reapplies the shared typeface after a style change, and onDraw turns on the stroke before normal
 * drawing.
 */
package com.belvinia.evnenia.view.customfont;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.UiUtils;

/**
 * 定义一种全局的字体，通过自定义TextView来替换字体
 */
public class TextView extends AppCompatTextView {
    /**
     * Stroke width in pixels; 0 or less means no stroke is drawn.
     */
    private float strokeWidth = 0;
    /**
     * Set on the first stroked draw; while it is non-null, the paint setup in onDraw is skipped.
     */
    Paint paint;

    public TextView(Context context) {
        super(context);
        init(context, null);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private int getTpyeFaceHeight() {
        TextPaint paint = getPaint();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Height is descent minus ascent, rounded up. For ascent -2.2 and descent 1.5 it gives
        // ceil(3.7) = 4.
        int fontHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        return fontHeight;
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CTTextView);
            this.strokeWidth = array.getFloat(R.styleable.CTTextView_ct_strokeWidth, 0);
            array.recycle();
        }
        setTypeface(UiUtils.getTypeface(context));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.strokeWidth > 0) {
            // The view's own TextPaint is changed in place, so FILL_AND_STROKE thickens this and
            // every later draw.
            if (paint == null) {
                paint = getPaint();
                paint.setStrokeWidth(strokeWidth);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
            }
        }

        super.onDraw(canvas);
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);

        Typeface typeface = UiUtils.getTypeface(context);
        if (typeface == null) {
            return;
        }
        Typeface currentTypeface = getTypeface();

        if (typeface.equals(currentTypeface)) {
            return;
        }

        setTypeface(UiUtils.getTypeface(context));

    }

    @Override
    public void setTypeface(Typeface tf) {
        if (tf != null) {
            super.setTypeface(tf);
            int fontHeight = getTpyeFaceHeight();

            // A typeface whose line height measures under 5 pixels is treated as unusable and
            // replaced by Typeface.DEFAULT; a null typeface is ignored entirely.
            if (fontHeight < 5) {
                super.setTypeface(Typeface.DEFAULT);
            }
        }

    }

}
