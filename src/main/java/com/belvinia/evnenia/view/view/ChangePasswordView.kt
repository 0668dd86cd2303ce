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
     * A change in any of the three fields rechecks whether the confirm button can be enabled.
     */
    private val textWatcher: SimpleTextWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            updateSureButtonState()
        }
    }
    private lateinit var binding: ViewChangePwdBinding

    /**
     * Both constructors call attachContext, which runs initView, so binding is set before any
     * other member uses it.
     */
    constructor(ctx: Context?, attrs: AttributeSet?) : super(ctx, attrs) {
        attachContext(ctx)
    }

    constructor(ctx: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(ctx, attrs, defStyleAttr) {
        attachContext(ctx)
    }

    override fun initView() {
        // Passing true attaches the inflated layout to this view as its child.
        binding = ViewChangePwdBinding.inflate(LayoutInflater.from(context), this, true)
        // 旧密码
        binding.etOldPwd.addTextChangedListener(textWatcher)
        binding.cbOldPwd.setOnCheckedChangeListener { _, isChecked ->
            val position: Int = binding.etOldPwd.selectionStart
            if (isChecked) {
                binding.etOldPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                binding.etOldPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            binding.etOldPwd.setSelection(position)
        }
        // 新密码
        binding.etNewPwd.addTextChangedListener(textWatcher)
        binding.cbNewPwd.setOnCheckedChangeListener { _, isChecked ->
            val position: Int = binding.etNewPwd.selectionStart
            if (isChecked) {
                binding.etNewPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                binding.etNewPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            binding.etNewPwd.setSelection(position)
        }
        // 确认密码
        binding.etConfirmPwd.addTextChangedListener(textWatcher)
        binding.cbConfirmPwd.setOnCheckedChangeListener { _, isChecked ->
            val position: Int = binding.etConfirmPwd.selectionStart
            if (isChecked) {
                binding.etConfirmPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                binding.etConfirmPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            binding.etConfirmPwd.setSelection(position)
        }
        // 提交
        binding.btnSure.setOnClickListener { v: View? -> submitPassword() }
    }

    /**
     * 提交修改密码
     */
    private fun submitPassword() {
        // Checks run in field order and stop at the first failure, so the user sees one toast or
        // one focused field at a time.
        val oldPwd: String = binding.etOldPwd.getText().toString()
        val newPwd: String = binding.etNewPwd.getText().toString()
        val confirmPwd: String = binding.etConfirmPwd.getText().toString()
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.showCachedToast(context, R.string.please_input_password)
            return
        }
        // When this returns true, focus moves to the old password field and nothing is submitted.
        if (InputValidator.checkNoWhitespace(context, oldPwd)) {
            binding.etOldPwd.requestFocus()
            return
        }
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.showCachedToast(context, R.string.please_input_new_password)
            return
        }
        if (InputValidator.checkNoWhitespace(context, newPwd)) {
            binding.etNewPwd.requestFocus()
            return
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtils.showCachedToast(context, 2131821036)
            return
        }
        if (InputValidator.checkNoWhitespace(context, confirmPwd)) {
            binding.etConfirmPwd.requestFocus()
            return
        }
        if (newPwd != confirmPwd) {
            ToastUtils.showCachedToast(context, R.string.input_pass_not_same)
            return
        }
        // Length is checked only after the two new entries match, so a mismatch reports first. At
        // least 6 characters: "12345" fails, "123456" passes.
        if (newPwd.length < 6 || confirmPwd.length < 6 || oldPwd.length < 6) {
            ToastUtils.showCachedToast(context, R.string.password_rule_tips)
            return
        }
        // Read once into a local so the null check and the call use the same value; with no
        // listener set, nothing is sent.
        val actionListener = actionListener
        actionListener?.onChangePassword(null, oldPwd, newPwd, newPwd)
    }

    /**
     * 更新确定按钮状态
     */
    private fun updateSureButtonState() {
        // Enabled only when all three fields are non-empty; submitPassword still runs the full
        // checks on click.
        binding.btnSure.setEnabled(!TextUtils.isEmpty(binding.etConfirmPwd.getText()) && !TextUtils.isEmpty(
            binding.etNewPwd.getText()
        )
                && !TextUtils.isEmpty(binding.etOldPwd.getText()))
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyboard() {
        // A GONE view does nothing here.
        if (getVisibility() == GONE) return
        val imm: InputMethodManager =
            getContext()?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.etOldPwd.getWindowToken(), 0)
    }

    fun setSureText(res: Int) {
        binding.btnSure.setText(res)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }
}
