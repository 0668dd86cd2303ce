/*
 * Lists users as contact rows, each showing nick, a location built from province and city, a
 * resized avatar, a sex icon and the signature. GetMoreAdapter drives the list and calls
 * createDataViewHolder and bindDataViewHolder for data rows. If an ItemEventListener was set
 * before binding, taps on the row, its content view and the avatar hand the user to onDeleted,
 * onUpdated and onSelected respectively.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.user.callback.ItemEventListener;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.customfont.CTTextView;

import java.util.ArrayList;

public class ContactAdapter extends GetMoreAdapter {
    private Activity activity4;
    private ItemEventListener clickListener;
    private LayoutInflater inflater;
    /**
     * The caller's list, kept by reference; null counts as empty.
     */
    private ArrayList users;

    static class ContactViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView avatarView;
        CTTextView cityView;
        View contentView;
        CTTextView nickView;
        ImageView sexIcon;
        CTTextView signView;

        public ContactViewHolder(View view) {
            super(view);
            this.rootView = view;
            // The layout may lack content_view, and binding checks for that before attaching a
            // listener.
            this.contentView = view.findViewById(R.id.content_view);
            this.avatarView = (ImageView) view.findViewById(R.id.avatar_view);
            this.sexIcon = (ImageView) view.findViewById(R.id.sex_icon);
            this.nickView = (CTTextView) view.findViewById(R.id.nick_name_text);
            this.signView = (CTTextView) view.findViewById(R.id.sign_text);
            this.cityView = (CTTextView) view.findViewById(R.id.location_text);
        }
    }

    public ContactAdapter(Activity activity, ArrayList arrayList, RecyclerView recyclerView) {
        super(activity, recyclerView);
        this.activity4 = activity;
        this.users = arrayList;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void bindNick(ContactViewHolder contactViewHolder, User user) {
        // Sets the nick wrapped in a SpannableString.
        SpannableString spannableString = new SpannableString(user.getNick());
        contactViewHolder.nickView.setText(spannableString);
    }

    /**
     * Returns null when position is at or past the end. A negative position reaches ArrayList.get
     * and throws.
     */
    public User getUser(int position) {
        // With 5 users, position 4 returns the last user and position 5 returns null.
        return position < getDataCount() ? (User) this.users.get(position) : null;
    }

    public void setClickListener(ItemEventListener itemEventListener) {
        this.clickListener = itemEventListener;
    }

    @Override
    public int getDataCount() {
        return this.users == null ? 0 : this.users.size();
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        User user = getUser(position);
        if (user != null) {
            ContactViewHolder contactViewHolder = (ContactViewHolder) viewHolder;
            bindNick(contactViewHolder, user);
            // The province comes first, then the city after a space unless it repeats the
            // province. Province A with city B gives "A B", a city equal to A gives "A", and a
            // city alone gives " B" with a leading space.
            String location = "";
            if (StringUtils.isNotBlank(user.getProveName())) {
                location = location + user.getProveName();
            }
            if (StringUtils.isNotBlank(user.getCityName())) {
                if (!user.getCityName().equals(user.getProveName())) {
                    location = location + " " + user.getCityName();
                }
            }
            contactViewHolder.cityView.setText(location);
            // The avatar is loaded at 40 dp through the inherited imageLoader.
            this.imageLoader.loadImageResized(user.getImg_url(), contactViewHolder.avatarView, UiUtils.dpToPxWithApp(40.0f));
            // true selects the male icon and false the female one.
            contactViewHolder.sexIcon.setImageResource(user.getSex() ? R.drawable.contact_sex_male : R.drawable.contact_sex_female);
            contactViewHolder.signView.setText(user.getSign());
            // Listeners are attached only if a click listener was set before this bind.
            if (this.clickListener != null) {
                contactViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on the whole row reports the user through onDeleted.
                        ContactAdapter.this.clickListener.onDeleted(user);
                    }
                });
                if (contactViewHolder.contentView != null) {
                    contactViewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ContactAdapter.this.clickListener.onUpdated(user);
                        }
                    });
                }
                contactViewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContactAdapter.this.clickListener.onSelected(user);
                    }
                });
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent view.
        return new ContactViewHolder(this.inflater.inflate(R.layout.item_contact, null));
    }
}
