/*
 * Shows the application notice list and, once a countdown ends, lets the user move on to the
 * question step. ApplyPresenter drives the screen: it fills the notice list and reports countdown
 * ticks. On success it hands over question data, which goes to ApplyQuestionActivity before this
 * screen closes. Every reply from the presenter arrives through the ApplyCallback held in
 * listener.
 */
package com.belvinia.evnenia.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.comment.ApplyPresenter
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.adapter.ApplyNoticeAdapter
import com.belvinia.evnenia.databinding.ActivityAppyNoticeBinding
import com.belvinia.evnenia.view.dialog.EvneniaDialogs
import callback.ApplyCallback

class ApplyNoticeActivity : BaseActivity() {
    private var adapter: ApplyNoticeAdapter? = null
    private lateinit var binding: ActivityAppyNoticeBinding
    /**
     * Created lazily, on first use in initViews, because listener is declared below and is not yet
     * set when this property is initialized.
     */
    private val presenter by lazy { ApplyPresenter(this, listener) }

    private var listener: ApplyCallback = object : ApplyCallback {
        override fun onCountDown(type: Int) {
            // Type 0 means the countdown is over, so the button becomes clickable. Any other value
            // is the remaining count; for example, 3 shows "我已阅读（3）" and keeps the button
            // disabled.
            if (type == 0) {
                binding.noticeText.text = resources.getString(R.string.apply_read_over)
                binding.noticeText.setClickable(true)
                binding.noticeText.background =
                    resources.getDrawable(R.drawable.question_round_btn)
            } else {
                binding.noticeText.setClickable(false)
                binding.noticeText.text = "我已阅读（$type）"
                binding.noticeText.background =
                    resources.getDrawable(R.drawable.question_round_btn_unselect)
            }
        }

        override fun onSuccess(type: Int) {
            // 跳转到第二步试题页面
            dismissLoadingDialog()
            // The question data from the presenter is required here. This screen then finishes, so
            // going back from the questions skips the notice.
            ApplyQuestionActivity.start(this@ApplyNoticeActivity, presenter.questionData()!!)
            finish()
        }

        override fun onError(type: Int, msg: String?, errCode: Int) {
            dismissLoadingDialog()
            if (!TextUtils.isEmpty(msg)) {
                // Error code 40043 gets the share-invite alert instead of the plain message. An
                // empty message shows nothing beyond hiding the loading dialog.
                if (errCode == 40043) {
                    EvneniaDialogs().showShareInviteAlert(
                        this@ApplyNoticeActivity,
                        msg!!
                    )
                } else {
                    EvneniaDialogs().showMessageAlert(this@ApplyNoticeActivity, msg!!)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAppyNoticeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }

    private fun initViews() {
        binding.titleView.leftImg.setOnClickListener {
            finish()
        }

        // The adapter is built on the presenter's notice list before loadNotices is called.
        adapter = ApplyNoticeAdapter(presenter.noticeList())
        binding.recyclerView.adapter = adapter
        presenter.loadNotices()

        binding.noticeText.setOnClickListener {
            showLoadingDialog()
            presenter.loadQuestions()
        }
    }

    companion object {
        fun start(context: Activity) {
            val applyIntent = Intent()
            applyIntent.setClass(context, ApplyNoticeActivity::class.java)
            context.startActivity(applyIntent)
        }
    }
}
