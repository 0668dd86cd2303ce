/*
 * Posts the link's content to the activity as items, in order: one text item, then its images,
 * then a video item when the link has a video URL.
 */
package com.belvinia.evnenia.activity;

import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.util.StringUtils;

import java.util.ArrayList;

/** Fills the content area from the link: its text, then its pictures, then its video. */
class DelayedLoadTask implements Runnable {
    private final ContentActivity activity;

    DelayedLoadTask(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Link link = activity.link;
        // Content wins over the summary; an empty content falls back to the summary, even when
        // that is empty too.
        String text = StringUtils.isNotEmpty(link.getContent()) ? link.getContent() : link.getSummary();
        activity.postAddTextItem(text, new ArrayList<ContentActivity.LinkSpan>());
        // A multi-picture link passes each listed URL twice. Otherwise a single img_url is passed
        // first, followed by the original URL, or by img_url again when there is no original.
        if (link.isMultigraph() && link.getMultigraphList() != null) {
            for (String url : link.getMultigraphList()) {
                activity.postAddImageItem(url, url, false, 0, 0);
            }
        } else if (StringUtils.isNotEmpty(link.getImg_url())) {
            String url = StringUtils.isNotEmpty(link.getOriginal_img_url()) ? link.getOriginal_img_url() : link.getImg_url();
            activity.postAddImageItem(link.getImg_url(), url, false, 0, 0);
        }
        if (StringUtils.isNotEmpty(link.getVideoUrl())) {
            activity.postAddVideoItem(link.getTitle());
        }
    }
}
