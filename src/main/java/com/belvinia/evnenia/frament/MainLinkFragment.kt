/*
 * Shows a pull-to-refresh list of links whose data and paging live in the presenter. Refresh, long
 * refresh and load-more all call presenter.loadRecommendPull with a time cursor and a mode, and
 * the results come back through onDataLoaded as integer codes. As each row attaches, it may mark
 * stats, show the last-watched guide popup or dialog, or pull unread extra links. EventBus events
 * and calls to onPause2 both feed messageHandler, which scrolls to the top and starts either an
 * extra push or a full refresh. EventBus is registered in onInitView and unregistered in
 * onDestroyView.
 */
package com.belvinia.evnenia.frament

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import app.popup.CountdownPopupWindow
import app.analytics.EventLogger
import com.belvinia.evnenia.view.CustomToast
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.adapter.GetMoreAdapter
import com.belvinia.evnenia.activity.adapter.HeaderAndFooterAdapter
import com.belvinia.evnenia.activity.adapter.LinkViewHolder
import com.belvinia.evnenia.activity.adapter.MainLinkAdapter
import com.belvinia.evnenia.api.SettingApi
import com.belvinia.evnenia.entity.CategoryInfo
import com.belvinia.evnenia.entity.Link
import com.belvinia.evnenia.util.StatusBarUtil
import com.belvinia.evnenia.util.TypeUtil.RefreshState
import com.belvinia.evnenia.util.UiUtils
import com.belvinia.evnenia.util.manager.MyEvent
import com.belvinia.evnenia.view.CTSwipeRefreshLayout
import com.belvinia.evnenia.view.dialog.GudieDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 链接列表页
 */
class MainLinkFragment : BaseLinkFragment() {
    private var categoryInfo: CategoryInfo? = null
    private var guidePopup: CountdownPopupWindow? = null
    /**
     * Time of the first onPause2 call in a press sequence; 0 means no sequence is open, and
     * messageHandler sets it back to 0 after it runs.
     */
    private var firstEnterTime: Long = 0
    /**
     * Time of a later onPause2 call in the same sequence; it is compared with firstEnterTime to
     * detect a quick second press.
     */
    private var lastEnterTime: Long = 0
    /**
     * The long refresh pulls with mode 1, while onRefresh and onLoadMore use mode 0. Both refresh
     * paths first clear the has-more footer.
     */
    private val longRefreshListener = object : CTSwipeRefreshLayout.LongRefreshListener {
        override fun onLongRefresh() {
            (getAdapter() as MainLinkAdapter).resumeScrollTag()
        }

        override fun onLongRefreshFinished() {
            (getAdapter() as? HeaderAndFooterAdapter)?.setHasMore(false)
            presenter?.loadRecommendPull(0.0, 1)
        }
    }
    /**
     * what 0 starts an extra push and what 1 starts a refresh, each after scrolling to the top. It
     * does nothing while the fragment is hidden or its views are gone.
     */
    private val messageHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (isHidden || getLayoutManager() == null || getBinding().swipeRefresh == null) return
            getLayoutManager()?.scrollToPosition(0)
            when (msg.what) {
                0 -> {
                    presenter.setPullSource("按钮点击额外放送")
                    getBinding().swipeRefresh.startExtraPush()
                }
                1 -> {
                    presenter.setPullSource("点击按钮刷新")
                    getBinding().swipeRefresh.startRefresh()
                }
            }
            // Resetting both timestamps closes the press sequence, so the next onPause2 starts a
            // new one.
            firstEnterTime = 0
            lastEnterTime = 0
        }
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        EventLogger.log("1", "热榜")
        // With no links loaded yet, the extra-push animation is started. Otherwise it only checks
        // for unread items through onLoadStarted.
        if (presenter != null && presenter.links.size <= 0 && getAdapter() != null) {
            getBinding().swipeRefresh.startExtraPush()
        } else {
            onLoadStarted()
        }
    }

    override fun onLoadStarted() {
        if (isLayoutReady) presenter.checkUnreadAndRefresh()
    }

    override fun onChildAttached(view: View) {
        super.onChildAttached(view)
        try {
            if (presenter?.links?.isEmpty() == true) return
            // Acts only on rows whose adapter position lies inside presenter.links and whose tag
            // holds a LinkViewHolder with a link, so header and footer rows are skipped.
            if (getBinding().recyclerView != null && getBinding().recyclerView.getChildAdapterPosition(view) >= 0 && getBinding().recyclerView.getChildAdapterPosition(view) < presenter.links.size
                    && view.tag != null && (view.tag as LinkViewHolder).link != null) {
                if ((view.tag as LinkViewHolder).link.pool == 1) {
                    presenter.markStatsSent()
                }
                // 第 5 项出现时提示上次看到的位置
                if (getBinding().recyclerView.getChildAdapterPosition(view) == 4 && presenter.lastWatchFlag) {
                    if (guidePopup != null) {
                        // The y offset is half the display height minus the status bar and 65dp.
                        // For example, 2000px, an 80px status bar and 195px for 65dp give 1000 -
                        // 80 - 195 = 725.
                        guidePopup?.showAtLocation(activity?.window?.decorView, Gravity.CENTER, 0,
                                UiUtils.getDisplayHeightPixels(activity) / 2 - StatusBarUtil.getStatusBarHeight(activity) - UiUtils.dpToPx(activity, 65f))
                    }
                    // Either the help dialog is shown or the popup's countdown starts, never both.
                    // Clearing lastWatchFlag makes this run once per flag set.
                    if (presenter.shouldShowLastWatch(true)) {
                        val type = SettingApi.HelpType.LASTWATCH
                        val guideDialog = GudieDialog(type)
                        guideDialog.show(requireFragmentManager(), type.toString())
                    } else {
                        if (guidePopup != null) guidePopup?.startCountdown()
                    }
                    presenter.lastWatchFlag = false
                }

                // 未读的额外放送链接出现时拉取
                if (presenter.additionalLinks != null && !presenter.additionalLinks.isEmpty()
                        && !(presenter.additionalLinks[0] as Link).isReaded && !presenter.extraPending
                        && (view.tag as LinkViewHolder).link.isAdditional) {
                    presenter.pullUnreadExtra(getBinding().recyclerView.getChildAdapterPosition(view), 1)
                }
            }
        } catch (e: Exception) {
            // Any exception, such as a failed cast of view.tag, is printed and swallowed so that
            // attaching the row goes on.
            e.printStackTrace()
        }
    }

    override fun onLoadMore() {
        super.onLoadMore()
        if (presenter.links.size >= 0) {
            getLayoutManager()?.scrollToPosition(presenter.links.size)
            getAdapter()?.updateBackground()
        }
        // The cursor is time_into_pool of the last loaded link, or 0.0 when the list is empty. For
        // example, a last link with 12345 gives loadRecommendPull(12345.0, 0).
        val date: Double = if (presenter.links != null && presenter.links.size > 0) {
            val last = presenter.links[presenter.links.size - 1]
            last.time_into_pool.toDouble()
        } else 0.toDouble()
        presenter.loadRecommendPull(date, 0)
    }

    override fun onRefresh() {
        super.onRefresh()
        (getAdapter() as? HeaderAndFooterAdapter)?.setHasMore(false)
        presenter?.loadRecommendPull(0.0, 0)
    }

    override fun onDataLoaded(what: Int, status: Int) {
        super.onDataLoaded(what, status)
        if (getBinding().swipeRefresh != null && getAdapter() != null) {
            // Codes 7, 8 and 19 end the refresh animation and report COMPLETE. Code 9 resets the
            // load-more footer.
            when (what) {
                7, 8, 19 -> {
                    getBinding().swipeRefresh.finishRefresh()
                    getRefreshCallback()?.onRefreshStateChanged(RefreshState.COMPLETE)
                }
                9 -> {
                    (getAdapter() as? GetMoreAdapter)?.resetState()
                }
                // For 49, a positive status is the adapter position to reveal. The scroll waits
                // 100 ms so the list can lay out first. The early return skips the toast and
                // notifyDataSetChanged below.
                49 -> {
                    if (guidePopup != null && guidePopup!!.isShowing) {
                        guidePopup?.toggleIconAndProgress(false)
                    }
                    if (status > 0) {
                        getAdapter()?.updateBackground()
                        Handler().postDelayed({ scrollToItemSafely(status) }, 100)
                    }
                    return
                }
            }
            // The toast shows only while the setting is 1; writing -1 keeps it from showing again.
            if (what == 8 && SettingApi.getIntValue(activity, SettingApi.firstReadMore) == 1) {
                CustomToast.makeText(activity, requireActivity().resources.getString(R.string.string_more_link_loaded), 0, 0,
                        -UiUtils.getDisplayHeightPixels(activity) / 2 + UiUtils.dpToPxWithApp(StatusBarUtil.getStatusBarHeight(activity) + 15)).show()
                SettingApi.setIntValue(activity, SettingApi.firstReadMore, -1)
            }
            getAdapter()?.notifyDataSetChanged()
        }
    }

    /**
     * An item at or above the first visible row, or below the last one, is brought in with
     * scrollToPosition. A visible item is scrolled by its child's top so that it sits at the top.
     * For example, with rows 10 to 15 visible, position 12 uses child index 2.
     */
    private fun scrollToItemSafely(position: Int) {
        val firstVisiblePosition = getLayoutManager()!!.findFirstVisibleItemPosition()
        val lastVisiblePosition = getLayoutManager()!!.findLastVisibleItemPosition()
        if (position <= firstVisiblePosition) {
            getBinding().recyclerView.scrollToPosition(position)
        } else if (position <= lastVisiblePosition) {
            val top = getBinding().recyclerView.getChildAt(position - firstVisiblePosition).top
            getBinding().recyclerView.scrollBy(0, top)
        } else {
            getBinding().recyclerView.scrollToPosition(position)
        }
    }

    /**
     * Lets outside code set or clear the press timing that onPause2 and messageHandler use.
     */
    fun setFirstEnterTime(firstEnterTime: Long) {
        this.firstEnterTime = firstEnterTime
    }

    fun setLastEnterTime(lastEnterTime: Long) {
        this.lastEnterTime = lastEnterTime
    }

    override fun onViewReady() {
        super.onViewReady()
        (getAdapter() as MainLinkAdapter).setActionListener(linkActionListener)
        getBinding().swipeRefresh.setLongRefreshEnable(true)
        getBinding().swipeRefresh.setOnLongRefreshListener(longRefreshListener)
        (getAdapter() as? GetMoreAdapter)?.setLoadMoreListener(loadMoreListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Reads back the CategoryInfo stored by newInstance; it stays null when there are no
            // arguments. It is later passed to MainLinkAdapter.
            categoryInfo = requireArguments().getSerializable(ARG_CATEGORY_INFO) as CategoryInfo?
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        guidePopup?.dismiss()
        // Saves the reading position that onInitView restores through restoreLastRead.
        presenter.saveLastRead()
        // Pairs with the register call in onInitView.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: MyEvent) {
        // Removing any queued message 1 before sending a new one means only one refresh is pending
        // at a time.
        if ((event.type === MyEvent.EventType.NEED_LONG_REFRESH_LIST || event.type === MyEvent.EventType.LOG_OUT) && !isHidden) {
            messageHandler.removeMessages(1)
            messageHandler.sendEmptyMessage(1)
        } else if (event.type === MyEvent.EventType.CHANGPAGE && guidePopup != null && guidePopup!!.isShowing && isVisible) {
            // A CHANGPAGE event with non-zero data closes the guide popup, but only while the
            // popup is showing and this fragment is visible.
            if (event.data != 0 && guidePopup != null) guidePopup?.dismiss()
        } else if (event.type === MyEvent.EventType.GOTO_LASTWATCH_START_TIMER) {
            presenter.shouldShowLastWatch(false)
            if (guidePopup != null) guidePopup?.startCountdown()
        }
    }

    override fun onResume() {
        super.onResume()
        getAdapter()?.notifyDataSetChanged()
        // flag makes the visible-video playback run once. The 200 ms delay lets the list settle,
        // and the view check skips it if the view has been destroyed.
        if (flag) {
            flag = false
            Handler().postDelayed({ if (view != null) playVisibleVideo(getBinding().recyclerView) }, 200)
        }
    }

    override fun onStop() {
        super.onStop()
        guidePopup?.dismiss()
    }

    override fun onInitView() {
        super.onInitView()
        // EventBus throws if the same subscriber registers twice, and onInitView can run again for
        // a recreated view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        presenter.restoreLastRead()
        presenter.setPage("1", "热榜")
        setAdapter(MainLinkAdapter(activity, getBinding().recyclerView, presenter, categoryInfo))
        getBinding().recyclerView.itemAnimator = DefaultItemAnimator()
        getBinding().recyclerView.adapter = getAdapter()
        // The popup's action button asks the presenter for the links between, and its result comes
        // back as code 49 in onDataLoaded.
        guidePopup = CountdownPopupWindow(requireActivity(), object : CountdownPopupWindow.ActionClickListener {
            override fun onActionClick() {
                presenter.loadLinksBetween()
            }
        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // On becoming invisible after layout, the popup is closed and a launch report is sent.
        if (!isVisibleToUser && isLayoutReady) {
            guidePopup?.dismiss()
            presenter.reportLaunch()
        }
    }

    override fun onPause2() {
        super.onPause2()
        // 单击额外放送，双击刷新
        getBinding().swipeRefresh.finishRefresh()
        // Example: a first call at t=0 queues message 0 for 400 ms. A second call at t=250 gives
        // 250 < 400, so message 0 is dropped and message 1 runs after 600 ms. A call at t=500
        // comes after message 0 has run and reset the timestamps, so it starts a new sequence.
        if (firstEnterTime == 0L) {
            firstEnterTime = System.currentTimeMillis()
            messageHandler.removeMessages(0)
            messageHandler.removeMessages(1)
            messageHandler.sendEmptyMessageDelayed(0, 400)
        } else {
            lastEnterTime = System.currentTimeMillis()
        }
        if (lastEnterTime > 0 && lastEnterTime - firstEnterTime < 400) {
            messageHandler.removeMessages(0)
            messageHandler.removeMessages(1)
            messageHandler.sendEmptyMessageDelayed(1, 600)
        }
    }

    companion object {
        private const val ARG_CATEGORY_INFO = "CategoryInfo"

        @JvmStatic
        fun newInstance(categoryInfo: CategoryInfo): MainLinkFragment {
            val fragment = MainLinkFragment()
            val args = Bundle()
            args.putSerializable(ARG_CATEGORY_INFO, categoryInfo)
            fragment.arguments = args
            return fragment
        }
    }
}
