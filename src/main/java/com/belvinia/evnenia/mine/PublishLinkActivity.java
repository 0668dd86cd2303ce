/*
 * Takes a link typed by the user, checks it, and hands it to PublishLinkPresenter, which answers
 * through onLinkLoaded or onLinkFailed. A click disables the publish button and shows the loading
 * dialog. Both callbacks re-enable the button and cancel the dialog, so they must stay paired with
 * that click path. On success the loaded link goes to PublishActivity along with the topicId and
 * topicName read from the starting intent, and this screen closes either way.
 */
package com.belvinia.evnenia.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.contract.PublishLinkView;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.mine.view.TitleView;
import com.belvinia.evnenia.mvp.presenter.PublishLinkPresenter;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.dialog.LoadingDialog;
import com.belvinia.evnenia.view.SPEditText;
import com.belvinia.evnenia.view.customfont.Button;

public class PublishLinkActivity extends BaseActivity implements PublishLinkView, View.OnClickListener {
    private SPEditText linkEdit;
    Button publishButton;
    private TitleView titleView;
    /**
     * This is a final int with a constant initializer, which makes it a compile-time constant, so
     * onCreateDialog can use it as a case label.
     */
    private final int dialogId = 1;
    private LoadingDialog loadingDialog;
    private PublishLinkPresenter presenter;
    private String topicId, topicName;


    private void initViews() {
        // The presenter gets this activity both as the context and as the PublishLinkView it
        // reports back to.
        presenter = new PublishLinkPresenter(this, this);
        linkEdit = (SPEditText) findViewById(R.id.et_link);
        linkEdit.addTextChangedListener(textWatcher);
        publishButton = (Button) findViewById(R.id.btn_mine_publish_link);
        publishButton.setOnClickListener(this);

        titleView = (TitleView) findViewById(R.id.title);
        titleView.setType(TitleView.Type.PUBLISH_GETTITLE);
        titleView.leftIcon.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_link);
        // Either extra may be null. They are only passed on to PublishActivity in onLinkLoaded.
        topicId = getIntent().getStringExtra("topicId");
        topicName = getIntent().getStringExtra("topicName");
        initViews();
    }

    @Override
    protected void onPause() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard opened for linkEdit before the screen goes to the background.
        imm.hideSoftInputFromWindow(linkEdit.getWindowToken(), 0);
        imm.hideSoftInputFromInputMethod(linkEdit.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_mine_publish_link) {
            String urlStr = linkEdit.getText().toString();
            if (StringUtils.isEmpty(urlStr)) {
                ToastUtils.show(this, R.string.publish_link_empty);
                return;
            } else if (urlStr.trim().contains(" ")) {
                ToastUtils.show(this, R.string.topic_toast);
                return;
            }
            // The button is disabled so further clicks do nothing while a load is pending. The
            // first showDialog call for this id builds the loading dialog through onCreateDialog.
            publishButton.setEnabled(false);
            showDialog(dialogId);
            presenter.loadLink(urlStr);
        } else if (id == R.id.title_left_icon) {
            finish();
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onLinkLoaded(Link link) {
        publishButton.setEnabled(true);
        // loadingDialog is assigned only inside onCreateDialog, hence the null check.
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
        // The link is kept on EvneNiaApp as well as passed in the extras.
        EvneNiaApp.publishLink = link;
        Intent intent = new Intent(PublishLinkActivity.this, PublishActivity.class);
        intent.putExtra("publish_type", PublishActivity.Type.LINK);
        intent.putExtra("backToMain", true);
        intent.putExtra("link", link);
        intent.putExtra("topicId", topicId);
        intent.putExtra("topicName", topicName);

        // When canPublish is false no PublishActivity starts, yet finish still runs, so the user
        // simply leaves this screen.
        if (EvneNiaApp.canPublish(PublishLinkActivity.this)) {
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onLinkFailed(String msg) {
        publishButton.setEnabled(true);
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
        // Shows the presenter's failure text. The typed link stays in the field, so the user can
        // send it again.
        ToastUtils.show(this, msg);
    }

    @Override
    public void showLoading(boolean visibility) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case dialogId:
                loadingDialog = new LoadingDialog(this);
                dialog = loadingDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
}
