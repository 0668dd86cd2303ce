package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.mvp.presenter.LinkPresenter;
import com.belvinia.evnenia.util.StringUtils;

import java.util.HashMap;

/**
 * Shows the read-later list built on BaseLinkAdapter, adding unread styling, date group labels and
 * a remaining-time label to each row. Read state comes from the link's own flag or from the
 * app-wide id map EvneNiaApp.readLaterIds, which openComments and openLink add to. Each row
 * compares its save time with the row above to decide whether to show a date label.
 */
public class LaterAdapter extends BaseLinkAdapter {

    /**
     * Same map instance as EvneNiaApp.readLaterIds, so ids added through EvneNiaApp.addReadLaterId
     * are seen here on the next bind.
     */
    private HashMap readIds;

    public LaterAdapter(Activity context, RecyclerView listView, LinkPresenter presenter) {
        super(context, listView, presenter);
        readIds = EvneNiaApp.readLaterIds;
    }

    @Override
    public void onBindLinkHolder(RecyclerView.ViewHolder holder, Link link, int position) {
        super.onBindLinkHolder(holder, link, position);
        LinkViewHolder linkHolder = (LinkViewHolder) holder;
        String title = link.getTitle();
        SpannableString s = new SpannableString(title);
        boolean hasRead = link.isHas_read();
        // Unread styling only when the link is not flagged read and its id, as a string, is not in
        // the map; an empty map counts as no ids read.
        if (!hasRead && (readIds.size() <= 0 || !readIds.containsKey("" + link.getId()))) {
            s.setSpan(new TextAppearanceSpan(activity, R.style.listTitleStyle),
                    0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            s.setSpan(new TextAppearanceSpan(activity, R.style.hasReaderListStyle),
                    0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        linkHolder.titleLabel.setText(s);
        long current = link.getSeeLaterCreateTime() / 1000;
        // Times are divided by 1000 before comparison; the first row uses 0 as the previous value
        // since it has no row above.
        long last = position == 0 ? 0 : getLink(position - 1).getSeeLaterCreateTime() / 1000;
        linkHolder.moreCommentsLabel.setText(StringUtils.formatDateOnly(current, last, position, activity));
        // The label container is hidden whenever the formatter returns an empty string for this
        // pair of times.
        linkHolder.commentsLayout.setVisibility(TextUtils.isEmpty(StringUtils.formatDateOnly(current, last, position, activity)) ? View.GONE : View.VISIBLE);
        // Expiry time, also divided by 1000, feeds the remaining-time text.
        long seeLaterOutTime = getLink(position).getSeeLaterOutTime();
        linkHolder.timeLabel.setText(StringUtils.formatExpiryRemaining(activity, seeLaterOutTime / 1000));
    }

    @Override
    public String getChannel(Link link) {
        // Every row uses the presenter's source type as its channel, whatever the link holds.
        return presenter.getSourceType();
    }

    @Override
    public void openComments(Link link, boolean hasRead, String channel) {
        super.openComments(link, hasRead, channel);
        // Records the id only when the row was unread; opening the link itself below records it
        // every time.
        if (!hasRead) {
            EvneNiaApp.addReadLaterId(String.valueOf(link.getId()));
        }
    }

    @Override
    public void openLink(String category, Link link) {
        super.openLink(category, link);
        EvneNiaApp.addReadLaterId(String.valueOf(link.getId()));
    }
}
