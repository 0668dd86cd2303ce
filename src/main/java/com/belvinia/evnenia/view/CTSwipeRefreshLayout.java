package com.belvinia.evnenia.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh container around one scrollable child. Pulling down past the trigger distance
 * and releasing refreshes; with long refresh enabled, pulling past twice that distance starts a
 * long refresh (the "extra push") instead. The start methods show the spinner and notify the
 * listener; the stop methods hide it.
 */
public class CTSwipeRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface RefreshListener extends OnRefreshListener {
    }

    public interface OnPullRefreshListener extends OnRefreshListener {
    }

    public interface LongRefreshListener {
        /** A long refresh has started. */
        void onLongRefresh();

        /** The long refresh animation has ended. */
        default void onLongRefreshFinished() {
        }
    }

    public interface OnLongRefreshListener extends LongRefreshListener {
        /** The pull went past the long refresh distance. */
        default void onLongPull() {
        }

        /** The pull came back under the long refresh distance, or was let go short of it. */
        default void onLongRefreshCancel() {
        }
    }

    private static final float DRAG_RATE = 0.5f;
    private static final int LONG_REFRESH_DURATION = 600;
    private static final String TIME_PREFS = "refresh_time";

    private final FrameLayout headerView;
    private final ProgressBar progressView;
    private final GradientDrawable headerBackground;
    private View target;

    private final int touchSlop;
    private final int headerSize;
    private final int refreshDistance;
    private final int longRefreshDistance;
    private final int maxDistance;

    private OnRefreshListener refreshListener;
    private LongRefreshListener longRefreshListener;
    private boolean longRefreshEnable;
    private String timeKey;

    private boolean refreshing;
    private boolean beingDragged;
    private boolean longPulled;
    private float initialDownY;
    private float initialMotionY;
    private int activePointerId = -1;
    private int offset;
    private ValueAnimator offsetAnimator;

    private final Runnable longRefreshFinished = new Runnable() {
        @Override
        public void run() {
            if (longRefreshListener != null) {
                longRefreshListener.onLongRefreshFinished();
            }
        }
    };

    public CTSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public CTSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerSize = dp(40);
        refreshDistance = dp(64);
        longRefreshDistance = refreshDistance * 2;
        maxDistance = longRefreshDistance + dp(32);

        headerView = new FrameLayout(context);
        headerBackground = new GradientDrawable();
        headerBackground.setShape(GradientDrawable.OVAL);
        headerBackground.setColor(Color.WHITE);
        headerBackground.setStroke(dp(1), Color.LTGRAY);
        headerView.setBackground(headerBackground);
        progressView = new ProgressBar(context);
        progressView.setIndeterminate(true);
        int pad = dp(6);
        headerView.setPadding(pad, pad, pad, pad);
        headerView.addView(progressView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        headerView.setVisibility(GONE);
        addView(headerView);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    // ---- listeners and settings

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLongRefreshListener(LongRefreshListener listener) {
        longRefreshListener = listener;
    }

    public void setLongRefreshEnable(boolean enable) {
        longRefreshEnable = enable;
    }

    /** Key under which the time of the last finished refresh is kept. */
    public void setTimeKey(String key) {
        timeKey = key;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    // ---- starting

    /** Shows or hides the spinner without notifying the listener. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (!this.refreshing) {
                this.refreshing = true;
                animateOffsetTo(headerSize + dp(8));
            }
        } else {
            stopRefresh();
        }
    }

    /** Shows the spinner and asks the listener to refresh. */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        animateOffsetTo(headerSize + dp(8));
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void startRefreshing() {
        startRefresh();
    }

    public void autoRefresh() {
        startRefresh();
    }

    /** Starts a long refresh as if the list had been pulled past the long refresh distance. */
    public void startLongRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        headerBackground.setColor(0xFFFFE0B2);
        animateOffsetTo(headerSize + dp(8));
        if (longRefreshListener != null) {
            longRefreshListener.onLongRefresh();
            removeCallbacks(longRefreshFinished);
            postDelayed(longRefreshFinished, LONG_REFRESH_DURATION);
        } else if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void autoLongRefresh() {
        startLongRefresh();
    }

    public void startExtraPush() {
        startLongRefresh();
    }

    // ---- stopping

    public void stopRefresh() {
        boolean wasRefreshing = refreshing;
        refreshing = false;
        longPulled = false;
        headerBackground.setColor(Color.WHITE);
        animateOffsetTo(0);
        if (wasRefreshing && timeKey != null) {
            SharedPreferences prefs = getContext().getSharedPreferences(TIME_PREFS, Context.MODE_PRIVATE);
            prefs.edit().putLong(timeKey, System.currentTimeMillis()).apply();
        }
    }

    public void finishRefresh() {
        stopRefresh();
    }

    public void stopRefreshing() {
        stopRefresh();
    }

    public void finishRefreshing() {
        stopRefresh();
    }

    public void refreshComplete() {
        stopRefresh();
    }

    // ---- offset handling

    private void setOffset(int value) {
        offset = Math.max(0, value);
        headerView.setVisibility(offset > 0 ? VISIBLE : GONE);
        requestLayout();
        invalidate();
    }

    private void animateOffsetTo(int to) {
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        if (offset == to) {
            setOffset(to);
            return;
        }
        offsetAnimator = ValueAnimator.ofInt(offset, to);
        offsetAnimator.setDuration(200);
        offsetAnimator.setInterpolator(new DecelerateInterpolator());
        offsetAnimator.addUpdateListener(animation -> setOffset((Integer) animation.getAnimatedValue()));
        offsetAnimator.start();
    }

    private void ensureTarget() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerView) {
                    target = child;
                    break;
                }
            }
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == target) {
            target = null;
        }
    }

    /** Whether the content (or a scrolling view directly inside it) is not at its top yet. */
    private boolean canChildScrollUp() {
        ensureTarget();
        return canScrollUp(target, 2);
    }

    private static boolean canScrollUp(View view, int depth) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (depth > 0 && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i), depth - 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        ensureTarget();
        if (target != null) {
            target.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
        int headerSpec = MeasureSpec.makeMeasureSpec(headerSize, MeasureSpec.EXACTLY);
        headerView.measure(headerSpec, headerSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        ensureTarget();
        if (target != null) {
            int left = getPaddingLeft();
            int top = getPaddingTop() + offset;
            target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
        }
        int headerLeft = (width - headerSize) / 2;
        int headerTop = getPaddingTop() + (offset - headerSize) / 2;
        headerView.layout(headerLeft, headerTop, headerLeft + headerSize, headerTop + headerSize);
    }

    // ---- touch handling

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                beingDragged = false;
                initialDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    return false;
                }
                startDragging(ev.getY(index));
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                activePointerId = -1;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    private void startDragging(float y) {
        if (!beingDragged && y - initialDownY > touchSlop) {
            initialMotionY = initialDownY + touchSlop;
            beingDragged = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                beingDragged = false;
                initialDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0) {
                    return false;
                }
                float y = ev.getY(index);
                startDragging(y);
                if (beingDragged) {
                    int pulled = (int) ((y - initialMotionY) * DRAG_RATE);
                    onPulled(Math.min(maxDistance, Math.max(0, pulled)));
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                activePointerId = ev.getPointerId(ev.getActionIndex());
                return true;
            case MotionEvent.ACTION_POINTER_UP: {
                int upIndex = ev.getActionIndex();
                if (ev.getPointerId(upIndex) == activePointerId) {
                    activePointerId = ev.getPointerId(upIndex == 0 ? 1 : 0);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    onReleased(ev.getActionMasked() == MotionEvent.ACTION_UP);
                }
                activePointerId = -1;
                return false;
            default:
                return true;
        }
    }

    private void onPulled(int distance) {
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        setOffset(distance);
        if (!longRefreshEnable) {
            return;
        }
        if (!longPulled && distance >= longRefreshDistance) {
            longPulled = true;
            headerBackground.setColor(0xFFFFE0B2);
            if (longRefreshListener instanceof OnLongRefreshListener) {
                ((OnLongRefreshListener) longRefreshListener).onLongPull();
            }
        } else if (longPulled && distance < longRefreshDistance) {
            cancelLongPull();
        }
    }

    private void cancelLongPull() {
        longPulled = false;
        headerBackground.setColor(Color.WHITE);
        if (longRefreshListener instanceof OnLongRefreshListener) {
            ((OnLongRefreshListener) longRefreshListener).onLongRefreshCancel();
        }
    }

    private void onReleased(boolean up) {
        if (up && longRefreshEnable && longPulled) {
            longPulled = false;
            startLongRefresh();
        } else if (up && offset >= refreshDistance) {
            if (longPulled) {
                cancelLongPull();
            }
            startRefresh();
        } else {
            if (longPulled) {
                cancelLongPull();
            }
            animateOffsetTo(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(longRefreshFinished);
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
    }
}
