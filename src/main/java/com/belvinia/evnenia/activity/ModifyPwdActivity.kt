package com.belvinia.evnenia.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.belvinia.evnenia.R
import com.belvinia.evnenia.databinding.ActivityModifyPwdBinding
import com.belvinia.evnenia.mvp.presenter.LoginPageType
import com.belvinia.evnenia.mvp.presenter.LoginPresenter
import com.belvinia.evnenia.mvp.presenter.SendCodeToPhoneType
import com.belvinia.evnenia.util.AnalyticsHelper
import com.belvinia.evnenia.util.CTCaptcha
import callback.DialogCallback
import listener.ActionListener

class ModifyPwdActivity : BaseActivity() {
    private lateinit var binding: ActivityModifyPwdBinding

    private var presenter: LoginPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityModifyPwdBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // This must come before initViews, which reads presenter!!.userPhone.
        presenter = LoginPresenter(this, dialogCallback = pageListener)
        presenter!!.setPageType(LoginPageType.MODIFY_PASSWORD)

        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()

        binding.changePasswordView.release()
        binding.forgetPasswordView.destroy()
    }

    override fun onResume() {
        super.onResume()

        AnalyticsHelper.onActivityResume(this)
    }

    override fun onPause() {
        super.onPause()

        AnalyticsHelper.onActivityPause(this)
    }

    private fun initViews() {
        binding.titleView.run {
            leftImg.setOnClickListener { finish() }
        }

        // A stored phone shows the code-based form. Without one, the plain change form is shown.
        if (!TextUtils.isEmpty(presenter!!.userPhone)) {
            binding.changePasswordView.visibility = View.GONE
            binding.forgetPasswordView.visibility = View.VISIBLE
        } else {
            binding.changePasswordView.visibility = View.VISIBLE
            binding.forgetPasswordView.visibility = View.GONE
        }

        binding.forgetPasswordView.loginAndRegListener = loginRegListener
        binding.changePasswordView.loginAndRegListener = loginRegListener

        binding.forgetPasswordView.setConfirmText(R.string.sure)
        binding.changePasswordView.setSureText(R.string.sure)
    }

    private val pageListener = object : DialogCallback {
        override fun onHideLoading() {}

        override fun onButtonStateChanged(
            isLeftEnabled: Boolean,
            isRightEnabled: Boolean
        ) {
            // Any button-state change clears the sending state of the code form.
            binding.forgetPasswordView.setSending(false)
        }

        // Any reported success closes the screen.
        override fun onSuccess(position: Int) {
            finish()
        }

        override fun onShowLoading() {}

        override fun onDeleteResult(delete: Boolean) {}
    }

    private val loginRegListener = object : ActionListener {
        override fun onRegister(
            pageType: LoginPageType,
            phoneNum: String?,
            password: String?,
            repeatPwd: String?
        ) {
        }

        override fun onSendCode(
            pageType: LoginPageType,
            phone: String,
            area: String,
            phoneCodeType: String,
            type: SendCodeToPhoneType
        ) {
            if (presenter != null) {
                // The code goes to the presenter's stored phone, not to the phone or area passed
                // in. A null userPhone throws here.
                presenter!!.sendCode(presenter!!.userPhone!!, "msg", type)
            }
            // The captcha opens after the code request. Its success passes the point first, then
            // the key, and a failure does nothing.
            CTCaptcha(activity!!).run {
                setCallback(object : CTCaptcha.CaptchaCallback {
                    override fun onSuccess(captchaKey: String, captchaPoint: String) {
                        presenter?.verifyCaptchaCode(captchaPoint, captchaKey)
                    }

                    override fun onFail() {}
                })
                show()
            }
        }

        override fun onSaveProfile(
            nick: String,
            sex: String?,
            prove: String,
            city: String,
            isSex: Boolean
        ) {
        }

        override fun onSwitchPage(pageType: LoginPageType) {}

        override fun onCancel() {}

        override fun onPageClosed(pageType: LoginPageType) {}

        override fun onConfirm() {}

        override fun onModifyPassword(
            type: LoginPageType?,
            phone: String,
            yzm: String,
            password: String
        ) {
            // An empty stored phone means no logged-in phone, so the password is changed with the
            // typed phone. Otherwise bindPhone is called with the stored phone, the new password
            // and the code, and the typed phone is not used.
            if (TextUtils.isEmpty(presenter!!.userPhone)) {
                //用phone为空判断是否登陆 忘记密码
                presenter?.changePassword(phone, password)
            } else {
                //登陆修改密码
                presenter?.bindPhone(presenter!!.userPhone, password, yzm)
            }
        }
    }
}
