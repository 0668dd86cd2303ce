/*
 * Screen for resetting a forgotten password with a phone number, a verification code and a new
 * password. initViews wires the inputs so that the send-code button is enabled once a number is
 * present, and submit is enabled once all three fields are filled. Asking for a code by SMS or
 * voice first runs the captcha, and its success callback asks PasswordPresenter to send the code.
 * The presenter reports back through onNextStep, onStepResult and onResetSuccess, which start
 * countdowns, log in, or finish with a result. The area picker returns through onActivityResult
 * with request code 3, and both timers are stopped in onDestroy.
 */
package com.belvinia.evnenia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.baidu.mobstat.StatService;
import com.belvinia.evnenia.R;
import app.analytics.EventLogger;
import com.belvinia.evnenia.contract.RegisterView;
import com.belvinia.evnenia.entity.PhoneArea;
import com.belvinia.evnenia.mvp.presenter.PasswordPresenter;
import com.belvinia.evnenia.service.AuthCodeTimer;
import com.belvinia.evnenia.service.VoiceAuthCodeTimer;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.InputValidator;
import com.belvinia.evnenia.util.SimpleTextWatcher;
import com.belvinia.evnenia.util.StatusBarUtil;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.customfont.EditText;
import com.belvinia.evnenia.view.customfont.TextView;
import com.belvinia.evnenia.view.dialog.CheckConfirmDialog;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaListener;

public class FindPasswordActivity extends BaseActivity implements RegisterView, View.OnFocusChangeListener, View.OnClickListener {

    private EditText phoneEdit,
        authCodeEdit,
        passwordEdit;

    private ImageView backImage;

    private TextView areaCodeView,
        sendCodeView,
        voiceCodeView;
    /**
     * The first focus gain of the area code view is let through without opening the picker. Only
     * later focus gains open it.
     */
    private boolean isFirstFocus = true;
    private Button submitButton;
    /**
     * The number without its area code. submit or a send-code request reads it from the phone
     * field, and the captcha callback, the timers and login reuse it afterwards.
     */
    private String phoneNumber;
    private String authCode,
        password;

    /**
     * Defaults to +86 and is replaced by an "area" intent extra or by the picker's result. Its
     * code prefixes every number sent to the presenter, e.g. +86 plus 12345 gives +8612345.
     */
    private PhoneArea                phoneArea;
    private PasswordPresenter        presenter;
    /**
     * Tells the captcha callback which channel to use: false means SMS and true means voice. It is
     * set just before captcha.validate().
     */
    private boolean                  isVoiceCode;
    private InputMethodManager       inputMethodManager;
    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout.
     * The presenter and the default area are created before the intent extras can override them.
     */
    private void initViews() {
        StatusBarUtil.setStatusBarPadding(this, findViewById(R.id.statusView));
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        presenter = new PasswordPresenter(this, this);
        phoneArea = new PhoneArea("中国", "+86");

        backImage = findViewById(R.id.back_img);
        backImage.setOnClickListener(this);
        areaCodeView = findViewById(R.id.area_code);
        areaCodeView.setOnFocusChangeListener(this);
        phoneEdit = findViewById(R.id.phone_edit);
        sendCodeView = findViewById(R.id.send_code_btn);
        voiceCodeView = findViewById(R.id.voice_code_btn);
        PhoneArea area = (PhoneArea)getIntent().getSerializableExtra("area");
        if(area != null) {
            phoneArea = area;
        }
        String phone = getIntent().getStringExtra("phone");
        // The text is set before the phone watcher is added, so no change event fires for it.
        // updateSendCodeState is therefore called directly to enable the button for a prefilled
        // number.
        if (StringUtils.isNotEmpty(phone)) {
            phoneEdit.setText(phone);
            updateSendCodeState();
        }
        areaCodeView.setText(phoneArea.getCode());
        authCodeEdit = findViewById(R.id.auth_code_edit);
        passwordEdit = findViewById(R.id.password_edit);
        passwordEdit.setHint(R.string.password_tips_in_reg);
        //显示/隐藏密码
        CheckBox pwdCheck = findViewById(R.id.pwd_check);
        pwdCheck.setOnCheckedChangeListener((view, isChecked) ->
                togglePasswordVisible(view, isChecked)
        );
        // One watcher is shared by the password field and the code field. It rechecks whether
        // submit may be enabled after each edit.
        SimpleTextWatcher submitTextWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        };
        passwordEdit.addTextChangedListener(submitTextWatcher);
        authCodeEdit.addTextChangedListener(submitTextWatcher);
        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSendCodeState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With the phone input type, a trailing non-digit is removed. Deleting it calls
                // this watcher again, so typing 123a leaves 123 before the submit check runs.
                if (phoneEdit.getInputType() == InputType.TYPE_CLASS_PHONE && s.length() > 0) {
                    String c = s.charAt(s.length() - 1) + "";
                    if (!StringUtils.isNumeric(c)) {
                        s.delete(s.length() - 1, s.length());
                    }
                }
                super.afterTextChanged(s);
                updateSubmitState();
            }
        });
        // Timer ticks arrive through these listeners with the remaining seconds and the number the
        // timer was started for.
        AuthCodeTimer.setListener((second, number) -> showSendCodeCountdown(second, number));
        VoiceAuthCodeTimer.setListener((second, number) -> showVoiceCodeCountdown(second, number));
        submitButton = findViewById(R.id.submit_btn);
        areaCodeView.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        voiceCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Submit starts disabled and is enabled only through updateSubmitState.
        submitButton.setEnabled(false);
    }

    /**
     * Changing the transformation method switches between plain and masked text. The caret
     * position is read first and restored afterwards, so it stays where the user left it.
     */
    private void togglePasswordVisible(CompoundButton view, boolean isChecked) {
        int cursorStart = passwordEdit.getSelectionStart();
        passwordEdit.setTransformationMethod(isChecked ?  HideReturnsTransformationMethod.getInstance() :
                PasswordTransformationMethod.getInstance());
        passwordEdit.setSelection(cursorStart);
    }

    private void showSendCodeCountdown(int second, String phone) {
        // Returns early if the views have not been set up yet.
        if (sendCodeView == null) {
            return;
        }
        // At zero or below, the phone field and the button are unlocked and the label is restored.
        // Any positive count locks both and shows, for example, 42s, so the number cannot change
        // while a code is pending.
        if (second <= 0) {
            phoneEdit.setEnabled(true);
            sendCodeView.setEnabled(true);
            sendCodeView.setText(R.string.send_auth_code);
        } else {
            phoneEdit.setEnabled(false);
            sendCodeView.setEnabled(false);
            sendCodeView.setText(second + "s");
        }
    }

    /**
     * Follows the same rule as the SMS countdown but for the voice button. Either timer locks or
     * unlocks the phone field on its own.
     */
    private void showVoiceCodeCountdown(int second, String phone) {
        if (voiceCodeView == null) {
            return;
        }
        if (second <= 0) {
            phoneEdit.setEnabled(true);
            voiceCodeView.setEnabled(true);
            voiceCodeView.setText(getString(R.string.voice_code));
        } else {
            voiceCodeView.setEnabled(false);
            phoneEdit.setEnabled(false);
            voiceCodeView.setText(second + "s");
        }
    }

    /**
     * Submit is enabled and highlighted only when the phone, password and code fields are all
     * non-empty. For example, with the code field blank it stays disabled.
     */
    private void updateSubmitState() {
        boolean isOk = !TextUtils.isEmpty(phoneEdit.getText())
                && !TextUtils.isEmpty(passwordEdit.getText())
                && !TextUtils.isEmpty(authCodeEdit.getText());
        submitButton.setBackgroundLight(isOk);
        submitButton.setEnabled(isOk);
    }

    /**
     * Uses the trimmed text, so a number made only of spaces keeps the send-code button disabled.
     */
    private void updateSendCodeState() {
        sendCodeView.setEnabled(phoneEdit.getText().toString().trim().length() > 0);
    }

    /**
     * Assigns the captcha listener and then calls initCaptcha(this). Only onValidate acts on the
     * result.
     */
    private void initCaptcha(){
        captchaListener = new CaptchaListener() {
            @Override
            public void onClose(Captcha.CloseType closeType) {

            }

            @Override
            public void onReady() {

            }

            @Override
            public void onValidate(String result, String validate, String message) {
                // A non-empty validate token sends the code through the channel chosen by
                // isVoiceCode. The number used is the area code plus the phoneNumber captured
                // before validation started, and 2 is passed as the second argument. An empty
                // token shows a failure toast.
                if(!TextUtils.isEmpty(validate)) {
                    if(isVoiceCode) {
                        presenter.sendVoiceCode(phoneArea.getCode()+phoneNumber, 2, validate);
                    }else {
                        presenter.sendSmsCode(phoneArea.getCode()+phoneNumber, 2, validate);
                    }
                }else {
                    ToastUtils.show(activity, "验证失败");
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        };
        initCaptcha(this);
    }

    @Override
    public void onNextStep(int flag) {
        switch (flag){
            case 2: AuthCodeTimer.start(this, phoneNumber);
                break;
            case 5:VoiceAuthCodeTimer.start(this, phoneNumber);
                    showDialog(2);
                break;
            case 3:
            case 4: presenter.login(phoneArea.getCode()+phoneNumber, password, 2);
                break;
        }
    }

    @Override
    public void onResetSuccess(boolean complate) {
        EventLogger.setPasswordReset(true);
        ToastUtils.show(null, R.string.reset_success);
        Intent intent = new Intent();
        intent.putExtra("complateReg", complate);
        intent.putExtra("isFindPW", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onStepResult(int step, boolean isSuccess) {
        // For steps 3 and 4, focus moves to the phone field on success or to the code field on
        // failure. Step 7 hands the area, number and password back to the caller and finishes.
        switch (step){
            case 3:
            case 4: if (isSuccess) {
                phoneEdit.requestFocus();
            }else {
                authCodeEdit.requestFocus();
            }
                break;
            case 7:
                Intent intent = new Intent();
                intent.putExtra("area", phoneArea);
                intent.putExtra("phone", phoneNumber);
                intent.putExtra("password", password);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        StatusBarUtil.setActivityStatusBarDark(this, true);
        // The captcha is set up before initViews, and both run after the layout is set.
        initCaptcha();
        initViews();
    }

    /**
     * 提交
     */
    void submit(){
        // The checks run in the order phone, code, password, and stop at the first failure with
        // that field focused. The number is trimmed but the password is taken exactly as typed.
        // Whether the area is +86 is passed to the phone check.
        phoneNumber = phoneEdit.getText().toString().trim();
        boolean isChinaNumber = "+86".equals(phoneArea.getCode());
        if (!InputValidator.checkNotEmpty(this, phoneNumber, isChinaNumber)) {
            phoneEdit.requestFocus();
            return;
        }
        authCode = authCodeEdit.getText().toString().trim();
        if (!InputValidator.checkVerifyCode(this, authCode)) {
            authCodeEdit.requestFocus();
            return;
        }

        password = passwordEdit.getText().toString();
        if (InputValidator.checkNoWhitespace(this, password)) {
            passwordEdit.requestFocus();
            return;
        }
        if (!InputValidator.checkPassword(this, password)) {
            passwordEdit.requestFocus();
            return;
        }

        // The request carries the area code joined to the number, e.g. +86 and 12345 become
        // +8612345.
        presenter.resetPassword(phoneArea.getCode()+phoneNumber, password, authCode);
    }
    /**
     * 获取验证码
     */
    void sendAuthCode() {
        // The button is disabled while the number is empty and during a countdown, so a tap in
        // those states does nothing.
        if (!sendCodeView.isEnabled()) {
            return;
        }
        phoneNumber = phoneEdit.getText().toString().trim();
        boolean isChinaNumber = "+86".equals(phoneArea.getCode());
        if (!InputValidator.checkNotEmpty(this, phoneNumber, isChinaNumber)) {
            return;
        }
        // The channel is recorded before validation, because the code is sent only from the
        // captcha's onValidate callback.
        isVoiceCode = false;
        captcha.validate();
    }
    //语音验证码
    void sendVoiceAuthCode(){
        if (!voiceCodeView.isEnabled()) {
            return;
        }
        phoneNumber = phoneEdit.getText().toString().trim();
        // An empty number gets its own toast here, before the general phone check runs.
        if(TextUtils.isEmpty(phoneNumber)) {
            ToastUtils.show(this, R.string.not_supported_voice_top);
            return;
        }
        boolean isChinaNumber = "+86".equals(phoneArea.getCode());
        if (!InputValidator.checkNotEmpty(this, phoneNumber, isChinaNumber)) {
            return;
        }
        isVoiceCode = true;
        captcha.validate();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3 is the area picker started from onClick and onFocusChange. A +86 area
        // limits the number to 11 characters and shows the voice button. Any other area allows 20
        // characters and hides it.
        if (resultCode == RESULT_OK && requestCode == 3) {
            PhoneArea area = (PhoneArea) data.getSerializableExtra("area");
            if (area != null) {
                phoneArea = area;
                areaCodeView.setText(area.getCode());
                if ("+86".equals(area.getCode())) {
                    phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                    voiceCodeView.setVisibility(View.VISIBLE);
                }else {
                    phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                    voiceCodeView.setVisibility(View.INVISIBLE);
                }
            }
                // Runs for every OK result of request 3, even when no area came back.
                updateSendCodeState();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Every click listener set in initViews points to this method.
        switch (v.getId()) {
            case R.id.send_code_btn:
                sendAuthCode();
                break;
            case R.id.voice_code_btn:
                sendVoiceAuthCode();
                break;
            case R.id.submit_btn:
                submit();
                break;
            case R.id.area_code:
                startActivityForResult(new Intent(this, PhoneAreaCodeActivity.class), 3);
                break;
            case R.id.back_img:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both countdown timers when the screen is destroyed.
        VoiceAuthCodeTimer.stop(this);
        AuthCodeTimer.stop(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2, shown for onNextStep flag 5, has only a positive button, and that button just
        // closes it. Other ids fall back to the default.
        switch (id){
            case 2:
                CheckConfirmDialog dialog = new CheckConfirmDialog(this){
                    @Override
                    public void onPositiveClick(CheckConfirmDialog dialog) {
                        this.cancel();
                    }
                };
                dialog.setTitle(R.string.not_supported_voice);
                dialog.setMessage(R.string.not_supported_voice_msg);
                dialog.setNegativeVisibility(View.GONE);
                dialog.setPositiveText(R.string.ok);
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // After the first focus gain has been consumed, focusing the area code hides the keyboard
        // and opens the picker with request code 3, just as a click does.
        if (v.getId() == R.id.area_code && hasFocus) {
            if (isFirstFocus) {
                isFirstFocus = false;
                return;
            }
            areaCodeView.requestFocus();
            inputMethodManager.hideSoftInputFromWindow(areaCodeView.getWindowToken(), 0);
            Intent intent = new Intent(this, PhoneAreaCodeActivity.class);
            startActivityForResult(intent, 3);
        }
    }

    @Override
    protected void onPause() {
        // Hides the keyboard for the phone field before pausing, then reports the pause to the
        // statistics service. onResume reports the matching resume.
        InputMethodManager imm = (InputMethodManager)getSystemService(
            Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
        imm.hideSoftInputFromInputMethod(phoneEdit.getWindowToken(), 0);
        super.onPause();
        StatService.onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
