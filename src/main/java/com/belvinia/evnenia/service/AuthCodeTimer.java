package com.belvinia.evnenia.service;

import android.content.Context;
import android.os.CountDownTimer;

/**
 * The wait before another SMS code may be asked for. The countdown is static, so a screen opened
 * again while it runs picks it up through setListener.
 */
public final class AuthCodeTimer {

    /** second is the time left (0 when the wait is over); phone is the number the code went to. */
    public interface TickListener {
        void onTick(int second, String phone);
    }

    static final int SECONDS = 60;

    private static final Countdown COUNTDOWN = new Countdown();

    private AuthCodeTimer() {
    }

    public static void setListener(TickListener listener) {
        COUNTDOWN.setListener(listener);
    }

    public static void start(Context context, String phone) {
        COUNTDOWN.start(phone);
    }

    /** Ends the countdown and lets go of the listener. */
    public static void stop(Context context) {
        COUNTDOWN.stop();
    }

    /** One countdown with its listener; VoiceAuthCodeTimer holds another. */
    static final class Countdown {
        private CountDownTimer timer;
        private TickListener listener;
        private String phone;
        private int left;

        synchronized void setListener(TickListener listener) {
            this.listener = listener;
            if (listener != null && left > 0) {
                listener.onTick(left, phone);
            }
        }

        synchronized void start(String phone) {
            if (timer != null) {
                timer.cancel();
            }
            this.phone = phone;
            left = SECONDS;
            tick();
            timer = new CountDownTimer(SECONDS * 1000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    synchronized (Countdown.this) {
                        left = (int) Math.ceil(millisUntilFinished / 1000.0);
                        tick();
                    }
                }

                @Override
                public void onFinish() {
                    synchronized (Countdown.this) {
                        left = 0;
                        timer = null;
                        tick();
                    }
                }
            };
            timer.start();
        }

        synchronized void stop() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            left = 0;
            listener = null;
        }

        private void tick() {
            if (listener != null) {
                listener.onTick(left, phone);
            }
        }
    }
}
