/*
 * Shows a paged list of links for one category through an adapter and a presenter that share the
 * same links list, with pull-to-refresh, a long-refresh mode and load-more. Refresh requests
 * arrive over EventBus and go through a short timing window in a Handler, which picks a normal or
 * a long refresh. Scroll, detach, data-change and resume hooks drive autoplay of the most visible
 * playable row on Wi-Fi, and release the current player when its row scrolls away. Presenter
 * callbacks update the adapter footer, stop the refresh spinner and show toasts. setupViews uses
 * the presenter, views and helper that onCreateView assigns, so it has to run after onCreateView.
 */
package com.belvinia.evnenia.frament;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.adapter.ListAdapterListener;
import app.analytics.EventLogger;
import com.belvinia.evnenia.entity.CategoryInfo;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.mine.adapter.LinkAdapter;
import com.belvinia.evnenia.mine.common.MainCallback;
import com.belvinia.evnenia.mine.common.MessageEvent;
import com.belvinia.evnenia.mine.common.SubjectNotifier;
import com.belvinia.evnenia.mvp.HomeContract;
import com.belvinia.evnenia.mvp.LinkView;
import com.belvinia.evnenia.mvp.presenter.FavoritePresenter;
import com.belvinia.evnenia.common.AppPreferences;
import com.belvinia.evnenia.util.NetUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.util.UserActionHelper;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.viewer.AvatarViewer;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewLinkFragment extends BaseFrament implements LinkView.TopicView {

	/**
	 * Handed to both the adapter and FavoritePresenter, so additions and removals made by either
	 * one are seen by the other; it must stay the same instance.
	 */
	private ArrayList<Link> links = new ArrayList<>();
	private LinkAdapter adapter;

	/**
	 * The inclusive span between the last and first positions read in onScrolled, for example 3
	 * and 7 give 5. It bounds the child loop in autoPlayVideo, so that loop scans nothing until
	 * onScrolled has run while the fragment is resumed.
	 */
	private int visibleItemCount;
	private int firstVisiblePosition;
	private int lastVisiblePosition;

	private LinearLayoutManager layoutManager;
	private CategoryInfo categoryInfo;
	private HomeContract.TopicContract presenter;
	private AvatarViewer imageLoader;
	private UserActionHelper userActionHelper;

	/**
	 * Static, so one flag is shared by every instance. The adapter's onChanged observer sets it,
	 * and onScrolled or onResume clears it when they schedule autoplay.
	 */
	private static boolean needCheckVideo = false;
	private MainCallback callback;
	/**
	 * Mirrors onHiddenChanged. While it is true, refresh events and queued refresh messages are
	 * ignored.
	 */
	private boolean hidden;

	/**
	 * lastScrollTime limits autoplay scheduling in onScrolled to once per 500 ms. A
	 * refreshStartTime of 0 means no refresh window is open.
	 */
	private long lastScrollTime;
	private long refreshStartTime;
	private long refreshEndTime;

	@Override public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// If the host does not implement MainCallback, the exception is swallowed and callback
			// stays null, yet the load callbacks below call it.
			callback = (MainCallback) context;
		} catch (ClassCastException e) {
		}
	}

	/**
	 * Stores the category under "param1", which onCreate reads back.
	 */
	public static NewLinkFragment newInstance(CategoryInfo param1) {
		NewLinkFragment fragment = new NewLinkFragment();
		Bundle args = new Bundle();
		args.putParcelable("param1", param1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			categoryInfo = getArguments().getParcelable("param1");
			// The isRegistered check matters because EventBus throws when the same subscriber is
			// registered twice.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
		}
	}

	// A second refresh event within 210 ms turns the pending normal refresh into a long refresh.
	@Subscribe public void onEvent(MessageEvent messageEvent) {
		if (messageEvent.type == MessageEvent.Type.NEED_REFRESH_LINK_LIST && !hidden) {
			if (swipeRefreshLayout != null) {
				swipeRefreshLayout.stopRefresh();
			}
			// Example: an event at t=1000 opens the window and queues message 0 for t=1210. An
			// event at t=1100 sets the end time, and since 100 < 210 the queued message is dropped
			// and message 1 is sent at once.
			if (refreshStartTime == 0){
				refreshStartTime = System.currentTimeMillis();
				refreshHandler.sendEmptyMessageDelayed(0, 210);
			} else {
				refreshEndTime = System.currentTimeMillis();
			}
			// On a first event refreshEndTime is still 0, so this check fails. An event after the
			// handler has run finds the start reset to 0 and opens a new window.
			if (refreshEndTime >0 &&refreshEndTime - refreshStartTime < 210){
				refreshHandler.removeMessages(0);
				refreshHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Message 0 starts a normal refresh and message 1 a long one. Both times are reset only when
	 * the fragment is visible and layoutManager exists. Otherwise they stay set, and later events
	 * take the else branch above.
	 */
	private Handler refreshHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!hidden){
				if(layoutManager!=null) {
					layoutManager.e(0);
					switch (msg.what){
						case 0:
							swipeRefreshLayout.startRefresh();
							break;
						case 1:
							swipeRefreshLayout.startLongRefresh();
							break;
					}
					refreshStartTime = 0;
					refreshEndTime = 0;
				}
			}

		}
	};

	@Override protected void setupViews(Bundle savedInstanceState) {
		super.setupViews(savedInstanceState);

		layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter takes the presenter, so presenter must already be assigned, which
		// onCreateView does.
		adapter = new LinkAdapter(getActivity(), recyclerView, presenter);
		adapter.setCategory(categoryInfo);
		adapter.setLinks(links);
		adapter.setOnItemRemoveListener(new LinkAdapter.OnItemRemoveListener() {
			@Override public void onRemove(int pos) {
				// Stale positions are ignored. The link goes to the presenter before it leaves the
				// shared list, so the index still points at it.
				if (pos >= 0 && pos < links.size()){
					Link link = links.get(pos);
					presenter.removeLink(link);
					links.remove(pos);
					adapter.d(pos);
				}
			}
		});
		adapter.setImageLoadListener(new LinkAdapter.OnLoadImageListener() {
			@Override public void onLoadImage(Link link, ImageView ivPhotoContainer) {
				// Uses the image URL, or the thumbnail when the image URL is null or empty.
				imageLoader.loadImage(ivPhotoContainer, TextUtils.isEmpty(link.getImageUrl()) ? link.getThumbnailUrl() : link.getImageUrl());
			}
		});
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);
		swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
		swipeRefreshLayout.setLongRefreshEnable(true);
		swipeRefreshLayout.setOnLongRefreshListener(onLongRefreshListener);
		adapter.setLoadMoreListener(loadMoreListener);

		recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override public void onChildViewAttachedToWindow(View view) {

			}

			@Override public void onChildViewDetachedFromWindow(View view) {
				// Only detaches that happen during a scroll affect playback. Detaches while idle
				// leave the player alone.
				if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
					return;
				}
				if (!(view.getTag() instanceof LinkAdapter.ItemViewHolder)) {
					return;
				}
				JCVideoPlayer jcVideoPlayer = JCVideoPlayerManager.getCurrentJcvd();
				// -1 is RecyclerView.NO_POSITION. Returning here keeps links.get below from
				// receiving -1.
				if (-1 == recyclerView.getChildAdapterPosition(view)) {
					return;
				}
				// A video whose m is 6 records status 6. Any m other than 0 records status 5.
				// JCVideoPlayer.releaseAllVideos() then runs for every matching id, whatever the type.
				if (jcVideoPlayer != null && jcVideoPlayer.videoInfo.getId() == links.get(recyclerView.getChildAdapterPosition(view)).getId()) {
					if (jcVideoPlayer.videoInfo.getShowType() == Link.TYPE_VIDEO) {
						LinkAdapter.ItemViewHolder holder = (LinkAdapter.ItemViewHolder) view.getTag();
						Link link = holder.getLink();
						if (jcVideoPlayer.currentState == 6) {
							link.getPlayState().setStatus(6);
						} else if (jcVideoPlayer.currentState != 0) {
							link.getPlayState().setStatus(5);
						}
					}
					JCVideoPlayer.releaseAllVideos();
				}
			}
		});

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

				JCVideoPlayer jcVideoPlayer = JCVideoPlayerManager.getCurrentJcvd();
				switch (newState) {
					case RecyclerView.SCROLL_STATE_IDLE:
						// On idle with no current player, or with its currentState equal to 0, this returns
						// early. That skips refreshVideoStates.
						if (JCVideoPlayerManager.getCurrentJcvd() != null && jcVideoPlayer.currentState != 0) {
							adapter.setScrolling(true);
							autoPlayVideo(recyclerView);
						} else {
							adapter.setScrolling(false);
							return;
						}

						break;
					// SETTLING falls through to default, so every non-idle state marks the adapter
					// as scrolling.
					case RecyclerView.SCROLL_STATE_SETTLING:

					default:
						adapter.setScrolling(true);
						break;
				}
				// refreshVideoStates reads links.get(0), which is why it runs only when the list
				// is not empty.
				super.onScrollStateChanged(recyclerView, newState);
				if (links.size() > 0) {
					refreshVideoStates();
				}
			}

			@Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (isResumed()) {
					// Autoplay work happens only while resumed. Callbacks that arrive while paused
					// leave the stored positions unchanged.
					lastVisiblePosition = layoutManager.n();
					firstVisiblePosition = layoutManager.m();

					visibleItemCount = lastVisiblePosition - firstVisiblePosition + 1;

					long nowTime = System.currentTimeMillis();
					// Autoplay runs 200 ms later when the data changed or more than 500 ms have
					// passed since the last scheduling. With events at 1000, 1300 and 1600 ms and
					// lastScrollTime 0, the first and third schedule it and the second is skipped.
					if (needCheckVideo || nowTime - lastScrollTime > 500) {
						lastScrollTime = nowTime;
						needCheckVideo = false;
						new Handler().postDelayed(new Runnable() {
							public void run() {
								autoPlayVideo(recyclerView);
							}
						}, 200);
					}
				}
			}
		});
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			// Only the full onChanged notification sets the flag. Range notifications do not.
			@Override public void onChanged() {
				super.onChanged();
				needCheckVideo = true;
			}
		});

		userActionHelper.attach(adapter);
	}

	// On Wi-Fi, starts the most visible playable item unless a video is already playing or in full screen.
	synchronized void autoPlayVideo(RecyclerView view) {
		// Returns when not on Wi-Fi, so the GIF Wi-Fi check in the loop below always passes once
		// the code gets there.
		if (!NetUtils.isWifi(EvneNiaApp.getAppContext())) {
			return;
		}

		cn.jzvd.VideoInfo playingLink = null;
		JCVideoPlayer jcVideoPlayer = JCVideoPlayerManager.getCurrentJcvd();

		if (jcVideoPlayer != null && jcVideoPlayer.videoInfo != null) {

			// A video player with currentScreen 2 is left untouched. A video in state 1, 2 or 5
			// becomes playingLink, which is then compared against the rows.
			if (jcVideoPlayer.videoInfo.getShowType() == Link.TYPE_VIDEO &&
					jcVideoPlayer.currentScreen == 2) {
				return;
			} else if (jcVideoPlayer.videoInfo.getShowType() == Link.TYPE_VIDEO &&
					(jcVideoPlayer.currentState == 2 ||
							jcVideoPlayer.currentState == 1 ||
							jcVideoPlayer.currentState == 5) ) {
				playingLink = jcVideoPlayer.videoInfo;
			}
		}

		JCVideoPlayerStandard finalJcVideoPlayerStandard = null;
		float finalPercent = 0;
		int finalPos = -1;
		// i indexes attached child views, not adapter positions.
		for (int i = 0; i < visibleItemCount; i++) {
			if (null == view || null == view.getChildAt(i) || view.getChildAt(i).findViewById(R.id.videoplayer) == null) {
				continue;
			}
			JCVideoPlayerStandard jcVideoPlayerStandard = (JCVideoPlayerStandard) view.getChildAt(i).findViewById(R.id.videoplayer);
			// Candidates need a non-empty objects array and videoInfo, and must not be image or
			// text rows.
			if (null != jcVideoPlayerStandard.objects &&
					0 != jcVideoPlayerStandard.objects.length &&
					null != jcVideoPlayerStandard.videoInfo &&
					(jcVideoPlayerStandard.videoInfo.getShowType() != Link.TYPE_IMAGE &&
							jcVideoPlayerStandard.videoInfo.getShowType() != Link.TYPE_TEXT &&
							(jcVideoPlayerStandard.videoInfo.getShowType() != Link.TYPE_GIF || NetUtils.isWifi(getActivity())))) {
				// A video row stays a candidate only when it is the current playingLink and its
				// own current statue is 2. Other video rows are skipped and never start here.
				if (jcVideoPlayerStandard.videoInfo.getShowType() == Link.TYPE_VIDEO) {
					if (playingLink != null && jcVideoPlayerStandard.videoInfo.getId() == playingLink.getId()) {
						if (jcVideoPlayerStandard.videoInfo.getCurrentStatue() != 2) {
							continue;
						}
					} else {
						continue;
					}
				}
				Rect rect = new Rect();
				layoutManager.j(i).getLocalVisibleRect(rect);

				Rect recyclerRect = new Rect();
				recyclerView.getLocalVisibleRect(recyclerRect);

				if (jcVideoPlayerStandard.isShown()) {
					int height = layoutManager.j(i).getHeight();
					// The score is visible height over full height. For example, 300 px shown of a
					// 600 px row scores 0.5. A strict greater-than keeps the earlier child on
					// ties, and a fully visible row ends the scan.
					if (rect.bottom >= 0 && rect.top <= recyclerRect.bottom) {
						if ((float) (rect.bottom - rect.top) / height > finalPercent) {
							finalJcVideoPlayerStandard = jcVideoPlayerStandard;
							finalPos = i;
							finalPercent = (float) (rect.bottom - rect.top) / height;
						}
						if ((float) (rect.bottom - rect.top) / height == 1) {
							break;
						}
					}
				}
			}
		}

		// Nothing changes when the best candidate is already the playing video.
		if (playingLink != null && finalJcVideoPlayerStandard != null &&
				finalJcVideoPlayerStandard.videoInfo.getId() == playingLink.getId()) {
			return;
		}

		// Only a chosen player in state 0 or 7 is started.
		if (finalJcVideoPlayerStandard != null
				&& finalJcVideoPlayerStandard.videoInfo != null
				&& (finalJcVideoPlayerStandard.currentState == 0 || finalJcVideoPlayerStandard.currentState == 7)) {

			LinkAdapter.ItemViewHolder holder = (LinkAdapter.ItemViewHolder) view.getChildAt(finalPos).getTag();
			Link link = holder.getLink();
			// Only non-video candidates are started. A chosen video row gets no action.
			if (finalJcVideoPlayerStandard.videoInfo.getShowType() != Link.TYPE_VIDEO) {
				if (jcVideoPlayer != null && jcVideoPlayer.videoInfo != null){
					// Reads objects[1] as the Link, and compares it by identity against the chosen
					// row's Link.
					Link playingLinkInfo = (Link) jcVideoPlayer.objects[1];
					if (playingLinkInfo == link && jcVideoPlayer.videoInfo.getShowType() == Link.TYPE_VIDEO){
						return;
					} else {
						if (jcVideoPlayer.videoInfo.getShowType() == Link.TYPE_VIDEO){
							// Before release, the playing video's Link records state 6 or 5, the
							// same mapping the detach listener uses.
							if (jcVideoPlayer.currentState == 6){
								playingLinkInfo.getPlayState().setStatus(6);
							} else {
								playingLinkInfo.getPlayState().setStatus(5);
							}
							if (links.contains(playingLinkInfo)){
								int currentPos = links.indexOf(playingLinkInfo);
								links.add(currentPos, playingLinkInfo);
								links.remove(currentPos);
							}
						}
					}
				}

				// Releases every player before clicking start on the chosen one.
				JCVideoPlayer.releaseAllVideos();
				finalJcVideoPlayerStandard.startButton.performClick();
			}
		}
	}

	/**
	 * When the first visible position is 0 and the first link is a video with a video state, sets
	 * state 2 on the first count links, where count is read from link 0. For example, a count of 3
	 * updates links 0 to 2.
	 */
	private void refreshVideoStates() {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager) {
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
			linearLayoutManager.n();

			int firstPos = linearLayoutManager.m();
			if (firstPos == 0 && links != null && links.get(0).getVideoState() != null) {
				if (links.get(firstPos).isVideo()) {
					int firstCount = links.get(0).getVideoState().getCount();
					for (int i = 0; i < firstCount; i++) {
						if (links.get(i).getVideoState() != null) {
							links.get(i).getVideoState().setState(2);
						}
					}
				}
			}
		}
	}

	CTSwipeRefreshLayout.OnRefreshListener onRefreshListener = new CTSwipeRefreshLayout.OnRefreshListener() {
		@Override public void onRefresh() {
			if (adapter != null) {
				adapter.setLoadMoreEnabled(false);
			}
			// Both refresh paths turn off load-more and store 0 under the category's id before
			// reloading. The normal path passes 0 as the second loadLinks argument, and the long
			// path passes 1.
			AppPreferences.putLong(getActivity(), categoryInfo.getType().getId(), 0L);
			if (presenter != null) {
				presenter.loadLinks(0, 0);
			}
		}
	};

	CTSwipeRefreshLayout.OnLongRefreshListener onLongRefreshListener = new CTSwipeRefreshLayout.OnLongRefreshListener() {
		@Override public void onLongRefreshCancel() {
			adapter.cancelLongRefresh();
		}

		@Override public void onLongRefresh() {
			if (adapter != null) {
				adapter.setLoadMoreEnabled(false);
			}
			AppPreferences.putLong(getActivity(), categoryInfo.getType().getId(), 0L);
			if (presenter != null) {
				presenter.loadLinks(0, 1);
			}
		}
	};

	ListAdapterListener.LoadMoreListener loadMoreListener = new ListAdapterListener.LoadMoreListener() {
		@Override public void onLoadMore() {
			// The last link's score is the load-more cursor, and an empty list sends 0.
			if (links.size() >= 0) {
				layoutManager.e(links.size());
				adapter.updateFooter();
			}
			EventLogger.onEvent("LoadMore", categoryInfo.getType().getName());
			double score = 0;
			if (links != null && links.size() > 0) {
				score = links.get(links.size() - 1).getScore();
			}
			presenter.loadLinks(score, 0);
		}
	};

	/**
	 * For types 2 to 5, the activity's handleError can claim the error and suppress the toast.
	 * Otherwise the server message is shown, or a fallback string by type: vote texts for 2 and 3,
	 * favorites texts for 4 and 5. Types 7 to 9 only stop the refresh spinner.
	 */
	@Override public void onOperationError(int type, int code, String msg) {
		adapter.updateFooter();
		switch (type) {
			case 2:
			case 3:
				if (getActivity() instanceof BaseActivity) {
					BaseActivity activity = (BaseActivity) getActivity();
					if (activity.handleError(activity, code)) {
						break;
					}
				}
				if (TextUtils.isEmpty(msg)) {
					if (type == 2) {
						ToastUtils.showToast(getActivity(), R.string.toast_link_voted_fail, msg);
					} else {
						ToastUtils.showToast(getActivity(), R.string.toast_link_remove_voted_fail, msg);
					}
				} else {
					ToastUtils.showToast(getActivity(), msg);
				}
				break;
			case 4:
			case 5:
				if (getActivity() instanceof BaseActivity) {
					BaseActivity activity = (BaseActivity) getActivity();
					if (activity.handleError(activity, code)) {
						break;
					}
				}
				if (TextUtils.isEmpty(msg)) {
					if (type == 4) {
						ToastUtils.showToast(getActivity(), R.string.toast_favorites_add_fail);
					} else {
						ToastUtils.showToast(getActivity(), R.string.toast_favorites_cancle_fail);
					}
				} else {
					ToastUtils.showToast(getActivity(), msg);
				}
				break;
			case 7:
			case 8:
			case 9:
				swipeRefreshLayout.stopRefresh();
				break;
			default:
				ToastUtils.showToast(getActivity(), msg);
				break;
		}
	}

	@Override public void onFavoriteResult(int what, Object object) {

		switch (what) {
			case 4:
				((BaseActivity) getActivity()).dismissProgress();
				ToastUtils.showToast(getActivity(), R.string.toast_favorites_add_favorites);
				break;
			case 5:
				((BaseActivity) getActivity()).dismissProgress();
				ToastUtils.showToast(getActivity(), R.string.toast_favorites_cancle_favorites);
				break;
			default:
				break;
		}
		// Runs for every what value, including default, and casts object to Link.
		adapter.e();
		EvneNiaApp.updateFavorite((Link) object);
	}

	/**
	 * Reports the score of the first link that is neither voted nor favorited, after resetting
	 * SubjectNotifier.
	 */
	@Override public void onLinkListLoaded(int what, ArrayList<Link> linkList, int createLinks) {
		userActionHelper.attach(adapter);
		if (linkList != null) {
			for (int i = 0; i < linkList.size(); i++) {
				Link link = linkList.get(i);
				if (link != null && !link.isVoted() && !link.isFavorited()) {
					SubjectNotifier.reset();
					SubjectNotifier.notifyScore(link.getScore());
					break;
				}
			}
			callback.onLinksLoaded();
		}
		switch (what) {
			case 0:
				if (createLinks > 0) {
					adapter.updateFooter();
				}
				// A page with fewer than 20 new links ends paging. For example, 12 shows no-more
				// and 20 shows load-more.
				if (createLinks < 20){
					adapter.showNoMore();
				} else {
					adapter.showLoadMore();
				}
				break;
			case 1:
				if (createLinks == 0) {
					adapter.updateFooter();
				} else if (createLinks > 0) {
					scheduleLoad(createLinks);
				}
				swipeRefreshLayout.stopRefresh();
				break;
			default:
				break;
		}
	}

	/**
	 * type 7 also reports the first unvoted, unfavorited score. With a total of 0, types 7 and 8
	 * stop the spinner and other types show no-more. With a positive total, type 8 stops the
	 * spinner, 7 schedules the insert and stops it, and 9 schedules the insert and sets the footer
	 * by the 20-item rule.
	 */
	@Override public void onLinksRefreshed(ArrayList<Link> linkList, int total, int type) {

		if (type == 7) {
			userActionHelper.attach(adapter);
			if (linkList != null && linkList.size() > 0) {
				for (int i = 0; i < linkList.size(); i++) {
					Link link = linkList.get(i);
					if (link != null && !link.isVoted() && !link.isFavorited()) {
						SubjectNotifier.reset();
						SubjectNotifier.notifyScore(link.getScore());
						break;
					}
				}
				callback.onLinksLoaded();
			}
		}
		if (total == 0) {
			if (type != 8 && type != 7) {
				adapter.showNoMore();
			} else {
				swipeRefreshLayout.stopRefresh();
			}
			adapter.updateFooter();
		} else if (total > 0) {
			if (type == 8) {
				adapter.e();
				swipeRefreshLayout.stopRefresh();
			} else if (type == 7) {
				scheduleLoad(total);
				swipeRefreshLayout.stopRefresh();
			} else if (type == 9) {
				scheduleLoad(total);
				if (total < 20){
					adapter.showNoMore();
				} else {
					adapter.showLoadMore();
				}
			}
		}
	}

	@Override public void onLinkListUpdated(ArrayList<Link> linkList) {
		adapter.updateFooter();
	}

	/**
	 * Posts the adapter update 100 ms later on the calling thread's looper.
	 */
	private void scheduleLoad(final int count) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				adapter.e();
				adapter.a(0, count);
			}
		}, 100);
	}

	private CTSwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;

	private View rootView;

	@Override public void onLazyLoad() {
		super.onLazyLoad();
	}

	/**
	 * rootView is inflated once per instance and reused when the view is recreated. The view
	 * lookups, image loader and presenter are rebuilt on every call, and the first load starts
	 * immediately while the spinner starts 30 ms later.
	 */
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_new_link, container, false);
		}
		swipeRefreshLayout = (CTSwipeRefreshLayout) rootView.findViewById(R.id.ct_swipe_refresh_new_link);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_new_link);
		imageLoader = new AvatarViewer(getActivity());
		userActionHelper = UserActionHelper.getInstance();
		userActionHelper.init(getActivity());
		JCVideoPlayer.setJcUserAction(userActionHelper);

		presenter = new FavoritePresenter(getActivity(), this, links);

		new Handler().postDelayed(new Runnable() {
			@Override public void run() {
				swipeRefreshLayout.startRefresh();
			}
		}, 30);
		presenter.loadLinks(0, 0);

		return rootView;
	}

	@Override public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
	}

	/**
	 * Because needCheckVideo is static, a data change seen by another instance can also trigger
	 * autoplay here.
	 */
	@Override public void onResume() {
		super.onResume();

		userActionHelper.attach(adapter);
		adapter.e();
		if (needCheckVideo) {
			needCheckVideo = false;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					autoPlayVideo(recyclerView);
				}
			}, 200);
		}
	}
}
