/*
 * Defers ContentActivity.addTextItem as a Runnable.
 */
package com.belvinia.evnenia.activity;

import java.util.ArrayList;

/** On the UI thread: adds a paragraph to the content. */
class PostTextItemTask implements Runnable {
    private final ContentActivity activity;
    private final String text;
    private final ArrayList<ContentActivity.LinkSpan> linkTextArray;

    PostTextItemTask(ContentActivity activity, String text, ArrayList<ContentActivity.LinkSpan> linkTextArray) {
        this.activity = activity;
        this.text = text;
        this.linkTextArray = linkTextArray;
    }

    @Override
    public void run() {
        // The paragraph text and its link spans pass through as given.
        activity.addTextItem(text, linkTextArray);
    }
}
