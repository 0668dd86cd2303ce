/*
 * Listens for the boot-completed broadcast and hands the context to BootHelper.onBootCompleted;
 * any other action is only logged and ignored.
 */
package com.belvinia.evnenia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.logging.Logger;
import com.belvinia.evnenia.manager.BootHelper;

public class BootReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("BootReceiver","onReceive start run" );
		String action = intent.getAction();
		// An intent with no action gives null, which equalsIgnoreCase treats as no match, so such
		// intents fall through.
		if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action)) {
			BootHelper.onBootCompleted(context);
		}
	}

}
