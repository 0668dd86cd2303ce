package com.belvinia.im.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Base of the IM objects: the Gson they read and write frames with (dates as
 * "yyyy-MM-dd HH:mm:ss"; ISO 8601 is read too) and a blank-string check.
 */
public class BaseObject {
	protected static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	protected static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
