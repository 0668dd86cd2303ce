/*
 * Edits the user's integer ct setting. The field is prefilled from the stored user and submitted
 * through ChatApi under REQUEST_CT. On success the value is written to the local user record and
 * the screen closes. Input that does not parse as an integer shows an error, and no request is
 * sent.
 */
package com.belvinia.evnenia.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ChatApi;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.customfont.EditText;

import app.chat.db.UserSettings;

public class SettingCtActivity extends BaseActivity implements ResultCallback {

    private ChatApi ctApi;
    private UserApi userApi;
    private EditText ctEdit;
    private TitleView titleView;
    private User user;
    private String ctInput;

    /**
     * Used both to send the request and to check which request the callbacks are reporting.
     */
    private final int REQUEST_CT = 110;

    private void initViews() {
        user = UserSettings.Companion.getInstanceLazy().getUserOrDefault();
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.getLeftImg().setOnClickListener(v -> SettingCtActivity.this.finish());

        ctEdit = (EditText) findViewById(R.id.ct);
        // The input is kept in ctInput so that the success callback can store the same value.
        titleView.getRightTextView().setOnClickListener(v -> {
            ctInput = ctEdit.getText().toString();
            if (TextUtils.isEmpty(ctInput)) {
                ToastUtils.show(SettingCtActivity.this, R.string.error_ct_empty);
            } else {
                try {
                    ctApi.setChatCondition(REQUEST_CT, Integer.parseInt(ctInput));
                } catch (NumberFormatException e) {
                    ToastUtils.show(SettingCtActivity.this, R.string.error_message_ct_failed);
                }
            }
        });
        // A stored value of 0 leaves the field empty.
        if (user.getCt() != 0) {
            ctEdit.setText(String.valueOf(user.getCt()));
        }
    }

    /**
     * ctApi is created before initViews, so the submit handler can use it. The hint shows the
     * current value, including 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_ct);
        ctApi = new ChatApi(this);
        ctApi.setListener(this);

        userApi = new UserApi(this);

        initViews();
        ctEdit.requestFocus();
        if (user != null) {
            ctEdit.setHint(user.getCt() + "");
        }
        ctEdit.clearFocus();
    }

    /**
     * The soft keyboard is hidden whenever the screen pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) SettingCtActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ctEdit.getWindowToken(), 0);
        AnalyticsUtils.Instance.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.Instance.onActivityResume(this);
    }

    /**
     * When there is no response, a fixed resource message is shown instead of the server text.
     */
    @Override
    public void onReturnFailResult(int requestCode, ApiResponse response) {
        if (requestCode == REQUEST_CT) {
            if (response != null) {
                ToastUtils.show(this, response.getMessage());
            } else {
                ToastUtils.showToast(this, R.string.error_message_ct_failed);
            }
        }
    }

    /**
     * Shows the server's "info" text, then saves the submitted value to the stored user before
     * closing.
     */
    @Override
    public void onReturnSucceedResult(int requestCode, ApiResponse response) {
        if (requestCode == REQUEST_CT) {
            ToastUtils.show(SettingCtActivity.this, response.getString("info"));
            user.setCt(Integer.parseInt(ctInput));
            UserSettings.Companion.getInstanceLazy().saveUser(user);
            SettingCtActivity.this.finish();
        }
    }

}
