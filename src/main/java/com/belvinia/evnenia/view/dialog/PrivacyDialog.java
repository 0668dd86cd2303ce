/*
 * A dialog that shows a privacy notice with three actions: open the policy page, accept, or
 * decline. onCreate builds the window and binds the view and click handlers. Accepting calls the
 * onAccepted hook, which subclasses override, and then cancels the dialog. Declining only
 * dismisses it.
 */
package com.belvinia.evnenia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BrowserActivity;
import app.config.LinkConfig;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.customfont.TextView;

public class PrivacyDialog extends Dialog {
    private Context context;

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.Dialog_Fullscreen);
        this.context = context;
    }

    @BindView(R.id.tv_privacy)
    TextView tvPrivacy;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ViewGroup mDialogView = (ViewGroup)  getLayoutInflater().inflate(R.layout.layout_dlg_privacy, null);
        // Content width is fixed at 262.5 dp converted to pixels, and the height wraps the
        // content.
        setContentView(mDialogView, new ViewGroup.LayoutParams(UiUtils.dpToPx(context, 262.5f), ViewGroup.LayoutParams.WRAP_CONTENT));
        ButterKnife.bind(this, mDialogView);
    }

    @OnClick(R.id.tv_privacy)
    public void onClickPrivacy() {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("url", LinkConfig.PRIVACY_URL);
        context.startActivity(intent);
    }

    @OnClick(R.id.tv_promiss)
    public void onClickPromiss() {
        onAccepted(this);
        // cancel also fires any cancel listener before dismissing, which the decline path's plain
        // dismiss does not.
        cancel();
    }

    protected void onAccepted(PrivacyDialog dialog) {
    }

    @OnClick(R.id.tv_cancle)
    public void onClickCancle() {
        dismiss();
    }
}
