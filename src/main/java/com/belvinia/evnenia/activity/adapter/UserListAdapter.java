/*
 * Turns each User of the list into an item_contact row. getView reuses a recycled row when it is
 * given one. It colours the nick's highlight ranges, sets the sign and asks the image loader for
 * the avatar. The click handlers are bound to that row's position and user, and they read the
 * listener fields only when tapped, so listeners set after the rows are drawn still get the taps.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.view.customfont.CTTextView;

import java.util.List;

/**
 * Rows of users (avatar, nick with the parts a search matched highlighted, sign). The list is
 * kept by reference.
 */
public class UserListAdapter extends BaseAdapter {

    public interface ItemClickListener {
        void onItemClick(int position, User user);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(int position, User user);
    }

    private final Activity activity;
    private final LayoutInflater inflater;
    private final ActivityImageLoader imageLoader;
    private final List<User> users;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    public UserListAdapter(Activity activity, List<User> users) {
        this.activity = activity;
        this.users = users;
        this.inflater = LayoutInflater.from(activity);
        this.imageLoader = new ActivityImageLoader(activity);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are never asked for a position
        // of it.
        return users == null ? 0 : users.size();
    }

    @Override
    public User getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes when rows are inserted or removed above it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row still shows the previous user, so every view and both handlers are set
        // again below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact, parent, false);
        }
        final User user = getItem(position);
        CTTextView nickView = (CTTextView) convertView.findViewById(R.id.nick_name_text);
        CTTextView signView = (CTTextView) convertView.findViewById(R.id.sign_text);
        ImageView avatarView = (ImageView) convertView.findViewById(R.id.avatar_view);
        // A null nick becomes empty, and every highlight range is then clamped to 0..0.
        String nick = user.getNick() == null ? "" : user.getNick();
        SpannableString nickSpan = new SpannableString(nick);
        if (user.getHighlights() != null) {
            // Each highlight is an int[] {start, end}. Both ends are clamped to the nick's length:
            // for nick "Ann", {1, 5} becomes {1, 3}.
            for (Object range : user.getHighlights()) {
                int start = Math.min(((int[]) range)[0], nick.length());
                int end = Math.min(((int[]) range)[1], nick.length());
                nickSpan.setSpan(new ForegroundColorSpan(0xFF3399FD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        nickView.setText(nickSpan);
        // The sign view is optional in the layout; without it the sign is not shown.
        if (signView != null) {
            signView.setText(user.getSign());
        }
        imageLoader.loadSmallImage(user.getImg_url(), avatarView);
        // A new handler per bind keeps a recycled row reporting its current position and user, not
        // the one it was first drawn for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, user);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(position, user);
                    return true;
                }
                // With no long-click listener the long press is not consumed.
                return false;
            }
        });
        return convertView;
    }
}
