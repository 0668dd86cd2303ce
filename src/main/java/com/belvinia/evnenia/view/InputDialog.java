package com.belvinia.evnenia.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a title, a text field and two buttons. The positive button hands the text to
 * onConfirm, the negative one calls onCancel; neither closes the dialog by itself. The text is
 * kept between shows until clear().
 */
public class InputDialog extends Dialog {

    private final TextView titleView;
    private final EditText input;
    private final TextView positiveButton;
    private final TextView negativeButton;

    public InputDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout card = DialogViews.card(context);
        titleView = DialogViews.title(context);
        titleView.setVisibility(TextView.GONE);
        card.addView(titleView);
        input = new com.belvinia.evnenia.view.customfont.EditText(context, null);
        input.setMinLines(3);
        input.setGravity(android.view.Gravity.TOP | android.view.Gravity.START);
        card.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout row = DialogViews.buttonRow(context);
        negativeButton = DialogViews.button(context, row);
        positiveButton = DialogViews.button(context, row);
        card.addView(row);
        DialogViews.setCard(this, card);
        negativeButton.setOnClickListener(v -> onCancel(this));
        positiveButton.setOnClickListener(v -> onConfirm(this, input.getText().toString()));
    }

    /** The positive button was pressed with content. */
    protected void onConfirm(InputDialog dialog, String content) {
    }

    /** The negative button was pressed. */
    protected void onCancel(InputDialog dialog) {
    }

    public void clear() {
        input.setText("");
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? TextView.GONE : TextView.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setPositiveText(int resId) {
        positiveButton.setText(resId);
        positiveButton.setVisibility(TextView.VISIBLE);
    }

    public void setNegativeText(int resId) {
        negativeButton.setText(resId);
        negativeButton.setVisibility(TextView.VISIBLE);
    }
}
