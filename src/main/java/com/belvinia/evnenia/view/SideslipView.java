/*
 * A FrameLayout that slides a main view right to reveal a left panel, driven by edge swipes and by
 * open, close and toggle calls. setLeftView and setMainView must both run before any touch,
 * because dispatchTouchEvent measures and positions the panel on the first event it gets. The
 * slide state lives in mainView's translationX, which touch handling and both animators set, and
 * updateShadow keeps the shadow and mask in step with it. A touch that starts near the left edge
 * while closed is held back until it proves to be a swipe, or is replayed to the children on
 * release.
 */
package com.belvinia.evnenia.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

public class SideslipView extends FrameLayout {

	/**
	 * X of ACTION_DOWN; it decides whether the gesture is an edge swipe (left twelfth of the
	 * screen) or a touch on the main view right of the open panel.
	 */
	float touchDownX;

	/**
	 * When enabled, dragging past leftViewWidth scales the panel by 1 + overshoot / leftViewWidth
	 * * crossBorderZoomScale; with width 300 and the main view at 450 that gives 1 + 0.5 * 0.1 =
	 * 1.05.
	 */
	boolean crossBorderZoomEnabled = false;
	float crossBorderZoomScale = 0.1f;
	/**
	 * Stays 0 until the first touch reaches dispatchTouchEvent, which reads it from the laid-out
	 * left view.
	 */
	int leftViewWidth;
	private View leftView;
	private View mainView;
	private boolean isOpen;
	private Context context;

	// 0 = none, 1 = open on release, 2 = close on release
	int pendingAction = 0;
	float lastTouchX;
	/**
	 * Sum of consecutive moves in one direction; a reversal restarts it from the new delta.
	 */
	float dragOffset = 0;
	/**
	 * Largest single-move delta in the gesture; under 5dp the gesture counts as a tap.
	 */
	float maxMoveDistance = 0;
	// touch events held back until it is clear whether the edge touch is a swipe
	ArrayList<MotionEvent> pendingEvents = new ArrayList<MotionEvent>();

	public SideslipView(Context context) {
		super(context);
		init(context);
	}

	public SideslipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SideslipView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	ImageView shadowView;
	ImageView maskView;

	/**
	 * With density 2 the threshold is 10px: deltas +6, +6 reach 12 and set 1 (open). A following
	 * -4 resets the offset to -4 but leaves 1 in place; only another -7 (total -11) switches to 2.
	 * So the last run past the threshold wins.
	 */
	private void updateDragOffset(float dx) {
		if (dragOffset == 0) {
			dragOffset += dx;
		} else if (dragOffset < 0) {
			if (dx < 0) {
				dragOffset += dx;
			} else {
				dragOffset = dx;
			}
		} else {
			if (dx > 0) {
				dragOffset += dx;
			} else {
				dragOffset = dx;
			}
		}
		
		if(dragOffset > dpToPx(5)){
			pendingAction = 1;
		}else if(dragOffset < -dpToPx(5)){
			pendingAction = 2;
		}
	}

	private void init(Context context) {
		this.context = context;
		setClickable(true);
	}

	private int dpToPx(float dpValue) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale);
	}

	private void updateShadow() {
		shadowView.setTranslationX(mainView.getTranslationX()
				- shadowView.getWidth());
		// Mask alpha runs from 1 when closed to 0 when the main view sits at leftViewWidth. The
		// shadow is kept just left of the main view's left edge.
		maskView.setAlpha(1 - mainView.getTranslationX() / leftViewWidth);
	}

	public void closeWithCallback(final CloseCallback callback) {
		isOpen = false;
		ValueAnimator animator = ValueAnimator.ofFloat(
				mainView.getTranslationX(), 0);
		// Duration scales with the distance left: from 150 of a 300px panel it takes 150ms, and
		// from fully open 300ms.
		int duration = (int) (Math.abs((mainView.getTranslationX() - 0)
				/ leftViewWidth) * 300);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float animateValue = (float) animation.getAnimatedValue();
				if (animateValue > leftViewWidth) {
					leftView.setTranslationX(0);
					float scale = (animateValue - leftViewWidth)
							/ (leftViewWidth) * crossBorderZoomScale + 1;
					leftView.setScaleX(scale);
					leftView.setScaleY(scale);
				} else {
					leftView.setScaleX(1);
					leftView.setScaleY(1);
					// The panel moves at half the main view's speed, from -w/2 at 0 to 0 at w.
					leftView.setTranslationX(-(leftViewWidth / 2)
							+ animateValue / 2);
				}
				mainView.setTranslationX(animateValue);

				updateShadow();

				if (animateValue == 0) {
					// At rest the panel is pushed fully off screen, past the -w/2 of the parallax
					// formula.
					leftView.setTranslationX(-leftViewWidth);
					if (callback != null) {
						callback.onClosed();
					}
				}
			}
		});
		animator.start();

	}

	public boolean isOpen() {
		return isOpen;
	}

	public void open() {
		isOpen = true;
		ValueAnimator animator = ValueAnimator.ofFloat(
				mainView.getTranslationX(), leftViewWidth);
		int duration = (int) (Math.abs((mainView.getTranslationX() - leftViewWidth)
				/ leftViewWidth) * 300);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float animateValue = (float) animation.getAnimatedValue();
				if (animateValue > leftViewWidth) {
					leftView.setTranslationX(0);
					float scale = (animateValue - leftViewWidth)
							/ (leftViewWidth) * crossBorderZoomScale + 1;
					leftView.setScaleX(scale);
					leftView.setScaleY(scale);
				} else {
					leftView.setScaleX(1);
					leftView.setScaleY(1);
					leftView.setTranslationX(-(leftViewWidth / 2)
							+ animateValue / 2);
				}
				mainView.setTranslationX(animateValue);
				updateShadow();
			}
		});
		animator.start();
	}

	public void close() {
		closeWithCallback(null);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Lazy measurement on the first event. It also hides the panel and narrows the mask to the
		// panel's width.
		if (leftViewWidth <= 0) {
			leftViewWidth = leftView.getWidth();
			leftView.setTranslationX(-leftViewWidth);
			maskView.setLayoutParams(new LayoutParams(leftViewWidth,
					LayoutParams.MATCH_PARENT));
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = ev.getX();
			lastTouchX = touchDownX;
			maxMoveDistance = 0;
			dragOffset = 0;
			pendingAction = 0;
			// The down event is copied and consumed, so the children see nothing until the gesture
			// is known not to be a swipe.
			if (!isOpen && touchDownX < getScreenWidth() / 12.0f) {
				pendingEvents.add(MotionEvent.obtain(ev));
				return true;
			} else if (isOpen) {
				// While open, a touch on the visible part of the main view is kept from its
				// children.
				if (ev.getX() > leftViewWidth) {
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - lastTouchX;
			lastTouchX = ev.getX();
			if (Math.abs(dx) > maxMoveDistance) {
				maxMoveDistance = Math.abs(dx);
			}
			if (!isOpen && touchDownX < getScreenWidth() / 12.0f) {
				updateDragOffset(dx);

				// Distance is measured from the down point, so the main view follows the finger
				// directly.
				float translX = ev.getX() - touchDownX;
				// Past 5dp the gesture is a swipe, and the buffered events are dropped without
				// ever reaching the children. Below it, events keep buffering while the main view
				// is still at rest.
				if (translX > dpToPx(5)) {
					if (!crossBorderZoomEnabled && translX > leftViewWidth) {
						translX = leftViewWidth;
					}
					if (translX > leftViewWidth) {
						leftView.setTranslationX(0);
						float scale = (translX - leftViewWidth)
								/ (leftViewWidth) * crossBorderZoomScale + 1;
						leftView.setScaleX(scale);
						leftView.setScaleY(scale);
					} else {
						leftView.setScaleX(1);
						leftView.setScaleY(1);
						leftView.setTranslationX(-(leftViewWidth / 2)
								+ translX / 2);
					}
					mainView.setTranslationX(translX);

					updateShadow();
					for (MotionEvent event : pendingEvents) {
						event.recycle();
					}
					pendingEvents.clear();
				} else {
					if (mainView.getTranslationX() == 0) {
						pendingEvents.add(MotionEvent.obtain(ev));
					}
				}
				return true;
			} else if (isOpen && touchDownX > leftViewWidth) {

				updateDragOffset(dx);

				float translX = ev.getX() - touchDownX;
				if (!crossBorderZoomEnabled && translX > 0) {
					translX = 0;
				}
				if (translX > 0) {
					pendingAction = 1;
					
					leftView.setTranslationX(0);
					float scale = translX / leftViewWidth
							* crossBorderZoomScale + 1;
					leftView.setScaleX(scale);
					leftView.setScaleY(scale);
					mainView.setTranslationX(translX + leftViewWidth);
					updateShadow();
				} else {
					translX = Math.abs(translX);
					leftView.setScaleX(1);
					leftView.setScaleY(1);
					if (translX <= leftViewWidth) {
						leftView.setTranslationX(-translX / 2);
						mainView.setTranslationX(leftViewWidth - translX);
						updateShadow();
					}
				}
				for (MotionEvent event : pendingEvents) {
					event.recycle();
				}
				pendingEvents.clear();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Buffered events mean no swipe happened, so they and this release are replayed to the
			// children.
			if (pendingEvents.size() > 0) {
				for (MotionEvent event : pendingEvents) {
					super.dispatchTouchEvent(event);
					event.recycle();
				}
				pendingEvents.clear();
				return super.dispatchTouchEvent(ev);
			}else{
				// A drag run past 5dp decides by direction alone, whatever the current position.
				if(pendingAction == 1){
					open();
					return true;
				}else if(pendingAction == 2){
					close();
					return true;
				}
			}
			if (isOpen && maxMoveDistance < dpToPx(5)
					&& touchDownX > leftViewWidth) {
				close();
				return true;
			}

			// Otherwise snap to the nearer state: at or beyond half the panel width it opens.
			if (mainView.getTranslationX() >= leftViewWidth / 2) {
				open();
			} else {
				close();
			}
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	public int getScreenWidth() {
		WindowManager w = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE));
		return w.getDefaultDisplay().getWidth();
	}

	public void setLeftCrossBorderZoomEnable(boolean enable) {
		this.crossBorderZoomEnabled = enable;
	}

	public void setLeftCrossBorderZoomScale(float scale) {
		this.crossBorderZoomScale = scale;
	}

	/**
	 * The mask at index 1 covers the panel, and the shadow at index 2 uses any resource set
	 * earlier. setMainView appends the main view last, so it stays on top.
	 */
	public void setLeftView(View leftView) {
		this.leftView = leftView;
		addView(leftView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));

		maskView = new ImageView(context);
		maskView.setBackgroundColor(0x7f000000);
		addView(maskView, 1);

		shadowView = new ImageView(context);
		if (shadowResId > 0) {
			shadowView.setBackgroundResource(shadowResId);
		}
		addView(shadowView, 2, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
	}

	int shadowResId;

	public void setMainView(View mainView) {
		this.mainView = mainView;
		addView(mainView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Works before or after setLeftView, since setLeftView applies a stored id.
	 */
	public void setShadowBackground(int resId) {
		this.shadowResId = resId;
		if (shadowView != null) {
			shadowView.setBackgroundResource(shadowResId);
		}
	}

	public void toggleLeft() {
		if (isOpen) {
			close();
		} else {
			open();
		}
	}

	/**
	 * Called once closeWithCallback's animation reports a value of exactly 0.
	 */
	public interface CloseCallback {
		void onClosed();
	}

}
