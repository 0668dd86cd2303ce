/*
 * A row container whose first child is the content and whose other children form a menu beside it.
 * The menu is revealed by scrolling the whole group horizontally. onMeasure sizes the group to the
 * content and sums the menu widths, and onLayout places the menu just past the content, or left of
 * x 0 for a left swipe. dispatchTouchEvent scrolls with the finger, and on release it opens or
 * closes the menu by speed or distance. onInterceptTouchEvent keeps swipes and outside taps from
 * reaching the content as clicks. A static field records one open instance, so touching another
 * instance closes it.
 */
package com.belvinia.evnenia.view.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.belvinia.evnenia.R;

/**
 * 实现Item侧滑菜单效果的ViewGroup
 */
public class SwipeMenuLayout2 extends ViewGroup {
    private final Context context;
    private int touchSlop;
    private int maxFlingVelocity;
    private SwipeStateListener stateListener;
    private View     contentView;                                  // Item的内容布局
    private float    lastX                    = 0;                 // 上次触摸的x坐标
    private float    downX                    = 0;                 // 拦截触摸事件用
    private boolean  isDragging               = false;             // 是否处于触摸中
    private int      animDuration             = 300;               // 动画时长
    /**
     * Sum of the measured widths of the visible menu children, recomputed on every measure. The
     * scroll is kept within 0..menuWidth, or -menuWidth..0 for a left swipe.
     */
    private int      menuWidth                ;                    // 菜单宽
    private boolean  ignoreSwipe              = false;             // 本次触摸是否忽略滑动
    private boolean  closeOthers              = true;              // 按下时关闭了其他菜单后是否忽略本次滑动
    private boolean  swipeEnabled             = true;              // 是否可滑动
    /**
     * When true, the menu sits to the left of the content and opening scrolls to a negative x.
     */
    private boolean  isLeftSwipe              = false;             // 是否左滑
    private boolean  autoClose                = false;             // 点击菜单时是否自动关闭
    private VelocityTracker velocityTracker;                       // 速度检测
    private ValueAnimator closeAnimator;
    private ValueAnimator openAnimator;
    /**
     * Id of the first pointer at ACTION_DOWN; the release velocity is read for this pointer only.
     */
    private int pointerId;                                         // 计算速度用的手指id
    /**
     * Shared by all instances, so at most one item is recorded as open. openMenu sets it, and
     * closeMenu, resetScroll and onDetachedFromWindow clear it.
     */
    private static SwipeMenuLayout2 openedView;                    // 当前打开的Item，每次有新的打开时，都关闭这个

    public SwipeMenuLayout2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Attributes fall back to swipe enabled, a right-side menu, closing others on touch, and
        // no auto close.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SwipeMenuLayout, defStyleAttr, 0);
        swipeEnabled  = array.getBoolean(R.styleable.SwipeMenuLayout_sml_swipeEnable, true);
        isLeftSwipe   = array.getBoolean(R.styleable.SwipeMenuLayout_sml_leftSwipe, false);
        closeOthers   = array.getBoolean(R.styleable.SwipeMenuLayout_sml_closeOthers, true);
        autoClose     = array.getBoolean(R.styleable.SwipeMenuLayout_sml_autoClose, false);
        array.recycle();

        initConfig();
    }

    private void addVelocityTrackerEvent(MotionEvent e) {
        // Obtained lazily. After recycleVelocityTracker nulls it, the next event obtains a fresh
        // one, so each gesture starts with an empty history.
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(e);
    }

    /**
     * Stops whichever animator is running so a new open or close does not fight it. Android still
     * calls onAnimationEnd on a cancelled animator, so the state listener may report an
     * interrupted animation.
     */
    private void cancel          (){
        if (closeAnimator != null && closeAnimator.isRunning())
            closeAnimator.cancel();
        if (openAnimator != null && openAnimator.isRunning())
            openAnimator.cancel();
    }

    private void initConfig      (){
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    private void recycleVelocityTracker(){
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 关闭收缩菜单
     */
    public  void closeMenu       (){
        // Clears the shared open record even when it points to another instance. Long clicks on
        // the content are re-enabled before the early return.
        openedView = null;
        cancel();
        if (contentView != null)
            contentView.setLongClickable(true);
        // Already closed: no animation runs and the state listener is not called.
        if (getScrollX() == 0)
            return;

        // Animates the scroll from its current value back to 0 over animDuration milliseconds,
        // speeding up toward the closed position.
        closeAnimator = ValueAnimator.ofInt(getScrollX(), 0);
        closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        closeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (stateListener != null)
                    stateListener.onStateChanged(false);
            }
        });
        closeAnimator.setInterpolator(new AccelerateInterpolator());
        closeAnimator.setDuration(animDuration).start();
    }

    /**
     * 触摸事件分发
     * 记录滑动偏移量
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!swipeEnabled)
            return super.dispatchTouchEvent(event);
        // Every event is recorded before the switch, so the velocity read at UP covers the whole
        // gesture.
        addVelocityTrackerEvent(event);
        VelocityTracker verTracker = velocityTracker;
        boolean handled;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A second DOWN while a gesture is still marked as dragging is refused.
                if (isDragging)
                    return false;
                isDragging = true;
                pointerId = event.getPointerId(0);
                // Lets the parent intercept by default. Only touching while some item is open, or
                // moving past the slop, claims the gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                downX      = event.getRawX();
                lastX      = event.getRawX();
                ignoreSwipe = false;
                if (openedView != null) {
                    if (openedView != this) {
                        openedView.closeMenu();
                        // Touching here while another item is open closes that item. When
                        // closeOthers is set, this gesture then only closes and never swipes.
                        ignoreSwipe = closeOthers;
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                handled = super.dispatchTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                if (ignoreSwipe)
                    return super.dispatchTouchEvent(event);
                // Moving the finger left by 30 px gives deltaX 30 and scrolls by +30, which
                // exposes a right-side menu.
                float deltaX = lastX - event.getRawX();
                scrollBy((int) (deltaX), 0);
                if (Math.abs(deltaX) > touchSlop || Math.abs(getScrollX()) > touchSlop)
                    getParent().requestDisallowInterceptTouchEvent(true);
                // Clamps the scroll to the menu's range. For menuWidth 200, a right menu allows
                // 0..200 and a left menu allows -200..0.
                if (isLeftSwipe) {
                    if (getScrollX() < -menuWidth)
                        scrollTo(-menuWidth, 0);
                    else if (getScrollX() > 0)
                        scrollTo(0, 0);
                } else {
                    if (getScrollX() < 0)
                        scrollTo(0, 0);
                    else if (getScrollX() > menuWidth)
                        scrollTo(menuWidth, 0);
                }
                lastX = event.getRawX();
                handled = super.dispatchTouchEvent(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                if (!ignoreSwipe) {
                    // Velocity is in pixels per second, capped at the system's maximum fling
                    // velocity.
                    verTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float vX = verTracker.getXVelocity(pointerId);
                    if (Math.abs(vX) > 1000) {
                        // A fling faster than 1000 px/s is decided by direction. A finger moving
                        // right closes a right menu, and a finger moving left closes a left menu;
                        // the opposite direction opens it.
                        if (vX < -1000 && isLeftSwipe || vX >= 1000 && !isLeftSwipe)
                            closeMenu();
                        else
                            openMenu();
                    } else {
                        // Otherwise distance decides. With menuWidth 200, a scroll of 90 (over 80)
                        // opens the menu and a scroll of 70 closes it.
                        if (Math.abs(getScrollX()) > (menuWidth * 0.4))
                            openMenu();
                        else
                            closeMenu();
                    }
                }
                // There is no break here, so UP and CANCEL fall through to the default branch and
                // still reach the children.
                recycleVelocityTracker();

            default:
                handled = super.dispatchTouchEvent(event);
                break;
        }
        return handled;
    }

    /**
     * 打开收缩菜单
     */
    public  void openMenu        (){
        // Records this item as the open one and disables long clicks on the content while it is
        // open.
        cancel();
        openedView = this;
        if (contentView != null)
            contentView.setLongClickable(false);
        // Animates to the full menu width, negative for a left menu. The overshoot interpolator
        // passes the target briefly before settling.
        openAnimator = ValueAnimator.ofInt(getScrollX(), isLeftSwipe ? -menuWidth : menuWidth);// 打开菜单
        openAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        openAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (stateListener != null)
                    stateListener.onStateChanged(true);
            }
        });
        openAnimator.setInterpolator(new OvershootInterpolator());
        openAnimator.setDuration(animDuration).start();
    }

    /**
     * 重置菜单
     */
    public  void resetScroll     (){
        // Jumps straight to closed with no animation or listener callback, and only when the item
        // is currently scrolled.
        if (getScrollX() != 0) {
            cancel();
            scrollTo(0, 0);
            openedView = null;
        }
    }
    /**
     * Returns the shared open item, which may be another instance or null.
     */
    public SwipeMenuLayout2 getCacheView (){
        return openedView;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching while open resets the scroll, so the view starts closed if it is attached
        // again.
        if (getScrollX() != 0) {
            resetScroll();
            openedView = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * 是否拦截触摸事件，主要用来解决侧滑视图滑动和点击冲突的场景
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled)
            return super.onInterceptTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a move is seen, long clicks on the content are turned off for this gesture.
                contentView.setLongClickable(false);
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // On release, long click is restored only if the menu ended up closed.
                if (getScrollX() == 0)
                    contentView.setLongClickable(true);
                // A release at least touchSlop away from the DOWN point is intercepted, so the
                // content does not treat the swipe as a click.
                if (Math.abs(ev.getRawX() - downX) >= touchSlop)// 用户意图是滑动时直接拦截
                    return true;
                if (getScrollX() != 0) {
                    // The tap x is in this view's own coordinates. An open left menu covers
                    // 0..menuWidth, and an open right menu covers the last menuWidth pixels.
                    if (isLeftSwipe && ev.getX() <= menuWidth || !isLeftSwipe && ev.getX() > getMeasuredWidth() - menuWidth) {
                        if (autoClose) {// 点击在菜单上时自动关闭菜单
                            closeMenu();
                        }
                    } else {
                        closeMenu();
                        return true;// 点击在菜单外，关闭菜单并拦截此次点击
                    }
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int menuRight  = 0;
        int menuLeft   = 0;
        // Padding replaces the incoming bounds, because children are positioned in this view's own
        // coordinates.
        l = getPaddingLeft();
        t = getPaddingTop();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v.getVisibility() != GONE) {
                if (i == 0) {
                    v.layout(l, t, l + v.getMeasuredWidth(), t + v.getMeasuredHeight());
                    // menuRight starts at the content's right edge, so right menu children follow
                    // it in order.
                    menuRight += l + v.getMeasuredWidth();
                } else {
                    if (isLeftSwipe) {
                        // Left menu children are stacked leftwards from x 0. Widths 150 and 200
                        // give -150..0 and -350..-150.
                        v.layout(menuLeft - v.getMeasuredWidth(), t, menuLeft, t + v.getMeasuredHeight());
                        menuLeft -= v.getMeasuredWidth();
                    } else {
                        // For example, content ending at 1080 with menus of 150 and 200 gives
                        // 1080..1230 and 1230..1430.
                        v.layout(menuRight, t, menuRight + v.getMeasuredWidth(), t + v.getMeasuredHeight());
                        menuRight += v.getMeasuredWidth();
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setClickable(true);// 让本View可以接收触摸事件
        // 获取该布局内，内容布局和菜单布局
        int     maxHeight = 0;
        int     width     = 0;
        boolean isWrap    = false;
        int     heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY)
            isWrap = true;// 高度没有限定的时候，自己调整
        menuWidth = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.setClickable(true);// 子View设为可点击
                ViewGroup.LayoutParams childParams = child.getLayoutParams();
                if (i == 0) {
                    // The content child is forced to the width the superclass measured, so it
                    // fills the row and the menu starts outside the visible area.
                    childParams.width = getMeasuredWidth();
                    contentView = child;// 第一个子View为内容布局
                }
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                if (isWrap)
                    maxHeight = Math.max(maxHeight, child.getMeasuredHeight());// 设置了wrap才需要处理
                if (i == 0)
                    width = child.getMeasuredWidth();// 占满
                else
                    menuWidth += child.getMeasuredWidth();
            }
        }
        // Width is the content's width, so the menu lies outside the bounds. Unless the height
        // spec is exact, the height is the tallest visible child, but not less than the suggested
        // minimum.
        setMeasuredDimension(width, isWrap ? Math.max(getSuggestedMinimumHeight(), maxHeight) : getMeasuredHeight());
    }

    @Override
    public boolean performLongClick() {
        if (getScrollX() != 0) {// 处理菜单打开的时候的长按事件，进行拦截
            return true;
        }
        return super.performLongClick();
    }
}
