/*
 * Shows a centered, untitled dialog whose body is a view supplied by the caller, and closes it a
 * set number of milliseconds after each show. onCreate inflates the frame and finds the container.
 * setContent fills the container and stores the delay. show posts the timed dismissal on a new
 * Handler.
 */
package com.belvinia.evnenia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;

public class AutoDismissDialog extends Dialog {
    public AutoDismissDialog(Context context) {
        super(context, R.style.DialogStyle);
    }
    LinearLayout contentContainer;
    int autoDismissDelay;
    Handler dismissHandler;

    /**
     * Call this only after onCreate has run, because contentContainer is assigned only there. The
     * new delay takes effect at the next show.
     */
    public void setContent(View view, int delay, LinearLayout.LayoutParams params) {
        autoDismissDelay = delay;
        contentContainer.removeAllViews();
        if (null == params) {
            contentContainer.addView(view);
        } else {
            contentContainer.addView(view, params);
        }
    }

    @Override
    public void dismiss() {
        // Locking on the class serializes dismissals across all instances. The isShowing check
        // makes a second call do nothing, such as the timer firing after the user already closed
        // the dialog.
        synchronized (AutoDismissDialog.class) {
            if (isShowing()) {
                super.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(getLayoutInflater().inflate(R.layout.toast_negative, null));
        contentContainer = (LinearLayout) findViewById(R.id.container);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
        // Clears any timer left from an earlier show so it cannot cut this showing short. If
        // setContent was never called, the delay is 0.
        if (dismissHandler != null) {
            dismissHandler.removeCallbacksAndMessages(null);
        }
        dismissHandler = new Handler();
        dismissHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, autoDismissDelay);
    }
}
