/*
 * Lays out pages to the right of the current one as cards stacked behind it. Pages at or left of
 * the current position are drawn plainly at full size and opacity. Pages up to visiblePages - 1
 * positions to the right are pulled back over the current page, shifted by cardOffset per step,
 * shrunk, made unclickable, and the last one fades. Pages farther away lose their translation.
 * Only visiblePages values of 3 and 4 produce a stack.
 */
package com.belvinia.evnenia.view.viewpager;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.belvinia.evnenia.util.UiUtils;

public class CardTransformer implements ViewPager.PageTransformer {
    private float cardOffset = 10.0f;
    private int visiblePages = 3;

    public CardTransformer(float cardOffset) {
        this.cardOffset = cardOffset;
    }

    public void setVisiblePages(int visiblePages) {
        this.visiblePages = visiblePages;
    }

    @Override
    public void transformPage(@NonNull View view, float position) {
        float alpha = 1.0f;
        // Covers the current page and any page scrolled off to the left.
        if (position <= 0.0f) {
            view.findViewById(com.belvinia.evnenia.R.id.avatar).setAlpha(1.0f);
            view.setTranslationX(0.0f);
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
            view.setAlpha(1.0f);
            view.setClickable(true);
        } else if ((this.visiblePages == 4 && position <= 3.0f) || (this.visiblePages == 3 && position <= 2.0f)) {
            // E.g. width 1000, cardOffset 27 and position 1 give translationX -973 and scaleX
            // 0.973, so the card peeks 27 px past the current one.
            view.setTranslationX((((float) (-view.getWidth())) * position) + (this.cardOffset * position));
            float scaleX = (((float) view.getWidth()) - (this.cardOffset * position)) / ((float) view.getWidth());
            view.setScaleX(scaleX);
            view.setScaleY((((float) view.getWidth()) - (UiUtils.dpToPxWithApp(35.0f) * position)) / ((float) view.getWidth()));
            view.setClickable(false);
            if (this.visiblePages == 4 && position > 2.0f && position <= 3.0f) {
                // The last stacked card fades out, e.g. position = 2.5 with 4 visible pages gives alpha
                // 0.5.
                alpha = 1.0f - (position % 2.0f);
            } else if (this.visiblePages == 3 && position > 1.0f && position <= 2.0f) {
                // E.g. position 1.5 with 3 visible pages gives alpha 0.5.
                alpha = 2.0f - position;
            }
            view.setAlpha(alpha);
            // The avatar dims with depth, e.g. scaleX 0.973 at position 1 gives about 0.49.
            view.findViewById(com.belvinia.evnenia.R.id.avatar).setAlpha((scaleX / position) / 2.0f);
        } else {
            view.setTranslationX(0.0f);
            view.setClickable(false);
            view.findViewById(com.belvinia.evnenia.R.id.avatar).setAlpha(1.0f);
        }
    }
}
