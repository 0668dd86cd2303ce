/*
 * Sends messages to the Android log at a chosen level, skipping any call whose tag is null or
 * empty. The shorter overloads fill in the missing parts: no level and no exception means INFO,
 * and an exception alone means ERROR.
 */
package com.belvinia.im.log;

import android.util.Log;

public class LogUtils
{

	public enum LogFun
	{
		ERROR,//错误日志
		
		WARN,//警告日志
		
		INFO,//普通日志
		
		DEBUG,//调试日志
		
		TRACE;//跟踪日志
	}

	public static void writeLog(String tag,String msg) {
		writeLog(tag, msg, null, LogFun.INFO);
	}

	public static void writeLog(String tag,String msg, LogFun logFun) {
		writeLog(tag, msg, null, logFun);
	}

	public static void writeLog(String tag,String msg, Throwable e) {
		writeLog(tag, msg, e, LogFun.ERROR);
	}

	public static void writeLog(String tag,String msg,Throwable e, LogFun logFun) {
		// A null or empty tag drops the message, so nothing is written for it.
		if (tag != null && tag.length() > 0) {
			// A null level is logged as INFO, the same as the default branch.
			if (logFun == null) {
				Log.i(tag, msg, e);
			} else {
				switch (logFun) {
				case DEBUG:
					Log.d(tag, msg, e);
					break;
				case ERROR:
					Log.e(tag, msg, e);
					break;
				case WARN:
					Log.w(tag, msg, e);
					break;
				case INFO:
					Log.i(tag, msg, e);
					break;
				// TRACE has no Log method of its own, so it lands here and is written as INFO.
				default:
					Log.i(tag, msg, e);
					break;
				}
			}
		}
	}
}
