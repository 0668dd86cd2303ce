/*
 * setViewPager makes this view a page-change listener of the pager, and notifyDataSetChanged
 * builds one tab per adapter page, each a RelativeLayout holding a centred title kept in
 * titleViews by position. Pager callbacks store the page and scroll offset in currentTab and
 * currentOffset; updateTabStyles turns them into each title's size, colour and bold,
 * scrollToCurrentTab keeps that point near the middle, and onDraw places the bar from the same two
 * fields. Tapping a tab moves the pager, which then drives the styling through those callbacks;
 * tapping the tab already shown reports a reselect instead.
 */
package com.belvinia.evnenia.view.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrollable row of text tabs bound to a ViewPager. The selected title is drawn larger and bold
 * with a short bar under it; while the pager scrolls, the sizes and the bar move between the two
 * tabs involved.
 */
public class SlidingScaleTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * onTabSelect comes from onPageSelected; onTabReselect comes from a tap on the page already
     * shown.
     */
    public interface OnTabSelectListener {
        void onTabSelect(int position);

        void onTabReselect(int position);
    }

    private final LinearLayout tabsContainer;
    private final List<TextView> titleViews = new ArrayList<>();
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF indicatorRect = new RectF();

    /**
     * Sizes are converted to pixels once here, so updateTabStyles sets them with COMPLEX_UNIT_PX.
     */
    private final float selectTextSize;
    private final float unselectTextSize;
    private final int selectColor;
    private final int unselectColor;
    private final int tabPadding;
    private final int indicatorWidth;
    private final int indicatorHeight;

    private ViewPager viewPager;
    private OnTabSelectListener listener;
    private int currentTab;
    /**
     * Share of the way from currentTab to the tab after it, from 0 up to below 1, as ViewPager
     * reports it.
     */
    private float currentOffset;

    public SlidingScaleTabLayout(Context context) {
        this(context, null);
    }

    public SlidingScaleTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingScaleTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // fillViewport stretches the row when the tabs are narrower than the view; ViewGroups skip
        // onDraw by default, so clearing willNotDraw lets the bar be drawn.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        selectTextSize = sp(18);
        unselectTextSize = sp(15);
        selectColor = 0xFF222222;
        unselectColor = 0xFF888888;
        tabPadding = dp(12);
        indicatorWidth = dp(16);
        indicatorHeight = dp(3);
        // The bar takes the theme's colorAccent, red when the theme has none.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        indicatorPaint.setColor(a.getColor(0, Color.RED));
        a.recycle();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Unhooks from the previous pager; removing before adding on the new one keeps a pager set
        // twice from calling back twice. viewPager must not be null here.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager adapter's titles. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        titleViews.clear();
        // With no pager or adapter no tabs are built.
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        // Starts from the pager's current page, so tabs built after the pager moved show the right
        // selection.
        currentTab = viewPager == null ? 0 : viewPager.getCurrentItem();
        currentOffset = 0;
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        RelativeLayout tab = new RelativeLayout(getContext());
        // Padding in multiples of indicatorHeight leaves room at the bottom for the bar: with 3dp,
        // 6dp above the title and 9dp below.
        tab.setPadding(tabPadding, indicatorHeight * 2, tabPadding, indicatorHeight * 3);
        tab.setMinimumHeight(dp(40));
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        titleView.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tab.addView(titleView, lp);
        tab.setOnClickListener(v -> onTabClicked(position));
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        titleViews.add(titleView);
    }

    private void onTabClicked(int position) {
        if (viewPager == null) {
            return;
        }
        // No setCurrentItem on the page already shown, so that tap only reaches onTabReselect.
        if (viewPager.getCurrentItem() == position) {
            if (listener != null) {
                listener.onTabReselect(position);
            }
        } else {
            viewPager.setCurrentItem(position);
        }
    }

    /** The title view of tab position, or null when there is no such tab. */
    public TextView getTitleView(int position) {
        if (position < 0 || position >= titleViews.size()) {
            return null;
        }
        return titleViews.get(position);
    }

    /**
     * Example: scrolling from tab 2 to tab 3 at offset 0.3 gives tab 2 fraction 0.7 and tab 3
     * fraction 0.3; size moves smoothly with the fraction, while colour and bold switch at 0.5, so
     * at exactly 0.5 both tabs get them.
     */
    private void updateTabStyles() {
        for (int i = 0; i < titleViews.size(); i++) {
            TextView view = titleViews.get(i);
            float fraction;
            if (i == currentTab) {
                fraction = 1f - currentOffset;
            } else if (i == currentTab + 1) {
                fraction = currentOffset;
            } else {
                fraction = 0f;
            }
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectTextSize + (selectTextSize - unselectTextSize) * fraction);
            view.setTextColor(fraction >= 0.5f ? selectColor : unselectColor);
            view.getPaint().setFakeBoldText(fraction >= 0.5f);
        }
        // Redraws the bar, which depends on the same offset.
        invalidate();
    }

    private void scrollToCurrentTab() {
        if (currentTab < 0 || currentTab >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentTab);
        // Aims to centre the point currentOffset of the way across the tab: view 400 wide, tab at
        // 500 and 100 wide, offset 0.5 gives 500 + 50 - 150 = 400; negative targets become 0.
        int offset = (int) (currentOffset * tab.getWidth());
        int target = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
        smoothScrollTo(Math.max(0, target), 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pager reports the left page of the pair in view and how far the next one has come
        // in.
        currentTab = position;
        currentOffset = positionOffset;
        updateTabStyles();
        scrollToCurrentTab();
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        // A settled page has no offset, so it gets the full selected style.
        currentOffset = 0;
        updateTabStyles();
        if (listener != null) {
            listener.onTabSelect(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentTab < 0 || currentTab >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentTab);
        float center = tab.getLeft() + tab.getWidth() / 2f;
        // Moves the bar between the two tab centres: 60 and 160 at offset 0.25 give 85.
        if (currentOffset > 0 && currentTab + 1 < tabsContainer.getChildCount()) {
            View next = tabsContainer.getChildAt(currentTab + 1);
            float nextCenter = next.getLeft() + next.getWidth() / 2f;
            center += (nextCenter - center) * currentOffset;
        }
        // The bar sits on the bottom padding edge, indicatorWidth wide, with ends rounded by half
        // its height.
        float bottom = getHeight() - getPaddingBottom();
        indicatorRect.set(center - indicatorWidth / 2f, bottom - indicatorHeight, center + indicatorWidth / 2f, bottom);
        canvas.drawRoundRect(indicatorRect, indicatorHeight / 2f, indicatorHeight / 2f, indicatorPaint);
    }
}
