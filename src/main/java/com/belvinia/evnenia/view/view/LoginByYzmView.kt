/*
 * Shows the second login step, where the user enters the code received, and reports each action to
 * the inherited actionListener under LOGIN_YZM_2 with empty phone and area fields. initView sets
 * the lateinit binding, so it must run first; it links code completion to login and the two
 * countdown views to requesting the code again. startCountDown, setVisibility and onReset then
 * manage the countdowns, the input and the keyboard around that exchange.
 */
package com.belvinia.evnenia.view.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import com.belvinia.evnenia.R
import com.belvinia.evnenia.databinding.DialogLoginYzmInputBinding
import com.belvinia.evnenia.mvp.presenter.LoginPageType
import com.belvinia.evnenia.mvp.presenter.SendCodeToPhoneType

class LoginByYzmView : BaseLoginView {

    private lateinit var binding: DialogLoginYzmInputBinding

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        attachContext(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        attachContext(context)
    }

    override fun initView() {
        binding = DialogLoginYzmInputBinding.inflate(LayoutInflater.from(context), this, true)

        // A finished code logs in at once, with empty account and password and the code as the
        // last argument.
        binding.codeInputView.onInputComplete = { code -> actionListener?.login(LoginPageType.LOGIN_YZM_2, "", "", code) }
        binding.resendCountDownView.setOnClickListener { onResendClick() }
        binding.countDownView.setOnClickListener { onVoiceCodeClick() }
    }

    private fun onResendClick() {
        actionListener?.sendCode(LoginPageType.LOGIN_YZM_2, "", "", "msg", SendCodeToPhoneType.LOGIN)
    }

    /**
     * countDownView repeats the resend request but asks for "voice" delivery instead of "msg".
     */
    private fun onVoiceCodeClick() {
        actionListener?.sendCode(LoginPageType.LOGIN_YZM_2, "", "", "voice", SendCodeToPhoneType.LOGIN)
    }

    override fun onReset() {
        super.onReset()
        // After the base reset, the keyboard reopens on the code input.
        showKeyboard(binding.codeInputView.editText)
    }

    fun hideKeyboard() {
        if (visibility == GONE) return
        val imm = mContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.codeInputView.editText?.windowToken, 0)
    }

    fun startCountDown(isVoice: Boolean) {
        // Only the view for the chosen channel counts down, from 60; the voice one gets a label
        // string and the text one an empty string.
        if (isVoice) {
            binding.countDownView.startCountdown(60, mContext?.getString(R.string.login_voice_vode))
        } else {
            binding.resendCountDownView.startCountdown(60, "")
        }
    }

    /**
     * Showing the view focuses the code input 50 ms later; hiding it stops both countdowns and
     * clears the typed code, so the next showing starts fresh.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == VISIBLE) {
            binding.codeInputView.postDelayed({ showKeyboard(binding.codeInputView.editText) }, 50)
        } else {
            binding.resendCountDownView.cancelCountdown()
            binding.countDownView.cancelCountdown()
            binding.codeInputView.editText?.setText(null)
        }
    }
}
