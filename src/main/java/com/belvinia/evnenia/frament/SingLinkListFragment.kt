/*
 * Shows a link list for one page, identified by a page id and title that onCreate reads from the
 * fragment arguments, and drives its presenter through refresh and load-more. onRefresh and
 * onLoadMore pass the page id to the presenter, and results come back through onDataLoaded, which
 * updates the adapter and the swipe-refresh state. onCreate must run before onInitView so that
 * pageId and title are set when the presenter and adapter are configured. The fragment registers
 * on the event bus in onInitView and unregisters in onDestroyView.
 */
package com.belvinia.evnenia.frament

import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import com.belvinia.evnenia.activity.adapter.SingLinkListAdapter
import com.belvinia.evnenia.util.TypeUtil.RefreshState
import com.belvinia.evnenia.util.manager.MyEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.EventBus
import app.analytics.EventLogger

class SingLinkListFragment : BaseLinkFragment() {

    /**
     * Set in onCreate from the arguments; it stays null when the fragment was built without
     * create, and that null is then passed to the presenter and the logger.
     */
    private var pageId: String? = null

    /**
     * Syncs the read position only once the base class reports the layout ready; otherwise it does
     * nothing.
     */
    override fun onLoadStarted() {
        if (isLayoutReady) {
            presenter.syncReadPosition()
        }
    }

    override fun onLoadMore() {
        super.onLoadMore()
        presenter.loadMoreByType(pageId)
    }

    override fun onRefresh() {
        super.onRefresh()
        presenter.loadPageByType(pageId)
    }

    override fun onDataLoaded(code: Int, size: Int) {
        super.onDataLoaded(code, size)
        // Codes 27 and 35 update the adapter background only when items arrived, and always reset
        // the adapter state. Codes 26 and 34 update the background, stop the spinner and report
        // COMPLETE to the refresh callback. Any other code gets only the base handling.
        if (code == 27 || code == 35) {
            if (size > 0) {
                getAdapter()?.updateBackground()
            }
            getAdapter()?.resetState()
        } else if (code == 26 || code == 34) {
            getAdapter()?.updateBackground()
            getBinding().swipeRefresh.stopRefreshing()
            getRefreshCallback()?.onRefreshStateChanged(RefreshState.COMPLETE)
        }
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        // An empty link list starts the swipe-refresh, and a filled one only syncs the read
        // position through onLoadStarted.
        if (presenter != null && presenter.links.isEmpty()) {
            getBinding().swipeRefresh.startRefreshing()
        } else {
            onLoadStarted()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            pageId = this.getString(ARG_PARAM1)
            title = this.getString(ARG_PARAM2)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onInitView, so events stop reaching this fragment once
        // its view is gone.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: MyEvent) {
        when (event.type) {
            // Acts only while this fragment is visible and its title equals the fixed string.
            // Stopping before starting restarts the spinner even if a refresh was already running.
            MyEvent.EventType.LOG_OUT -> if (!isHidden && title.equals("人类")) {
                getBinding().swipeRefresh.stopRefreshing()
                getBinding().swipeRefresh.startRefreshing()
            }
            else -> {}
        }
    }

    override fun onResume() {
        super.onResume()
        EventLogger.logPage(pageId, title)
    }

    override fun onInitView() {
        super.onInitView()
        // The check keeps a second onInitView on the same instance from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Hands the page id and title from onCreate to the presenter before the adapter is built
        // around that presenter.
        presenter.setPage(pageId, title)
        setAdapter(SingLinkListAdapter(activity, getBinding().recyclerView, presenter))
        // The adapter gets the presenter's links list and is then cast to SingLinkListAdapter to
        // attach the action listener; the cast holds because setAdapter was just given that type.
        getAdapter().apply {
            this?.setResults(presenter.links)
            (this as SingLinkListAdapter).setActionListener(linkActionListener)
        }
        getBinding().recyclerView.adapter = getAdapter()
        getBinding().recyclerView.itemAnimator = DefaultItemAnimator()
        getAdapter()?.setLoadMoreListener(loadMoreListener)
    }

    /**
     * Resets the list for a manual refresh: it stops any running refresh, tags the pull source
     * with the fixed label, scrolls to the top and starts the spinner again.
     */
    override fun onPause2() {
        super.onPause2()
        getBinding().swipeRefresh.stopRefreshing()
        presenter.setPullSource("点击按钮刷新")
        getLayoutManager()?.scrollToPosition(0)
        getBinding().swipeRefresh.startRefreshing()
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param pageId Parameter 1.
         * @param title  Parameter 2.
         * @return A new instance of fragment SingLinkListFragment.
         */
        fun create(pageId: String, title: String): SingLinkListFragment {
            // The values go into the arguments bundle, which survives the fragment being
            // recreated, and onCreate reads them back under the same keys.
            val fragment = SingLinkListFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, pageId)
            args.putString(ARG_PARAM2, title)
            fragment.arguments = args
            return fragment
        }
    }
}
