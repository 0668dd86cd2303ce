/*
 * Change-password form with old, new and confirm password fields. Each constructor calls
 * attachContext, which runs initView to inflate the binding; the lateinit binding is unset until
 * then. One shared text watcher re-evaluates the submit button's enabled state on every edit, and
 * each checkbox toggles whether its field is shown or masked. The button runs submitPassword,
 * which validates the inputs in a fixed order and passes the passwords to the actionListener.
 */
package com.belvinia.evnenia.view.view

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.belvinia.evnenia.R
import com.belvinia.evnenia.databinding.ViewChangePwdBinding
import com.belvinia.evnenia.util.InputValidator
import com.belvinia.evnenia.util.SimpleTextWatcher
import com.belvinia.evnenia.util.manager.ToastUtils

class ChangePasswordView : BaseLoginView {
    /**
     * The same watcher instance is shared by all three fields, so an edit in any of them re-checks
     * all three.
     */
    private val textWatcher: SimpleTextWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            updateSureButtonState()
        }
    }
    private lateinit var binding: ViewChangePwdBinding

    constructor(ctx: Context?, attrs: AttributeSet?) : super(ctx, attrs) {
        attachContext(ctx)
    }

    constructor(ctx: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(ctx, attrs, defStyleAttr) {
        attachContext(ctx)
    }

    override fun initView() {
        binding = ViewChangePwdBinding.inflate(LayoutInflater.from(context), this, true)
        // 旧密码
        binding.editText1.addTextChangedListener(textWatcher)
        // Changing transformationMethod resets the cursor, so the caret position is saved first
        // and restored afterwards. Checked shows plain text and unchecked masks it.
        binding.checkBox1.setOnCheckedChangeListener { _, isChecked ->
            val position: Int = binding.editText1.selectionStart
            if (isChecked) {
                binding.editText1.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                binding.editText1.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            binding.editText1.setSelection(position)
        }
        // 新密码
        binding.editText2.addTextChangedListener(textWatcher)
        binding.checkBox2.setOnCheckedChangeListener { _, isChecked ->
            val position: Int = binding.editText2.selectionStart
            if (isChecked) {
                binding.editText2.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                binding.editText2.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            binding.editText2.setSelection(position)
        }
        // 确认密码
        binding.editText3.addTextChangedListener(textWatcher)
        binding.checkBox3.setOnCheckedChangeListener { _, isChecked ->
            val position: Int = binding.editText3.selectionStart
            if (isChecked) {
                binding.editText3.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                binding.editText3.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            binding.editText3.setSelection(position)
        }
        // 提交
        binding.button.setOnClickListener { v: View? -> submitPassword() }
    }

    /**
     * 提交修改密码
     */
    private fun submitPassword() {
        val oldPwd: String = binding.editText1.getText().toString()
        val newPwd: String = binding.editText2.getText().toString()
        val confirmPwd: String = binding.editText3.getText().toString()
        // Checks run old, new, then confirm, and stop at the first failure, so only one message or
        // focus change happens per click.
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.showCachedToast(context, R.string.please_input_password)
            return
        }
        // A true result from checkNoWhitespace stops submission and moves focus to the offending
        // field.
        if (InputValidator.checkNoWhitespace(context, oldPwd)) {
            binding.editText1.requestFocus()
            return
        }
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.showCachedToast(context, R.string.please_input_new_password)
            return
        }
        if (InputValidator.checkNoWhitespace(context, newPwd)) {
            binding.editText2.requestFocus()
            return
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtils.showCachedToast(context, R.string.please_input_confirm_password)
            return
        }
        if (InputValidator.checkNoWhitespace(context, confirmPwd)) {
            binding.editText3.requestFocus()
            return
        }
        // Matching is checked before length, so "abc" against "abd" gets the mismatch message
        // rather than the length rule.
        if (newPwd != confirmPwd) {
            ToastUtils.showCachedToast(context, R.string.input_pass_not_same)
            return
        }
        // Each of the three passwords needs at least 6 characters. For example, an old password of
        // "12345" fails here even when new and confirm match.
        if (newPwd.length < 6 || confirmPwd.length < 6 || oldPwd.length < 6) {
            ToastUtils.showCachedToast(context, R.string.password_rule_tips)
            return
        }
        val actionListener = actionListener
        // The listener gets null first and newPwd twice; confirmPwd equals newPwd by this point.
        // If no listener is set, nothing happens.
        actionListener?.submitNewPassword(null, oldPwd, newPwd, newPwd)
    }

    /**
     * 更新确定按钮状态
     */
    private fun updateSureButtonState() {
        // The button is enabled only when all three fields are non-empty. Whitespace and length
        // rules are left to submitPassword.
        binding.button.setEnabled(!TextUtils.isEmpty(binding.editText3.getText()) && !TextUtils.isEmpty(
            binding.editText2.getText()
        )
                && !TextUtils.isEmpty(binding.editText1.getText()))
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyboard() {
        // Returns early when the view is GONE; otherwise it uses editText1's window token to
        // dismiss the keyboard for that window.
        if (getVisibility() == GONE) return
        val imm: InputMethodManager =
            getContext()?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.editText1.getWindowToken(), 0)
    }

    /**
     * res is used as a string resource id for the button label.
     */
    fun setSureText(res: Int) {
        binding.button.setText(res)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }

    companion object {
        @JvmStatic
        fun refreshSureButton(view: ChangePasswordView) {
            view.updateSureButtonState()
        }
    }
}
