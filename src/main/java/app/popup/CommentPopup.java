/*
 * Full-screen transparent popup offering reply, copy, share, favourite and report actions. The
 * report row appears only for a link whose getSectionManager() is at least 10, and
 * updateSelfStatus sets the favourite checkbox. Each row click is forwarded to a
 * CommentMenuCallback set with setListener. The content container is positioned from the window
 * centre toward an anchor, adding a 25dp offset to the bottom margin.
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
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.customfont.CheckBox;

import menu.CommentMenuCallback;

public class CommentPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private CommentMenuCallback listener;
    private Link link;
    private LayoutInflater inflater;
    private ViewGroup contentContainer;
    private LinearLayout copyLayout;
    private LinearLayout replyLayout;
    private LinearLayout shareLayout;
    private CheckBox selfCheckBox;
    private LinearLayout reportLayout;

    /**
     * Uses PopupWindow's no-argument constructor; context is kept for inflation and dp conversion.
     */
    public CommentPopup(Context context, Link link) {
        this.context = context;
        this.link = link;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.popup_bottom_menu_layout2, null);
        contentContainer = content.findViewById(R.id.popup_container);
        selfCheckBox = content.findViewById(R.id.favoriteTxt);
        replyLayout = content.findViewById(R.id.reply_layout);
        shareLayout = content.findViewById(R.id.share_layout);
        copyLayout = content.findViewById(R.id.copy_layout);
        reportLayout = content.findViewById(R.id.report_layout);

        replyLayout.setOnClickListener(this);
        copyLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        selfCheckBox.setOnClickListener(this);
        reportLayout.setOnClickListener(this);

        // Threshold check: 9 hides the report row, while 10 and above show it.
        if (link.getSectionManager() < 10) {
            reportLayout.setVisibility(View.GONE);
        } else {
            reportLayout.setVisibility(View.VISIBLE);
        }

        this.setContentView(content);
        this.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        this.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                CommentPopup.this.dismiss();
                return false;
            }
        });
    }

    /**
     * Mirrors the comment's self status onto the checkbox, so it must run after the popup is built
     * and before showing it for that comment.
     */
    public void updateSelfStatus(Comment comment) {
        if (comment.getSelfStatus()) {
            selfCheckBox.setChecked(true);
        } else {
            selfCheckBox.setChecked(false);
        }
    }

    public void setListener(CommentMenuCallback listener) {
        this.listener = listener;
    }

    /**
     * The left margin is the anchor centre x minus half the window width, and the bottom margin is
     * half the window height minus the anchor's top y plus 25dp. Example: for a 1080x1920 window
     * and a 100px-wide anchor at (300, 800), with 25dp = 75px, left is -190 and bottom is 235.
     */
    public void showAtAnchor(View anchorView) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int[] anchorViewLocation = new int[2];
        anchorView.getLocationInWindow(anchorViewLocation);
        params.setMargins(anchorViewLocation[0] + anchorView.getWidth() / 2 - UiUtils.getWindowWidth(context) / 2, 0, 0, UiUtils.getWindowHeight(context) / 2 - anchorViewLocation[1] + UiUtils.dpToPx(context, 25.0F));
        super.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reply_layout:
                listener.onReply();
                break;
            case R.id.copy_layout:
                listener.onCopy();
                break;
            case R.id.share_layout:
                listener.onShare();
                break;
            case R.id.favoriteTxt:
                listener.onFavorite();
                break;
            case R.id.report_layout:
                listener.onReport();
                break;
            default:
                break;
        }
    }
}
