/*
 * Shows the message layout; everything else comes from BaseActivity.
 */
package com.belvinia.evnenia.activity;

import android.os.Bundle;

import com.belvinia.evnenia.R;

public class NotificationMsgActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
	}
}
