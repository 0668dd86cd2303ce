package com.belvinia.evnenia.view;

import android.content.Context;

import com.belvinia.evnenia.view.dialog.ProgressDialogBase;

/**
 * Image upload progress dialog: its button cancels the upload (onCancelClick, which by default
 * reports onCanceled). setProgress(-1) closes it, 100 finishes it.
 */
public class UploadProgressDialog extends ProgressDialogBase {

    public UploadProgressDialog(Context context) {
        super(context);
    }

    /** The cancel button was pressed. */
    protected void onCancelClick() {
        onCanceled(this);
    }

    /** The upload should stop. */
    public void onCanceled(UploadProgressDialog dialog) {
    }

    /** Label of the cancel button; without one the button is not shown. */
    public void setCancelText(int resId) {
        setMessage(resId);
    }

    @Override
    protected final void onConfirmClick(ProgressDialogBase dialog) {
        onCancelClick();
    }
}
