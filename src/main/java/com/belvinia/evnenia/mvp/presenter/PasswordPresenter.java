package com.belvinia.evnenia.mvp.presenter;

import android.content.Context;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.contract.RegisterView;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;

/**
 * Register and password reset by phone: sends the codes, registers or resets, then logs in with
 * the password. Request codes are the RegisterView steps; 6 is the login, 600 the user info.
 */
public class PasswordPresenter extends AccountPresenter {
    private final RegisterView view;
    private final UserApi userApi;
    /** Set by register: the login that follows reports onRegisterResult, else onResetSuccess. */
    private boolean registering;
    private boolean complateReg;

    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onReturnSucceedResult(int code, ApiResponse response) {
            switch (code) {
                case 2:
                case 5:
                    if (StringUtils.isNotBlank(response.getString("info"))) {
                        ToastUtils.showCachedMessage(context, response.getString("info"));
                    }
                    view.onNextStep(code);
                    break;
                case 3:
                case 4:
                    view.onNextStep(code);
                    break;
                case 6:
                    complateReg = response.getBoolean("complateReg");
                    userApi.fetchUserInfo(600, true);
                    break;
                case 600:
                    ToastUtils.showCachedToast(context, R.string.login_success);
                    if (registering) {
                        view.onRegisterResult(false);
                    } else {
                        view.onResetSuccess(complateReg);
                    }
                    break;
            }
        }

        @Override
        public void onReturnFailResult(int code, ApiResponse response) {
            if (response != null && StringUtils.isNotBlank(response.getMessage())) {
                ToastUtils.showCachedMessage(context, response.getMessage());
            } else {
                ToastUtils.showCachedToast(context, R.string.network_exception);
            }
            // A failed login hands the account back to the caller to log in there.
            view.onStepResult(code == 6 || code == 600 ? 7 : code, false);
        }
    };

    public PasswordPresenter(Context context, RegisterView view) {
        super(context);
        this.view = view;
        userApi = new UserApi(context);
        userApi.setListener(callback);
    }

    /** type is the code's purpose (SendCodeToPhoneType); validate the captcha's token. */
    public void sendSmsCode(String phone, int type, String validate) {
        userApi.sendMsgCode(2, phone, type, validate);
    }

    public void sendVoiceCode(String phone, int type, String validate) {
        userApi.sendVoiceCode(5, phone, type, validate);
    }

    public void register(String phone, String password, String code) {
        registering = true;
        userApi.register(3, phone, password, code);
    }

    public void resetPassword(String phone, String password, String code) {
        registering = false;
        userApi.resetPassword(4, phone, code, password);
    }

    /** type 2 logs in by phone, 1 by e-mail or name. */
    public void login(String account, String password, int type) {
        userApi.login(6, account, password, type);
    }
}
