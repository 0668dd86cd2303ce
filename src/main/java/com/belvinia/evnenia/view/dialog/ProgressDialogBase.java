package com.belvinia.evnenia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.customfont.CTTextView;

/**
 * 滚动条弹框
 */
public abstract class ProgressDialogBase extends Dialog implements View.OnClickListener {
    /**
     * Kept for resource lookups and dp conversion in onCreate.
     */
    private Context context;
    private ProgressBar progressBar;

    private String title;
    private String message;

    public ProgressDialogBase(Context context) {
        super(context, R.style.TransparentDialog);
        this.attachContext(context);
    }

    protected abstract void onConfirmClick(ProgressDialogBase dialog);

    protected void onFinish() {
    }

    /**
     * Sets the message to be displayed in the dialog.
     *
     * @param resid
     *            The resource identifier of the message to display.
     */
    public void setMessage(int resid) {
        setMessage(context.getText(resid));
    }

    /**
     * Sets the message to be displayed in the dialog.
     *
     * @param message
     *            The message to be displayed in the dialog.
     */
    public void setMessage(CharSequence message) {
        // The message is read only in onCreate, where it becomes the confirm button's label, so
        // set it before the dialog is first shown.
        this.message = message.toString();
    }

    /**
     * Sets the current progress; -1 cancels the dialog, 100 or more finishes it.
     *
     * @param progress the progress value
     */
    public void setProgress(int progress) {
        // -1 cancels, 1 to 99 shows determinate progress, and 100 or more finishes. 0 and other
        // negative values are ignored. The 1 to 99 branch uses progressBar, which exists only
        // after onCreate.
        if (progress == -1) {
            cancel();
        } else if (progress > 0 && progress < 100) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
            progressBar.invalidate();
        } else if (progress >= 100) {
            // onFinish runs before cancel, so a subclass still sees the dialog open.
            onFinish();
            cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_button:
                onConfirmClick(this);
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.progress_dialog, null);
        CTTextView titleText = view.findViewById(R.id.titleText);
        Button confirm = (Button) view.findViewById(R.id.confirm_button);
        progressBar = view.findViewById(R.id.progress_bar_download);
        this.setContentView(view, new ViewGroup.LayoutParams(UiUtils.dpToPx(context, 262.5f), ViewGroup.LayoutParams.WRAP_CONTENT));

        // 设置标题和内容
        if (StringUtils.isNotBlank(title)) {
            // Title and message are applied once here. Later setter calls do not reach the views.
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isNotBlank(message)) {
            // The message is used as the confirm button's text, and the button is made visible
            // only when a message is set.
            confirm.setText(message);
            confirm.setVisibility(View.VISIBLE);
        }

        confirm.setOnClickListener(this);
    }

    /**
     * Set the title text for this dialog's window.
     *
     * @param title - the title text to display in the dialog's title view.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title.toString();
    }

    /**
     * Set the title text for this dialog's window.
     *
     * @param titleId the resource id of a string resource to display as the title
     */
    @Override
    public void setTitle(int titleId) {
        this.setTitle(context.getText(titleId));
    }

    private void attachContext(Context context) {
        this.context = context;
    }

}
