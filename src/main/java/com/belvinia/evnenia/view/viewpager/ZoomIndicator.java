/*
 * A centered row of dots that mirrors which related link the BannerViewPager shows. bindLink
 * builds one dimmed dot per related link, takes the selection from the link's stored index modulo
 * the count, and registers itself as page-change listener. Each newly selected page is written
 * back into the Link as its index. The page is mapped to a dot with modulo, and the old dot fades
 * to dimAlpha while the new one fades to full. An optional overlay view and hideOnLast switch
 * visibility when the last dot is reached. onPageScrolled lights the selected dot once after
 * setFirst(true).
 */
package com.belvinia.evnenia.view.viewpager;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.Link;

public class ZoomIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private int count = 0;
    private boolean first = true;
    private Context context;
    private int dotDrawable;
    private int dotSpacing;
    private float dimAlpha;
    private float zoomScale;

    private View lastItemView;
    private Link link;
    private boolean hideOnLast;
    /**
     * Dot index currently shown as selected; it keeps its old value when a bound link has no
     * stored index.
     */
    private int selectedIndex;

    public ZoomIndicator(Context context) {
        this(context, null);
    }

    public ZoomIndicator(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ZoomIndicator(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.ZoomIndicator);
        // The spacing default is 15 raw pixels, since getDimension returns pixels.
        this.dotDrawable = attributes.getResourceId(R.styleable.ZoomIndicator_zi_dotDrawable, R.drawable.zoom_indicator_dot);
        this.dotSpacing = (int) attributes.getDimension(R.styleable.ZoomIndicator_zi_dotSpacing, 15.0f);
        this.dimAlpha = attributes.getFloat(R.styleable.ZoomIndicator_zi_dimAlpha, 0.5f);
        this.zoomScale = attributes.getFloat(R.styleable.ZoomIndicator_zi_zoomScale, 1.5f);
        this.hideOnLast = attributes.getBoolean(R.styleable.ZoomIndicator_zi_hideOnLast, false);
        setGravity(Gravity.CENTER);
        attributes.recycle();
    }

    private void updateOverlay(int index) {
        // When the overlay is set, reaching the last dot fades it in over 500 ms and, with
        // hideOnLast, hides the dot row; any other dot hides the overlay and shows the row again.
        if (index == this.count - 1) {
            if (this.lastItemView != null) {
                this.lastItemView.setVisibility(View.VISIBLE);
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this.lastItemView, "alpha", new float[]{0.0f, 1.0f});
                fadeIn.setDuration(500);
                fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
                fadeIn.start();
                if (this.hideOnLast) {
                    setVisibility(View.GONE);
                    return;
                }
                return;
            }
            return;
        } else if (this.lastItemView != null) {
            this.lastItemView.setVisibility(View.GONE);
            if (this.hideOnLast) {
                setVisibility(View.VISIBLE);
                return;
            }
            return;
        } else {
            return;
        }
    }

    private void animateDot(View view, int transition) {
        AnimatorSet animatorSet = new AnimatorSet();
        android.animation.ObjectAnimator dotAlpha;
        // selectDot passes 4098 when selecting, giving a 400 ms fade up from dimAlpha; any other
        // value fades down to dimAlpha over 300 ms.
        if (transition == 4098) {
            dotAlpha = ObjectAnimator.ofFloat(view, "alpha", new float[]{this.dimAlpha, 1.0f});
            animatorSet.setDuration(400);
        } else {
            dotAlpha = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0f, this.dimAlpha});
            animatorSet.setDuration(300);
        }
        animatorSet.play(dotAlpha);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    private void selectDot(int index) {
        // getChildAt returns null past the last child, so a stale index left from a longer list is
        // skipped.
        if (this.selectedIndex >= 0) {
            View previousDot = getChildAt(this.selectedIndex);
            if (previousDot != null) {
                previousDot.setSelected(false);
                animateDot(previousDot, 4097);
            }
        }
        View selectedDot = getChildAt(index);
        if (selectedDot != null) {
            selectedDot.setSelected(true);
            animateDot(selectedDot, 4098);
        }
        this.selectedIndex = index;
    }

    public void bindLink(Link link, androidx.viewpager.widget.ViewPager viewPager) {
        this.link = link;
        // A null or empty list leaves no dots and a count of 0, which makes onPageSelected return
        // early.
        removeAllViews();
        this.count = 0;
        if (!(link == null || link.getRelatedList() == null || link.getRelatedList().size() <= 0)) {
            this.count = link.getRelatedList().size();
            // A stored index of 0 or more sets the selection, e.g. 2502 with 3 items selects dot
            // 0.
            if (link.getRelateIndex() >= 0 && link.getRelateIndex() % this.count != selectedIndex) {
                this.selectedIndex = link.getRelateIndex() % this.count;
            }
            for (int i = 0; i < this.count; i++) {
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (i == this.count - 1) {
                    layoutParams.setMargins(this.dotSpacing, 0, this.dotSpacing, 0);
                } else {
                    layoutParams.setMargins(this.dotSpacing, 0, 0, 0);
                }
                ImageView imageView = new ImageView(this.context);
                imageView.setBackgroundResource(this.dotDrawable);
                imageView.setLayoutParams(layoutParams);
                // Every dot starts dimmed; the selected one is lit later by onPageScrolled or
                // onPageSelected.
                imageView.setAlpha(this.dimAlpha);
                addView(imageView);
            }
        }
        if (viewPager != null) {
            // Removing first keeps repeated binds to the same pager from registering this listener
            // twice.
            viewPager.removeOnPageChangeListener(this);
            viewPager.addOnPageChangeListener(this);
        }
    }

    public int getCount() {
        return this.count;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Lights the selected dot only on the first scroll callback after setFirst(true); the flag
        // starts true.
        if (this.first) {
            this.first = false;
            if (getChildAt(selectedIndex) != null) {
                getChildAt(this.selectedIndex).setAlpha(1.0f);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Does nothing until bindLink has set a link with a non-empty list, since the modulo needs
        // a non-zero count. Returning to the stored index only relights that dot without animation.
        if (this.link == null || this.count == 0) {
            return;
        }
        if (position == this.link.getRelateIndex()) {
            if (getChildAt(this.link.getRelateIndex() % this.count) != null) {
                getChildAt(this.link.getRelateIndex() % this.count).setAlpha(1.0f);
                this.selectedIndex = this.link.getRelateIndex() % this.count;
                return;
            }
            return;
        }
        // Stores the raw looped position, so a later bindLinks call restores this page.
        this.link.setRelateIndex(position);
        updateOverlay(position % this.count);
        selectDot(position % this.count);
    }

    public void setFirst(boolean first) {
        this.first = first;
    }
}
