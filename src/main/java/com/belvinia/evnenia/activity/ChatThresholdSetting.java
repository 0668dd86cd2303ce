/*
 * Lets the user view and change a numeric chat threshold. On creation it queries the stored value
 * with request code 2 and shows it as the input hint. Save parses the typed number and sends it
 * with request code 1. One ApiCallback on the MessageLoader tells the two replies apart by request
 * code: a successful save closes the screen, while a failed save only hides the loading dialog and
 * shows a toast.
 */
package com.belvinia.evnenia.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.MessageLoader;
import com.belvinia.evnenia.util.SimpleTextWatcher;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.customfont.EditText;

public class ChatThresholdSetting extends BaseActivity {

    private InputMethodManager inputMethodManager;
    private EditText editText;
    private MessageLoader settingRequest;
    /**
     * Value last read from the server under key "ct". It stays 0 until that query answers, and
     * onClickSave uses it to decide whether an empty input may simply close the screen.
     */
    private int savedCondition;

    @Override
    protected void applyStatusBarTint(FrameLayout statusBar, int statusBarHeight) {
        super.applyStatusBarTint(statusBar, statusBarHeight);
        View titleBar = findViewById(R.id.title_bar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
        // Grows the title bar by the status bar height and pushes its content down by the same
        // amount. For example, a 48px bar under a 24px status bar becomes 72px tall with 24px more
        // top padding.
        layoutParams.height += statusBarHeight;
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + statusBarHeight,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        titleBar.setLayoutParams(layoutParams);
    }

    public void onClickEdit(View v)
    {
        editText.requestFocus();
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void onClickSave(View v)
    {
        String chatLimit = StringUtils.trimWhitespace(editText.getText().toString());

        if(StringUtils.isNotEmpty(chatLimit))
        {
            int limit;
            try {
                // Input beyond int range, such as 3000000000, throws here and is reported as a
                // failed setting without sending any request.
                limit = Integer.parseInt(chatLimit);
            } catch (NumberFormatException e) {
                ToastUtils.showToast(activity, R.string.toast_setting_fail);
                return;
            }
            showLoadingDialog();
            // Request code 1 routes the reply to the save branch of the callback, which hides this
            // loading dialog.
            settingRequest.setCondition(1, limit);
        }
        else
        {
            // Empty input with a stored threshold of 5 tells the user the value can't be empty.
            // With 0, which is also the value before the query answers, the screen just closes.
            if(savedCondition != 0)
                ToastUtils.showToast(activity, R.string.toast_chat_set_condition_null);
            else
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        statusBarTint = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_threshold_setting);

        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        settingRequest = new MessageLoader(activity);
        settingRequest.setCallback(new ApiCallback() {
            @Override
            public <T> void onSuccess(int requestCode, ApiResult<T> apiResult) {
                if(1 == requestCode) {
                    dismissLoadingDialog();
                    ToastUtils.showToast(activity, R.string.toast_setting_success);
                    finish();
                }
                else if(2 == requestCode){
                    savedCondition = apiResult.getInt("ct");
                    // A negative stored value leaves the layout's default hint in place.
                    if(savedCondition >= 0) editText.setHint(savedCondition + "");
                }
            }

            @Override
            public <T> void onFailure(int requestCode, ApiResult<T> apiResult) {
                if(1 == requestCode) {
                    dismissLoadingDialog();
                    ToastUtils.showToast(activity, R.string.toast_setting_fail);
                }
            }
        });

        editText = (EditText)findViewById(R.id.edit);
        editText.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // Drop the last typed character unless it is a digit
                if(s.length() > 0)
                {
                    char c = s.charAt(s.length()-1);
                    if(!StringUtils.isNumeric(c + "")) s.delete(s.length()-1, s.length());
                }

                super.afterTextChanged(s);
            }
        });

        // Issued only after editText is assigned, since the code-2 reply writes the hint into it.
        settingRequest.queryCondition(2, null);
    }
}
