/*
 * Connects the privacy dialog's layout to its field and click handlers, and later disconnects
 * them. The constructor finds three required views and stores the privacy text view in the dialog.
 * It attaches a debouncing listener to each view that calls the matching dialog method. The views
 * are kept so that unbind can remove those listeners, and unbind may run only once.
 */
package com.belvinia.evnenia.view.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.customfont.TextView;

public class PrivacyDialog_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected and rejected.
     */
    private PrivacyDialog target;

    private View privacyView;

    private View promissView;

    private View cancleView;

    @UiThread
    public PrivacyDialog_ViewBinding(final PrivacyDialog target, View view) {
        this.target = target;

        View view2 = Utils.findRequiredView(view, R.id.tv_privacy, "field 'tvPrivacy' and method 'onClickPrivacy'");
        target.tvPrivacy = (TextView) Utils.castView(view2, R.id.tv_privacy, "field 'tvPrivacy'", TextView.class);
        privacyView = view2;
        // DebouncingOnClickListener ignores clicks that arrive right after one it has just
        // handled, so a quick double tap calls the handler once.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickPrivacy();
            }
        });
        promissView = Utils.findRequiredView(view, R.id.tv_promiss, "method 'onClickPromiss'");
        promissView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickPromiss();
            }
        });
        cancleView = Utils.findRequiredView(view, R.id.tv_cancle, "method 'onClickCancle'");
        cancleView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickCancle();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PrivacyDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPrivacy = null;

        // Removing the listeners stops the views from referencing the dialog through the anonymous
        // listener objects.
        privacyView.setOnClickListener(null);
        privacyView = null;
        promissView.setOnClickListener(null);
        promissView = null;
        cancleView.setOnClickListener(null);
        cancleView = null;
    }
}
