/*
 * Shows the read-later links, always using page type "36" with a fixed page name, and a login
 * prompt when UserSettings has no access token. Refresh results (type 31) stop the spinner and
 * toggle an empty-state container, while load-more results or errors (type 37) reset the footer.
 * An OptionPopupWindow, built in onInitView and shown by showPopup, removes links already marked
 * read and then asks the presenter to refresh; showPopup needs onInitView to have run first.
 */
package com.belvinia.evnenia.frament

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import app.analytics.EventLogger
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.EvneNiaApp
import com.belvinia.evnenia.activity.adapter.GetMoreAdapter
import com.belvinia.evnenia.activity.adapter.LaterAdapter
import com.belvinia.evnenia.activity.search.BaseResultAdapter
import com.belvinia.evnenia.entity.Link
import com.belvinia.evnenia.util.LoginDialogUtils
import com.belvinia.evnenia.util.manager.ToastUtils
import app.popup.OptionPopupWindow
import app.chat.db.UserSettings

class LaterFragment : BaseLinkFragment() {
    private var clickType: String? = null
    private var pageName: String? = null
    private var popupWindow: OptionPopupWindow? = null

    companion object {
        /**
         * Creates a new instance of LaterFragment.
         */
        @JvmStatic
        fun newInstance(clickType: String, pageName: String): LaterFragment {
            val fragment = LaterFragment()
            val args = Bundle()
            // These keys must match the ones onCreate reads back.
            args.putString("param1", clickType)
            args.putString("param2", pageName)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Does nothing until the binding's RecyclerView and presenter exist. Logged out, it hides the
     * list and clears cached links; logged in, it auto-refreshes only an empty list.
     */
    private fun updateLoginState(update: Boolean) {
        val accessToken: String = UserSettings.getInstanceLazy().accessToken
        if (getBinding().recyclerView != null && presenter != null) {
            if (TextUtils.isEmpty(accessToken)) {
                unloginBinding.root.visibility = View.VISIBLE
                getBinding().recyclerView.visibility = View.GONE
                getBinding().swipeRefresh.visibility = View.GONE
                presenter!!.links.clear()
                if (getAdapter() != null) {
                    getAdapter()!!.notifyDataSetChanged()
                }
            } else {
                unloginBinding.root.visibility = View.GONE
                getBinding().swipeRefresh.visibility = View.VISIBLE
                getBinding().recyclerView.visibility = View.VISIBLE
                if (presenter!!.links.size == 0) {
                    getBinding().swipeRefresh.autoRefresh()
                }
            }
        }
    }

    /**
     * An empty list shows the empty container; otherwise the list scrolls back to its first item
     * so reloaded results start at the top.
     */
    private fun updateEmptyView() {
        if (presenter!!.links.size == 0) {
            getBinding().container!!.visibility = View.VISIBLE
        } else {
            getBinding().container!!.visibility = View.GONE
            getBinding().recyclerView.scrollToPosition(0)
        }
    }

    public override fun onRequestError(
        type: Int,
        errCode: Int,
        msg: String
    ) {
        super.onRequestError(type, errCode, msg)
        when (type) {
            // A failed refresh still updates the empty view, so an error on an empty list shows
            // the empty container.
            31 -> updateEmptyView()

            37 -> (getAdapter() as GetMoreAdapter?)?.resetState()
        }
    }

    override fun onLoadMore() {
        super.onLoadMore()
        presenter!!.loadMoreByType("36")
    }

    override fun onRefresh() {
        super.onRefresh()
        presenter!!.loadPageByType("36")
    }

    public override fun onDataLoaded(
        type: Int,
        count: Int
    ) {
        super.onDataLoaded(type, count)
        when (type) {
            31 -> {
                (getAdapter() as BaseResultAdapter?)?.updateBackground()
                getBinding().swipeRefresh.finishRefresh()
                updateEmptyView()
            }

            // Type 36 starts a full reload through the swipe refresh.
            36 -> getBinding().swipeRefresh.autoRefresh()

            37 -> {
                (getAdapter() as GetMoreAdapter?)?.resetState()
                (getAdapter() as BaseResultAdapter?)?.updateBackground()
            }
        }
    }

    override fun initViews() {
        super.initViews()
        if (getRootView() == null) {
            return
        }
        getRootView()!!.setTag(2)
    }

    fun showPopup() {
        // popupWindow is only created in onInitView, so this must not run before it; the popup is
        // centered over the activity's decor view.
        popupWindow!!.showAtLocation(requireActivity().window.decorView, Gravity.CENTER, 0, 0)
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        EventLogger.logPageShow(
            "36",
            "稍后阅读"
        )
        updateLoginState(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arge: Bundle? = arguments
        if (arge != null) {
            clickType = arge.getString("param1")
            pageName = arge.getString("param2")
        }
    }

    override fun onResume() {
        // The adapter's background state is reapplied on each resume, as well as after each load.
        super.onResume()
        (getAdapter() as BaseResultAdapter?)?.updateBackground()
    }

    override fun onInitView() {
        super.onInitView()
        presenter!!.setPage(
            "36",
            "稍后阅读"
        )
        setAdapter(
            LaterAdapter(
                activity, getBinding().recyclerView,
                presenter
            )
        )
        (getAdapter() as GetMoreAdapter?)?.setLoadMoreListener(loadMoreListener)
        getBinding().recyclerView.setAdapter(getAdapter())
        // Shows the login dialog from the logged-out prompt.
        unloginBinding.loginButton.setOnClickListener { view -> LoginDialogUtils.showLoginDialog(requireActivity()) }
        popupWindow = OptionPopupWindow(requireActivity(),
            object : OptionPopupWindow.OptionSelectListener {
                override fun onOptionSelected(option: Int) {
                    // With no read later ids, a hint is shown and no links are removed.
                    if (EvneNiaApp.readLaterIds.size == 0) {
                        ToastUtils.showToast(activity, R.string.hint_no_ban_title)
                        return
                    }
                    // Walks from the last index down, so removeAt does not shift indexes still to
                    // be checked and each notifyItemRemoved gets the item's current position.
                    // Example: with 3 links where items 0 and 2 are read, index 2 is removed
                    // first, then index 0, leaving the former item 1 at position 0.
                    var i = this@LaterFragment.presenter!!.links.size - 1
                    while (i > -1) {
                        if ((this@LaterFragment.presenter!!.links.get(i) as Link)
                                .isHas_read()
                        ) {
                            this@LaterFragment.presenter!!.links.removeAt(i)
                            if (this@LaterFragment.getAdapter() != null) {
                                this@LaterFragment.getAdapter()!!.notifyItemRemoved(i)
                            }
                        }
                        --i
                    }
                    // After the local removals, the presenter is asked to refresh the read-later
                    // data.
                    this@LaterFragment.presenter!!.refreshLater()
                }
            })
        // Fills the popup's option texts once, right after construction.
        popupWindow!!.populateTexts()
    }
}
