package com.belvinia.evnenia.mine;

/** A text post opens on the subject tags. Run after the keyboard has had time to hide. */
class TextFocusTask implements Runnable {
    private final PublishActivity activity;

    TextFocusTask(PublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.switchTab(1);
    }
}
