/*
 * A feedback form built on FeedbackBaseActivity. It supplies the layout and adds a contact field,
 * an optional linked item with an anonymous-share box, and a row of type buttons built from the
 * types the presenter loads. The submit text in the title first requires a selected type;
 * submitFeedback then checks the content and, for users without an access token, the contact
 * e-mail before the base class uploads images and calls onSubmitData. onSubmitData sends the
 * trimmed texts, the link when the box is checked, the image JSON and the chosen type code to the
 * presenter, and onSubmitFinished and resetSubmitState enable the submit text again after a
 * failure or cancel.
 */
package com.belvinia.evnenia.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.FeedbackInfo;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.belvinia.evnenia.view.customfont.EditText;
import com.belvinia.evnenia.view.img.FeedBackTypeButton;

import app.chat.db.UserSettings;

import java.util.List;

import me.xiaopan.android.widget.LinearLineWrapLayout;

public class FeedbackAvtivity extends FeedbackBaseActivity {
    private TitleView titleView;
    private EditText contactEdit;
    private LinearLayout linkContainer;
    private LinearLayout loginHintLayout;
    private CTTextView linkTitleText;
    private Link currentLink;
    private LinearLineWrapLayout typeButtonLayout;
    /**
     * At most one button is active at a time; this holds the current one and supplies the type
     * code sent with the feedback.
     */
    private FeedBackTypeButton selectedTypeButton;
    private CheckBox anonymousCheckBox;

    private FeedBackTypeButton createTypeButton(FeedbackInfo info) {
        FeedBackTypeButton typeButton = new FeedBackTypeButton(this);
        typeButton.setInfo(info);
        typeButton.setText(info.getDesc());
        typeButton.setFocusable(true);
        typeButton.setClickable(true);
        // init stores the button in the listener and returns the listener, so it can be created
        // and attached in one expression.
        typeButton.setOnClick(new View.OnClickListener() {
            FeedBackTypeButton button = null;
            public View.OnClickListener init(FeedBackTypeButton button) {
                this.button = button;
                return this;
            }
            @Override
            public void onClick(View view) {
                // Clicking moves the active style: the previous selection is made inactive first,
                // then the clicked button is made active and becomes the selection. Clicking the
                // selected button again leaves it active.
                if (selectedTypeButton == null) {
                    selectedTypeButton = button;
                    button.applyActiveStyle();
                } else {
                    selectedTypeButton.applyInactiveStyle();
                    button.applyActiveStyle();
                    selectedTypeButton = button;
                }

            }
        }.init(typeButton));
        return typeButton;
    }
    @Override
    int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initCommonViews() {
        super.initCommonViews();
        typeButtonLayout = findViewById(R.id.feedback_type_buttons);
        contactEdit = findViewById(R.id.constact_edit_text);

        loginHintLayout = findViewById(R.id.login_hint);
        // With no access token the login hint is shown; submitFeedback uses the same test to
        // decide whether the contact e-mail is required.
        if (TextUtils.isEmpty(UserSettings.Companion.getInstanceLazy().getAccessToken())) {
            loginHintLayout.setVisibility(View.VISIBLE);
        } else {
            loginHintLayout.setVisibility(View.GONE);
        }

        titleView = findViewById(R.id.title);
        titleView.getLeftImg().setOnClickListener(v -> finish());
        linkTitleText = findViewById(R.id.link_title_text_view);

        anonymousCheckBox = findViewById(R.id.anonymous_share_check);
        linkContainer = findViewById(R.id.link_title);
        currentLink = (Link) getIntent().getSerializableExtra("currLink");
        // When a link was passed, its title is shown and anonymous sharing starts checked;
        // onSubmitData sends the link only while the box stays checked.
        if (currentLink != null) {
            linkContainer.setVisibility(View.VISIBLE);
            anonymousCheckBox.setText(getString(R.string.anonymous_share_hint));
            anonymousCheckBox.setChecked(true);
            linkTitleText.setText(currentLink.getTitle());
        } else {
            linkContainer.setVisibility(View.GONE);
        }

        // Leaving the contact field validates it at once, showing a toast if it is blank or not a
        // valid e-mail.
        contactEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                //loseFocus
                String content = contactEdit.getText().toString().trim();
                checkContact(content);
            }
        });

        // A type must be selected first; onTypesLoaded preselects the first type, so this toast
        // appears only before types arrive or when none are returned.
        titleView.getRightTextView().setOnClickListener(v -> {
            if (selectedTypeButton == null) {
                ToastUtils.showActivityToast(this, R.string.feedback_type_prompt_text);
                return;
            }
            submitFeedback();
        });
    }

    @Override
    void onSubmitFinished(boolean isOK) {
        super.onSubmitFinished(isOK);
        if (isOK) {
            ToastUtils.showActivityToast(this, R.string.submit_feedback_msg);
        } else {
            titleView.getRightTextView().setEnabled(true);
        }
    }

    @Override
    void resetSubmitState() {
        super.resetSubmitState();
        titleView.getRightTextView().setEnabled(true);
    }

    @Override
    void onTypesLoaded(List feedbackTypes) {
        for (int i = 0; i < feedbackTypes.size(); i++) {
            FeedBackTypeButton typeButton = createTypeButton((FeedbackInfo) feedbackTypes.get(i));
            // The first button becomes the selection unless one already exists; for example, three
            // types give three buttons with the first one active and the other two inactive.
            if (i == 0 && selectedTypeButton == null) {
                selectedTypeButton = typeButton;
            }
            if (selectedTypeButton != null && selectedTypeButton.equals(typeButton)) {
                typeButton.applyActiveStyle();
            } else {
                typeButton.applyInactiveStyle();
            }
            typeButtonLayout.addView(typeButton);
        }
    }

    @Override
    public void onSubmitData(List editItems) {
        super.onSubmitData(editItems);
        String contactTxt = contactEdit.getText().toString().trim();
        String contentTxt = contentEdit.getText().toString().trim();
        // currentLink is sent only when the box is checked. selectedTypeButton is non-null here
        // because the submit click returns early without it, and a null editItems becomes an empty
        // data array.
        presenter.publishUpload(contentTxt, contactTxt, anonymousCheckBox.isChecked() ? currentLink : null, buildImageJson(editItems), selectedTypeButton.getInfo().getCode());
    }

    private void submitFeedback() {
        String contactTxt = contactEdit.getText().toString().trim();
        String contentTxt = contentEdit.getText().toString().trim();
        // Content is always required; for a logged-in user the token test short-circuits before
        // checkContact, so no contact toast shows. On success the submit text stays disabled until
        // onSubmitFinished or resetSubmitState enables it.
        if (checkContent(contentTxt) && (!TextUtils.isEmpty(UserSettings.Companion.getInstanceLazy().getAccessToken()) || checkContact(contactTxt))) {
            titleView.getRightTextView().setEnabled(false);
            submitFeedback(contentTxt);
        }
    }

    /**
     * link may be null, in which case the link row is hidden.
     */
    public static void startFeedback(Context ctx, Link link) {
        Intent intent = new Intent(ctx, FeedbackAvtivity.class);
        intent.putExtra("currLink", link);
        ctx.startActivity(intent);
    }

    @Override
    protected void onPause()
    {
        // Hides the keyboard for the content field each time the screen pauses.
        hideSoftKeyboardFor(contentEdit);
        super.onPause();
        AnalyticsUtils.Instance.onActivityPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AnalyticsUtils.Instance.onActivityResume(this);
    }
}
