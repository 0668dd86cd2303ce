/*
 * Adds a fixed top gap to each RecyclerView item whose adapter position is not 0, so the gap falls
 * between items and not above the first.
 */
package com.belvinia.evnenia.view.section;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent,
                               RecyclerView.State state) {
        if (parent!=null&&(parent.getChildAdapterPosition(view) != 0))
            outRect.top = spacing;
    }

}
