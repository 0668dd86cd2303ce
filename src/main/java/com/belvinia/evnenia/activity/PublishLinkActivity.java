/*
 * Takes a URL typed by the user or passed in the "link" extra and turns it into a link post. Text
 * is capped at 293 GBK bytes as it is typed. Send shows a loading dialog, disables the button and
 * calls PublishPresenter.publishUrl. The presenter answers through linkCallback:
 * onLinkTitleFetched stores the link, opens PublishLinkAndText with the topic extras this screen
 * received and finishes, while showError re-enables sending and shows the message. Both answers
 * close the dialog through loadingDialog3.
 */
package com.belvinia.evnenia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.SPEditText;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.dialog.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.util.List;

import callback.FeedbackCallback;

import app.comment.PublishPresenter;

public class PublishLinkActivity extends BaseActivity implements View.OnClickListener {

    private String topicId;
    private String topicName;
    private SPEditText editText;
    private Button sendButton;
    private PublishPresenter linkPublisher;
    private TitleView titleView;
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private final int dialogLoading = 1;
    /**
     * Set by onCreateDialog and null until the loading dialog is first created, which is why both
     * callbacks check it.
     */
    private LoadingDialog loadingDialog3;

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            byte[] bytes = null;
            try {
                // The limit counts GBK bytes, not characters: an ASCII character takes one byte
                // and a Chinese character two. If the encoding is unsupported, bytes stays null
                // and nothing is trimmed.
                bytes = s.toString().getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Past 293 bytes, the text is cut to the length of the string decodeTruncated returns.
            // Deleting from the Editable runs this watcher again on the shorter text.
            if (bytes != null && bytes.length > 293) {
                String text = StringUtils.decodeTruncated(bytes,
                        293, "GBK");
                if (s.length() > text.length()) {
                    s.delete(text.length(), s.length());
                }
            }
            // Only the button background follows whether text is present; sendButton stays enabled
            // either way, and the click handler rejects empty input.
            if (s != null && s.toString().length() > 0) {
                sendButton.setBackgroundResource(R.drawable.title_bar_send_button_selector);
            } else {
                sendButton.setBackgroundResource(R.drawable.title_bar_send_button_disable);
            }
        }

    };

    FeedbackCallback linkCallback = new FeedbackCallback() {

        @Override
        public void onLinkTitleFetched(Link link) {
            // Re-enables send and closes the dialog before leaving, as showError does.
            sendButton.setEnabled(true);
            if (loadingDialog3 != null) {
                loadingDialog3.cancel();
            }
            // An empty title is replaced with a placeholder string, so the next screen has text to
            // show.
            if (TextUtils.isEmpty(link.getTitle())) {
                link.setTitle(getString(R.string.loading_no_title));
            }

            // The link is kept in the app-wide currentLink as well as passed as an extra.
            EvneNiaApp.currentLink = link;
            Intent intent = new Intent(PublishLinkActivity.this,
                    PublishLinkAndText.class);
            intent.putExtra("publish_type", TypeUtil.PublishType.LINK);
            intent.putExtra("backToMain", true);
            intent.putExtra("link", link);
            intent.putExtra("topicId", topicId);
            intent.putExtra("topicName", topicName);
            // The next screen is started only while this activity is on top, but this screen
            // finishes either way.
            if (EvneNiaApp.isTopActivity(PublishLinkActivity.this)) {
                startActivity(intent);
            }
            finish();
        }

        @Override
        public void showError(String message) {
            sendButton.setEnabled(true);
            if (loadingDialog3 != null) {
                loadingDialog3.cancel();
            }
            ToastUtils.show(PublishLinkActivity.this, message);
        }

        // The remaining callbacks are not used by this screen.
        @Override
        public void onImagesUploaded(List result) {
        }

        @Override
        public void onFeedbackLoaded(List result) {
        }

        @Override
        public void onLinkResult(Link link) {
        }

        @Override
        public void onGroupTopicsLoaded() {
        }

    };

    private void initViews() {
        // The presenter reports back only through linkCallback.
        linkPublisher = new PublishPresenter(PublishLinkActivity.this,
                linkCallback);
        editText = (SPEditText) findViewById(R.id.editText);
        editText.addTextChangedListener(textWatcher);

        sendButton = (Button) findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);

        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.getLeftImg().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image_button:
                finish();
                break;
            case R.id.send_button:
                String link = editText.getText().toString();
                if (StringUtils.isEmpty(link)) {
                    ToastUtils.showToast(
                            PublishLinkActivity.this,
                            R.string.publish_nothing);
                } else {
                    // Trimmed text that still contains a space is rejected as not a single link.
                    // Leading and trailing spaces are allowed, and the untrimmed text is what gets
                    // sent.
                    if (link.trim().contains(" ")) {
                        ToastUtils.showToast(PublishLinkActivity.this, R.string.publish_link);
                    } else {
                        // Stays disabled until one of the callbacks re-enables it, which blocks a
                        // second send while one is pending.
                        sendButton.setEnabled(false);
                        // dialogLoading makes onCreateDialog store the dialog in loadingDialog3, which both
                        // callbacks cancel.
                        showDialog(dialogLoading);
                        linkPublisher.publishUrl(link);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_link);
        topicId = getIntent().getStringExtra("topicId");
        topicName = getIntent().getStringExtra("topicName");
        initViews();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Android's managed dialogs keep what onCreateDialog returns for each id, so the same
        // LoadingDialog is reused on later showDialog calls.
        switch (id) {
            case dialogLoading:
                loadingDialog3 = new LoadingDialog(this);
                return loadingDialog3;

        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.Instance.onActivityResume(this);
        // The "link" extra is reapplied on every resume, replacing whatever was typed; setText
        // runs the watcher, so the byte limit applies to it too.
        String link = getIntent().getStringExtra("link");
        if (link != null && !link.isEmpty()) {
            editText.setText(link);
        }
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden before the pause is passed on.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        imm.hideSoftInputFromInputMethod(editText.getWindowToken(), 0);
        super.onPause();
        AnalyticsUtils.Instance.onActivityPause(this);
    }
}
