/*
 * Text view that uses the UiUtils typeface and can draw its glyphs with an added outline. The
 * outline width comes from the ct_strokeWidth attribute or setStrokeWidth. On the first draw with
 * a positive width, the view's own paint is switched to fill-and-stroke. Typeface handling matches
 * the other custom-font views: a null face is ignored and a face under 5 pixels tall falls back to
 * Typeface.DEFAULT.
 */
package com.belvinia.evnenia.view.customfont;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.UiUtils;

public class CTTextView extends androidx.appcompat.widget.AppCompatTextView {

    /**
     * Outline width in pixels; 0 means the text is drawn with no outline.
     */
    private float strokeWidth = 0f;

    /**
     * Holds the same Paint object the text view draws with, not a copy, so the style set on it
     * changes how the text itself is rendered.
     */
    Paint strokePaint;

    private void init(final Context context, AttributeSet attrs) {
        // The one-argument constructor passes null attrs, so the styled-attribute read is skipped
        // and the width stays 0.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CTTextView);

            strokeWidth = a.getFloat(R.styleable.CTTextView_ct_strokeWidth, 0);

            a.recycle();
        }

        Typeface typeface = UiUtils.getTypeface(context);
        setTypeface(typeface);
    }

    public CTTextView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public CTTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CTTextView(Context context) {
        super(context);
        init(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs only once: when strokePaint is non-null the block is skipped, so a width set after
        // the first outlined draw is not pushed to the paint here.
        if (strokeWidth > 0 && strokePaint == null) {
            strokePaint = getPaint();
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        super.onDraw(canvas);
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);

        final Typeface tf = UiUtils.getTypeface(context);
        // Puts the UiUtils face back when the appearance resource replaced it; a null face leaves
        // the appearance's face in place.
        if (tf != null && !tf.equals(getTypeface())) {
            setTypeface(UiUtils.getTypeface(context));
        }
    }

    private int getTpyeFaceHeight(){
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        int height = (int) Math.ceil(fm.descent - fm.ascent);
        return height;
    }

    @Override
    public void setTypeface(Typeface tf) {
        if (tf != null) {
            super.setTypeface(tf);
            // The line height is measured after the new face is applied; a rounded height under 5
            // reverts to Typeface.DEFAULT.
            if (getTpyeFaceHeight() < 5){
                super.setTypeface(Typeface.DEFAULT);
            }
        }
    }
}
