/*
 * Shows the application questions, collects the user's answers and submits them. The QuestionData
 * passed in by start is handed to ApplyPresenter, which keeps the answers. The adapter reports
 * each text entry or option choice back to the presenter. After each one, the submit button is
 * enabled only when the presenter says every question is answered. Submission results come back
 * through the ApplyCallback in listener.
 */
package com.belvinia.evnenia.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.comment.ApplyPresenter
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.adapter.QuestionAdapter
import com.belvinia.evnenia.databinding.ActivityQuestionBinding
import com.belvinia.evnenia.entity.Option
import com.belvinia.evnenia.entity.Question
import com.belvinia.evnenia.entity.QuestionData
import com.belvinia.evnenia.util.manager.ToastUtils
import callback.ApplyCallback

class ApplyQuestionActivity : BaseActivity() {
    private var adapter: QuestionAdapter? = null
    private lateinit var binding: ActivityQuestionBinding
    private val presenter by lazy { ApplyPresenter(this, listener) }

    private var listener: ApplyCallback = object : ApplyCallback {
        override fun onCountDown(type: Int) {
        }

        override fun onSuccess(type: Int) {
            // Only a success of type 1 counts as the finished submission, which shows a toast and
            // closes the screen; other types are ignored.
            if (type == 1) {
                dismissLoadingDialog()
                ToastUtils.showToast(activity, R.string.community_apply_successed)
                finish()
            }
        }

        override fun onError(type: Int, msg: String?, errCode: Int) {
            dismissLoadingDialog()
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showToastText(this@ApplyQuestionActivity, msg)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityQuestionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The question data must be set before initViews, because the adapter is built from
        // presenter.questionList(). The key "data" matches the one written by start.
        presenter.initQuestionData(intent.getSerializableExtra("data") as QuestionData)
        initViews()
    }

    private fun initViews() {
        binding.add.setOnClickListener {
            finish()
        }

        adapter = QuestionAdapter(
            presenter.questionList(),
            object : QuestionAdapter.OnQuestionClickListener {
                override fun onItemTextClick(question: Question, text: String) {
                    presenter.updateTextAnswer(question, text)
                    updateSubmitButton()
                }

                override fun onOptionClick(question: Question, option: Option?) {
                    presenter.updateOptionAnswer(question, option)
                    updateSubmitButton()
                }
            }
        )

        binding.recyclerView.adapter = adapter
        adapter?.notifyDataSetChanged()

        binding.tvReference.setOnClickListener {
            showLoadingDialog()
            presenter.submitAnswers()
        }
        // Submit starts disabled and is enabled only by updateSubmitButton once all questions are
        // answered.
        binding.tvReference.setClickable(false)
    }

    fun updateSubmitButton() {
        // isVisible holds whether every question has an answer; it sets both whether the button
        // can be clicked and its background.
        val isVisible = presenter.isAllAnswered()

        binding.tvReference.isClickable = isVisible
        if (isVisible) {
            binding.tvReference.background =
                resources.getDrawable(R.drawable.question_round_btn)
        } else {
            binding.tvReference.background =
                resources.getDrawable(R.drawable.question_round_btn_unselect)
        }
    }

    companion object {
        fun start(context: Activity, questionData: QuestionData) {
            val applyIntent = Intent()
            // QuestionData travels as a Serializable extra under "data", which onCreate reads
            // back.
            applyIntent.putExtra("data", questionData)
            applyIntent.setClass(context, ApplyQuestionActivity::class.java)
            context.startActivity(applyIntent)
        }
    }
}
