package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.SettingApi;
import com.belvinia.evnenia.entity.CategoryInfo;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.ScrollTag;
import com.belvinia.evnenia.mvp.presenter.LinkPresenter;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.util.manager.BrowseSettings;

import scrolltag.ScrollTagHelper;
import scrolltag.ScrollTagHelper.ScrollTagListener;

/**
 * Binds main-feed link rows on top of BaseLinkAdapter, choosing each row's background and divider
 * colors from its recommendation, additional, scroll-tag and highlight state. Rows whose scroll
 * tag has type 0 are passed to a ScrollTagHelper, which calls back onScrollTagsRead; that callback
 * sets every tag in the results to type 2 and rebinds, so those rows switch to the type 2 styling.
 * The row of the presenter's last link id shows an extra layout whose tap requests a longer list
 * refresh.
 */
public class MainLinkAdapter extends BaseLinkAdapter implements ScrollTagListener {

    private ScrollTagHelper scrollHelper;
    /**
     * Last positive index returned by updateComment; -1 until one is seen.
     */
    private int scrollIndex = -1;

    public MainLinkAdapter(Activity context, RecyclerView recyclerView, LinkPresenter presenter, CategoryInfo categoryInfo) {
        super(context, recyclerView, presenter);
        subject = categoryInfo.getSubject();
        scrollHelper = new ScrollTagHelper(this);
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout's own root layout parameters are not applied; the
        // holder is also stored as the view's tag.
        View v = LayoutInflater.from(activity).inflate(R.layout.main_list_item, null, false);
        MyLinkViewHolder viewHolder = new MyLinkViewHolder(v);
        v.setTag(viewHolder);
        return viewHolder;
    }

    private void triggerScrollTag(final Link link, MyLinkViewHolder viewHolder) {
        ScrollTag tag = link.getScrollTag();
        // Only tags of type 0 start the helper; after onScrollTagsRead sets types to 2 this call
        // no longer fires for those rows.
        if (scrollHelper != null && tag != null && tag.getType() == 0) {
            scrollHelper.showTag(viewHolder, tag.getIndex(), tag.getCount());
        }
    }

    @Override
    public void onBindLinkHolder(RecyclerView.ViewHolder holder, Link link, int position) {
        super.onBindLinkHolder(holder, link, position);
        final MyLinkViewHolder myViewHolder = (MyLinkViewHolder) holder;
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.aux_layout:
                        // Marks the first-read-more setting as 1 the first time it is found at 0,
                        // then sets the pull source and asks BrowseSettings for a long refresh.
                        if (SettingApi.getIntValue(activity, SettingApi.firstReadMore) == 0) {
                            SettingApi.setIntValue(activity, SettingApi.firstReadMore, 1);
                        }
                        presenter.setPullSource("观看更多");
                        BrowseSettings.getInstance().requestLongRefreshList();
                        break;
                    default:
                        break;
                }
            }
        };
        myViewHolder.auxLayout.setOnClickListener(listener);
        int resScrollIndex = myViewHolder.updateComment(link, position, SettingApi.getIntValue(activity, SettingApi.lastWatchId), presenter);
        // A result of 0 or less leaves the previous scrollIndex unchanged.
        if (resScrollIndex > 0)
            scrollIndex = resScrollIndex;
        myViewHolder.auxLayout.setVisibility(presenter.isLastLinkId(link.getId()) ? View.VISIBLE : View.GONE);
        myViewHolder.updateTime(TypeUtil.PageType.HOT);
        // Dividers are reset to gray on every bind because holders are recycled and some branches
        // below change them.
        myViewHolder.topDivider.setBackgroundResource(R.color.gray);
        myViewHolder.bottomDivider.setBackgroundResource(R.color.gray);
        // Branch order matters: a recommended, non-additional link is styled by its tag type, an
        // additional link gets the plain background, then highlight 1, then the default selector.
        if (link.isRecomment() && !link.isAdditional()) {
            ScrollTag tag = link.getScrollTag();
            if (tag != null) {
                int type = tag.getType();
                switch (type) {
                    case 0:
                        // Type 0: no row background, gray dividers, and the scroll tag is started.
                        myViewHolder.rootLayout.setBackground(null);
                        myViewHolder.topDivider.setBackgroundResource(R.color.gray);
                        myViewHolder.bottomDivider.setBackgroundResource(R.color.gray);
                        triggerScrollTag(link, myViewHolder);
                        break;
                    case 2:
                    // Types 2 and 3 share the background and lighter divider styling, including
                    // the related section.
                    case 3:
                        myViewHolder.rootLayout.setBackgroundResource(R.color.background);
                        myViewHolder.topDivider.setBackgroundResource(R.color.grayLine);
                        myViewHolder.bottomDivider.setBackgroundResource(R.color.grayLine);
                        myViewHolder.relatedLayout.setBackgroundResource(R.color.background);
                        myViewHolder.relatedPager.setBackgroundColor(activity.getResources().getColor(R.color.background));
                        break;
                    default:
                        // Any other tag type only changes the row background; dividers stay gray
                        // and the related section keeps what the holder last had.
                        myViewHolder.rootLayout.setBackgroundResource(R.color.listBg_gray);
                        break;
                }
            } else {
                myViewHolder.rootLayout.setBackgroundResource(R.color.commentGroupBg);
            }
        } else if (link.isAdditional()) {
            myViewHolder.rootLayout.setBackgroundResource(R.color.background);
            myViewHolder.topDivider.setBackgroundResource(R.color.grayLine);
            myViewHolder.bottomDivider.setBackgroundResource(R.color.grayLine);
            myViewHolder.relatedLayout.setBackgroundResource(R.color.background);
            myViewHolder.relatedPager.setBackgroundColor(activity.getResources().getColor(R.color.background));
        } else if (link.getHighlight() != null && link.getHighlight() == 1) {
            myViewHolder.rootLayout.setBackgroundResource(R.color.highlight_bg);
            myViewHolder.relatedLayout.setBackgroundResource(R.color.highlight_bg);
            myViewHolder.relatedPager.setBackgroundColor(activity.getResources().getColor(R.color.highlight_bg));
        } else {
            myViewHolder.rootLayout.setBackgroundResource(R.drawable.list_selector);
            myViewHolder.relatedLayout.setBackgroundResource(R.color.commentGroupBg);
            myViewHolder.relatedPager.setBackgroundColor(activity.getResources().getColor(R.color.commentGroupBg));
        }
        // Redraws the oval view after the row's state is updated.
        myViewHolder.getOvalView().invalidate();
    }

    @Override
    public String getChannel(Link link) {
        return link.getMainClickType();
    }

    @Override
    public String getSourcePage(Link link) {
        return link.getMainPageName();
    }

    public void resumeScrollTag() {
        if (scrollHelper != null && !scrollHelper.isRunning()) {
            scrollHelper.resume();
        }
    }

    @Override
    public void onScrollTagsRead() {
        // Walks the whole result list and marks every existing scroll tag as type 2, then rebinds
        // all rows so they leave the type 0 branch.
        for (int i = 0; i < getResults().size(); i++) {
            Link link = (Link) getResults().get(i);
            if (link.getScrollTag() != null)
                link.getScrollTag().setType(2);
        }
        notifyDataSetChanged();
    }
}
