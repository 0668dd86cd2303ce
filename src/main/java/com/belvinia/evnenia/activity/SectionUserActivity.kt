/*
 * Shows a section's banned members or its managers in a paged list, depending on the "type" extra
 * read in onCreate. Requests go out through SectionApi, and each response returns to apiCallback
 * tagged with one of three request codes: refresh, load more or ban. The callback changes the
 * users list in place. The adapter holds that same list, so a notify call is enough to redraw.
 * Tapping a user's action opens a shared UserTypeDialog, and confirming it sends a role update.
 */
package com.belvinia.evnenia.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.adapter.SectionUserAdapter
import com.belvinia.evnenia.api.ApiResponse
import com.belvinia.evnenia.api.ResultCallback
import com.belvinia.evnenia.api.SectionApi
import com.belvinia.evnenia.databinding.ActivitySectionUserBinding
import com.belvinia.evnenia.entity.Topic
import com.belvinia.evnenia.entity.User
import com.belvinia.evnenia.util.TypeUtil
import com.belvinia.evnenia.util.AnalyticsUtils
import com.belvinia.evnenia.util.manager.ToastUtils
import com.belvinia.evnenia.view.dialog.UserTypeDialog

import java.util.ArrayList

class SectionUserActivity : BaseActivity() {
    /**
     * The same codes are passed to SectionApi and checked in apiCallback, which is how each
     * response is routed to its handling.
     */
    val refreshCode = 1
    val banCode = 2
    val loadMoreCode = 3

    private lateinit var binding: ActivitySectionUserBinding
    private var adapter: SectionUserAdapter? = null
    private var topic: Topic? = null
    private var userType: TypeUtil.UserType? = null

    /**
     * The adapter is given this list itself in setupViews, so it must be cleared and refilled,
     * never reassigned.
     */
    private val users = mutableListOf<User>()
    private var userApi: SectionApi? = null
    private var userDialog: UserTypeDialog? = null

    private var apiCallback: ResultCallback = object : ResultCallback {
        override fun onReturnFailResult(requestCode: Int, result: ApiResponse) {
            // Only a refresh shows the spinner, so only a refresh failure has to stop it.
            if (requestCode == refreshCode) {
                binding.swipeRefresh.finishRefresh()
            }
            if (!TextUtils.isEmpty(result.message)) {
                ToastUtils.showToastText(this@SectionUserActivity, result.message)
            }
        }

        override fun onReturnSucceedResult(requestCode: Int, result: ApiResponse) {
            if (requestCode == refreshCode) {
                binding.swipeRefresh.finishRefresh()

                val newUsers = result.list as ArrayList<User>
                // Refresh replaces the list's contents rather than appending, so earlier pages are
                // dropped.
                users.clear()
                users.addAll(newUsers)

                // The section manager is moved to the top of the list
                if (userType == TypeUtil.UserType.MANAGER) {
                    // The scan runs over the whole list, and the last user whose jid matches the
                    // manager's wins. For example, [A, B, M] with M as manager becomes [M, A, B].
                    var target: User? = null
                    for (u: User in users) {
                        if (u.jid == topic?.managerJid) {
                            target = u
                        }
                    }
                    if (target != null) {
                        users.remove(target)
                        users.add(0, target)
                    }
                }
                adapter?.notifyDataSetChanged()
                // An empty result shows the placeholder icon and removes the footer, so there is
                // nothing to page from.
                binding.icon.visibility = if (users.size == 0) View.VISIBLE else View.GONE
                if (users.size == 0) adapter?.removeFooter()
            } else if (requestCode == loadMoreCode) {
                // Each later page is appended after the users already shown.
                users.addAll(result.list as ArrayList<User>)
                adapter?.notifyDataSetChanged()
                adapter?.resetState()
            } else if (requestCode == banCode) {
                // The ban response only triggers a redraw, and the list itself is left unchanged
                // here.
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun setupViews() {
        userApi = SectionApi(this)
        userApi!!.setListener(apiCallback)
        if (userType === TypeUtil.UserType.BANNED) {
            binding.titleView.setTitle(R.string.ban_member)
            binding.titleView.rightTextView?.text = getString(R.string.black_list)
        } else {
            binding.titleView.setTitle(R.string.manager)
            binding.titleView.rightTextView?.text = getString(R.string.add)
        }
        // The title bar takes the topic's colour only when a topic was passed in.
        if (topic != null) {
            binding.titleView.setBackgroundColor(topic!!.imgColor)
        }

        binding.titleView.leftImg.setOnClickListener(this::onBackClicked)
        binding.titleView.rightTextView?.setOnClickListener(this::onSearchClicked)

        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.recycler.setHasFixedSize(true)
        binding.recycler.layoutManager = layoutManager

        adapter = SectionUserAdapter(this@SectionUserActivity, binding.recycler)
        adapter!!.setUsers(users)
        adapter?.setUserTypeAndJid(userType, topic?.managerJid)
        adapter!!.setListener(object : SectionUserAdapter.UserActionListener {
            override fun onActionClick(user: User) {
                // After the first showDialog for this id, onCreateDialog is not called again, so
                // the reused dialog must be given the new user here.
                if (userDialog != null) {
                    userDialog?.setUserType(userType, user)
                }
                val bundle = Bundle()
                bundle.putSerializable("user", user)
                // dialogId returns userDialogId, so this call reaches the matching branch in
                // onCreateDialog.
                showDialog(dialogId, bundle)
            }
        })

        binding.recycler.adapter = adapter

        binding.swipeRefresh.setOnRefreshListener(this::onRefresh)
        adapter!!.setLoadMoreListener(this::onLoadMore)
        // The refresh is started only after both listeners are registered.
        binding.swipeRefresh.startRefresh()

        // The managers list is never paged: its footer is removed, and onLoadMore returns early
        // for it.
        if (userType === TypeUtil.UserType.MANAGER) {
            adapter?.removeFooter()
        }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onSearchClicked(view: View) {
        SearchMemberActivity.start(this@SectionUserActivity, topic, userType?.value)
    }

    private fun onRefresh() {
        userApi?.loadUsersByType(refreshCode, topic?.id, userType, "")
    }

    private fun onLoadMore() {
        // With no users there is no last entry to page from.
        if (users.size == 0 || userType == TypeUtil.UserType.MANAGER) {
            return
        }
        // The last user's sectionBanTime serves as the cursor for the next page.
        val lastUser = users[users.size - 1]
        userApi?.loadUsersByType(loadMoreCode, topic?.id, userType, lastUser.sectionBanTime)
    }

    private fun onBanConfirmed(user: User) {
        userApi?.updateUserRole(banCode, topic?.id, user, userType)
        // The dialog closes as soon as the request is sent; a failure is reported only by toast.
        userDialog?.cancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySectionUserBinding.inflate(this.layoutInflater)
        setContentView(binding.root)

        // The "topic" extra must be present and be a Topic, or this cast throws.
        topic = intent.getSerializableExtra("topic") as Topic
        // A type of 0 shows the banned members, anything else the managers
        userType = if (getIntent().getIntExtra("type", TypeUtil.UserType.MANAGER.value) == 0)
            TypeUtil.UserType.BANNED else TypeUtil.UserType.MANAGER

        setupViews()
    }

    /**
     * A single UserTypeDialog is built lazily and reused, and it is refreshed with the user from
     * args each time it is created.
     */
    override fun onCreateDialog(id: Int, args: Bundle): Dialog? {
        if (id == userDialogId) {
            if (userDialog == null) {
                userDialog = UserTypeDialog(this)
            }
            val user = args.getSerializable("user") as User?
            userDialog?.setUserType(userType, user)
            userDialog?.setListener(this::onBanConfirmed)
            return userDialog
        }
        return super.onCreateDialog(id, args)
    }

    override fun onPause() {
        super.onPause()
        AnalyticsUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtils.onActivityResume(this)
    }

    companion object Launcher {
        /**
         * This is the only dialog id the activity handles; any other id falls through to the
         * superclass.
         */
        private var userDialogId = 1

        val dialogId: Int
            get() = userDialogId

        /**
         * The activity is started for a result using the caller's request code. A userType of 0
         * opens the banned list, and any other value opens the managers list.
         */
        fun start(context: Activity, requestCode: Int, topic: Topic?, userType: Int) {
            val intent = Intent()
            intent.putExtra("topic", topic)
            intent.putExtra("type", userType)
            intent.setClass(context, SectionUserActivity::class.java)
            context.startActivityForResult(intent, requestCode)
        }
    }

}
