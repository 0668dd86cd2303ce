/*
 * Shows a list of credit-change notices, each with a date header, avatar, text, time and signed
 * amount. getMessage reads from the list given to the constructor. bindDataViewHolder compares
 * each notice's time with the one before it to decide whether the date header shows. Tapping the
 * avatar opens the notice user's profile with the stored source page.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.PersonCenterActivity;
import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder;
import com.belvinia.evnenia.entity.NoticeMessage;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.customfont.CTTextView;

import java.util.ArrayList;

public class BillsAdapter extends GetMoreAdapter {

    private ArrayList notices;
    private Activity activity2;
    private LayoutInflater inflater;

    public BillsAdapter(Activity activity, ArrayList notices, RecyclerView recyclerView,String sourcePage) {
        super(activity, recyclerView);
        this.activity2 = activity;
        this.notices = notices;
        // Stored in the inherited fromPage field and passed to PersonCenterActivity when an avatar
        // is tapped.
        this.fromPage=sourcePage;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getDataCount() {
        return notices == null ? 0 : notices.size();
    }


    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NoticeMessage notice = getMessage(position);
        if (notice == null) {
            return;
        }
        BillsAdapter.BillsViewHolder viewHolder = (BillsAdapter.BillsViewHolder) holder;

        // Both times are createTime divided by 1000, and the first row uses 0 as the previous
        // time. The date view is hidden when formatDateOnly returns an empty string.
        long timeStamp = notice.getCreateTime() / 1000;
        long preTimeStamp = position == 0 ? 0 : getMessage(position - 1).getCreateTime() / 1000;
        viewHolder.dateView.setText(StringUtils.formatDateOnly(timeStamp, preTimeStamp, position, activity2));
        viewHolder.dateView.setVisibility(TextUtils.isEmpty(StringUtils.formatDateOnly(timeStamp, preTimeStamp, position, activity2)) ? View.GONE : View.VISIBLE);
        viewHolder.contentView.setText(notice.getContent());
        viewHolder.timeView.setText(StringUtils.formatShortTime(timeStamp));
        // A positive change picks got_credit and blue text; zero or a negative change picks
        // spend_credit and dark text. For example, a change of 5 formats got_credit with 5.
        String changeText = String.format(activity2.getString(notice.getChange()>0?R.string.got_credit:R.string.spend_credit), notice.getChange());

        viewHolder.changeView.setText(changeText);
        viewHolder.changeView.setTextColor(notice.getChange()>0?0xFF5D83CE:0xFF333333);
        imageLoader.loadImageResized(notice.getImgUrl(), viewHolder.avatarView, UiUtils.dpToPx(activity2, 35));
        viewHolder.avatarView.setOnClickListener(v -> {
            // Avatar taps on notices without a user do nothing.
            if(notice.getUser()!=null){
                PersonCenterActivity.launch(activity2,notice.getUser(),fromPage);
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new BillsAdapter.BillsViewHolder(inflater.inflate(R.layout.bills_item_layout, parent, false));
    }

    static class BillsViewHolder extends FoldableViewHolder {
        View itemView;
        CTTextView dateView;
        ImageView avatarView;
        CTTextView contentView;
        CTTextView timeView;
        CTTextView changeView;

        public BillsViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            dateView = (CTTextView) findCachedView(R.id.bill_date);
            avatarView = (ImageView) findCachedView(R.id.more_button);
            contentView = (CTTextView) findCachedView(R.id.msg_label);
            timeView = (CTTextView) findCachedView(R.id.time_label);
            changeView = (CTTextView) findCachedView(R.id.bill_item);
        }
    }


    public NoticeMessage getMessage(int position) {
        // Returns null when the position is at or past the end of the list.
        return position < getDataCount() ? (NoticeMessage) notices.get(position) : null;
    }

}
