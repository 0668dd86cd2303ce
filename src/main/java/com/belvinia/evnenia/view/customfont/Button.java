/*
 * Button whose text uses the typeface UiUtils gives for its context, applied by both constructors
 * and again after any text appearance change. Every typeface passes through setTypeface, which
 * ignores null and falls back to Typeface.DEFAULT when the face's line height is under 5 pixels.
 * setBackgroundLight picks between two background drawables.
 */
package com.belvinia.evnenia.view.customfont;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.UiUtils;

public class Button extends AppCompatButton {

    private void applyFont(Context context) {
        Typeface typeface = UiUtils.getTypeface(context);
        setTypeface(typeface);
    }

    /**
     * Line height of the paint's current font: descent minus ascent, rounded up. For example, an
     * ascent of -3.1 and a descent of 0.8 give ceil(3.9) = 4.
     */
    private int getTpyeFaceHeight(){
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        int height = (int) Math.ceil(fm.descent - fm.ascent);
        return height;
    }

    public Button(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    public Button(final Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public void setBackgroundLight(boolean light) {
        if (light) {
            setBackgroundResource(R.drawable.func_btn);
        } else {
            setBackgroundResource(R.drawable.func_btn_night);
        }
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);

        // The appearance resource may bring its own typeface, so the UiUtils face is put back when
        // it differs. An equal face is left alone, and a null result keeps whatever the appearance
        // set.
        final Typeface tf = UiUtils.getTypeface(context);
        if (tf != null && !tf.equals(getTypeface())) {
            setTypeface(UiUtils.getTypeface(context));
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        if (tf != null) {
            super.setTypeface(tf);
            // A rounded height of 4 or less swaps in the default face, while 5 or more keeps the
            // requested one.
            if (getTpyeFaceHeight() < 5){
                super.setTypeface(Typeface.DEFAULT);
            }
        }
    }
}
