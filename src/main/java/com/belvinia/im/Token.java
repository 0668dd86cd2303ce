/*
 * Reads and writes the IM token in a shared preferences file opened with MODE_MULTI_PROCESS, so
 * the app and service processes see the same value. A missing token reads as an empty string, and
 * the log records only whether a token is set.
 */
package com.belvinia.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Token {

	public static String getIMToken(Context context) {
		SharedPreferences mPerferences = context
				.getSharedPreferences("com.belvinia.im.preferences",
						Context.MODE_MULTI_PROCESS);

		String imtoken = mPerferences.getString("im_token", "");
		Log.i("test", "token=" + (imtoken.length() == 0 ? "empty" : "set"));
		return imtoken;

	}

	public static void saveIMToken(String imtoken, Context context) {

		SharedPreferences perferences = context.getSharedPreferences("com.belvinia.im.preferences", Context.MODE_MULTI_PROCESS);

        SharedPreferences.Editor editor = perferences.edit();

        editor.putString("im_token", imtoken);
        // commit writes synchronously, so the value is stored before the caller goes on.
        editor.commit();

	}

}
