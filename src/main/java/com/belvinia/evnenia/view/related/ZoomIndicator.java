/*
 * Draws one dot per related item and keeps it in step with a looping ViewPager. bind rebuilds the
 * dots from the link's list, restores the lit index from the stored relate index, and registers
 * the indicator as the pager's page-change listener. On each selection, the virtual position is
 * reduced with % dotCount, stored back into the Link, and used to dim the old dot, light the new
 * one and toggle the trailing view. Analytics events are chosen by the section title passed to
 * bind.
 */
package com.belvinia.evnenia.view.related;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.Link;

import app.analytics.EventLogger;

public class ZoomIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private Context context;

    private int dotDrawableRes;// 滑动指示圆点背景
    private int dotSpacing; // 滑动指示圆点之间的间距
    /**
     * Real index of the lit dot, from 0 to dotCount - 1. It survives rebinds and is compared in
     * bind.
     */
    private int currentIndex;
    private float dimAlpha;
    private float dotScale;
    private boolean hideWhenLast;
    /**
     * When the last dot is selected, this view fades in; when hideWhenLast is set, the dots are
     * hidden at the same time.
     */
    private View trailingView;
    private Link relatedLink;
    private String sourceTitle;
    /**
     * While true, the next onPageScrolled lights the current dot once and clears the flag.
     */
    private boolean firstPending = true;
    private int dotCount = 0;

    public ZoomIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ZoomIndicator(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZoomIndicator);
        dotDrawableRes = a.getResourceId(R.styleable.ZoomIndicator_zi_dotDrawable,
                R.drawable.zoom_indicator_dot_related);
        // getDimension returns pixels, so the fallback of 15 is 15 raw px.
        dotSpacing = (int) a.getDimension(R.styleable.ZoomIndicator_zi_dotSpacing, 15);
        dimAlpha = a.getFloat(R.styleable.ZoomIndicator_zi_dimAlpha, 0.5f);
        dotScale = a.getFloat(R.styleable.ZoomIndicator_zi_zoomScale, 1.5f);
        hideWhenLast = a.getBoolean(R.styleable.ZoomIndicator_zi_hideOnLast
                , false);
        setGravity(Gravity.TOP);
        a.recycle();

    }

    // 布局切换时的动画效果
    private void updateTrailingView(int index) {
        // The last real index fades the trailing view in from 0 to 1 over 500 ms. Any other index
        // hides it and shows the dots again.
        if (index == (dotCount - 1)) {
            if (trailingView != null) {

                trailingView.setVisibility(View.VISIBLE);

                ObjectAnimator animator = ObjectAnimator.ofFloat(trailingView, "alpha", 0, 1);
                animator.setDuration(500);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.start();

                if (hideWhenLast) {
                    setVisibility(View.GONE);
                }
            }
        } else {
            if (trailingView != null) {
                trailingView.setVisibility(View.GONE);
                if (hideWhenLast) {
                    setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // 滑动页面时对应页码的动画效果
    private void animateDot(View dot, int transition) {
        AnimatorSet dotAnim = new AnimatorSet();
        // AnimatorSet动画集

        ObjectAnimator dotAlpha;

        // 根据第二个参数的识别符判断动画样式
        if (transition == 4098) {
            // selectDot passes 4098 for the newly selected dot, which rises from dimAlpha to 1
            // over 400 ms. Any other value fades a dot back to dimAlpha over 300 ms.
            dotAlpha = ObjectAnimator.ofFloat(dot, "alpha", dimAlpha, 1f);
            dotAnim.setDuration(400);
        } else {
            dotAlpha = ObjectAnimator.ofFloat(dot, "alpha", 1f, dimAlpha);
            dotAnim.setDuration(300);
        }

        dotAnim.play(dotAlpha);
        dotAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        dotAnim.start();
    }

    // 页码
    private void selectDot(int idx) {
        // The previously lit dot is dimmed before the new one is lit. When the index is unchanged,
        // both animations run on the same dot.
        if (currentIndex >= 0) {
            View dot = getChildAt(currentIndex);
            if (dot != null) {
                dot.setSelected(false);
                animateDot(dot, 4097);
            }
        }

        View dot = getChildAt(idx);
        if (dot != null) {
            dot.setSelected(true);
            animateDot(dot, 4098);

        }
        currentIndex = idx;
    }

    public void bind(Link relatedLink, String sourceTitle, ViewPager viewPager) {
        this.relatedLink = relatedLink;
        this.sourceTitle = sourceTitle;
        // Dots are rebuilt from scratch on every bind.
        removeAllViews();
        dotCount = 0;
        // 初始化指示圆点
        if (relatedLink != null && relatedLink.getRelatedList() != null && relatedLink.getRelatedList().size() > 0) {
            dotCount = relatedLink.getRelatedList().size();
            // A stored index of 0 or more sets currentIndex. With 3 dots, index 2504 selects dot
            // 2.
            if (relatedLink.getRelateIndex() >= 0 && relatedLink.getRelateIndex() % dotCount != currentIndex) {
                currentIndex = relatedLink.getRelateIndex() % dotCount;
            }

            for (int i = 0; i < dotCount; i++) {
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                        ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                // Only the last dot also gets a right margin, e.g. 3 dots with spacing 15 have
                // left margins of 15 each plus 15 on the right of the third.
                if (i == dotCount -1) {
                    params.setMargins(dotSpacing, 0, dotSpacing, 0);
                } else {
                    params.setMargins(dotSpacing, 0, 0, 0);
                }
                ImageView dot = new ImageView(context);
                dot.setBackgroundResource(dotDrawableRes);

                dot.setLayoutParams(params);
                // Every dot starts dim. The current one is lit by onPageScrolled when firstPending
                // is set, or by onPageSelected.
                dot.setAlpha(dimAlpha);
                addView(dot);
            }
        }

        if (viewPager != null) {
            // Removing before adding keeps a rebind to the same pager from registering this
            // listener twice.
            viewPager.removeOnPageChangeListener(this);
            viewPager.addOnPageChangeListener(this);
        }
    }

    public int getCount() {
        return dotCount;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (firstPending) {
            firstPending = false;
            if (getChildAt(currentIndex) != null) {
                getChildAt(currentIndex).setAlpha(1);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Does nothing until bind has set a link with a non-empty list, since the modulo needs a
        // non-zero dotCount. A programmatic jump to the stored index only lights its dot, with no
        // logging or animation.
        if (relatedLink == null || dotCount == 0) {
            return;
        }
        if (position == relatedLink.getRelateIndex()) {
            // 自动切换不提前滑动小球
            if (getChildAt(relatedLink.getRelateIndex() % dotCount) != null) {
                getChildAt(relatedLink.getRelateIndex() % dotCount).setAlpha(1);
                currentIndex = relatedLink.getRelateIndex() % dotCount;
            }
            return;
        }

        // Under the related-reading title, any position other than 0 logs a manual expansion.
        // Under the topic title, a position whose dot is the last one is not logged, e.g. 5003 % 4
        // = 3 with 4 dots.
        if (position != 0 && !TextUtils.isEmpty(sourceTitle) && "相关阅读".equals(sourceTitle)) {
            EventLogger.logEventWithLabel("relatedImpression", "手动展开");
        } else if (!TextUtils.isEmpty(sourceTitle) && "话题相关推荐".equals(sourceTitle)) {
            // 没有更多的时候也就不再上报
            if (position % dotCount != (dotCount - 1)) {
                EventLogger.logEvent("topicRecommendImpression");
            }
        }


        // Writing the position back lets the next bindLinks restore this page, and lets a later
        // selection of the same position take the early branch above.
        relatedLink.setRelateIndex(position);

        updateTrailingView(position % dotCount);
        selectDot(position % dotCount);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setFirst(boolean firstPending) {
        this.firstPending = firstPending;
    }
}
