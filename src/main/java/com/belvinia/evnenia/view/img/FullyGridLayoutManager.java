/*
 * Sizes a grid RecyclerView to hold all its items when the parent does not fix its size, by
 * measuring item views itself in onMeasure. Each row (vertical) or column (horizontal) adds one
 * item's measured extent, while the other dimension comes from the first item. Exact specs from
 * the parent are kept as given.
 */
package com.belvinia.evnenia.view.img;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FullyGridLayoutManager extends GridLayoutManager {

    /**
     * Scratch array reused across measurements: index 0 holds width plus horizontal margins, index
     * 1 height plus vertical margins plus 40.
     */
    private int[] measuredSize = new int[2];

    protected FullyGridLayoutManager() {
       super(null, 0);
    }

    private void measureItem(RecyclerView.Recycler recycler,
                             int position, int widthSpec, int heightSpec, int[] measuredDimension) {

        if (position < getItemCount()) {
            try {
                // The view fetched is the one for adapter position 0, so every item is sized like
                // the first; it is recycled after measuring.
                View itemView = recycler.getViewForPosition(0);
                if (itemView != null) {
                    RecyclerView.LayoutParams p = ((RecyclerView.LayoutParams) itemView.getLayoutParams());
                    int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                            getPaddingLeft() + getPaddingRight(), p.width);
                    int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                            getPaddingTop() + getPaddingBottom(), p.height);
                    itemView.measure(childWidthSpec, childHeightSpec);
                    measuredDimension[0] = itemView.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                    measuredDimension[1] = itemView.getMeasuredHeight() + p.bottomMargin + p.topMargin+40;
                    recycler.recycleView(itemView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                          int widthSpec, int heightSpec) {
        int wid = 0;
        int hei = 0;
        int widMode = View.MeasureSpec.getMode(widthSpec);
        int heiMode = View.MeasureSpec.getMode(heightSpec);
        int widSize = View.MeasureSpec.getSize(widthSpec);
        int heiSize = View.MeasureSpec.getSize(heightSpec);

        int itemCount = getItemCount(); // 获取一共的item数量

        int spanCount = getSpanCount(); // 获取列数

        // Example: 5 items, spanCount 3, vertical: j=0 and j=3 start rows, so height is two
        // measured item heights and width the first item's width.
        for (int j = 0; j < itemCount; j++) {
            int wSpec = View.MeasureSpec.makeMeasureSpec(j,
                    View.MeasureSpec.UNSPECIFIED);
            int hSpec = View.MeasureSpec.makeMeasureSpec(j,
                    View.MeasureSpec.UNSPECIFIED);
            measureItem(recycler, j, wSpec, hSpec, measuredSize);
            if (getOrientation() == GridLayoutManager.HORIZONTAL) {
                if (j % spanCount == 0) {
                    wid += measuredSize[0];
                }
                if (j == 0) {
                    hei = measuredSize[1];
                }
            } else {
                if (j % spanCount == 0) {
                    hei += measuredSize[1];
                }
                if (j == 0) {
                    wid = measuredSize[0];
                }
            }
        }
        // With AT_MOST or UNSPECIFIED the summed size is used directly, with no clamping to
        // widSize.
        if (widMode != View.MeasureSpec.EXACTLY) {
            widthSpec = wid;
        } else {
            widthSpec = widSize;
        }
        if (heiMode != View.MeasureSpec.EXACTLY) {
            heightSpec = hei;
        } else {
            heightSpec = heiSize;
        }
        setMeasuredDimension(widthSpec, heightSpec);
    }
}
