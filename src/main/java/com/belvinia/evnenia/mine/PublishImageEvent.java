package com.belvinia.evnenia.mine;

import android.widget.ImageView;

import com.belvinia.evnenia.view.img.ImageBoxBean;
import com.belvinia.evnenia.view.img.ImageBoxView;

/** A tap in PublishActivity's picture box: the add slot opens the picker, a picture its preview. */
class PublishImageEvent implements ImageBoxView.OnImageClickListener {
    private final PublishActivity activity;

    PublishImageEvent(PublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageClick(ImageBoxBean imageBoxBean, int position, ImageView target) {
        if (ImageBoxBean.noImages.equals(imageBoxBean.getPath())) {
            activity.openImageSelector();
        } else {
            activity.previewImage(position);
        }
    }
}
