/*
 * Abstract confirmation dialog with a title, a scrolling message, up to two buttons and an
 * optional checkbox row. The setters store text that onCreate uses when it inflates
 * dialog_check_alert, and each part is shown only when its text is not blank. The visibility and
 * style overrides are then applied in a fixed order after those text checks. Clicks on the cancel
 * and positive buttons go to onNegativeClick and onPositiveClick, which are empty here. Tapping
 * the checkbox label toggles the box. setTitle and setMessage also update their views directly
 * once onCreate has found them.
 */
package com.belvinia.evnenia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.StringRes;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.customfont.CTTextView;

public abstract class CheckConfirmDialog extends Dialog implements View.OnClickListener {
    /**
     * Used to resolve string resource ids and to convert dp sizes to pixels.
     */
    private Context context;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private String checkboxText;
    /**
     * Read only in onCreate, where it becomes the checkbox's initial state if checkboxText is not
     * blank.
     */
    private boolean checked;
    private Button positiveButton;
    private Button negativeButton;
    private CheckBox checkBox;
    /**
     * Both visibility fields default to VISIBLE, which leaves the buttons to the text checks in
     * onCreate.
     */
    private int negativeVisibility = View.VISIBLE;
    private int positiveVisibility = View.VISIBLE;
    private int buttonStyle = -1;
    CTTextView titleView;
    CTTextView messageView;

    public CheckConfirmDialog(Context context) {
        super(context, R.style.dialogTransparentLight);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    /**
     * Both hooks are empty, so a button click does not close the dialog unless an override calls
     * dismiss or cancel.
     */
    protected void onNegativeClick(CheckConfirmDialog confirmDialog) {
    }

    protected void onPositiveClick(CheckConfirmDialog confirmDialog) {
    }

    public void setNegativeText(@StringRes int stringId) {
        setNegativeText(context.getText(stringId));
    }

    public void setNegativeText(CharSequence negativeText) {
        // Only stored; it takes effect when onCreate runs.
        this.negativeText = negativeText.toString();
    }

    /**
     * Applied in onCreate before the text checks, so a non-blank negative text makes the button
     * VISIBLE again; this hides the button only when no negative text is set.
     */
    public void setNegativeVisibility(int visibility){
        this.negativeVisibility = visibility;
    }

    /** Applied in onCreate after the text checks, so it hides the button even with a text. */
    public void setPositiveVisibility(int visibility) {
        this.positiveVisibility = visibility;
    }

    public void setPositiveText(@StringRes int stringId) {
        setPositiveText(context.getText(stringId));
    }

    public void setPositiveText(CharSequence positiveText) {
        this.positiveText = positiveText.toString();
    }

    public void setMessage(@StringRes int stringId) {
        setMessage(context.getText(stringId));
    }

    /**
     * The text is trimmed before it is stored and shown. The scroll view's height is sized only in
     * onCreate, so a message set later keeps the height computed at creation.
     */
    public void setMessage(CharSequence message) {
        this.message = message.toString();
        if (this.message != null) {
            this.message = this.message.trim();
        }
        if (messageView != null) {
            messageView.setText(this.message);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button: {
                onNegativeClick(this);
                break;
            }
            case R.id.positive_button: {
                onPositiveClick(this);
                break;
            }
            case R.id.checkbox_label_text_view: {
                // Tapping the label flips the checkbox, as if the box itself had been tapped.
                checkBox.setChecked(!checkBox.isChecked());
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
                R.layout.dialog_check_alert, null);
        titleView = contentView.findViewById(R.id.title_text_view);
        messageView = contentView.findViewById(R.id.message_text_view);
        ScrollView messageScrollView = contentView.findViewById(R.id.message_scroll_view);
        LinearLayout buttonLayout = contentView.findViewById(R.id.button_container_layout);
        positiveButton = contentView.findViewById(R.id.positive_button);
        negativeButton = contentView.findViewById(R.id.cancel_button);
        LinearLayout checkLayout = contentView.findViewById(R.id.checkbox_container_layout);
        checkBox = contentView.findViewById(cn.jzvd.R.id.checkbox);
        CTTextView checkBoxLabelTextView = contentView.findViewById(R.id.checkbox_label_text_view);
        // Fixed width of 262.5dp converted to pixels; the height wraps the content.
        setContentView(contentView, new ViewGroup.LayoutParams(
                UiUtils.dpToPx(context, 262.5f), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Applied first so that the negative-text check below can override it.
        negativeButton.setVisibility(negativeVisibility);
        // This is the only place the checkbox row is made visible, and only when it has label
        // text.
        if (StringUtils.isNotBlank(checkboxText)) {
            checkBoxLabelTextView.setText(checkboxText);
            checkBox.setChecked(checked);
            checkLayout.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isNotBlank(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isNotBlank(message)) {
            messageView.setText(message);
            messageScrollView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = messageScrollView.getLayoutParams();
            if(layoutParams!=null){
                // Assumes about 15 characters per line. For example, 40 characters give (40 + 15)
                // / 15 = 3 lines, so the height is (3 + 1) × 25dp = 100dp. From 120 characters up,
                // the line count is capped at 8, giving 225dp.
                int lines = (messageView.getText().length() + 15) / 15;
                if (lines>8) {
                    lines = 8;
                } else if(lines==0){
                    lines = 1;
                }
                layoutParams.height = (lines+1) * UiUtils.dpToPx(context, 25);
                messageScrollView.setLayoutParams(layoutParams);
            }
        }
        // With both texts blank the whole button bar is removed; otherwise each button is shown
        // only when its own text is set.
        if (StringUtils.isNotBlank(positiveText) || StringUtils.isNotBlank(negativeText)) {
            if (StringUtils.isNotBlank(positiveText)) {
                positiveButton.setText(positiveText);
                positiveButton.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isNotBlank(negativeText)) {
                negativeButton.setText(negativeText);
                negativeButton.setVisibility(View.VISIBLE);
            }
        } else {
            buttonLayout.setVisibility(View.GONE);
        }
        // Only non-VISIBLE values are applied, and after the text checks, so this can hide a
        // button that has text but never shows a button that has none.
        if (positiveVisibility != View.VISIBLE) {
            positiveButton.setVisibility(positiveVisibility);
        }
        // buttonStyle starts at -1, which leaves both buttons unchanged. A value of 0 removes the
        // negative button and colors the positive one with the warning color; a value of 1 only
        // recolors the positive button.
        if (buttonStyle == 0) {
            negativeButton.setVisibility(View.GONE);
            positiveButton.setTextColor(context.getResources().getColor(R.color.warning));
        } else if (buttonStyle == 1) {
            positiveButton.setTextColor(context.getResources().getColor(R.color.warning));
        }
        // Listeners are attached last, and every click goes through onClick.
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        checkBoxLabelTextView.setOnClickListener(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stores the title for onCreate and writes it straight to titleView once that view exists;
        // the view is made visible only in onCreate.
        this.title = title.toString();
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        // Resolves the resource through the stored context and reuses the CharSequence overload.
        setTitle(context.getText(titleId));
    }
}
