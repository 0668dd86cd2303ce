/*
 * Lays out a content child with a delete-button child to its right and reveals the button by
 * scrolling its own content between 0 and deleteWidth. scrollItemBy follows a finger directly
 * within that range. openItem and closeItem animate to either end through a Scroller, which
 * computeScroll advances on each redraw. SlideListView drives these calls.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.belvinia.evnenia.util.UiUtils;

/**
 * 滑动删除的view，其实还是listitem里面的item的view，是滑动删除效果的一部分
 *
 */
public class SlideDelView extends ViewGroup {
	/**
	 * Captured only in onFinishInflate, so only children present after inflation are measured and
	 * laid out.
	 */
	private int childCount;
	private int deleteWidth;
	private Scroller scroller;

	public SlideDelView(Context context) {
		super(context);
		initScroller(context);
	}

	public SlideDelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller(context);
	}

	private void initScroller(Context context) {
		scroller = new Scroller(context);
		// The delete area defaults to 75 dp.
		deleteWidth = UiUtils.dpToPx(context, 75);
	}

	/**
	 * 平滑的移动到特定的位置，而不是直接到特定位置
	 */
	private void animateScrollTo(int distance) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		// The argument is a target scroll position, not a delta: at scrollX 40, opening to 150
		// starts a scroll of 110.
		scroller.startScroll(getScrollX(), 0, distance - getScrollX(), 0);
		postInvalidate();
	}

	public final int getDeleteWidth() {
		return deleteWidth;
	}

	/**
	 * 设置删除按钮的宽度
	 */
	public final void setDeleteWidth(int width) {
		// Positive values set the width, -1 sets it to zero, and any other value is ignored.
		if (width > 0) {
			deleteWidth = width;
		} else if (width == -1) {
			deleteWidth = 0;
		}
	}

	/**
	 * 关闭这个view，删除按钮不可见
	 */
	public final void closeItem() {
		animateScrollTo(0);
	}


	/**
	 * 滚动dx的距离，只在0到删除按钮宽度之间滚动
	 * @param dx
	 */
	public final void scrollItemBy(int dx) {
		// A positive dx is a rightward finger and scrolls back toward 0. With deleteWidth 150 and
		// scrollX 100, dx -80 is clamped to -50 (scrollX 150), and dx 130 is clamped to 100
		// (scrollX 0).
		if (getScrollX() >= 0 && getScrollX() <= deleteWidth) {
			if (dx > 0) {
				//向右滑动，最多收回到起始位置
				if (dx > getScrollX()) {
					dx = getScrollX();
				}
			} else if (dx < 0) {
				//向左滑动，最多露出整个删除按钮
				int delt = getScrollX() - deleteWidth;
				if (dx < delt) {
					dx = delt;
				}
			}
			scrollBy(-dx, 0);
		}
	}

	public final void openItem() {
		animateScrollTo(deleteWidth);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// While the scroller runs, each frame moves to its current x and requests another frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		childCount = getChildCount();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		int top = 0;
		View child;
		for (int i = 0; i < childCount; i++) {
			child = getChildAt(i);
			if (i == 0) {
				//第一个是整体内容
				top = child.getMeasuredHeight();
				// The content fills its measured width at the left; its height sets the row
				// height.
				child.layout(left, top - top, left + child.getMeasuredWidth(), top);
			}else if (i == 1) {
				//第二个是右边的删除按钮的布局
				if (top <= 0) {
					// The delete child takes the content's height unless that is zero; its width
					// is forced to deleteWidth.
					top = child.getMeasuredHeight();
				}
				child.layout(left, top - top, left + deleteWidth, top);
			}

			left += child.getMeasuredWidth();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Needs at least two children; the total width is content plus button, and both are
		// measured with this view's own specs.
		int width = getChildAt(0).getMeasuredWidth() + getChildAt(1).getMeasuredWidth();
		int height = getChildAt(0).getMeasuredHeight();
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
