/*
 * Shows the user's invite code status and the users they have invited. setupViews starts a UserApi
 * fetch and a loading dialog, and the callback closes the dialog either way. On success it unpacks
 * an InviteResult and passes it to bindResult, which updates the code button, the
 * remaining-invitations hint and the list, and builds the share dialog. On failure, a non-empty
 * message from the response is shown as a toast.
 */
package com.belvinia.evnenia.activity

import android.os.Bundle
import android.view.View

import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.adapter.InviteUserAdapter
import com.belvinia.evnenia.api.ApiResponse
import com.belvinia.evnenia.api.ResultCallback
import com.belvinia.evnenia.api.UserApi
import com.belvinia.evnenia.databinding.ActivityShareByCodeBinding
import com.belvinia.evnenia.entity.InviteResult
import com.belvinia.evnenia.entity.InviteUser
import com.belvinia.evnenia.util.StatusBarUtil
import com.belvinia.evnenia.util.StringUtils
import com.belvinia.evnenia.util.manager.ToastUtils
import com.belvinia.evnenia.view.ShareMenuDialog
import com.belvinia.evnenia.view.recyclerviewdivider.ScrollSpeedLinearLayoutManger

/**
 * 分享邀请码的页面
 */
class ShareInviteActivity : BaseActivity() {

    /**
     * Never reassigned, so every fetch asks for status with mode 0.
     */
    private var mode = 0

    private var inviteRequest: UserApi? = null

    private lateinit var binding: ActivityShareByCodeBinding

    private var adapter: InviteUserAdapter? = null

    /**
     * Stays null until a successful result arrives, so tapping the code before then does nothing.
     */
    private var inviteDialog: ShareMenuDialog? = null

    /**
     * The adapter holds this same list, so results are copied into it in place rather than by
     * assigning a new list.
     */
    private var inviteUsers: MutableList<InviteUser> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityShareByCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()
    }

    private fun setupViews() {
        inviteRequest = UserApi(this)
        inviteRequest?.setListener(callback)
        inviteRequest?.fetchInviteStatus(mode)
        StatusBarUtil.setStatusBarPadding(this, binding.container)

        adapter = InviteUserAdapter(inviteUsers)
        val manger = ScrollSpeedLinearLayoutManger(this)
        manger.applyScrollSpeed()
        binding.recycler.setLayoutManager(manger)
        binding.recycler.adapter = adapter
        // 加载状态
        showLoadingDialog()

        binding.codeText.setOnClickListener { showInviteDialog(it) }
        binding.logo.setOnClickListener { onBackClicked(it) }
    }

    private fun showInviteDialog(view: View?) {
        inviteDialog?.show()
    }

    private fun onBackClicked(view: View?) {
        finish()
    }

    private val callback: ResultCallback = object : ResultCallback {
        override fun onReturnSucceedResult(code: Int, result: ApiResponse?) {
            dismissLoadingDialog()
            result?.let {
                // Reads the payload stored under the "InviteResult" key; if it is missing, the
                // screen stays as it was apart from the closed loading dialog.
                val inviteResult = it.getSerializable("InviteResult")
                inviteResult?.let {
                    bindResult(it as InviteResult)
                }
            }
        }

        override fun onReturnFailResult(code: Int, result: ApiResponse?) {
            dismissLoadingDialog()
            result?.let {
                if (!it.message.isNullOrEmpty()) {
                    ToastUtils.showActivityMessage(this@ShareInviteActivity, it.message)
                }
            }
        }
    }

    private fun bindResult(result: InviteResult) {
        binding.codeText.apply {
            // The code can be tapped, and shows its visible label, only when inviteSwitch is 1;
            // any other value disables it and shows the hidden label.
            isEnabled = result.inviteSwitch == 1
            text = getString(if (result.inviteSwitch == 1) R.string.label_show_invite_code else R.string.label_hide_inivte_code)
        }
        binding.hintText.text = StringUtils.formatResourceString(this, R.string.label_remaining_invitations, result.inviteCount)
        val users = result.inviteUserList
        // A null list keeps the users already shown, while an empty list clears them.
        users?.let {
            inviteUsers.clear()
            inviteUsers.addAll(it)
            adapter?.notifyDataSetChanged()
        }

        inviteDialog = ShareMenuDialog(this, result.inviteCode)
    }
}
