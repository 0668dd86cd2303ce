/*
 * An AppCompatImageView that keeps two boolean flags alongside the usual image state, while
 * construction and both image setters pass straight through to the parent.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

public class TransitionImageView extends AppCompatImageView {
    boolean clearAlpha = false;
    boolean transitionActive = false;

    public TransitionImageView(Context context) {
        super(context);
    }

    public TransitionImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public TransitionImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Only stores the flag; nothing shown here reads it when an image is set.
     */
    public void setClearAlpha(boolean clearAlpha) {
        this.clearAlpha = clearAlpha;
    }

    /**
     * Both image overrides forward their argument unchanged, so neither flag alters how a bitmap
     * or drawable is shown.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }
}
