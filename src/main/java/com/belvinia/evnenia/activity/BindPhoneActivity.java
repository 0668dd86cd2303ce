/*
 * Lets the user bind a phone number to the account, or move the binding to a new number, by
 * requesting an SMS or voice verification code and then submitting the number with that code.
 * onCreate reads any already bound number to choose between the new-bind and change modes, then
 * wires the views, the two countdown timers and the text watchers. Each code request passes a
 * captcha first and then goes to UserApi. apiCallback reacts by request type, starting the
 * matching countdown or closing the screen after a successful bind. The area code starts as +86
 * and can be replaced from PhoneAreaCodeActivity.
 */
package com.belvinia.evnenia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.chat.db.UserSettings;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.PhoneArea;
import com.belvinia.evnenia.service.AuthCodeTimer;
import com.belvinia.evnenia.service.VoiceAuthCodeTimer;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.CTCaptcha;
import com.belvinia.evnenia.util.InputValidator;
import com.belvinia.evnenia.util.SimpleTextWatcher;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.belvinia.evnenia.view.customfont.EditText;
import com.belvinia.evnenia.view.dialog.CheckConfirmDialog;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener{

	private CTTextView sendCodeButton,sendVoiceCodeButton,tipText,areaCodeText;
	private EditText phoneInput,codeInput;
	private Button submitButton;
	private TitleView titleView;
	private UserApi accountApi;
	private PhoneArea phoneArea;
	/**
	 * 绑定是否账号是新建立？true：为新绑定账号；false ：更改账号绑定到新的账号上
	 */
	private boolean isBindNew;
	
	/**
	 * 原绑定手机号
	 */
	private String boundPhone;
	
	/**
	 * Trimmed number without its area code, refreshed each time a code is requested or the bind is
	 * submitted; the success callback hands it to the timers, and the captcha callback prefixes it
	 * with the area code.
	 */
	private String phoneNumber;
	private String authCode;
	private boolean useVoiceCode;
	private InputMethodManager inputMethodManager;
	
	/**
	 * Request types passed to UserApi and echoed back to apiCallback as reqType so it knows which
	 * request finished; the bind request is sent with 3 directly and is matched by case 3 in the
	 * callback.
	 */
	private final int requestSendCode = 1;
	private final int requestVoiceCode = 2;
	private final int requestAreaCode = 3;
	/**
	 * Request code for the area picker, the only one onActivityResult acts on.
	 */
	private final int requestAreaCodeChange = 4;
	
	
	/**
	 * Lets the first focus gain of the area-code view pass without opening the picker; see the
	 * focus listener below.
	 */
	private boolean firstFocus = true;
	
	/**
	 * Must run after onCreate has set isBindNew, boundPhone and phoneArea, because the title,
	 * button text, tip and area label are read from them here.
	 */
	private void initViews() {
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.getLeftImg().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView.setTitle(isBindNew?R.string.bind_phone_number:R.string.change_bind_phone_number);
		tipText = (CTTextView) findViewById(R.id.bind_phone_tips_text);
		// The tip is filled in only when a number is already bound; otherwise the layout's own
		// text stays.
		if(!TextUtils.isEmpty(boundPhone)){
			String tips = getString(R.string.bind_tips_template,boundPhone);
			tipText.setText(tips);
		}
		
		
		sendCodeButton = (CTTextView) findViewById(R.id.btn_get_auth_code);
		sendVoiceCodeButton = (CTTextView) findViewById(R.id.btn_get_voice_auth_code);
		phoneInput = (EditText) findViewById(R.id.edt_bind_phone);
		codeInput = (EditText) findViewById(R.id.edt_auth_code);
		submitButton = (Button) findViewById(R.id.btn_submit_bind);
		submitButton.setText(isBindNew?R.string.immediately_bind:R.string.but_modify_binding);
		areaCodeText = (CTTextView) findViewById(R.id.text_area_code);

		
		areaCodeText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The first focus gain only clears firstFocus. Every later gain hides the keyboard
				// and opens the same area picker that a click opens, with the same request code.
				if(hasFocus){
					if(!firstFocus){
						areaCodeText.requestFocus();
						inputMethodManager.hideSoftInputFromWindow(areaCodeText.getWindowToken(), 0);
						Intent intent = new Intent(BindPhoneActivity.this,PhoneAreaCodeActivity.class);
						startActivityForResult(intent, requestAreaCodeChange);
					}else{
						firstFocus = false;
					}
				}
			}
		});
		areaCodeText.setText(phoneArea.getCode());
		sendCodeButton.setOnClickListener(this);
		sendVoiceCodeButton.setOnClickListener(this);
		areaCodeText.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// Submit starts disabled; updateSubmitButton enables it once both fields hold text.
		submitButton.setEnabled(false);
	}
	
	/**
	 * Only while the phone field uses the phone input type, removes the last character if it is
	 * not a digit. For example, typing "12a" leaves "12".
	 */
	TextWatcher phoneNumTextWatcher = new SimpleTextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			if (phoneInput.getInputType() == InputType.TYPE_CLASS_PHONE && s.length() > 0) {
				char lastDigit = s.charAt(s.length() - 1);
				if (!StringUtils.isNumeric("" + lastDigit)) {
					s.delete(s.length() - 1, s.length());
				}
			}
			super.afterTextChanged(s);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
	};
	
	/**
	 * Attached to both the phone and code fields, so an edit to either one re-evaluates the submit
	 * button.
	 */
	TextWatcher phoneAuthCodeWatcher = new SimpleTextWatcher() {
		public void afterTextChanged(Editable s) {
			updateSubmitButton();
		}
	};
	
	/**
	 * Checks only that both fields are non-empty; format checks happen later in submitBindPhone
	 * through InputValidator.
	 */
	private void updateSubmitButton(){
		if(!TextUtils.isEmpty(phoneInput.getText()) && !TextUtils.isEmpty(codeInput.getText())){
			submitButton.setBackgroundLight(true);
			submitButton.setEnabled(true);
		}else{
			submitButton.setBackgroundLight(false);
			submitButton.setEnabled(false);
		}
	}
	
	@Override
	protected void onFirstFocus() {
		phoneInput.requestFocus();
		super.onFirstFocus();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch anywhere on the screen hides the keyboard before the event is dispatched as
		// usual.
		inputMethodManager.hideSoftInputFromWindow(phoneInput.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		return super.dispatchTouchEvent(ev);
	}

	ResultCallback apiCallback = new ResultCallback() {

		@Override
		public void onReturnSucceedResult(int reqType, ApiResponse result) {
			dismissLoadingDialog();
			switch (reqType) {
			case requestSendCode:
				ToastUtils.showActivityToast(BindPhoneActivity.this,R.string.send_auth_code_success);
				// Starts the SMS countdown for the number just used; the AuthCodeTimer listener
				// set in onCreate then locks the phone field and both send buttons.
				AuthCodeTimer.start(BindPhoneActivity.this,phoneNumber);
				break;
			case requestVoiceCode:
				VoiceAuthCodeTimer.start(BindPhoneActivity.this,phoneNumber);
				// Dialog id 4 is built by onCreateDialog as the voice-code notice.
				showDialog(4);
				break;
				
			case 3:
				ToastUtils.showActivityToast(BindPhoneActivity.this,R.string.bind_phone_success);
				finish();
				break;
			default:
				break;
			}
		}

		@Override
		public void onReturnFailResult(int reqType, ApiResponse result) {
			dismissLoadingDialog();
			// The response's total field is used as the error code; when the base class's
			// handleSpecialCode does not take it, the server message is shown instead.
			final int code = result.getTotal();
			if (!handleSpecialCode(BindPhoneActivity.this, code)) {
				ToastUtils.showToastText(BindPhoneActivity.this, result.getMessage());
			}
		}

	};

	@Override
	public void finish() {
		super.finish();
		// Only the SMS countdown timer is stopped here.
		AuthCodeTimer.stop(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		// The bound number is read before initViews, because the mode flag and the tip text depend
		// on it.
		UserSettings settings = UserSettings.Companion.getInstanceLazy();
		boundPhone = settings.getBindPhoneNumber();
		// True when no number is bound yet, which selects the new-bind title and button text.
		isBindNew = !StringUtils.isNotBlank(boundPhone);
		phoneArea = new PhoneArea("中国", "+86");
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		accountApi = new UserApi(this);
		accountApi.setCallback(apiCallback);
		initViews();

		// Called with the seconds left and the number the countdown was started for. While seconds
		// are above zero, the phone field is disabled and refilled with that number, both send
		// buttons are off, and the SMS label shows the count, for example the time label formatted
		// with 42. At zero or below, everything is re-enabled and the default label comes back.
		AuthCodeTimer.setListener((second, phone) -> {
			if (sendCodeButton != null) {
				if(second<=0){
					phoneInput.setEnabled(true);
					phoneInput.setTextColor(getResources().getColor(R.color.text_black));
					sendCodeButton.setEnabled(true);
					sendVoiceCodeButton.setEnabled(true);
					sendVoiceCodeButton.setTextColor(getResources().getColor(R.color.text_black));
					sendCodeButton.setText(getString(R.string.send_auth_code));
				}else {
					phoneInput.setEnabled(false);
					phoneInput.setTextColor(0xffbbbbbb);
					phoneInput.setText(phone);
					sendVoiceCodeButton.setEnabled(false);
					sendVoiceCodeButton.setTextColor(0xffbbbbbb);
					sendCodeButton.setEnabled(false);
					String auth_text = String.format(getString(R.string.send_auth_code_time_label), second);
					sendCodeButton.setText(auth_text);
				}  
			}
		});
		
		// Like the SMS listener, but it leaves the phone field editable and only disables the
		// buttons and counts down on the voice button's label.
		VoiceAuthCodeTimer.setListener((second, phone) -> {
			if (sendVoiceCodeButton != null) {
				if(second<=0){
					sendCodeButton.setEnabled(true);
					sendVoiceCodeButton.setEnabled(true);
					sendVoiceCodeButton.setText(getString(R.string.send_voice_auth_code));
					sendCodeButton.setTextColor(getResources().getColor(R.color.text_black));
				}else {
					sendCodeButton.setEnabled(false);
					sendCodeButton.setTextColor(0xffbbbbbb);
					sendVoiceCodeButton.setEnabled(false);
					String auth_text = String.format(getString(R.string.send_voice_auth_code_time_label), second);
					sendVoiceCodeButton.setText(auth_text);
				}
			}
		});

		// Registered before phoneAuthCodeWatcher so that a trailing non-digit is already removed
		// when the submit button is re-evaluated.
		phoneInput.addTextChangedListener(phoneNumTextWatcher);
		phoneInput.addTextChangedListener(phoneAuthCodeWatcher);
		codeInput.addTextChangedListener(phoneAuthCodeWatcher);
	}

	/**
	 * 检查手机号和验证码信息，如果信息合法再请求绑定
	 */
	void submitBindPhone() {
		// The code field is read inside the condition, so authCode is refreshed only when the
		// phone check passes, because && skips the second check otherwise.
		phoneNumber = phoneInput.getText().toString().trim();
		final boolean is86Area = "+86".equals(phoneArea.getCode());
		if (InputValidator.checkNotEmpty(BindPhoneActivity.this,phoneNumber,is86Area) && 
				InputValidator.checkVerifyCode(BindPhoneActivity.this,authCode = codeInput.getText().toString().trim())) {
			// The number sent joins the area code and the digits, for example "+86" and "12345"
			// become "+8612345"; isBindNew tells the server which mode applies.
			accountApi.changePhone(3, phoneArea.getCode()+phoneNumber, authCode,isBindNew);
			
		}
	}

	/**
	 * 检查手机号信息，如果信息合法再请求发送验证码
	 */
	void requestAuthCode() {
		// Clicks are ignored while a countdown holds the button disabled.
		if (sendCodeButton.isEnabled()) {
			phoneNumber = phoneInput.getText().toString().trim();
			final boolean is86Area = "+86".equals(phoneArea.getCode());
			if (InputValidator.checkNotEmpty(BindPhoneActivity.this,phoneNumber,is86Area)) {
				useVoiceCode = false;
				sendCodeAfterCaptcha(false);
			}
		}
	}
	
	/**
	 * 检查手机号信息，如果信息合法再请求发送语音验证码
	 */
	void requestVoiceAuthCode() {
		if(sendVoiceCodeButton.isEnabled()){
			phoneNumber = phoneInput.getText().toString().trim();
			final boolean is86Area = "+86".equals(phoneArea.getCode());
			if (InputValidator.checkNotEmpty(BindPhoneActivity.this,phoneNumber,is86Area)) {
				useVoiceCode = true;
				sendCodeAfterCaptcha(true);
			}
		}
	}
	
	/**
	 * The code, by SMS or by voice, is requested only after the captcha is passed. Cancelling the
	 * captcha sends nothing.
	 */
	private void sendCodeAfterCaptcha(final boolean voice) {
		CTCaptcha captcha = new CTCaptcha(activity);
		captcha.setCallback(new CTCaptcha.CaptchaCallback() {
			@Override
			public void onCancelled() {}
			
			@Override
			public void onVerified(final String ticket, final String randStr) {
				// The flag picks both the API call and the request type, so apiCallback starts the
				// matching SMS or voice countdown.
				if (voice) {
					accountApi.sendVoiceCodeWithCaptcha(requestVoiceCode, phoneArea.getCode()+phoneNumber,3,randStr,ticket);
				} else {
					accountApi.sendMsgCodeWithCaptcha(requestSendCode, phoneArea.getCode()+phoneNumber,3,randStr,ticket);
				}
			}
		});
		captcha.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == requestAreaCodeChange){
				PhoneArea area = (PhoneArea) data.getSerializableExtra("area");
				if(area!=null){
					phoneArea = area;
					areaCodeText.setText(area.getCode());
					if("+86".equals(area.getCode())){
						// setFilters replaces every existing filter with a single length limit: 11
						// characters for +86, 20 for any other area. The voice button is offered
						// only for +86, and INVISIBLE keeps its space in the layout.
						phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
						sendVoiceCodeButton.setVisibility(View.VISIBLE);
					}else{
						phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
						sendVoiceCodeButton.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_area_code:
			Intent intent = new Intent(BindPhoneActivity.this,PhoneAreaCodeActivity.class);
			startActivityForResult(intent, requestAreaCodeChange);
			break;
		case R.id.btn_get_auth_code:
			requestAuthCode();
			break;
		case R.id.btn_get_voice_auth_code:
			requestVoiceAuthCode();
			break;
		case R.id.btn_submit_bind:
			submitBindPhone();
			break;

		default:
			break;
		}

	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog ;
		switch(id){
		case 4:
			CheckConfirmDialog checkDialog = new CheckConfirmDialog(this){

				@Override
				public void onPositiveClick(CheckConfirmDialog dialog) {
					dialog.cancel();
				}
			};
			checkDialog.setTitle(R.string.voice_auth_tips_title);
			checkDialog.setMessage(R.string.voice_auth_tips_label);
			checkDialog.setPositiveText(R.string.check_confirm_positive_i_know);
			checkDialog.setNegativeVisibility( View.GONE);
			dialog = checkDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		
		}
		return dialog;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsUtils.Instance.onActivityPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.Instance.onActivityResume(this);
	}
	
}
