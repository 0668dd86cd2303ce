package com.belvinia.evnenia.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Help overlay: a picture on a dimmed full screen; any tap closes it. The picture sits at x, y
 * pixels from the top left; a negative value centres it along that axis.
 */
public class HelpDialog extends Dialog {

    public HelpDialog(Context context, int x, int imageResId, int y) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(context);
        root.setBackground(new ColorDrawable(0x99000000));
        ImageView image = new ImageView(context);
        image.setImageResource(imageResId);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = (x < 0 ? Gravity.CENTER_HORIZONTAL : Gravity.START) | (y < 0 ? Gravity.CENTER_VERTICAL : Gravity.TOP);
        lp.leftMargin = Math.max(0, x);
        lp.topMargin = Math.max(0, y);
        root.addView(image, lp);
        root.setOnClickListener(v -> dismiss());
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
