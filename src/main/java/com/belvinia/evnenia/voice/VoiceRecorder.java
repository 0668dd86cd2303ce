/*
 * Records mono AMR-NB audio from the microphone into a randomly named file, using static state.
 * start sets up and starts a MediaRecorder and sets recordingState to 1. If a listener is set, it
 * also starts a one-second Timer whose ticks are posted through a Handler on the calling thread.
 * stop ends recording and reports the duration and file, deleting recordings shorter than one
 * second; discard deletes the file and reports cancellation. Reaching maxDurationSeconds triggers
 * stop automatically. setListener must be called before start for the timer and callbacks to run.
 */
package com.belvinia.evnenia.voice;

import android.media.MediaRecorder;
import android.os.Handler;

import app.config.StoragePaths;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public abstract class VoiceRecorder {
	/**
	 * 1 after a successful start, 0 after stop or discard.
	 */
	public static int recordingState;
	private static MediaRecorder recorder;
	public static String storageDir;
	public static int maxDurationSeconds;
	private static File outputFile;
	private static long startTime;
	static VoiceRecordListener listener;
	private static int elapsedSeconds;
	private static Timer timer;

	static {
		recorder = null;
		outputFile = null;
		startTime = 0;
		// Passed to setMaxDuration in milliseconds; 60 becomes 60000.
		maxDurationSeconds = 60;
	}

	public VoiceRecorder() {
		super();
	}

	public static void discard() {
		try {
			recordingState = 0;
			try {
				// stop can throw if nothing was captured, so it is caught to let release and
				// cleanup still run.
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
			elapsedSeconds = 0;

			// Discarding deletes the file whatever its length.
			if (outputFile != null && outputFile.exists()) {
				outputFile.delete();
			}

			if (listener != null) {
				listener.onCancelled();
			}

			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stop() {
		try {
			recordingState = 0;
			try {
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				recorder.release();
			} catch (Exception e) {
				e.printStackTrace();
			}

			recorder = null;
			if (listener != null) {
				// The timer exists only if a listener was set at start, which matches this
				// listener check.
				timer.cancel();
				timer = null;

				// Milliseconds since start. At 800 ms the file is deleted, yet it is still passed
				// to onStopped.
				int duration = (int) (System.currentTimeMillis() - startTime);
				if (duration < 1000 && outputFile != null && outputFile.exists()) {
					outputFile.delete();
				}

				listener.onStopped(duration, outputFile);
			}

			elapsedSeconds = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setListener(VoiceRecordListener listener) {
		VoiceRecorder.listener = listener;
	}

	public static void start() {
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setMaxDuration(maxDurationSeconds * 1000);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioChannels(1);
			recorder.setAudioEncodingBitRate(6);
			recorder.setAudioSamplingRate(8000);
			recorder.setOnInfoListener((mr, what, extra) -> {
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
					stop();
				}
			});

			// No separator is added between the directory string and the file name.
			outputFile = new File(StoragePaths.getDirectory(storageDir) + UUID.randomUUID() + ".amr");
			recorder.setOutputFile(outputFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
			recordingState = 1;
			// Handler() binds to the calling thread's Looper, so start must run on a Looper
			// thread; otherwise the exception is caught below.
			final Handler handler = new Handler();
			if (listener != null) {
				listener.onStart();

				if (timer != null) {
					timer.cancel();
				}

				timer = new Timer();
				elapsedSeconds = 0;
				timer.schedule(new TimerTask() {
					public void run() {
						// Incremented on the timer thread and read later on the handler's thread.
						elapsedSeconds++;
						handler.post(() -> {
							listener.onTick(elapsedSeconds);
						});
					}
				}, 1000, 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// recordingState is set only after a successful start, so a failure leaves it
			// unchanged.
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
		}
	}

	public interface VoiceRecordListener {
		void onStart();

		void onStopped(int durationMillis, File file);

		void onTick(int elapsedSeconds);

		void onCancelled();
	}
}
