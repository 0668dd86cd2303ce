package com.belvinia.evnenia.view.listener;

import android.view.View;

/**
 * Opens the picture behind a thumbnail in a list: view is the thumbnail, url the picture.
 */
public interface ContentListener {
    void showImage(View view, String url);

    default void loadImage(View view, String url) {
        showImage(view, url);
    }
}
