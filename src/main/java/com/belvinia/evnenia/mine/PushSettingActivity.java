/*
 * Shows switches for push notifications and keeps them in step with SettingApi's saved values and,
 * through PushApi, with the server. The like, reply, comment and main type codes double as request
 * codes, so apiCallback can tell which update finished and choose a toast. Comment and reply
 * changes go to the server. The like switch goes to the server only when logged in and is
 * otherwise stored locally. The main switch is only saved locally. onPostResume refreshes
 * visibility and checked states on every return, hiding the comment and reply rows while no token
 * is stored.
 */
package com.belvinia.evnenia.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.api.AccountHelper;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.api.PushApi;
import com.belvinia.evnenia.api.SettingApi;
import com.belvinia.evnenia.mine.view.TitleView;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.customfont.CheckTextBox;

public class PushSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    CheckTextBox likeCheck,commentCheck, replyCheck;
    private CheckTextBox mainCheck;
    private View divider;
    private TitleView titleView;
    private PushApi pushApi;
    /**
     * Request codes passed to PushApi and matched again in apiCallback. The comment code is also
     * used for the initial loadSetting call.
     */
    private final int commentType = 8, replyType = 6, likeType = 5, mainType = 7;
    AccountHelper accountManager;
    private LinearLayout container;

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.title);
        titleView.setType(TitleView.Type.ONLYBACK);
        titleView.leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.setTitle(getResources().getString(R.string.push_manage_hint));

        container= (LinearLayout) findViewById(R.id.container_layout);
        // The whole switch container is hidden while no login token is stored.
        container.setVisibility(StringUtils.isEmpty(AccountHelper.getToken(this)) ? View.GONE : View.VISIBLE);
        commentCheck = (CheckTextBox) findViewById(R.id.cb_comment);
        divider=findViewById(R.id.divider);

        Boolean commentMe = SettingApi.getCommentPush(this);
        // A missing saved comment value counts as on.
        commentCheck.setChecked(commentMe == null ? true : commentMe);

        mainCheck= (CheckTextBox) findViewById(R.id.cb_main);
        boolean mainValue= SettingApi.getMainPush(this);
        mainCheck.setChecked(mainValue);
        mainCheck.setOnCheckedChangeListener(this);

        likeCheck = (CheckTextBox) findViewById(R.id.cb_like);
        // Logged-in users see the like flag kept for the account, others the one stored locally.
        boolean likeMe=accountManager.isLoggedIn(this) ? SettingApi.getLikePush(this):SettingApi.getLocalLikePush(this);
        likeCheck.setChecked(likeMe);

        replyCheck = (CheckTextBox) findViewById(R.id.cb_reply);
        boolean replyMe = SettingApi.getReplyPush(this);
        replyCheck.setChecked(replyMe);

        // These listeners are attached after the three boxes got their saved state, so the
        // setChecked calls above send no requests.
        commentCheck.setOnCheckedChangeListener(this);
        likeCheck.setOnCheckedChangeListener(this);
        replyCheck.setOnCheckedChangeListener(this);
    }

    private void updateVisibility() {
        // Login here means a non-empty stored token, the same test initViews uses for the
        // container.
        boolean isLogin=StringUtils.isNotEmpty(AccountHelper.getToken(this));
        if (isLogin) {
            commentCheck.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
            replyCheck.setVisibility(View.VISIBLE);
            Boolean commentMe = SettingApi.getCommentPush(this);
            // The listeners are attached by now, so a setChecked that changes a box runs
            // onCheckedChanged and can send an update with that value.
            commentCheck.setChecked(commentMe == null ? true : commentMe);
            Boolean likeMe = SettingApi.getLikePush(this);
            likeCheck.setChecked(likeMe==null?true:likeMe);
        } else {
            // When logged out, only the like switch stays shown with a value; it reads the local
            // flag and defaults to on when none is saved.
            Boolean defaultValue = SettingApi.getLocalLikePush(this);
            likeCheck.setChecked(defaultValue==null?true:defaultValue);

            commentCheck.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            replyCheck.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPostResume() {
        // This also runs after onCreate on the first start, so its values override those set in
        // initViews.
        updateVisibility();
        super.onPostResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_push);

        // accountManager must exist before initViews, which calls isLoggedIn on it.
        accountManager=new AccountHelper(this);
        pushApi = new PushApi(this);
        pushApi.setCallback( apiCallback);
        // The callback is set before the load so the result reaches apiCallback. The comment code
        // has no case there, so no toast follows.
        pushApi.loadSetting(commentType);
        initViews();
    }

    ApiCallback apiCallback = new ApiCallback() {
        @Override
        public <T> void onReturnSucceedResult(int requestCode, ApiResult<T> result) {
            String msg = null;
            switch (requestCode) {
                // The like success toast depends on login state, the main code shows the server's
                // message, and every other code shows nothing.
                case likeType:
                    if (accountManager.isLoggedIn(PushSettingActivity.this)) {
                        msg = getString(R.string.toast_cancel_like_succeed);
                    } else {
                        msg = getString(R.string.toast_cancel_like_succeed_unlogin);
                    }
                    break;
                case replyType:
                    msg = getString(R.string.toast_cancel_reply_succeed);
                    break;
                case mainType:
                    msg = result.getMessage();
                    break;
                default:
                    break;
            }
            if (msg != null) {
                ToastUtils.show(PushSettingActivity.this, msg);
            }
        }

        @Override
        public <T> void onReturnFailResult(int requestCode, ApiResult<T> result) {
            String msg = null;
            switch (requestCode) {
                case likeType:
                    // A null result falls back to a generic failure string. Failures for codes
                    // other than like and reply show nothing.
                    if (result != null) {
                        msg = result.getMessage();
                    } else {
                        msg = getString(R.string.toast_al_setting_fail);
                    }
                    break;
                case replyType:
                    if (result != null) {
                        msg = result.getMessage();
                    } else {
                        msg = getString(R.string.toast_al_setting_fail);
                    }
                    break;
                default:
                    break;
            }
            if (msg != null) {
                ToastUtils.show(PushSettingActivity.this, msg);
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.cb_main:
                // The main switch only changes the local setting; no request is sent.
                SettingApi.setMainPush(PushSettingActivity.this, isChecked);
                break;
            case R.id.cb_comment:
                // Each update sends all three flags in the order like, comment, reply. The toggled
                // switch supplies isChecked and the other two are the currently saved values.
                pushApi.updatePushSetting(commentType,SettingApi.getLikePush(PushSettingActivity.this),isChecked,SettingApi.getReplyPush(PushSettingActivity.this));
                break;
            case R.id.cb_like:
                if (accountManager.isLoggedIn(this)) {
                    // a separate request without a callback, so no result is shown
                    PushApi pushApi = new PushApi(this);
                    pushApi.updatePushSetting(likeType, isChecked,SettingApi.getCommentPush(this),SettingApi.getReplyPush(this));
                } else {
                    SettingApi.setLocalLikePush(PushSettingActivity.this, isChecked);
                }
                break;
            case R.id.cb_reply:
                // As in the comment case, the request carries the saved like and comment values,
                // with the new reply value in third place.
                pushApi.updatePushSetting(replyType,SettingApi.getLikePush(PushSettingActivity.this),SettingApi.getCommentPush(PushSettingActivity.this),isChecked);

                break;
        }
    }

}
