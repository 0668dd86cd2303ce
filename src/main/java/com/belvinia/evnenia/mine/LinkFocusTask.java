package com.belvinia.evnenia.mine;

/** A link post opens on the subject tags. Run after the keyboard has had time to hide. */
class LinkFocusTask implements Runnable {
    private final PublishActivity activity;

    LinkFocusTask(PublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.switchTab(1);
    }
}
