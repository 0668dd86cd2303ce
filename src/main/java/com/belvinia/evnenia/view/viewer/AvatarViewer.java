package com.belvinia.evnenia.view.viewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.belvinia.evnenia.view.listener.ContentListener;
import com.bumptech.glide.Glide;

/**
 * Shows a picture (an avatar, a link's image) over the whole screen on black; a tap closes it.
 * While the picture loads, the thumbnail that was tapped is shown in its place.
 */
public class AvatarViewer implements ContentListener {

    private final Context context;
    private Dialog dialog;

    public AvatarViewer(Context context) {
        this.context = context;
    }

    /** Opens url full screen; from is the view that was tapped, or null. */
    public void show(View from, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setBackgroundColor(Color.BLACK);
        Drawable placeholder = from instanceof ImageView ? ((ImageView) from).getDrawable() : null;
        Glide.with(context).load(url).placeholder(placeholder).into(image);

        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(image, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        image.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void showImage(View view, String url) {
        show(view, url);
    }
}
