package com.belvinia.evnenia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.customfont.CTTextView;

/**
 * 多种按钮弹框，最多可以同时展示4个按钮
 */
public abstract class MultiButtonDialog extends Dialog implements View.OnClickListener {

    /**
     * Assigned in onCreate. Until then setTitle and setMessage only store their text for onCreate
     * to apply.
     */
    CTTextView titleView;
    CTTextView messageView;
    /**
     * 按钮颜色模式
     */
    private int colorMode = -1;

    private Context context;
    private Button firstButton;
    private Button secondButton;
    private Button confirmButton;
    private Button cancelButton;

    private String title;
    private String message;
    private String confirmButtonText;
    private String leftButtonText;
    private String secondButtonText;

    public MultiButtonDialog(Context context) {
        super(context, R.style.TransparentDialog);
        this.attachContext(context);
    }

    protected abstract void onConfirm(MultiButtonDialog dialog);

    protected abstract void onCancel(MultiButtonDialog dialog);

    protected abstract void onSecondButtonClick(MultiButtonDialog dialog);

    protected abstract void onFirstButtonClick(MultiButtonDialog dialog);

    public String getConfirmButtonText() {
        return confirmButtonText;
    }

    /**
     * Sets the confirm button text to be displayed in the dialog.
     *
     * @param resid The resource identifier of the text to display.
     */
    public void setConfirmButtonText(int resid) {
        this.setConfirmButtonText(context.getText(resid));
    }

    /**
     * Sets the confirm button text to be displayed in the dialog.
     *
     * @param confirmButtonText The confirm button text to be displayed in the dialog.
     */
    public void setConfirmButtonText(CharSequence confirmButtonText) {
        this.confirmButtonText = confirmButtonText.toString();
    }

    /**
     * Sets the left button text to be displayed in the dialog.
     *
     * @param resid The resource identifier of the text to display.
     */
    public void setLeftButtonText(int resid) {
        this.setLeftButtonText(context.getText(resid));
    }

    /**
     * Sets the left button text to be displayed in the dialog.
     *
     * @param leftButtonText The left button text to be displayed in the dialog.
     */
    public void setLeftButtonText(CharSequence leftButtonText) {
        this.leftButtonText = leftButtonText.toString();
    }

    /**
     * Set the title text for this dialog's window.
     *
     * @param title - the title text to display in the dialog's title view.
     */
    @Override
    public void setTitle(CharSequence title) {
        // The stored copy is applied in onCreate. Once the views exist, the title is also shown at
        // once.
        this.title = title.toString();
        if (titleView != null) {
            titleView.setText(title);
        }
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

    /**
     * Set the message text for this dialog's window.
     *
     * @param message - the message text to display in this dialog's contentView.
     */
    public void setMessage(CharSequence message) {

        String msg = message.toString();
        if (msg != null) {
            // Trimmed so surrounding whitespace does not count toward the height estimate in
            // onCreate.
            msg = msg.trim();
        }
        this.message = msg;
        if (messageView != null) {
            messageView.setText(this.message);
        }
    }

    /**
     * 设置按钮颜色模式
     *
     * @param colorMode 颜色模式
     */
    public void setColorMode(int colorMode) {
        // -1, the default, leaves colors as laid out. 0 hides confirm and cancel and colors the
        // first and second buttons. 1 colors the first and second, and 2 colors only the second.
        // Read only in onCreate, so set it before showing.
        this.colorMode = colorMode;
    }

    @Override
    public void onClick(View v) {
        // Every button routes here. This class never dismisses the dialog, so each callback
        // decides whether to close it.
        switch (v.getId()) {
            case R.id.first_button:
                onFirstButtonClick(this);
                break;
            case R.id.second_button:
                onSecondButtonClick(this);
                break;
            case R.id.confirm_button:
                onConfirm(this);
                break;
            case R.id.cancel_button:
                onCancel(this);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.multi_button_dialog, null);
        titleView = view.findViewById(R.id.titleText);
        messageView = view.findViewById(R.id.messageText);
        ScrollView scrollView = view.findViewById(R.id.scrollView);
        LinearLayout layoutButtons = view.findViewById(R.id.layout_buttons);
        secondButton = (Button) view.findViewById(R.id.second_button);
        firstButton = (Button) view.findViewById(R.id.first_button);
        confirmButton = (Button) view.findViewById(R.id.confirm_button);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        LinearLayout layout = view.findViewById(R.id.layout_container);
        // Width is fixed at 262.5dp, and height follows the content.
        this.setContentView(view, new ViewGroup.LayoutParams(UiUtils.dpToPx(context, 262.5f), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (StringUtils.isNotBlank(title)) {
            titleView.setText(title);
        }
        if (StringUtils.isNotBlank(message)) {
            messageView.setText(message);
            scrollView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams scrollParams = scrollView.getLayoutParams();
            if (scrollParams != null) {
                // Scroll height is estimated from the character count at 15 per line. For example,
                // 40 chars gives (40+15)/15 = 3 lines and a height of (3+1)*25dp = 100dp. The
                // estimate is capped at 8 lines, so the height is at most 9*25dp = 225dp.
                int numLine = messageView.getText().length();
                int lineHeight = 25;
                int lineNumP = 15;
                int maxLine = 8;
                numLine = (numLine + lineNumP) / lineNumP;
                if (numLine > maxLine) {
                    numLine = maxLine;
                } else if (numLine == 0) {
                    numLine = 1;
                }
                scrollParams.height = (numLine + 1) * UiUtils.dpToPx(context, lineHeight);
                scrollView.setLayoutParams(scrollParams);
            }
        }

        // The whole button row is hidden only when both the left and confirm texts are blank.
        // Otherwise each button is shown only if its own text is set.
        if (StringUtils.isBlank(leftButtonText) && StringUtils.isBlank(confirmButtonText)) {
            layoutButtons.setVisibility(View.GONE);
        } else {
            if (StringUtils.isNotBlank(leftButtonText)) {
                firstButton.setText(leftButtonText);
                firstButton.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isNotBlank(secondButtonText)) {
                secondButton.setText(secondButtonText);
            }
            if (StringUtils.isNotBlank(confirmButtonText)) {
                confirmButton.setText(confirmButtonText);
                confirmButton.setVisibility(View.VISIBLE);
            }
        }
        // This runs after the text setup, so mode 0 hides confirm and cancel even when confirm
        // text was given.
        if (colorMode == 0) {
            confirmButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            firstButton.setTextColor(context.getResources().getColor(R.color.text_financial_color));
            secondButton.setTextColor(context.getResources().getColor(R.color.text_financial_color));
        } else if (colorMode == 1) {
            firstButton.setTextColor(context.getResources().getColor(R.color.text_financial_color));
            secondButton.setTextColor(context.getResources().getColor(R.color.text_financial_color));
        } else if (colorMode == 2) {
            secondButton.setTextColor(context.getResources().getColor(R.color.text_financial_color));
        }

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    private void attachContext(Context context) {
        this.context = context;
    }

}
