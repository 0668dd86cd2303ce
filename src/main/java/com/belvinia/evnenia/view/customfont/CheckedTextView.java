/*
 * Checked text view that restyles its text colour and size by checked state, using the
 * CheckTextBox attributes. When a value is unset, it falls back to the colour and size captured
 * right after construction. init loads the values, records the defaults, sets attrsLoaded and then
 * reapplies the current state through setChecked. Unlike the sibling views, a face under 5 pixels
 * tall makes it pass null to the superclass rather than Typeface.DEFAULT.
 */
package com.belvinia.evnenia.view.customfont;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.UiUtils;

public class CheckedTextView extends androidx.appcompat.widget.AppCompatCheckedTextView {

    /**
     * Colours use -1 and sizes use 20 as their "not set" markers, so a size attribute of exactly
     * 20 pixels is treated as unset.
     */
    private int checkedColor, uncheckedColor, checkedTextSize, uncheckedTextSize;
    /**
     * Text colours and size in effect once the superclass constructor has applied the style and
     * XML attributes; these are restored whenever a state's own value is at its marker.
     */
    private ColorStateList defaultColors;
    private float defaultTextSize;
    /**
     * Stays false until init has read the attributes, so setChecked calls made during superclass
     * construction change only the checked state.
     */
    private boolean attrsLoaded;

    private void init(final Context context, AttributeSet attrs) {
        final Typeface tf = UiUtils.getTypeface(context);
        setTypeface(tf);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckTextBox);
        checkedColor = a.getColor(R.styleable.CheckTextBox_ctb_checkedColor, -1);
        uncheckedColor = a.getColor(R.styleable.CheckTextBox_ctb_uncheckedColor, -1);
        checkedTextSize = a.getDimensionPixelSize(R.styleable.CheckTextBox_ctb_checkedTextSize, 20);
        uncheckedTextSize = a.getDimensionPixelSize(R.styleable.CheckTextBox_ctb_uncheckedTextSize, 20);
        a.recycle();
        // Captured before any state styling is applied, so the defaults are the style's values and
        // not a state's override.
        defaultColors = getTextColors();
        defaultTextSize = getTextSize();
        attrsLoaded = true;

        // If the superclass constructor calls setChecked, nothing is applied until the attributes
        // are loaded, so this line applies the state.
        setChecked(isChecked());
    }

    /**
     * For example, color -1 and textSize 30 restore defaultColors and set the size to 30 pixels,
     * while textSize 20 restores defaultTextSize instead.
     */
    private void applyState(int color, int textSize) {
        if (color != -1) {
            setTextColor(color);
        } else {
            setTextColor(defaultColors);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize != 20 ? textSize : defaultTextSize);
    }

    private int getTpyeFaceHeight() {
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    public CheckedTextView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public CheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CheckedTextView(Context context) {
        super(context);
        init(context, null);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Returns early before the attributes are loaded or when all four values are at their
        // markers. Otherwise a value at its marker falls back to the style's colour or size.
        if (!attrsLoaded || (checkedColor == -1 && uncheckedColor == -1
                && checkedTextSize == 20 && uncheckedTextSize == 20)) {
            return;
        }

        if (checked) {
            applyState(checkedColor, checkedTextSize);
        } else {
            applyState(uncheckedColor, uncheckedTextSize);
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
                // Passing null to the superclass leaves the face choice to the underlying text
                // view rather than naming Typeface.DEFAULT.
                super.setTypeface(null);
            }
        }
    }
}
