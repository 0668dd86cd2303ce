/*
 * Abstract two-button confirmation dialog that can place a view supplied by the caller between its
 * title and its buttons. Button texts and the title are stored by setters and used only when
 * onCreate inflates dialog_alert. The title, each button and the divider between the buttons
 * appear only for non-blank text. Clicks go to onNegativeClick and onPositiveClick, which are
 * empty here, so closing the dialog is left to those hooks.
 */
package com.belvinia.evnenia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.UiUtils;

public abstract class ConfirmDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String title;
    private String positiveText;
    private String negativeText;
    /**
     * Optional view from the caller, added into content_container_layout in onCreate; null gives a
     * dialog with only the title and buttons.
     */
    private View contentView;

    /** A dialog with only the title and the buttons. */
    public ConfirmDialog(Context context) {
        this(context, null);
    }

    public ConfirmDialog(Context context,View contentView) {
        super(context, R.style.dialogTransparentLight);
        this.contentView = contentView;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    protected void onNegativeClick(ConfirmDialog confirmDialog) {
    }

    protected void onPositiveClick(ConfirmDialog confirmDialog) {
    }

    public void setNegativeText(@StringRes int stringId) {
        setNegativeText(context.getText(stringId));
    }

    public void setNegativeText(CharSequence negativeText) {
        this.negativeText = negativeText.toString();
    }

    public void setPositiveText(@StringRes int stringId) {
        setPositiveText(context.getText(stringId));
    }

    public void setPositiveText(CharSequence positiveText) {
        this.positiveText = positiveText.toString();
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
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // This local variable shadows the field: the inflated root is the local, and
        // this.contentView is the caller's view that gets nested inside it.
        ViewGroup contentView = (ViewGroup) this.getLayoutInflater().inflate(
                R.layout.dialog_alert, null);
        TextView titleTextView = contentView.findViewById(R.id.title_text_view);
        LinearLayout contentLayout = contentView.findViewById(R.id.content_container_layout);
        // A view can have only one parent, so the caller's view must not already be attached
        // elsewhere when this addView runs.
        if (this.contentView != null) {
            contentLayout.addView(this.contentView);
        }
        View divider = contentView.findViewById(R.id.divider_view);
        LinearLayout buttonLayout = contentView.findViewById(R.id.button_container_layout);
        Button positiveButton = contentView.findViewById(R.id.positive_button);
        Button negativeButton = contentView.findViewById(R.id.cancel_button);
        setContentView(contentView, new ViewGroup.LayoutParams(
                UiUtils.dpToPx(context, 262.5f), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (StringUtils.isNotBlank(title)) {
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isNotBlank(positiveText) || StringUtils.isNotBlank(negativeText)) {
            // The divider appears only when both buttons have text; with only a positive text
            // there is one button and no divider.
            if (StringUtils.isNotBlank(positiveText) && StringUtils.isNotBlank(negativeText)) {
                divider.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isNotBlank(positiveText)) {
                positiveButton.setText(positiveText);
                positiveButton.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isNotBlank(negativeText)) {
                negativeButton.setText(negativeText);
                negativeButton.setVisibility(View.VISIBLE);
            }
        } else {
            // With neither text set, the whole button bar is removed.
            buttonLayout.setVisibility(View.GONE);
        }
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only stores the title; onCreate is the only place it reaches the view.
        this.title = title.toString();
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        setTitle(context.getText(titleId));
    }
}
