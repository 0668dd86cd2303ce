/*
 * Shows one rounded, dark Copy label as a popup. Tapping it closes the popup and then calls onCopy
 * if a listener is set. show measures the label and places it centred over the anchor.
 */
package com.belvinia.evnenia.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Small menu shown over a long-pressed list row, offering to copy the row's text.
 */
public class ItemActionMenu extends PopupWindow {

    public interface ItemActionMenuListener {
        void onCopy();
    }

    private ItemActionMenuListener listener;

    public ItemActionMenu(Context context) {
        super(context);
        TextView copy = new TextView(context);
        copy.setText(android.R.string.copy);
        copy.setTextColor(Color.WHITE);
        copy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // dp converts by display density, so the padding is 10 dp vertically and 20 dp
        // horizontally.
        int pad = PopupMenu.dp(context, 10);
        copy.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6333333);
        background.setCornerRadius(PopupMenu.dp(context, 4));
        copy.setBackground(background);
        copy.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCopy();
            }
        });
        setContentView(copy);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a transparent background, so a tap elsewhere closes
        // it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setListener(ItemActionMenuListener listener) {
        this.listener = listener;
    }

    /** Shows the menu centred over anchor. */
    public void show(View anchor) {
        View content = getContentView();
        // Measured here because its size is needed before the window lays it out.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        // showAsDropDown offsets are taken from the anchor's bottom left. With anchor 100 and
        // content 40, y is -70, so the content covers 30..70, around the anchor's centre at 50.
        // Likewise x = (1080 - 200) / 2 = 440.
        int y = -(anchor.getHeight() + content.getMeasuredHeight()) / 2;
        showAsDropDown(anchor, x, y);
    }
}
