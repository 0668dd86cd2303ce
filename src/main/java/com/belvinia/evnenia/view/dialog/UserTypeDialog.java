/*
 * Confirmation dialog for changing a user's banned or manager status. setUserType picks a title
 * and message pair from the type and the user's current flag: an already banned or managing user
 * gets the "unsetting" texts, and any other user gets the "setting" texts. onCreate shows those
 * texts, closes the dialog on cancel and passes the stored user to UserConfirmListener.onConfirm
 * on the positive button. setUserType works before or after onCreate.
 */
package com.belvinia.evnenia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.TypeUtil;

public class UserTypeDialog extends Dialog {
    private Context context;
    private TypeUtil.UserType userType;
    private UserConfirmListener listener;
    User user;
    TextView titleView, messageView;
    String title, message;

    public UserTypeDialog(Context context) {
        super(context, R.style.dialogTransparentLight);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public interface UserConfirmListener {
        void onConfirm(User user);
    }

    public void setListener(UserConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * user must not be null when type is BANNED or MANAGER, because its flag is read. For example,
     * BANNED with isBanned() true picks the unsetting_user_inactive pair, and with false picks the
     * setting_user_inactive pair. Any other type also falls back to the setting_user_inactive
     * pair.
     */
    public void setUserType(TypeUtil.UserType type, User user) {
        userType = type;
        this.user = user;
        if (type == TypeUtil.UserType.BANNED) {
            if (user.isBanned()) {
                title = context.getResources().getString(R.string.unsetting_user_inactive_title);
                message = context.getResources().getString(R.string.unsetting_user_inactive_message);
            } else {
                title = context.getString(R.string.setting_user_inactive_title);
                message = context.getResources().getString(R.string.setting_user_inactive_message);
            }
        } else if (type == TypeUtil.UserType.MANAGER) {
            if (user.isManager()) {
                title = context.getResources().getString(R.string.unsetting_user_monitor_title);
                message = context.getResources().getString(R.string.unsetting_user_monitor_message);
            } else {
                title = context.getResources().getString(R.string.setting_user_monitor_title);
                message = context.getResources().getString(R.string.setting_user_monitor_message);
            }
        } else {
            title = context.getString(R.string.setting_user_inactive_title);
            message = context.getResources().getString(R.string.setting_user_inactive_message);
        }
        // A non-null titleView means onCreate has run, so both views are updated together.
        if (titleView != null) {
            titleView.setText(title);
            messageView.setText(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        View contentView = this.getLayoutInflater().inflate(
                R.layout.dialog_user_type, null);
        titleView = contentView.findViewById(R.id.title_text_view);
        messageView = contentView.findViewById(R.id.notice_view);
        contentView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        contentView.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after this call; closing it is left to the listener, which
                // must be set before the tap.
                listener.onConfirm(user);
            }
        });
        setContentView(contentView);
        // Shows the texts chosen by an earlier setUserType; without such a call both are null, and
        // TextView shows null as empty text.
        titleView.setText(title);
        messageView.setText(message);
    }
}
