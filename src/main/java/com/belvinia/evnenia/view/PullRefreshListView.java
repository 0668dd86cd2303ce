/*
 * Wraps a PullListView in a frame together with a header that sits just above the frame's top
 * edge, and adds pull-to-refresh to it. Dragging down while the list is at its top scrolls the
 * whole frame by a damped distance, which brings the header into view. As the header crosses the
 * top edge, the state moves from idle (3) to pulling (1) to release (0), and lifting the finger in
 * state 0 enters refreshing (2) and calls the refresh listener. A Scroller, stepped from
 * computeScroll, then animates the frame either to show the full header or back to zero.
 * resetHeader returns the header to idle.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.TimeUtils;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.view.customfont.TextView;

import java.util.LinkedHashMap;

public class PullRefreshListView extends FrameLayout {
	Context context;
	public PullListView listView;
	private boolean arrowRotated;
	private RotateAnimation pullDownAnimation;
	private RotateAnimation pullUpAnimation;
	private ImageView arrowImageView;
	private Scroller scroller;
	private TextView tipsTextView;
	private ProgressBar progressBar;
	public LinearLayout headerLayout;
	private TextView lastUpdatedTextView;
	private boolean hasRefreshListener;
	// 0: release to refresh, 1: pulling, 2: refreshing, 3: idle
	int state = 3;
	private String lastUpdateKey = "";
	private BaseAdapter adapter;
	private boolean manualRefresh;
	PullStateListener stateListener;
	private int lastTouchY;
	LinkedHashMap entries = new LinkedHashMap();
	private boolean isDragging;
	/**
	 * headerTop, headerBottom and contentOffset are recomputed by updatePositions before they are
	 * read in dispatchTouchEvent, so they describe the geometry of the current event.
	 */
	int headerBottom = 0;
	int contentOffset = 0;
	int headerTop = 0;
	public boolean pullEnabled = true;
	private OnRefreshListener refreshListener;
	AbsListView.OnScrollListener scrollListener;

	public PullRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullRefreshListView(Context context, AttributeSet set) {
		super(context, set);
		init(context);
	}

	public PullRefreshListView(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		scroller = new Scroller(context);
		headerLayout = (LinearLayout) LayoutInflater.from(this.context)
				.inflate(R.layout.pull_listview_head, null);
		arrowImageView = (ImageView) headerLayout.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headerLayout.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headerLayout.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headerLayout.findViewById(R.id.head_lastUpdatedTextView);
		pullUpAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		pullUpAnimation.setInterpolator(new LinearInterpolator());
		pullUpAnimation.setDuration(250);
		pullUpAnimation.setFillAfter(true);
		pullDownAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		pullDownAnimation.setInterpolator(new LinearInterpolator());
		pullDownAnimation.setDuration(200);
		pullDownAnimation.setFillAfter(true);
		listView = new PullListView(this, context);
		// The list's id is derived from whatever getId() returns while init runs, so it follows
		// the id this frame was given at construction.
		listView.setId(getId() - 0x10000000);
		// The header is added before the list; onLayout places it above the frame's top, so it can
		// only be seen while scrollY is negative.
		addView(headerLayout);
		addView(listView);
		setFocusable(true);
		setClickable(true);
		listView.setOnScrollListener(new ListScrollListener(this));
	}

	private void updateHeaderState() {
		switch (state) {
		case 0:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			tipsTextView.setText(R.string.pull_listview_head_release);
			break;

		case 1:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			updateLastUpdatedText();
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			if (arrowRotated) {
				arrowRotated = false;
				arrowImageView.clearAnimation();
			}
			tipsTextView.setText(R.string.pull_listview_head_pull);
			break;

		case 2:
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_listview_head_loading);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			if (!scroller.isFinished())
				scroller.abortAnimation();
			headerTop = 10;
			// The animation ends at scrollY equal to minus the header height, which keeps the
			// whole header visible; from scrollY -80 with a 150px header, the delta is -70 and the
			// scroll ends at -150.
			scroller.startScroll(0, getScrollY(), 0,
					-getScrollY() - headerLayout.getHeight(), 500);
			break;

		case 3:
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.ic_pull_listview_head_icon);
			tipsTextView.setText(R.string.pull_listview_head_pull);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			if (!scroller.isFinished())
				scroller.abortAnimation();
			// Animates from the current scroll back to 0, which hides the header again.
			scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 500);
			break;
		}
	}

	private void notifyRefresh() {
		if (refreshListener != null)
			refreshListener.onRefresh();
	}

	private void updateLastUpdatedText() {
		long date = TimeUtils.getUpdateTime(context, lastUpdateKey);
		// A stored time of zero or less is treated as "never updated" and shows the no-update text
		// instead of a relative time.
		if (date <= 0L)
			lastUpdatedTextView.setText((new StringBuilder())
					.append(getResources().getString(R.string.pull_listview_head_updated))
					.append(getResources().getString(R.string.pull_listview_head_updated_no))
					.toString());
		else
			lastUpdatedTextView.setText((new StringBuilder())
					.append(getResources().getString(R.string.pull_listview_head_updated))
					.append(StringUtils.formatTimeAgo(date, context)).toString());
	}

	/**
	 * Measures the header and the first row relative to this frame, in window coordinates. Because
	 * the header is laid out at minus its height, headerTop equals -height - scrollY; with a 150px
	 * header and scrollY -160, headerTop is 10, and any positive value counts as pulled far
	 * enough.
	 */
	private void updatePositions() {
		int location[] = new int[2];
		getLocationInWindow(location);
		int headerLocation[] = new int[2];
		headerLayout.getLocationInWindow(headerLocation);
		int childLocation[] = new int[2];
		headerTop = headerLocation[1] - location[1];
		headerBottom = headerTop + headerLayout.getHeight();
		contentOffset = 0;
		if (listView.getChildCount() > 0) {
			listView.getChildAt(0).getLocationInWindow(childLocation);
			childLocation[1] -= listView.getPaddingTop();
			contentOffset = childLocation[1] - location[1];
			// Approximates how far the list has scrolled by assuming every row has the first
			// child's height. The result is 0 only when the first row sits exactly at the top of
			// an unpulled frame.
			if (contentOffset >= 0)
				contentOffset += listView.getChildAt(0).getHeight()
						* listView.getFirstVisiblePosition();
			else if (contentOffset < 0)
				contentOffset -= listView.getChildAt(0).getHeight()
						* listView.getFirstVisiblePosition();
		}
	}

	public final void setManualRefresh() {
		manualRefresh = true;
	}

	public final void scrollToPosition(int pos) {
		listView.setSelection(pos);
	}

	public final void addHeaderView(View view) {
		listView.addHeaderView(view);
	}

	public final void setScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	public final void setAdapter(BaseAdapter listAdapter) {
		adapter = listAdapter;
		listView.setAdapter(adapter);
		updateLastUpdatedText();
	}

	public final void setStateListener(PullStateListener listener) {
		stateListener = listener;
	}

	public final void setRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
		// Pull handling in dispatchTouchEvent only runs once this has been called.
		hasRefreshListener = true;
	}

	public final void setLastUpdateKey(String key) {
		lastUpdateKey = key;
	}

	public final void setPullEnabled(boolean enabled) {
		pullEnabled = enabled;
		// The load-more footer state follows the same flag: 1 when enabled and 3 when disabled,
		// and isLoadMoreEnabled tests for anything other than 3.
		if (enabled)
			listView.loadMoreState = 1;
		else
			listView.loadMoreState = 3;
		listView.updateLoadMoreState();
	}

	public final PullListView getListView() {
		return listView;
	}

	public final void setListEnabled(boolean enabled) {
		if (enabled)
			listView.loadMoreState = 1;
		else
			listView.loadMoreState = 3;
		listView.updateLoadMoreState();
	}

	public final BaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the Scroller's current position, and invalidate keeps computeScroll
		// being called until the animation finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			invalidate();
		}
	}

	public final void startRefresh() {
		updateLastUpdatedText();
		// The listener is called before the state changes to 2, and the header then animates into
		// full view.
		notifyRefresh();
		postInvalidate();
		state = 2;
		updatePositions();
		updateHeaderState();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float touchY = event.getY();
		// Only upward (negative) scroll is allowed, so any positive scroll left over is cleared
		// before the geometry is measured.
		if (getScrollY() > 0)
			scrollTo(0, 0);
		updatePositions();
		boolean handlePull;
		// Pulls are tracked only when a refresh listener is set and the list is at its top, or the
		// frame is already pulled down.
		if (hasRefreshListener
				&& (contentOffset == 0 || getScrollY() < 0))
			handlePull = true;
		else
			handlePull = false;
		if (handlePull)
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state != 2) {
					// On release, a pull that never reached the release state falls back to idle,
					// while a pull in state 0 starts refreshing.
					if (state == 1) {
						state = 3;
						updateHeaderState();
					}
					if (state == 0) {
						state = 2;
						updateHeaderState();
						notifyRefresh();
						if (manualRefresh) {
							View parent = (View) getParent();
							if (parent instanceof ViewGroup) {
								int pos = ((ViewGroup) parent).indexOfChild(this);
								try {
									// For manual refreshes, an analytics event is logged under a
									// name looked up from this frame's index in its parent; any
									// failure in that lookup is swallowed.
									app.analytics.EventLogger.onEvent("ManualRefresh",
											EvneNiaApp.sparseCache.get(((Integer) EvneNiaApp.sparseStack.get(pos))
													.intValue()).getName());
								} catch (Exception ignored) {
								}
							}
						}
					}
				} else if (headerTop > 0)
					updateHeaderState();
				isDragging = false;
				arrowRotated = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int y1 = (int) touchY;
				if (!isDragging && contentOffset >= 0) {
					isDragging = true;
					lastTouchY = y1;
				}
				// Moves between states by where the header is: headerTop > 0 means release (0), a
				// negative scroll with the header not fully shown means pulling (1), and zero
				// scroll means idle (3).
				if (state != 2 && isDragging) {
					if (state == 0) {
						if (headerTop <= 0 && getScrollY() < 0) {
							state = 1;
							updateHeaderState();
						} else if (getScrollY() == 0) {
							state = 3;
							updateHeaderState();
						}
					}
					if (state == 1)
						if (headerTop > 0) {
							state = 0;
							arrowRotated = true;
							updateHeaderState();
						} else if (getScrollY() == 0) {
							state = 3;
							updateHeaderState();
						}
					if (state == 3 && getScrollY() < 0) {
						state = 1;
						updateHeaderState();
					}
				}
				if (getScrollY() <= 0) {
					if ((contentOffset != 0 || lastTouchY <= y1)
							&& (state != 2 || headerTop < 0
									|| lastTouchY >= y1
									&& (contentOffset >= 0 || lastTouchY <= y1))) {
						// damp the pull distance
						scrollBy(0, (int) ((double) (lastTouchY - y1) / 1.8D));
						// The external scroll listener is also told about pull movement, with the
						// number of visible rows as its item count.
						if (scrollListener != null)
							scrollListener.onScroll(listView, 0, listView.getLastVisiblePosition()
									- listView.getFirstVisiblePosition(), listView.getChildCount());
					}
					invalidate();
				} else {
					scrollTo(0, 0);
				}
				lastTouchY = y1;
				break;

			case MotionEvent.ACTION_DOWN:
				isDragging = true;
				lastTouchY = (int) touchY;
				break;
			}
		// The event is always passed on, so the list keeps getting touches even while this frame
		// is being pulled.
		return super.dispatchTouchEvent(event);
	}

	public final void resetHeader() {
		state = 3;
		updateHeaderState();
	}

	public final int getFirstVisiblePosition() {
		return listView.getFirstVisiblePosition();
	}

	public final void smoothScrollToTop() {
		listView.smoothScrollToPosition(0);
	}

	public final void disableLoadMore() {
		setListEnabled(false);
	}

	public final boolean isLoadMoreEnabled() {
		return listView.loadMoreState != 3;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Events are taken from children only while pulling or ready to release at the list's top,
		// so rows do not react to the drag.
		return (state == 1 || state == 0)
				&& (contentOffset == 0 || getScrollY() < 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = getWidth();
		int height = getHeight();
		// The header's height is fixed at 50dp and ignores its measured size; the list fills the
		// frame.
		int headerHeight = (int) (50F * context.getResources().getDisplayMetrics().density);
		headerLayout.layout(0, -headerHeight, width, 0);
		listView.layout(0, 0, width, height);
	}
}
