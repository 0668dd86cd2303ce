/*
 * Shows push and notification switches and keeps them in step with SettingApi and pushApi. On
 * create it requests the general push setting, and when that succeeds updateVisibility shows or
 * hides the login-only rows and reloads their states. Each switch change is written through
 * SettingApi. Notify, sound and vibrate changes also go to pushApi.updatePushSetting with a type
 * code and all three values, except sound while logged out, which stays local. Login is judged two
 * ways: by the stored access token for visibility and by UserApi.isLogin for sound.
 */
package com.belvinia.evnenia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import app.chat.db.UserSettings;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.PushApi;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.SettingApi;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.customfont.CheckTextBox;

public class PushSettingActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {
    private UserApi userApi;
    private CheckTextBox notifyCheck;
    private CheckTextBox soundCheck;
    private CheckTextBox vibrateCheck;
    private CheckTextBox mainSwitch;
    private PushApi pushApi;
    private TitleView titleView;
    private View divider;
    private LinearLayout pushGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);
        userApi = new UserApi(this);
        pushApi = new PushApi(this);
        // The listener is set before the first request, so its result reaches callback.
        pushApi.setListener(callback);
        // With typeGeneral, a successful result calls updateVisibility.
        pushApi.getPushSetting(typeGeneral);
        initViews();
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.getLeftImg().setOnClickListener(view -> finish());
        pushGroup = (LinearLayout) findViewById(R.id.push_group);
        // The push group is shown only when an access token exists.
        String token = UserSettings.Companion.getInstanceLazy().getAccessToken();
        if (StringUtils.isEmpty(token)) {
            pushGroup.setVisibility(View.GONE);
        } else {
            pushGroup.setVisibility(View.VISIBLE);
        }
        notifyCheck = (CheckTextBox) findViewById(R.id.item_open_notify);
        divider = findViewById(R.id.notify_devider);
        // Initial states are set before the listeners are attached, so loading them does not send
        // updates.
        notifyCheck.setChecked(SettingApi.getMsgNotify(this));
        mainSwitch = (CheckTextBox) findViewById(R.id.item_push);
        mainSwitch.setChecked(SettingApi.getNewsPush(this));
        mainSwitch.setOnCheckedChangeListener(this);

        soundCheck = (CheckTextBox) findViewById(R.id.item_open_sound);
        // Sound reads the ring setting when logged in and the local sound flag otherwise; the
        // sound handler writes to the same two places under the same test.
        if (UserApi.isLogin()) {
            soundCheck.setChecked(SettingApi.getPushRing(this));
        } else {
            soundCheck.setChecked(SettingApi.isLocalSoundOpen(this));
        }
        vibrateCheck = (CheckTextBox) findViewById(R.id.item_open_vibrate);
        vibrateCheck.setChecked(SettingApi.isVibrateOpen(this));
        notifyCheck.setOnCheckedChangeListener(this);
        soundCheck.setOnCheckedChangeListener(this);
        vibrateCheck.setOnCheckedChangeListener(this);
    }

    /**
     * Re-reads login from the access token. With a token it shows the notify, divider and vibrate
     * rows and reloads notify and sound; without one it hides them and shows the local sound flag.
     */
    private void updateVisibility() {
        String token = UserSettings.Companion.getInstanceLazy().getAccessToken();
        if (StringUtils.isNotEmpty(token)) {
            notifyCheck.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            vibrateCheck.setVisibility(View.VISIBLE);
            notifyCheck.setChecked(SettingApi.getMsgNotify(this));
            soundCheck.setChecked(SettingApi.getPushRing(this));
        } else {
            soundCheck.setChecked(SettingApi.isLocalSoundOpen(this));
            notifyCheck.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            vibrateCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Request type codes passed to pushApi: 8 general, 6 message, 5 sound, 7 vibrate.
     */
    private final int typeGeneral = 8;
    /**
     * Both outcomes close the loading dialog if it is showing. Only a successful general fetch
     * changes the screen, and failures are otherwise ignored.
     */
    ResultCallback callback = new ResultCallback() {
        @Override
        public void onReturnFailResult(int requestType, ApiResponse result) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
        }

        @Override
        public void onReturnSucceedResult(int requestType, ApiResponse result) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            switch (requestType) {
                // typeGeneral is a final int with a constant value, which is what lets it stand as
                // a case label.
                case typeGeneral:
                    updateVisibility();
                    break;
            }
        }
    };
    private final int typeMessage = 6;
    private final int typeSound = 5;
    private final int typeVibrate = 7;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
            //开启消息提醒
            case R.id.item_open_notify:
                SettingApi.setMessageNotifyOpen(this, isChecked);
                // Each update sends all three values in the order ring, notify, vibrate, with the
                // changed one from isChecked and the others from SettingApi. Example: turning
                // vibrate off sends type 7 with the stored ring and notify values and false.
                pushApi.updatePushSetting(typeMessage, SettingApi.getPushRing(this),
                        isChecked, SettingApi.isVibrateOpen(this));
                break;
            //提示音
            case R.id.item_open_sound:
                // When logged out, sound is stored locally only and pushApi is not called.
                if (UserApi.isLogin()) {
                    SettingApi.setPushRing(this, isChecked);
                    pushApi.updatePushSetting(typeSound, isChecked, SettingApi.getMsgNotify(this),
                            SettingApi.isVibrateOpen(this));
                } else {
                    SettingApi.setLocalSoundOpen(this, isChecked);
                }
                break;
            //震动
            case R.id.item_open_vibrate:
                SettingApi.setVibrateOpen(this, isChecked);
                pushApi.updatePushSetting(typeVibrate, SettingApi.getPushRing(this),
                        SettingApi.getMsgNotify(this), isChecked);
                break;
            case R.id.item_push:
                // The main push switch is stored locally only.
                SettingApi.setNewsPush(this, isChecked);
                break;
        }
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
