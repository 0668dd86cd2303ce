/*
 * This is the second step of account deletion. The confirm button is enabled only while the text
 * field is non-empty. confirmClick sends accountType and the typed text to destroyAccount, then
 * hides the keyboard. On success, the callback shows the server's info text, posts DESTORY_ACCOUNT
 * so the first screen finishes too, and finishes this screen. On failure, it only shows the
 * message, and the screen stays open for another try.
 */
package com.belvinia.evnenia.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.belvinia.evnenia.R
import com.belvinia.evnenia.api.ApiResponse
import com.belvinia.evnenia.api.ResultCallback
import com.belvinia.evnenia.api.UserApi
import com.belvinia.evnenia.databinding.ActivityCancleAccountConfirmBinding
import com.belvinia.evnenia.util.manager.MyEvent
import com.belvinia.evnenia.util.manager.ToastUtils
import org.greenrobot.eventbus.EventBus

class DestoryAccountConfirmActivity : BaseActivity() {

    private lateinit var binding: ActivityCancleAccountConfirmBinding
    private var accountApi: UserApi? = null
    /**
     * Nothing in this class changes this value, so destroyAccount always gets 0 from here.
     */
    private var accountType: Int = 0

    private fun initViews() {
        binding.titleView.leftImg.setOnClickListener { finish() }
        binding.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Any character counts, so text of only spaces also enables the button.
                if (s.toString().isNotEmpty()) {
                    binding.confirmButton.isEnabled = true
                    binding.confirmButton.background = resources.getDrawable(R.drawable.common_btn_orange_normal)
                } else {
                    binding.confirmButton.isEnabled = false
                    binding.confirmButton.background = resources.getDrawable(R.drawable.btn_gray_shape)
                }
            }
        })
    }

    fun confirmClick(v: View) {
        // The request goes out before the keyboard is hidden. The result arrives later through
        // apiCallback.
        accountApi?.destroyAccount(accountType, binding.editText.text.toString())
        // 隐藏键盘
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Both calls use the field's window token with no flags, and both ask for the soft
        // keyboard to be hidden.
        imm.hideSoftInputFromWindow(binding.editText.windowToken, 0)
        imm.hideSoftInputFromInputMethod(binding.editText.windowToken, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCancleAccountConfirmBinding.inflate(layoutInflater)
        setContentView(binding.root)
        accountApi = UserApi(this)
        accountApi?.setListener(apiCallback)
        initViews()
    }

    /**
     * Property initializers run when the object is built, before onCreate, so this callback
     * already exists when onCreate passes it to setListener.
     */
    private var apiCallback: ResultCallback = object : ResultCallback {
        override fun onReturnSucceedResult(requestType: Int, result: ApiResponse?) {
            // The !! throws if a success arrives with a null result. "info" is read from the
            // response body.
            ToastUtils.showToastText(this@DestoryAccountConfirmActivity, result!!.getString("info"))
            val event = MyEvent()
            event.type = MyEvent.EventType.DESTORY_ACCOUNT
            // DestoryAccountActivity's subscriber finishes on this event, so after finish() both
            // deletion screens are gone.
            EventBus.getDefault().post(event)
            finish()
        }

        override fun onReturnFailResult(requestType: Int, result: ApiResponse?) {
            ToastUtils.showToastText(this@DestoryAccountConfirmActivity, result!!.message)
        }
    }
}
