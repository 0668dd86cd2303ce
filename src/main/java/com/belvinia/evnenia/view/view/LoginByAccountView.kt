/*
 * Drives one login form that switches among a phone-code mode, a name-and-password mode and a
 * phone-and-password mode, chosen by the inherited pageType. initView sets the lateinit binding,
 * so it must run before any other method here; it inflates the layout and wires every listener.
 * Each edit re-runs updateLoginButton, and clicks are forwarded to the inherited actionListener
 * rather than handled here. switchPage rebuilds the layout for a new mode and clears the inputs,
 * and setAreaCode sets the area code that onLoginClick sends or prefixes to the phone number.
 */
package com.belvinia.evnenia.view.view

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import app.config.LinkConfig
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.BrowserActivity
import com.belvinia.evnenia.databinding.DialogLoginAccountBinding
import com.belvinia.evnenia.mvp.presenter.LoginPageType
import com.belvinia.evnenia.mvp.presenter.SendCodeToPhoneType
import com.belvinia.evnenia.util.SimpleTextWatcher
import com.belvinia.evnenia.util.ViewAnimations

class LoginByAccountView : BaseLoginView {

    private lateinit var binding: DialogLoginAccountBinding

    /**
     * Both constructors hand the context to attachContext; the rest of the class reads strings,
     * starts activities and reaches the keyboard through mContext.
     */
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
        binding = DialogLoginAccountBinding.inflate(LayoutInflater.from(context), this, true)

        // forgetText shows the area code, so tapping it asks the listener to switch area for the
        // current mode; pageType!! throws if no mode has been set yet.
        binding.forgetText.setOnClickListener { onSwitchAreaClick() }

        // All three watchers call updateLoginButton, so the button and the tip follow every edit
        // in any field.
        binding.codeEdit.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                updateLoginButton()
            }
        })

        binding.accountEdit.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                updateLoginButton()
            }
        })

        binding.passwordEdit.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                updateLoginButton()
            }
        })

        // Checking rememberCheckBox shows the password as plain text; unchecking masks it again.
        binding.rememberCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            onPasswordVisibilityChanged(
                buttonView,
                isChecked
            )
        }

        binding.loginButton.setOnClickListener { onLoginClick() }
        binding.titleText.setOnClickListener { onSwitchPageClick() }
        // hintText opens the service agreement and sendCodeText opens the privacy page, each in
        // BrowserActivity with the address in the "url" extra.
        binding.hintText.setOnClickListener { openUserAgreement() }
        binding.sendCodeText.setOnClickListener { openPrivacyPolicy() }

        // Half a second after inflation, the keyboard opens on codeEdit through the base class
        // showKeyboard.
        binding.codeEdit.postDelayed({ focusPhoneInput() }, 500L)
    }

    fun switchPage(type: LoginPageType) {
        // Picking the current mode again returns early, so typed input survives.
        if (this.pageType == type) {
            return
        }

        this.pageType = type
        if (type == LoginPageType.LOGIN_YZM) {
            binding.codeLayout.visibility = VISIBLE
            binding.passwordLayout.visibility = GONE
            binding.accountLayout.visibility = GONE
            binding.tipText.visibility = VISIBLE
            binding.loginButton.text = mContext?.getString(R.string.register_send_code)
            binding.titleText.text = mContext?.getString(R.string.account_login)
            binding.titleText.setTextColor(resources.getColor(R.color.blue1))
        } else {
            // pageType already holds the new type here, so this tests the requested mode; any mode
            // other than LOGIN_NAME gets the phone-and-password layout.
            if (this.pageType == LoginPageType.LOGIN_NAME) {
                binding.codeLayout.visibility = GONE
                binding.passwordLayout.visibility = VISIBLE
                binding.accountEdit.requestFocus()
            } else {
                binding.codeLayout.visibility = VISIBLE
                binding.passwordLayout.visibility = GONE
                binding.codeEdit.requestFocus()
            }
            binding.accountLayout.visibility = VISIBLE
            binding.tipText.visibility = GONE
            binding.loginButton.text = mContext?.getString(R.string.login)
            binding.titleText.text = mContext?.getString(R.string.dialog_login_title)
            binding.titleText.setTextColor(resources.getColor(R.color.blue5))
        }

        // Clearing the fields fires the text watchers, which re-run updateLoginButton under the
        // new pageType; the agreement box is unchecked and the area code goes back to +86.
        binding.agreementCheckBox.isChecked = false
        binding.forgetText.text = "+86"
        binding.codeEdit.setText("")
        binding.accountEdit.setText("")
        binding.passwordEdit.setText("")
    }

    private fun onSwitchAreaClick() {
        actionListener?.onSwitchArea(pageType!!)
    }

    private fun onPasswordVisibilityChanged(button: CompoundButton, checked: Boolean) {
        binding.passwordEdit.transformationMethod =
            if (checked) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
    }

    private fun onLoginClick() {
        // Agreement not accepted: flash the hint and stop
        if (!binding.agreementCheckBox.isChecked) {
            ViewAnimations.showWithScale(binding.registerText)
            // The hint shrinks away again after 1.5 seconds.
            Handler().postDelayed({ resetTipView() }, 1500)
            return
        }

        // The code mode requests an SMS code ("msg") for the number in codeEdit, passing the area
        // code as a separate argument.
        if (pageType == LoginPageType.LOGIN_YZM) {
            val phone = binding.codeEdit.text.toString()
            actionListener?.sendCode(
                pageType!!,
                phone,
                binding.forgetText.text.toString(),
                "msg",
                SendCodeToPhoneType.LOGIN
            )
        } else if (pageType == LoginPageType.LOGIN_NAME) {
            actionListener?.login(
                pageType!!, binding.accountEdit.text.toString(),
                binding.passwordEdit.text.toString(),
                ""
            )
        } else {
            // Any remaining mode joins the area code and phone into one account string, so "+86"
            // and "12345" give "+8612345".
            val account = binding.forgetText.text.toString() + binding.codeEdit.text
            actionListener?.login(
                pageType!!,
                account,
                binding.passwordEdit.text.toString(),
                ""
            )
        }
    }

    private fun resetTipView() {
        ViewAnimations.hideWithScale(binding.registerText)
    }

    private fun onSwitchPageClick() {
        // Leaving the code mode asks for LOGIN_PWD; any other mode asks the listener to switch to
        // the code mode.
        if (pageType == LoginPageType.LOGIN_YZM) {
            actionListener?.switchPage(LoginPageType.LOGIN_PWD)
        } else {
            actionListener?.switchToYzm()
        }
    }

    private fun openUserAgreement() {
        val intent = Intent(mContext, BrowserActivity::class.java)
        intent.putExtra("url", LinkConfig.SERVICE_URL)
        mContext?.startActivity(intent)
    }

    private fun openPrivacyPolicy() {
        val intent = Intent(mContext, BrowserActivity::class.java)
        intent.putExtra("url", LinkConfig.PRIVACY_URL)
        mContext?.startActivity(intent)
    }

    private fun focusPhoneInput() {
        showKeyboard(binding.codeEdit)
    }

    private fun updateLoginButton() {
        var enabled = false
        // In LOGIN_NAME, an account "a" with an empty password leaves the button disabled; a null
        // pageType or any unlisted mode always disables it.
        if (pageType == LoginPageType.LOGIN_YZM) {
            enabled = !binding.codeEdit.text.isNullOrEmpty()
        } else if (pageType == LoginPageType.LOGIN_NAME) {
            enabled = !binding.accountEdit.text.isNullOrEmpty()
                    && !binding.passwordEdit.text.isNullOrEmpty()
        } else if (pageType == LoginPageType.LOGIN_PWD) {
            enabled = (!binding.codeEdit.text.isNullOrEmpty()
                    && !binding.passwordEdit.text.isNullOrEmpty())
        }

        binding.loginButton.isEnabled = enabled
        val visibility: Int
        // tipText shows only in the code mode while the phone field is empty, and stays hidden in
        // every other mode.
        visibility = if (pageType == LoginPageType.LOGIN_YZM) {
            if (binding.codeEdit.text.isNullOrEmpty()) VISIBLE else GONE
        } else {
            GONE
        }
        binding.tipText.visibility = visibility
    }

    fun hideKeyboard() {
        // A hidden view skips the call; codeEdit's window token is shared by every field in the
        // window, so a keyboard opened from another field is dismissed too.
        if (visibility == GONE) return
        val imm = mContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.codeEdit.windowToken, 0)
    }

    fun setAreaCode(areaCode: String) {
        binding.forgetText.text = areaCode
        // A +86 area code caps the phone field at 11 characters and any other code caps it at 20;
        // assigning filters replaces any filter set earlier.
        val limit = if (areaCode != "+86") 20 else 11
        binding.codeEdit.filters = arrayOf(InputFilter.LengthFilter(limit))
    }
}
