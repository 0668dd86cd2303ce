/*
 * A base for the app's fragments with lifecycle hooks for subclasses. onViewCreated calls
 * onInitView and then onViewReady. onActivityCreated builds a cancelable loading dialog and then
 * calls onInitData. load polls until the view has been laid out and then calls onLazyLoad, and
 * ensureLoaded makes sure that happens only on the first request. It also offers list-video
 * autoplay and helpers for analytics, dialogs and special result codes, which it hands to the
 * BaseActivity host.
 */
package com.belvinia.evnenia.frament;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import cn.jzvd.VideoInfo;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.view.dialog.LoadingDialog;

public class BaseFragment extends Fragment {

	boolean activityCreated;
	protected String title;

	protected LoadingDialog loadingDialog;

	long time;

	/**
	 * Cleared by ensureLoaded after its first load. Direct load calls do not check it.
	 */
	private boolean firstLoad = true;

	public void ensureLoaded() {
		if (firstLoad) {
			load();
			firstLoad = false;
		}
	}

	public void onFirstVisible() {

	}

	/**
	 * 每100ms检查一次视图是否就绪，就绪后回调 onLazyLoad()，带有重试次数限制
	 * @param attempt 当前尝试次数
	 */
	private void scheduleLoad(int attempt) {
		final int maxAttempts = 5;
		final int baseDelay = 100;

		new Handler().postDelayed(() -> {
			if (getView() != null && getView().getBottom() > 0) {
				onLazyLoad();
			} else if (attempt < maxAttempts) {
				scheduleLoad(attempt + 1);
			}
		}, baseDelay);
	}

	protected void onLazyLoad() {
		// 视图就绪后回调，子类可以重写此方法加载数据
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activityCreated = true;

		loadingDialog = new LoadingDialog(getActivity());
		// Back can dismiss the dialog, but a tap outside cannot.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		onInitData(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// 先调用父类方法
        super.onViewCreated(view, savedInstanceState);
		// 自定义视图初始化逻辑
		onInitView();

		onViewReady();
	}

	public void onViewReady() {
		// 子类可以覆盖此方法以执行 ViewPager 页面绑定等操作
	}

	/**
	 * Scans the RecyclerView for the first fully visible player whose show type is 4 or 5. If one
	 * is found, any playing video is released, and it is started only when its show type is 5.
	 * Only children 0 to itemCount-1 are scanned, so itemCount must be set to the number of
	 * attached rows before calling.
	 */
	public synchronized void playVisibleVideo(RecyclerView recyclerView) {
		VideoInfo videoInfo = null;
		// The video now preparing or prepared is remembered so an unchanged choice can return early.
		if (JzvdStd.CURRENT_JZVD != null && JzvdStd.CURRENT_JZVD.jzDataSource != null && (JzvdStd.CURRENT_JZVD.state == Jzvd.STATE_PREPARED || JzvdStd.CURRENT_JZVD.state == Jzvd.STATE_PREPARING)) {
			videoInfo = VideoInfo.of(JzvdStd.CURRENT_JZVD.jzDataSource);
		}

		// 全屏播放时,不影响当前列表播放
		if (JzvdStd.CURRENT_JZVD != null && JzvdStd.CURRENT_JZVD.screen == Jzvd.SCREEN_FULLSCREEN) {
			return;
		}

		JzvdStd visibleVideo = null;
		for (int i = 0; i < itemCount; i++) {
			if (recyclerView != null && recyclerView.getChildAt(i) != null && recyclerView.getChildAt(i).findViewById(R.id.jz_video) != null) {
				JzvdStd jzvdStd = (JzvdStd) recyclerView.getChildAt(i).findViewById(R.id.jz_video);
				if (jzvdStd.jzDataSource != null
						&& VideoInfo.of(jzvdStd.jzDataSource) != null
						&& !TextUtils.isEmpty(VideoInfo.of(jzvdStd.jzDataSource).getVideoUrl())
						&& (VideoInfo.of(jzvdStd.jzDataSource).getShowType() == 5 || VideoInfo.of(jzvdStd.jzDataSource).getShowType() == 4)) {

					Rect rect = new Rect();
					jzvdStd.getLocalVisibleRect(rect);
					int videoHeight = jzvdStd.getHeight();
					// Fully visible means the local visible rect covers the whole height. For
					// example, a 300 px player with a rect from 0 to 300 qualifies, but one from 0
					// to 250 does not.
					if (rect.top == 0 && rect.bottom == videoHeight) {
						visibleVideo = jzvdStd;
						break;
					}
				}
			}
		}

		// 如果要播放的视频没有变化，则不进行处理
		if (videoInfo != null
				&& visibleVideo != null
				&& VideoInfo.of(visibleVideo.jzDataSource).getId() == videoInfo.getId()
				&& (visibleVideo.state == Jzvd.STATE_PREPARED || visibleVideo.state == Jzvd.STATE_PLAYING || visibleVideo.state == Jzvd.STATE_PREPARING)) {
			return;
		}

		// 停止当前播放的视频，并播放完全可见的视频
		if (visibleVideo != null
				&& visibleVideo.jzDataSource != null
				&& VideoInfo.of(visibleVideo.jzDataSource) != null
				&& (visibleVideo.state == Jzvd.STATE_NORMAL || visibleVideo.state == Jzvd.STATE_AUTO_COMPLETE)) {
			Jzvd.releaseAllVideos();
			if (VideoInfo.of(visibleVideo.jzDataSource).getShowType() == 5) {
				visibleVideo.startButton.performClick();
			}
		}
	}

	protected void onInitData(Bundle savedInstanceState) {

	}

	public void onInitView() {

	}

	public void showToast(Context context, boolean isStart, String pageName) {
		// Starts analytics page tracking when true, and ends it otherwise.
		if (isStart) {
			AnalyticsUtils.Instance.onPageStart(context, pageName);
		} else {
			AnalyticsUtils.Instance.onPageEnd(context, pageName);
		}
	}

	public void dismissDialog() {
		Dialog dialog = loadingDialog;
		// The dialog is null until onActivityCreated has run, and cancel is called only while it
		// is showing.
		if (dialog != null && dialog.isShowing()) {
			loadingDialog.cancel();
		}
	}

    public void load() {
		// 默认使用延迟加载方式
		scheduleLoad(0);
		// 子类可以重写此方法并直接实现加载逻辑
	}

	/**
	 *
	 * @param flag
	 * @return 是否需要退出继续处理
	 */
	protected boolean checkPermission(int flag) {
		// A detached fragment has no activity, so it reports false and the caller carries on.
		// Otherwise the flag is passed to the host activity.
		BaseActivity activity = (BaseActivity)getActivity();
		if (activity == null) {
			return false;
		}

		return activity.handleSpecialCode(activity, flag);
	}

	int counter = 0;
	int index, itemCount = 0;
	boolean flag = false;
	long startTime = 0;
	public void onPause2()
	{
	}

}
