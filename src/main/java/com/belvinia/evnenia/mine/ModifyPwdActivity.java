/*
 * Lets the signed-in user change their password with three fields: the old password, the new one
 * and a confirmation. Each field has a checkbox listener and a shared text watcher. The submit
 * button stays disabled until every field has text. onCreate sets up an AccountHelper, registers
 * the callback and takes the current user from it before any view is wired. A submit click hides
 * the keyboard and runs submitPassword, which stops at the first failing check, or else shows a
 * progress dialog and sends the request, whose outcome reaches ModifyPwdCallback.
 */
package com.belvinia.evnenia.mine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.AccountHelper;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.mine.view.TitleView;
import com.belvinia.evnenia.util.InputValidator;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.customfont.EditText;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener
{
    private CheckBox showOldPwdBox;
    private CheckBox showNewPwdBox;
    private CheckBox showConfirmPwdBox;
    EditText oldPwdEdit;
    EditText newPwdEdit;
    EditText confirmPwdEdit;
    private Button submitButton;
    private InputMethodManager inputMethodManager;
    /**
     * Always 0; it is passed unchanged as the first argument of modifyPassword.
     */
    private final int mode = 0;
    /**
     * This empty User is replaced in onCreate by the helper's user, whose jid is sent with the
     * request.
     */
    private User user = new User();
    private AccountHelper api;
    /**
     * Created along with the activity, so it exists before onCreate registers it on the helper.
     */
    ApiCallback listener = new ModifyPwdCallback(this);
    private TitleView titleView;

    private void initViews()
    {
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setType(TitleView.Type.ONLYBACK);
        titleView.backButton.setOnClickListener(new ModifyPwdBackListener(this));
        titleView.setTitle(getResources().getString(R.string.modify_pwd));
        inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Initialize old pwd box.
        oldPwdEdit = (EditText) findViewById(R.id.old_pwd);
        showOldPwdBox = (CheckBox) findViewById(R.id.show_old_password);
        showOldPwdBox.setOnCheckedChangeListener(new OldPwdVisibilityListener(
                this));
        // Initialize new pwd box.
        newPwdEdit = (EditText) findViewById(R.id.new_pwd);
        showNewPwdBox = (CheckBox) findViewById(R.id.show_password);
        showNewPwdBox.setOnCheckedChangeListener(new NewPwdVisibilityListener(
                this));
        // Initialize confirm pwd box.
        confirmPwdEdit = (EditText) findViewById(R.id.confirm_pwd);
        showConfirmPwdBox = (CheckBox) findViewById(R.id.show_confirm_password);
        showConfirmPwdBox
                .setOnCheckedChangeListener(new ConfirmPwdVisibilityListener(
                        this));
        // Initialize submit button.
        submitButton = (Button) findViewById(R.id.finish);
        submitButton.setOnClickListener(this);
        // One watcher instance is attached to all three fields below.
        PasswordTextWatcher watcherPwd = new PasswordTextWatcher(this);
        // Update the submit button whenever any password field changes.
        confirmPwdEdit.addTextChangedListener(watcherPwd);
        newPwdEdit.addTextChangedListener(watcherPwd);
        oldPwdEdit.addTextChangedListener(watcherPwd);

    }

    /**
     * Checks run in a fixed order (old, new, confirm, then length) and each failure returns at
     * once, so only the first problem is reported. When InputValidator rejects a value, this
     * method only moves focus to that field and shows no toast of its own.
     */
    private void submitPassword()
    {
        String oldPwd = null;
        String confirmPwd = "";
        String pwd = "";
        if (TextUtils.isEmpty(oldPwdEdit.getText()))
        {
            ToastUtils.showToast(this, R.string.input_old_pwd);
            return;
        }
        else
        {
            oldPwd = oldPwdEdit.getText().toString();
            if (InputValidator.isInvalidPassword(this, oldPwd))
            {
                oldPwdEdit.requestFocus();
                return;
            }
        }
        if (TextUtils.isEmpty(newPwdEdit.getText()))
        {
            ToastUtils.showToast(this, R.string.input_new_pwd);
            return;
        }
        else
        {
            pwd = newPwdEdit.getText().toString();
            if (InputValidator.isInvalidPassword(this, pwd))
            {
                newPwdEdit.requestFocus();
                return;
            }
        }
        if (TextUtils.isEmpty(confirmPwdEdit.getText()))
        {
            ToastUtils.showToast(this, R.string.input_confirm_password);
            return;
        }
        else
        {
            confirmPwd = confirmPwdEdit.getText().toString();
            if (InputValidator.isInvalidPassword(this, confirmPwd))
            {
                confirmPwdEdit.requestFocus();
                return;
            }
            // The match is tested only after the confirmation passes the validator. The comparison
            // is exact and case-sensitive, so "Abc123" and "abc123" do not match.
            if (!pwd.equals(confirmPwd))
            {
                ToastUtils.showToast(this, R.string.confirm_password_not_same);
                return;
            }
        }
        // Reached only after all three fields are non-empty, so oldPwd is no longer null here. A
        // five-character old password such as "abc12" is stopped here even if the validator
        // accepted it.
        if (oldPwd.length() < 6 || pwd.length() < 6
                || confirmPwd.length() < 6)
        {
            ToastUtils.showToast(this,
                    R.string.password_too_short);
            return;
        }
        // The dialog is shown before the call; nothing in this method dismisses it.
        showProgressDialog();
        api.modifyPassword(mode, user.getJid(), oldPwd, pwd);
    }

    /**
     * Only checks that all three fields have text, not what the text is. For example, "a" in each
     * field enables the button, and submitPassword then rejects the values.
     */
    final void updateButtonState()
    {
        boolean isEnabled = false;
        if (!TextUtils.isEmpty(confirmPwdEdit.getText())
                && !TextUtils.isEmpty(newPwdEdit.getText())
                && !TextUtils.isEmpty(oldPwdEdit.getText()))
        {
            isEnabled = true;
        }
        submitButton.setBackgroundLight(isEnabled);
        submitButton.setEnabled(isEnabled);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.finish:
            // The keyboard is hidden before any validation toast can appear.
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            submitPassword();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_pwd_activity);
        api = new AccountHelper(this);
        // The callback is registered before getUser and before any click can start a request.
        api.setCallback(listener);
        user = api.getUser();
        initViews();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // newPwdEdit shares its window token with the other fields in this window, so this hides
        // the keyboard whichever field had focus.
        imm.hideSoftInputFromWindow(newPwdEdit.getWindowToken(),
                0);
    }
}
