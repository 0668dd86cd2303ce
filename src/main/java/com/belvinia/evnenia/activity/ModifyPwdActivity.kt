/*
 * Runs a password-change screen that shows one of two password forms and passes their actions to a
 * LoginPresenter in MODIFY_PASSWORD mode. onCreate builds the binding, then the presenter, then
 * wires the views. The presenter reports back through pageListener: a sent code starts the
 * countdown, and any result closes the screen. Form actions arrive through loginRegListener, which
 * sends codes, opens a captcha and submits the new password.
 */
package com.belvinia.evnenia.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.belvinia.evnenia.R
import com.belvinia.evnenia.databinding.ActivityModifyPwdBinding
import com.belvinia.evnenia.mvp.presenter.LoginPageType
import com.belvinia.evnenia.mvp.presenter.LoginPresenter
import com.belvinia.evnenia.mvp.presenter.SendCodeToPhoneType
import com.belvinia.evnenia.util.AnalyticsUtils
import com.belvinia.evnenia.util.CTCaptcha
import callback.DialogCallback
import listener.ActionListener

class ModifyPwdActivity : BaseActivity() {
    private lateinit var binding: ActivityModifyPwdBinding

    /**
     * Assigned once in onCreate; the !! uses here rely on that having run.
     */
    private var presenter: LoginPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityModifyPwdBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // This must come before initViews, which reads presenter!!.getUserPhone().
        presenter = LoginPresenter(this, loginView = pageListener)
        presenter!!.pageType = LoginPageType.MODIFY_PASSWORD

        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Hides the keyboard for both forms, whichever one is visible.
        binding.viewOldPassword.hideKeyboard()
        binding.viewForgetPassword.hideKeyboard()
    }

    override fun onResume() {
        super.onResume()

        AnalyticsUtils.onActivityResume(this)
    }

    override fun onPause() {
        super.onPause()

        AnalyticsUtils.onActivityPause(this)
    }

    private fun initViews() {
        binding.titleView.run {
            leftImg.setOnClickListener { finish() }
        }

        // A non-empty stored phone shows the code-based form (viewForgetPassword). An empty or
        // null phone shows the old-password form instead.
        if (!TextUtils.isEmpty(presenter!!.getUserPhone())) {
            binding.viewOldPassword.visibility = View.GONE
            binding.viewForgetPassword.visibility = View.VISIBLE
        } else {
            binding.viewOldPassword.visibility = View.VISIBLE
            binding.viewForgetPassword.visibility = View.GONE
        }

        // Both forms share one listener, so its handlers branch on the stored phone rather than on
        // which view called them.
        binding.viewForgetPassword.setLoginAndRegListener(loginRegListener)
        binding.viewOldPassword.setLoginAndRegListener(loginRegListener)

        binding.viewForgetPassword.showModifyMode(R.string.sure)
        binding.viewOldPassword.setSureText(R.string.sure)
    }

    private val pageListener = object : DialogCallback {
        override fun refreshPage() {}

        override fun onCodeSent(
            isLeftEnabled: Boolean,
            isRightEnabled: Boolean
        ) {
            // A sent code starts the code form's countdown, always in the non-voice mode.
            binding.viewForgetPassword.startCountdown(false)
        }

        // The position is ignored, so every result finishes the activity.
        override fun onResult(position: Int) {
            finish()
        }

        override fun showLoading() {}

        override fun onLoginSuccess(delete: Boolean) {}
    }

    private val loginRegListener = object : ActionListener {
        // Logging in, profile submission, page switching and avatar picking do nothing on this
        // screen.
        override fun login(
            pageType: LoginPageType,
            phoneNum: String?,
            password: String?,
            repeatPwd: String?
        ) {
        }

        // The phone, area and phoneCodeType arguments are unused. The code goes to the presenter's
        // stored phone with the fixed "msg" type.
        override fun sendCode(
            pageType: LoginPageType,
            phone: String,
            area: String,
            phoneCodeType: String,
            type: SendCodeToPhoneType
        ) {
            if (presenter != null) {
                presenter!!.sendCode(presenter!!.getUserPhone()!!, "msg", type)
            }
            // The captcha opens even when the presenter is null. Its key and point reach the
            // presenter in the order point, then key.
            CTCaptcha(activity!!).run {
                setCallback(object : CTCaptcha.CaptchaCallback {
                    override fun onVerified(captchaKey: String, captchaPoint: String) {
                        presenter?.verifyCaptchaCode(captchaPoint, captchaKey)
                    }

                    override fun onCancelled() {}
                })
                show()
            }
        }

        override fun onSubmit(
            nick: String,
            sex: String?,
            prove: String,
            city: String,
            isSex: Boolean
        ) {
        }

        override fun switchPage(pageType: LoginPageType) {}

        override fun switchToYzm() {}

        override fun onSwitchArea(pageType: LoginPageType) {}

        override fun onPickAvatar() {}

        override fun submitNewPassword(
            type: LoginPageType?,
            phone: String,
            yzm: String,
            password: String
        ) {
            // Uses the same empty-phone test as initViews. With no stored phone, the typed phone
            // and password go to changePassword. Otherwise, the stored phone, the code and the
            // password go to bindPhone.
            if (TextUtils.isEmpty(presenter!!.getUserPhone())) {
                //用phone为空判断是否登陆 忘记密码
                presenter?.changePassword(phone, password)
            } else {
                //登陆修改密码
                presenter?.bindPhone(presenter!!.getUserPhone(), yzm, password)
            }
        }
    }
}
