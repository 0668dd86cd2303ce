package com.belvinia.evnenia.mine;

/** The subject button switches to the subject tags (or closes them). Run after the keyboard has had time to hide. */
class SubjectTabTask implements Runnable {
    private final PublishActivity activity;

    SubjectTabTask(PublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.switchTab(1);
    }
}
