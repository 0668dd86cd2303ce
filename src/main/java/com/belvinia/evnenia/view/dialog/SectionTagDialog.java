/*
 * Bottom-anchored dialog for choosing a section tag for a post, or for a comment when one is
 * given. onCreate reads a JSON string from UserApi.getSectionTagJson, parses its "data" array into
 * SectionTag objects with Gson, and shows them in a horizontal RecyclerView. Tag taps, the action
 * bar and the back button all report to SectionTagListener. setLinkAndComment supplies the link
 * and comment. updateViews then switches the header texts, the icon and the empty view between
 * post mode and comment mode. It can run before or after onCreate, but changes nothing until the
 * views exist.
 */
package com.belvinia.evnenia.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.SectionTag;
import com.belvinia.evnenia.util.ActivityImageLoader;

import toolkit.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionTagDialog extends Dialog {

    private Context context;
    private List<SectionTag> tags = new ArrayList<>();

    public SectionTagDialog(Context context) {
        super(context, R.style.dialogTransparent);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Must be set before any tag, action bar or back-button tap, because those handlers call it
     * directly.
     */
    private SectionTagListener listener;
    // 区分内容和评论的Dialog
    private TextView secondaryText, primaryText;
    private ImageView icon;
    private RecyclerView tagList;
    private LinearLayout emptyView;

    /**
     * emptyView stays null until onCreate, so a call made before the dialog is shown only keeps
     * the data. Later, a non-null comment selects comment mode and a null comment selects post
     * mode.
     */
    private void updateViews() {
        if (emptyView != null) {
            if (comment != null) {
                emptyView.setVisibility(View.GONE);
                secondaryText.setText(R.string.content_comment_classify);
                primaryText.setText(R.string.classify_this_comment);
                icon.setImageResource(R.drawable.ic_sectiontag_comment_normal);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                primaryText.setText(R.string.classify_this_post);
                secondaryText.setText(R.string.content_classify);
                icon.setImageResource(R.drawable.ic_sectiontag_normal);
            }
            // Rows are rebound only when tags exist; this matters because the label of tag "1"
            // depends on the current link.
            if (tags.size() > 0) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setListener(SectionTagListener listener) {
        this.listener = listener;
    }

    public interface SectionTagListener {
        void onTagClick(SectionTag tag, int position);

        void onBackClick();

        void onCommentClick(Comment comment);

    }

    private SectionTagAdapter adapter;

    class SectionTagAdapter extends RecyclerView.Adapter {


        public void bindTag(final SectionTagViewHolder holder, final int position) {
            final SectionTag tag = tags.get(position);
            // A new loader is created for each bind, and the context must be an Activity for this
            // cast to succeed.
            ActivityImageLoader imageLoader = new ActivityImageLoader((Activity) context);
            imageLoader.loadTransformedImage(tag.getImgUrl(), holder.icon);

            //如果是求投喂类型的，根据link的tag判断是否开启投喂
            if (tag.getId().equals("1")) {
                // link must already be set when tag "1" is bound. If its tag is empty or anything
                // other than "1", the no_long_text_free_send label is shown; need_feed is shown
                // only when the tag equals "1".
                if (TextUtils.isEmpty(link.getTag()) || !link.getTag().equals("1")) {
                    holder.title.setText(context.getResources().getString(R.string.no_long_text_free_send));
                } else {
                    holder.title.setText(context.getResources().getString(R.string.need_feed));
                }
            } else {
                holder.title.setText(tag.getName());
            }
            holder.container.setOnClickListener(view -> {
                // Reports the tag together with the position it had when this row was bound.
                listener.onTagClick(tag, position);
            });
        }

        @Override
        public SectionTagAdapter.SectionTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_section_tag, parent, false);
            return new SectionTagViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return tags.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindTag((SectionTagViewHolder) holder, position);
        }

        class SectionTagViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView title;
            LinearLayout container;

            public SectionTagViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
                title = itemView.findViewById(R.id.name);
                container = itemView.findViewById(R.id.container);
            }
        }
    }

    private Link link;
    private Comment comment;

    /**
     * Both values are stored before the refresh. Passing a null comment selects post mode.
     */
    public void setLinkAndComment(Link link, Comment comment) {
        this.link = link;
        this.comment = comment;
        updateViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        ViewGroup contentView = (ViewGroup) this.getLayoutInflater().inflate(R.layout.dialog_sectiontag_list, null);
        new UserApi(context);
        // A null or empty result leaves tags empty. A JSONException is printed and also leaves
        // tags empty.
        String result = UserApi.getSectionTagJson(context);
        if (!TextUtils.isEmpty(result)) {
            JSONObject json;
            try {
                json = new JSONObject(result);
                // optString returns an empty string when "data" is missing, and Gson then yields
                // null, which the null check skips.
                List<SectionTag> toutiao = new Gson().fromJson(json.optString("data"), new TypeToken<List<SectionTag>>() {
                }.getType());

                if (toutiao != null) {
                    tags.addAll(toutiao);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        adapter = new SectionTagAdapter();
        tagList = contentView.findViewById(R.id.rv_section_tags);
        emptyView = contentView.findViewById(R.id.ll_empty_view);
        // Horizontal layout without reversed order, so tags run left to right in list order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);

        tagList.setLayoutManager(layoutManager);
        tagList.setAdapter(adapter);

        // setContentView must come before the findViewById calls below, because those search the
        // dialog window, which is empty until content is set.
        setContentView(contentView, new ViewGroup.LayoutParams(ScreenUtils.getMinScreenSize(context), ViewGroup.LayoutParams.WRAP_CONTENT));
        secondaryText = findViewById(R.id.secondary_text);
        primaryText = findViewById(R.id.primary_text);
        icon = findViewById(R.id.section_tag_icon);
        findViewById(R.id.actionBar).setOnClickListener(v -> {
            // Passes the current comment, which is null in post mode.
            listener.onCommentClick(comment);
        });
        findViewById(R.id.back_imagebutton).setOnClickListener(v -> listener.onBackClick());
        // Applies the mode from any earlier setLinkAndComment now that the views exist.
        updateViews();
    }
}
