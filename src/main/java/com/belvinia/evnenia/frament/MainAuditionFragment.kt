/*
 * A fragment that lists the presenter's links for page type 2. Refresh calls
 * loadRecommendOrAudition with true, and load-more calls it with false. Results come back through
 * onDataLoaded, which shows or hides an empty-state container, updates the adapter background and
 * ends the refresh. The fragment registers with the default EventBus in onInitView and unregisters
 * in onDestroyView, and a LOG_OUT event restarts the refresh. onCreate reads the arguments before
 * onInitView passes them to presenter.setPage.
 */
package com.belvinia.evnenia.frament

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.adapter.SingLinkListAdapter
import com.belvinia.evnenia.util.TypeUtil
import com.belvinia.evnenia.util.manager.MyEvent
import org.greenrobot.eventbus.EventBus
import app.analytics.EventLogger
import org.greenrobot.eventbus.Subscribe

class MainAuditionFragment : BaseLinkFragment() {

    /**
     * Read from the "param1" argument in onCreate and passed to presenter.setPage and to the
     * page-view log; it stays null when no arguments were set.
     */
    private var param1Value: String? = null

    companion object {
        /**
         * Both strings go into the arguments bundle, so a fragment recreated by the system gets
         * them back in onCreate.
         */
        fun newInstance(param1: String, param2: String): MainAuditionFragment {
            val fragment = MainAuditionFragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onLoadMore() {
        super.onLoadMore()
        presenter.loadRecommendOrAudition(false, 2)
    }

    override fun onRefresh() {
        super.onRefresh()
        presenter.loadRecommendOrAudition(true, 2)
    }

    /**
     * For type 44 the empty container shows only when count is 0, and the spinner stops and
     * COMPLETE is reported either way. For type 45 the background updates only when count > 0,
     * then the adapter state resets.
     */
    override fun onDataLoaded(type: Int, count: Int) {
        super.onDataLoaded(type, count)
        when (type) {
            44 -> {
                if (0 == count) {
                    getBinding().container.visibility = View.VISIBLE
                    getBinding().avatar.setImageResource(R.mipmap.pic_empty)
                } else {
                    getBinding().container.visibility = View.GONE
                }
                getAdapter()?.updateBackground()
                getBinding().swipeRefresh.stopRefresh()
                getRefreshCallback()?.onRefreshStateChanged(TypeUtil.RefreshState.COMPLETE)
            }
            45 -> {
                if (count > 0) {
                    getAdapter()?.updateBackground()
                }
                getAdapter()?.resetState()
            }
        }
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        EventLogger.logPageView(param1Value, title)
        // Auto-refresh runs only when the presenter holds no links, so returning to a filled page
        // keeps its items instead of reloading.
        if (presenter != null && presenter.links.size <= 0) {
            getBinding().swipeRefresh.autoRefresh()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1Value = it.getString("param1")
            title = it.getString("param2")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the guarded register in onInitView, which runs again each time the view
        // is recreated.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(myEvent: MyEvent) {
        when (myEvent.type) {
            MyEvent.EventType.LOG_OUT -> {
                // Hidden fragments are skipped. stopRefresh comes before autoRefresh so that a
                // refresh already running is restarted rather than left as is.
                if (!isHidden) {
                    getBinding().swipeRefresh.run {
                        stopRefresh()
                        autoRefresh()
                    }
                }
            }
            else -> {
                // DO NOTHING
            }
        }
    }

    override fun onInitView() {
        super.onInitView()

        // The check avoids a second registration, which EventBus would reject, when onInitView
        // runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        presenter.setPage(param1Value, title)
        // The adapter shares the presenter's links list, so whatever the presenter loads into it
        // is what the list shows.
        setAdapter(SingLinkListAdapter(this.activity, getBinding().recyclerView, presenter))
        getAdapter()?.setResults(presenter.links)
        (getAdapter() as SingLinkListAdapter).setActionListener(linkActionListener)
        getBinding().recyclerView.adapter = getAdapter()
        getBinding().recyclerView.itemAnimator = DefaultItemAnimator()
        getAdapter()?.setLoadMoreListener(loadMoreListener)
    }

    /**
     * The pull source is set before autoRefresh so that the next load request carries it. The list
     * is scrolled to the top first.
     */
    override fun onPause2() {
        super.onPause2()
        getBinding().swipeRefresh.run {
            stopRefresh()
            presenter.setPullSource("点击按钮刷新")
            getLayoutManager()?.scrollToPosition(0)
            autoRefresh()
        }
    }
}
