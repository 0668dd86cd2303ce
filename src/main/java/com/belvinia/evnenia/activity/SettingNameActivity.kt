/*
 * Lets the user edit a name on its own screen, which a caller opens for a result through start().
 * The incoming name prefills the input. Confirm checks the input, strips line breaks and returns
 * the name under the same extra key with RESULT_OK. Cancel just closes, leaving the default
 * canceled result.
 */
package com.belvinia.evnenia.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.belvinia.evnenia.R
import com.belvinia.evnenia.databinding.ActivitySettingNameBinding
import com.belvinia.evnenia.util.AnalyticsUtils
import com.belvinia.evnenia.util.manager.ToastUtils

class SettingNameActivity : BaseActivity() {
    private lateinit var binding: ActivitySettingNameBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingNameBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val name = intent.getStringExtra(PARAM_NAME)
        if (!TextUtils.isEmpty(name)) {
            binding.nameInput.setText(name)
        }

        binding.titleView.leftTextView.setOnClickListener { onCancelClicked(it) }
        binding.titleView.rightTextView.setOnClickListener { onConfirmClicked(it) }
    }

    override fun onPause() {
        super.onPause()
        AnalyticsUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtils.onActivityResume(this)
    }

    private fun onCancelClicked(view: View?) {
        finish()
    }

    private fun onConfirmClicked(view: View?) {
        saveName()
    }

    /**
     * Hides the keyboard after every way of closing, so both the cancel and the confirm paths
     * leave it dismissed.
     */
    override fun finish() {
        super.finish()
        hideSoftKeyboard()
    }

    /**
     * An empty input shows a toast and keeps the screen open with no result set, so the caller
     * gets nothing until a name is entered.
     */
    fun saveName() {
        if (binding.nameInput.text == null || TextUtils.isEmpty(binding.nameInput.text.toString())) {
            ToastUtils.showToast(this, R.string.name_too_short)
            return
        }
        var name = binding.nameInput.text.toString()
        // Line breaks are removed, not turned into spaces: "ab\ncd" is returned as "abcd".
        if (name.contains("\n")) {
            name = name.replace("\n", "")
        }
        hideSoftKeyboard()

        val intent = Intent()
        intent.putExtra(PARAM_NAME, name)
        setResult(RESULT_OK, intent)
        finish()
    }

    companion object {
        fun start(context: Activity, requestCode: Int, mNamne: String?) {
            val intent = Intent()
            intent.putExtra(PARAM_NAME, mNamne)
            intent.setClass(context, SettingNameActivity::class.java)
            context.startActivityForResult(intent, requestCode)
        }

        /**
         * One key carries both the name passed in by start() and the name returned to the caller.
         */
        private const val PARAM_NAME = "name"
    }
}
