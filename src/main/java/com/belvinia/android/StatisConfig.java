package com.belvinia.android;

/**
 * Switches of the page statistics: StatisActivity reports to StatisAgent only while enabled.
 */
public class StatisConfig {
	public static boolean enabled = true;
}
