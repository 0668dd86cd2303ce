/*
 * Puts a header and a PullListView in a FrameLayout and turns vertical drags at the top of the
 * list into pull-to-refresh. dispatchTouchEvent moves the list down by half the finger travel and
 * keeps the header just above it. The state switches between pull and release as the offset
 * crosses the header height. On lift, a release state becomes loading, which fires the refresh
 * listener, and animateBack settles the list at the header height while loading or at zero
 * otherwise. Callers end loading with finishRefresh. Most of the other public methods delegate to
 * the inner list.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.TimeUtils;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.view.customfont.TextView;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 可下拉刷新的ListView
 *
 * <br>
 * 这个ListView可以下拉刷新，但是并不能加载更多。<br>
 * 主要下拉刷新部分代码在{@link #dispatchTouchEvent(android.view.MotionEvent)}中，<br>
 * 动画部分代码在{@link #animateBack()}中。<br>
 * 另外还有<br>
 * {@link #setAdapter(android.widget.BaseAdapter)}<br>
 * {@link #addHeaderView(android.view.View)}<br>
 * {@link #setScrollListener(android.widget.AbsListView.OnScrollListener)}<br>
 * 等是代理给里面的ListView的方法。
 */
public class PullDownListView extends FrameLayout {

	// 三个状态
	private static final int STATE_RELEASE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_LOADING = 2;
	// 去其他页面又回来的状态，和拉下来的状态一样
	private static final int STATE_END = 3;

	PullListView listView;
	LinearLayout headerView;
	/**
	 * Read once in onLayout and zero before that; while it is zero, any downward pull goes
	 * straight to the release state.
	 */
	int headerHeight;
	private BaseAdapter adapter;

	/**
	 * Empty by default, which keeps the last-update line hidden.
	 */
	private String updateKey = "";
	TextView titleView;
	TextView timeView;
	ImageView arrowView;
	/**
	 * Starts as STATE_END, so an initial setState(STATE_END) or finishRefresh changes nothing in
	 * the header.
	 */
	private int state = STATE_END;
	/**
	 * Set once the finger moves more than 3 dp, mostly vertically; cleared only on up or cancel.
	 */
	boolean isDragging = false;

	private PullRefreshListener refreshListener;
	PullStateListener stateListener;
	ValueAnimator rotateAnimator;
	ValueAnimator resetAnimator;
	/**
	 * Raw screen coordinates; downX and downY stay fixed from ACTION_DOWN, while lastY advances on
	 * every move to give per-move deltas.
	 */
	float downX, downY, lastY;
	/**
	 * Gates pulling: setRefreshListener turns it on, and setRefreshEnabled overrides it either way
	 * until the next call to either method.
	 */
	private boolean hasRefreshListener;


	public PullDownListView(Context context) {
		super(context);
		initViews(context);
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public PullDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		// Inflated without a parent, so layout attributes on the XML root are ignored and the
		// params passed to addView apply instead.
		headerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.pull_down_listview_head, null);
		arrowView = (ImageView) headerView.findViewById(R.id.iv_loading);
		titleView = (TextView) headerView.findViewById(R.id.tv_loading);
		timeView = (TextView) headerView.findViewById(R.id.tv_time);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The header is added before the list, so the list draws over it; the header stays hidden
		// by translation until pulled.
		addView(headerView, params);
		listView = new PullListView(this, context);
		params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(listView, params);
		listView.setTranslationY(0);
	}

	private void setState(int state) {
		// Acts only on a real change, so repeated moves within one range don't reset the text or
		// restart animations.
		if (state != this.state) {
			this.state = state;
			switch (state) {
				case STATE_LOADING:
					titleView.setText(R.string.pull_listview_head_loading);
					//修改文案

					if (rotateAnimator == null) {
						rotateAnimator = ValueAnimator.ofFloat(0f, 360f);
						rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
						rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
						rotateAnimator.setDuration(800L);
						rotateAnimator.setInterpolator(new LinearInterpolator());
						rotateAnimator.addUpdateListener(new SpinUpdateListener(this));
					}
					if (rotateAnimator.isRunning()) {
						rotateAnimator.end();
					}
					rotateAnimator.start();
					// Fires on every entry into loading, both from a released pull and from
					// startRefresh.
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
					break;
				case STATE_PULL://修改文案
					titleView.setText(R.string.pull_listview_head_pull);
					// The last-update text is refreshed each time the pull state is entered.
					updateTimeText();
					break;
				case STATE_RELEASE://修改文案
					titleView.setText(R.string.pull_listview_head_release);
					break;
				case STATE_END:
					//停止动画
					if (rotateAnimator != null && rotateAnimator.isRunning()) {
						rotateAnimator.end();
					}
					// Rotation goes back to 0 after the spin stops so the arrow starts upright
					// next time.
					arrowView.setRotation(0);
					break;
			}
		}
	}

	/**
	 * 显示上次更新时间，没有记录时隐藏
	 */
	private void updateTimeText() {
		// Hidden when no key is set and also when the stored time for the key is not positive.
		if (StringUtils.isEmpty(updateKey)) {
			timeView.setVisibility(View.GONE);
		} else {
			timeView.setVisibility(View.VISIBLE);
			long updateTime = TimeUtils.getUpdateTime(getContext(), updateKey);
			if (updateTime <= 0) {
				timeView.setVisibility(GONE);
			} else {
				timeView.setVisibility(VISIBLE);
				timeView.setText(StringUtils.formatTimeAgo(updateTime, getContext()) + getResources().getString(R.string.str_update));
			}
		}
	}

	private void animateBack() {

		// Animates from the current offset to the header height while loading, which keeps the
		// header in view, or to 0 otherwise; for example, releasing at 300 px with a 120 px header
		// animates 300 to 120.
		float from = listView.getTranslationY();

		float to = 0;
		if (state == STATE_LOADING) {
			to = headerHeight;
		}

		// A running reset is cancelled so two animators don't drive the translation at once.
		if (resetAnimator != null && resetAnimator.isRunning()) {
			resetAnimator.cancel();
		}
		resetAnimator = ValueAnimator.ofFloat(from, to);
		resetAnimator.addUpdateListener(new ResetAnimatorListener(this));
		resetAnimator.start();
	}

	public final BaseAdapter getAdapter() {
		return adapter;
	}

	public final void setSelection(int position) {
		listView.setSelection(position);
	}

	public final void setSelectionFromTop(int position, int offset) {
		listView.setSelectionFromTop(position, offset);
	}

	public final void addHeaderView(View v) {
		listView.addHeaderView(v);
	}

	public final void setScrollListener(AbsListView.OnScrollListener l) {
		listView.setOnScrollListener(l);
	}

	public final void setAdapter(BaseAdapter adapter) {
		// Kept here so getAdapter returns the caller's adapter, since ListView wraps its adapter
		// once header views are added.
		this.adapter = adapter;
		listView.setAdapter(adapter);
	}

	/**
	 * 监听滚动位置
	 *
	 * @param cb 滚动位置的监听器，滚到最顶部，滚到最底部
	 */
	public final void setListCallback(ListCallback cb) {
		listView.setListCallback(cb);
	}

	public final void setStateListener(PullStateListener l) {
		stateListener = l;
	}

	public final void setRefreshListener(PullRefreshListener l) {
		refreshListener = l;
		hasRefreshListener = true;
	}

	public final void setUpdateKey(String key) {
		updateKey = key;
	}

	/**
	 * 是否能下拉刷新，因为有时候界面不需要下拉刷新
	 *
	 * @param enabled boolean
	 */
	public final void setRefreshEnabled(boolean enabled) {
		// Pulling can be enabled without a listener; loading is then shown but no onRefresh call
		// is made.
		hasRefreshListener = enabled;
	}

	public final ListView getListView() {
		return listView;
	}

	public final void smoothScrollTo(int position) {
		listView.smoothScrollToPosition(position);
	}

	public final int getFirstVisibleIndex() {
		return listView.getFirstVisiblePosition();
	}

	public final void smoothScrollToTop(int top) {
		listView.smoothScrollToPositionFromTop(0, top);
	}

	public final void hideDivider() {
		listView.setDividerHeight(0);
	}

	/**
	 * 下拉刷新的核心方法
	 * <br>
	 * 主要是手势变化来改变listView的translationY，这样就可以有下拉的效果。<br>
	 * 然后要注意header和listview的位置应该是此消彼长的状态。
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float x = event.getRawX();
		float y = event.getRawY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				lastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isDragging = false;
				// Only the release state turns into loading on lift. With a 120 px header, lifting
				// at 80 px (pull) springs back to 0, while lifting at 150 px (release) starts
				// loading and settles at 120.
				if (listView.getTranslationY() > 0) {
					if (state == STATE_RELEASE) {
						setState(STATE_LOADING);
					}
					animateBack();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isDragging) {
					//这里主要是下拉之后，必须下拉的距离大于误差范围内，才可以移动
					//否则有可能用户只是为了点一个条目下去，然后顺势又移动了1px，这时候view就不应该
					//响应用户的点击事件了
					//如果滑动距离大于3dp,而且是上下滑动，那么就开始拖动。
					if (Math.abs(y - downY) > UiUtils.dpToPx(getContext(), 3) && Math.abs(y - downY) > Math.abs(x - downX)) {
						isDragging = true;
					}
				}
				if (hasRefreshListener)
					if (isDragging) {
						// Pulling starts only when listView.isAtTop() holds; otherwise the inner
						// list scrolls normally.
						if (listView.isAtTop()) {
							if (listView.getTranslationY() >= 0) {
								// Half the finger travel is applied, so a 40 px move adds 20 px;
								// dragging up shrinks the offset, clamped at 0.
								float translationY = (y - lastY) * 0.5F + listView.getTranslationY();
								if (translationY < 0) {
									translationY = 0;
								}
								listView.setTranslationY(translationY);

								// The header's top is placed at offset minus header height, so its
								// bottom edge meets the list's top.
								float headerTranslationY = translationY - headerHeight;
								headerView.setTranslationY(headerTranslationY);

								if (translationY > 0 && translationY < headerHeight) {
									// While loading, further pulls still move the views but leave
									// the state as loading.
									if (state != STATE_LOADING) {
										setState(STATE_PULL);
									}
								} else if (translationY >= headerHeight) {
									if (state != STATE_LOADING) {
										setState(STATE_RELEASE);
									}
								}
							}
						}
					}
				// Updated on every move, even before dragging starts, so the first dragged move
				// uses only the latest step and doesn't jump.
				lastY = y;
				break;
		}
		// Every event is still passed on, so the inner list keeps getting touches for scrolling
		// and clicks.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 刷新开始
	 */
	public final void startRefresh() {
		// Entering loading calls onRefresh, and animateBack then moves the list down to the header
		// height.
		updateTimeText();
		setState(STATE_LOADING);
		animateBack();
	}

	/**
	 * 刷新完毕
	 */
	public final void finishRefresh() {
		// State becomes END before animating, so animateBack targets 0 and the spinner stops.
		setState(STATE_END);
		animateBack();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		//做下首次headview的位置初始化，因为这时候才能获取到view的height
		if (headerHeight == 0) {
			headerHeight = headerView.getHeight();
			//其实现在还是在view的上方看不到的
			headerView.setTranslationY(-headerHeight);
		}
	}
}
