/*
 * Shows links for a section page and adjusts each row drawn by the base link adapter according to
 * the page type given at construction. On the followed-sections page, each row also gets a marker
 * based on the last watched id stored in settings. Opening comments stores the link in a static
 * field of the app class and starts the comment screen. It asks that screen to show the subject
 * only on the section-link page.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.api.SettingApi;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.mvp.presenter.LinkPresenter;
import com.belvinia.evnenia.util.TypeUtil;

import app.tracker.PageTracker;

public  class SectionLinkAdapter extends BaseLinkAdapter {

    private TypeUtil.PageType pageType;

    /**
     * Passed to each row's time and section display; the setter does not rebind, so a change
     * reaches only rows bound afterwards.
     */
    private boolean highlighted;

    public SectionLinkAdapter(Activity activity, RecyclerView recyclerView, LinkPresenter presenter, TypeUtil.PageType sortFilter) {
        super(activity, recyclerView, presenter);
        this.pageType = sortFilter;
    }

    @Override
    public void onBindLinkHolder(RecyclerView.ViewHolder holder, Link link, int position) {
        // Base binding runs first, and the tag, time and marker updates below are applied on top
        // of it.
        super.onBindLinkHolder(holder, link, position);
        LinkViewHolder linkViewHolder = (LinkViewHolder) holder;
        linkViewHolder.updateTagsForType(null,pageType);

        linkViewHolder.updateTimeAndSection(pageType,highlighted);

        //在我的关注页面，显示标记
        if (pageType == TypeUtil.PageType.SECTION_FOLLOW) {

            // Read from settings again on every bind of this page type.
            int lastId = SettingApi.getIntValue(activity, SettingApi.sectionLastWatchId);
            linkViewHolder.updateMarker(link, position, lastId, false);
        }
    }

    @Override
    public void openComments(Link link,boolean showKeyboard,String fromPage) {
        PageTracker.setSource(getChannel(link));

        // The link travels through this static field, not the intent, so the comment screen sees
        // whichever link was set here last.
        EvneNiaApp.currentLink = link;
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("isComment", showKeyboard);
        intent.putExtra("fromPage", fromPage);
        if (pageType == TypeUtil.PageType.SECTION_LINK) {
            intent.putExtra("isShowSubject", true);
        }
        activity.startActivity(intent);
    }


    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
