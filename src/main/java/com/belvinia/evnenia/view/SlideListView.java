/*
 * Lets a SlideDelView row be dragged sideways to show its delete button. dispatchTouchEvent
 * records the gesture and picks the row under the finger once horizontal travel clearly exceeds
 * vertical. It then feeds each move's x delta to that row, and on lift opens or closes it
 * according to the latest direction run. activeItem is the one row kept open. While it is open, a
 * touch outside its delete area closes it and is turned into a cancel, and onInterceptTouchEvent
 * takes such touches from the children.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.util.UiUtils;

/**
 * 有滑动删除功能的listview
 *  currently only subclass from SlideDelView items is supported
 */
public class SlideListView extends ListView {
	private SlideDelView activeItem;
	// 滑动方向：1 向右，2 向左
	int swipeDirection = 0;
	/**
	 * Previous position for per-move deltas; -1 means none yet.
	 */
	int downX = -1;
	int downY = -1;
	/**
	 * Gesture start, used to tell a horizontal swipe from a vertical scroll.
	 */
	int startX = -1;
	int startY = -1;
	/**
	 * Sum of consecutive moves in one direction, restarted at the current dx when the direction
	 * flips: moves of -10 and -8 give -18, and a following +4 gives 4.
	 */
	float totalDx = 0;
	float maxDx = 0;
	private boolean isSwiping = false;

	public SlideListView(Context context) {
		super(context);
	}

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 重置滑动状态和记录的位置
	 */
	private void resetSwipe() {
		isSwiping = false;
		downX = -1;
		downY = -1;
		startX = -1;
		startY = -1;
	}

	/**
	 *
	 * 记录触摸过程中的位置信息，
	 * 根据触摸位置找到横向滑动的列表项，执行视图的移动
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				startX = x;
				startY = y;
				maxDx = 0;
				totalDx = 0;
				swipeDirection = 0;

				if (activeItem != null) {
					// With width 1080 and a 150 px delete area, a touch at x 930 or less, or
					// outside the row vertically, closes the open row.
					if ((y < activeItem.getTop() || y > activeItem.getBottom()) || x <= getWidth() - activeItem.getDeleteWidth()) {
						activeItem.closeItem();
						resetSwipe();
						startX = x;
						startY = y;
						activeItem = null;
						// Turned into a cancel so the list does not treat the touch as a click,
						// and EvneNiaApp.slideCancelled is set.
						event.setAction(MotionEvent.ACTION_CANCEL);
						EvneNiaApp.slideCancelled = true;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// After a reset during ACTION_DOWN, the first move takes its own position, so its
				// dx is 0.
				if (downX < 0) {
					downX = x;
					downY = y;
				}
				float dx = x - downX;
				downX = x;
				downY = y;

				if (Math.abs(dx) > maxDx) {
					maxDx = Math.abs(dx);
				}

				if (!isSwiping) {
					// Horizontal travel must exceed vertical by more than 5 dp and exceed 6 dp on
					// its own.
					if ((Math.abs(x - startX) - Math.abs(y - startY) > UiUtils.dpToPx(getContext(), 5)) && (Math.abs(x - startX) > UiUtils.dpToPx(getContext(), 6)) && downX > 0) {
						if (getChildCount() > 0) {
							int firstVisiblePos = getFirstVisiblePosition();
							int lastVisiblePos = getLastVisiblePosition();
							int i = 0;
							// getChildAt indexes visible children only, so this scans from the
							// first visible row to the last.
							while (i < lastVisiblePos - firstVisiblePos + 1) {
								View child = getChildAt(i);
								if (y >= child.getTop() && y <= child.getBottom()) {
									if (child instanceof SlideDelView) {
										//如果不为空又不是自己，让原来确定的自己放下
										if (activeItem != null && !child.equals(activeItem))
											activeItem.closeItem();
										activeItem = (SlideDelView) child;
									}
									// Set even when the hit row is not a SlideDelView, so no other
									// row gets picked later in this gesture.
									isSwiping = true;
									break;
								}
								i++;
							}
						}
					}
				}
				if (totalDx == 0) {
					totalDx += dx;
				} else if (totalDx < 0) {
					if (dx < 0) {
						totalDx += dx;
					} else {
						totalDx = dx;
					}
				} else if (dx > 0) {
					totalDx += dx;
				} else {
					totalDx = dx;
				}

				if (totalDx > UiUtils.dpToPx(getContext(), 5)) {
					swipeDirection = 1;
				} else if (totalDx < -UiUtils.dpToPx(getContext(), 5)) {
					swipeDirection = 2;
				}

				if (isSwiping && activeItem != null) {
					activeItem.scrollItemBy((int) dx);
					// The y coordinate is pinned to the start so the list sees no vertical
					// movement and does not scroll while a row slides.
					event.setLocation(x, startY);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (activeItem != null) {
					// A rightward last run closes the row; leftward or no clear direction opens
					// it, so a tap on an open row's delete area leaves it open.
					if (swipeDirection == 1) {
						activeItem.closeItem();
						activeItem = null;
					} else {
						activeItem.openItem();
					}
				}
				resetSwipe();
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// With no open row, default interception applies; otherwise touches outside the open
		// delete area are intercepted.
		if (activeItem == null) {
			//没有打开的滑动项，按默认处理
			return super.onInterceptTouchEvent(ev);
		} else if ((y < activeItem.getTop() || y > activeItem.getBottom()) || x <= getWidth() - activeItem.getDeleteWidth()) {
			//有打开的滑动项，点击在其删除按钮之外时拦截事件
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}
}
