package com.belvinia.evnenia.view.viewpager;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.belvinia.evnenia.util.UiUtils;

public class CardTransformer implements ViewPager.PageTransformer {
    private float cardOffset = 10.0f;
    private int visiblePages = 3;

    public CardTransformer(float f) {
        this.cardOffset = f;
    }

    public void setVisiblePages(int i) {
        this.visiblePages = i;
    }

    @Override
    public void transformPage(@NonNull View view, float f) {
        float f2 = 1.0f;
        if (f <= 0.0f) {
            view.findViewById(com.belvinia.evnenia.R.id.avatar).setAlpha(1.0f);
            view.setTranslationX(0.0f);
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
            view.setAlpha(1.0f);
            view.setClickable(true);
        } else if ((this.visiblePages == 4 && f <= 3.0f) || (this.visiblePages == 3 && f <= 2.0f)) {
            view.setTranslationX((((float) (-view.getWidth())) * f) + (this.cardOffset * f));
            float width = (((float) view.getWidth()) - (this.cardOffset * f)) / ((float) view.getWidth());
            view.setScaleX(width);
            view.setScaleY((((float) view.getWidth()) - (UiUtils.dpToPxWithApp(35.0f) * f)) / ((float) view.getWidth()));
            view.setClickable(false);
            if (this.visiblePages == 4 && f > 2.0f && f <= 3.0f) {
                // The last stacked card fades out, e.g. f = 2.5 with 4 visible pages gives alpha
                // 0.5.
                f2 = 1.0f - (f % 2.0f);
            } else if (this.visiblePages == 3 && f > 1.0f && f <= 2.0f) {
                f2 = 2.0f - f;
            }
            view.setAlpha(f2);
            view.findViewById(com.belvinia.evnenia.R.id.avatar).setAlpha((width / f) / 2.0f);
        } else {
            view.setTranslationX(0.0f);
            view.setClickable(false);
            view.findViewById(com.belvinia.evnenia.R.id.avatar).setAlpha(1.0f);
        }
    }
}
