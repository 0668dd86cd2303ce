/*
 * Shows a block of text in which the feedback string is coloured and made clickable; a tap opens
 * FeedbackAvtivity, and the title's left image closes the screen. The spannable text is built once
 * in onCreate. The text view needs LinkMovementMethod for the click span to receive touches. Pause
 * and resume are reported to the analytics helper.
 */
package com.belvinia.evnenia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.customfont.CTTextView;

public class SafeInChoutitActivity extends BaseActivity{
    private TitleView titleView;
    private CTTextView contentText;

    private SpannableString buildClickableText(){
        String safeText = getString(R.string.safe_in_evnenia_text);
        String targte = getString(R.string.feedback);
        // The feedback string is expected inside the full text; only its first occurrence is
        // styled, from start to start plus its length.
        int start = safeText.indexOf(targte);
        int end = start + targte.length();
        SpannableString spannableString = new SpannableString(safeText);
        // The colour span and the click span share the same exclusive range, so text inserted at
        // either edge is not covered by them.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.summer_color_line)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Starts the feedback screen from this activity, so it opens on top of this one.
                Intent intent = new Intent(SafeInChoutitActivity.this, FeedbackAvtivity.class);
                SafeInChoutitActivity.this.startActivity(intent);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safe_in_evnenia_activity);
        contentText = (CTTextView) findViewById(R.id.text_content);
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.getLeftImg().setOnClickListener(view -> {finish();});
        contentText.setText(buildClickableText());
        contentText.setMovementMethod(LinkMovementMethod.getInstance());//response touch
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
