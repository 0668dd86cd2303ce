/*
 * Sends a report or block request built from one chosen reason and optional extra text. The
 * starting intent carries the target ids, the user jid and a ReportType. The title's right text
 * then dispatches on that type's number to blockUser, reportComment or reportLink on
 * AccountHelper. The four check boxes act as a single choice through onCheckedChanged, and
 * buildReportContent reads them when the request is sent. Only the block request code gets a toast
 * back in apiCallback.
 */
package com.belvinia.evnenia.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.api.AccountHelper;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.mine.view.TitleView;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.customfont.EditText;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

     ReportType reportType;
    AccountHelper accountManager;

    private TitleView titleView;

    private EditText contentEdit;
    private CheckBox firstBox,secondBox,thirdBox,fourthBox, currentBox, lastBox;
     int commentId, linkId;
    String jid;
    /**
     * Compared with ReportType.getValue() in the send handler and with request codes in
     * apiCallback. BLACK_REPORT's value 3 matches none of them, so sending for that type starts no
     * request.
     */
    private final int typeBlack = 1, typeComment=4,typeDetail=5;
    private List<CheckBox> optionBoxes = new ArrayList<CheckBox>();

    public enum ReportType {
        /**
         * Each constant carries the number that the send handler compares against.
         */
        BLACK(1),BLACK_REPORT(3),COMMENT_REPORT(4),DETAIL_REPORT(5);

        int type;

        ReportType(int type) {
            this.type = type;
        }

        public int getValue() {
            return type;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // -1 stands for an id the intent did not supply.
        commentId = getIntent().getIntExtra("ReportCommentId", -1);
        linkId = getIntent().getIntExtra("ReportLinkId", -1);
        jid = getIntent().getStringExtra("ReportJid");
        // The extras must hold a ReportType under this key; enums travel through a Bundle as
        // Serializable values.
        reportType = (ReportType) getIntent().getExtras().get("ReportType");
        accountManager = new AccountHelper(this);
        // The callback is set before any request, so results from blockUser reach apiCallback.
        accountManager.setCallback( apiCallback);
        initViews();
    }

    private void initViews() {

        titleView = (TitleView) findViewById(R.id.title);
        titleView.setType(TitleView.Type.FEEDBACK);
        titleView.setTitle(getString(R.string.report_reason));
        titleView.leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(reportType.getValue()==typeBlack){
                    // A block needs a jid. Without one, a fixed failure toast shows and no request
                    // is sent.
                    if(StringUtils.isEmpty(jid)){
                        ToastUtils.show(ReportActivity.this,"拉黑失败");
                        return;
                    }
                    accountManager.blockUser(jid,buildReportContent());
                }else if(reportType.getValue()==typeComment){
                    accountManager.reportComment(commentId,linkId,buildReportContent());
                }else if(reportType.getValue()==typeDetail){
                    accountManager.reportLink(linkId,buildReportContent());
                }
            }
        });


        contentEdit = (EditText) findViewById(R.id.edt_other_reason);

        firstBox = (CheckBox) findViewById(R.id.cb_first);
        // currentBox and lastBox start at the first box, so onCheckedChanged always has a box to
        // clear.
        currentBox = firstBox;
        lastBox = firstBox;
        secondBox = (CheckBox) findViewById(R.id.cb_second);
        thirdBox = (CheckBox) findViewById(R.id.cb_third);
        fourthBox = (CheckBox) findViewById(R.id.cb_fourth);


        firstBox.setOnCheckedChangeListener(this);
        secondBox.setOnCheckedChangeListener(this);
        thirdBox.setOnCheckedChangeListener(this);
        fourthBox.setOnCheckedChangeListener(this);
        optionBoxes.add(firstBox);
        optionBoxes.add(secondBox);
        optionBoxes.add(thirdBox);
        optionBoxes.add(fourthBox);
    }

    public String buildReportContent() {
        String reportContent = "";
        // Example: with the second box checked, labelled "Spam", and "see above" typed, the loop
        // gives "Spam;" and the method returns "Spam;see above".
        for (CheckBox checkBox : optionBoxes) {
            if (checkBox.isChecked())
                reportContent = reportContent + checkBox.getText() + ";";
        }
        // With no box checked the result is empty and any typed text is dropped.
        if (TextUtils.isEmpty(reportContent.trim())) {
            return "";
        }
        if (contentEdit.getText() != null) {
            reportContent = reportContent + contentEdit.getText().toString();
        }
        return reportContent;
    }


    @Override
    public void finish() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard for whichever view holds focus before the activity closes.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        super.finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Checking a new box clears the previous one. That clear calls back with isChecked
            // false and changes nothing, so only one box stays checked.
            if (buttonView != lastBox) {
                lastBox.setChecked(false);
            }
            currentBox = (CheckBox) buttonView;
            lastBox = currentBox;
        }
    }

    ApiCallback apiCallback = new ApiCallback() {
        @Override
        public <T> void onReturnSucceedResult(int requestCode, ApiResult<T> result) {
            String msg = null;
            switch (requestCode) {
                // Only code 1 is matched, so comment and link reports show no toast here.
                case typeBlack:
                    msg = getString(R.string.report_complete);
                    break;
            }
            if (msg != null) {
                ToastUtils.show(ReportActivity.this, msg);
            }
        }

        @Override
        public <T> void onReturnFailResult(int requestCode, ApiResult<T> result) {
            String msg = null;
            switch (requestCode) {
                case typeBlack:
                    // A null result gives no message at all.
                    if (result != null) {
                        msg = result.getMessage();
                    } 
                    break;
            }
            if (msg != null) {
                ToastUtils.show(ReportActivity.this, msg);
            }
        }
    };
}
