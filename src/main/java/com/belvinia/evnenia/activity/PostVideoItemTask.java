package com.belvinia.evnenia.activity;

/** On the UI thread: adds the link's video player to the content. */
class PostVideoItemTask implements Runnable {
    private final ContentActivity activity;
    private final String title;

    PostVideoItemTask(ContentActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public void run() {
        activity.addVideoItem(title);
    }
}
