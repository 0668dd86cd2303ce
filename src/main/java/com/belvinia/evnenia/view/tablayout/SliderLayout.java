package com.belvinia.evnenia.view.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Strip under a TabLayout that draws a short bar under the selected tab. The bar follows the
 * pager while it scrolls (see SliderOnPageChangeListener).
 */
public class SliderLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int sliderWidth;
    private final int sliderHeight;
    /** Centre of the bar in this view's coordinates; negative while nothing is placed yet. */
    private float sliderCenter = -1;

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        sliderWidth = (int) (20 * density);
        sliderHeight = (int) (3 * density);
        setMinimumHeight(sliderHeight);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        paint.setColor(a.getColor(0, 0xFFE53935));
        a.recycle();
    }

    /** Puts the bar's centre at x, in this view's coordinates. */
    public void setSliderCenter(float x) {
        sliderCenter = x;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sliderCenter < 0) {
            return;
        }
        float bottom = getHeight() - getPaddingBottom();
        rect.set(sliderCenter - sliderWidth / 2f, bottom - sliderHeight, sliderCenter + sliderWidth / 2f, bottom);
        canvas.drawRoundRect(rect, sliderHeight / 2f, sliderHeight / 2f, paint);
    }

    /**
     * Moves the slider of a SliderLayout with the pages of a ViewPager whose tabs are in the given
     * TabLayout.
     */
    public static class SliderOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final TabLayout tabs;
        private final SliderLayout slider;

        public SliderOnPageChangeListener(TabLayout tabs, SliderLayout slider) {
            this.tabs = tabs;
            this.slider = slider;
        }

        /** Centre of tab i in the slider's coordinates, or -1 when the tab is not laid out. */
        private float tabCenter(int i) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (tab == null || tab.view == null) {
                return -1;
            }
            View view = tab.view;
            int[] tabLocation = new int[2];
            int[] sliderLocation = new int[2];
            view.getLocationInWindow(tabLocation);
            slider.getLocationInWindow(sliderLocation);
            return tabLocation[0] - sliderLocation[0] + view.getWidth() / 2f;
        }

        /** Places the slider under tab position at once. */
        public void moveSliderTo(int position) {
            float center = tabCenter(position);
            if (center >= 0) {
                slider.setSliderCenter(center);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            float from = tabCenter(position);
            if (from < 0) {
                return;
            }
            float to = tabCenter(position + 1);
            if (to < 0 || positionOffset <= 0f) {
                slider.setSliderCenter(from);
            } else {
                slider.setSliderCenter(from + (to - from) * positionOffset);
            }
        }

        @Override
        public void onPageSelected(int position) {
            moveSliderTo(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
