/*
 * Builds one row for each item, in list order, inside a white rounded box with a thin border. A
 * row shows an optional 20 dp icon before its title. A tap closes the menu first and then runs the
 * item's listener if it has one. The window wraps its content, is focusable and closes on a touch
 * outside. dp is package-wide and is also used by the other popups.
 */
package com.belvinia.evnenia.view.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Drop-down menu of icon-and-text rows; a tap closes the menu and runs the row's listener.
 */
public class PopupMenu extends PopupWindow {

    /**
     * An item without an icon gives a text-only row; one without a listener still closes the menu
     * when tapped.
     */
    public static class PopupMenuItem {
        public final Bitmap icon;
        public final String title;
        public final View.OnClickListener listener;

        public PopupMenuItem(Bitmap icon, String title, View.OnClickListener listener) {
            this.icon = icon;
            this.title = title;
            this.listener = listener;
        }
    }

    public PopupMenu(Context context, List<? extends PopupMenuItem> items) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(context, 4));
        // The border width is 1 raw pixel, not converted by dp.
        background.setStroke(1, 0xFFDDDDDD);
        list.setBackground(background);
        int pad = dp(context, 12);
        // An empty item list gives an empty box with only its background.
        for (final PopupMenuItem item : items) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // The 12 dp padding on every side sets the row height around the icon and text.
            row.setPadding(pad, pad, pad, pad);
            if (item.icon != null) {
                ImageView icon = new ImageView(context);
                icon.setImageBitmap(item.icon);
                int size = dp(context, 20);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.rightMargin = dp(context, 8);
                row.addView(icon, lp);
            }
            TextView title = new TextView(context);
            title.setText(item.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setTextColor(0xFF333333);
            row.addView(title);
            // The menu is closed even when the item has no listener.
            row.setOnClickListener(v -> {
                dismiss();
                if (item.listener != null) {
                    item.listener.onClick(v);
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent window background lets the rounded list background show with nothing drawn
        // behind its corners.
        setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Converts by display density and truncates: 12 dp at density 2.75 gives 33, and 10 dp at
     * 2.625 gives 26.
     */
    static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
