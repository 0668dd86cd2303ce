/*
 * Shows section users with an avatar, a name and one action button. The button's label depends on
 * the mode set by setUserTypeAndJid: ban or unban in banned mode, otherwise set or unset as admin.
 * setUsers supplies the list, which is read by position; it does not rebind, so the caller must
 * notify after it. Every action-button tap goes to the listener with that row's user.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.TypeUtil;

import java.util.List;

public class SectionUserAdapter extends GetMoreAdapter {

    public interface UserActionListener {
        void onActionClick(User user);
    }

    private Activity activity;

    private List users;
    /**
     * When true, the name is parsed as HTML from the snick field, falling back to the nick when
     * snick is blank.
     */
    private boolean useHtmlNick;
    private UserActionListener listener;
    private TypeUtil.UserType userType;
    /**
     * Jid of the current user; that user's own row gets an empty action label.
     */
    private String currentJid;


    public SectionUserAdapter(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
        this.activity = activity;
    }

    public void setUseHtmlNick(boolean useHtmlNick) {
        this.useHtmlNick = useHtmlNick;
    }

    /**
     * Only stores the reference; no rebind happens here.
     */
    public void setUsers(List users) {
        this.users = users;
    }

    public void setUserTypeAndJid(TypeUtil.UserType userType,String jid){
        this.userType = userType;
        this.currentJid = jid;
    }

    @Override
    protected int getDataCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final User user = (User) users.get(position);
        final UserHolder userHolder = (UserHolder) holder;
        // The avatar is requested at 44 dp converted to pixels.
        imageLoader.loadImageResized(user.getImg_url(), userHolder.avatarView, UiUtils.dpToPxWithApp(44.0F));
        if (useHtmlNick) {
            userHolder.nameView
                    .setText(Html.fromHtml(StringUtils.isNotBlank(user.getSnick()) ? user.getSnick() : user.getNick()));
        } else {
            userHolder.nameView.setText(user.getNick());
        }

        // The listener is attached on every row, including the current user's row with its empty
        // label.
        userHolder.actionButton.setOnClickListener(view -> listener.onActionClick(user));

        // In banned mode, a banned user gets not_banned_users and others get banned_users. Outside
        // banned mode, a manager gets unset_as_admin and others get set_as_admin. A user whose jid
        // equals currentJid gets no text.
        if (this.userType == TypeUtil.UserType.BANNED) {
            userHolder.actionButton.setText(activity.getResources()
                    .getString(user.isBanned() ? R.string.not_banned_users : R.string.banned_users));
        } else {
            // An empty or null currentJid never matches, so every row then gets an admin label.
            if(!TextUtils.isEmpty(currentJid) && currentJid.equals(user.getJid())){
                userHolder.actionButton.setText("");
            }else {
                userHolder.actionButton.setText(activity.getResources()
                        .getString(user.isManager() ? R.string.unset_as_admin : R.string.set_as_admin));
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new UserHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_section_user, parent, false));
    }

    public List getUsers() {
        return users;
    }

    public void setListener(UserActionListener listener) {
        this.listener = listener;
    }

    /**
     * 用户item
     */
    class UserHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView actionButton;

        public UserHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.user_avatar);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            actionButton = (TextView) itemView.findViewById(R.id.btn_cancel_manager);
        }
    }
}
