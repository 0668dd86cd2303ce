package com.belvinia.evnenia.service;

import android.content.Context;

/**
 * The wait before another voice code may be asked for; works as AuthCodeTimer does.
 */
public final class VoiceAuthCodeTimer {

    private static final AuthCodeTimer.Countdown COUNTDOWN = new AuthCodeTimer.Countdown();

    private VoiceAuthCodeTimer() {
    }

    public static void setListener(AuthCodeTimer.TickListener listener) {
        COUNTDOWN.setListener(listener);
    }

    public static void start(Context context, String phone) {
        COUNTDOWN.start(phone);
    }

    /** Ends the countdown and lets go of the listener. */
    public static void stop(Context context) {
        COUNTDOWN.stop();
    }
}
