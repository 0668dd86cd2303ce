/*
 * ListView adapter over the setting activity's timeList. It draws each entry as text in the
 * platform's one-line row layout.
 */
package com.belvinia.evnenia.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** The rows of the offline times ("HH:mm") of the setting screen. */
class OfflineTimeAdapter extends BaseAdapter {
	private final OfflineSettingActivity activity;

	OfflineTimeAdapter(OfflineSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows.
		return activity.timeList == null ? 0 : activity.timeList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.timeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no view to reuse; a recycled convertView is
		// kept and only its text changes.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(String.valueOf(getItem(position)));
		return convertView;
	}
}
