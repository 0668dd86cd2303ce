/*
 * Lays out its children as full-width pages side by side and shows one by scrolling the whole
 * content to page times width. Every move by code goes through moveTo: it clamps the index, then
 * either reports a reselect, or reports the change and then jumps and settles at once, or starts a
 * 300 ms Scroller animation that computeScroll drives frame by frame and settles when it ends.
 * Touch handling takes over clearly horizontal drags, scrolls with the finger inside the page
 * range and reports the nearest page. On release it picks a page by position or fling and animates
 * there through showTab. Both listeners get every notification, tabListener first.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Holds one page per child, side by side, each as wide as this view. A horizontal swipe or
 * setCurrentTab/showTab moves to another page; the listener hears while a page is being moved to
 * and once it is shown.
 */
public class TabContent extends ViewGroup {

    /**
     * A plain OnTabChangeListener hears only selected and reselected; the other callbacks reach a
     * listener only if it also implements OnTabContentChangeListener.
     */
    public interface OnTabChangeListener {
        /** Page position is now shown. */
        default void onTabSelected(int position) {
        }

        /** The shown page was asked for again. */
        default void onTabReselected(int position) {
        }
    }

    /**
     * For one move, onTabChanging fires before the scroll starts, and onTabChanged fires right
     * after onTabSelected for the same index.
     */
    public interface OnTabContentChangeListener extends OnTabChangeListener {
        /** The content is moving towards page position. */
        default void onTabChanging(int position) {
        }

        /** Page position is now shown. */
        default void onTabChanged(int position) {
        }

        /** The content is being dragged; position is the page nearest to the view's left. */
        default void onTabScrolled(int position) {
        }
    }

    /**
     * Drives animated moves; whether it is finished also decides whether onLayout snaps the scroll
     * and whether a new touch is grabbed at once.
     */
    private final Scroller scroller;
    private final int touchSlop;
    /**
     * Four times the system minimum, in pixels per second, so only a clear flick overrides the
     * page chosen by rounding.
     */
    private final int minFlingVelocity;
    /**
     * Created on the first touch event and recycled and cleared at up or cancel, so each gesture
     * starts with a fresh tracker.
     */
    private VelocityTracker velocityTracker;

    private OnTabChangeListener tabListener;
    private OnTabChangeListener contentListener;
    /**
     * Last settled page; onLayout scrolls back to it and the fling rule compares the scroll
     * against it.
     */
    private int currentTab;
    /**
     * -1 when no animated move is in flight, otherwise its target, which computeScroll settles
     * once the scroller ends.
     */
    private int pendingTab = -1;
    private float downX;
    private float downY;
    private float lastX;
    /**
     * Shared by onInterceptTouchEvent and onTouchEvent so that a drag noticed in either one
     * carries on in the other.
     */
    private boolean dragging;

    public TabContent(Context context) {
        this(context, null);
    }

    public TabContent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setOnTabContentChangeListener(OnTabChangeListener listener) {
        tabListener = listener;
    }

    /** A second listener, told of the same changes. */
    public void setContentListener(OnTabChangeListener listener) {
        contentListener = listener;
    }

    /** Moves to page index with an animation. */
    public void showTab(int index) {
        moveTo(index, true);
    }

    /** Moves to page index at once. */
    public void setCurrentTab(int index) {
        moveTo(index, false);
    }

    private void moveTo(int index, boolean animate) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // With 3 pages, index 5 becomes 2 and -1 becomes 0.
        index = Math.max(0, Math.min(count - 1, index));
        // Counts as a reselect only when fully settled: same page, nothing pending, and scrolled
        // exactly onto it. A drag left halfway off the page moves back and is reported as a
        // change.
        if (index == currentTab && pendingTab < 0 && getScrollX() == index * getWidth()) {
            notifyReselected(index);
            return;
        }
        notifyChanging(index);
        int targetX = index * getWidth();
        // Stops any running animation so the new one starts from the current scroll position.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // With width 0 (not laid out yet) targetX is 0 and cannot be animated, so it jumps and
        // settles; onLayout later scrolls to currentTab times the real width.
        if (animate && getWidth() > 0) {
            pendingTab = index;
            // From scrollX 0 to page 2 at width 1080 this scrolls by 2160 over 300 ms.
            scroller.startScroll(getScrollX(), 0, targetX - getScrollX(), 0, 300);
            // Redrawing calls computeScroll, which carries the animation on.
            invalidate();
        } else {
            scrollTo(targetX, 0);
            settle(index);
        }
    }

    private void settle(int index) {
        // Cleared before notifying, so a listener that calls showTab or setCurrentTab sees the
        // settled state.
        pendingTab = -1;
        currentTab = index;
        notifySelected(index);
    }

    private void notifyChanging(int index) {
        for (OnTabChangeListener l : new OnTabChangeListener[]{tabListener, contentListener}) {
            if (l instanceof OnTabContentChangeListener) {
                ((OnTabContentChangeListener) l).onTabChanging(index);
            }
        }
    }

    private void notifySelected(int index) {
        for (OnTabChangeListener l : new OnTabChangeListener[]{tabListener, contentListener}) {
            if (l != null) {
                l.onTabSelected(index);
                if (l instanceof OnTabContentChangeListener) {
                    ((OnTabContentChangeListener) l).onTabChanged(index);
                }
            }
        }
    }

    private void notifyReselected(int index) {
        for (OnTabChangeListener l : new OnTabChangeListener[]{tabListener, contentListener}) {
            if (l != null) {
                l.onTabReselected(index);
            }
        }
    }

    private void notifyScrolled(int index) {
        for (OnTabChangeListener l : new OnTabChangeListener[]{tabListener, contentListener}) {
            if (l instanceof OnTabContentChangeListener) {
                ((OnTabContentChangeListener) l).onTabScrolled(index);
            }
        }
    }

    /**
     * While the scroller runs, each frame applies its x and asks for another frame. The first call
     * after it ends settles the pending page once, because settle resets pendingTab.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        } else if (pendingTab >= 0) {
            settle(pendingTab);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is forced to exactly this view's width.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (heightMode == MeasureSpec.EXACTLY) {
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
            } else {
                // Without a fixed height, the child's layout height decides: a 200 px child gets
                // exactly 200, WRAP_CONTENT gets at most the parent's size.
                child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            }
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Own height is the fixed height if given, otherwise the tallest child resolved against
        // the spec.
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : resolveSize(maxHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i spans i times width to (i + 1) times width; at width 1080, child 2 spans
            // 2160 to 3240.
            child.layout(i * width, 0, i * width + width, child.getMeasuredHeight());
        }
        // Snaps to the settled page after a resize or a removal, but leaves a running animation
        // alone.
        if (scroller.isFinished()) {
            scrollTo(Math.min(currentTab, Math.max(0, getChildCount() - 1)) * width, 0);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Keeps currentTab in range when trailing pages go: on page 2 of 3, removing one gives 1.
        // No listener is told.
        if (currentTab >= getChildCount()) {
            currentTab = Math.max(0, getChildCount() - 1);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // A touch that lands during an animation is taken at once, so onTouchEvent gets
                // the down and stops the scroll.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // With a slop of 16, dx 30 and dy 10 starts a drag; dx 30 and dy 20 does not,
                // since 30 is not more than twice 20.
                if (dx > touchSlop && dx > dy * 2) {
                    dragging = true;
                    // Resets lastX so the first drag step does not jump by the slop already
                    // travelled.
                    lastX = ev.getX();
                    // Keeps ancestors from taking over the gesture once the drag has started.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without pages, touches are refused; every other path returns true, so the rest of the
        // gesture keeps arriving.
        if (getChildCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                // Here only the slop is checked, not the direction test used in
                // onInterceptTouchEvent.
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    int maxX = (getChildCount() - 1) * getWidth();
                    // Scroll moves against the finger: 50 px to the left adds 50. It is clamped to
                    // 0..(count - 1) times width, which is 0..2160 for 3 pages at 1080.
                    int newX = (int) Math.max(0, Math.min(maxX, getScrollX() + (lastX - x)));
                    scrollTo(newX, 0);
                    if (getWidth() > 0) {
                        // Rounds to the nearest page: scrollX 1700 at width 1080 gives (1700 +
                        // 540) / 1080 = 2.
                        notifyScrolled((newX + getWidth() / 2) / getWidth());
                    }
                }
                lastX = x;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (dragging && getWidth() > 0) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    int target = (getScrollX() + getWidth() / 2) / getWidth();
                    // A fling wins only if the scroll already passed currentTab in its direction.
                    // On page 1 (1080), dragged to 800 and flicked right, it goes to 0 even though
                    // rounding gives 1. Clamping keeps this inside the page range.
                    if (velocity > minFlingVelocity && getScrollX() < currentTab * getWidth()) {
                        target = currentTab - 1;
                    } else if (velocity < -minFlingVelocity && getScrollX() > currentTab * getWidth()) {
                        target = currentTab + 1;
                    }
                    // Going through moveTo means a release exactly on the settled page reports a
                    // reselect.
                    showTab(target);
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            }
            default:
                return true;
        }
    }
}
