/*
 * Shows a searchable list of members for one topic, in either a banned-user or a manager mode
 * chosen from the launching intent. The mode is fixed in onCreate before anything reads it,
 * because the searchBean getter and the adapter both branch on userType. Search text goes through
 * SearchManager, whose callback refills the shared users list that backs SectionUserAdapter.
 * Tapping a row's action opens UserTypeDialog, which sends updateUserRole under request code
 * apiType. A successful response with that code only redraws the adapter.
 */
package com.belvinia.evnenia.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvinia.evnenia.activity.adapter.SectionUserAdapter
import com.belvinia.evnenia.activity.search.SearchManager
import com.belvinia.evnenia.api.ApiResponse
import com.belvinia.evnenia.api.ResultCallback
import com.belvinia.evnenia.api.SectionApi
import com.belvinia.evnenia.databinding.ActivitySearchMemberBinding
import com.belvinia.evnenia.entity.SearchBean
import com.belvinia.evnenia.entity.Topic
import com.belvinia.evnenia.entity.User
import com.belvinia.evnenia.util.StatusBarUtil
import com.belvinia.evnenia.util.TypeUtil.UserType
import com.belvinia.evnenia.util.manager.ToastUtils
import com.belvinia.evnenia.view.SearchView
import com.belvinia.evnenia.view.dialog.UserTypeDialog
import app.search.history.SearchManagerListener

class SearchMemberActivity : BaseActivity() {

    private lateinit var binding: ActivitySearchMemberBinding

    private var topic: Topic? = null
    private var memberApi: SectionApi? = null
    private var userType: UserType? = null

    private var userAdapter: SectionUserAdapter? = null
    private var searchManager: SearchManager? = null

    /**
     * Request code passed to updateUserRole; apiCallback redraws the list only for responses
     * carrying this code.
     */
    val apiType = 2
    /**
     * Handed to the adapter in initViews; refreshUserList clears and refills this list in place.
     */
    private val users = ArrayList<User>()
    private var userDialog: UserTypeDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySearchMemberBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Any "type" value other than 0 selects MANAGER, including a missing extra, which falls
        // back to MANAGER.value.
        topic = intent.getSerializableExtra("topic") as Topic?
        this.userType = if (intent.getIntExtra(
                "type",
                UserType.MANAGER.value
            ) == 0
        ) {
            UserType.BANNED
        } else {
            UserType.MANAGER
        }

        // Reading searchBean creates the SearchManager on first access, so this must run after
        // userType and topic are set.
        searchBean?.init()

        initViews()
    }

    private fun initViews() {
        StatusBarUtil.setStatusBarPadding(this, binding.footer)

        memberApi = SectionApi(this)
        memberApi!!.setListener(apiCallback)
        binding.search.setType("9")
        binding.search.hideResults()
        binding.search.setSearchViewListener(searchViewListener)
        binding.search.searchInput.requestFocus()
        topic?.let {
            binding.search.setBgColor(it.imgColor)
            binding.container.setBackgroundColor(it.imgColor)
        }


        binding.recycler.setHasFixedSize(true)
        binding.recycler.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        userAdapter = SectionUserAdapter(this@SearchMemberActivity, binding.recycler)
        userAdapter?.setUserTypeAndJid(this.userType, topic?.managerJid)
        userAdapter?.setListener(object : SectionUserAdapter.UserActionListener {
            override fun onActionClick(user: User) {
                // Android builds a managed dialog only on the first showDialog for an id, so later
                // taps rely on this call to pass the new user.
                userDialog?.setUserType(userType, user)
                ///显示dialog
                val args = Bundle()
                args.putSerializable("user", user)
                showDialog(dialogId, args)
            }
        })
        userAdapter?.setUsers(users)

        binding.recycler.setAdapter(userAdapter)


        binding.swipeRefresh.setOnRefreshListener {
            // Reruns the current query with the words already stored in the search bean.
            searchManager?.search()
        }

        userAdapter?.setLoadMoreListener {
            searchManager?.nextPage()
        }

    }

    private val apiCallback = object : ResultCallback {
        override fun onReturnFailResult(reqCode: Int, apiResult: ApiResponse) {
            if (!TextUtils.isEmpty(apiResult.message)) {
                ToastUtils.showToastText(this@SearchMemberActivity, apiResult.message)
            }
        }

        override fun onReturnSucceedResult(reqCode: Int, apiResult: ApiResponse) {
            // Role updates are the only request this screen sends with apiType (2); other success
            // codes are ignored.
            if (reqCode == apiType) {
                userAdapter?.notifyDataSetChanged()
            }
        }
    }

    private fun refreshUserList() {
        // Also used when a search finishes, so it stops a pull-to-refresh spinner that may still
        // be running.
        binding.swipeRefresh.finishRefresh()
        userAdapter?.resetState()
        users.clear()
        val usersList: MutableList<User>? =
            searchManager?.searchResult?.getTypeList("9") as MutableList<User>?
        if (usersList != null) {
            users.addAll(usersList)
        }
        userAdapter?.setUseHtmlNick(true)

        userAdapter?.notifyDataSetChanged()
        // Shows the empty-state image when the adapter holds no users.
        binding.image.visibility = if (userAdapter?.users.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    override fun onCreateDialog(id: Int, args: Bundle): Dialog? {
        if (id == userDialogId) {
            if (userDialog == null) {
                // Created once and reused, so each call replaces its listener.
                userDialog = UserTypeDialog(this)
            }
            val user = args.getSerializable("user") as User?
            userDialog?.setUserType(userType, user)
            userDialog?.setListener { user ->
                memberApi?.updateUserRole(apiType, topic?.id, user, userType)
                userDialog?.cancel()
            }
            return userDialog
        }


        return super.onCreateDialog(id, args)
    }

    private fun searchText(text: String) {
        // Each read of searchBean sets the search type and section id again before the words are
        // stored.
        searchBean?.words = (text)
        searchManager?.search()
    }

    private val searchViewListener: SearchView.SearchListener = object : SearchView.SearchListener {
        // Left empty, so searches start only from onItemSelected.
        override fun onSearch(searchType: Int, text: String) {
        }

        override fun onCancel() {
            this@SearchMemberActivity.finish()
        }

        override fun onItemSelected(text: String) {
            this@SearchMemberActivity.showLoadingDialog()
            this@SearchMemberActivity.searchText(text)
        }
    }


    override fun finish() {
        super.finish()

        // Runs after super.finish(), so it applies to every path that closes the screen, including
        // onCancel.
        hideSoftKeyboard()
    }

    override fun onResume() {
        super.onResume()
        // onPause makes the same call with false and the same key, so the two calls always come in
        // pairs.
        openUrl(this, true, SearchMemberActivity::class.java.name + '-' + userType?.value)
    }

    override fun onPause() {
        super.onPause()
        openUrl(this, false, SearchMemberActivity::class.java.name + '-' + userType?.value)
    }

    val searchBean: SearchBean?
        get() {
            if (searchManager == null) {
                searchManager = SearchManager(this)
                searchManager!!.setResultCallBack(searchResultCallback)
            }
            if (userType == UserType.BANNED) {
                searchManager?.searchBean?.setSearchType("9")
            } else {
                searchManager?.searchBean?.setSearchType("3")
            }
            searchManager?.searchBean?.setSectionId(topic?.id.toString())

            return searchManager?.searchBean
        }

    private val searchResultCallback: SearchManagerListener = object : SearchManagerListener {
        override fun onManagerReady(manager: SearchManager) {
            binding.search.hideResults()
            this@SearchMemberActivity.dismissLoadingDialog()
            // Takes the manager the callback passes in, so refreshUserList reads that manager's
            // searchResult.
            this@SearchMemberActivity.searchManager = manager
            this@SearchMemberActivity.refreshUserList()
        }

        override fun onError(code: Int, message: String) {
            // Clears both the pull-to-refresh spinner and the loading dialog, so neither stays up
            // after a failed search.
            binding.swipeRefresh.finishRefresh()
            this@SearchMemberActivity.dismissLoadingDialog()
            ToastUtils.showToastText(this@SearchMemberActivity, message)
        }
    }

    companion object {
        /**
         * The only dialog id that onCreateDialog handles; any other id goes to the superclass.
         */
        private var userDialogId = 1

        val dialogId: Int
            get() = userDialogId

        /**
         * Builds an explicit intent; pass type 0 to open the banned-user mode.
         */
        fun start(context: Context, topic: Topic?, type: Int?) {
            val intent = Intent()
            intent.putExtra("topic", topic)
            intent.putExtra("type", type)
            intent.setClass(context, SearchMemberActivity::class.java)
            context.startActivity(intent)
        }
    }
}
