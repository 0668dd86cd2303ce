/*
 * Collects a report reason from five single-choice checkboxes and a free-text box, and sends it
 * through UserApi. onCreate reads the comment id, link id, reported jid and ReportType from the
 * intent, creates the API with a callback that toasts the server's message, and then wires the
 * views. Tapping the title bar's right text builds the reason, rejects an empty one, picks
 * reportUser or reportContent by type, and closes the screen. onCheckedChanged keeps one box
 * checked by clearing the previous choice.
 */
package com.belvinia.evnenia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.customfont.EditText;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Each constant carries the integer passed as the type argument to the API calls; BLACK and
     * BLACK_REPORT send user reports, and every other constant sends a content report.
     */
    public enum ReportType {
        BLACK(1), BLACK_REPORT(3), COMMENT_REPORT(4), DETAIL_REPORT(5);
        int type;

        private ReportType(int type) {
            this.type = type;
        }

        public int getValue() {
            return type;
        }
    }

    private final int firstType = 1;
    private final int secondType = 2;
    private final int thirdType = 3;
    private int commentId, linkId;
    private String reportedJid;
    private ReportType reportType;
    private TitleView titleView;
    private EditText contentEdit;
    private CheckBox firstOption, secondOption, thirdOption, fourthOption, fifthOption, lastSelected, currentSelected;
    private UserApi api;
    /**
     * Holds the five boxes in display order, which is also the order in which collectReason joins
     * their labels.
     */
    private List<CheckBox> selectedBoxes = new ArrayList<>();


    private void initViews() {
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.getLeftImg().setOnClickListener(view -> {finish();});
        titleView.getRightTextView().setOnClickListener(view -> {
            String reason = collectReason();
            // collectReason returns "" when no box is checked, so text typed without a checked box
            // still counts as empty.
            if (TextUtils.isEmpty(reason.trim())) {
                ToastUtils.showToast(this, R.string.toast_empty_reason);
                return;
            }
            if (reportType == ReportType.BLACK) {
                // The first argument differs per branch: 3 for BLACK, 2 for BLACK_REPORT and 1 for
                // every other type.
                api.reportUser(3, reportedJid, reportType.getValue(), reason);
            } else if (reportType == ReportType.BLACK_REPORT) {
                api.reportUser(2, reportedJid, reportType.getValue(), reason);
            } else {
              api.reportContent(1, commentId, linkId, new User(reportedJid), reportType.getValue(), reason);
            }
            // Closes right after the request is started, without waiting for it; the outcome
            // arrives in apiCallback, which toasts on the application context.
            finish();
        });
        contentEdit = (EditText) findViewById(R.id.editText_content);
        // The first box starts as currentSelected, so the single-choice logic in onCheckedChanged
        // always has a previous box to clear.
        lastSelected = currentSelected = firstOption = (CheckBox) findViewById(R.id.checkBox_1);
        secondOption = (CheckBox) findViewById(R.id.checkBox_2);
        thirdOption = (CheckBox) findViewById(R.id.checkBox_3);
        fourthOption = (CheckBox) findViewById(R.id.checkBox_4);
        fifthOption = (CheckBox) findViewById(R.id.checkBox_5);
        firstOption.setOnCheckedChangeListener(this);
        secondOption.setOnCheckedChangeListener(this);
        thirdOption.setOnCheckedChangeListener(this);
        fourthOption.setOnCheckedChangeListener(this);
        fifthOption.setOnCheckedChangeListener(this);
        selectedBoxes.add(firstOption);
        selectedBoxes.add(secondOption);
        selectedBoxes.add(thirdOption);
        selectedBoxes.add(fourthOption);
        selectedBoxes.add(fifthOption);

    }

    /**
     * Only the link id and the type go into the intent, so onCreate reads the comment id as -1 and
     * the jid as null for screens started here.
     */
    public static void launch(Context context, int linkId, ReportType type) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("ReportLinkId", linkId);
        intent.putExtra("ReportType", type);
        context.startActivity(intent);
    }

    /**
     * Each checked box adds its label and a semicolon; the typed text is appended only when at
     * least one box is checked. Example: with a box labelled "Spam" checked and "see above" typed,
     * the result is "Spam;see above".
     */
    public String collectReason() {
        String reason = "";
        for (CheckBox box : selectedBoxes) {
            if (box.isChecked()) {
                reason = reason + box.getText() + ";";
            }
        }
        if (TextUtils.isEmpty(reason.trim())) {
            return "";
        }
        if (contentEdit.getText() != null) {
            reason = reason + contentEdit.getText().toString();
        }
        return reason;
    }

    @Override
    public void finish() {
        // Hides the soft keyboard from the focused view's window before closing, so it does not
        // stay up after the screen goes away.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Unchecks are ignored. Clearing the old box re-enters this method with checked false and
        // does nothing, and tapping the checked box clears it while currentSelected keeps pointing
        // at it.
        if (checked) {
            if (compoundButton != currentSelected) {
                currentSelected.setChecked(false);
            }
            currentSelected = lastSelected = (CheckBox) compoundButton;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity);
        commentId = getIntent().getIntExtra("ReportCommentId", -1);
        linkId = getIntent().getIntExtra("ReportLinkId", -1);
        reportedJid = getIntent().getStringExtra("ReportJid");
        Bundle bundle =  getIntent().getExtras();
        // The enum is stored as a Serializable extra, so it is read back from the extras bundle
        // and cast.
        reportType = (ReportType) bundle.get("ReportType");

        // The listener is attached here, before the submit handler in initViews can start any
        // request.
        api = new UserApi(this);
        api.setListener(apiCallback);
        initViews();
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

    ResultCallback apiCallback = new ResultCallback() {

        @Override
        public void onReturnSucceedResult(int type, ApiResponse result) {
            String msg = result.getString("info");
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showCachedMessage(EvneNiaApp.appContext, msg);
            }

        }

        @Override
        public void onReturnFailResult(int type, ApiResponse result) {
            // handleSpecialCode gets the result code first; the server message is toasted only
            // when that method does not take the code.
            if (!handleSpecialCode(ReportActivity.this, result.getTotal())) {
                ToastUtils.showCachedMessage(EvneNiaApp.appContext, result.getMessage());
            }
        }

    };
}
