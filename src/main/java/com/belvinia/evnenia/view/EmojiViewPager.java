/*
 * Lets a ViewPager's swiping be switched off. While the flag is false, the pager neither
 * intercepts touches from its children nor consumes touches itself, so swipe paging stops but the
 * views inside the pages still get events. setCanScroll changes the flag, which starts as true.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 继承ViewPager，通过重写onInterceptTouchEvent()和onTouchEvent()方法，
 * 达到控制ViewPager不能滑动的效果
 */
public class EmojiViewPager extends ViewPager {

    //能否滑动的标志位
    private boolean scrollEnabled = true;

    public EmojiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(event);
        } else {
            // Returning false leaves the gesture with the child view under the finger.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollEnabled) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    /**
     * 重设标志位
     */
    public void setCanScroll(boolean bool) {
        this.scrollEnabled = bool;
    }
}
