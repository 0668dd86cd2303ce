package com.belvinia.evnenia.activity;

import android.widget.CompoundButton;

import com.belvinia.evnenia.manager.BootHelper;

/** The timed download is switched on or off: saved (with its alarms), and the list follows. */
class TimeSwitchListener implements CompoundButton.OnCheckedChangeListener {
	private final OfflineSettingActivity activity;

	TimeSwitchListener(OfflineSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		BootHelper.setTimeSwitchOn(activity, isChecked);
		activity.updateTimeList(isChecked);
		activity.sortTimeList();
		activity.timeAdapter.notifyDataSetChanged();
	}
}
