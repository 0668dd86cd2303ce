package com.belvinia.evnenia.mine;

/** The topic button switches to the topic tags (or closes them). Run after the keyboard has had time to hide. */
class TopicTabTask implements Runnable {
    private final PublishActivity activity;

    TopicTabTask(PublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.switchTab(2);
    }
}
