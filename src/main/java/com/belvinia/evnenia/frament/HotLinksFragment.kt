/*
 * Shows hot links chosen by clickType and an optional rangeType from the arguments; both are
 * forwarded to the presenter's load and load-more calls. Refresh completions (types 6, 14, 25, 28
 * and 30) stop the spinner and report COMPLETE to any refresh callback, while type 29 resets the
 * load-more footer. Paging is enabled only for click types "32" and "31"; for other types the
 * footer is removed, so the list is a single page.
 */
package com.belvinia.evnenia.frament

import android.os.Bundle
import app.analytics.EventLogger
import com.belvinia.evnenia.activity.adapter.BaseLinkAdapter
import com.belvinia.evnenia.activity.adapter.GetMoreAdapter
import com.belvinia.evnenia.activity.search.BaseResultAdapter
import com.belvinia.evnenia.util.TypeUtil.RefreshState

class HotLinksFragment : BaseLinkFragment() {
    private var clickType: String? = null
    /**
     * Null unless created through newInstanceWithRange; it is passed to the presenter as is.
     */
    private var rangeType: String? = null

    public override fun onDataLoaded(type: Int, count: Int) {
        super.onDataLoaded(type, count)
        when (type) {
            6, 14, 25, 28, 30 -> {
                (getAdapter() as BaseResultAdapter?)?.updateBackground()
                getBinding().swipeRefresh.finishRefresh()
                // The refresh callback is optional, so COMPLETE is sent only when one has been
                // set.
                if (getRefreshCallback() != null) {
                    getRefreshCallback()!!.onRefreshStateChanged(
                        RefreshState.COMPLETE
                    )
                }
            }

            29 -> {
                (getAdapter() as BaseResultAdapter?)?.updateBackground()
                (getAdapter() as GetMoreAdapter?)?.resetState()
            }
        }
    }

    override fun onLoadMore() {
        super.onLoadMore()
        presenter!!.loadMoreByTypeWithArg(clickType, rangeType)
    }

    override fun onRefresh() {
        super.onRefresh()
        presenter!!.loadPageByTypeWithArg(clickType, rangeType)
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        EventLogger.logPageShow(
            clickType,
            title
        )
        // Auto-refreshes only when no links are loaded; later shows keep the loaded list.
        if (presenter != null && presenter!!.links.size <= 0) {
            getBinding().swipeRefresh.autoRefresh()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arge = arguments
        if (arge != null) {
            clickType = arge.getString("CTClickType")
            title = arge.getString("PageName")
            rangeType = arge.getString("RangeType")
        }
    }

    override fun onInitView() {
        super.onInitView()
        presenter!!.setPage(clickType, title)
        setAdapter(BaseLinkAdapter(activity, getBinding().recyclerView, presenter))
        getBinding().recyclerView.setAdapter(getAdapter())
        if ((clickType == "32") || (clickType == "31")) {
            (getAdapter() as GetMoreAdapter?)?.setLoadMoreListener(loadMoreListener)
        } else {
            (getAdapter() as GetMoreAdapter?)?.removeFooter()
        }
    }

    /**
     * A simple [Fragment] subclass.
     * Use the [HotLinksFragment.newInstance] factory method to
     * create an instance of this fragment.
     */
    companion object {
        /**
         * Creates a new instance of HotLinksFragment.
         */
        @JvmStatic
        fun newInstance(clickType: String, pageName: String): HotLinksFragment {
            val fragment = HotLinksFragment()
            val args = Bundle()
            args.putString("CTClickType", clickType)
            args.putString("PageName", pageName)
            fragment.arguments = args
            return fragment
        }

        /**
         * Same as newInstance but also stores the RangeType argument that onCreate reads into
         * rangeType.
         */
        @JvmStatic
        fun newInstanceWithRange(clickType: String, pageName: String, rangeType: String): HotLinksFragment {
            val fragment = HotLinksFragment()
            val args = Bundle()
            args.putString("CTClickType", clickType)
            args.putString("PageName", pageName)
            args.putString("RangeType", rangeType)
            fragment.arguments = args
            return fragment
        }
    }
}
