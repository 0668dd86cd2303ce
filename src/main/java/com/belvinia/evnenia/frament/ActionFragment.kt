/*
 * Shows one of a user's activity lists (published, upvoted, comments, favourite links or favourite
 * comments) in a swipe-to-refresh RecyclerView, with a login prompt when the list is empty.
 * Arguments from newInstance configure a MyActionPresenter in onCreate. onInitView then picks an
 * adapter by the presenter's listType, and the presenter reports results through
 * presenterCallback, which redraws the list, title and empty image. Favourite counts go out on the
 * default EventBus. A NEED_REFRESH_LINK_LIST event received while the fragment is showing scrolls
 * to the top and restarts the refresh.
 */
package com.belvinia.evnenia.frament

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.MyActionView
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.EvneNiaApp
import com.belvinia.evnenia.activity.adapter.ActionLinkAdapter
import com.belvinia.evnenia.activity.adapter.FavouriteComAdapter
import com.belvinia.evnenia.activity.adapter.GetMoreAdapter
import com.belvinia.evnenia.activity.adapter.MyActionCommentAdapter
import com.belvinia.evnenia.databinding.FragmentFavouriteListBinding
import com.belvinia.evnenia.databinding.LayoutUnloginBinding
import com.belvinia.evnenia.entity.PersonComment
import com.belvinia.evnenia.entity.User
import com.belvinia.evnenia.mvp.presenter.MyActionPresenter
import com.belvinia.evnenia.util.LoginDialogUtils
import com.belvinia.evnenia.util.manager.MyEvent
import com.belvinia.evnenia.util.manager.ToastUtils
import com.belvinia.evnenia.view.CTSwipeRefreshLayout
import refresh.RefreshController
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.EventBus

class ActionFragment : BaseFragment() {
    companion object {
        @JvmStatic
        fun newInstance(isMainFavourite: Boolean, isFavourite: Boolean, user: User?, type: MyActionPresenter.Type?): ActionFragment {
            val fragment = ActionFragment()
            val bundle = Bundle()
            bundle.putBoolean("isMainFavourite", isMainFavourite)
            bundle.putBoolean("isFavourite", isFavourite)
            bundle.putSerializable("user", user)
            bundle.putSerializable("actionType", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Throws once onDestroy has cleared _binding, so callbacks that arrive after that point must
     * not reach it.
     */
    private val binding get() = _binding!!
    private var _binding: FragmentFavouriteListBinding? = null
    private lateinit var unloginBinding: LayoutUnloginBinding

    private var layoutManager: LinearLayoutManager? = null
    /**
     * Holds whichever adapter onInitView chose for the list type; scrolling, load-more and notify
     * calls all go through it.
     */
    private var adapter: GetMoreAdapter? = null
    private var presenter: MyActionPresenter? = null
    private var commentListener: RefreshController? = null

    private val loadMoreListener = GetMoreAdapter.OnLoadMoreListener {
        presenter?.loadNextPage()
    }

    private val refreshListener = CTSwipeRefreshLayout.RefreshListener {
        refreshData()
    }

    private val presenterCallback: MyActionView = object : MyActionView {
        override fun showError(code: Int, requestId: Int, msg: String) {
            binding.swipeRefresh.finishRefreshing()
            when (code) {
                200, 201 -> {
                    // A true result from checkPermission ends handling here, so no toast is shown
                    // and the list is not redrawn.
                    if (this@ActionFragment.checkPermission(requestId)) return
                    if (TextUtils.isEmpty(msg)) {
                        // With no server message, requestId picks the text: 9 gets the
                        // publish-authority string and any other id the favourite-authority
                        // string.
                        ToastUtils.showActivityToast(activity, if (requestId == 9) R.string.publish_error_need_authority else R.string.favourite_error_need_authority)
                    } else {
                        ToastUtils.showActivityMessage(activity, msg)
                    }
                    this@ActionFragment.updateListView(0)
                }
                202, 203 -> {
                    if (this@ActionFragment.checkPermission(requestId)) return
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showActivityToast(activity, if (requestId == 5) R.string.comment_error_need_authority else R.string.comment_action_error_need_authority)
                    } else {
                        ToastUtils.showActivityMessage(activity, msg)
                    }
                    this@ActionFragment.updateListView(0)
                }
                else -> {
                    // Other codes only toast a non-empty message and leave the swipe state as the
                    // first line of this method set it.
                    if (this@ActionFragment.checkPermission(requestId) || TextUtils.isEmpty(msg)) return
                    ToastUtils.showActivityMessage(activity, msg)
                }
            }
        }

        override fun onActionDone(code: Int, data: Any?) {
            when (code) {
                // 403/404 and 202/203 rebroadcast the presenter's current save and comment counts
                // so that listeners can update their badges.
                403, 404 -> {
                    val saveCount = presenter?.currentUser?.save_count
                    val commentCount = presenter?.currentUser?.selfCommentsCount
                    postFavouriteCount(saveCount, commentCount)
                }
                200, 201 -> {
                    // For 200/201 only the upvote list rebuilds its count title; every code still
                    // ends with notifyDataSetChanged.
                    if (presenter?.listType == MyActionPresenter.Type.UP) {
                        updateTitle()
                    }
                }
                202, 203 -> {
                    val saveCount = presenter?.currentUser?.save_count
                    val commentCount = presenter?.currentUser?.selfCommentsCount
                    postFavouriteCount(saveCount, commentCount)
                }
            }
            adapter?.notifyDataSetChanged()
        }

        override fun onListRefreshed(code: Int, value: Int) {
            binding.swipeRefresh.finishRefreshing()
            when (code) {
                // The spinner always stops, but only codes 1, 3 and 7 redraw the list and empty
                // state.
                1, 3, 7 -> updateListView(value)
            }
        }

        override fun onTotalCount(code: Int, value: Int) {
            // Lists of published, upvoted or commented items show the count title; the two
            // favourite lists instead broadcast counts, and every type then rebuilds the title.
            if (presenter?.listType == MyActionPresenter.Type.PUBLISH || presenter?.listType == MyActionPresenter.Type.UP || presenter?.listType == MyActionPresenter.Type.COMMENT) {
                binding.titleText.visibility = View.VISIBLE
            } else if (presenter?.listType == MyActionPresenter.Type.FAVORITES || presenter?.listType == MyActionPresenter.Type.FAVORITES_COM) {
                val saveCount = presenter?.currentUser?.save_count
                val commentCount = presenter?.currentUser?.selfCommentsCount
                postFavouriteCount(saveCount, commentCount)
            }
            updateTitle()
        }

        override fun onListAppended(code: Int, value: Int) {
            // A negative value skips the redraw, but resetState still runs so the adapter can ask
            // for the next page again.
            if (value >= 0) {
                updateListView(value)
            }
            adapter?.resetState()
        }

        override fun onCommentClick(comment: PersonComment) {
            commentListener?.openReply(comment)
        }
    }

    private fun updateUnloginState() {
        if (binding.recyclerView == null) return
        // A null presenter also takes this branch, because null != true. The login prompt appears
        // only when the presenter reports an empty self list.
        if (presenter?.isSelfListEmpty() != true) {
            unloginBinding.container.visibility = View.GONE
            binding.swipeRefresh.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.VISIBLE
            // The spinner starts only if linkItems exists and has no items; a null list gives no
            // refresh.
            if (presenter?.linkItems?.size == 0) {
                binding.swipeRefresh.startRefreshing()
            }
        } else {
            unloginBinding.container.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
            binding.swipeRefresh.visibility = View.GONE
            // Clears the shared link list before notifying, so the hidden RecyclerView holds no
            // stale rows.
            presenter?.linkItems?.clear()
            adapter?.notifyDataSetChanged()
        }
    }

    private fun updateListView(size: Int) {
        val adapter = binding.recyclerView.adapter
        adapter?.notifyDataSetChanged()
        // The empty image depends on the presenter's item count, not on the size argument. Hiding
        // the title here is undone only when onTotalCount shows it again.
        if (presenter?.getItemCount() == 0) {
            binding.image.visibility = View.VISIBLE
            binding.titleText.visibility = View.GONE
        } else {
            binding.image.visibility = View.GONE
        }
    }

    fun scrollToTenth() {
        if (layoutManager == null || binding.recyclerView == null) return
        val state = RecyclerView.State()
        // With more than 11 rows, the list first jumps to row 10 so that the smooth scroll back to
        // 0 stays short. For example, from row 40 it jumps to 10 and animates only 10 rows.
        if ((adapter?.itemCount ?: 0) > 11) {
            layoutManager?.scrollToPosition(10)
        }
        layoutManager?.smoothScrollToPosition(binding.recyclerView, state, 0)
    }

    fun getLayoutManager(): LinearLayoutManager? {
        return layoutManager
    }

    fun refreshData() {
        presenter?.loadFirstPage()
    }

    fun updateTitle() {
        binding.titleText.text = presenter?.buildCountText()
    }

    fun postFavouriteCount(linkCount: Int?, commentCount: Int?) {
        val event = MyEvent().apply {
            // Null counts become 0. For example, a save_count of null and a selfCommentsCount of 3
            // post data 0 and extra 3.
            data = linkCount ?: 0
            extra = commentCount ?: 0
            type = MyEvent.EventType.REFRESH_FAVOURITE_COUNT
        }
        EventBus.getDefault().post(event)
    }

    fun setRefreshEnabled(enabled: Boolean) {
        binding.swipeRefresh.setEnabled(enabled)
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        // Sets sortKey before updateUnloginState, which may start the refresh spinner.
        presenter?.sortKey = "11"
        updateUnloginState()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that is not a RefreshController leaves commentListener null, so comment
            // clicks do nothing.
            commentListener = context as RefreshController
        } catch (e: ClassCastException) {
            // Do nothing
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments no presenter is created, and every presenter?. call in the fragment
        // does nothing.
        arguments?.let {
            val isMainFavourite = it.getBoolean("isMainFavourite")
            val isFavourite = it.getBoolean("isFavourite")
            val user = it.getSerializable("user") as User?
            val actionType = it.getSerializable("actionType") as MyActionPresenter.Type?
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
            presenter = MyActionPresenter(activity, presenterCallback).apply {
                this.listType = actionType
            }
            // hasMore comes from isMainFavourite and later gates onEvent, while refreshing comes
            // from isFavourite.
            presenter?.hasMore = isMainFavourite
            presenter?.refreshing = isFavourite
            presenter?.updateCurrentUser(user)
            if (isFavourite) {
                // The keyword depends only on isFavourite, with one fixed string for each case.
                presenter?.searchKeyword = "私藏"
            } else {
                presenter?.searchKeyword = "个人主页"
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFavouriteListBinding.inflate(inflater, container, false)
        // unloginBinding must be set here, before onInitView and updateUnloginState read it.
        unloginBinding = binding.unloginLayout

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.reloadSelf()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
       // Clearing the binding here means the binding getter throws for any callback that arrives
       // afterwards.
       _binding = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The showing flag decides whether onEvent restarts the refresh.
        presenter?.showing = !hidden
    }

    override fun onResume() {
        super.onResume()
        adapter?.notifyDataSetChanged()
    }

    override fun onInitView() {
        super.onInitView()
        unloginBinding.loginButton.setOnClickListener{
            LoginDialogUtils.showLoginDialog(activity)
        }

        layoutManager = LinearLayoutManager(EvneNiaApp.appContext, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        // Comment lists take commentItems and every other type takes linkItems; setType runs only
        // for PUBLISH, FAVORITES and UP.
        if (presenter?.listType == MyActionPresenter.Type.COMMENT) {
            val myActionCommentAdapter = MyActionCommentAdapter(activity, binding.recyclerView, presenter)
            myActionCommentAdapter.setComments(presenter?.commentItems)
            adapter = myActionCommentAdapter
        } else if (presenter?.listType == MyActionPresenter.Type.FAVORITES_COM) {
            val favouriteComAdapter = FavouriteComAdapter(activity, binding.recyclerView, presenter)
            favouriteComAdapter.setComments(presenter?.commentItems)
            adapter = favouriteComAdapter
        } else {
            val actionLinkAdapter = ActionLinkAdapter(activity, binding.recyclerView, presenter)
            if (presenter?.listType == MyActionPresenter.Type.PUBLISH) {
                actionLinkAdapter.setType(presenter?.listType)
            } else if (presenter?.listType == MyActionPresenter.Type.FAVORITES) {
                actionLinkAdapter.setType(presenter?.listType)
            } else if (presenter?.listType == MyActionPresenter.Type.UP) {
                actionLinkAdapter.setType(presenter?.listType)
            }
            actionLinkAdapter.setResults(presenter?.linkItems)
            adapter = actionLinkAdapter
        }

        binding.recyclerView.adapter = adapter
        // Attaches the load-more hook only after the adapter has been chosen, so next-page
        // requests reach this adapter.
        adapter?.setLoadMoreListener(loadMoreListener)

        binding.swipeRefresh.setOnRefreshListener(refreshListener)

        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The adapter receives false when scrolling goes idle and true while the list is
                // dragged or settling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter?.updateHasMore(false)
                } else {
                    adapter?.updateHasMore(true)
                }
            }
        })
    }

    @Subscribe
    fun onEvent(myEvent: MyEvent) {
        when (myEvent.type) {
            // Acts only for a fragment created with isMainFavourite while it is visible. It stops
            // any current refresh, goes back to the top and then starts a new refresh.
            MyEvent.EventType.NEED_REFRESH_LINK_LIST -> if (presenter?.hasMore == true && presenter?.showing == true) {
                binding.swipeRefresh.finishRefreshing()
                layoutManager?.scrollToPosition(0)
                binding.swipeRefresh.startRefreshing()
            }
            else -> {}
        }
    }
}
