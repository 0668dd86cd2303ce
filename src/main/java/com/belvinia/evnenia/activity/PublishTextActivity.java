/*
 * Composes and publishes a plain-text post from one edit field, capped at 300 GBK bytes. A label
 * shows the remaining room, and a subject picker is built from two cached subject ids. Send
 * rejects empty text or text containing URLs. It then disables itself, shows a loading dialog, and
 * passes a new Link holding only the text and subject to LinkPublisher.publishText with request
 * code 1. The callback re-enables send, closes the dialog, and either opens the comment screen for
 * the new post or toasts a message mapped from the error code.
 */
package com.belvinia.evnenia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.LinkPublisher;
import com.belvinia.evnenia.entity.Link;
import app.logging.Logger;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.ItemActionDialog;
import com.belvinia.evnenia.view.dialog.LoadingDialog;
import com.belvinia.evnenia.view.SPEditText;
import com.belvinia.evnenia.view.SPScrollView;
import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.customfont.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 发布文本
 */
public class PublishTextActivity extends BaseActivity implements View.OnClickListener {

    private SPEditText editText;

    /**
     * Shows the remaining allowance in Chinese characters, that is, half of the unused GBK bytes.
     */
    private TextView limitText;

    private Button subjectButton;

    private Button sendButton;

    private LinkPublisher publisher;

    private LinkedHashMap<Integer, String> subjects = new LinkedHashMap<Integer, String>();

    /**
     * Stays in use when fewer than two subjects load; initViews overwrites it only when more than
     * one name is found.
     */
    private int selectedSubjectId = 2;

    private LoadingDialog progressDialog; // 等待对话器

    /**
     * Encodes the text as GBK and sets the label to (300 - bytes) / 2 using integer division. It
     * returns the bytes for the caller's length check. For example, 20 bytes gives 140, three
     * ASCII letters give 148, and 302 bytes gives -1 until truncation runs. On encoding failure it
     * returns an empty array, so no truncation happens.
     */
    private byte[] updateLimitLabel(CharSequence editable) {
        byte[] bytes = new byte[0];
        try {
            bytes = editable.toString().getBytes("GBK");
            int length = bytes.length;
            limitText.setText("" + (300 - length) / 2);
        } catch (UnsupportedEncodingException e) {
            Logger.error("PublishTextActivity", e);
        }
        return bytes;
    }

    /**
     * Refreshes the label on every callback. beforeTextChanged sees the old text, so the value
     * left on screen comes from onTextChanged and afterTextChanged.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateLimitLabel(s);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            updateLimitLabel(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
            byte[] bytes = updateLimitLabel(s);

            // Over 300 bytes, the text past the kept prefix's length is deleted. That edit calls
            // this watcher again, which updates the label and stops once the text fits.
            if (bytes.length > 300) {
                String truncatedString = StringUtils.decodeTruncated(bytes, 300, "GBK");
                int offset = s.length() - truncatedString.length();
                if (offset > 0) {
                    s.delete(truncatedString.length(), s.length());
                }
            }
        }
    };

    private void initViews() {
        // Only subjects 2 and 151 are offered. Ids whose cache lookup throws, or whose name is
        // empty, are left out.
        int[] subjectIds = {2, 151};
        for (int i = 0; i < subjectIds.length; i++) {
            int subjectId = subjectIds[i];
            try {
                String name = EvneNiaApp.sparseCache.get(subjectId).getName();
                if (StringUtils.isNotEmpty(name)) {
                    subjects.put(subjectId, name);
                }
            } catch (Exception e) {
            }
        }


        final SPScrollView spScrollView = (SPScrollView)findViewById(R.id.scrollview);

        editText = (SPEditText) findViewById(R.id.edit);

        spScrollView.bindEditText(editText);

        limitText = (TextView) findViewById(R.id.tv_input_limit);

        // Fills the label with 150, the full 300 bytes halved, before the user has typed anything.
        updateLimitLabel("");
        editText.addTextChangedListener(textWatcher);

        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        subjectButton = (Button) findViewById(R.id.btn_subject);
        subjectButton.setOnClickListener(this);

        if (subjects.size() > 1) {
            // Index 0 is the first inserted id, which is 2 when both names resolve.
            Integer[] subjectIds2 = subjects.keySet().toArray(new Integer[2]);
            selectedSubjectId = subjectIds2[0];
            subjectButton.setText(subjects.get(selectedSubjectId));
        }
    }

    @Override
    protected void applyStatusBarTint(FrameLayout statusBar, int statusBarHeight) {
        super.applyStatusBarTint(statusBar, statusBarHeight);
        View statusBarVirtual = findViewById(R.id.status_bar);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarVirtual
                .getLayoutParams();
        params.height = statusBarHeight;
        statusBarVirtual.setBackgroundResource(R.color.bg_status_bar);
        statusBarVirtual.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                String text = editText.getText().toString();
                if (StringUtils.isEmpty(text)) {
                    ToastUtils.show(PublishTextActivity.this, R.string.toast_publish_text_edit_null);
                    return;
                }
                // 文本中如果有链接, 提示发布不支持链接
                Set<String> showUrls = StringUtils.extractUrls(text);
                if (showUrls != null && showUrls.size() > 0) {
                    ToastUtils.show(PublishTextActivity.this, R.string.toast_publish_title_has_link);
                    return;
                }

                // 禁用发布按钮, 避免重复发布
                sendButton.setEnabled(false);
                showDialog(1);
                // A fresh Link carries only the title and the subject; no summary is sent for a
                // text post.
                Link link = new Link();
                link.setTitle(text);
                link.setSubjectId(selectedSubjectId);
                // Request code 1 is the only code both callback methods act on.
                publisher.publishText(1, link);
                break;
            case R.id.btn_subject:
                showDialog(2); // 显示话题选择框
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarTint = true;
        setContentView(R.layout.publish_text);
        publisher = new LinkPublisher(PublishTextActivity.this);
        // resultListener is a field initialised with the instance, so it already exists when
        // handed to the publisher here.
        publisher.setCallback(resultListener);

        initViews();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // 等待对话框
        if(id == 1) {
            progressDialog = new LoadingDialog(this);
            return progressDialog;
        } else if(id == 2) {
            ItemActionDialog itemActionDlg = new ItemActionDialog(PublishTextActivity.this);
            // The list is built once, because the managed dialog is cached after the first
            // showDialog(2).
            String[] subjectArray = (subjects == null ? new String[0] : new String[subjects.size()]);
            subjectArray = subjects.values().toArray(subjectArray);
            itemActionDlg.setItems(subjectArray);
            itemActionDlg.setOnActionSelectedListener(new ItemActionDialog.OnActionSelectedListener() {

                @Override
                public void onActionSelected(int selection) {
                    // The dialog position maps to the id at the same keySet position, since keys
                    // and values share the LinkedHashMap's insertion order.
                    Integer[] subjectIds2 = subjects.keySet().toArray(new Integer[2]);
                    selectedSubjectId = subjectIds2[selection]; // 选择的话题ID
                    subjectButton.setText(subjects.get(selectedSubjectId)); // 显示选择的话题名称
                }
            });
            return itemActionDlg;
        }
        return super.onCreateDialog(id);
    }

    ApiCallback resultListener = new ApiCallback() {

        @Override
        public <T> void onSuccess(int requestCode, final ApiResult<T> result) {
            switch (requestCode) {
                case 1: // 发布文本
                    sendButton.setEnabled(true); // 恢复发布按钮可用
                    if (progressDialog != null)
                        progressDialog.cancel(); // 取消进度框
                    // Success means a non-empty list, whose first element becomes the app-wide
                    // current Link. Otherwise a failure toast is shown and the screen stays open
                    // with send enabled.
                    ArrayList<T> links = result.getList();
                    if (links != null && links.size() > 0) {
                        ToastUtils.show(null, R.string.toast_publish_succeed);

                        EvneNiaApp.currentLink = (Link) links.get(0);
                        Intent intent = new Intent(PublishTextActivity.this, CommentActivity.class);
                        intent.putExtra("backToMain", true);
                        intent.putExtra("needLoadLink", true);
                        // The comment screen opens only while the app is running; this activity
                        // finishes in either case.
                        if (EvneNiaApp.isAppRunning(PublishTextActivity.this)) {
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        ToastUtils.show(null, R.string.toast_publish_fail);
                    }
                    break;
            }
        }

        @Override
        public <T> void onFailure(int requestCode, final ApiResult<T> result) {
            switch (requestCode) {
                case 1:// 发布文本
                    sendButton.setEnabled(true); // 恢复发布按钮可用
                    if (progressDialog != null)
                        progressDialog.cancel(); // 取消进度框
                    int errorCode = result.getCode();
                    // Only codes that handleSpecialCode does not consume reach the switch below.
                    if (!handleSpecialCode(PublishTextActivity.this, result.getCode())) {
                        switch (errorCode) {
                            case 30005: // 发布的时间间隔小于系统限制
                                ToastUtils.show(null, R.string.toast_link_publish_over_interval_time);
                                break;
                            case 11001: // 内容包含敏感词
                                ToastUtils.show(null, R.string.toast_publish_has_sensitive_word);
                                break;
                            case 30027:// 标题不能包含链接
                                ToastUtils.show(null, R.string.toast_publish_title_has_link);
                                break;
                            default:
                                // Any other code shows the generic failure text, with the server's
                                // message passed as its argument.
                                ToastUtils.show(null, R.string.toast_publish_fail, result.getMessage());
                                break;
                        }
                    }
                    break;
            }
        }
    };
}
