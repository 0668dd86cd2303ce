/*
 * Check box with no check mark that shows its state through the text instead: colour and pixel
 * size switch between checked and unchecked values read from the CheckTextBox attributes.
 * setChecked applies these values on every state change. init calls setChecked once after loading
 * them, so the initial state is styled too. Typeface handling matches the sibling views.
 */
package com.belvinia.evnenia.view.customfont;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.UiUtils;

public class CheckTextBox extends androidx.appcompat.widget.AppCompatCheckBox {

    /**
     * Values from the CheckTextBox attributes, all defaulting to 0. A colour of 0 or a size of 0
     * or less means "leave the current value as is".
     */
    private int checkedColor, uncheckedColor, checkedTextSize, uncheckedTextSize;

    private void init(final Context context, AttributeSet attrs) {
        final Typeface tf = UiUtils.getTypeface(context);
        setTypeface(tf);

        // The constructors always pass the attrs they receive into here; there is no constructor
        // taking only a context.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckTextBox);
        checkedColor = a.getColor(R.styleable.CheckTextBox_ctb_checkedColor, 0);
        uncheckedColor = a.getColor(R.styleable.CheckTextBox_ctb_uncheckedColor, 0);
        checkedTextSize = a.getDimensionPixelSize(R.styleable.CheckTextBox_ctb_checkedTextSize, 0);
        uncheckedTextSize = a.getDimensionPixelSize(R.styleable.CheckTextBox_ctb_uncheckedTextSize, 0);
        a.recycle();

        // The superclass constructor can call setChecked before these fields are read, when they
        // are still 0 and nothing is applied; this call applies the loaded values to the current
        // state.
        setChecked(isChecked());
    }

    private int getTpyeFaceHeight() {
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    public CheckTextBox(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);

    }

    public CheckTextBox(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    public void setButtonDrawable(Drawable d) {
        // The given drawable is discarded and null is passed on, so no button drawable is ever
        // shown.
        super.setButtonDrawable(null);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        if (checked) {
            // Only the colour and size matching the new state are set; an unset value keeps
            // whatever the text had before, which may be the other state's value.
            if (checkedColor != 0) {
                setTextColor(checkedColor);
            }

            if (checkedTextSize > 0) {
                // Sizes are read with getDimensionPixelSize, so they are applied in raw pixels
                // rather than scaled units.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, checkedTextSize);
            }
        } else {
            if (uncheckedColor != 0) {
                setTextColor(uncheckedColor);
            }

            if (uncheckedTextSize > 0) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, uncheckedTextSize);
            }
        }
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);

        final Typeface tf = UiUtils.getTypeface(context);
        if (tf != null && !tf.equals(getTypeface())) {
            setTypeface(UiUtils.getTypeface(context));
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        if (tf != null) {
            super.setTypeface(tf);
            if (getTpyeFaceHeight() < 5) {
                super.setTypeface(Typeface.DEFAULT);
            }
        }
    }
}
