package com.belvinia.evnenia.frament

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import analytics.EventLogger
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.EvneNiaApp
import com.belvinia.evnenia.activity.adapter.GetMoreAdapter
import com.belvinia.evnenia.activity.adapter.LaterAdapter
import com.belvinia.evnenia.activity.search.BaseResultAdapter
import com.belvinia.evnenia.entity.Link
import com.belvinia.evnenia.util.LoginDialogUtils
import com.belvinia.evnenia.util.manager.ToastUtil
import app.popup.OptionPopupWindow
import app.chat.db.UserSettings

/**
 * The page type "36" is fixed here. The clickType and pageName arguments are read, but setPage and
 * page logging use the fixed values.
 */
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
            // These keys differ from the "CTClickType" and "PageName" keys the other fragments
            // use, and onCreate reads these ones.
            args.putString("param1", clickType)
            args.putString("param2", pageName)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Does nothing until both the binding and the presenter exist. When logged in, a refresh
     * starts only if the list is empty.
     */
    private fun updateLoginState(update: Boolean) {
        val accessToken: String = UserSettings.getInstanceLazy().accessToken
        if (binding.recyclerView != null && presenter != null) {
            if (TextUtils.isEmpty(accessToken)) {
                getUnloginBinding().unloginLayout.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.GONE
                binding.refreshLayout!!.visibility = View.GONE
                presenter!!.links.clear()
                if (adapter != null) {
                    adapter!!.notifyDataSetChanged()
                }
            } else {
                getUnloginBinding().unloginLayout.visibility = View.GONE
                binding.refreshLayout!!.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.VISIBLE
                if (presenter!!.links.size == 0) {
                    binding.refreshLayout!!.autoRefresh()
                }
            }
        }
    }

    private fun updateEmptyView() {
        if (presenter!!.links.size == 0) {
            binding.emptyView!!.visibility = View.VISIBLE
        } else {
            binding.emptyView!!.visibility = View.GONE
            // After a non-empty load the list is scrolled back to its first item.
            binding.recyclerView.scrollToPosition(0)
        }
    }

    public override fun onRequestError(
        type: Int,
        errCode: Int,
        msg: String
    ) {
        super.onRequestError(type, errCode, msg)
        when (type) {
            // A failed type 31 load still updates the empty view, so an empty list shows its empty
            // state.
            31 -> updateEmptyView()

            37 -> (adapter as GetMoreAdapter?)?.resetState()
        }
    }

    override fun loadMore() {
        super.loadMore()
        presenter!!.loadMoreByType("36")
    }

    override fun refreshData() {
        super.refreshData()
        presenter!!.loadPageByType("36")
    }

    public override fun onDataLoaded(
        type: Int,
        count: Int
    ) {
        super.onDataLoaded(type, count)
        when (type) {
            31 -> {
                (adapter as BaseResultAdapter?)?.updateBackground()
                binding.refreshLayout!!.finishRefresh()
                updateEmptyView()
            }

            // Type 36 triggers a full reload through the refresh layout.
            36 -> binding.refreshLayout!!.autoRefresh()

            37 -> {
                (adapter as GetMoreAdapter?)?.resetState()
                (adapter as BaseResultAdapter?)?.updateBackground()
            }
        }
    }

    override fun initViews() {
        super.initViews()
        // initViews can run before the root view exists; tagging is skipped then.
        if (rootView == null) {
            return
        }
        rootView!!.setTag(2)
    }

    /**
     * popupWindow is created in onInitView, so this must not be called before it.
     */
    fun showPopup() {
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
        super.onResume()
        (adapter as BaseResultAdapter?)?.updateBackground()
    }

    override fun onInitView() {
        super.onInitView()
        presenter!!.setPage(
            "36",
            "稍后阅读"
        )
        setAdapter(
            LaterAdapter(
                activity, binding.recyclerView,
                presenter
            )
        )
        (adapter as GetMoreAdapter?)?.setLoadMoreListener(loadMoreListener)
        binding.recyclerView.setAdapter(adapter)
        getUnloginBinding().loginButton.setOnClickListener { view -> LoginDialogUtils.showLoginDialog(requireActivity()) }
        // The selected option value is not checked, so every option runs the same removal.
        popupWindow = OptionPopupWindow(requireActivity(),
            object : OptionPopupWindow.OptionSelectListener {
                override fun onOptionSelected(option: Int) {
                    // With no blacklist keys, a hint is shown and no links are removed.
                    if (EvneNiaApp.blacklistKeys.size == 0) {
                        ToastUtil.showToast(activity, R.string.hint_no_ban_title)
                        return
                    }
                    // The loop walks backwards so that removeAt(i) never shifts an index still to
                    // be visited. notifyItemRemoved gets that same index.
                    var i = this@LaterFragment.presenter!!.links.size - 1
                    while (i > -1) {
                        if ((this@LaterFragment.presenter!!.links.get(i) as Link)
                                .isHas_read()
                        ) {
                            this@LaterFragment.presenter!!.links.removeAt(i)
                            if (this@LaterFragment.adapter != null) {
                                this@LaterFragment.adapter!!.notifyItemRemoved(i)
                            }
                        }
                        --i
                    }
                    // After the local removals, the presenter's refreshLater is called.
                    this@LaterFragment.presenter!!.refreshLater()
                }
            })
        // The texts are filled in once here, before showPopup can display the window.
        popupWindow!!.populateTexts()
    }
}
