/*
 * Base activity that passes its create, pause and resume events to StatisAgent, each after the
 * framework call and only while StatisConfig.enabled is set.
 */
package com.belvinia.android;

import android.app.Activity;
import android.os.Bundle;

public class StatisActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (StatisConfig.enabled) {
			StatisAgent.onCreate(this);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (StatisConfig.enabled) {
			StatisAgent.onPause(this);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (StatisConfig.enabled) {
			StatisAgent.onResume(this);
		}
		
	}
}
