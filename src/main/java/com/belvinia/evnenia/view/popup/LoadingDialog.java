package com.belvinia.evnenia.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvinia.evnenia.R;

/**
 * Hint bubble of the sign-in and sign-up screens, shown above the agreement check box while it
 * is not ticked; the screens close it again after a moment.
 */
public class LoadingDialog extends PopupWindow {

    public LoadingDialog(Context context) {
        super(context);
        TextView text = new TextView(context);
        text.setText(Html.fromHtml(context.getString(R.string.agree_and_accept)));
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int pad = PopupMenu.dp(context, 8);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6333333);
        background.setCornerRadius(PopupMenu.dp(context, 4));
        text.setBackground(background);
        setContentView(text);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Shows the bubble just above anchor, at its left edge. */
    public void showAtView(View anchor) {
        if (anchor.getWindowToken() == null) {
            return;
        }
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        showAsDropDown(anchor, 0, -(anchor.getHeight() + content.getMeasuredHeight()));
    }

    public void showAt(View anchor) {
        showAtView(anchor);
    }
}
