/*
 * Downloads files by key on background threads, with a bounded list of pending tasks. submit wraps
 * the group and key in a DownloadTask, enqueue places it according to queueOrder, and drainQueue
 * starts up to five tasks on new threads. Each task saves the response body to a cache file
 * through downloadFile, records the time of any failure, removes itself from runningTasks and
 * drains again. On success it posts an adapter refresh to the handler. Tasks compare equal when
 * their keys match ignoring case, so resubmitting a pending key moves it to the front instead of
 * adding a duplicate.
 */
package com.belvinia.evnenia.voice;

import android.content.Context;
import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.Logger;
import app.network.NetService;

import com.belvinia.evnenia.util.FileUtils;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.manager.CacheManager;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

public class FileDownloadQueue {
	/**
	 * Compared against pending plus running tasks. Because the check is <=, the total can reach
	 * one more than this value.
	 */
	public int maxQueueSize = 10;
	/**
	 * 0 puts new tasks at the front, so the newest runs first; any other value appends them, so
	 * they run in order.
	 */
	public int queueOrder = 0;
	private Context context;
	private List pendingTasks;
	private List runningTasks;
	private HashMap lastFailureTimes;
	private Handler handler;
	private RecyclerView.Adapter adapter;
	/**
	 * While true, drainQueue starts nothing and tasks stay pending.
	 */
	boolean paused;

	public FileDownloadQueue(Context context) {
		// this.handler is still null here, so this constructor leaves both handler and adapter
		// unset, and success posts no refresh.
		this.init(context, this.handler);
	}

	public FileDownloadQueue(Context context, Handler handler, RecyclerView.Adapter adapter) {
		this.adapter = adapter;
		this.init(context, handler);
	}

	private synchronized void enqueue(Runnable task) {
		// indexOf uses DownloadTask.equals, so an already running key is ignored.
		if (this.runningTasks.indexOf(task) >= 0) {
			return;
		}

		int index = this.pendingTasks.indexOf(task);
		if (index >= 0) {
			this.pendingTasks.add(0, this.pendingTasks.remove(index));
			return;
		}

		// For example, with maxQueueSize 10, 8 pending and 3 running, the total of 11 exceeds the
		// limit and the eviction branch runs.
		if (this.pendingTasks.size() + this.runningTasks.size() <= this.maxQueueSize) {
			if (this.queueOrder == 0) {
				this.pendingTasks.add(0, task);
				return;
			}

			this.pendingTasks.add(task);
			return;
		}

		// When the queue is full, queueOrder 0 drops the last pending task and puts the new one
		// first; otherwise it drops the first and appends the new one.
		if (this.queueOrder == 0) {
			index = this.pendingTasks.size() - 1;
			this.pendingTasks.remove(index);
			this.pendingTasks.add(0, task);
		} else {
			this.pendingTasks.remove(0);
			this.pendingTasks.add(task);
		}
	}

	private synchronized void markFailed(String key) {
		this.lastFailureTimes.put(key, Long.valueOf(System.currentTimeMillis()));
	}

	private void deleteFile(File file) {
		if (file != null) {
			file.delete();
		}
	}

	private synchronized void drainQueue() {
		while (true) {
			if (this.paused) {
				break;
			}

			// No more than five downloads run at once, whatever maxQueueSize is.
			if (this.runningTasks.size() >= 5) {
				break;
			}

			if (this.pendingTasks.size() > 0) {
				Runnable task = (Runnable) this.pendingTasks.remove(0);
				// The task is recorded as running before its thread starts, so a concurrent
				// enqueue sees it and skips it.
				this.runningTasks.add(0, task);
				new Thread(task).start();
				continue;
			}

			break;
		}
	}

	private void init(Context context, Handler handler) {
		this.handler = handler;
		this.context = context;
		this.pendingTasks = Collections.synchronizedList(new ArrayList());
		this.runningTasks = Collections.synchronizedList(new ArrayList());
		this.lastFailureTimes = new HashMap();
	}

	public File downloadFile(String group, String key) {
		if (key != null) {
			File file = null;
			ResponseBody body = null;
			try {
				body = NetService.fetchBody(this.context, key);
				if (UiUtils.isExternalStorageMounted() && body != null) {
					InputStream is = body.byteStream();
					long contentLength = body.contentLength();
					Logger.log("LoaderManager", "contentLength=" + contentLength);
					if (is != null) {
						file = FileUtils.saveStreamWithName(is, CacheManager.cacheFileName(group, key));
						is.close();
						// A size mismatch deletes the partial file. An unknown length (OkHttp
						// reports -1) never matches, so such responses yield null.
						if (file == null || contentLength != file.length()) {
							this.deleteFile(file);
							file = null;
						}
					}
				}
			} catch (Throwable e) {
				Logger.logException("LoaderManager", e);
			} finally {
				if (body != null) {
					try {
						body.close();
					} catch (Exception ignored) {
					}
				}
			}
			// Null here means no storage, no body, a size mismatch or an exception.
			return file;
		} else {
			return null;
		}
	}

	public void submit(String group, String key) {
		if (StringUtils.isBlank(key)) {
			return;
		}

		Long last = (Long) this.lastFailureTimes.get(key);
		// 清除两秒之前的失败记录
		if (last != null && System.currentTimeMillis() - last.longValue() > 2000) {
			synchronized (this) {
				this.lastFailureTimes.remove(key);
			}
		}

		enqueue(new DownloadTask(group, key));
		drainQueue();
	}

	class DownloadTask implements Runnable {
		private String key;
		private String group;

		public DownloadTask(String group, String key) {
			this.key = key;
			this.group = group;
		}

		/**
		 * Synchronized on the task itself; drainQueue separately locks the queue.
		 */
		private synchronized void finish(boolean success) {
			runningTasks.remove(this);
			drainQueue();
			if (success && handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}

		/**
		 * Only the key matters, compared ignoring case; the group is not part of equality.
		 */
		public boolean equals(Object other) {
			boolean same = false;
			if ((other instanceof DownloadTask) && this.key.equalsIgnoreCase(((DownloadTask) other).key)) {
				same = true;
			}
			return same;
		}

		public void run() {
			File file = downloadFile(group, key);

			// An empty or missing file counts as a failure and is timestamped in lastFailureTimes.
			if (file == null || !file.exists() || file.length() <= 0) {
				markFailed(key);
				finish(false);
				return;
			}

			finish(true);
		}
	}
}
