/*
 * Shows the followed-section link feed in a swipe-to-refresh list, or a login prompt when
 * UserSettings holds no access token. Refresh and load-more go to the presenter with
 * PageType.SECTION_FOLLOW and SortType.CREATE. The presenter's onDataLoaded type codes decide the
 * next step: type 42 updates the followed list, type 43 fills a recommended-topic header, and type
 * 40 redraws after more items arrive. An empty followed list makes the presenter call
 * followSection(FollowType.BROWSE), whose result can install that header. EventBus events for
 * login, logout, follow changes and refresh requests re-run the login check or schedule a
 * scroll-to-top refresh; registration happens in onInitView and removal in onDestroy.
 */
package com.belvinia.evnenia.frament

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.analytics.EventLogger
import org.greenrobot.eventbus.EventBus
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.SectionActivity
import com.belvinia.evnenia.activity.SectionsActivity
import com.belvinia.evnenia.activity.adapter.GetMoreAdapter
import com.belvinia.evnenia.activity.adapter.HeaderAndFooterAdapter
import com.belvinia.evnenia.activity.adapter.SectionLinkAdapter
import com.belvinia.evnenia.entity.Topic
import com.belvinia.evnenia.util.LoginDialogUtils
import com.belvinia.evnenia.util.TypeUtil.FollowType
import com.belvinia.evnenia.util.TypeUtil.PageType
import com.belvinia.evnenia.util.TypeUtil.SortType
import com.belvinia.evnenia.util.manager.MyEvent
import com.belvinia.evnenia.util.manager.MyEvent.EventType
import com.belvinia.evnenia.util.manager.ToastUtils
import com.belvinia.evnenia.view.img.OperationListView
import org.greenrobot.eventbus.Subscribe
import app.chat.db.UserSettings

class FollowedFragment : BaseLinkFragment() {
    /**
     * Set in onResume and cleared in onPause, so the delayed refresh only runs while the fragment
     * is in the foreground.
     */
    private var resumed = false
    private var clickType: String? = null
    /**
     * Header holding recommended topics; built once in initHeaderView and attached to the adapter
     * only when type 43 reports a nonzero count.
     */
    private var headerView: LinearLayout? = null
    private var topics: MutableList<Topic> = ArrayList<Topic>()
    private var operationView: OperationListView<Topic>? = null
    /**
     * Receives the delayed message posted for REFRESH_MAIN_SECTION; if the fragment is hidden,
     * paused or has no layout manager when it fires, the refresh is dropped rather than retried.
     */
    private val refreshHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (!isHidden && resumed && getLayoutManager() != null) {
                getLayoutManager()?.scrollToPosition(0)
                getBinding().swipeRefresh.autoRefresh()
            }
        }
    }

    companion object {
        /**
         * Creates a new instance of FollowedFragment.
         */
        @JvmStatic
        fun newInstance(clickType: String, pageName: String): FollowedFragment {
            val fragment = FollowedFragment()
            val args = Bundle()
            args.putString("CTClickType", clickType)
            args.putString("PageName", pageName)
            fragment.arguments = args
            return fragment
        }
    }

    private fun initHeaderView() {
        // Inflated with a null parent, so explicit layout params are set next to make the header
        // span the full RecyclerView width.
        headerView = layoutInflater.inflate(R.layout.view_followed_link_header, null) as LinearLayout
        headerView!!.setLayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        headerView!!.setPadding(0, 0, 0, 0)
        operationView = headerView!!.findViewById(R.id.opView)
        headerView!!.findViewById<View>(R.id.tv_all_section)!!.setOnClickListener(View.OnClickListener { view: View? ->
            SectionsActivity.startAllSections(
                requireActivity(),
                title
            )
        })
        (headerView!!.findViewById<View>(R.id.tv_hot_topic_title) as TextView).setText(R.string.recommend_topic)
        (headerView!!.findViewById<View>(R.id.tv_hot_link_title) as TextView).setText(R.string.hot_discussion)
        headerView!!.findViewById<View>(R.id.topicViewSplit)!!.visibility = View.VISIBLE
        // The all-sections link is wired above but made INVISIBLE, so it keeps its space in the
        // header without being shown.
        headerView!!.findViewById<View>(R.id.tv_all_section)!!.visibility = View.INVISIBLE
        // Tapping a topic opens its SectionActivity, passing this page's title.
        operationView!!.setOnClickOperation { topic: Any? -> SectionActivity.start(activity, topic as Topic?, title) }
        operationView!!.setImageShowType(0)
        operationView!!.setShowTitle(true)
    }

    /**
     * With forceUpdate false, a logged-in user gets a refresh only when no links are loaded (the
     * lazy-load case); with true, the list reloads even when it is already filled.
     */
    private fun updateLoginState(forceUpdate: Boolean) {
        if (TextUtils.isEmpty(UserSettings.getInstanceLazy().accessToken)) {
            unloginBinding.root.visibility = View.VISIBLE
            getBinding().recyclerView.visibility = View.GONE
            getBinding().swipeRefresh.visibility = View.GONE
            // Logged out: cached links are cleared and the adapter redrawn, so the list is empty
            // when it becomes visible again.
            presenter!!.links.clear()
            if (getAdapter() != null) {
                getAdapter()!!.notifyDataSetChanged()
            }
        } else {
            unloginBinding.root.visibility = View.GONE
            getBinding().swipeRefresh.visibility = View.VISIBLE
            getBinding().recyclerView.visibility = View.VISIBLE
            if (presenter!!.links.size == 0 || forceUpdate) {
                getBinding().swipeRefresh.autoRefresh()
            }
        }
    }

    /**
     * Runs after a type 42 load. An empty result shows the empty container and action text and
     * asks for browse-type sections; a non-empty result removes the header so only followed links
     * show.
     */
    private fun updateFollowedList() {
        if (TextUtils.isEmpty(UserSettings.getInstanceLazy().accessToken)) {
            unloginBinding.root.visibility = View.VISIBLE
            getBinding().recyclerView.visibility = View.GONE
            presenter!!.links.clear()
            if (getAdapter() != null) {
                getAdapter()!!.notifyDataSetChanged()
            }
        } else {
            getBinding().container!!.visibility = if (presenter!!.links.size == 0) View.VISIBLE else View.GONE
            getBinding().actionText!!.visibility = if (presenter!!.links.size == 0) View.VISIBLE else View.GONE
            if (presenter!!.links.size == 0) {
                presenter!!.followSection(FollowType.BROWSE)
            } else {
                (getAdapter() as HeaderAndFooterAdapter?)?.setHeaderView(null)
            }
            // Posts FOLLOW_SECTION with true when at least one followed link exists and false
            // otherwise, for other EventBus subscribers.
            val event = MyEvent()
            event.type = EventType.FOLLOW_SECTION
            event.data = presenter!!.links.size != 0
            EventBus.getDefault().post(event)
            unloginBinding.root.visibility = View.GONE
            getBinding().recyclerView.visibility = View.VISIBLE
            if (getAdapter() != null) {
                getAdapter()!!.notifyDataSetChanged()
            }
        }
    }

    public override fun onRequestError(
        type: Int,
        errCode: Int,
        msg: String
    ) {
        super.onRequestError(type, errCode, msg)
        // Any failed request stops the refresh spinner and resets the load-more footer, then
        // toasts the message only if it is non-empty.
        getBinding().swipeRefresh.finishRefresh()
        (getAdapter() as GetMoreAdapter?)?.resetState()
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToastText(activity, msg)
        }
    }

    override fun onLoadMore() {
        super.onLoadMore()
        // Uses the same null first argument, page type and sort as onRefresh, so paging continues
        // the same query.
        presenter!!.loadSectionMore(null, PageType.SECTION_FOLLOW, SortType.CREATE)
    }

    override fun onRefresh() {
        super.onRefresh()
        presenter!!.loadSectionLinks(null, PageType.SECTION_FOLLOW, SortType.CREATE)
    }

    public override fun onDataLoaded(
        type: Int,
        count: Int
    ) {
        super.onDataLoaded(type, count)
        when (type) {
            // Type 42: the followed links finished loading.
            42 -> {
                getBinding().swipeRefresh.finishRefresh()
                updateFollowedList()
            }
            // Type 43: recommended topics arrived; with count 0 the header is removed instead of
            // being shown empty.
            43 -> {
                getBinding().swipeRefresh.finishRefresh()
                if (count > 0) {
                    // showOperations takes an ArrayList, so presenter.topics is cast to one here.
                    val list = presenter!!.topics as ArrayList<Topic>
                    operationView?.showOperations(list)
                    (getAdapter() as HeaderAndFooterAdapter?)?.setHeaderView(headerView)
                    if (getAdapter() != null) {
                        getAdapter()!!.notifyDataSetChanged()
                    }
                } else {
                    (getAdapter() as HeaderAndFooterAdapter?)?.setHeaderView(null)
                }
            }
            // Type 40: a further page arrived; resetting the footer lets the next scroll trigger
            // another load.
            40 -> {
                if (getAdapter() != null) {
                    getAdapter()!!.notifyDataSetChanged()
                }
                (getAdapter() as GetMoreAdapter?)?.resetState()
            }
        }
    }

    override fun initViews() {
        super.initViews()
        getRootView()!!.setTag(0)
    }

    override fun onViewReady() {
        super.onViewReady()
        unloginBinding.loginButton.setOnClickListener(View.OnClickListener { view: View? ->
            LoginDialogUtils.showLoginDialog(
                activity
            )
        })
        // The empty-state action text opens the hot-section list, passing a fixed page name
        // string.
        getBinding().actionText!!.setOnClickListener(View.OnClickListener {
            SectionsActivity.startWithType(
                requireActivity(),
                FollowType.HOT_SECTION,
                "发现话题-推荐话题"
            )
        })
    }

    /**
     * Logs the page view on each lazy load, then refreshes only if logged in with no links loaded
     * yet.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        EventLogger.logPageShow(
            clickType,
            title
        )
        updateLoginState(false)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            clickType = requireArguments().getString("CTClickType")
            // title is inherited; setting it here, before onInitView, gives setPage and the header
            // click handlers the page name.
            title = requireArguments().getString("PageName")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    public fun onEvent(event: MyEvent) {
        // Login, logout and follow changes force a reload, so the list matches the current account
        // and its follows.
        if (event.type === EventType.LOG_OUT || event.type === EventType.LOG_IN) {
            updateLoginState(true)
        } else if (event.type === EventType.SECTION_FOLLOW) {
            updateLoginState(true)
        } else if (event.type === EventType.REFRESH_MAIN_SECTION) {
            if (presenter != null && getBinding().swipeRefresh != null) {
                // The 100 ms delayed message hands the scroll-to-top refresh to refreshHandler,
                // which rechecks visibility and resume state when it runs.
                refreshHandler.sendEmptyMessageDelayed(0, 100)
            }
        } else if (event.type === EventType.REFRESH_SECTION_BROWSE) {
            // Refreshes only when nothing is loaded and the fragment is visible, so a filled or
            // off-screen list is left alone.
            if (presenter!!.links.size == 0 && isVisible) {
                updateLoginState(true)
            }
        }
    }

    public override fun onPause() {
        super.onPause()
        resumed = false
    }

    public override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onInitView() {
        super.onInitView()
        // The isRegistered check keeps EventBus from throwing on a second register if onInitView
        // runs again for this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        presenter!!.setPage(clickType, title)
        // The adapter is set before the load-more listener is attached, since that and later
        // header changes reach it through getAdapter().
        setAdapter(SectionLinkAdapter(activity, getBinding().recyclerView, presenter, PageType.SECTION_FOLLOW))
        getBinding().recyclerView.setHasFixedSize(true)
        getBinding().recyclerView.setAdapter(getAdapter())
        (getAdapter() as GetMoreAdapter?)?.setLoadMoreListener(loadMoreListener)
        initHeaderView()
    }
}
