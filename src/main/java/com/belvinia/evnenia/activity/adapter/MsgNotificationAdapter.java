/*
 * Binds each notification to a row that may be recycled: the title and content are merged into one
 * text, a date label is made from the creation time, and the sender's small avatar is loaded. A
 * tap on a row goes to the listener with that row's position and item.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.MsgNotification;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.view.customfont.CTTextView;

import java.util.List;

/**
 * The rows of the notification screen's lists: the sender's avatar, title and content, time.
 * The list is kept by reference.
 */
public class MsgNotificationAdapter extends BaseAdapter {

	public interface OnItemListener {
		void onItemClick(int position, MsgNotification notification);
	}

	private final LayoutInflater inflater;
	private final ActivityImageLoader imageLoader;
	/**
	 * The list is raw, and each item is cast in getItem, so an element that is not a
	 * MsgNotification fails there.
	 */
	private List data;
	private OnItemListener listener;

	public MsgNotificationAdapter(Activity activity) {
		this.inflater = LayoutInflater.from(activity);
		this.imageLoader = new ActivityImageLoader(activity);
	}

	public void setData(List data) {
		this.data = data;
	}

	public void setListener(OnItemListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Before setData is called, the list shows no rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public MsgNotification getItem(int position) {
		return (MsgNotification) data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_notice, parent, false);
		}
		final MsgNotification item = getItem(position);
		ImageView avatarView = (ImageView) convertView.findViewById(R.id.imageview_notice_avatar);
		CTTextView contentView = (CTTextView) convertView.findViewById(R.id.textview_remind_reply_content);
		CTTextView timeView = (CTTextView) convertView.findViewById(R.id.textview_comment_time);
		String text = item.getContent() == null ? "" : item.getContent();
		if (!TextUtils.isEmpty(item.getTitle())) {
			// When both are present the title is on the first line and the content under it: title
			// "A" and content "B" give "A\nB". An empty content leaves just the title; with no
			// title the content alone is shown, or "" if the content is null.
			text = TextUtils.isEmpty(text) ? item.getTitle() : item.getTitle() + "\n" + text;
		}
		contentView.setText(text);
		// The creation time is divided by 1000 before formatting, so 1700000000123 is passed as
		// 1700000000.
		timeView.setText(StringUtils.formatDateLabel(item.getCreateTime() / 1000L));
		// A missing user hands an empty URL to the loader.
		imageLoader.loadSmallImage(item.getUser() == null ? "" : item.getUser().getImg_url(), avatarView);
		// A new click listener is set on each bind, so a recycled row reports its current position
		// and item, not the ones it first showed. The listener field is read at click time, so a
		// setListener call made after binding still takes effect.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(position, item);
				}
			}
		});
		return convertView;
	}
}
