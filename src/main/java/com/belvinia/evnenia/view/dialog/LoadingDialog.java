/*
 * Shows a small rounded box with a progress spinner at the center of a transparent dialog.
 * onCreate builds the whole view tree in code: a full-window container centers a 36dp square box,
 * and the box holds the view inflated from the progress_bar layout.
 */
package com.belvinia.evnenia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.UiUtils;

public class LoadingDialog extends Dialog {
    /**
     * Used to create the layouts and to convert dp to pixels.
     */
    private Context context;

    public LoadingDialog(Context context) {
        super(context);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        LinearLayout container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER);

        LinearLayout progressBox = new LinearLayout(context);
        // The rounded drawable forms the only visible box, because the window background has been
        // cleared.
        progressBox.setBackgroundResource(R.drawable.bg_full_rounded_rect_8);
        progressBox.setGravity(Gravity.CENTER);

        ProgressBar progressBar = (ProgressBar) getLayoutInflater().inflate(R.layout.progress_bar, null);

        progressBox.addView(progressBar);

        // 36dp converted to pixels is used for both width and height, so the box is square; the
        // box's CENTER gravity centers the spinner inside it.
        int size = UiUtils.dpToPx(context, 36);
        container.addView(progressBox, new ViewGroup.LayoutParams(size, size));

        // The container fills the window, so its CENTER gravity places the box in the middle of
        // the screen.
        setContentView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

}
