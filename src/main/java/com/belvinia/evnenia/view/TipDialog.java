package com.belvinia.evnenia.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Short-lived notice (recharge failed, in progress, cancelled): shows a view and closes itself
 * after the given time.
 */
public class TipDialog extends AutoDismissDialog {

    public TipDialog(Context context) {
        super(context);
    }

    /**
     * Shows view for delay milliseconds from the next show; params may be null. Call after the
     * dialog is created (onPrepareDialog, or after create()).
     */
    public void setTipView(View view, int delay, LinearLayout.LayoutParams params) {
        setContent(view, delay, params);
    }
}
