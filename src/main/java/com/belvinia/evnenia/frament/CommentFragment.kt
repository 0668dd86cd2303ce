/*
 * Shows a weekly comment ranking for one category index in a swipe-to-refresh list. The index
 * arrives through the arguments built by newInstance. onInitView creates a LinkPresenter set to
 * WEEK_COMMENT plus a CommentWeekAdapter, and onViewReady ties swipes to loadRankTab. onLazyLoad
 * starts a refresh while the presenter holds no comments. Presenter results return through
 * requestCallback, which redraws the list and reports completion to the RefreshController from the
 * host context.
 */
package com.belvinia.evnenia.frament

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.BaseActivity
import com.belvinia.evnenia.activity.adapter.CommentWeekAdapter
import com.belvinia.evnenia.databinding.FragmentCommentBinding
import com.belvinia.evnenia.entity.CategoryInfo
import com.belvinia.evnenia.mvp.presenter.LinkPresenter
import com.belvinia.evnenia.util.TypeUtil.RefreshState
import com.belvinia.evnenia.util.manager.ToastUtils
import callback.RequestCallback
import refresh.RefreshController

/**
 * Argument keys shared by newInstance and onCreate.
 */
private const val ARG_PARAM1: String = "param1"
private const val ARG_PARAM2: String = "param2"

class CommentFragment : BaseFragment() {
    /**
     * Stays 0 when no arguments are set or the key is missing.
     */
    private var categoryIndex: Int = 0
    private var param2: String? = null
    private var refreshCallback: RefreshController? = null
    private var adapter: CommentWeekAdapter? = null
    private var presenter: LinkPresenter? = null
    private var binding: FragmentCommentBinding? = null

    private fun getBinding(): FragmentCommentBinding {
        return binding!!
    }
	
	fun getRefreshCallback(): RefreshController? {
		return this.refreshCallback
	}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            categoryIndex = it.getInt(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : View? {
        binding = FragmentCommentBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onViewReady() {
        super.onViewReady()
        getBinding().swipeRefresh.setOnRefreshListener {
            // Needs onInitView to have created the presenter before the first swipe.
            presenter!!.loadRankTab(categoryIndex)
        }
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        // Triggers the first load only when the presenter exists and holds no comments, so
        // returning to a filled list does not reload it.
        if (presenter != null && presenter!!.comments.size == 0) {
            getBinding().swipeRefresh.startRefresh()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, getBinding throws, which is why the callbacks below reach the binding
        // through safe calls.
        binding = null
    }

    override fun onInitView() {
        super.onInitView()
        presenter = LinkPresenter(activity, requestCallback)
        presenter!!.setCategory(CategoryInfo.CateType.WEEK_COMMENT, "每周评论")
        adapter = CommentWeekAdapter(activity, getBinding().recyclerView, presenter, categoryIndex)
        getBinding().recyclerView.layoutManager = LinearLayoutManager(getActivity())
        getBinding().recyclerView.adapter = adapter
        adapter!!.removeFooter()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            refreshCallback = context as RefreshController
        } catch (ignored: ClassCastException) {
        }
    }

    /**
     * For codes 202 and 203, the host activity must be a BaseActivity; every link result needs the
     * adapter created in onInitView.
     */
    private val requestCallback: RequestCallback = object : RequestCallback {
        override fun onLinkResult(code: Int, data: Any?) {
            when (code) {
                202 -> {
                    (activity as BaseActivity?)!!.dismissLoadingDialog()
                    ToastUtils.showActivityToast(activity, R.string.favorite_done)
                }
                203 -> {
                    (activity as BaseActivity?)!!.dismissLoadingDialog()
                    ToastUtils.showActivityToast(activity, R.string.unfavorite_done)
                }
            }
            adapter!!.notifyDataSetChanged()
        }

        override fun onFailResult(code: Int, failCode: Int, reason: String?) {
            // Only codes 24 and 25 report COMPLETE; other failures leave the refresh state
            // unchanged and show nothing.
            if (code == 24 || code == 25) {
                getRefreshCallback()?.onRefreshStateChanged(RefreshState.COMPLETE)
            }
        }

        override fun setRefreshState(state: RefreshState) {
            getRefreshCallback()?.onRefreshStateChanged(state)
        }

        override fun onListResult(requestCode: Int, result: ArrayList<*>?, extra: Int) {
            // Only request code 24 stops the spinner and redraws the list, while every list result
            // reports COMPLETE.
            if (requestCode == 24) {
                binding?.swipeRefresh?.stopRefresh()
                adapter!!.notifyDataSetChanged()
            }
            getRefreshCallback()?.onRefreshStateChanged(RefreshState.COMPLETE)
        }
    }

    companion object {
        /**
         * param1 becomes categoryIndex, and param2 is stored as given, even if null.
         */
        fun newInstance(param1: Int, param2: String?) =
            CommentFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
