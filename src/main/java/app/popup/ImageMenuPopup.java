/*
 * Small drop-down popup with two text actions for one image in a list. setItem records the index
 * and ImageBoxBean. The first action passes the image to onFirstAction and the second passes both
 * values to onSecondAction, each then dismissing. A touch on the root view that the action texts
 * do not take also dismisses it.
 */
package app.popup;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.img.ImageBoxBean;

public class ImageMenuPopup extends PopupWindow {

    private Context context;
    private View view;

    private TextView firstActionView;
    private TextView secondActionView;
    private LinearLayout container;

    /**
     * Set by setItem; until then image is null and position is 0, and these are the values the
     * actions pass on.
     */
    private ImageBoxBean image;
    private int position;

    private ImageActionListener listener;

    public ImageMenuPopup(Context context, ImageActionListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.view = LayoutInflater.from(context).inflate(R.layout.image_menu_popup_layout, null);

        firstActionView = view.findViewById(R.id.first_action_txt);
        secondActionView = view.findViewById(R.id.second_action_txt);
        container = view.findViewById(R.id.container_layout);

        // listener here is the constructor argument, the same object as the field.
        firstActionView.setOnClickListener(v -> {
            listener.onFirstAction(image);
            dismiss();
        });

        secondActionView.setOnClickListener(v -> {
            listener.onSecondAction(position, image);
            dismiss();
        });

        this.setContentView(view);
        this.setWidth(ActionBar.LayoutParams.WRAP_CONTENT);
        this.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Returns true so the touch is consumed after dismissing.
        view.setOnTouchListener((v, event) -> {
            ImageMenuPopup.this.dismiss();
            return true;
        });
    }

    /**
     * Call before showing, since the action handlers read these fields at click time.
     */
    public void setItem(int index, ImageBoxBean image) {
        this.position = index;
        this.image = image;
    }

    /**
     * The x offset is minus 59dp, as converted by UiUtils, so the popup starts left of the
     * anchor's left edge; the gravity overload of showAsDropDown needs API 19.
     */
    public void showAtAnchor(View anchorView) {
        super.showAsDropDown(anchorView, -UiUtils.dpToPxWithApp(59.0F), 0, Gravity.BOTTOM);
    }

    public interface ImageActionListener {
        void onFirstAction(ImageBoxBean image);
        void onSecondAction(int position, ImageBoxBean image);
    }

}
