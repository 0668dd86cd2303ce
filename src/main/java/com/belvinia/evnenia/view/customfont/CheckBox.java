/*
 * Check box that uses the UiUtils typeface and draws its button drawable a second time over the
 * normal rendering. The second copy is placed according to the view's gravity. setButtonDrawable
 * keeps a reference to the drawable, which onDraw later positions and paints. As in the sibling
 * views, a null typeface is ignored and a face under 5 pixels tall falls back to Typeface.DEFAULT.
 */
package com.belvinia.evnenia.view.customfont;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.belvinia.evnenia.util.UiUtils;

public class CheckBox extends AppCompatCheckBox {

    /**
     * Last drawable passed to setButtonDrawable; it stays null until then, and onDraw draws
     * nothing extra while it is null.
     */
    Drawable buttonDrawable;

    private void applyFont(Context context) {
        Typeface typeface = UiUtils.getTypeface(context);
        setTypeface(typeface);
    }

    private int getTpyeFaceHeight() {
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    public CheckBox(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    public CheckBox(final Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    /**
     * Draws the view as a check box does, label included, then the saved button drawable again at
     * the place the gravity gives it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int // this handles the gravity of the checkbox
                dX = 0,
                dY = 0,
                drawableWidth = 0,
                drawableHeight = 0;

        if (buttonDrawable != null) {
            // Both offsets are zero, so every position below is measured from the view's top-left
            // corner.
            final int translateLeft = 0;
            final int translateTop = 0;
            // Intrinsic sizes come from the drawable itself; a drawable with no intrinsic size
            // reports -1 for that dimension.
            drawableHeight = buttonDrawable.getIntrinsicHeight();
            drawableWidth = buttonDrawable.getIntrinsicWidth();

            // Keeps the vertical bits and adds CENTER_HORIZONTAL only when the horizontal bits
            // equal it exactly. Gravity.CENTER is the combination of both centre flags, so a fully
            // centred view reaches the CENTER case.
            int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            if ((getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                gravity |= Gravity.CENTER_HORIZONTAL;
            }

            // Only the vertical part and a centred horizontal part are compared. Other
            // combined values match no case and leave the drawable at 0,0.
            switch (gravity) {
                case Gravity.CENTER_VERTICAL:

                    // Centres vertically: a 48-pixel-high view with a 32-pixel drawable gives dY =
                    // (48 - 32) / 2 = 8, and dX stays 0.
                    dY = translateTop + (getHeight() - drawableHeight) / 2;
                    break;

                case Gravity.CENTER_HORIZONTAL: {

                    // Centres horizontally only: a 100-pixel-wide view with a 32-pixel drawable
                    // gives dX = 34, and dY stays 0.
                    dX = translateLeft + (getWidth() - drawableWidth) / 2;
                }

                break;

                case Gravity.CENTER: {

                    dY = translateTop + (getHeight() - drawableHeight) / 2;
                    dX = translateLeft + (getWidth() - drawableWidth) / 2;
                }
                break;

                case Gravity.BOTTOM: {

                    // Aligns the drawable's bottom edge with the view's bottom: 48 - 32 gives dY =
                    // 16.
                    dY = getHeight() - drawableHeight;
                }
                break;

                // Do not handle TOP gravity
            }

            // The bounds keep the drawable at its intrinsic size, offset by dX and dY.
            buttonDrawable.setBounds(dX, dY, dX + drawableWidth, dY + drawableHeight);

            buttonDrawable.draw(canvas);
        }
    }

    @Override
    public void setButtonDrawable(Drawable d) {
        super.setButtonDrawable(d);
        // The reference is stored after the superclass call, so onDraw always works with the most
        // recently set drawable.
        this.buttonDrawable = d; //we save the current drawable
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
