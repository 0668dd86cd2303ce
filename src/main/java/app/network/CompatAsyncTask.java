/*
 * Lets AsyncTask subclasses run in parallel on Android 3.0 and later.
 */
package app.network;

import android.os.AsyncTask;

import com.belvinia.evnenia.util.UiUtils;

import java.util.concurrent.Executors;

/**
 * 解决AsyncTask在android 3.0以上版本中不能同时运行多个任务
 */
public abstract class CompatAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	public final AsyncTask<Params, Progress, Result> executeCompat(Params... params) {
		if (UiUtils.getSdkVersion() >= 11) {// android 3.0以上
			// Each call creates a new cached thread pool, so tasks never queue behind one another.
			return executeOnExecutor(Executors.newCachedThreadPool(), params);
		} else {
			return execute(params);
		}
	}
}
