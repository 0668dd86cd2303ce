/*
 * Builds a new-version dialog in code from DialogViews parts: a title, a scrolling description and
 * a row with ignore, later and install buttons. Each button closes the dialog first and then calls
 * its overridable hook. updateButtons works out the visibility of the ignore and later buttons
 * from the update type and their labels. Because setUpdateType, setCancelText and setIgnoreText
 * all call it, these can be called in any order.
 */
package com.belvinia.evnenia.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * New version notice: the version as title, what changed, an install button, and either "ignore
 * this version" (update type 0) or "later" (update type 1). The buttons call the matching hook
 * and close the dialog.
 */
public class UpgradeDialog extends Dialog {

    /**
     * Any other value hides both the ignore and the later button.
     */
    public static final int TYPE_IGNORE = 0;
    public static final int TYPE_LATER = 1;

    private final TextView titleView;
    private final TextView descriptionView;
    private final TextView confirmButton;
    private final TextView cancelButton;
    private final TextView ignoreButton;
    /**
     * Defaults to TYPE_LATER, so setCancelText alone already shows the later button.
     */
    private int updateType = TYPE_LATER;

    public UpgradeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout card = DialogViews.card(context);
        titleView = DialogViews.title(context);
        card.addView(titleView);
        descriptionView = DialogViews.text(context);
        // Long notes stop at 12 lines and scroll inside the text view.
        descriptionView.setMaxLines(12);
        descriptionView.setMovementMethod(new ScrollingMovementMethod());
        card.addView(descriptionView);
        LinearLayout row = DialogViews.buttonRow(context);
        ignoreButton = DialogViews.button(context, row);
        cancelButton = DialogViews.button(context, row);
        confirmButton = DialogViews.button(context, row);
        card.addView(row);
        DialogViews.setCard(this, card);
        // Each hook runs after dismiss, so it sees the dialog already closed.
        confirmButton.setOnClickListener(v -> {
            dismiss();
            onConfirmClick();
        });
        cancelButton.setOnClickListener(v -> {
            dismiss();
            onCancelClick();
        });
        ignoreButton.setOnClickListener(v -> {
            dismiss();
            onIgnoreClick();
        });
    }

    /** Install was pressed. */
    protected void onConfirmClick() {
    }

    /** Later was pressed. */
    protected void onCancelClick() {
    }

    /** Ignore this version was pressed. */
    protected void onIgnoreClick() {
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
        // A null or empty description hides the text view completely.
        descriptionView.setVisibility(TextUtils.isEmpty(description) ? TextView.GONE : TextView.VISIBLE);
    }

    /** TYPE_IGNORE shows the ignore button, TYPE_LATER the later button. */
    public void setUpdateType(int updateType) {
        this.updateType = updateType;
        updateButtons();
    }

    public void setConfirmText(int resId) {
        confirmButton.setText(resId);
        // Unlike the other two buttons, install is shown as soon as it gets a label, whatever the
        // type.
        confirmButton.setVisibility(TextView.VISIBLE);
    }

    public void setCancelText(int resId) {
        cancelButton.setText(resId);
        updateButtons();
    }

    public void setIgnoreText(int resId) {
        ignoreButton.setText(resId);
        updateButtons();
    }

    private void updateButtons() {
        // length() is the label's text length, so a button without a label stays hidden. With
        // TYPE_IGNORE, the later button is hidden even if it has a label.
        ignoreButton.setVisibility(updateType == TYPE_IGNORE && ignoreButton.length() > 0 ? TextView.VISIBLE : TextView.GONE);
        cancelButton.setVisibility(updateType == TYPE_LATER && cancelButton.length() > 0 ? TextView.VISIBLE : TextView.GONE);
    }
}
