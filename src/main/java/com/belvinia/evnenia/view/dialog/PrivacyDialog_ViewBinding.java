package com.belvinia.evnenia.view.dialog;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.customfont.TextView;

public class PrivacyDialog_ViewBinding implements Unbinder {
    @UiThread
    public PrivacyDialog_ViewBinding(final PrivacyDialog target, View view) {
        // This view is both stored in a field and given a click handler, hence the combined
        // description.
        View view2 = Utils.findRequiredView(view, R.id.tv_privacy, "field 'tvPrivacy' and method 'onClickPrivacy'");
        target.tvPrivacy = (TextView) Utils.castView(view2, R.id.tv_privacy, "field 'tvPrivacy'", TextView.class);
        // ButterKnife's debouncing listener drops a click that arrives right after another, so a
        // double tap cannot start two browser pages.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickPrivacy();
            }
        });
        Utils.findRequiredView(view, R.id.tv_promiss, "method 'onClickPromiss'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickPromiss();
            }
        });
        Utils.findRequiredView(view, R.id.tv_cancle, "method 'onClickCancle'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickCancle();
            }
        });
    }
}
