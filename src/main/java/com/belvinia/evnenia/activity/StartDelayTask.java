package com.belvinia.evnenia.activity;

/** Shortly after the content screen (re)starts, its bar shows the link's current counts. */
class StartDelayTask implements Runnable {
    private final ContentActivity activity;

    StartDelayTask(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing() && activity.link != null) {
            activity.refreshStats();
        }
    }
}
