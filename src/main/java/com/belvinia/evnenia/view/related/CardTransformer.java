/*
 * Lays out the pages of a ViewPager so that pages to the right of the current one sit behind it as
 * a stack of shrinking, fading cards. A position of zero or less restores a page to full size and
 * opacity. Positions inside the stack range are pulled back left and scaled down. Any page beyond
 * that range only has its horizontal shift cleared.
 */
package com.belvinia.evnenia.view.related;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.UiUtils;

/**
 * 自定义翻页动画
 */
public class CardTransformer implements ViewPager.PageTransformer {

    private float stackOffset;  // 堆叠的上层子项偏移的距离
    /**
     * Only the values 3 and 4 take the stacking branch. With any other value, every positive
     * position falls through to the last branch.
     */
    private int visibleCount = 3;

    public CardTransformer(float yOffset) {
        this.stackOffset = yOffset;
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    @Override
    public void transformPage(@NonNull View view, float position) {
        if (position <= 0) {
            // 未滑出屏幕的界面
            view.findViewById(R.id.avatar).setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setAlpha(1f);
            view.setClickable(true);
        } else if ((visibleCount == 4 && position <= 3) || (visibleCount == 3 && position <= 2)) { // 中间界面，需要处理层叠
            // 中间层叠效果，偏移、缩小处理
            view.setTranslationX(-view.getWidth() * position + stackOffset * position);
            // Same example: (1000 - 27) / 1000 = 0.973.
            float scale = (view.getWidth() - stackOffset * position) / view.getWidth();
            view.setScaleX(scale);
            // Y轴按固定距离缩放
            view.setScaleY((view.getWidth() - UiUtils.dpToPxWithApp(35) * position) / view.getWidth());
            view.setClickable(false);

            // 偏移时，渐显
            if (visibleCount == 4 && position > 2 && position <= 3) {
                // Fades the outermost card, e.g. position 2.5 gives 1 - 0.5 = 0.5.
                view.setAlpha(1 - (position % 2));
            } else if (visibleCount == 3 && position > 1 && position <= 2){
                // Position 1.5 gives alpha 0.5, and position 2 gives 0.
                view.setAlpha(2 - position);
            } else {
                view.setAlpha(1f);
            }
            // Position 1 with scale 0.973 gives an avatar alpha of about 0.49.
            view.findViewById(R.id.avatar).setAlpha(scale / position / 2);
        } else { // 超出堆叠范围的页面
            view.setTranslationX(0);
            view.setClickable(false);
            view.findViewById(R.id.avatar).setAlpha(1);
        }
    }
}
