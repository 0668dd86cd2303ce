/*
 * A ViewGroup that lets its content child be dragged down past a threshold to refresh or up past
 * it to load more. The constructor adds four helper views at index 0; ensureContent treats another
 * child as the content. onInterceptTouchEvent decides when a vertical gesture belongs to the
 * layout and locks its direction in currentMode. onTouchEvent moves the content by half the finger
 * distance with tension and feeds progress to the indicator drawables and wave views. On release
 * it starts a refresh, a load or a reset. Three Animations move the content from a startOffset
 * captured when they start, and their end listeners start the drawables, wave loops and listener
 * callbacks or hide everything again.
 */
package com.belvinia.evnenia.view.pullrefresh;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

/**
 * A pull refresh layout.
 */
public class PullRefreshLayout extends ViewGroup {

    // The duration of the animations.
    public int animationDuration;
    /**
     * Both durations start as the platform's medium animation time: resetDuration drives the reset
     * animation, and animationDuration drives the other two.
     */
    public int resetDuration;

    // The offsets used for refreshing.
    private int refreshOffset;
    /**
     * refreshOffset is the pull distance, in half-finger px, that arms a refresh or load; it also
     * caps drags during a refresh. finalOffset is where the refresh animation parks the content
     * (its negative for load) and scales the tension curve.
     */
    private int finalOffset;

	private TopWaveView topWaveView;
	private BottomWaveView bottomWaveView;
	
	
    // The current and find target offsets.
    private int currentTop;
    /**
     * currentTop mirrors contentView.getTop() after every offsetContent. startOffset is a snapshot
     * of it taken when an animation starts, used as the interpolation origin.
     */
    private int startOffset;

    // The pointer id for touching.
    private int activePointerId;
    /**
     * downY is the pointer y at down and measures the whole drag on release. initialTouchY can be
     * moved forward while the content can still scroll, so diffs start where the content hits its
     * edge.
     */
    private float downY;
    private float initialTouchY;
    private boolean beingDragged;

    // The interpolator for progress change.
    private Interpolator interpolator;
    /**
     * Fraction of refreshOffset reached by the drag, clamped to 0..1, and scaled down towards 0
     * during the reset.
     */
    private float progress;

    // The touch slop of this view configuration.
    private int touchSlop;

    // The content view, we assume it is a scrollable component whose height is `match_parent`.
    private View contentView;

	// The custom drawable which indicate the progress.
	private PullDrawable refreshDrawable;
	private PullDrawable loadDrawable;

	
	private ImageView refreshIndicator;
	private ImageView loadIndicator;
	
	/**
	 * refreshMode is the set of allowed directions. currentMode is the direction of the gesture in
	 * progress, or DISABLED when there is none.
	 */
	private RefreshMode refreshMode = RefreshMode.getDefault();
    private RefreshMode currentMode = RefreshMode.DISABLED;
	
	//下拉监听
	private RefreshListener refreshListener;
	private LoadListener loadListener;

	// Current state of the layout.
    private boolean refreshing;
    private boolean loading;
    /**
     * These hold canChildScrollUp() and canChildScrollDown() as sampled at touch down.
     */
    private boolean startedAtTop;
    private boolean startedAtBottom;

    // record the initial starting offset of the `contentView`.
    private int dragStartOffset;

    // Indicate that whether `contentView` will receive `DOWN` event or not.
    private boolean contentDownDispatched;
    /**
     * True only when the release gesture started the refresh; setRefreshing passes false, so
     * code-started refreshes do not call onRefresh.
     */
    private boolean notifyOnRefresh;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        interpolator = new DecelerateInterpolator(2.0f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        animationDuration = resetDuration = getResources().getInteger(
                android.R.integer.config_mediumAnimTime);
        // 64 dp, truncated to whole px, e.g. 176 px at density 2.75.
        refreshOffset = dpToPx(64);
        finalOffset = refreshOffset;

		// Each helper is inserted at index 0, leaving the order bottomWaveView, loadIndicator,
		// refreshIndicator, topWaveView ahead of children added later.
		topWaveView = new TopWaveView(context);
		topWaveView.setVisibility(GONE);
		addView(topWaveView, 0);
		topWaveView.setLongLoad(new TopWaveView.LongLoadListener() {
			@Override
			public void onLongLoad(boolean isLong) {

			}
		});
		refreshIndicator = new ImageView(context);
		// setRefreshing(false) returns at once here because refreshing is still false, so the
		// drawable field, still null, is not touched; setLoadDrawable relies on the same with
		// loading.
		setRefreshDrawable(new RefreshDrawable(getContext(), this));
		refreshIndicator.setVisibility(GONE);
		addView(refreshIndicator, 0);

		loadIndicator = new ImageView(context);
        setLoadDrawable(new LoadDrawable(getContext(), this));
        loadIndicator.setVisibility(GONE);
		addView(loadIndicator, 0);

		bottomWaveView = new BottomWaveView(context);
		bottomWaveView.setVisibility(GONE);
		addView(bottomWaveView, 0);
		
        setWillNotDraw(false);
        ViewCompat.setChildrenDrawingOrderEnabled(this, true);
    }


    public void setRefreshDrawable(PullDrawable drawable) {
        setRefreshing(false);
        refreshDrawable = drawable;
    }
	
	public void setLoadDrawable(PullDrawable drawable) {
		setLoading(false);
		loadDrawable = drawable;
	}
	
	public void setOnRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}
	
	public void setOnLoadListener(LoadListener listener) {
		loadListener = listener;
	}

    /**
     * Returns -1 when the pointer is not in the event; callers treat -1 as "stop handling this
     * event".
     */
    private float getPointerY(MotionEvent event, int pointerId) {
        final int index = MotionEventCompat.findPointerIndex(event, pointerId);
        if (index < 0) {
            return -1;
        }
        return MotionEventCompat.getY(event, index);
    }

    private final Animation toFinalOffsetAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            int endTarget = finalOffset;
            // Linear from startOffset to finalOffset, e.g. 300 to 176 at time 0.5 gives 238. Only
            // the difference from the current top is applied, so a second call for the same time
            // moves nothing; that matters because the same Animation is started on two views.
            int targetTop = (startOffset + (int) ((endTarget - startOffset) * interpolatedTime));
            int offset = targetTop - contentView.getTop();
            offsetContent(offset, false);
        }
    };

    private final Animation toHiddenAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            int endTarget = -finalOffset;
            // Same as above, but towards -finalOffset, so the content rises above the bottom for
            // loading.
            int targetTop = (startOffset + (int) ((endTarget - startOffset) * interpolatedTime));
            int offset = targetTop - contentView.getTop();
            offsetContent(offset, false);
        }
    };

    private final Animation resetProgressAnimation = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            applyResetProgress(interpolatedTime);
        }
    };

    private void applyResetProgress(float interpolatedTime) {
        // Interpolates from startOffset back to 0, e.g. -200 at time 0.25 gives -150. The sign of
        // the target picks which wave view shows the release, and the sign of startOffset picks
        // which drawable fades.
        int targetTop = (startOffset - (int) (startOffset * interpolatedTime));
        int offset = targetTop - contentView.getTop();
        offsetContent(offset, false);
        if (targetTop > 0) {//拉取最新
			topWaveView.startRelease(targetTop, progress * (1.0f - interpolatedTime));
		}
		if (targetTop < 0) {//拉取更多
			bottomWaveView.startRelease(targetTop, progress * (1.0f - interpolatedTime));
		}
        if (startOffset > 0) {
            refreshDrawable.setPercent(progress * (1.0f - interpolatedTime));
        } else {
            loadDrawable.setPercent(progress * (1.0f - interpolatedTime));
        }
    }

    private void onPointerUp(MotionEvent event) {
        final int pointerIndex = MotionEventCompat.getActionIndex(event);
        final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
        if (pointerId == activePointerId) {
            // When the lifted pointer was the active one, the other of the first two pointers
            // takes over.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
        }
    }

    private Animation.AnimationListener refreshEndListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
			refreshIndicator.setVisibility(VISIBLE);
			topWaveView.setVisibility(VISIBLE);
		}

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // If the layout is still refreshing once the content is parked, the spinner and wave
            // loop start; otherwise a refresh was cancelled during the move, so everything is
            // hidden and reset.
            if (refreshing) {
                refreshDrawable.start();

				topWaveView.startLoop();
				
                if (notifyOnRefresh && refreshListener != null) {
                    refreshListener.onRefresh();
                }
            } else {
                refreshDrawable.stop();
				refreshIndicator.setVisibility(GONE);
                topWaveView.stopRelease();
				topWaveView.setVisibility(GONE);
				
                startResetAnimation();
            }
            currentTop = contentView.getTop();
            // Clearing the mode here allows a new gesture direction after the animation.
            currentMode = RefreshMode.DISABLED;
        }
    };

    private Animation.AnimationListener loadEndListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
			loadIndicator.setVisibility(VISIBLE);
			bottomWaveView.setVisibility(VISIBLE);
		}

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (loading) {
                loadDrawable.start();
				bottomWaveView.startLoop();
				
                // Unlike refresh, onLoad fires whether loading was started by the release gesture
                // or by setLoading(true).
                if (loadListener != null) {
                    loadListener.onLoad();
                }
            } else {
                loadDrawable.stop();
				loadIndicator.setVisibility(GONE);
                bottomWaveView.stopLoop();
				bottomWaveView.setVisibility(GONE);
				
                startResetAnimation();
            }
            currentTop = contentView.getTop();
            currentMode = RefreshMode.DISABLED;
        }
    };

    private Animation.AnimationListener resetEndListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // Stops every running drawable and wave loop when the reset begins, whichever
            // direction it resets.
            topWaveView.stopRelease();
			bottomWaveView.stopLoop();
			
            refreshDrawable.stop();
            loadDrawable.stop();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
			topWaveView.setVisibility(GONE);
            refreshIndicator.setVisibility(GONE);
            loadIndicator.setVisibility(GONE);
            bottomWaveView.setVisibility(GONE);
			
            currentTop = contentView.getTop();
        }
    };

    public void setRefreshing(boolean refreshing) {
        // Refreshes set from code never notify the refresh listener.
        if (this.refreshing != refreshing) {
            setRefreshingState(refreshing, false);
        }
    }

    private void setRefreshingState(boolean refreshing, boolean notify) {
        if (this.refreshing != refreshing) {
            notifyOnRefresh = notify;
            ensureContent();
            this.refreshing = refreshing;
            if (refreshing) {
                refreshDrawable.setPercent(1.0f);
                startRefreshAnimation();
            } else {
                currentMode = RefreshMode.DISABLED;
                startResetAnimation();
            }
        }
    }

    public void setLoading(boolean loading) {
        // Turning loading on parks the content at -finalOffset through startLoadAnimation; turning
        // it off resets the content to 0.
        if (this.loading != loading) {
            ensureContent();
            this.loading = loading;
            if (loading) {
                loadDrawable.setPercent(1.0f);
                startLoadAnimation();
            } else {
                currentMode = RefreshMode.DISABLED;
                startResetAnimation();
            }
        }
    }
    
    private void offsetContent(int offset, boolean notifyDrawable) {
        // The drawables are moved by the same delta so they follow the content; currentTop is
        // re-read rather than summed.
        contentView.offsetTopAndBottom(offset);
        currentTop = contentView.getTop();
        refreshDrawable.offsetTopAndBottom(offset);
        loadDrawable.offsetTopAndBottom(offset);
    }

    private void startLoadAnimation() {
        // The hide animation runs on bottomWaveView and loadIndicator, and loadEndListener reacts
        // to its end.
        startOffset = currentTop;
        toHiddenAnimation.reset();
        toHiddenAnimation.setDuration(animationDuration);
        toHiddenAnimation.setInterpolator(interpolator);
        toHiddenAnimation.setAnimationListener(loadEndListener);
		
		bottomWaveView.clearAnimation();
		bottomWaveView.startAnimation(toHiddenAnimation);
		
        loadIndicator.clearAnimation();
        loadIndicator.startAnimation(toHiddenAnimation);
    }
	
	private void startRefreshAnimation() {
		startOffset = currentTop;
		toFinalOffsetAnimation.reset();
		toFinalOffsetAnimation.setDuration(animationDuration);
		toFinalOffsetAnimation.setInterpolator(interpolator);
		toFinalOffsetAnimation.setAnimationListener(refreshEndListener);

        topWaveView.clearAnimation();
        topWaveView.startAnimation(toFinalOffsetAnimation);
		
        refreshIndicator.clearAnimation();
        refreshIndicator.startAnimation(toFinalOffsetAnimation);
	}

    private void startResetAnimation() {
        // The reset is hosted on topWaveView and refreshIndicator for both directions;
        // applyResetProgress handles the negative (load) case itself.
        startOffset = currentTop;
        resetProgressAnimation.reset();
        resetProgressAnimation.setDuration(resetDuration);
        resetProgressAnimation.setInterpolator(interpolator);
        resetProgressAnimation.setAnimationListener(resetEndListener);

        topWaveView.clearAnimation();
        topWaveView.startAnimation(resetProgressAnimation);

        refreshIndicator.clearAnimation();
        refreshIndicator.startAnimation(resetProgressAnimation);
    }

    private boolean canChildScrollUp() {
        // True while the content is not yet at its top; direction -1 means scrolling toward the
        // start.
        return ViewCompat.canScrollVertically(contentView, -1);
    }

    public boolean canChildScrollDown(){
        return ViewCompat.canScrollVertically(contentView, 1);
    }

    private int dpToPx(int dp) {
        Resources r = getContext().getResources();
        float density = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) density;
    }

    private void ensureContent() {
        // Runs only until content is found. It keeps the last child that is not a wave view, so
        // the child added after the constructor's index-0 helpers is chosen.
        if (contentView == null && getChildCount() > 0) {
			for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
					if (child != topWaveView && child != bottomWaveView) {
						contentView = child;
					}
			}
        }
    }

    public int getFinalOffset() {
        return finalOffset;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Because && binds tighter than ||, this bails out when the view is disabled, or when the
        // content can scroll both ways and no refresh is running.
        if (!isEnabled()
				|| (canChildScrollUp() && canChildScrollDown())
                && !refreshing) {
            return false;
        }

        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // True unless both refresh and load are active; an offset of 0 only resyncs
                // currentTop with the content.
                if (!refreshing || !loading) {
                    offsetContent(0, true);
                }
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                beingDragged = false;
                final float downY = getPointerY(ev, activePointerId);
                if (downY == -1) {
                    return false;
                }
                this.downY = downY;
                dragStartOffset = currentTop;
                contentDownDispatched = false;
                progress = 0.0f;

                initialTouchY = downY;

            	// These are sampled before any move, so later checks see the state at the start of
            	// the gesture.
            	startedAtTop = canChildScrollUp();
                startedAtBottom = canChildScrollDown();
                break;

            case MotionEvent.ACTION_MOVE:
                if (activePointerId == -1) {
                    return false;
                }
                final float y = getPointerY(ev, activePointerId);
                if (y == -1) {
                    return false;
                }
                final float diffY = y - initialTouchY;

                // Once a direction is locked, a move in the opposite direction is left to the
                // content.
                if (currentMode == RefreshMode.PULL_FROM_START && diffY < 0) {
                    return false;
                } else if (currentMode == RefreshMode.PULL_FROM_END && diffY > 0) {
                    return false;
                }
                /*
                 * reset the initial Y to current Y while contentView can still scroll in the drag direction.
                 */
            	if ((canChildScrollUp() && diffY > 0)
                        || (canChildScrollDown() && diffY < 0)){
                    initialTouchY = y;
                }					
				
            	if (diffY > touchSlop) {
            		// Downward pull is taken only when the content is at its top and pulls from
            		// the start are allowed; the early return leaves the content in charge.
            		if (canChildScrollUp() || refreshMode == RefreshMode.PULL_FROM_END) {
                        beingDragged = false;
                        return beingDragged;
                    }
                    if (refreshMode == RefreshMode.PULL_FROM_START || refreshMode == RefreshMode.BOTH) {
                        beingDragged = true;
                        currentMode = RefreshMode.PULL_FROM_START;
                    }
            	} else if (-diffY > touchSlop) {
                    // Upward pull is taken only when the content is at its bottom and pulls from
                    // the end are allowed.
                    if (canChildScrollDown() || refreshMode == RefreshMode.PULL_FROM_START) {
                        beingDragged = false;
                        return beingDragged;
                    }
                    //滑动到了顶部或者底部
                    if (!startedAtTop && !startedAtBottom) {
                        // An upward pull is also refused when at down the content could scroll
                        // neither up nor down, such as a list shorter than the view.
                        beingDragged = false;
                        return beingDragged;
                    }

            		if (refreshMode == RefreshMode.PULL_FROM_END || refreshMode == RefreshMode.BOTH) {
                        beingDragged = true;
                        currentMode = RefreshMode.PULL_FROM_END;
                    }
            	}
                break;

            case MotionEventCompat.ACTION_POINTER_UP:
                onPointerUp(ev);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Ending the gesture clears the drag, the pointer and the direction lock so the
                // next down starts fresh.
                beingDragged = false;
                activePointerId = -1;
                currentMode = RefreshMode.DISABLED;
                break;
        }
        return beingDragged;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureContent();
        if (contentView == null) {
            return;
        }
        final int height = getMeasuredHeight();
        final int width = getMeasuredWidth();
        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        final int right = getPaddingRight();
        final int bottom = getPaddingBottom();
        // Adding contentView.getTop() keeps the current drag or parked offset across relayouts;
        // the helpers always fill the padded area.
        contentView.layout(left, top + contentView.getTop(), left + width - right, top + height
                - bottom + contentView.getTop());
        refreshIndicator.layout(left, top, left + width - right, top + height - bottom);
        loadIndicator.layout(left, top, left + width - right, top + height - bottom);
		topWaveView.layout(left, top, left + width - right, top + height - bottom);
		bottomWaveView.layout(left, top, left + width - right, top + height - bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureContent();
        if (contentView == null) {
            return;
        }
        // Every child is measured to exactly the padded size of the layout.
        int width = MeasureSpec.makeMeasureSpec(
                getMeasuredWidth() - getPaddingRight() - getPaddingLeft(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        contentView.measure(width, height);
        refreshIndicator.measure(width, height);
        loadIndicator.measure(width, height);
		
		topWaveView.measure(width, height);
		bottomWaveView.measure(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events reach this branch only after onInterceptTouchEvent has set beingDragged;
        // otherwise default handling applies.
        if (!beingDragged) {
            return super.onTouchEvent(ev);
        }

        final int action = MotionEventCompat.getActionMasked(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                beingDragged = false;
                progress = 0f;
                initialTouchY = downY;

                startedAtTop = canChildScrollUp();
                startedAtBottom = canChildScrollDown();
                return true;

            case MotionEventCompat.ACTION_POINTER_DOWN:
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                activePointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                return true;

            case MotionEvent.ACTION_MOVE:
                final int pointerIndex0 = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (pointerIndex0 < 0) {
                    return false;
                }
                final float y0 = MotionEventCompat.getY(ev, pointerIndex0);
                final float diff0 = y0 - initialTouchY;

                // A move against the locked direction is consumed without moving anything.
                if (currentMode == RefreshMode.PULL_FROM_START && diff0 < 0) {
                    return true;
                } else if (currentMode == RefreshMode.PULL_FROM_END && diff0 > 0) {
                    return true;
                }

                if ((!beingDragged && diff0 > 0 && currentMode == RefreshMode.PULL_FROM_START)
                        || (diff0 < 0 && currentMode == RefreshMode.PULL_FROM_END)) {
                    beingDragged = true;
                }

                // While refreshing or loading, the finger moves the content directly from
                // dragStartOffset, with no tension.
                if (refreshing || loading) {//刷新或者加载更多
                    int targetY = (int) (dragStartOffset + diff0);
                    // If the content can scroll in the active direction, the gesture is handed to
                    // it instead of moving the layout.
                    if ((refreshing && canChildScrollUp())
                            || (loading && canChildScrollDown())) {
                        downY = y0;
                        dragStartOffset = 0;

                        if (contentDownDispatched) {
                            contentView.dispatchTouchEvent(ev);
                        } else {
                            // The content never saw this gesture start because the layout
                            // intercepted it, so it first gets a copied event turned into DOWN,
                            // recycled after dispatch.
                            MotionEvent event = MotionEvent.obtain(ev);
                            event.setAction(MotionEvent.ACTION_DOWN);
                            contentDownDispatched = true;
                            contentView.dispatchTouchEvent(event);
                            event.recycle();
                        }
                        // The content is held at top -1 while it scrolls itself.
                        targetY = -1;
                    } else {
                        // Dragging past 0 hands the gesture to the content and pins the top at 0;
                        // dragging past refreshOffset is clamped there.
                        if (targetY < 0) {
                            if (contentDownDispatched) {
                                contentView.dispatchTouchEvent(ev);
                            } else {
                                MotionEvent event = MotionEvent.obtain(ev);
                                event.setAction(MotionEvent.ACTION_DOWN);
                                contentDownDispatched = true;
                                contentView.dispatchTouchEvent(event);
                                event.recycle();
                            }
                            targetY = 0;
                        } else if (targetY > refreshOffset) {
                            targetY = refreshOffset;
                        } else if (contentDownDispatched) {
                            // Back inside the range the layout takes over again, so the content
                            // gets a CANCEL and stops tracking.
                            MotionEvent event = MotionEvent.obtain(ev);
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            contentDownDispatched = false;
                            contentView.dispatchTouchEvent(event);
                            event.recycle();
                        }
                    }
                    offsetContent(targetY - currentTop, true);
                } else {//滑动中
                    // Half the finger distance, relative to the threshold, gives progress, e.g.
                    // diff0 400 with refreshOffset 176: offsetY 200, progress 1.
                    float offsetY = diff0 * 0.5f;
                    float overScrollTop = offsetY / refreshOffset;
                    progress = Math.min(1.0f, Math.abs(overScrollTop));

                    float extraOS = Math.abs(offsetY) - refreshOffset;
                    float slingshotDist = finalOffset;
                    // Past the threshold, the extra distance is capped at twice finalOffset and
                    // mapped through (p/4 - (p/4)²) * 2. For example, offsetY 352 with 176 gives p
                    // = 1, tension 0.375, extraMove 132 and a target of 308; the target never
                    // exceeds 2 * finalOffset.
                    float tensionSlingshotPercent = Math.max(0,
                            Math.min(extraOS, slingshotDist * 2) / slingshotDist);
                    float tensionPercent = (float) ((tensionSlingshotPercent / 4) - Math.pow(
                            (tensionSlingshotPercent / 4), 2)) * 2f;
                    float extraMove = slingshotDist * tensionPercent * 2;

                    int targetY0 = (int) ((slingshotDist * progress) + extraMove);

                    // A negative pull means loading: the bottom helpers are shown and updated, and
                    // the target is negated to move the content up.
                    if (overScrollTop < 0) {
                        if (loadIndicator.getVisibility() != VISIBLE) {
                            loadIndicator.setVisibility(VISIBLE);
                        }
                        if (Math.abs(offsetY) < refreshOffset) {
                            loadDrawable.setPercent(progress);
                        }
						if (bottomWaveView.getVisibility() != VISIBLE) {
							bottomWaveView.setVisibility(VISIBLE);
						}
						bottomWaveView.updatePull((int) offsetY, progress);
						bottomWaveView.invalidate();
						
						targetY0 = -targetY0;
					} else {
						if (refreshIndicator.getVisibility() != VISIBLE) {
						refreshIndicator.setVisibility(VISIBLE);
						}
						// The drawable stops filling once the threshold is passed; progress stays
						// 1 from then on.
						if (offsetY < refreshOffset) {
						refreshDrawable.setPercent(progress);
						}
						if (topWaveView.getVisibility() != VISIBLE) {
						topWaveView.setVisibility(VISIBLE);
						}
						topWaveView.updatePull((int) offsetY, progress);
						topWaveView.invalidate();
					}
                    offsetContent(targetY0 - currentTop, true);
                }
                return true;

            case MotionEventCompat.ACTION_POINTER_UP:
                onPointerUp(ev);
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // No active pointer means this gesture was already finished, for example by an
                // earlier UP.
                if (activePointerId == -1)
                    return false;
                final int index = MotionEventCompat.findPointerIndex(ev, activePointerId);

                final float finalY = MotionEventCompat.getY(ev, index);
                // Measured from the original down point, halved like the drag, so both the finger
                // distance and the actual content top must pass refreshOffset.
                float offset = finalY - downY;
                offset = offset * 0.5f;

                if (!refreshing && !loading) {
                    // Example with refreshOffset 176: a 400 px downward drag gives offset 200 and
                    // a top of about 199, so a refresh starts with notification; an upward drag
                    // needs both values past -176 to load.
                    if (offset > refreshOffset && currentTop > refreshOffset) {
                        //true代表主动刷新
                        setRefreshingState(true, true);
                        currentMode = RefreshMode.PULL_FROM_START;
                    } else if (Math.abs(offset) > refreshOffset
                            && currentTop < -refreshOffset) {
                        setLoading(true);
                        currentMode = RefreshMode.PULL_FROM_END;
                    } else {
                        // Neither threshold was met, so the content springs back to 0.
                        refreshing = false;
                        startResetAnimation();
                    }
                    beingDragged = false;
                    activePointerId = -1;
                    currentMode = RefreshMode.DISABLED;
                    return false;
                } else {
                    // let contentView get the ACTION_UP
                    if (contentDownDispatched) {
                        // Delivered only when the content received a DOWN, so it always sees a
                        // matching end to the gesture it tracked.
                        contentView.dispatchTouchEvent(ev);
                        contentDownDispatched = false;
                    }
                    return false;
                }
        }
        return true;
    }

    /**
     * Called after the content is parked at -finalOffset while loading is still on.
     */
    public interface LoadListener {
        void onLoad();
    }

    /**
     * Called after the content is parked at finalOffset, only for refreshes started by the release
     * gesture.
     */
    public interface RefreshListener {
        void onRefresh();
    }

}
