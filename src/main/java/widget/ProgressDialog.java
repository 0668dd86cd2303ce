package widget;

import android.content.Context;

import com.belvinia.evnenia.view.dialog.ProgressDialogBase;

/**
 * Upload progress dialog of the publish screen: its button cancels the upload (onCancelClick);
 * when the upload reaches 100 the dialog goes away and onHide runs. setProgress(-1) closes it.
 */
public class ProgressDialog extends ProgressDialogBase {

    public ProgressDialog(Context context) {
        super(context);
    }

    /** The cancel button was pressed. */
    protected void onCancelClick(ProgressDialog dialog) {
    }

    /** The upload is complete and the dialog is closing. */
    protected void onHide() {
    }

    /** Label of the cancel button; without one the button is not shown. */
    public void setCancelText(int resId) {
        setMessage(resId);
    }

    public void setCancelText(CharSequence text) {
        setMessage(text);
    }

    @Override
    protected final void onConfirmClick(ProgressDialogBase dialog) {
        onCancelClick(this);
    }

    @Override
    protected final void onFinish() {
        onHide();
    }
}
