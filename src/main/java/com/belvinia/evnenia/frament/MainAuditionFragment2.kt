/*
 * A fragment that shows presenter results in a vertical list. A refresh inserts an item at
 * position 0 and a load-more inserts one at position 1, and each insert is followed by a smooth
 * scroll to it. loadState records which insert came last. The scroll listener uses it to remove
 * the other item from both presenter and adapter once the user scrolls onto the new one. The
 * RequestCallback listener receives presenter results and forwards refresh states to the host when
 * it implements RefreshController. The view is inflated once and reused across onCreateView calls.
 */
package com.belvinia.evnenia.frament

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvinia.evnenia.activity.adapter.AuditionAdapter
import com.belvinia.evnenia.databinding.FragmentMainAudition2Binding
import com.belvinia.evnenia.mvp.presenter.LinkPresenter
import com.belvinia.evnenia.util.TypeUtil
import com.belvinia.evnenia.view.recyclerviewdivider.ScrollSpeedLinearLayoutManger
import callback.RequestCallback
import refresh.RefreshController

class MainAuditionFragment2 : BaseFragment() {

    private var param1Value: String? = null

    private var _binding: FragmentMainAudition2Binding? = null
    /**
     * Throws if read before the first onCreateView has inflated _binding.
     */
    private val binding: FragmentMainAudition2Binding
        get() = _binding!!
    /**
     * Cached so that later onCreateView calls return the same view, which keeps binding pointing
     * at the views on screen.
     */
    private var rootView: View? = null

    /**
     * lazy defers construction until first use, after listener below has been initialized. An
     * eager initializer would run first in declaration order and receive a null listener.
     */
    private val presenter by lazy {
        LinkPresenter(this.activity, this.listener)
    }

    /**
     * Set in onAttach only when the host implements RefreshController; otherwise it stays null and
     * refresh states are dropped.
     */
    var callback: RefreshController? = null

    private var adapter: AuditionAdapter? = null

    // 0: idle, 1: item inserted by refresh, 2: item inserted by load more
    var loadState = 0

    private val listener = object : RequestCallback {

        override fun setRefreshState(state: TypeUtil.RefreshState?) {
            callback?.onRefreshStateChanged(state)
        }

        // Type 44 inserts at 0, ends the pull refresh and sets loadState 1. Type 45 inserts at 1,
        // ends loading and sets loadState 2. The presenter must already hold the new item at that
        // index before notifyItemInserted.
        override fun onListResult(type: Int, links: ArrayList<*>?, count: Int) {
            when (type) {
                44 -> {
                    adapter?.notifyItemInserted(0)
                    binding.recyclerView.smoothScrollToPosition(0)
                    binding.pullRefresh.setRefreshing(false)

                    loadState = 1
                }
                45 -> {
                    adapter?.notifyItemInserted(1)
                    binding.recyclerView.smoothScrollToPosition(1)
                    binding.pullRefresh.setLoading(false)

                    loadState = 2
                }
            }
        }

        override fun onLinkResult(code: Int, result: Any?) {}

        override fun onFailResult(error: Int, code: Int, msg: String) {

        }
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1Value = it.getString("param1")
            title = it.getString("param2")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // Casting a host that does not implement RefreshController throws ClassCastException.
            // It is caught, so callback stays null.
            callback = context as RefreshController?
        } catch (e: ClassCastException) {
            // ignore
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            _binding = FragmentMainAudition2Binding.inflate(inflater, container, false)
            rootView = binding.root
        }

        rootView!!.tag = 1
        return rootView
    }

    override fun onInitView() {
        super.onInitView()
        presenter.setPage(param1Value, title)
        adapter = AuditionAdapter(activity!!, presenter)

        val layoutManager = ScrollSpeedLinearLayoutManger(activity)
        layoutManager.initScrollSpeed()
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter

        // Pull-to-refresh requests with true and load requests with false, both for page type 2.
        binding.pullRefresh.setOnRefreshListener { presenter.loadRecommendOrAudition(true, 2) }
        binding.pullRefresh.setOnLoadListener { presenter.loadRecommendOrAudition(false, 2) }

        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = binding.recyclerView.layoutManager
                if (layoutManager != null && layoutManager is LinearLayoutManager) {
                    val mFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                    // With a single entry in presenter.tabs there is nothing to trim, so the state
                    // clears and the removal checks are skipped.
                    if (presenter.tabs.size == 1) {
                        loadState = 0
                        return
                    }

                    if (dy < 0) {
                        // A step of exactly one pixel upward, at position 0 after a refresh
                        // insert, drops the item at 1. For example, dy of -5 leaves loadState at 1
                        // until a -1 step arrives.
                        if (mFirstVisibleItemPosition == 0 && loadState == 1 && dy == -1) {
                            loadState = 0
                            presenter.removeTab(true)
                            adapter?.notifyItemRemoved(1)
                        }
                    } else {
                        // The mirror case: after a load-more, a one-pixel downward step with
                        // position 1 first visible removes the item at 0. The remaining item then
                        // becomes position 0.
                        if (mFirstVisibleItemPosition == 1 && loadState == 2 && dy == 1) {
                            loadState = 0
                            presenter.removeTab(false)
                            adapter?.notifyItemRemoved(0)
                        }
                    }

                }

            }
        })
    }

    companion object

}
