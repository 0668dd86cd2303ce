package com.belvinia.evnenia.activity;

import android.os.Bundle;
import android.view.View;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.VersionApi;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.view.customfont.CTTextView;

import java.util.Calendar;

public class AboutActivity extends BaseActivity {
    private final int mode = 0;
    private VersionApi apiRequest;
    private CTTextView contentText;
    private CTTextView copyrightText;

    /**
     * Both branches make contentText visible before setting its text, so either outcome of the
     * request ends with text shown in the same view.
     */
    ResultCallback callback = new ResultCallback() {

        @Override
        public void onReturnFailResult(int actionId, ApiResponse response) {
            response.getTotal();
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(getResources().getString(R.string.error_query_version));
        }

        @Override
        public void onReturnSucceedResult(int actionId, ApiResponse response) {
            String content;
            switch (actionId) {
                // Only action id 0 is handled; a success for any other id changes nothing on
                // screen.
                case 0:
                    content = response.getString("content");
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText(content);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_about);

        apiRequest = new VersionApi(this);
        apiRequest.setListener(callback);
        apiRequest.fetchReportInfo(mode);

        contentText = (CTTextView) this.findViewById(R.id.about_content);
        copyrightText = (CTTextView) this.findViewById(R.id.copyright);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int year = cal.get(Calendar.YEAR);
        copyrightText.setText(String.format(this.getString(R.string.copyright), year));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported in pairs so analytics can time how long this screen stayed
        // in front.
        AnalyticsUtils.Instance.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.Instance.onActivityResume(this);
    }
}
