package com.belvinia.evnenia.view.callback;

import com.belvinia.evnenia.entity.Link;

/**
 * Results of publishing a link from the older publish screen.
 */
public interface PublishCallback {
    void onPublishSuccess(Link link);

    void onPublishFailed(String message);

    /** The images were uploaded (success) or the upload failed. */
    void onImageUploaded(boolean success);

    void onTopicsLoaded();
}
