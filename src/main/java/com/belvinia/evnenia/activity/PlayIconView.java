/*
 * Image view that draws the ic_autoplay drawable centred over its picture whenever the view is
 * clickable.
 */
package com.belvinia.evnenia.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatImageView;

import com.belvinia.evnenia.R;

/** A content picture; while it waits for a tap to load (clickable), a play icon shows on it. */
class PlayIconView extends AppCompatImageView {
    private final Drawable playIcon;

    PlayIconView(Context context, ContentActivity activity) {
        super(context);
        playIcon = context.getResources().getDrawable(R.drawable.ic_autoplay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The icon is drawn after super so it sits on top of the picture.
        super.onDraw(canvas);
        if (isClickable() && playIcon != null) {
            int w = playIcon.getIntrinsicWidth();
            int h = playIcon.getIntrinsicHeight();
            // The icon is centred at its intrinsic size. Example: a 300x200 view and a 48x48 icon
            // give left 126 and top 76.
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            playIcon.setBounds(left, top, left + w, top + h);
            playIcon.draw(canvas);
        }
    }
}
