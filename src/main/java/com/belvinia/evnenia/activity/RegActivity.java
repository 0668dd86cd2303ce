/*
 * Runs the phone sign-up screen. The user picks an area code, enters a number, asks for an SMS or
 * voice code, types that code and a password, and submits. Each code request passes a captcha
 * first; the captcha listener then asks the PasswordPresenter to send the code, and the presenter
 * answers through onNextStep, onStepResult and onRegisterResult. AuthCodeTimer and
 * VoiceAuthCodeTimer drive countdowns that lock the number field and both code buttons until they
 * reach zero. The phone, password and phoneArea fields hold the values from the last click, which
 * those callbacks reuse, so onCreate must set phoneArea and inputMethodManager before initViews
 * reads them.
 */
package com.belvinia.evnenia.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.baidu.mobstat.StatService;
import com.belvinia.evnenia.R;
import app.analytics.EventLogger;
import app.config.LinkConfig;
import com.belvinia.evnenia.contract.RegisterView;
import com.belvinia.evnenia.entity.PhoneArea;
import com.belvinia.evnenia.mvp.presenter.PasswordPresenter;
import com.belvinia.evnenia.service.AuthCodeTimer;
import com.belvinia.evnenia.service.VoiceAuthCodeTimer;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.SimpleTextWatcher;
import com.belvinia.evnenia.util.InputValidator;
import com.belvinia.evnenia.util.StatusBarUtil;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.popup.LoadingDialog;
import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.customfont.EditText;
import com.belvinia.evnenia.view.customfont.TextView;
import com.belvinia.evnenia.view.dialog.CheckConfirmDialog;
import com.belvinia.evnenia.view.dialog.PrivacyDialog;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册
 */
public class RegActivity extends BaseActivity implements RegisterView, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * View references filled by findViewById in initViews; they stay null until onCreate has run
     * it.
     */
    LinearLayout rootLayout;
    View statusView;
    ImageView imgBack;
    TextView tvAreaCode;
    EditText etPhone;
    EditText etAuthCode;
    EditText etPassword;
    TextView tvSendCode;
    TextView tvVoiceCode;
    Button btnRegister;
    TextView tvAgreement;
    CheckBox cbAgreement, cbShowPassword;
    private InputMethodManager inputMethodManager;
    /**
     * Values read from the inputs on the last button click. The captcha listener and presenter
     * callbacks reuse them, so they can differ from what the fields show now.
     */
    private String phone, authCode, password;
    private LoadingDialog loadingDialog;

    /**
     * Selected country entry whose code is put in front of every number sent to the presenter;
     * onCreate sets it to +86 and onActivityResult replaces it.
     */
    private PhoneArea phoneArea;

    private PasswordPresenter signUpPresenter;

    /**
     * Lets the area-code field ignore its first focus gain, so only later focus opens the area
     * picker.
     */
    private boolean firstFocus = true;
    /**
     * Set just before captcha.validate so that onValidate knows whether to request a voice code or
     * an SMS code.
     */
    private boolean isVoiceCode;

    /**
     * 切换获取验证码按钮状态
     */
    private void updateSendCodeButton(int second, String text) {
        // Returns without effect when the views are not bound.
        if (tvSendCode == null) {
            return;
        }
        // Zero or less means the countdown has ended, so everything is unlocked and the button
        // label is restored.
        if (second <= 0) {
            etPhone.setEnabled(true);
            tvSendCode.setEnabled(true);
            tvVoiceCode.setEnabled(true);
            tvSendCode.setText(R.string.get_auth_code);
        } else {
            // While the countdown runs, the number field and both code buttons are locked, so the
            // number can't change and no second code of either kind can be asked for; for example
            // 42 remaining seconds shows as "42s".
            etPhone.setEnabled(false);
            tvSendCode.setEnabled(false);
            tvVoiceCode.setEnabled(false);
            tvSendCode.setText(second + "s");
        }
    }

    /**
     * 更新语音按钮状态
     */
    private void updateVoiceCodeButton(int second, String text) {
        if (tvVoiceCode == null) {
            return;
        }
        // Mirrors updateSendCodeButton for the voice countdown, so either timer locks both code
        // buttons.
        if (second <= 0) {
            etPhone.setEnabled(true);
            tvVoiceCode.setEnabled(true);
            tvSendCode.setEnabled(true);
            tvVoiceCode.setText(getString(R.string.voice_code));
        } else {
            tvVoiceCode.setEnabled(false);
            etPhone.setEnabled(false);
            tvSendCode.setEnabled(false);
            tvVoiceCode.setText(second + "s");
        }
    }

    /**
     * 根据手机号、验证码和密码是否已输入，决定注册按钮是否可用
     */
    private void updateRegisterButton() {
        // Only checks that all three inputs are non-empty; their content is validated later in
        // onRegisterClick.
        boolean enabled = !TextUtils.isEmpty(etPhone.getText()) && !TextUtils.isEmpty(etPassword.getText()) && !TextUtils.isEmpty(etAuthCode.getText());
        btnRegister.setBackgroundLight(enabled);
        btnRegister.setEnabled(enabled);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        rootLayout = findViewById(R.id.root_layout);
        statusView = findViewById(R.id.statusView);
        imgBack = findViewById(R.id.imgBack);
        tvAreaCode = findViewById(R.id.tvAreaCode);
        etPhone = findViewById(R.id.etPhone);
        tvSendCode = findViewById(R.id.tvSendCode);
        etAuthCode = findViewById(R.id.etAuthCode);
        etPassword = findViewById(R.id.etPassword);
        cbShowPassword = findViewById(R.id.cbShowPassword);
        tvVoiceCode = findViewById(R.id.tvVoiceCode);
        btnRegister = findViewById(R.id.btnRegister);
        tvAgreement = findViewById(R.id.tvAgreement);
        cbAgreement = findViewById(R.id.cbAgreement);
        //方法绑定
        imgBack.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        tvAreaCode.setOnClickListener(this);
        tvSendCode.setOnClickListener(this);
        tvVoiceCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        cbShowPassword.setOnCheckedChangeListener(this);
        cbAgreement.setOnCheckedChangeListener(this);
        loadingDialog = new LoadingDialog(this);
        // Focus gains after the first one hide the keyboard and open the area picker with request
        // code 3, which onActivityResult handles.
        tvAreaCode.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (!firstFocus) {
                    tvAreaCode.requestFocus();
                    inputMethodManager.hideSoftInputFromWindow(tvAreaCode.getWindowToken(), 0);
                    startActivityForResult(new Intent(RegActivity.this, PhoneAreaCodeActivity.class), 3);
                } else {
                    firstFocus = false;
                }
            }
        });
        StatusBarUtil.setStatusBarPadding(this, statusView);
        // Relies on onCreate having set phoneArea before this method runs.
        tvAreaCode.setText(phoneArea.getCode());
        etPhone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the last character is checked: a trailing non-digit is deleted, and that
                // edit fires the watcher again, so "12--" becomes "12-" and then "12".
                if (etPhone.getInputType() == InputType.TYPE_CLASS_PHONE) {
                    if (editable.length() > 0 && !StringUtils.isNumeric("" + editable.charAt(editable.length() - 1))) {
                        editable.delete(editable.length() - 1, editable.length());
                    }
                }
                // Each watcher re-evaluates the register button after every edit.
                updateRegisterButton();
                super.afterTextChanged(editable);
            }
        });
        etPassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateRegisterButton();
                super.afterTextChanged(editable);
            }
        });

        etAuthCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateRegisterButton();
                super.afterTextChanged(editable);
            }
        });
        // Listeners are set on the timer classes rather than on an instance; each tick passes the
        // remaining seconds to the matching button updater.
        AuthCodeTimer.setListener((i, s) -> updateSendCodeButton(i, s));
        VoiceAuthCodeTimer.setListener((i, s) -> updateVoiceCodeButton(i, s));
        // Starts disabled until the watchers see all three fields filled.
        btnRegister.setEnabled(false);
        etPhone.setFocusable(true);
        etPhone.setFocusableInTouchMode(true);
        etPhone.requestFocus();
        // Asks for the keyboard on the number field once, 1000 ms after setup.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                inputMethodManager.showSoftInput(etPhone, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 1000);
        // Reached after captcha.validate in onSendSmsClick or onSendVoiceClick; uses the phone and
        // isVoiceCode values those methods stored.
        captchaListener = new CaptchaListener() {

            @Override
            public void onValidate(String result, String validate, String message) {
                // An empty validate token counts as a failed check and only shows a toast.
                if (!TextUtils.isEmpty(validate)) {
                    if (isVoiceCode) {
                        // The full number is the area code plus the stored phone, for example
                        // "+86" and "12345" give "+8612345".
                        signUpPresenter.sendVoiceCode(phoneArea.getCode() + phone, 1, validate);
                    } else {
                        signUpPresenter.sendSmsCode(phoneArea.getCode() + phone, 1, validate);
                    }
                } else {
                    ToastUtils.show(activity, "验证失败");
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show(activity, "验证失败 " + message);
            }

            @Override
            public void onClose(Captcha.CloseType closeType) {

            }

            @Override
            public void onReady() {

            }
        };
        // Called after captchaListener is assigned, so the listener above already exists when it
        // runs.
        initCaptcha(this);
    }

    @Override
    public void onNextStep(int step) {
        // Step 2 follows a sent SMS code and starts its countdown; 3 and 4 log in with the stored
        // number and password; 5 follows a sent voice code.
        switch (step) {
            case 2:
                AuthCodeTimer.start(this, phone);
                break;
            case 3:
            case 4:
                signUpPresenter.login(phoneArea.getCode() + phone, password, 2);
                break;
            case 5:
                VoiceAuthCodeTimer.start(this, phone);
                // Also shows the notice dialog that onCreateDialog builds for id 2.
                showDialog(2);
                break;
            default:
                break;
        }
    }

    /**
     * 发送短信验证码
     */
    public void onSendSmsClick() {
        // The number is trimmed and stored for the captcha listener and for onNextStep.
        phone = etPhone.getText().toString().trim();
        boolean isPhone = "+86".equals(phoneArea.getCode());
        if (!InputValidator.checkNotEmpty(this, phone, isPhone)) {
            return;
        }
        // A disabled button means a countdown is running, so the click is dropped.
        if (!tvSendCode.isEnabled()) {
            return;
        }
        isVoiceCode = false;
        captcha.validate();
    }

    /**
     * 获取语音验证码
     */
    public void onSendVoiceClick() {
        phone = etPhone.getText().toString().trim();
        // Unlike the SMS path, an empty number first shows its own hint before the shared
        // validator runs.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(this, R.string.verify_phone_or_email_hint);
            return;
        }
        if (!tvVoiceCode.isEnabled()) {
            return;
        }
        boolean isPhone = "+86".equals(phoneArea.getCode());
        if (!InputValidator.checkNotEmpty(this, phone, isPhone)) {
            return;
        }
        isVoiceCode = true;
        captcha.validate();
    }

    /**
     * Marks the user as registered in all cases; only a non-email result moves on to the profile
     * editor and closes this screen.
     */
    @Override
    public void onRegisterResult(boolean isEmail) {
        EventLogger.setRegistered(true);
        if (!isEmail) {
            Intent intent = new Intent(this, EditUserInfoActivity.class);
            intent.putExtra("isFirstReg", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 注册
     */
    public void onRegisterClick() {
        // Inputs are checked in order: number, code, password, then agreement; the first failure
        // focuses its field and stops.
        phone = etPhone.getText().toString().trim();
        boolean isPhone = "+86".equals(phoneArea.getCode());
        if (!InputValidator.checkNotEmpty(this, phone, isPhone)) {
            etPhone.requestFocus();
            return;
        }
        authCode = etAuthCode.getText().toString().trim();
        if (!InputValidator.checkVerifyCode(this, authCode)) {
            etAuthCode.requestFocus();
            return;
        }
        // The password is not trimmed, so leading or trailing spaces count toward it.
        password = etPassword.getText().toString();
        if (!InputValidator.checkNotEmpty(this, password, true)) {
            etPassword.requestFocus();
            return;
        }
        if (!InputValidator.checkPassword(this, password)) {
            etPassword.requestFocus();
            return;
        }
        // If the agreement box is unchecked, the loading dialog is shown at the checkbox and
        // hideLoadingHandler dismisses it 1500 ms later; nothing is sent.
        if (!cbAgreement.isChecked()) {
            loadingDialog.showAtView(cbAgreement);
            hideLoadingHandler.sendEmptyMessageDelayed(0, 1500);
            return;
        }
        // Sends the area code joined to the number, the password and the entered code.
        signUpPresenter.register(phoneArea.getCode() + phone, password, authCode);
    }

    @Override
    protected void onFocusPhoneInput() {
        etPhone.requestFocus();
        super.onFocusPhoneInput();
    }

    @Override
    public void onStepResult(int step, boolean isSuccess) {
        switch (step) {
            case 3:
            case 4:
                // For steps 3 and 4, success moves focus to the number field and failure to the
                // code field.
                final EditText editText = isSuccess ? etPhone : etAuthCode;
                editText.requestFocus();
                break;
            case 7:
                // Step 7 returns the area, number and password to the caller with RESULT_OK and
                // closes this screen.
                Intent intent = new Intent();
                intent.putExtra("area", phoneArea);
                intent.putExtra("phone", phone);
                intent.putExtra("password", password);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 matches both ways the area picker is opened; other results are only
        // passed to the parent class.
        if (resultCode == RESULT_OK && requestCode == 3) {
            PhoneArea phoneArea = (PhoneArea) data.getSerializableExtra("area");
            if (phoneArea != null) {
                this.phoneArea = phoneArea;
                tvAreaCode.setText(phoneArea.getCode());
                //改变输入框最大长度
                if ("+86".equals(phoneArea.getCode())) {
                    // +86 numbers are capped at 11 characters and any other area at 20; the new
                    // array replaces the filters set earlier.
                    etPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                } else {
                    etPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cbShowPassword:
                // Changing the transformation method moves the cursor, so its position is saved
                // here and restored after the switch.
                int selectionStart = etPassword.getSelectionStart();
                if (isChecked) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                etPassword.setSelection(selectionStart);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Routes every click registered in initViews by view id.
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.tvAreaCode:
                Intent intent = new Intent(RegActivity.this, PhoneAreaCodeActivity.class);
                // Uses the same request code 3 as the focus listener, so both paths update the
                // area in onActivityResult.
                startActivityForResult(intent, 3);
                break;
            case R.id.tvSendCode:
                //统计
                EventLogger.onEvent("signUpCode", "短信");
                onSendSmsClick();
                break;
            case R.id.tvVoiceCode:
                EventLogger.onEvent("signUpCode", "语音");
                onSendVoiceClick();
                break;
            case R.id.btnRegister:
                onRegisterClick();
                break;
            case R.id.tvAgreement:
                Intent is = new Intent(this, BrowserActivity.class);
                is.putExtra("url", LinkConfig.SERVICE_URL);
                startActivity(is);
                break;
            case R.id.root_layout:
                // Tapping the background hides the keyboard.
                inputMethodManager.hideSoftInputFromWindow(etPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        StatusBarUtil.setActivityStatusBarDark(this, true);
        // Presenter, input manager and default area are all set before initViews, which reads
        // phoneArea and wires listeners that use the input manager.
        signUpPresenter = new PasswordPresenter(this, this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        phoneArea = new PhoneArea("中国", "+86");
        initViews();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 2 is the notice shown after a voice code is sent; id 3 is the privacy dialog.
        switch (id) {
            case 2:
                CheckConfirmDialog confirmDialog = new CheckConfirmDialog(this) {

                    @Override
                    public void onNegativeClick(CheckConfirmDialog dialog) {
                        dialog.cancel();
                    }
                };
                confirmDialog.setTitle(R.string.anonymous_tips);
                confirmDialog.setMessage(R.string.anonymous_author_tips);
                confirmDialog.setNegativeText(R.string.btn_cancel_txt);
                // Only the cancel button is shown, which makes the notice read-only.
                confirmDialog.setPositiveVisibility(View.GONE);
                return confirmDialog;
            case 3:
                // Accepting the privacy terms ticks the agreement box and reruns onRegisterClick,
                // so registration continues without a second tap.
                return new PrivacyDialog(this) {
                    @Override
                    protected void onAccepted(PrivacyDialog dialog) {
                        super.onAccepted(dialog);
                        cbAgreement.setChecked(true);
                        onRegisterClick();
                    }
                };
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both countdowns when the screen goes away.
        VoiceAuthCodeTimer.stop(this);
        AuthCodeTimer.stop(this);
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the screen pauses, then reports the pause to the statistics
        // service.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromInputMethod(etPhone.getWindowToken(), 0);
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    /**
     * Any message dismisses the loading dialog; onRegisterClick posts one with a 1500 ms delay.
     */
    private Handler hideLoadingHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismiss();
        }
    };
}
