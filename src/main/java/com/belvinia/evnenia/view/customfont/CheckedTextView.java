package com.belvinia.evnenia.view.customfont;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.UiUtils;

public class CheckedTextView extends androidx.appcompat.widget.AppCompatCheckedTextView {

    private int checkedColor, uncheckedColor, checkedTextSize, uncheckedTextSize;

    private void init(final Context context, AttributeSet attrs) {
        final Typeface tf = UiUtils.getTypeface(context);
        setTypeface(tf);

        // Shares the CheckTextBox attributes. The values -1 and 20 mark "not set".
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckTextBox);
        checkedColor = a.getColor(0, -1);
        uncheckedColor = a.getColor(1, -1);
        checkedTextSize = a.getDimensionPixelSize(2, 20);
        uncheckedTextSize = a.getDimensionPixelSize(3, 20);
        a.recycle();

        // If the superclass constructor calls setChecked, the fields are still 0 at that point, so
        // colour 0 and size 0 are applied until this line re-applies the state.
        setChecked(isChecked());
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
        // Returns early only when all four values are at their markers. Otherwise all four apply,
        // so setting only checkedColor still gives unchecked text colour -1 (white) at 20 px.
        if (checkedColor == -1 && uncheckedColor == -1
                && checkedTextSize == 20 && uncheckedTextSize == 20) {
            return;
        }

        if (checked) {
            setTextColor(checkedColor);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, checkedTextSize);
        } else {
            setTextColor(uncheckedColor);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, uncheckedTextSize);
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

    /**
     * Null is ignored. A face under 5 px tall is replaced by passing null to the superclass.
     */
    @Override
    public void setTypeface(Typeface tf) {
        if (tf != null) {
            super.setTypeface(tf);
            if (getTpyeFaceHeight() < 5) {
                super.setTypeface(null);
            }
        }
    }
}
