/*
 * Catches exceptions that no thread handled, logs and reports each one, then normally passes it to
 * the handler that was the default before install. The one case not passed on is a message
 * starting with "the content of the adapter has changed but" raised off the main thread; it is
 * swallowed, so the process keeps running.
 */
package com.belvinia.evnenia.util.manager;

import android.os.Looper;

import app.logging.Logger;
import app.analytics.EventLogger;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler defaultHandler;

	// CrashHandler实例
	private static CrashHandler instance;


	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	/**
	 * 获取CrashHandler实例 ,单例模式
	 */
	public static CrashHandler getInstance() {
		// getInstance must be called before install, because install registers the static instance
		// field.
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 初始化
	 */
	public void install() {
		// 获取系统默认的UncaughtException处理器
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 设置该CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(instance);
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Every uncaught exception is logged and reported before deciding whether to pass it on.
		Logger.error("CRASH", ex.getMessage(), ex);
		EventLogger.report(ex.getMessage(), ex.getMessage(), ex);
		String message = ex.getMessage();
		// The exception is forwarded unless its message has that prefix and the thread is not the
		// main thread; a swallowed one ends only its own thread.
		if (message == null || !message.startsWith("the content of the adapter has changed but")
				|| thread == Looper.getMainLooper().getThread()) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
