/*
 * Drives a password recovery form that collects an area code, phone number, verification code and
 * new password, and hands each request to actionListener. Text watchers on the three input fields
 * call updateSubmitEnabled after every edit, so the submit button follows which fields are filled.
 * In MODIFY mode, set by showModifyMode, the area and phone row is hidden and no longer required.
 * setAreaCode also caps the phone field's length, and setVisibility shows the keyboard when the
 * view appears or cancels the countdown when it is hidden.
 */
package com.belvinia.evnenia.view.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import com.belvinia.evnenia.R
import com.belvinia.evnenia.databinding.DialogLoginForgetBinding
import com.belvinia.evnenia.mvp.presenter.LoginPageType
import com.belvinia.evnenia.mvp.presenter.SendCodeToPhoneType
import com.belvinia.evnenia.util.InputValidator
import com.belvinia.evnenia.util.SimpleTextWatcher
import com.belvinia.evnenia.util.StringUtils
import com.belvinia.evnenia.util.manager.ToastUtils

//忘记密码界面
class ForgetPasswordView : BaseLoginView {

    /**
     * Starts as FIND, and only showModifyMode changes it; nothing here switches it back.
     */
    private var pwdType = PwdType.FIND
    /**
     * Assigned in initView, and every other member reads it, so they must run after initView.
     */
    private lateinit var binding: DialogLoginForgetBinding

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        attachContext(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        attachContext(context)
    }

    override fun initView() {
        binding = DialogLoginForgetBinding.inflate(LayoutInflater.from(context), this, true)

        //区域选择
        binding.getCodeText.setOnClickListener {
            actionListener?.onSwitchArea(LoginPageType.FIND_PASSWORD)
        }
        //手机号输入
        binding.passwordEdit.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                // Digits are enforced only while the input type is exactly TYPE_CLASS_PHONE. Only
                // the last character is checked and dropped, so typing "138a" leaves "138".
                if (binding.passwordEdit.inputType == InputType.TYPE_CLASS_PHONE) {
                    //只能输入数字
                    if (editable!!.isNotEmpty() && !StringUtils.isNumeric(editable[editable.length - 1].toString())) {
                        editable.delete(editable.length - 1, editable.length)
                    }
                }
                updateSubmitEnabled()
            }
        })
        //验证码输入
        binding.phoneEdit.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                updateSubmitEnabled()
            }
        })
        //新密码输入
        binding.codeEdit.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                updateSubmitEnabled()
            }
        })
        //获取验证码
        binding.countDownView.setOnClickListener {
            // In MODIFY mode the empty check is skipped, so sendCode may receive an empty phone
            // string from the hidden field.
            if (binding.passwordEdit.text.isNullOrEmpty() && pwdType != PwdType.MODIFY) {
                ToastUtils.showCachedToast(context, R.string.input_not_empty)
            } else {
                val phoneNum = binding.passwordEdit.text.toString()
                actionListener?.sendCode(
                    LoginPageType.FIND_PASSWORD, phoneNum, binding.getCodeText.text.toString(),
                    "msg",
                    SendCodeToPhoneType.FINDPASSWORD
                )
            }
        }
        //密码可视
        binding.agreeCheckBox.setOnCheckedChangeListener { _, isChecked ->
            binding.codeEdit.transformationMethod = if (isChecked) {
                HideReturnsTransformationMethod.getInstance()
            } else {
                PasswordTransformationMethod.getInstance()
            }
        }
        //提交
        binding.submitButton.setOnClickListener {
            // The area code text and digits are joined with no separator, so "+86" and
            // "13800000000" give "+8613800000000". sendCode receives the two parts separately
            // instead.
            val phoneNum = binding.getCodeText.text.toString() + binding.passwordEdit.text
            val code = binding.phoneEdit.text.toString()
            val newPassword = binding.codeEdit.text.toString()
            //密码空格检测
            if (InputValidator.checkNoWhitespace(context, newPassword)) {
                binding.codeEdit.requestFocus()
                return@setOnClickListener
            }
            //密码强度检测
            if (!InputValidator.checkPassword(context, newPassword)) {
                binding.codeEdit.requestFocus()
                return@setOnClickListener
            }
            //提交修改
            actionListener?.submitNewPassword(LoginPageType.FIND_PASSWORD, phoneNum, code, newPassword)
        }
    }

    override fun onReset() {
        super.onReset()
        binding.passwordEdit.let {
            showKeyboard(it)
        }
    }

    private fun updateSubmitEnabled() {
        // FIND needs phone, code and new password to be non-empty, while MODIFY needs only code
        // and new password because the phone row is hidden. For example, with a phone number and
        // code but no password, the button stays disabled in both modes.
        binding.submitButton.isEnabled = if (pwdType == PwdType.FIND) {
            !binding.passwordEdit.text.isNullOrEmpty() && !binding.codeEdit.text.isNullOrEmpty() && !binding.phoneEdit.text.isNullOrEmpty()
        } else !binding.codeEdit.text.isNullOrEmpty() && !binding.phoneEdit.text.isNullOrEmpty()
    }

    fun hideKeyboard() {
        // Returns early only for GONE, so an INVISIBLE view still asks the input method to hide.
        if (visibility == GONE) {
            return
        }
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.passwordEdit.windowToken, 0)
    }

    /**
     * strId is used as a string resource for the submit label. The button's enabled state is not
     * recomputed here, so it changes only on the next edit.
     */
    fun showModifyMode(strId: Int) {
        pwdType = PwdType.MODIFY
        binding.submitButton.setText(strId)
        binding.getCodeText.visibility = GONE
        binding.passwordEdit.visibility = GONE
        binding.line2.visibility = GONE
    }

    fun setAreaCode(areaCode: String) {
        binding.getCodeText.text = areaCode
        //更新手机号输入框输入长度
        if ("+86" == areaCode) {
            binding.passwordEdit.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(
                    11
                )
            )
        } else {
            binding.passwordEdit.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == VISIBLE) {
            // Posting with a 50 ms delay defers showing the keyboard until after this visibility
            // change.
            binding.passwordEdit.postDelayed({
                showKeyboard(binding.passwordEdit)
            }, 50)
        } else {
            binding.countDownView.cancelCountdown()
        }
    }

    /**
     * Starts the countdown from 60 with an empty string. setVisibility cancels it whenever the
     * view stops being VISIBLE.
     */
    fun startCountdown(isvoice: Boolean) {
        //开始倒计时
        binding.countDownView.startCountdown(60, "")
    }
}
