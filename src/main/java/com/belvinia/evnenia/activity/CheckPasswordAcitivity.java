/*
 * Checks the user's password and then opens the phone binding screen. next() validates the trimmed
 * input, shows a loading dialog and logs in with request code 2, using the jid of the User object
 * registered through loadUser. On success the callback clears bind flag 3, starts
 * BindPhoneActivity and finishes this screen. On failure it leaves the code to handleSpecialCode
 * or shows a password error or server message toast. A checkbox switches the field between hidden
 * and visible text, and every touch event hides the soft keyboard.
 */
package com.belvinia.evnenia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.ApiRequest;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.InputValidator;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.customfont.EditText;

public class CheckPasswordAcitivity extends BaseActivity {

    @Override
    protected void applyStatusBarTint(FrameLayout statusBar, int statusBarHeight) {
        super.applyStatusBarTint(statusBar, statusBarHeight);
        View titleBar = findViewById(R.id.title_bar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
        layoutParams.height += statusBarHeight;
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + statusBarHeight,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        titleBar.setLayoutParams(layoutParams);
    }

    EditText passwordEdit;

    private InputMethodManager inputMethodManager;

    /**
     * Created during field initialisation with this activity. The same instance receives the User
     * in onCreate, holds the callback, and sends the login from next().
     */
    private ApiRequest loginRequest = new ApiRequest(this);
    private User user = new User();
    String password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarTint = true;

        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        setContentView(R.layout.check_password);

        // Runs after setContentView so the views exist. It also assigns passwordEdit, which
        // dispatchTouchEvent reads on every touch.
        setupPasswordToggle();

        // next() sends user.getJid() from the object handed to loadUser here.
        loginRequest.loadUser(user);
        loginRequest.setCallback(new ApiCallback(){
            @Override
            public <T> void onSuccess(int requestCode, ApiResult<T> apiResult) {
                // Hidden for every request code, which matches the single showLoadingDialog() in next().
                dismissLoadingDialog();
                if(requestCode == 2) {
                    // Request code 2 is the only login issued here. After flag 3 is cleared,
                    // BindPhoneActivity opens and this screen finishes, so going back does not
                    // return to it.
                    loginRequest.setBindFlag(3, false);
                    Intent intent = new Intent(CheckPasswordAcitivity.this, BindPhoneActivity.class);
                    startActivity(intent);
                    CheckPasswordAcitivity.this.finish();
                }
            }

            @Override
            public <T> void onFailure(int requestCode, ApiResult<T> apiResult) {
                dismissLoadingDialog();
                if (requestCode == 2 && !handleSpecialCode(CheckPasswordAcitivity.this, apiResult.getCode())){
                    // A toast appears only when handleSpecialCode returns false. Code 40111 gives
                    // the password error string; otherwise the server message is shown if
                    // non-empty, falling back to the same password error text.
                    if(apiResult.getCode() == 40111)
                        ToastUtils.showToast(null, R.string.toast_login_password_error);
                    else if(StringUtils.isNotEmpty(apiResult.getMessage()))
                        ToastUtils.showToast(null, apiResult.getMessage());
                    else
                        ToastUtils.showToast(null, R.string.toast_login_password_error);
                }
            }
        });
    }


    private void setupPasswordToggle()
    {
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        CheckBox checkBox = (CheckBox) findViewById(R.id.check_password);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // Changing the input type can move the cursor, so both branches put it back at
                    // the end of the text.
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
                else{
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The keyboard is hidden for each touch event before normal dispatch, and the method
        // returns the default dispatch result unchanged.
        inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return super.dispatchTouchEvent(ev);
    }


    public void next(View view) {
        password = passwordEdit.getText().toString().trim();
        // When checkPassword returns false, no loading dialog is shown and no request is sent.
        if(InputValidator.checkPassword(this, password)) {

            showLoadingDialog();
            // The trailing 1 is passed to login as given. Either callback for code 2 dismisses the
            // loading dialog shown just above.
            loginRequest.login(2, user.getJid(), password, 1);
        }
    }
}
