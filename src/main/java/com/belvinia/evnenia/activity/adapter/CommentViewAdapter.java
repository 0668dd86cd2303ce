/*
 * Renders a flat list of comments in a RecyclerView, one row per Comment, with MyViewHolder
 * holding each row's views. onBindViewHolder loads the avatar asynchronously and fills nick, time,
 * belong text, body and picture through bindCommentContent. It then sizes the header text views
 * from the screen width and the comment depth. One click listener per row routes taps by view id
 * to CommentApi votes, an image preview or CommentActivity. The link set through setLink is shared
 * by every row: it decides who counts as submitter and is handed to CommentActivity through
 * EvneNiaApp.currentLink.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder;
import com.belvinia.evnenia.api.CommentApi;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.CommentLineHeaderView;
import com.belvinia.evnenia.view.customfont.CTTextView;

import java.util.ArrayList;
import java.util.List;

public class CommentViewAdapter extends RecyclerView.Adapter<CommentViewAdapter.MyViewHolder> {
    private Context context;
    /**
     * Raw list of Comment objects, cast on read in onBindViewHolder. The constructor keeps the
     * caller's list reference, so later changes to that list show up here once the adapter is
     * notified.
     */
    private List comments;
    private CommentApi commentApi;
    private Bitmap defaultAvatar;
    /**
     * Link these comments belong to. It stays null until setLink is called, and while it is null
     * no comment author is marked as submitter.
     */
    public Link link;
    public ActivityImageLoader imageLoader;
    public Display display;

    /**
     * The context must be an Activity, because it is cast for ActivityImageLoader; any other
     * Context throws ClassCastException here.
     */
    public CommentViewAdapter(Context context, ArrayList arrayList, CommentApi commentApi) {
        this.context = context;
        this.comments = arrayList;
        this.commentApi = commentApi;
        this.imageLoader = new ActivityImageLoader((Activity) context);
        this.display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // A decoding failure is swallowed and leaves defaultAvatar null, so rows without an avatar
        // URL then get a null bitmap.
        try {
            this.defaultAvatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.comment_default_avatar);
        } catch (Throwable th) {
        }
    }

    /**
     * Fills the text and picture views of one row from the comment. The time label gets text only
     * when the creation time is positive, and the picture shows only for a non-empty picture URL.
     * The body is hidden when bindCommentText leaves it empty.
     */
    private void bindCommentContent(Comment comment, CTTextView nickView, CTTextView timeView, CTTextView belongView, CTTextView contentView, ImageView pictureView) {
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        User user = comment.getUser();
        String nick = "";
        if (user != null) {
            nick = user.getNick();
        }
        // Nick width shrinks by 20 dp per depth level: depth 0 gives 165 dp and depth 2 gives 125
        // dp. onBindViewHolder later replaces this with its own max width.
        nickView.setMaxWidth(UiUtils.dpToPxWithApp((float) ((((6 - comment.getDepth()) * 20) + 45))));
        nickView.setText(nick);
        String timeText = "";
        long created_time = comment.getCreated_time();
        // Zero or negative times leave the label empty. Positive values are divided by 1000 before
        // formatting.
        if (created_time > 0) {
            timeText = timeText + StringUtils.formatRelativeTime(created_time / 1000, this.context);
        }
        SpannableString spannableString = new SpannableString(timeText);
        // With an empty time text the span covers zero characters.
        spannableString.setSpan(new TextAppearanceSpan(this.context, R.style.font_comment_list_time), 0, timeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeView.setText(spannableString);
        belongView.setText(comment.getBelong());
        belongView.setVisibility(TextUtils.isEmpty(comment.getBelong()) ? View.GONE : View.VISIBLE);
        StringUtils.bindCommentText(this.context, comment, contentView, true);
        CharSequence text = contentView.getText();
        contentView.setVisibility((text == null || TextUtils.isEmpty(text.toString())) ? View.GONE : View.VISIBLE);
        StringUtils.setSmallTextSize(this.context, contentView, 17.0f);
        if (TextUtils.isEmpty(comment.getPictureUrl())) {
            pictureView.setVisibility(View.GONE);
            return;
        }
        pictureView.setVisibility(View.VISIBLE);
        // Loads asynchronously into the view made visible just above.
        this.imageLoader.loadImage(comment.getPictureUrl(), pictureView);
    }

    @Override
    public int getItemCount() {
        return this.comments.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        ImageView pictureView = myViewHolder.pictureView;
        ImageView iconView = myViewHolder.iconView;
        // Each position must hold a Comment; any other type throws ClassCastException.
        final Comment comment = (Comment) this.comments.get(position);
        final User user = comment.getUser();
        if (user == null || TextUtils.isEmpty(user.getImg_url())) {
            // Clearing avatarUrl makes a load still pending from an earlier binding of this
            // recycled holder discard its bitmap.
            myViewHolder.avatarUrl = null;
            myViewHolder.headerView.setBitmap(this.defaultAvatar);
        } else {
            final String imgUrl = user.getImg_url();
            myViewHolder.avatarUrl = imgUrl;
            this.imageLoader.loadBitmap(imgUrl, bitmap -> {
                // The callback can arrive after the holder was rebound to another comment.
                // Comparing the URL it was started for with the holder's current avatarUrl drops
                // such stale bitmaps.
                if (imgUrl.equals(myViewHolder.avatarUrl)) {
                    myViewHolder.headerView.setBitmap(bitmap);
                }
            });
        }
        // The author counts as submitter only when a link is set and both the jid comparison and
        // equals match the link's submitted user.
        boolean isSubmitter = user != null && this.link != null && user.getJid() == this.link.getSubmitted_user().getJid() && user.equals(this.link.getSubmitted_user());
        myViewHolder.headerView.bind(UiUtils.dpToPx(this.context, 29.0f), comment, isSubmitter);
        bindCommentContent(comment, myViewHolder.nickView, myViewHolder.timeView, myViewHolder.belongView, myViewHolder.contentView, pictureView);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tappable view of the row shares this listener, and the view id picks the
                // action.
                switch (view.getId()) {
                    case R.id.down_button:
                        // A down vote passes -1 and an up vote passes 1, each with its own request
                        // code.
                        CommentViewAdapter.this.commentApi.voteComment(402, comment, user, -1);
                        return;
                    case R.id.upButton:
                        CommentViewAdapter.this.commentApi.voteComment(401, comment, user, 1);
                        return;
                    case R.id.reply_layout:
                    case R.id.first_text:
                        // Comments whose action is 2 do not open the detail page.
                        if (comment.getAction() != 2) {
                            CommentViewAdapter.this.link.updateCtTrackerInfo(0, "34", "\u6bcf\u5468\u8bc4\u8bba");
                            // The link is handed over through EvneNiaApp.currentLink. The intent
                            // carries the comment and its id as fixedPositionCommentId.
                            EvneNiaApp.currentLink = CommentViewAdapter.this.link;
                            Intent intent = new Intent(CommentViewAdapter.this.context, CommentActivity.class);
                            intent.putExtra("fixedPositionCommentId", comment.getId());
                            intent.putExtra("comment", comment);
                            intent.putExtra("fromPage", "\u6bcf\u5468\u8bc4\u8bba");
                            intent.putExtra("isComment", true);
                            CommentViewAdapter.this.context.startActivity(intent);
                            return;
                        }
                        return;
                    case R.id.picture_view:
                        if (!TextUtils.isEmpty(comment.getPictureUrl())) {
                            CommentViewAdapter.this.imageLoader.previewImage(comment.getPictureUrl());
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        };
        myViewHolder.upsView.setText(StringUtils.formatCount(comment.getUps()));
        myViewHolder.downsView.setText(StringUtils.formatCount(comment.getDowns()));
        // An is_vote of 1 highlights the up icon and -1 highlights the down icon. Any other value
        // shows both icons in their normal state.
        if (comment.is_vote() == 1) {
            myViewHolder.upsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_up_voted, 0, 0, 0);
        } else {
            myViewHolder.upsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_up_normal, 0, 0, 0);
        }
        if (comment.is_vote() == -1) {
            myViewHolder.downsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_down_voted, 0, 0, 0);
        } else {
            myViewHolder.downsView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_down_normal, 0, 0, 0);
        }
        myViewHolder.contentView.setOnClickListener(clickListener);
        myViewHolder.upButton.setOnClickListener(clickListener);
        myViewHolder.downButton.setOnClickListener(clickListener);
        pictureView.setOnClickListener(clickListener);
        myViewHolder.replyLayout.setOnClickListener(clickListener);
        myViewHolder.headerView.bind(UiUtils.dpToPx(this.context, 29.0f), comment, isSubmitter);
        Point point = new Point();
        this.display.getSize(point);
        // This is the room left for the header texts: screen width minus 20 dp per depth level
        // minus 100 dp. On a 1080 px wide screen at density 3 with depth 2, it is 1080 - 120 - 300
        // = 660 px.
        int headerWidth = (point.x - (comment.getDepth() * UiUtils.dpToPxWithApp(20.0f))) - UiUtils.dpToPxWithApp(100.0f);
        LinearLayout.LayoutParams timeParams = (LinearLayout.LayoutParams) myViewHolder.timeView.getLayoutParams();
        LinearLayout.LayoutParams nickParams = (LinearLayout.LayoutParams) myViewHolder.nickView.getLayoutParams();
        LinearLayout.LayoutParams belongParams = (LinearLayout.LayoutParams) myViewHolder.belongView.getLayoutParams();
        // If that room is smaller than the three views' layout widths combined, time gets half of
        // it and nick and belong a quarter each (330, 165 and 165 px in the example). Otherwise
        // each view is capped at 150 dp.
        if (headerWidth < ((timeParams.width + nickParams.width) + belongParams.width)) {
            myViewHolder.timeView.setMaxWidth(headerWidth / 2);
            myViewHolder.nickView.setMaxWidth(headerWidth / 4);
            myViewHolder.belongView.setMaxWidth(headerWidth / 4);
        } else {
            myViewHolder.timeView.setMaxWidth(UiUtils.dpToPxWithApp(150.0f));
            myViewHolder.nickView.setMaxWidth(UiUtils.dpToPxWithApp(150.0f));
            myViewHolder.belongView.setMaxWidth(UiUtils.dpToPxWithApp(150.0f));
        }
        // Icon type 0 hides the badge. Types 1 and 2 pick specific badges, and any other non-zero
        // type gets the default badge.
        iconView.setVisibility(comment.getIconType() == 0 ? View.GONE : View.VISIBLE);
        if (comment.getIconType() != 0) {
            int iconRes = R.drawable.comment_badge_default;
            if (comment.getIconType() == 1) {
                iconRes = R.drawable.comment_badge_hot;
            } else if (comment.getIconType() == 2) {
                iconRes = R.drawable.comment_badge_top;
            }
            iconView.setImageResource(iconRes);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent without attaching, so the RecyclerView adds the row itself.
        return new MyViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_comment_view_layout, viewGroup, false));
    }

    /**
     * Needs to be called before rows are bound or replied to. Binding reads the link for the
     * submitter check, and a reply tap calls into it and hands it to CommentActivity.
     */
    public void setLink(Link link) {
        this.link = link;
    }

    /**
     * Looks up each row view once, when the holder is created, through
     * FoldableViewHolder.findCachedView. Field initializers run after super(view), so the view is
     * already set.
     */
    public class MyViewHolder extends FoldableViewHolder {
        LinearLayout downButton = ((LinearLayout) findCachedView(R.id.down_button));
        CTTextView downsView = ((CTTextView) findCachedView(R.id.down_view));
        RelativeLayout replyLayout = ((RelativeLayout) findCachedView(R.id.reply_layout));
        private CommentLineHeaderView headerView = ((CommentLineHeaderView) findCachedView(R.id.comment_header_view));
        ImageView iconView = ((ImageView) findCachedView(R.id.iconView));
        CTTextView belongView = ((CTTextView) findCachedView(R.id.belong_view));
        CTTextView contentView = ((CTTextView) findCachedView(R.id.first_text));
        CTTextView nickView = ((CTTextView) findCachedView(R.id.nick_name_text));
        ImageView pictureView = ((ImageView) findCachedView(R.id.picture_view));
        CTTextView timeView = ((CTTextView) findCachedView(R.id.tvLinkCreatedTime));
        LinearLayout upButton = ((LinearLayout) findCachedView(R.id.upButton));
        CTTextView upsView = ((CTTextView) findCachedView(R.id.iv_up));
        /**
         * URL of the avatar last requested for this holder, or null when the default avatar is
         * shown. The load callback checks it to drop stale results.
         */
        String avatarUrl;

        public MyViewHolder(View view) {
            super(view);
        }
    }
}
