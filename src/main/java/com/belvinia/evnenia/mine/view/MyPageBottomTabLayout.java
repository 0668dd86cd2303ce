/*
 * A bottom tab bar that lets the library measure first and then measures every visible child again
 * against the bar's final size.
 */
package com.belvinia.evnenia.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import me.majiajie.pagerbottomtabstrip.PageBottomTabLayout;

public class MyPageBottomTabLayout extends PageBottomTabLayout {
    public MyPageBottomTabLayout(Context context) {
        super(context);
    }

    public MyPageBottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPageBottomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // UNSPECIFIED lets each child pick its own width, with the bar's width given only as a
        // hint.
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED);
        // EXACTLY forces each child to the bar's full measured height.
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            // GONE children take no space, so they are not measured.
            if(childView.getVisibility() != View.GONE) {
                childView.measure(widthSpec, heightSpec);
            }
        }
    }
}
