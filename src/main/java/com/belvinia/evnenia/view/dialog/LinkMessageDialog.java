/*
 * Shows a borderless, 280dp-wide modal dialog whose message contains one tappable stretch that
 * opens the privacy URL in BrowserActivity. The layout is inflated and wired in onCreate, so the
 * view fields stay null until the dialog is first shown. The close button dismisses the dialog and
 * then calls EvneNiaApp.finishAllActivities(). The confirm button only calls the overridable
 * onConfirm hook.
 */
package com.belvinia.evnenia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BrowserActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.util.UiUtils;

import app.config.LinkConfig;

/**
 * 带链接文字的提示弹框
 */
public abstract class LinkMessageDialog extends Dialog implements View.OnClickListener {


    TextView titleView;
    TextView subtitleView;
    TextView linkTextView;
    TextView closeButton;
    TextView confirmButton;

    /**
     * Stored at construction and used in onCreate to read the string, convert dp and start the
     * browser activity.
     */
    private Context context;

    public LinkMessageDialog(Context context) {
        super(context, R.style.TransparentDialog);
        attachContext(context);
    }

    /**
     * Empty by default; a subclass overrides it to act on confirmation, and nothing here dismisses
     * the dialog on that path.
     */
    protected void onConfirm(LinkMessageDialog dialog) {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close:
                dismiss();
                EvneNiaApp.finishAllActivities();
                break;

            case R.id.tv_confirm:

                onConfirm(this);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature requests must come before setContentView; the transparent window background lets
        // the layout's own shape show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = getLayoutInflater().inflate(R.layout.link_message_dialog, null);
        // These params fix the content at 280dp wide with wrapped height and are applied by
        // setContentView at the end.
        ViewGroup.LayoutParams parames = new ViewGroup.LayoutParams(UiUtils.dpToPx(context, 280), ViewGroup.LayoutParams.WRAP_CONTENT);

        titleView = view.findViewById(R.id.tv_title);
        subtitleView = view.findViewById(R.id.tv_subtitle);
        linkTextView = view.findViewById(R.id.tv_link);

        // The HTML is parsed first, so offsets 4 to 10 count characters of the rendered text, not
        // the raw resource; rendered text shorter than 10 characters makes setSpan throw
        // IndexOutOfBoundsException.
        SpannableString sString = new SpannableString(Html.fromHtml(context.getString(R.string.agree_and_accept)));
        // Taps on characters 4 through 9 open BrowserActivity with the privacy URL under the "url"
        // extra.
        sString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("url", LinkConfig.PRIVACY_URL);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Removes the default link underline.
                ds.setUnderlineText(false);
            }
        }, 4, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        sString.setSpan(new ForegroundColorSpan(Color.parseColor("#feac2c")), 4, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan.
        linkTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // A transparent highlight keeps the tapped span from flashing a background colour.
        linkTextView.setHighlightColor(ContextCompat.getColor(context, R.color.transparent));
        linkTextView.setText(sString);


        closeButton = view.findViewById(R.id.tv_close);
        confirmButton = view.findViewById(R.id.tv_confirm);


        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The user must pick one of the two buttons; outside taps do not close the dialog.
        setCanceledOnTouchOutside(false);
        this.setContentView(view, parames);
    }


    private void attachContext(Context context) {
        this.context = context;
    }

    /**
     * Only delegates to Dialog.show(); onCreate runs on the first show.
     */
    @Override
    public void show() {
        super.show();
    }
}
