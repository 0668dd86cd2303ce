/*
 * Shows one action button in a full-screen, transparent popup. The button's container is placed
 * near an anchor view using margins measured from the window centre. A click on the button
 * dismisses the popup and then calls the listener's onAction, while a touch elsewhere on the
 * content only dismisses it.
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.customfont.Button;

public class ButtonPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private ViewGroup container;
    private Button button;
    private ButtonPopupListener listener;

    public ButtonPopup(Context context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.popup_bottom_menu_layout1, null);
        container = content.findViewById(R.id.popup_container);
        button = content.findViewById(R.id.reportTxt);
        button.setOnClickListener(this);

        this.setContentView(content);
        this.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        this.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

        // Touches that the button does not take reach this listener and close the popup; returning
        // false leaves the event unconsumed.
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ButtonPopup.this.dismiss();
                return false;
            }
        });
    }

    public void setListener(ButtonPopupListener listener) {
        this.listener = listener;
    }

    /**
     * Margins are measured from the window centre: left is the anchor centre x minus half the
     * window width, and bottom is half the window height minus the anchor's top y minus 20dp. For
     * a 1080x1920 window and a 200px-wide anchor at (100, 500), with 20dp = 60px, that gives left
     * -340 and bottom 400.
     */
    public void showAtAnchor(View anchorView) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int[] anchorViewLocation = new int[2];
        anchorView.getLocationInWindow(anchorViewLocation);
        params.setMargins(anchorViewLocation[0] + anchorView.getWidth() / 2 - UiUtils.getWindowWidth(context) / 2, 0, 0, UiUtils.getWindowHeight(context) / 2 - anchorViewLocation[1] - UiUtils.dpToPx(context, 20.0F));
        super.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View view) {
        // The popup closes even when no listener is set, and only the button's id triggers
        // onAction.
        dismiss();
        if (listener != null && view.getId() == R.id.reportTxt) {
            listener.onAction();
        }
    }

    public interface ButtonPopupListener {
        void onAction();
    }
}
