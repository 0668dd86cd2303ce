/*
 * Lays out children left to right and wraps to a new row when the next child does not fit in the
 * remaining width. onMeasure measures every child first. When the height spec is AT_MOST or
 * UNSPECIFIED, it sums the row heights through measureHeight. onLayout then applies the same
 * wrapping rule to the final measured width to place each child. Both passes skip GONE children,
 * use only measured sizes and ignore margins, so the measured height and the placement agree.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AutoLinefeedLayout extends ViewGroup {
    public AutoLinefeedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLinefeedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Takes a plain width size, not a spec, and returns the vertical padding plus the tallest
     * child of each row. With a padded width of 100 and children 60x20, 50x30 and 30x10, the 60
     * leaves 40, the 50 wraps to a second row and the 30 fits beside it, so the rows give 20 + 30
     * = 50 plus padding.
     */
    private int measureHeight(int aWidthMeasureSpec) {
        int widthSize = aWidthMeasureSpec;
        int paddingWidth = widthSize - getPaddingLeft() - getPaddingRight();

        int height = getPaddingTop() + getPaddingBottom();

        int currentRemainWidth = paddingWidth;
        int rowMaxHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View chidView = getChildAt(i);
            if (chidView == null || chidView.getVisibility() == View.GONE)
                continue;
            int childWidth = chidView.getMeasuredWidth();
            int childHeight = chidView.getMeasuredHeight();

            // A child wider than the whole padded width still starts a new row and sits alone on
            // it, overflowing; when it is the first child, the empty row adds 0.
            if (currentRemainWidth < childWidth) {
                currentRemainWidth = paddingWidth;
                height = height + rowMaxHeight;
                rowMaxHeight = childHeight;
            } else {
                rowMaxHeight = Math.max(childHeight, rowMaxHeight);
            }
            currentRemainWidth = currentRemainWidth - childWidth;
        }
        height = height + rowMaxHeight;
        return height;
    }

    private void layoutChildren() {
        int count = getChildCount();
        // Uses the measured width from onMeasure rather than the bounds passed to onLayout, so the
        // rows match measureHeight.
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int childTop = getPaddingTop();
        int childLeft = getPaddingLeft();
        int currentRemainWidth = width;
        int rowMaxHeight = 0;

        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE)
                continue;

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Same wrap rule as measureHeight; the row height resets to 0 and is rebuilt from the
            // children placed on the new row.
            if (currentRemainWidth < childWidth) {
                childTop = childTop + rowMaxHeight;
                childLeft = getPaddingLeft();
                currentRemainWidth = width;
                rowMaxHeight = 0;
            }

            layoutChild(child, childLeft, childTop, childWidth,
                    childHeight);

            currentRemainWidth = currentRemainWidth - childWidth;
            rowMaxHeight = Math.max(rowMaxHeight, childHeight);
            childLeft = childLeft + childWidth;

        }
    }

    private void layoutChild(View child, int left, int top, int width,
                             int height) {
        child.layout(left, top, left + width, top + height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The mode is read from the height spec. Only an AT_MOST or UNSPECIFIED height gets the
        // wrapped height; any other mode keeps the default measurement.
        int widthModel = MeasureSpec.getMode(heightMeasureSpec);
        int count = getChildCount();

        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            // Children must be measured before measureHeight and the layout pass read their sizes;
            // measureChild takes this layout's padding into account.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        if (widthModel != MeasureSpec.AT_MOST
                && widthModel != MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int widthsize = MeasureSpec
                    .getSize(widthMeasureSpec);
            int height = measureHeight(widthsize);
            // The computed height is passed as EXACTLY, so it is used even when it exceeds an
            // AT_MOST limit.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    height, MeasureSpec.EXACTLY));

        }
    }
}
