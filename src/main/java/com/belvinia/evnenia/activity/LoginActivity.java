/*
 * Lets the user sign in with either a phone number, prefixed by its area code, or an email, plus a
 * password. onCreate reads an optional backUrl, binds views in initViews and then sets up watchers
 * and defaults in initData. toggleLoginMode swaps between the two modes, animates the area-code
 * label's width and keeps a separate saved account and password pair for each mode. submitLogin
 * validates the input and the agreement checkbox before calling userApi.login, and the reply
 * arrives in requestListener. Results from the area picker (request 3) and from registration or
 * password recovery (request 1) come back through onActivityResult.
 */
package com.belvinia.evnenia.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.baidu.mobstat.StatService;
import com.belvinia.evnenia.R;
import app.analytics.EventLogger;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.api.AuthApi;
import com.belvinia.evnenia.api.UserApi;
import app.config.LinkConfig;
import com.belvinia.evnenia.entity.PhoneArea;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.SimpleTextWatcher;
import com.belvinia.evnenia.util.manager.MyEvent;
import com.belvinia.evnenia.account.AccountManager;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.util.InputValidator;
import com.belvinia.evnenia.util.StatusBarUtil;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.popup.LoadingDialog;
import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.customfont.EditText;
import com.belvinia.evnenia.view.customfont.TextView;
import com.belvinia.evnenia.view.dialog.CheckConfirmDialog;
import com.belvinia.evnenia.view.dialog.PrivacyDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Selected calling area, starting as "+86" in initData and replaced by picker or recovery
     * results. Its code sets the account field's length limit (11 for "+86", 20 otherwise) and is
     * prefixed to the number when logging in.
     */
    private PhoneArea phoneArea;
    /**
     * Decides which validation submitLogin applies, the type sent to userApi.login and which
     * branch toggleLoginMode takes.
     */
    private boolean isPhoneMode = true; // false 邮箱登录方式
    /**
     * Phone-mode values, stashed when switching to email mode and put back when switching back. A
     * request-1 result without the complateReg extra also fills them.
     */
    private String savedPhone;
    private String savedPassword;
    /**
     * Email-mode values. They stay null until the user first leaves email mode, so the first
     * switch into email mode passes null to setText.
     */
    private String savedEmailPhone;
    private String savedEmailPassword;
    private InputMethodManager inputMethodManager;
    /**
     * Lets the first focus gain on the area-code label pass without opening the picker. Every
     * later focus gain opens it.
     */
    private boolean firstFocus = true;
    /**
     * Optional target from the launching intent. When it is set, a successful login hands it back
     * through finishWithResult instead of routing on profile state.
     */
    private String backUrl;
    private LoadingDialog loadingDialog;

    /**
     * Closes the loading dialog that submitLogin shows as a hint at the agreement checkbox.
     * submitLogin posts message 0 here with a 1500 ms delay.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismiss();
        }
    };

    View rootView;

    TextView areaCodeText;

    EditText phoneEdit;

    EditText passwordEdit;

    CheckBox showPasswordCheck;

    CheckBox agreeCheck;

    TextView agreementText;

    Button loginButton;

    TextView forgotPasswordText;

    TextView switchModeText;

    LinearLayout container;

    ImageButton backButton;

    TextView registerText;

    private AuthApi authApi;
    private UserApi userApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, because initData sets text, watchers and focus on
        // the views that initViews looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        backUrl = getIntent().getStringExtra("backUrl");

        initViews();
        initData();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 2:
                dialog = new CheckConfirmDialog(this) {
                    @Override
                    public void onPositiveClick(CheckConfirmDialog dialog) {
                        dialog.cancel();
                    }
                };
                ((CheckConfirmDialog) dialog).setNegativeVisibility(View.GONE);
                ((CheckConfirmDialog) dialog).setTitle(R.string.dialog_title_login_first);
                ((CheckConfirmDialog) dialog).setMessage(R.string.dialog_logout_tip);
                ((CheckConfirmDialog) dialog).setPositiveText(R.string.confirm_first_login);
                break;
            case 3:
                dialog = new PrivacyDialog(this) {
                    @Override
                    protected void onAccepted(PrivacyDialog dialog) {
                        super.onAccepted(dialog);
                        // The box must be ticked before submitLogin runs, or submitLogin would
                        // stop again at the agreement check.
                        agreeCheck.setChecked(true);
                        submitLogin();
                    }
                };
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Called from the focus listener set in initViews. Only a focus gain counts, and the picker
     * opens only after the first one has been consumed.
     */
    private void onAreaFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            if (!firstFocus) {
                areaCodeText.requestFocus();
                // The keyboard is hidden before leaving for the picker. Request code 3 is the one
                // onActivityResult treats as an area choice.
                inputMethodManager.hideSoftInputFromWindow(areaCodeText.getWindowToken(), 0);
                startActivityForResult(new Intent(LoginActivity.this, PhoneAreaCodeActivity.class), 3);
            } else {
                firstFocus = false;
            }
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.rootLayout);
        areaCodeText = findViewById(R.id.tv_area_code);
        phoneEdit = findViewById(R.id.et_phone);
        passwordEdit = findViewById(R.id.et_password);
        showPasswordCheck = findViewById(R.id.cb_show_password);
        agreeCheck = findViewById(R.id.cb_agree);
        agreementText = findViewById(R.id.tv_agreement);
        loginButton = findViewById(R.id.btn_login);
        forgotPasswordText = findViewById(R.id.tv_forgot_password);
        switchModeText = findViewById(R.id.tv_switch_mode);
        container = findViewById(R.id.ll_container);
        backButton = findViewById(R.id.ib_back);
        registerText = findViewById(R.id.tv_register);

        container.setOnClickListener(this);
        backButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        areaCodeText.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        switchModeText.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // Both checkboxes report to onCheckedChanged, but only the show-password box changes
        // anything there.
        showPasswordCheck.setOnCheckedChangeListener(this);
        agreeCheck.setOnCheckedChangeListener(this);

        loadingDialog = new LoadingDialog(this);

        areaCodeText.setOnFocusChangeListener((v, hasFocus) -> {
            onAreaFocusChanged(v, hasFocus);
        });
    }

    private void initData() {
        userApi = new UserApi(this);
        userApi.setCallback(requestListener);

        authApi = new AuthApi(this);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Default area. Its code is shown in areaCodeText and prefixed to phone numbers at login.
        phoneArea = new PhoneArea("中国", "+86");

        StatusBarUtil.setTitleBarPadding(this, rootView);

        areaCodeText.setText(phoneArea.getCode());

        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // in phone mode only digits are accepted
                if (phoneEdit.getInputType() == InputType.TYPE_CLASS_PHONE) {
                    if (s.length() > 0) {
                        // Only the newest last character is tested. For example, typing "a" after
                        // "138" deletes the "a" and leaves "138".
                        String lastCh = "" + s.charAt(s.length() - 1);
                        if (!StringUtils.isNumeric(lastCh)) {
                            // The deletion edits the text, so this watcher runs again on the
                            // shorter text before the outer call finishes.
                            s.delete(s.length() - 1, s.length());
                        }
                    }
                }

                // Runs after any deletion, so the button reflects the final text.
                updateLoginButton();

                super.afterTextChanged(s);
            }
        });

        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();

                super.afterTextChanged(s);
            }
        });

        // The button starts off, and updateLoginButton turns it on once both fields have text.
        loginButton.setBackgroundLight(false);
        loginButton.setEnabled(false);

        phoneEdit.setFocusable(true);
        phoneEdit.setFocusableInTouchMode(true);
        phoneEdit.requestFocus();

        // Asks for the keyboard on phoneEdit one second after setup. The task runs on the Timer's
        // own thread, not the main thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(phoneEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 1000);
    }

    /**
     * Checks run in a fixed order: account, password not empty, password rules, agreement. The
     * first failure focuses the matching field (or prompts at the checkbox) and returns without
     * sending anything. The privacy dialog's accept handler also calls this method.
     */
    public void submitLogin() {
        String account = phoneEdit.getText().toString().trim();

        if (isPhoneMode) {
            // In phone mode the emptiness check is told whether the area is "+86". In email mode
            // only email format is checked.
            if (!InputValidator.checkNotEmpty(this, account,
                    "+86".equals(phoneArea.getCode()))) {
                phoneEdit.requestFocus();
                return;
            }
        } else {
            if (!InputValidator.isValidEmail(account)){
                phoneEdit.requestFocus();
                return;
            }
        }

        String password = passwordEdit.getText().toString();
        if (!InputValidator.checkNotEmpty(this, password, true)) {
            passwordEdit.requestFocus();
            return;
        }

        if (!InputValidator.checkPassword(this, password)) {
            passwordEdit.requestFocus();
            return;
        }

        // Without agreement, the loading dialog is shown at the checkbox as a prompt, and
        // dismissHandler closes it 1500 ms later.
        if (!agreeCheck.isChecked()) {
            loadingDialog.showAt(agreeCheck);
            dismissHandler.sendEmptyMessageDelayed(0, 1500);
            return;
        }

        showLoadingDialog();

        // Phone logins join the area code and the number, so "+86" and "13800000000" become
        // "+8613800000000". Email logins send the trimmed text as typed.
        String number = isPhoneMode ? (phoneArea.getCode() + account) : account;

        // type 2:手机登录 1:邮箱登录
        userApi.login(2, number, password, isPhoneMode ? 2 : 1);
    }

    public void toggleLoginMode() {
        // The current width decides whether to animate. A label wider than 20 px collapses to 0,
        // and one narrower than 20 px grows to 80 dp, so repeated toggles don't replay an
        // animation already done.
        int width = areaCodeText.getWidth();

        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) areaCodeText.getLayoutParams();

        if (isPhoneMode) {
            if (width > 20) {
                // Animates the width from 80 dp down to 0 over 200 ms, with each frame applied
                // through shrinkWidth.
                final ValueAnimator valueAnimator = ValueAnimator.ofInt(UiUtils.dpToPx(getApplicationContext(), 80), 0);
                valueAnimator.setDuration(200);
                valueAnimator.addUpdateListener(animation -> shrinkWidth(params, animation));
                valueAnimator.start();
            }

            isPhoneMode = false;

            switchModeText.setText(R.string.login_phone_mode);
            phoneEdit.setHint(R.string.login_email_hint);
            phoneEdit.setCompoundDrawablePadding(UiUtils.dpToPxWithApp(5));
            phoneEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_triangle, 0, 0, 0);

            // Phone values are stashed before the fields are overwritten with the email ones.
            savedPhone = phoneEdit.getText().toString().trim();
            savedPassword = passwordEdit.getText().toString().trim();

            // Email mode allows up to 20 characters.
            phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

            inputMethodManager.hideSoftInputFromWindow(areaCodeText.getWindowToken(), 0);
            // A text input type also switches off the digit-only deletion in the phone watcher,
            // which acts only on TYPE_CLASS_PHONE.
            phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            phoneEdit.setText(savedEmailPhone);
            passwordEdit.setText(savedEmailPassword);
            // Focus is cleared here and given back 100 ms later with a keyboard request in
            // focusAccountInput.
            phoneEdit.clearFocus();

            final Handler handler = new Handler();
            handler.postDelayed(() -> focusAccountInput(), 100);
        } else {
            if (width < 20) {
                // Animates the width from 0 back up to 80 dp over 200 ms through expandWidth.
                final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, UiUtils.dpToPx(getApplicationContext(), 80));
                valueAnimator.setDuration(200);
                valueAnimator.addUpdateListener(animation -> {
                    expandWidth(params, animation);
                });
                valueAnimator.start();
            }

            isPhoneMode = true;

            switchModeText.setText(R.string.login_email_mode);
            phoneEdit.setHint(R.string.login_phone_hint);
            phoneEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            // Same area-based limit as in onActivityResult: 11 for "+86", 20 otherwise.
            if ("+86".equals(phoneArea.getCode())) {
                phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            } else {
                phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            }

            // Email values are stashed before the phone ones are restored.
            savedEmailPhone = phoneEdit.getText().toString().trim();
            savedEmailPassword = passwordEdit.getText().toString().trim();

            phoneEdit.setText(savedPhone);
            passwordEdit.setText(savedPassword);

            inputMethodManager.hideSoftInputFromWindow(areaCodeText.getWindowToken(), 0);
            // The input type is set after setText, so the restored text passes the watcher while
            // the type is still text and isn't trimmed. From here on, typing is digit-only again.
            phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            phoneEdit.clearFocus();
            final Handler handler = new Handler();
            handler.postDelayed(() -> {
                focusAccountInputDelayed();
            }, 100);
        }
    }

    private void shrinkWidth(LinearLayout.LayoutParams params, ValueAnimator animation) {
        // Writes the animated int into the layout width. Reassigning the params makes the label
        // re-measure on each frame.
        params.width = (Integer) animation.getAnimatedValue();
        areaCodeText.setLayoutParams(params);
    }

    private void focusAccountInput() {
        inputMethodManager.showSoftInput(phoneEdit, 0);
        phoneEdit.requestFocus();
    }

    private void expandWidth(LinearLayout.LayoutParams params, ValueAnimator animation) {
        // Same per-frame width update as shrinkWidth, used by the expanding animation.
        params.width = (Integer) animation.getAnimatedValue();
        areaCodeText.setLayoutParams(params);
    }

    private void focusAccountInputDelayed() {
        inputMethodManager.showSoftInput(phoneEdit, 0);
        phoneEdit.requestFocus();
    }

    private void updateLoginButton() {
        // Enables and lights the button only when both fields have text. A field with only spaces
        // still counts as filled here.
        boolean enabled = !TextUtils.isEmpty(phoneEdit.getText()) && !TextUtils.isEmpty(passwordEdit.getText());

        loginButton.setBackgroundLight(enabled);
        loginButton.setEnabled(enabled);
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard with both the window-token call and the input-method-token call
        // before teardown.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0); //强制隐藏键盘
        imm.hideSoftInputFromInputMethod(phoneEdit.getWindowToken(), 0); //强制隐藏键盘
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Hides the keyboard the same way as onDestroy, then ends the statistics page session that
        // onResume started.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0); //强制隐藏键盘
        imm.hideSoftInputFromInputMethod(phoneEdit.getWindowToken(), 0); //强制隐藏键盘

        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onFirstFocus() {
        // Puts focus on the account field before the superclass handles the event.
        phoneEdit.requestFocus();
        super.onFirstFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A request-1 screen that returns no data closes this screen only if the user is now
        // logged in. After that branch, only RESULT_OK results are processed.
        if (requestCode == 1 && data == null) {
            if (UserApi.isLoggedIn(activity)) {
                this.finish();
            }
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3) {
                // Area picker result. The label and length limit are updated only when the result
                // carries an area.
                PhoneArea phoneArea = (PhoneArea) data.getSerializableExtra("area");
                if (phoneArea != null) {
                    this.phoneArea = phoneArea;

                    areaCodeText.setText(phoneArea.getCode());

                    if ("+86".equals(phoneArea.getCode())) {
                        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                    } else {
                        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                    }
                }
            } else if (requestCode == 1 && data != null) {
                // When complateReg is present, the other screen completed a login. If it is true,
                // RESULT_OK with backUrl goes back to the caller. If it is false, profile editing
                // opens, flagged as a first registration unless isFindPW is true. Both paths clear
                // the auth session and finish.
                if (data.hasExtra("complateReg")) {
                    boolean complateReg = data.getBooleanExtra("complateReg", false);
                    //个人资料完善过
                    if (complateReg) {
                        Intent intent = new Intent();
                        intent.putExtra("complateReg", complateReg);
                        finishWithResult();
                    } else {
                        // 完善资料
                        Intent intent = new Intent(this, EditUserInfoActivity.class);
                        if (!data.getBooleanExtra("isFindPW", false))
                            intent.putExtra("isFirstReg", true);
                        this.startActivity(intent);
                    }

                    authApi.clearSession(AuthApi.getSession());
                    this.finish();
                } else {
                    // Without complateReg, the result prefills the phone-mode account, password
                    // and area into the fields.
                    savedPhone = data.getStringExtra("phone");
                    savedPassword = data.getStringExtra("password");
                    this.phoneArea = (PhoneArea) data.getSerializableExtra("area");

                    areaCodeText.setText(phoneArea.getCode());
                    phoneEdit.setText(savedPhone);
                    passwordEdit.setText(savedPassword);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Register and forgot-password use request 1, and the area label
        // uses request 3, the codes onActivityResult separates.
        switch (view.getId()) {
            case R.id.ll_container:
                // A tap on the background container hides the keyboard.
                inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_register:
                startActivityForResult(new Intent(this, RegActivity.class),
                        1);
                break;
            case R.id.tv_agreement:
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("url", LinkConfig.SERVICE_URL);
                this.startActivity(intent);
                break;
            case R.id.tv_forgot_password:
                Intent forgotIntent = new Intent(this, FindPasswordActivity.class);
                // Passes the current area and the trimmed account text so recovery can start
                // prefilled. Its result comes back under request 1.
                forgotIntent.putExtra("area", phoneArea);
                forgotIntent.putExtra("phone", phoneEdit.getText().toString().trim());
                startActivityForResult(forgotIntent, 1);
                break;
            case R.id.tv_switch_mode:
                toggleLoginMode();
                break;
            case R.id.tv_area_code:
                startActivityForResult(new Intent(this, PhoneAreaCodeActivity.class),
                        3);
                break;
            case R.id.btn_login:
                submitLogin();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (compoundButton.getId() == R.id.cb_show_password) {
            // The cursor position is saved before the masking swap and restored after it, so
            // toggling doesn't move the cursor.
            int pos = passwordEdit.getSelectionStart();

            if (checked) {
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            passwordEdit.setSelection(pos);
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // Sends backUrl back under "url", which is null when the caller gave none, with RESULT_OK.
        intent.putExtra("url", backUrl);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Receives UserApi replies. Only interfaceCode 2 triggers login handling, and any other code
     * just closes the loading dialog.
     */
    ApiCallback requestListener = new ApiCallback() {
        @Override
        public <T> void onReturnFailResult(int interfaceCode, ApiResult<T> result) {
            // The loading dialog is closed for every failure reply, whatever its code.
            dismissLoadingDialog();
            int errorCode = result.getCode();

            if (interfaceCode == 2) {
                // Records the failed login in analytics before any message is shown.
                EventLogger.onLoginResult(false);
                // Falls back to the server message, then to a fixed string, only when
                // handleSpecialCode returns false.
                if (!handleSpecialCode(LoginActivity.this, errorCode)) {
                    if (StringUtils.isNotEmpty(result.getMessage())) {
                        ToastUtils.show(null, result.getMessage());
                    } else {
                        ToastUtils.show(null, R.string.login_fail_desc);
                    }
                }
            }
        }

        @Override
        public <T> void onReturnSucceedResult(int interfaceCode, ApiResult<T> result) {
            // The loading dialog is closed for every success reply as well.
            dismissLoadingDialog();
            if (interfaceCode == 2) {
                EventLogger.onLoginResult(true);
                // 登录成功
                ToastUtils.show(null, R.string.login_desc);
                // Requests the user's profile after login. Any reply to it arrives at this same
                // listener and is handled only if its interfaceCode is 2.
                userApi.requestUserInfo(
                        0,
                        new User(), true);
                // The server's "complateReg" flag says whether the profile is complete.
                boolean completeReg = result.getBoolean("complateReg");

                authApi.clearSession(AuthApi.getSession());

                // A caller-supplied backUrl takes precedence over profile state. Otherwise a
                // complete profile posts LOG_IN on EventBus and notifies AccountManager, while an
                // incomplete one opens EditUserInfoActivity. The screen closes in both cases.
                if (!TextUtils.isEmpty(backUrl)) {
                    finishWithResult();
                } else {
                    if (completeReg) {
                        EventBus.getDefault().post(new MyEvent(MyEvent.EventType.LOG_IN));
                        AccountManager.getInstance().notifyLogin();
                        finish();
                    } else {
                        Intent intent = new Intent(LoginActivity.this, EditUserInfoActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            }
        }
    };
}
