/*
 * Abstract dialog with a message, two buttons and a close icon. Each control's click goes through
 * onClick to an abstract hook that a subclass implements, and nothing here closes the dialog by
 * itself. The message is the count_guaran_content string formatted with count. That happens in
 * onCreate for a count set before showing, or in setCount once the view exists.
 */
package com.belvinia.evnenia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.customfont.CTTextView;

public abstract class TripleActionDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Zero means the message keeps whatever text the layout gives it.
     */
    private int count;

    ImageView closeIcon;
    CTTextView messageView;
    Button primaryButton, secondaryButton;

    public TripleActionDialog(Context context) {
        super(context, R.style.dialogTransparentLight);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    protected abstract void onPrimaryClick(TripleActionDialog tripleActionDialog);

    protected abstract void onCloseClick(TripleActionDialog tripleActionDialog);

    protected abstract void onSecondaryClick(TripleActionDialog tripleActionDialog);

    public void setCount(int count) {
        this.count = count;
        // Before onCreate, messageView is null, so only the count is stored and onCreate formats
        // it later; a zero count never replaces the text.
        if (messageView != null && count != 0) {
            // The same count fills both format arguments as strings, e.g. a count of 3 supplies
            // "3" and "3".
            String s = String.format(context.getResources().getString(R.string.count_guaran_content), "" + this.count, "" + this.count);
            messageView.setText(s);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.secondary_button: {
                onSecondaryClick(this);
                break;
            }
            case R.id.primary_button: {
                onPrimaryClick(this);
                break;
            }
            case R.id.close_image_view:{
                onCloseClick(this);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        ViewGroup contentView = (ViewGroup) this.getLayoutInflater().inflate(
                R.layout.dialog_triple_action, null);
        // The message is shown in the layout's title_text_view.
        messageView = contentView.findViewById(R.id.title_text_view);
        primaryButton = contentView.findViewById(R.id.primary_button);
        secondaryButton = contentView.findViewById(R.id.secondary_button);
        closeIcon = contentView.findViewById(R.id.close_image_view);
        setContentView(contentView, new ViewGroup.LayoutParams(
                UiUtils.dpToPx(context, 262.5f), ViewGroup.LayoutParams.WRAP_CONTENT));
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        // Same formatting as in setCount, covering a count that was set before the dialog was
        // shown.
        if (count != 0) {
            String s = String.format(context.getResources().getString(R.string.count_guaran_content), "" + count, "" + count);
            messageView.setText(s);
        }
    }

}
