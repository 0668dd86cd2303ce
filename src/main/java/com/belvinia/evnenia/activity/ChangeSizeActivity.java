/*
 * Shows a sample post and its first comment so the user can pick a reading text size with a
 * SeekBar, and saves the choice through UserApi. onCreate runs initViews, which registers this
 * activity as the listener of both a link-detail request and a comments request for one fixed link
 * id. It also applies the stored size and positions the bar. Replies arrive in
 * onReturnSucceedResult, which picks bindLinkInfo or bindComment by request type. finish reports a
 * close statistic.
 */
package com.belvinia.evnenia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.CommentApi;
import com.belvinia.evnenia.api.LinkApi;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.belvinia.evnenia.view.customfont.CheckBox;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 修改字体大小界面
 */
public class ChangeSizeActivity extends BaseActivity implements ResultCallback {
    // custom views
    private TitleView titleView;
    private ImageView linkImage;
    private CTTextView titleText;
    private ImageView userAvatar;
    private CTTextView nickText;
    private CTTextView upsText;
    private CTTextView dateText;
    private CTTextView commentsCountText;
    private CheckBox savedCheckBox;

    private ImageView commentAvatar;
    private CTTextView commentAuthorText;
    private CTTextView commentTime;
    private CTTextView commentUpsText;
    private CTTextView commentDownsText;
    private CTTextView commentContent;

    private SeekBar sizeSeekBar;

    // data
    private LinkApi linkApi;
    /**
     * Tag for the link-detail request; onReturnSucceedResult treats every other request type as
     * the comments reply.
     */
    private int linkRequestType = 0;
    private CommentApi commentApi;
    private int commentsRequestType = 1;
    private Link link;
    /**
     * Persists the chosen size while the bar moves and sends the close statistic in finish, so it
     * must exist before either can run.
     */
    private UserApi fontSizeSettings;

    /**
     * Value passed to sendTextSizeStat in finish; no shown code changes it.
     */
    private int closeAction = 2;

    /**
     * Current size in sp; 15 is the base that progress steps are added to, replaced by the stored
     * value in initViews.
     */
    private float textSize = 15f;

    /**
     * Stays true until the first touch, so the setProgress call at the end of initViews, which
     * also fires onProgressChanged, does not write the size back; once cleared it is never set
     * true again.
     */
    private boolean ignoreProgress = true;

    private void initViews() {
        fontSizeSettings = new UserApi(this);

        linkApi = new LinkApi(this);
        linkApi.setListener(this);

        titleView = findViewById(R.id.actionbar);
        // title bar
        titleView.getLeftImg().setOnClickListener(v -> finish());

        linkImage = findViewById(R.id.link_image);
        titleText = findViewById(R.id.link_title);
        userAvatar = findViewById(R.id.user_avatar);
        nickText = findViewById(R.id.nick);
        dateText = findViewById(R.id.date_subject);
        upsText = findViewById(R.id.ups);
        commentsCountText = findViewById(R.id.comments_count);
        savedCheckBox = findViewById(R.id.saved);
        sizeSeekBar = findViewById(R.id.size_seekbar);


        commentAvatar = findViewById(R.id.comment_avatar);
        commentAuthorText = findViewById(R.id.comment_author);
        commentTime = findViewById(R.id.comment_time);
        commentUpsText = findViewById(R.id.comment_ups);
        commentDownsText = findViewById(R.id.comment_downs);
        commentContent = findViewById(R.id.comment_content);

        // Read before the listener and setProgress below, which both depend on it.
        textSize = UserApi.getTextSize(this);


        link = new Link();
        // Fixed sample link whose detail and comments fill the preview.
        link.setId(18577621);
        linkApi.loadLinkDetail(linkRequestType, link);

        commentApi = new CommentApi(this);
        commentApi.setListener(this);
        commentApi.loadLinkComments(commentsRequestType, false, link, false, -1);

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // not used

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Only a real touch enables size updates.
                ignoreProgress = false;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //回调方法会在刚设置progress时执行
                if (ignoreProgress) {

                    return;
                }

                // every 10 progress steps add 1 to the base text size of 15
                int sizeStep = progress * 7 / 70;
                textSize = 15 + sizeStep;
                fontSizeSettings.setTextSize(ChangeSizeActivity.this, textSize);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                // Comment body stays one sp smaller than the title.
                commentContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 1);
            }
        });

        // Applies the stored size before any touch, since onProgressChanged ignores the
        // programmatic setProgress.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        commentContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 1);

        // Inverse of the mapping above; the cast covers only (textSize - 15), so 18.5 becomes 3
        // and progress 30, and a saved size of 18 reopens at 30, not 35.
        sizeSeekBar.setProgress(((int) (textSize - 15) * 70 / 7));

    }

    /**
     * Fills the header from link, which the detail request is expected to have filled; the avatar
     * and nick are skipped when there is no submitting user.
     */
    private void bindLinkInfo() {
        // user avatar
        final User user = link.getSubmitted_user();
        if (user != null) {
            if (!TextUtils.isEmpty(user.getImg_url())) {
                new ActivityImageLoader(this).loadPlainImage(user.getImg_url(), userAvatar);
            }
        }

        if (user != null) {
            String nick = user.getNick();
            if (TextUtils.isEmpty(nick)) {
                // Falls back to the jid when the nick is empty.
                nick = user.getJid();
            }

            nickText.setText(nick);
        }


        // title
        bindTitle();
        //date and subject
        bindDateSubject();

        // link image
        if (!TextUtils.isEmpty(link.getImg_url())) {
            new ActivityImageLoader(this).loadImage(link.getImg_url(), linkImage);
        }

        // ups
        Drawable upsDrawable;
        if (link.isHas_uped()) {
            upsDrawable = getResources().getDrawable(R.drawable.checkbox_post_ups_checked);
        } else {
            upsDrawable = getResources().getDrawable(R.drawable.checkbox_post_ups);
        }

        // setCompoundDrawables, unlike the intrinsic-bounds variant, needs explicit bounds;
        // starting at 2,2 with the minimum size as right/bottom draws the icon slightly smaller
        // than its full size.
        upsDrawable.setBounds(2, 2, upsDrawable.getMinimumWidth(), upsDrawable.getMinimumHeight());
        upsText.setCompoundDrawables(upsDrawable, null, null, null);
        upsText.setText(StringUtils.formatCount(link.getUps()));


        // collect
        savedCheckBox.setChecked(link.isHas_saved());

        // comment count
        if (link.getComments_count() != 0) {
            String cc = StringUtils.formatCount(link.getComments_count());
            // Locale.ROOT keeps lowercasing independent of the device language; a count of zero
            // shows empty text instead.
            cc = cc.toLowerCase(Locale.ROOT);
            commentsCountText.setText(cc);
        } else {
            commentsCountText.setText("");
        }
    }

    private void bindComment() {
        // Reads the first comment held on link, not the reply list, so it needs link's comment
        // list to be non-empty.
        Comment comment = link.getComments().get(0);

        User user = comment.getUser();
        if (user != null) {
            if (!TextUtils.isEmpty(user.getImg_url())) {
                new ActivityImageLoader(this).loadPlainImage(user.getImg_url(), commentAvatar);
            }
        }

        // ups & downs
        commentUpsText.setText(StringUtils.formatCount(comment.getUps()));
        commentDownsText.setText(StringUtils.formatCount(comment.getDowns()));

        // is_vote 1 marks an upvote and -1 a downvote; any other value shows both icons
        // unselected.
        if (comment.is_vote() == 1) {
            commentUpsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_upvote, 0, 0, 0);
        } else {
            commentUpsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unvote, 0, 0, 0);
        }

        if (comment.is_vote() == -1) {
            commentDownsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_downvote, 0, 0, 0);
        } else {
            commentDownsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_un_downvote, 0, 0, 0);
        }

        String nickName = "", connent = "";
        if (user != null) {
            nickName = user.getNick();
        }

        // Content falls back to getCommentContent, then to an empty string.
        connent = comment.getContent();
        if (TextUtils.isEmpty(connent)) {
            connent = comment.getCommentContent();
        }

        if (TextUtils.isEmpty(connent)) {
            connent = "";

        }

        long time = comment.getCreated_time();
        String timeText = "";
        if (time > 0) {
            // The four spaces separate the time from the author; the timestamp is divided by 1000
            // before formatting, and a non-positive time leaves it blank.
            timeText += "    " + StringUtils.formatRelativeTime(time / 1000, this);
        }

        commentAuthorText.setText(nickName);

        SpannableString timeStr = new SpannableString(timeText);
        TextAppearanceSpan stripth_timeStr = new TextAppearanceSpan(this, R.style.sub_text_size);
        // Styles the whole time string; for an empty string the span covers 0 to 0.
        timeStr.setSpan(stripth_timeStr, 0, timeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        commentTime.setText(timeStr);
        commentContent.setText(connent);


        // Action 2 gets the hot-comment colour.
        if (comment.getAction() == 2) {
            commentContent.setTextColor(getResources().getColor(R.color.hot_comment_color));
        } else {
            commentContent.setTextColor(getResources().getColor(R.color.selector_text_color));
        }
    }

    private void bindDateSubject() {
        long time = link.getCreated_time();
        String dateText = "";
        if (time > 0) {
            // Relative time plus the created-time suffix; empty when the link has no positive
            // time.
            dateText = StringUtils.formatRelativeTime(time / 1000, this) + getString(R.string.created_time);
        }

        // Subject name comes from the app-wide cache keyed by subject id, with the literal as the
        // default when it is not cached.
        Subject subject = EvneNiaApp.sparseCache.get(link.getSubject_id());
        String subjectName = "42区";
        if (subject != null) {
            subjectName = subject.getName_cn();
        }

        String dateLine = dateText + "  " + subjectName;
        if (!TextUtils.isEmpty(dateLine)) {
            this.dateText.setText(dateLine);
        }

    }

    private void bindTitle() {
        titleText.setText("");

        String titleStr = link.getTitle();
        // Whole title gets the title text appearance; the text is cleared first so the old value
        // is replaced.
        SpannableString sp = new SpannableString(titleStr);
        TextAppearanceSpan appearance = new TextAppearanceSpan(this, R.style.titletTextSize);
        sp.setSpan(appearance, 0, titleStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleText.setText(sp);
    }

    public static void launch(Context from) {
        // No extras are needed; the activity loads its own sample data.
        Intent intent = new Intent(from, ChangeSizeActivity.class);
        from.startActivity(intent);
    }


    @Override
    public void finish() {
        super.finish();

        // Runs on every finish, including the title bar's back button, after the superclass call.
        fontSizeSettings.sendTextSizeStat(closeAction);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_size_layout);

        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the resume call below for analytics session tracking.
        AnalyticsUtils.Instance.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.Instance.onActivityResume(this);
    }

    @Override
    public void onReturnSucceedResult(int requestType, ApiResponse response) {
        // A link-detail reply binds the header; any other reply is the comments request.
        if (requestType == linkRequestType) {
            bindLinkInfo();

        } else {
            ArrayList<Comment> comments = (ArrayList<Comment>) response.getList();
            // The comment block is bound only when the reply list has at least one entry.
            if (comments != null && comments.size() > 0) {
                bindComment();
            }
        }
    }

    /**
     * Failures are ignored, so views keep their layout defaults.
     */
    @Override
    public void onReturnFailResult(int requestType, ApiResponse response) {

    }

}
