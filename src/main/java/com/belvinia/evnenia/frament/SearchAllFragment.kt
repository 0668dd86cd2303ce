/*
 * Shows the combined search results tab: a header holding horizontal user and section lists,
 * placed above a vertical list of links. Results come from a SearchManager. onLazyLoad takes it
 * from the SearchActivity, and a SEARCH_SUCCESS event delivers it while the tab is visible.
 * updateResults then loads it into the three adapters and shows or hides each block. onInitView
 * has to run first, because it creates the link adapter, the header and the two horizontal
 * adapters that updateResults fills. Up, save and hide actions on links go through
 * MyActionPresenter, whose callbacks in actionView show toasts and refresh the list.
 */
package com.belvinia.evnenia.frament

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.BaseActivity
import com.belvinia.evnenia.activity.EvneNiaApp
import com.belvinia.evnenia.activity.SearchActivity
import com.belvinia.evnenia.activity.SectionActivity
import com.belvinia.evnenia.activity.adapter.SearchSectionAdapter
import com.belvinia.evnenia.activity.adapter.SearchUserAdapter
import com.belvinia.evnenia.activity.search.BaseResultAdapter
import com.belvinia.evnenia.activity.search.SearchManager
import com.belvinia.evnenia.activity.search.UserAndLinkAdapter
import com.belvinia.evnenia.databinding.FragmentSearchAllBinding
import com.belvinia.evnenia.entity.Link
import com.belvinia.evnenia.entity.PersonComment
import com.belvinia.evnenia.mvp.presenter.MyActionPresenter
import com.belvinia.evnenia.util.ActivityImageLoader
import com.belvinia.evnenia.util.UiUtils
import com.belvinia.evnenia.util.manager.MyEvent
import com.belvinia.evnenia.util.manager.ToastUtils
import com.belvinia.evnenia.view.customfont.CTTextView
import callback.MyActionView
import listener.LinkActionListener
import org.greenrobot.eventbus.Subscribe
import callback.SearchHost

/**
 * newInstance supplies the arguments: searchType is stored, and pageName becomes title, which is
 * passed to all three adapters.
 */
class SearchAllFragment : BaseFragment() {
  private var mSearchType: String? = null
  private var isVisibleToUser = false
  /**
   * updateResults sets this to true. onEvent clears it when a result arrives while the tab is
   * hidden, so the next onLazyLoad reads the activity's manager again instead of returning early.
   */
  private var isSearchFinish = false
  private var imageLoader: ActivityImageLoader? = null

  private var rootView: View? = null
  private var mLayoutManager: LinearLayoutManager? = null
  /**
   * The main vertical list. The inflated header with the user and section lists is installed as
   * its header view.
   */
  private var mAdapter: BaseResultAdapter? = null
  private var mSectionAdapter: SearchSectionAdapter? = null
  private var mUserAdapter: SearchUserAdapter? = null
  private var mSearchManager: SearchManager? = null
  private var mMyActionPresenter: MyActionPresenter? = null
  private var host: SearchHost? = null
  private var _binding: FragmentSearchAllBinding? = null
  /**
   * Throws if read before onCreateView inflates the layout. _binding is never cleared here, so
   * later views reuse the first binding.
   */
  private val binding get() = _binding!!

  private var header: LinearLayout? = null
  private var linkHeaderView: CTTextView? = null
  private var userLayout: LinearLayout? = null
  private var sectionLayout: LinearLayout? = null
  private var userRecycler: RecyclerView? = null
  private var sectionRecycler: RecyclerView? = null
  private var noResultView: CTTextView? = null
  private var reSearchView: CTTextView? = null

  /**
   * Only up, save and hide are forwarded to the presenter. The comment-related callbacks do
   * nothing in this tab.
   */
  private val linkActionListener = object : LinkActionListener {
    override fun onUp(link: Link) {
      mMyActionPresenter?.toggleUp(link)
    }

    override fun onFavorite(commentBean: PersonComment) {}
    override fun onVote(commentBean: PersonComment, position: Int) {}
    override fun onSave(link: Link) {
      mMyActionPresenter?.toggleSave(link)
    }

    override fun onHideLink(link: Link) {
      mMyActionPresenter?.hideLink(link)
    }

    override fun onCommentClick(commentBean: PersonComment) {}
  }

  /**
   * Records the first and last visible positions and the count. For example, first 3 and last 7
   * give itemCount 5. Video playback is throttled to once per 500 ms unless flag forces it, and it
   * starts 200 ms after the call.
   */
  @Synchronized
  fun updateVisiblePositions() {
    counter = mLayoutManager!!.findLastVisibleItemPosition()
    index = mLayoutManager!!.findFirstVisibleItemPosition()
    itemCount = counter - index + 1
    val current = System.currentTimeMillis()
    if (flag || current - startTime > 500L) {
      startTime = current
      flag = false
      Handler().postDelayed({ playVisibleVideo(binding.recyclerView) }, 200)
    }
  }

  /**
   * Must run after mAdapter exists. Otherwise the safe call to setHeaderView silently skips
   * installing the header, and the user and section lists never appear.
   */
  private fun initHeaderAndLists() {
    header =
      layoutInflater.inflate(R.layout.search_all_header_layout, null) as LinearLayout
    header?.layoutParams = android.view.ViewGroup.LayoutParams(
      android.view.ViewGroup.LayoutParams.MATCH_PARENT,
      android.view.ViewGroup.LayoutParams.WRAP_CONTENT
    )
    header?.setPadding(0, 0, 0, UiUtils.dpToPxWithApp(10f))
    linkHeaderView = header!!.findViewById(R.id.link_header_view)
    linkHeaderView?.setText(getString(R.string.header_link))
    userLayout = header!!.findViewById(R.id.user_layout)
    sectionLayout = header!!.findViewById(R.id.section_layout)
    userRecycler = header!!.findViewById(R.id.list_user)
    sectionRecycler = header!!.findViewById(R.id.list_section)
    noResultView = header!!.findViewById(R.id.no_search_section_result)
    reSearchView = header!!.findViewById(R.id.re_search)
    // The retry button asks the host to run the search again.
    reSearchView?.setOnClickListener { view: View? -> host!!.retry() }
    mAdapter?.setHeaderView(header)
    mSectionAdapter =
      SearchSectionAdapter(activity, title)
    // A topic with an empty id is treated as a placeholder and triggers a retry rather than
    // opening a section page.
    mSectionAdapter!!.setOnTopicClickListener { topic ->
      if (TextUtils.isEmpty(topic.id)) { // 没有结果
        host!!.retry()
      } else {
        SectionActivity.start(activity, topic, "搜索话题结果")
      }
    }
    sectionRecycler?.setLayoutManager(
      LinearLayoutManager(
        activity,
        LinearLayoutManager.HORIZONTAL, false
      )
    )
    sectionRecycler?.setAdapter(mSectionAdapter)
    mUserAdapter =
      SearchUserAdapter(activity, title)
    userRecycler?.setLayoutManager(
      LinearLayoutManager(
        activity,
        LinearLayoutManager.HORIZONTAL, false
      )
    )
    userRecycler?.setAdapter(mUserAdapter)
  }

  /**
   * Each block (users, sections, links) is shown when its list is non-empty and hidden or replaced
   * by a fallback when the list is null or empty. The search is also marked finished and any
   * running pull-to-refresh is stopped.
   */
  private fun updateResults() {
    if (binding.refreshLayout == null) {
      return
    }
    isSearchFinish = true
    if (binding.refreshLayout.isRefreshing()) {
      binding.refreshLayout.finishRefresh()
    }
    if (mSearchManager!!.searchResult != null) {
      if (mSearchManager!!.searchResult.userList != null && mSearchManager!!.searchResult.userList.size > 0) {
        mUserAdapter!!.setUsers(mSearchManager!!.searchResult.userList)
        // The listener is set again on every update. Tapping the show-all entry switches the host
        // to page 2, and any other tap opens that user's profile.
        mUserAdapter!!.setOnUserClickListener { user, isShowAll ->
          if (isShowAll) {
            host!!.switchPage(2)
          } else {
            (activity as BaseActivity?)!!.openUserProfile(
              user,
              "搜索"
            )
          }
        }
        mUserAdapter?.notifyDataSetChanged()
        userLayout?.visibility = View.VISIBLE
      } else {
        userLayout?.visibility = View.GONE
      }
      // An empty or null section list shows the no-result text and the re-search button and hides
      // the horizontal list.
      if (mSearchManager!!.searchResult.sectionList != null && mSearchManager!!.searchResult.sectionList.size != 0) {
        noResultView?.visibility = View.GONE
        reSearchView?.visibility = View.GONE
        sectionRecycler?.setVisibility(View.VISIBLE)
        // The adapter receives the search words together with the topics.
        mSectionAdapter?.setTopics(
          mSearchManager!!.searchBean.words,
          mSearchManager!!.searchResult.sectionList
        )
        mSectionAdapter?.notifyDataSetChanged()
        sectionLayout?.setVisibility(View.VISIBLE)
      } else {
        noResultView?.setVisibility(View.VISIBLE)
        reSearchView?.setVisibility(View.VISIBLE)
        sectionRecycler?.setVisibility(View.GONE)
        sectionLayout?.setVisibility(View.GONE)
      }
      // A non-empty link list hides secondLayout and replaces the adapter's results. An empty one
      // clears the old results, so stale links from a previous search are not left on screen.
      if (mSearchManager!!.searchResult.allLinksList != null && mSearchManager!!.searchResult.allLinksList.size > 0) {
        binding.secondLayout.visibility = View.GONE
        mAdapter?.results = mSearchManager!!.searchResult.allLinksList
        mAdapter?.notifyDataSetChanged()
        linkHeaderView?.setVisibility(View.VISIBLE)
      } else {
        if (mAdapter != null) {
          mAdapter!!.results?.clear()
        }
        if (mAdapter != null) {
          mAdapter!!.updateBackground()
        }
        linkHeaderView?.setVisibility(View.GONE)
        binding.secondLayout.visibility = View.VISIBLE
      }
      // Clears the adapter's loading state after new results arrive, so a load-more request can
      // fire again.
      if (mAdapter!!.isLoading) {
        mAdapter?.resetState()
      }
    }
  }

  /**
   * The base class calls this when the tab is first shown.
   */
  override fun onLazyLoad() {
    super.onLazyLoad()
    // Results are pulled from the activity when not yet loaded; updates while visible arrive
    // through onEvent.
    if (isSearchFinish) {
      return
    }
    mSearchManager = (getActivity() as SearchActivity?)!!.searchManager
    updateResults()
  }

  /**
   * If the context is not a SearchHost, the exception is swallowed and host stays null.
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)
    try {
      host = context as SearchHost
    } catch (e: ClassCastException) {
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (arguments != null) {
      mSearchType = requireArguments().getString("searchType")
      // title is inherited. Its value is passed to every adapter created in onInitView.
      title = requireArguments().getString("pageName")
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // The inflated view is cached, so recreating the view returns the same hierarchy and binding.
    if (rootView == null) {
      _binding = FragmentSearchAllBinding.inflate(inflater, container, false)
      rootView = binding.root
    }
    return rootView
  }

  @Subscribe
  fun onEvent(event: MyEvent) {
    // Only the visible tab applies SEARCH_SUCCESS; hidden tabs pick up results through onLazyLoad
    // when next shown.
    if (isVisibleToUser && event.type == MyEvent.EventType.SEARCH_SUCCESS) {
      mSearchManager = event.data as SearchManager
      updateResults()
    } else if (event.type == MyEvent.EventType.SEARCH_SUCCESS) {
      // Clearing this lets onLazyLoad get past its early return.
      isSearchFinish = false
    }
  }

  /**
   * The recycler, its adapter and its layout manager are set up here before initHeaderAndLists,
   * which depends on mAdapter.
   */
  override fun onInitView() {
    super.onInitView()
    imageLoader = ActivityImageLoader(getActivity())

    mMyActionPresenter = MyActionPresenter(getActivity(), actionView).apply {
      // Sets a fixed keyword label on the presenter for actions started from this tab.
      searchKeyword = "综合"
    }
    mAdapter =
      UserAndLinkAdapter(
        getActivity(),
        binding.recyclerView,
        linkActionListener,
        title
      )
    mLayoutManager = LinearLayoutManager(
      activity,
      LinearLayoutManager.VERTICAL, false
    )
    binding.recyclerView.layoutManager = mLayoutManager
    // Tells the RecyclerView that adapter changes do not affect its own size, so it can skip
    // remeasuring on those changes.
    binding.recyclerView.setHasFixedSize(true)

    binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // When scrolling stops, updateHasMore(false) is called and visible videos are played.
        // While scrolling, updateHasMore(true) is called.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          if (mAdapter != null) {
            mAdapter!!.updateHasMore(false)
          }
          playVisibleVideo(recyclerView)
        } else {
          if (mAdapter != null) {
            mAdapter!!.updateHasMore(true)
          }
        }
        super.onScrollStateChanged(recyclerView, newState)
      }

      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // Visible positions are tracked only while the fragment is resumed.
        if (isResumed) {
          updateVisiblePositions()
        }
      }
    })

    binding.recyclerView.adapter = mAdapter

    // Pull-to-refresh runs a full new search through the host. Reaching the end of the list asks
    // the host to load more.
    binding.refreshLayout.setOnRefreshListener { host?.search() }
    mAdapter?.setLoadMoreListener {
      host?.loadMore()
    }

    initHeaderAndLists()
  }

  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    // Kept for onEvent, which defers search results while this tab is hidden.
    this.isVisibleToUser = isVisibleToUser
  }

  /**
   * Types 202 and 203 dismiss the dialog and show their toasts. Every action result, whatever its
   * type, redraws the whole link list so changed link states are shown.
   */
  private val actionView = object : MyActionView {
    override fun onActionDone(type: Int, result: Any?) {
      when (type) {
        202 -> {
          dismissDialog()
          ToastUtils.showActivityToast(activity, R.string.toast_up)
        }
        203 -> {
          dismissDialog()
          ToastUtils.showActivityToast(activity, R.string.toast_cancel_up)
        }
      }
      mAdapter!!.notifyDataSetChanged()
    }

    override fun showError(type: Int, code: Int, result: String) {
      // For codes 200 and 201, the server message is shown, or that code's fixed failure toast
      // when the message is empty. Other codes show the message with the application context. In
      // every case nothing is shown when checkPermission returns true.
      when (code) {
        200 -> if (!checkPermission(code)) {
          if (TextUtils.isEmpty(result)) {
            ToastUtils.showActivityToast(activity, R.string.toast_up_fail)
          } else {
            ToastUtils.showToastText(activity, result)
          }
        }
        201 -> if (!checkPermission(code)) {
          if (TextUtils.isEmpty(result)) {
            ToastUtils.showActivityToast(activity, R.string.toast_cancel_up_fail)
          } else {
            ToastUtils.showToastText(activity, result)
          }
        }
        else -> if (!checkPermission(code)) {
          ToastUtils.showToastText(EvneNiaApp.appContext, result)
        }
      }
    }

    override fun onTotalCount(fromCode: Int, toCode: Int) {}
    override fun onCommentClick(commentBean: PersonComment) = Unit

    override fun onListAppended(actionCode: Int, code: Int) {}

    override fun onListRefreshed(type: Int, code: Int) {}
  }

  companion object Factory {
    /**
     * Puts both values into the argument bundle that onCreate reads back under the same keys.
     */
    @JvmStatic
    fun newInstance(searchType: String?, pageName: String?): SearchAllFragment {
      val fragment = SearchAllFragment()
      val args = Bundle()
      args.putString("searchType", searchType)
      args.putString("pageName", pageName)
      fragment.arguments = args
      return fragment
    }
  }
}
