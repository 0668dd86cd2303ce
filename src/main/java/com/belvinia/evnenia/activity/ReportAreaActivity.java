/*
 * Feedback form with a contact field, built on FeedbackBaseActivity with feedbackType 1. The
 * title's right text checks the content and contact, disables itself when images are attached, and
 * starts submitFeedback. When the base class delivers upload data, onSubmitData publishes the
 * content, contact, image JSON and type through the presenter. The submit button is enabled again
 * on a failed submit or a reset.
 */
package com.belvinia.evnenia.activity;

import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.customfont.EditText;

import java.util.List;

public class ReportAreaActivity extends FeedbackBaseActivity {

    private TitleView titleView;
    private EditText contactEdit;
    private LinearLayout imageLayout;

    private void submitReport() {
        String contact = contactEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();

        // Either check returning false stops submission; content is checked first, so the contact
        // check is skipped when the content fails.
        if (!checkContent(content) || !checkContact(contact)) {
            return;
        }

        // The button is disabled only when images are attached; onSubmitFinished on failure or
        // resetSubmitState turns it back on.
        if (imageBox.getImgList() != null && imageBox.getImgList().size() > 0) {
            titleView.getRightTextView().setEnabled(false);
        }

        submitFeedback(content);
    }

    @Override
    void resetSubmitState() {
        super.resetSubmitState();
        titleView.getRightTextView().setEnabled(true);
    }

    @Override
    int getLayoutId() {
        return R.layout.report_area;
    }

    @Override
    public void initCommonViews() {
        // Set before super.initCommonViews, so the type is already 1 while the base class builds
        // the shared views.
        feedbackType = 1;
        super.initCommonViews();
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.getLeftImg().setOnClickListener(view -> {
            finish();
        });


        contactEdit = (EditText) findViewById(R.id.editText_contact);
        imageLayout = (LinearLayout) findViewById(R.id.layout_images);
        // Checks the contact as soon as the field loses focus, not only on submit.
        contactEdit.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                checkContact(contactEdit.getText().toString().trim());
            }
        });

        titleView.getRightTextView().setOnClickListener(view -> {
            submitReport();
        });
    }

    @Override
    void onSubmitFinished(boolean succeed) {
        super.onSubmitFinished(succeed);
        if (succeed) {
            return;
        }
        titleView.getRightTextView().setEnabled(true);
    }

    @Override
    public void onSubmitData(List data) {
        super.onSubmitData(data);
        // Contact and content are read again here rather than reused from submitReport, so the
        // values published are those in the fields when the upload data arrives.
        String contact = contactEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        presenter.publishUpload(content, contact, null, buildImageJson(data), String.valueOf(feedbackType));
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
