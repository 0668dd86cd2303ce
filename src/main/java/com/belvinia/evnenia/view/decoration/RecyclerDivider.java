/*
 * Reserves size pixels under every item through getItemOffsets and paints the drawable into that
 * strip in onDraw, spanning the list's width inside its padding. The Builder defaults to a light
 * grey colour and a height of about one density pixel.
 */
package com.belvinia.evnenia.view.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider under each row of a vertical list, drawn with a drawable at a set height. Built with
 * RecyclerDivider.Builder.
 */
public class RecyclerDivider extends RecyclerView.ItemDecoration {

    private final Drawable drawable;
    private final int size;

    private RecyclerDivider(Drawable drawable, int size) {
        this.drawable = drawable;
        this.size = size;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the bottom offset is set, for every item, the last one included.
        outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Left and right follow the list's padding, so the divider spans its content area.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the rounded translationY makes the divider follow items while they are
            // animated.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            drawable.setBounds(left, top, right, top + size);
            drawable.draw(c);
        }
    }

    public static class Builder {
        private Drawable drawable = new ColorDrawable(0xFFE3E3E3);
        private int size;

        public Builder(Context context) {
            // The density is rounded: 2.625 gives 3 px, and max keeps at least 1 px on low
            // densities.
            size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        }

        public Builder drawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        /**
         * setDrawable, setSize and setHeight are plain aliases of drawable and size.
         */
        public Builder setDrawable(Drawable drawable) {
            return drawable(drawable);
        }

        /** Height of the divider in pixels. */
        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public Builder setSize(int size) {
            return size(size);
        }

        public Builder setHeight(int height) {
            return size(height);
        }

        public RecyclerDivider build() {
            return new RecyclerDivider(drawable, size);
        }
    }
}
