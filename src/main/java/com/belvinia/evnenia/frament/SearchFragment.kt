/*
 * Shows one tab of search results for a single search type inside a SearchActivity. Results come
 * from a SearchManager, which arrives either through an EventBus SEARCH_SUCCESS event or, on lazy
 * load, straight from the activity; updateSearchResults then pushes it into a UserAndLinkAdapter.
 * newInstance stores searchType and pageName as arguments, and onCreate reads them back.
 * onCreateView inflates the binding, and onInitView then builds the presenter, listeners and
 * adapter, so that order must hold. Row actions go through itemActionListener to
 * MyActionPresenter, whose outcomes come back through presenterCallback as toasts and adapter
 * refreshes, while filter choices and reloads go to the SearchHost.
 */
package com.belvinia.evnenia.frament

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.EvneNiaApp
import com.belvinia.evnenia.activity.SearchActivity
import com.belvinia.evnenia.activity.adapter.GetMoreAdapter
import com.belvinia.evnenia.activity.search.BaseResultAdapter
import com.belvinia.evnenia.activity.search.SearchManager
import com.belvinia.evnenia.activity.search.UserAndLinkAdapter
import com.belvinia.evnenia.databinding.FragmentSearchBinding
import com.belvinia.evnenia.entity.Link
import com.belvinia.evnenia.entity.PersonComment
import com.belvinia.evnenia.mvp.presenter.MyActionPresenter
import com.belvinia.evnenia.util.ActivityImageLoader
import com.belvinia.evnenia.util.TypeUtil.PageType
import com.belvinia.evnenia.util.manager.MyEvent
import com.belvinia.evnenia.util.manager.ToastUtils
import com.belvinia.evnenia.view.customfont.CTTextView
import com.belvinia.evnenia.view.customfont.SearchTextView
import callback.MyActionView
import listener.LinkActionListener
import org.greenrobot.eventbus.Subscribe
import callback.SearchHost

/**
 * Serves as the click listener for the filter headers, the tag panel and the "see hot" toggle, so
 * all of those views route into onClick.
 */
class SearchFragment : BaseFragment(), View.OnClickListener {
    private var rootView: View? = null
    private var searchType: String? = null
    private var resultAdapter: BaseResultAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var imageLoader: ActivityImageLoader? = null
    /**
     * Set in onAttach only when the attaching context implements SearchHost; otherwise it stays
     * null.
     */
    private var host: SearchHost? = null
    /**
     * Replaced on every SEARCH_SUCCESS event and on lazy load; updateSearchResults reads the
     * current tab's list from it.
     */
    private var searchManager: SearchManager? = null
    private var presenter: MyActionPresenter? = null
    /**
     * The adapter calls this when it needs the next page; fetching is handed to the host, and the
     * new data arrives later through updateSearchResults.
     */
    private val loadMoreListener = GetMoreAdapter.OnLoadMoreListener {
        host!!.loadMore()
    }
    private var binding: FragmentSearchBinding? = null
    /**
     * Valid only between onCreateView and onDestroy, because it unwraps binding with !!.
     */
    private val requireBinding: FragmentSearchBinding get() = binding!!
    /**
     * Bound to the main looper, so the delayed autoplay runs on the UI thread.
     */
    private val exposeHandler = Handler(Looper.getMainLooper())
    private val exposeRunnable = Runnable { delayedExpose() }

    private val presenterCallback: MyActionView = object : MyActionView {
        override fun onTotalCount(requestType: Int, subType: Int) = Unit
        override fun onListAppended(requestType: Int, subType: Int) = Unit
        override fun onListRefreshed(requestType: Int, subType: Int) = Unit

        // Codes 202 and 203 close the dialog and toast a favorite or unfavorite result, and 403
        // and 404 show data as text. Whatever the code, the adapter is then refreshed so the rows
        // show the toggled state.
        override fun onActionDone(code: Int, data: Any?) {
            when (code) {
                203 -> {
                    dismissDialog()
                    ToastUtils.showActivityToast(activity, R.string.unfavorite_done)
                }
                202 -> {
                    dismissDialog()
                    ToastUtils.showActivityToast(activity, R.string.favorite_done)
                }
                403, 404 -> ToastUtils.showActivityMessage(activity, data.toString())
            }
            resultAdapter?.notifyDataSetChanged()
        }

        // Each branch returns without a toast when checkPermission(code) returns true. For codes
        // 200 to 203, an empty failMsg falls back to a fixed string resource; otherwise the server
        // text is shown.
        override fun showError(requestType: Int, code: Int, failMsg: String) {
            when (code) {
                200 -> {
                    if (checkPermission(code)) return
                    if (TextUtils.isEmpty(failMsg)) {
                        ToastUtils.showActivityToast(activity, R.string.vote_fail)
                    } else {
                        ToastUtils.showToastText(activity, failMsg)
                    }
                }
                201 -> {
                    if (checkPermission(code)) return
                    if (TextUtils.isEmpty(failMsg)) {
                        ToastUtils.showActivityToast(activity, R.string.unvote_fail)
                    } else {
                        ToastUtils.showToastText(activity, failMsg)
                    }
                }
                202 -> {
                    if (checkPermission(code)) return
                    if (TextUtils.isEmpty(failMsg)) {
                        ToastUtils.showActivityToast(activity, R.string.favorite_fail)
                    } else {
                        ToastUtils.showToastText(activity, failMsg)
                    }
                }
                203 -> {
                    // This runs before the permission check, so the rows are redrawn even when
                    // that check ends the branch early.
                    resultAdapter!!.notifyDataSetChanged()
                    if (checkPermission(code)) return
                    if (TextUtils.isEmpty(failMsg)) {
                        ToastUtils.showActivityToast(activity, R.string.unfavorite_fail)
                    } else {
                        ToastUtils.showToastText(activity, failMsg)
                    }
                }
                // The dialog is dismissed before the permission check, so it closes on both paths.
                450 -> {
                    dismissDialog()
                    if (checkPermission(code)) return
                    ToastUtils.showToastText(activity, failMsg)
                }
                // Same rule as the other branches, written as a negated condition instead of an
                // early return.
                401, 402 -> if (!checkPermission(code)) ToastUtils.showToastText(activity, failMsg)
                else -> {
                    if (checkPermission(code)) return
                    ToastUtils.showToastText(EvneNiaApp.appContext, failMsg)
                }
            }
        }

        // Reply requests from both the presenter and the adapter end here and are handed to the
        // host.
        override fun onCommentClick(comment: PersonComment) {
            host?.reply(comment)
        }
    }

    /**
     * Handed to the adapter in initAdapter. Each row action is forwarded to the presenter, which
     * must already exist, and onInitView guarantees this by creating it before initAdapter.
     */
    private val itemActionListener = object : LinkActionListener {
        override fun onUp(link: Link) {
            presenter!!.toggleUp(link)
        }

        override fun onSave(link: Link) {
            presenter!!.toggleSave(link)
        }

        override fun onHideLink(link: Link) {
            presenter!!.hideLink(link)
        }

        override fun onCommentClick(comment: PersonComment) {
            // Routed through presenterCallback so adapter clicks and presenter callbacks reach
            // host.reply the same way.
            getPresenterCallback().onCommentClick(comment)
        }

        override fun onFavorite(comment: PersonComment) {
            presenter!!.toggleSelfComment(comment)
        }

        override fun onVote(comment: PersonComment, value: Int) {
            presenter!!.votePersonComment(comment, value)
        }
    }

    /**
     * Toggles the tag panel for one filter: 1 selects type names under rightText, 2 selects
     * subject names under titleText. If the panel is showing and pageSize already equals
     * layoutType, it is hidden. Otherwise pageSize switches and the matching tags are rebuilt.
     * Example: with the type panel open, tapping rightText hides it, while tapping titleText
     * clears the panel, sets pageSize to 2 and fills in the subjects. The arrow points up, and it
     * uses the default style while the header still shows the first name of its list.
     */
    private fun switchLayoutType(layoutType: Int) {
        requireBinding.autoLinefeedLayout.removeAllViews()
        if (requireBinding.firstLayout.isShown
            && presenter!!.pageSize == layoutType
        ) {
            requireBinding.firstLayout.visibility = View.GONE
        } else {
            requireBinding.firstLayout.visibility = View.VISIBLE
            presenter?.pageSize = layoutType
            if (layoutType == 1) {
                updateTextStyle(
                    requireBinding.rightText,
                    true,
                    !TextUtils.isEmpty(requireBinding.rightText.text)
                            && requireBinding.rightText.text == presenter!!.typeNames!![0]
                )
                addTagViews(
                    presenter!!.typeNames,
                    requireBinding.rightText.text.toString()
                )
            } else {
                updateTextStyle(
                    requireBinding.titleText,
                    true,
                    !TextUtils.isEmpty(requireBinding.titleText.text)
                            && requireBinding.titleText.text == presenter!!.subjectNames!![0]
                )
                addTagViews(
                    presenter!!.subjectNames as Array<String>?,
                    requireBinding.titleText.text.toString()
                )
            }
        }
    }

    /**
     * isOk picks the up or down arrow, and isDefault picks the default or selected variant plus
     * the matching text color. Bounds must be set because setCompoundDrawables draws nothing for a
     * drawable without bounds.
     */
    private fun updateTextStyle(textView: CTTextView, isOk: Boolean, isDefault: Boolean) {
        val drawable: Drawable
        if (isOk) {
            drawable = if (isDefault) {
                resources.getDrawable(R.drawable.filter_arrow_up_default)
            } else {
                resources.getDrawable(R.drawable.filter_arrow_up_selected)
            }
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            textView.setCompoundDrawables(null, null, drawable, null)
        } else {
            drawable = if (isDefault) {
                resources.getDrawable(R.drawable.filter_arrow_down_default)
            } else {
                resources.getDrawable(R.drawable.filter_arrow_down_selected)
            }
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            textView.setCompoundDrawables(null, null, drawable, null)
        }
        textView.setTextColor(
            resources.getColor(
                if (isDefault) R.color.search_filter_text_default else R.color.search_filter_text_selected
            )
        )
    }

    /**
     * The tag whose text equals keyWord, the header's current value, is drawn as selected, and
     * clicking any tag applies it.
     */
    private fun createTagView(text: String, keyWord: String): View {
        val view = SearchTextView(activity)
        view.setText(text)
        if (text == keyWord) {
            view.applySelectedStyle()
        } else {
            view.applyUnselectedStyle()
        }
        view.setOnClickListener { onTagClicked(text, it) }
        return view
    }

    /**
     * Closes the panel and writes the choice into whichever header pageSize points at, with a down
     * arrow. It then sends the choice's code to the host. Example: with pageSize 1, choosing
     * typeNames[0] gives rightText the default color and calls onFilterChanged(1,
     * typeNameToCode(that name)).
     */
    private fun onTagClicked(text: String, view: View) {
        clearTagViews()
        if (presenter!!.pageSize == 1) {
            requireBinding.rightText.text = text
            updateTextStyle(
                requireBinding.rightText,
                false,
                text == presenter?.typeNames?.get(0)
            )
            host!!.onFilterChanged(presenter!!.pageSize, presenter?.typeNameToCode(text))
        } else {
            requireBinding.titleText.text = text
            updateTextStyle(
                requireBinding.titleText,
                false,
                text == presenter?.subjectNames?.get(0)
            )
            host!!.onFilterChanged(presenter!!.pageSize, presenter?.subjectNameToCode(text))
        }
    }

    /**
     * Closing the panel both empties it and hides its container, so the next switchLayoutType call
     * starts from a hidden panel.
     */
    private fun clearTagViews() {
        requireBinding.autoLinefeedLayout.removeAllViews()
        requireBinding.firstLayout.visibility = View.GONE
    }

    /**
     * Both headers start on the first name of their list, which updateTextStyle treats as the
     * default filter. The adapter receives the page name from the arguments as its title.
     */
    private fun initAdapter() {
        requireBinding.rightText.text = presenter?.typeNames?.get(0)
        requireBinding.titleText.text = presenter?.subjectNames?.get(0)
        resultAdapter = UserAndLinkAdapter(
            activity,
            requireBinding.recyclerView,
            itemActionListener,
            title
        )
        (resultAdapter as UserAndLinkAdapter).setPageType(PageType.OTHER)
        resultAdapter?.setLoadMoreListener(loadMoreListener)
        requireBinding.recyclerView.adapter = resultAdapter
    }

    /**
     * The list must be non-null. Tags are added in list order, and the one equal to selectWord is
     * highlighted.
     */
    private fun addTagViews(list: Array<String>?, selectWord: String) {
        for (item in list!!) {
            requireBinding.autoLinefeedLayout.addView(
                createTagView(
                    item,
                    selectWord
                )
            )
        }
    }

    /**
     * Only SEARCH_SUCCESS is handled, and its payload is taken to be a SearchManager.
     */
    @Subscribe
    fun onEvent(myEvent: MyEvent) {
        when (myEvent.type) {
            MyEvent.EventType.SEARCH_SUCCESS -> {
                searchManager = myEvent.data as SearchManager
                updateSearchResults()
            }
            else -> {}
        }
    }

    /**
     * Every tab receives the same event, so the method returns early when the bean names a
     * different, non-empty search type. Example: with bean type "2" and this tab's type "5",
     * nothing changes; an empty bean type is accepted by every tab. presenter.refreshing is set
     * before that check.
     */
    private fun updateSearchResults() {
        val refreshLayout = requireBinding.refreshLayout ?: return
        presenter?.refreshing = true
        searchManager!!.let {
            if (!TextUtils.isEmpty(it.searchBean.searchType)
                && it.searchBean.searchType != searchType
            ) {
                return
            }
        }
        if (refreshLayout.isRefreshing) {
            refreshLayout.stopRefreshing()
        }
        // The tag panel and footer are shown only for search types "2" and "5".
        if ("2" == searchType || "5" == searchType) {
            requireBinding.footerLayout.visibility = View.VISIBLE
            requireBinding.autoLinefeedLayout.visibility = View.VISIBLE
        } else {
            requireBinding.autoLinefeedLayout.visibility = View.GONE
            requireBinding.footerLayout.visibility = View.GONE
        }
        resultAdapter?.setResults(searchManager!!.searchResult.getTypeList(searchType))
        resultAdapter?.updateBackground()
        // When the adapter was in the middle of a load-more, only its loading state is reset,
        // which keeps the scroll position. A fresh result set instead jumps back to the top.
        if (resultAdapter!!.isLoading) {
            resultAdapter?.resetState()
        } else {
            layoutManager?.scrollToPosition(0)
        }

        val results = resultAdapter!!.getResults()
        // A null or empty list swaps the result frame for secondLayout, and both paths set the
        // same subtitle.
        if (results == null || results.isEmpty()) {
            requireBinding.secondLayout.visibility = View.VISIBLE
            requireBinding.subtitleText.text = getString(R.string.search_result_title)
            requireBinding.frameLayout.visibility = View.GONE
        } else {
            requireBinding.frameLayout.visibility = View.VISIBLE
            requireBinding.secondLayout.visibility = View.GONE
            requireBinding.subtitleText.text = getString(R.string.search_result_title)
        }
    }

    /**
     * The color is chosen from the value before it flips: loaded false gives the selected color
     * and then becomes true. The new value is copied into the activity's search bean, and onClick
     * then calls host.search to apply it.
     */
    private fun toggleSeeHot() {
        if (presenter!!.loaded) {
            requireBinding.leftText.setTextColor(resources.getColor(R.color.search_filter_text_default))
        } else {
            requireBinding.leftText.setTextColor(resources.getColor(R.color.search_filter_text_selected))
        }
        presenter?.loaded = !presenter!!.loaded
        (activity as SearchActivity?)?.ensureSearchBean()?.run {
            setSeeHot(presenter!!.loaded)
        }
    }

    /**
     * rootView is reused, so the binding is inflated once per fragment instance. It is cleared
     * only in onDestroy.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (rootView == null) {
            binding = FragmentSearchBinding.inflate(inflater, container, false)
            rootView = requireBinding.root
        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        exposeHandler.removeCallbacks(exposeRunnable)
        // After this, any requireBinding access throws, including event handlers.
        binding = null
    }

    /**
     * Passes visibility to presenter.showing, which onLazyLoad checks. Before onInitView the
     * presenter is null and nothing is recorded.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        presenter?.apply { showing = isVisibleToUser } ?: return
    }

    fun getPresenterCallback(): MyActionView {
        return presenterCallback
    }

    /**
     * Records the visible range. Example: first position 3 and last position 6 give itemCount 4.
     * When flag is set or more than 500 ms have passed since startTime, autoplay is scheduled 200
     * ms later.
     */
    @Synchronized
    fun recordVisibleItems() {
        counter = layoutManager!!.findLastVisibleItemPosition()
        index = layoutManager!!.findFirstVisibleItemPosition()
        itemCount = counter - index + 1
        val currentTime = System.currentTimeMillis()
        // Re-check the visible videos at most once every 500 ms
        if (flag or (currentTime - startTime > 500)) {
            startTime = currentTime
            flag = false
            exposeHandler.postDelayed(exposeRunnable, 200)
        }
    }

    /**
     * Reads the binding, so it must run before onDestroy; onDestroy removes any pending post.
     */
    private fun delayedExpose() {
        playVisibleVideo(requireBinding.recyclerView)
    }

    /**
     * The presenter is built first because the listeners and initAdapter dereference it. Its
     * keyword is the page title, and its filter is this tab's search type.
     */
    override fun onInitView() {
        imageLoader = ActivityImageLoader(activity)
        presenter = MyActionPresenter(activity, presenterCallback).apply {
            searchKeyword = title
            filterName = searchType
            loadSubjects()
            pageType = PageType.OTHER
        }
        requireBinding.leftText.setOnClickListener(this)
        layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireBinding.recyclerView.layoutManager = layoutManager
        requireBinding.secondLayout.visibility = View.GONE
        requireBinding.autoLinefeedLayout.setOnClickListener(this)
        requireBinding.firstLayout.setOnClickListener(this)
        requireBinding.recyclerView.setHasFixedSize(true)
        requireBinding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Scroll callbacks that arrive while the fragment is not resumed do not trigger
                // autoplay checks.
                if (!isResumed) {
                    return
                }
                recordVisibleItems()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                Jzvd.TAG
                // When scrolling stops, the adapter is told updateHasMore(false) and visible
                // videos are played at once; while moving, it gets true.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resultAdapter!!.updateHasMore(false)
                    playVisibleVideo(requireBinding.recyclerView)
                } else resultAdapter!!.updateHasMore(true)
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        // Pull-to-refresh asks the host to search again, and the new results come back through
        // onEvent.
        requireBinding.refreshLayout.setOnRefreshListener {
            if (host != null) {
                host!!.search()
            }
        }
        requireBinding.rightText.setOnClickListener(this)
        requireBinding.titleText.setOnClickListener(this)
        // At setup the footer shows only for type "2", although updateSearchResults also shows it
        // for "5".
        if (TextUtils.isEmpty(searchType) || searchType != "2") {
            requireBinding.footerLayout.visibility = View.GONE
        } else {
            requireBinding.footerLayout.visibility = View.VISIBLE
        }
        initAdapter()
    }

    /**
     * A context that does not implement SearchHost leaves host null instead of failing the attach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            host = context as SearchHost
        } catch (ignored: ClassCastException) {
        }
    }

    /**
     * Reads the values stored by newInstance. title is set here, before onInitView passes it to
     * the presenter and the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            searchType = requireArguments().getString("searchType")
            title = requireArguments().getString("pageName")
        }
    }

    /**
     * comment must be non-null, and the presenter must exist, meaning onInitView has run.
     */
    fun sendComment(comment: PersonComment?, content: String?, imgPath: String?) {
        presenter!!.submitComment(comment!!, content, imgPath)
    }

    /**
     * rightText opens the type filter and titleText the subject filter. Tapping the tag panel's
     * background closes it, and leftText flips "see hot" and re-runs the search.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.right_text -> {
                switchLayoutType(1)
            }
            R.id.title_text -> {
                switchLayoutType(2)
            }
            R.id.autoLinefeed_layout -> {
                clearTagViews()
            }
            R.id.left_text -> {
                toggleSeeHot()
                host!!.search()
            }
            else -> {
            }
        }
    }

    /**
     * Pulls results directly from the hosting SearchActivity only when the tab is showing, the
     * presenter is not enabled, and the type is not "10". The activity must be a SearchActivity
     * for the cast to succeed.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        if (presenter!!.showing
            && (!presenter!!.enabled
                    && searchType != "10")
        ) {
            if (!presenter!!.enabled) {
                searchManager = (activity as SearchActivity).searchManager
                updateSearchResults()
            }
        }
    }

    companion object {
        /**
         * Both values may be null and are read back in onCreate; pageName becomes the page title.
         */
        @JvmStatic
        fun newInstance(searchType: String?, pageName: String?): SearchFragment {
            val fragment = SearchFragment()
            val bundle = Bundle()
            bundle.putString("searchType", searchType)
            bundle.putString("pageName", pageName)
            fragment.arguments = bundle
            return fragment
        }
    }
}
