package com.belvinia.evnenia.mine;

import com.belvinia.evnenia.view.img.ImageBoxView;

/** A picture removed from PublishActivity's picture box leaves the chosen pictures and the count. */
class PublishSizeChangeEvent implements ImageBoxView.OnImageRemoveListener {
    private final PublishActivity activity;

    PublishSizeChangeEvent(PublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageRemoved(String path, int position) {
        activity.selectedImages.remove(path);
        activity.updateImageCount();
    }
}
