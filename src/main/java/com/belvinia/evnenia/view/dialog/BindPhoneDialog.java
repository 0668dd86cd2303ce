/*
 * Shows a centered, untitled prompt offering to bind a phone number, built from the
 * dialog_bind_phone layout in onCreate. Both of its buttons send clicks to onClick. The cancel
 * button only closes the dialog. The positive button starts BindPhoneActivity from the stored
 * context and then closes the dialog. Touching outside the dialog also cancels it.
 */
package com.belvinia.evnenia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BindPhoneActivity;
import com.belvinia.evnenia.view.customfont.Button;

public class BindPhoneDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept so that onClick can start BindPhoneActivity; it is the same context given to the Dialog
     * constructor.
     */
    private Context context;
    private ViewGroup contentView;
    private Button cancelButton, bindPhoneButton;

    public BindPhoneDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Must run after setContentView in onCreate, because contentView is null until then.
     */
    private void bindViews() {
        cancelButton = contentView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this);
        bindPhoneButton = contentView.findViewById(R.id.positive_button);
        bindPhoneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button: {
                this.cancel();
                break;
            }
            case R.id.positive_button: {
                context.startActivity(new Intent(context, BindPhoneActivity.class));
                // The activity is started first and the dialog closed second on the same click;
                // cancel is used rather than dismiss, so a cancel listener also fires.
                this.cancel();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        contentView = (ViewGroup) this.getLayoutInflater().inflate(
                R.layout.dialog_bind_phone, null);

        // MATCH_PARENT on both axes lets the layout fill the window, and the transparent window
        // background shows around the layout's own shapes.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(contentView, params);
        bindViews();
        this.setCanceledOnTouchOutside(true);
    }
}
