/*
 * Lets the user edit the integer ct field of the stored User and sends it with CtApi. The save
 * click trims and checks the text, keeps it in ctValue and calls updateCt with request code 110.
 * onReturnSucceedResult then parses that same ctValue into the User, saves it through
 * AccountHelper and closes the screen. On failure the server message is shown, or a network
 * message when no result came, and the screen stays open.
 */
package com.belvinia.evnenia.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.api.AccountHelper;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.api.CtApi;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.mine.view.TitleView;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.customfont.EditText;

public class SettingCtActivity extends BaseActivity implements ApiCallback {
    CtApi ctApi;
    String ctValue;

    EditText ctEdit;
    /**
     * Marks this screen's requests; both callbacks ignore any other code.
     */
    final private int requestCode = 110;
    private AccountHelper accountManager;
    private TitleView titleView;
    private User currentUser;

    private void initViews() {
        // initViews reads currentUser.getCt() below, so a stored user must exist when this screen
        // opens.
        currentUser = accountManager.getUser();
        titleView = (TitleView) findViewById(R.id.title_ct);
        titleView.setTitle(getResources().getString(R.string.more_setting_ct));
        titleView.setType(TitleView.Type.FEEDBACK);
        titleView.rightText.setText(getResources().getString(R.string.setting_edit));
        titleView.leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleView.leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ctEdit = (EditText) findViewById(R.id.et_ct_edit);

        titleView.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text is kept in this field so the success callback saves exactly
                // what was sent.
                ctValue = ctEdit.getText().toString().trim();
                if (StringUtils.isEmpty(ctValue)) {
                    ToastUtils.show(SettingCtActivity.this, R.string.setting_toast_ct_empty);
                    ctEdit.requestFocus();
                    return;
                }

                ctApi.updateCt(ctValue, requestCode);
            }
        });
        // A ct of 0 leaves the field empty, so the hint set in onCreate shows instead.
        if (currentUser.getCt() != 0) {
            ctEdit.setText(String.valueOf(currentUser.getCt()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_ct);
        ctApi = new CtApi(this);
        ctApi.setCallback(this);
        accountManager = new AccountHelper(this);
        initViews();
        ctEdit.requestFocus();
        AccountHelper accountHelper = new AccountHelper(this);
        User user = new User();
        user = accountHelper.getUser();
        if (user != null) {
            // The hint shows the stored value, so a ct of 0 appears as the hint "0".
            ctEdit.setHint(user.getCt() + "");
        }
        ctEdit.clearFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the keyboard that the ct field may have opened.
        imm.hideSoftInputFromWindow(ctEdit.getWindowToken(), 0);
    }

    @Override
    public <T> void onReturnSucceedResult(int requestCode, ApiResult<T> result) {
        if (requestCode == this.requestCode) {
            ToastUtils.show(SettingCtActivity.this, R.string.setting_toast_ct_succeed);
            // For example, sending "42" stores 42 in the user, which is then saved locally.
            currentUser.setCt(Integer.parseInt(ctValue));
            accountManager.saveUser(currentUser);
            finish();
        }
    }

    @Override
    public <T> void onReturnFailResult(int requestCode, ApiResult<T> result) {
        if (requestCode == this.requestCode) {
            if (result != null) {
                ToastUtils.show(this, result.getMessage());
            } else {
                ToastUtils.show(this, R.string.network_exception);
            }
        }
    }
}
