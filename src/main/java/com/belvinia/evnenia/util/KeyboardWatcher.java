package com.belvinia.evnenia.util;

import androidx.fragment.app.FragmentActivity;

/**
 * Tells a listener when the soft keyboard of an activity's window shows or hides, from the
 * heights KeyboardUtils reports.
 */
public class KeyboardWatcher {

    public interface OnKeyboardListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }

    private final FragmentActivity activity;

    private KeyboardWatcher(FragmentActivity activity) {
        this.activity = activity;
    }

    public static KeyboardWatcher with(FragmentActivity activity) {
        return new KeyboardWatcher(activity);
    }

    public KeyboardWatcher setListener(OnKeyboardListener listener) {
        new KeyboardUtils(activity).attachKeyboardListener(activity, height -> {
            if (height > 0) {
                listener.onKeyboardShow();
            } else {
                listener.onKeyboardHide();
            }
        });
        return this;
    }
}
