/*
 * Hosts a vertical list of links with swipe-to-refresh and inline video playback, with open hooks
 * for subclasses to override. Results from the lazily created LinkPresenter come back through
 * requestListener, which shows toasts, passes refresh states to the RefreshController taken from
 * the host context, and forwards list results and errors to onDataLoaded and onRequestError.
 * onCreateView inflates the binding once, onInitView installs the layout manager, and onViewReady
 * wires the refresh, scroll and child-attach listeners. When scrolling goes idle, and at throttled
 * points during a scroll, playVisibleVideo runs again. A row leaving the screen mid-scroll stops
 * the current video if it belongs to that row's link.
 */
package com.belvinia.evnenia.frament

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import cn.jzvd.VideoInfo
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.BaseActivity
import com.belvinia.evnenia.activity.adapter.GetMoreAdapter
import com.belvinia.evnenia.activity.search.BaseResultAdapter
import com.belvinia.evnenia.databinding.FragmentBaseLinkBinding
import com.belvinia.evnenia.databinding.LayoutUnloginBinding
import com.belvinia.evnenia.entity.Link
import com.belvinia.evnenia.entity.User
import com.belvinia.evnenia.mvp.presenter.LinkPresenter
import com.belvinia.evnenia.util.ActivityImageLoader
import com.belvinia.evnenia.util.TypeUtil.RefreshState
import com.belvinia.evnenia.util.manager.ToastUtils
import com.belvinia.evnenia.view.CTSwipeRefreshLayout
import app.user.callback.UserItemListener
import callback.RequestCallback
import refresh.RefreshController

open class BaseLinkFragment : BaseFragment() {
    /**
     * Built on first access, so the activity is read at that moment, and requestCallback, declared
     * further down, is already initialized when handed over.
     */
    private val presenterLazy = lazy { LinkPresenter(activity, requestCallback) }
    private val imageLoaderLazy = lazy { ActivityImageLoader(activity) }
    /**
     * Reads the binding on first access, so it must not be touched before onCreateView has
     * inflated it.
     */
    private val unloginLazy = lazy { getBinding().unloginLayout }

    /**
     * Becomes true only in onInitView, once the layout manager is attached to the list.
     */
    private var layoutReady = false
    private var resultAdapter: BaseResultAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var rootView: View? = null
    private var refreshCallback: RefreshController? = null
    private var binding: FragmentBaseLinkBinding? = null
    /**
     * Remembers which adapter already has the data observer, so onViewReady registers one observer
     * per adapter.
     */
    private var observedAdapter: BaseResultAdapter? = null

    val presenter: LinkPresenter
        get() = presenterLazy.value

    val loadMoreListener = GetMoreAdapter.OnLoadMoreListener {
        onLoadMore()
    }
    /**
     * Turns off the adapter's has-more state before handing the reload to the subclass.
     */
    private val refreshListener = CTSwipeRefreshLayout.RefreshListener {
        resultAdapter?.setHasMore(false)
        onRefresh()
    }
    private val recyclerScrollListener = object : RecyclerView.OnScrollListener() {
        // Idle scrolling clears updateHasMore and starts the visible video; dragging or settling
        // sets updateHasMore to true.
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                getAdapter()?.updateHasMore(false)
                playVisibleVideo(recyclerView)
            } else {
                getAdapter()?.updateHasMore(true)
            }
            super.onScrollStateChanged(recyclerView, newState)
        }
		
		override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
			super.onScrolled(recyclerView, dx, dy)
			// Scroll events are ignored while the fragment is not resumed.
			if (!isResumed) return
			updateScrollState() // 捕获滚动状态
		}
	}
	
    /**
     * Stores the last and first visible positions in counter and index and their span in
     * itemCount, e.g. first 3 and last 7 give 5. It then posts playVisibleVideo 200 ms later, at
     * most once every 500 ms, unless flag (set by the adapter observer) forces a post now. The
     * posted task checks binding, so a destroyed view skips it.
     */
    @Synchronized
    fun updateScrollState() {
        if (getBinding().recyclerView == null || layoutManager == null) {
            return
        }
        counter = layoutManager!!.findLastVisibleItemPosition()
        index = layoutManager!!.findFirstVisibleItemPosition()
        itemCount = counter - index + 1
        val currentTime = System.currentTimeMillis()
        // Example: with startTime 1000, a scroll at 1400 posts nothing, while one at 1600 posts
        // and moves startTime to 1600.
        if (flag || (currentTime - startTime) > 500L) {
            startTime = currentTime
            flag = false
            Handler().postDelayed({
                if (binding != null) refreshVisibleItems(this@BaseLinkFragment)
            }, 200)
        }
    }

    /**
     * Handles row actions: a user action blocks the user and a removal deletes the link, both only
     * for positions inside presenter.links. Selecting a position passes it straight to
     * setReadLater.
     */
    val linkActionListener: UserItemListener = object : UserItemListener {
        override fun onUserAction(user: User, position: Int) {
            if (position < 0 || position >= presenter.links.size) return
            updateItemAt(position, user, true)
        }

        override fun onPositionSelected(position: Int) {
            presenter.setReadLater(position, true)
        }

        override fun onPositionRemoved(position: Int) {
            if (position < 0 || position >= presenter.links.size) return
            updateItemAt(position, null, false)
        }

        private fun updateItemAt(position: Int, user: User?, addToBlock: Boolean) {
            // If the removed item carries isShowMore and the item above is additional, the flag
            // moves up so the marker survives the removal.
            if ((presenter.links[position] as Link).isShowMore && position > 0 && (presenter.links[position - 1] as Link).isAdditional) {
                (presenter.links[position - 1] as Link).isShowMore = true
            }
            // With no adapter set, this returns before the presenter is called, so nothing is
            // blocked or deleted.
            if (getAdapter() == null) return
            getAdapter()?.notifyItemRemoved(position)
            getAdapter()?.notifyItemChanged(position)
            if (addToBlock) {
                // Only onUserAction passes true here, and it always supplies a user.
                presenter.blockUser(user!!, position)
            } else {
                presenter.deleteLink(presenter.links[position] as Link, position)
            }
        }
    }

    open fun onChildAttached(view: View) {
    }

    open fun onChildDetached(view: View) {
    }
	
	/**
	 * Child attach events reach onChildAttached only for views that have an adapter position. On
	 * detach, onChildDetached runs first. Then, while the list is still scrolling, all videos are
	 * released if the current video's id matches the detached row's link id. A detach while idle
	 * leaves playback alone.
	 */
	private val attachListener: RecyclerView.OnChildAttachStateChangeListener = object : RecyclerView.OnChildAttachStateChangeListener {
		override fun onChildViewAttachedToWindow(view: View) {
			if (getBinding().recyclerView != null && getBinding().recyclerView.getChildAdapterPosition(view) != RecyclerView.NO_POSITION) {
				onChildAttached(view)
			}
		}
		
		override fun onChildViewDetachedFromWindow(view: View) {
			onChildDetached(view)
			if (getBinding().recyclerView == null || getBinding().recyclerView.getChildAdapterPosition(view) == RecyclerView.NO_POSITION) {
				return
			}
			
			val infos = presenter.links
			if (infos == null || infos.isEmpty() || getBinding().recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) return
			
			val jzvd = Jzvd.CURRENT_JZVD as JzvdStd?
			if (jzvd != null && VideoInfo.of(jzvd.jzDataSource) != null && getBinding().recyclerView.getChildAdapterPosition(view) < presenter.links.size) {
				val id = VideoInfo.of(jzvd.jzDataSource).id
				val link = presenter.links[getBinding().recyclerView.getChildAdapterPosition(view)] as Link
				if (id == link.id) {
					Jzvd.releaseAllVideos()
				}
			}
		}
	}

    fun getAdapter(): BaseResultAdapter? {
        return resultAdapter
    }

    /**
     * Throws when binding is null, i.e. before onCreateView or after onDestroy; subclasses may
     * override it.
     */
    protected open fun getBinding(): FragmentBaseLinkBinding {
        return binding!!
    }

	val requestCallback: RequestCallback
		get() = requestListener
	
    /**
     * Success codes 202 and 203 close the loading dialog and show the favorite or unfavorite
     * toast, and every link result redraws the list.
     */
    private val requestListener: RequestCallback = object : RequestCallback {
        override fun onLinkResult(code: Int, data: Any?) {
            when (code) {
                202 -> {
                    (activity as? BaseActivity)?.dismissLoadingDialog()
                    ToastUtils.showActivityToast(activity, R.string.favorite_done)
                }
                203 -> {
                    (activity as? BaseActivity)?.dismissLoadingDialog()
                    ToastUtils.showActivityToast(activity, R.string.unfavorite_done)
                }
            }
            getAdapter()?.notifyDataSetChanged()
        }

        override fun setRefreshState(state: RefreshState?) {
            getRefreshCallback()?.onRefreshStateChanged(state)
        }

        override fun onListResult(requestCode: Int, result: ArrayList<*>?, extra: Int) {
            this@BaseLinkFragment.onDataLoaded(requestCode, extra)
        }

        // Stops the spinner and resets the adapter first. If a BaseActivity handles failCode, it
        // returns with no toast and no onRequestError call.
        override fun onFailResult(code: Int, failCode: Int, reason: String) {
            binding?.swipeRefresh?.stopRefresh()
            getAdapter()?.resetState()
            if (activity is BaseActivity) {
                val baseActivity = activity as BaseActivity?
                if (baseActivity!!.handleSpecialCode(baseActivity, failCode)) {
                    return
                }
            }
            // Codes 200–203 fall back to a string resource when reason is empty; for example, 202
            // with "" shows favorite_fail. Other codes show reason directly.
            when (code) {
				0, 1, 30,
				7, 8, 9, 10, 11 -> ToastUtils.showToastText(activity, reason)
				200, 201, 202, 203 ->
					if (TextUtils.isEmpty(reason)) {
						when (code) {
							200 -> ToastUtils.showActivityToast(activity, R.string.vote_fail)
							201 -> ToastUtils.showActivityToast(activity, R.string.unvote_fail_old)
							202 -> ToastUtils.showActivityToast(activity, R.string.favorite_fail)
							203 -> ToastUtils.showActivityToast(activity, R.string.unfavorite_fail)
						}
					} else {
						ToastUtils.showActivityMessage(activity, reason)
					}
				else -> ToastUtils.showActivityMessage(activity, reason)
			}
            this@BaseLinkFragment.onRequestError(code, failCode, reason)
        }
    }

    private fun refreshVisibleItems(fragment: BaseLinkFragment) {
        fragment.playVisibleVideo(fragment.getBinding().recyclerView)
    }

	protected open val unloginBinding: LayoutUnloginBinding
		get() = unloginLazy.value
    /**
     * Hooks for subclasses; all do nothing by default.
     */
    open fun onRequestError(code: Int, failCode: Int, reason: String) {}
    open fun onDataLoaded(requestCode: Int, count: Int) {}
    open fun onLoadMore() {}
    open fun onRefresh() {}
    open fun onLoadStarted() {}

	fun getLayoutManager(): LinearLayoutManager? {
		return this.layoutManager
	}
	
	val isLayoutReady: Boolean
		get() = layoutReady
	
	fun getRefreshCallback(): RefreshController? {
		return this.refreshCallback
	}
	
	fun getRootView(): View? {
		return this.rootView
	}
	
	fun setAdapter(adapter: BaseResultAdapter?) {
		resultAdapter = adapter
	}
	
	open fun initViews() {
		// Overridden by subclasses
	}
	
	override fun onViewReady() {
		super.onViewReady()
		getBinding().swipeRefresh.setOnRefreshListener(refreshListener)
		// Removing before adding keeps repeated onViewReady calls from stacking duplicate
		// listeners.
		getBinding().recyclerView.removeOnScrollListener(recyclerScrollListener)
		getBinding().recyclerView.addOnScrollListener(recyclerScrollListener)
		// The observer is registered only if setAdapter was called before onViewReady, once per
		// adapter. It sets flag so the next scroll posts at once.
		if (resultAdapter != null && resultAdapter !== observedAdapter) {
			observedAdapter = resultAdapter
			resultAdapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
				override fun onChanged() {
					super.onChanged()
					flag = true
				}
			})
		}
		getBinding().recyclerView.removeOnChildAttachStateChangeListener(attachListener)
		getBinding().recyclerView.addOnChildAttachStateChangeListener(attachListener)
	}
	
	override fun onAttach(context: Context) {
		super.onAttach(context)
		try {
			// The controller is kept only when the host context implements it; otherwise it stays
			// null and refresh-state calls are skipped.
			refreshCallback = context as RefreshController
		} catch (ignored: ClassCastException) {
		}
		parentFragment
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
        // Inflates only once per fragment instance and reuses the same root on later calls, but
        // initViews runs on every call.
        if (rootView == null) {
            binding = FragmentBaseLinkBinding.inflate(inflater, container, false)
            rootView = getBinding().root
        }
        initViews()
        return rootView
    }

    override fun onDestroy() {
        // Stops the spinner while the binding is still present; after this, getBinding throws.
        getBinding().swipeRefresh.stopRefresh()
        binding = null
        super.onDestroy()
    }

	override fun onInitView() {
        super.onInitView()
        // Until this runs, layoutManager is null, and updateScrollState returns without doing
        // anything.
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        getBinding().recyclerView.layoutManager = layoutManager
        layoutReady = true
    }
}
