/*
 * Compares times of day by their minutes since midnight.
 */
package com.belvinia.evnenia.activity;

import java.util.Comparator;

/** Earliest time of day ("H:mm" or "HH:mm") first. */
class OfflineTimeComparator implements Comparator<Object> {
	private final OfflineSettingActivity activity;

	OfflineTimeComparator(OfflineSettingActivity activity) {
		this.activity = activity;
	}

	private static int minutes(Object time) {
		String[] parts = String.valueOf(time).split(":");
		// Example: "9:05" is 545 and "10:00" is 600, so 9:05 comes first, unlike in a string
		// compare. A value with no colon throws ArrayIndexOutOfBoundsException, and a non-number
		// throws NumberFormatException.
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	@Override
	public int compare(Object a, Object b) {
		return Integer.compare(minutes(a), minutes(b));
	}
}
