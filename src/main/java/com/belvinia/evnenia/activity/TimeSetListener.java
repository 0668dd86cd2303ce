package com.belvinia.evnenia.activity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.belvinia.evnenia.manager.BootHelper;

import java.util.Locale;

/** A time was picked: it is added to the saved times (with its alarm) and the list shows it. */
class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
	private final OfflineSettingActivity activity;

	TimeSetListener(OfflineSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		BootHelper.addTime(activity, String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
		activity.updateTimeList(true);
		activity.sortTimeList();
		activity.timeAdapter.notifyDataSetChanged();
	}
}
