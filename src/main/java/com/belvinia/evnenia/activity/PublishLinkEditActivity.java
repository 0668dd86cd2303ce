/*
 * Edits and publishes a link passed in through the launching intent. The title and summary are
 * prefilled from that link, and each field is capped at 300 GBK bytes. A subject can be picked
 * from a list built from the app's subject cache. Pressing send checks the title, disables the
 * button, shows a loading dialog and hands the updated link to a LinkPublisher with request code
 * 1. The callback set in onCreate closes the dialog, re-enables the button, and then either opens
 * the comment screen for the published link or shows a toast chosen by the error code.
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
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.ItemActionDialog;
import com.belvinia.evnenia.view.dialog.LoadingDialog;
import com.belvinia.evnenia.view.SPEditText;
import com.belvinia.evnenia.view.SPScrollView;
import com.belvinia.evnenia.view.customfont.Button;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public class PublishLinkEditActivity extends BaseActivity implements View.OnClickListener {

    private SPEditText titleEdit;

    private SPEditText summaryEdit;

    private Button subjectButton;

    private Button sendButton;

    private LinkPublisher publisher;

    /**
     * Maps subject id to display name in insertion order. keySet and values iterate in the same
     * order, which the subject dialog relies on to turn a list position back into an id.
     */
    private LinkedHashMap<Integer, String> subjects = new LinkedHashMap<Integer, String>();

    /**
     * Stays in use when fewer than two subjects load, because initViews only overwrites it when
     * the map holds more than one entry.
     */
    private int selectedSubjectId = 1;

    /**
     * Read from the "link" intent extra in onCreate. It must be non-null before initViews reads
     * its title and summary, and it is the same object later sent to the publisher.
     */
    private Link link;

    /**
     * Created on the first showDialog(1) and reused afterwards, since managed dialogs are cached
     * per id. It is null until then, hence the null checks in the callbacks.
     */
    private LoadingDialog progressDialog; // 等待对话器

    private void initViews() {
        // Candidate subject ids in display order; only those whose cached name is non-empty enter
        // the map. For example, if only 1 and 151 resolve, the map is {1, 151} and 1 becomes the
        // default below.
        int[] subjectIds = {1, 2, 4, 100, 151};
        for (int i = 0; i < subjectIds.length; i++) {
            int subjectId = subjectIds[i];
            // Any exception, such as a missing entry in EvneNiaApp.sparseCache, silently leaves that
            // subject out.
            try {
                String name = EvneNiaApp.sparseCache.get(subjectId).getName();
                if (StringUtils.isNotEmpty(name)) {
                    subjects.put(subjectId, name);
                }
            } catch (Exception e) {
            }
        }

        final SPScrollView spScrollView = (SPScrollView) findViewById(R.id.scrollview);

        titleEdit = (SPEditText) findViewById(R.id.edit_title);
        // Prefilling happens before the limit watchers are added at the end of this block, so an
        // over-long incoming title or summary is not cut here.
        titleEdit.setText(link.getTitle());
        summaryEdit = (SPEditText) findViewById(R.id.edit_summary);
        summaryEdit.setText(link.getSummary());

        spScrollView.bindEditText(titleEdit);

        addTextLimitWatchers();

        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        subjectButton = (Button) findViewById(R.id.btn_subject);
        subjectButton.setOnClickListener(this);

        if (subjects.size() > 1) {
            // toArray fills the size-2 array only when the map fits in it; otherwise it returns a
            // new array of the map's size. Either way, index 0 holds the first inserted id.
            Integer[] subjectIds2 = subjects.keySet().toArray(new Integer[2]);
            selectedSubjectId = subjectIds2[0];
            subjectButton.setText(subjects.get(selectedSubjectId));
        }
    }

    /**
     * 添加文本编辑框字数限制器．
     */
    private void addTextLimitWatchers() {

        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cap counts GBK bytes, not characters: an ASCII letter takes one byte and a
                // Chinese character two, so 300 bytes is 300 Latin letters or 150 Chinese
                // characters. If encoding fails, bytes stays null and nothing is cut.
                byte[] bytes = null;
                try {
                    bytes = s.toString().getBytes("GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (bytes != null && bytes.length > 300) {
                    // The returned string's length is used as the char index where the excess
                    // begins, and everything from there to the end is deleted. Deleting from s
                    // inside afterTextChanged calls this watcher again, and that second pass stops
                    // once the text fits.
                    String truncatedString = StringUtils.decodeTruncated(bytes, 300, "GBK");
                    int offset = s.length() - truncatedString.length();
                    if (offset > 0) {
                        s.delete(truncatedString.length(), s.length());
                    }
                }

            }
        });

        summaryEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The summary gets the same 300-byte GBK cap as the title, with the same handling
                // of encoding failure.
                byte[] bytes = null;
                try {
                    bytes = s.toString().getBytes("GBK");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (bytes != null && bytes.length > 300) {
                    String truncatedString = StringUtils.decodeTruncated(bytes, 300, "GBK");
                    int offset = s.length() - truncatedString.length();
                    if (offset > 0) {
                        s.delete(truncatedString.length(), s.length());
                    }
                }

            }
        });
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
                String title = titleEdit.getText().toString();
                if (StringUtils.isEmpty(title)) {
                    ToastUtils.show(PublishLinkEditActivity.this, R.string.toast_publish_text_edit_null);
                    return;
                }
                // 文本中如果有链接, 提示发布不支持链接
                Set<String> showUrls = StringUtils.extractUrls(title);
                if (showUrls != null && showUrls.size() > 0) {
                    ToastUtils.show(PublishLinkEditActivity.this, R.string.toast_publish_title_has_link);
                    return;
                }

                // The summary may be empty; only the title is validated before sending.
                String summary = summaryEdit.getText().toString();
                // 禁用发布按钮, 避免重复发布
                sendButton.setEnabled(false);
                // Shows the loading dialog, creating it through onCreateDialog(1) the first time
                // only.
                showDialog(1);
                // The edited values are written into the Link from the intent, so the publisher
                // receives that object with its title, subject and summary replaced.
                link.setTitle(title);
                link.setSubjectId(selectedSubjectId);
                link.setSummary(summary);
                // Request code 1 is the only code both callback methods act on; any other code
                // falls through their switch untouched.
                publisher.publishLink(1, link);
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
        setContentView(R.layout.publish_link_edit);
        // resultListener is a field initialised with the instance, so it already exists when
        // handed to the publisher here.
        publisher = new LinkPublisher(PublishLinkEditActivity.this);
        publisher.setCallback(resultListener);
        // This must happen before initViews, which reads the link's title and summary.
        link = (Link) getIntent().getSerializableExtra("link");
        initViews();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                progressDialog = new LoadingDialog(this);
                return progressDialog;

            case 2:
                ItemActionDialog itemActionDlg = new ItemActionDialog(PublishLinkEditActivity.this);
                // The list is built once, because the managed dialog is cached after the first
                // showDialog(2). Names appear in the same order as the ids in the map.
                String[] subjectArray = (subjects == null ? new String[0]
                        : new String[subjects.size()]);
                subjectArray = subjects.values().toArray(subjectArray);
                itemActionDlg.setItems(subjectArray);
                itemActionDlg.setOnActionSelectedListener(new ItemActionDialog.OnActionSelectedListener() {

                    @Override
                    public void onActionSelected(int selection) {
                        // A position in the dialog equals a position in keySet, because both views
                        // come from the same LinkedHashMap ordering. For example, with map {1,
                        // 151}, selection 1 picks id 151.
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
                case 1: // 发布分享链接
                    // Success and failure both re-enable send and close the loading dialog, so the
                    // user can try again.
                    sendButton.setEnabled(true); // 恢复发布按钮可用
                    if (progressDialog != null)
                        progressDialog.cancel(); // 取消进度框
                    // Success means a non-empty list; its first element is treated as the
                    // published Link and stored app-wide for the comment screen. A null or empty
                    // list counts as failure and leaves this screen open.
                    ArrayList<T> links = result.getList();
                    if (links != null && links.size() > 0) {
                        ToastUtils.show(null, R.string.toast_publish_succeed);

                        EvneNiaApp.currentLink = (Link) links.get(0);
                        Intent intent = new Intent(PublishLinkEditActivity.this, CommentActivity.class);
                        intent.putExtra("backToMain", true);
                        intent.putExtra("needLoadLink", true);
                        // The comment screen is started only while the app is running, but this
                        // activity finishes either way.
                        if (EvneNiaApp.isAppRunning(PublishLinkEditActivity.this)) {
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
                case 1: // 发布分享链接
                    sendButton.setEnabled(true); // 恢复发布按钮可用
                    if (progressDialog != null)
                        progressDialog.cancel(); // 取消进度框
                    int errorCode = result.getCode();
                    // Common codes are handled first. Publish-specific codes are mapped only when
                    // handleSpecialCode returns false.
                    if (!handleSpecialCode(PublishLinkEditActivity.this, errorCode)) {
                        switch (errorCode) {
                            case 30003: // 标题超过限制长度
                                ToastUtils.show(null, R.string.toast_link_title_over_length);
                                break;
                            case 30005: // 发布的时间间隔小于系统限制
                                ToastUtils.show(null, R.string.toast_link_publish_over_interval_time);
                                break;
                            case 30001: // 链接不存在
                                ToastUtils.show(null, R.string.toast_link_not_existed);
                                break;
                            case 30007: // 链接已经被删除
                                ToastUtils.show(null, R.string.toast_link_had_deleted);
                                break;
                            case 30006: // 链接对应域名被禁止
                                ToastUtils.show(null, R.string.toast_link_had_ban_for_the_domain);
                                break;
                            case 30014: // 链接是本站
                                ToastUtils.show(null, R.string.toast_link_url_is_own);
                                break;
                            case 30002: // 链接长度超过限制
                                ToastUtils.show(null, R.string.toast_link_url_over_length);
                                break;
                            case 30008: // 链接已经被用户发布过
                                ToastUtils.show(null, R.string.toast_link_had_published_by_user);
                                break;
                            case 30009: // 链接已经被其他用户发布过
                                ToastUtils.show(null, R.string.toast_link_had_published_by_others);
                                break;
                            case 11001: // 内容包含敏感词
                                ToastUtils.show(null, R.string.toast_publish_has_sensitive_word);
                                break;
                            case 30015: // 链接不合法
                                ToastUtils.show(null, R.string.toast_link_url_is_illegal);
                                break;
                            case 30027:// 标题不能包含链接
                                ToastUtils.show(null, R.string.toast_publish_title_has_link);
                                break;
                            default:
                                // Any code not listed above shows the generic failure text, with
                                // the server's message passed as its argument.
                                ToastUtils.show(null, R.string.toast_publish_fail, result.getMessage());
                                break;
                        }
                    }
                    break;
            }
        }
    };
}
