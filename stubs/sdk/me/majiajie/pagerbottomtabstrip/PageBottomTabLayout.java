// Stand-in for PagerBottomTabStrip (me.majiajie:pager-bottom-tab-strip), which no registry serves here:
// a bottom tab bar that lays its items side by side in equal slots; views are built in code.
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

/**
 * Lays out the children not GONE side by side in slots of the width divided by their count,
 * dropping the remainder, and takes its height from the tallest child plus padding unless the
 * height is exact. custom().addItem(...).build() replaces all children with the added items and
 * hands a copy of the list to a NavigationController.
 */
public class PageBottomTabLayout extends ViewGroup {

    public PageBottomTabLayout(Context context) {
        this(context, null);
    }

    public PageBottomTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageBottomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Starts a bar of items of the caller's own kind. */
    public CustomBuilder custom() {
        return new CustomBuilder();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int visible = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != View.GONE) {
                visible++;
            }
        }
        int slot = visible == 0 ? 0 : width / visible;
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(slot, MeasureSpec.EXACTLY), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : maxHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int visible = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != View.GONE) {
                visible++;
            }
        }
        if (visible == 0) {
            return;
        }
        int width = r - l;
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        int slot = width / visible;
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            child.layout(x, top, x + slot, bottom);
            x += slot;
        }
    }

    public class CustomBuilder {
        private final List<BaseTabItem> items = new ArrayList<>();

        CustomBuilder() {
        }

        public CustomBuilder addItem(BaseTabItem item) {
            items.add(item);
            return this;
        }

        /** Puts the items into the bar and hands back their controller. */
        public NavigationController build() {
            removeAllViews();
            for (BaseTabItem item : items) {
                addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            return new NavigationController(new ArrayList<>(items));
        }
    }
}
