package com.belvinia.evnenia.mine;

/** The toggle button switches to the picture panel (or closes it). Run after the keyboard has had time to hide. */
class ToggleTabTask implements Runnable {
    private final PublishActivity activity;

    ToggleTabTask(PublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.switchTab(0);
    }
}
