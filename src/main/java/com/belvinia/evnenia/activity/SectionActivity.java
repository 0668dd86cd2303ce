/*
 * Shows one topic's page: a header with cover, name, link count, follow state and description,
 * above a refreshable list of the topic's links sorted by hot or by creation time. The topic does
 * not travel in the Intent. The static start methods store it as the application's current topic,
 * and onCreate reads it back; if it is null, onCreate returns before any view setup. A
 * LinkPresenter does the loading and answers through requestListener, whose flag-based callbacks
 * rebind the header or end a refresh and update the empty view. Vertical drags seen in
 * dispatchTouchEvent slide the top bar and list panel together via slidePanel, and a finished
 * slide runs animateHide or animateShow to swap the activity banner and the publish button.
 */
package com.belvinia.evnenia.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.view.section.SpannableFoldTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.SectionLinkAdapter;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.mvp.presenter.LinkPresenter;
import com.belvinia.evnenia.util.NetUtils;
import com.belvinia.evnenia.util.TypeUtil.PageType;
import com.belvinia.evnenia.util.TypeUtil.RefreshState;
import com.belvinia.evnenia.util.TypeUtil.SortType;
import com.belvinia.evnenia.util.ImageUtil;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.StatusBarUtil;
import com.belvinia.evnenia.util.manager.MyEvent;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.ShareMenuDialog;

import app.analytics.EventLogger;

import java.util.ArrayList;

import callback.RequestCallback;

/**
 * Header buttons and the publish controls all report to onClick, which dispatches on view id.
 */
public class SectionActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout headerLayout;
    View headerSpace;
    LinearLayout topBarLayout;
    ImageView coverImage;
    TextView nameText;
    TextView linkCountText;
    TextView attentionText;
    SpannableFoldTextView descriptionText;
    FrameLayout slidePanel;
    CTSwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    LinearLayout emptyView;
    ImageView backButton;
    ImageView moreButton;
    ImageView detailButton;
    TextView searchText;
    RelativeLayout publishLayout;
    LinearLayout activityLayout;
    RelativeLayout infoLayout;
    TextView activityContentText;
    TextView publishText;
    TextView sortText;

    private Topic topic;
    private String fromPage;
    private LinkPresenter presenter;

    /**
     * Top bar height in pixels, read after layout in initPanelOffset; slidePanel divides by it and
     * uses it as the hide target, so it stays 0 until that read has run.
     */
    private int panelHeight;
    private LinearLayoutManager layoutManager;
    private SectionLinkAdapter adapter;
    /**
     * 控制面板滑动状态的Animator
     */
    PanelAnimator panelAnimator;
    /**
     * Raw Y of the last ACTION_DOWN; each ACTION_MOVE is measured against this fixed start point,
     * not the previous move, so one long drag keeps asking slidePanel for the same direction.
     */
    int lastTouchY;

    // 发布按钮相关
    private boolean activityShown;
    private boolean activityHidden;
    private final int pageFlag = 1;

    /**
     * True requests SortType.HOT and false SortType.CREATE; the refresh listener, the load-more
     * listener, toggleSort and the adapter highlight all read it at call time, so flipping it
     * changes the order for every later load.
     */
    private boolean hotSort = true;

    /**
     * Posting with zero delay defers the read until the current message is done, by which time the
     * bar has a laid-out height. It then gives the slide panel a negative bottom margin equal to
     * that height, so the panel extends that far below its parent; slidePanel later translates it
     * up by up to the same amount. It runs on first focus and again on every ACTION_DOWN, so the
     * height is re-read per touch.
     */
    private void initPanelOffset() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The views stay null when onCreate returned early because no topic was set.
                if (topBarLayout == null) { return; }

                panelHeight = topBarLayout.getHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slidePanel.getLayoutParams();
                params.bottomMargin = -panelHeight;
                slidePanel.setLayoutParams(params);
            }
        }, 0);
    }

    /**
     * Shared by animateHide and animateShow; each cancels the current set and replaces it, so only
     * the most recent banner animation keeps running.
     */
    private AnimatorSet animatorSet = new AnimatorSet();

    /**
     * Must run after setContentView and after topic is assigned. It builds the presenter, binds
     * every view, wires listeners and the sort header, then calls autoRefresh on the refresh
     * layout whose listener is set just above.
     */
    private void initViews() {
        name = "话题新闻列表";
        // The presenter reports back through requestListener, which is a field initialiser and so
        // already set when this runs.
        presenter = new LinkPresenter(this, requestListener);
        presenter.setPage("16","话题新闻列表");

        EventLogger.logPage("16");
        // Posts a refresh event on the default EventBus each time this page is set up, for
        // subscribers elsewhere.
        org.greenrobot.eventbus.EventBus.getDefault().post(new MyEvent(MyEvent.EventType.REFRESH_SECTION_BROWSE));

        topBarLayout = findViewById(R.id.topbar_layout);
        coverImage = findViewById(R.id.cover_image);
        nameText = findViewById(R.id.name_text);
        linkCountText = findViewById(R.id.link_count_text);
        attentionText = findViewById(R.id.attention_text);
        descriptionText = findViewById(R.id.description_text);
        slidePanel = findViewById(R.id.slide_panel);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.empty_view);
        headerLayout = findViewById(R.id.header_layout);
        headerSpace = findViewById(R.id.header_space);
        backButton = findViewById(R.id.back_button);
        searchText = findViewById(R.id.search_text);
        moreButton = findViewById(R.id.more_button);
        detailButton = findViewById(R.id.detail_button);
        publishLayout = findViewById(R.id.public_layout);
        activityLayout = findViewById(R.id.activity_layout);
        infoLayout = findViewById(R.id.info_layout);
        activityContentText = findViewById(R.id.activity_content_text);
        publishText = findViewById(R.id.public_text);

        backButton.setOnClickListener(this);
        searchText.setOnClickListener(this);
        attentionText.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        publishLayout.setOnClickListener(this);
        publishText.setOnClickListener(this);

        //设置顶部状态栏占位
        StatusBarUtil.setStatusBarPadding(activity, headerSpace);

        // Fills the search hint early from the topic name; refreshTopicView sets it again when it
        // binds the topic.
        if (topic != null) {
            if (!TextUtils.isEmpty(topic.getName())) {
                searchText.setText(String.format(getResources().getString(R.string.search_hint_discuss), topic.getName()));
            }
        }

        layoutManager = new LinearLayoutManager(SectionActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SectionLinkAdapter(this, recyclerView, presenter, PageType.SECTION_LINK);
        adapter.setHighlighted(hotSort);
        recyclerView.setAdapter(adapter);

        // The sort header is inflated without a parent and handed to the adapter as its header
        // row. Tapping its text flips hotSort and updates the adapter highlight. toggleSort then
        // relabels the text and reloads in the new order.
        RelativeLayout headerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_sort_header, null);
        sortText = headerView.findViewById(R.id.sort_text);
        sortText.setOnClickListener(v -> {
                    hotSort = !hotSort;
                    adapter.setHighlighted(hotSort);
                    toggleSort();
                }
        );
        adapter.setHeaderView(headerView);

        // Both pull-to-refresh and load-more choose the sort from hotSort when they fire, so a
        // toggle also applies to later page requests.
        refreshLayout.setOnRefreshListener(() -> presenter.loadSectionLinks(topic, PageType.SECTION_LINK, hotSort? SortType.HOT : SortType.CREATE));
        adapter.setLoadMoreListener(() -> presenter.loadSectionMore(topic, PageType.SECTION_LINK, hotSort? SortType.HOT : SortType.CREATE));

        refreshLayout.autoRefresh();
    }

    /**
     * 对话题顶部信息区的背景取色
     */
    private void applyPaletteColors(Bitmap bitmap) {
        // Palette generation runs asynchronously. When it finishes, the darkened dominant colour
        // goes to the header, the top bar, the info panel background at 0.96 alpha, the publish
        // text and a circular bitmap behind the publish button. The colour is also stored on the
        // topic.
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                int color = ImageUtil.getDarkDominantColor(SectionActivity.this, palette);
                headerLayout.setBackgroundColor(color);
                topBarLayout.setBackgroundColor(color);
                topic.setImgColor(color);

                // The cast assumes the info layout's background is a GradientDrawable; setColor
                // then recolours that drawable.
                GradientDrawable mDrawable = ((GradientDrawable) infoLayout.getBackground());
                mDrawable.setColor(UiUtils.applyAlpha(0.96f, color));

                publishText.setTextColor(color);
                publishLayout.setBackground(new BitmapDrawable(ImageUtil.createCircleBitmap(color)));
            }
        });
    }

    /**
     * Binds the current topic to the header views.
     */
    private void refreshTopicView() {
        // The detail button is only shown for a role level above zero
        if (topic != null && topic.getRoleLevel() > 0) {
            detailButton.setVisibility(View.VISIBLE);
        } else {
            detailButton.setVisibility(View.GONE);
        }
        // 话题157和活动话题不显示发布按钮
        if (topic.getId().equals("157") || topic.getActivity()) {
            publishLayout.setVisibility(View.GONE);
        } else {
            publishLayout.setVisibility(View.VISIBLE);
        }
        // The activity banner follows the topic's activity flag; for activity topics, animateHide
        // and animateShow later slide it out and back.
        activityLayout.setVisibility(topic.getActivity() ? View.VISIBLE : View.GONE);

        // The cover is not loaded while image loading is disabled; the text binding below still
        // runs.
        if (topic != null && !TextUtils.isEmpty(topic.getImgUrl()) && !NetUtils.isImageLoadingDisabled()) {
            // The SimpleTarget receives the decoded bitmap, which is set on the cover and also
            // passed to applyPaletteColors to colour the header.
            Glide.with(this)
                    .asBitmap()
                    .load(topic.getImgUrl())
                    .apply(new RequestOptions().centerCrop()
                            .placeholder(R.drawable.topic_cover)
                            .error(R.drawable.topic_cover))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            coverImage.setImageBitmap(resource);
                            applyPaletteColors(resource);
                        }
                    });
        }

        // 拿不到topicName时，搜索框保持原有文字
        if (!TextUtils.isEmpty(topic.getName())) {
            searchText.setText(String.format(getResources().getString(R.string.search_hint_discuss), topic.getName()));
        }

        nameText.setText(topic.getName());

        // A zero count clears the text rather than showing a formatted zero.
        if (topic.getLinkCount() == 0) {
            linkCountText.setText("");
        } else {
            linkCountText.setText(activity.getString(R.string.link_count_text, topic.getLinkCount()));
        }
        if (!topic.isAttention()) {
            attentionText.setText(activity.getResources().getString(R.string.attention));
        } else {
            attentionText.setText(activity.getResources().getString(R.string.attentioned));
        }
        // An empty description leaves whatever text was already there instead of clearing it; the
        // activity content below behaves the same way.
        if (!TextUtils.isEmpty(topic.getDescription())) {
            descriptionText.setText(topic.getDescription());
        }
        if (topic.getActivity()) {
            activityContentText.setText(topic.getActivityContent());
        }
    }

    /**
     * Stores the topic on the application object before launching, because onCreate reads it from
     * there; only fromPage goes in the Intent.
     */
    public static void start(Context context, Topic topic, String fromPage) {
        ((EvneNiaApp) EvneNiaApp.appContext).setCurrentTopic(topic);
        Intent intent = new Intent();
        intent.putExtra("fromPage", fromPage);
        intent.setClass(context, SectionActivity.class);
        context.startActivity(intent);
    }

    /**
     * The new Topic carries only the given id; onResume later asks the presenter for the topic's
     * details with it.
     */
    public static void startWithTopicId(Context context, String nodeId, String fromPage) {
        Topic topic = new Topic(nodeId);
        ((EvneNiaApp) EvneNiaApp.appContext).setCurrentTopic(topic);
        Intent intent = new Intent();
        intent.putExtra("fromPage", fromPage);
        intent.setClass(context, SectionActivity.class);
        context.startActivity(intent);
    }

    /**
     * Runs initPanelOffset once the window first gains focus, when the top bar has been laid out.
     */
    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();
        initPanelOffset();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Watches every touch before the child views and always passes it on, so list scrolling
        // keeps working while the panel slides. A move counts only past 8dp from the ACTION_DOWN
        // point. For example, a drag from rawY 900 to 870 on a density-3 screen is 30px up, past
        // the 24px threshold, so slidePanel(1) hides the bar.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // @step 1 判断手指拖动方向
                if (ev.getRawY() - lastTouchY < -UiUtils.dpToPx(activity, 8)) {
                    // 向上滑动
                    slidePanel(1);
                } else if (ev.getRawY() - lastTouchY > UiUtils.dpToPx(activity, 8)) {
                    // 向下滑动
                    // 判断RecyclerView是否滚动到最顶部
                    if (layoutManager != null && layoutManager.getChildAt(0).getTop() == 0
                            && layoutManager.findFirstVisibleItemPosition() == 0) {
                        // The bar is shown only when item 0 is first visible and its top is at 0.
                        // A downward drag in the middle of the list therefore scrolls the list
                        // without revealing the bar.
                        slidePanel(0);
                    }
                }
            }
            break;
            case MotionEvent.ACTION_DOWN: {
                // Re-reads the bar height and records the start point that the MOVE branch
                // measures against.
                initPanelOffset();
                lastTouchY = (int) ev.getRawY();
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A ValueAnimator that remembers its target mode, so slidePanel can tell whether a running
     * slide already heads the requested way.
     */
    class PanelAnimator extends ValueAnimator {
        int mode;

        public PanelAnimator(int mode) {
            this.mode = mode;
        }
    }

    /**
     * 滑动滑动面板
     *
     * @param mode 0显示顶部栏，1隐藏顶部栏
     */
    public void slidePanel(int mode) {
        // 如果，当前面板状态和面板之前的状态相同，就不再执行动画
        if (panelAnimator != null && panelAnimator.isRunning()) {
            // A running slide in the same direction is left alone. One in the opposite direction
            // is cancelled, and the new one starts from the bar's current translation, so
            // reversing mid-slide does not jump.
            if (panelAnimator.mode == mode) {
                return;
            } else {
                panelAnimator.cancel();
            }
        }
        if (topBarLayout == null) { return; }
        // The remaining travel. When showing, it is the distance from the current translation to
        // 0; when hiding, it is recomputed below as the gap to -panelHeight.
        float distance = Math.abs(topBarLayout.getTranslationY());
        panelAnimator = new PanelAnimator(mode);
        if (mode == 0) {
            // 显示
            panelAnimator.setFloatValues(topBarLayout.getTranslationY(), 0f);
        } else {
            // 隐藏
            panelAnimator.setFloatValues(topBarLayout.getTranslationY(), -panelHeight);
            distance = Math.abs(topBarLayout.getTranslationY() + panelHeight);
        }
        // Duration scales with the remaining travel, 350 ms for a full bar height. With
        // panelHeight 150 and the bar at -50, hiding has 100px left and gets 233 ms, and showing
        // has 50px left and gets 116 ms. When nothing remains, the duration becomes 60 ms.
        int animTime = (int) ((distance / panelHeight) * 350);
        if (animTime == 0) { animTime = 60; }
        panelAnimator.setDuration(animTime);
        panelAnimator.setInterpolator(new AccelerateInterpolator());
        panelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Bar and panel get the same translation on every frame, so they move as one.
                float mTranslationY = (float) animation.getAnimatedValue();
                if (topBarLayout == null) { return; }

                topBarLayout.setTranslationY(mTranslationY);
                slidePanel.setTranslationY(mTranslationY);

                float alphaScale = Math.abs(mTranslationY) * 255 / panelHeight;
                int alpha = (int) ((alphaScale > 255 ? 255 : alphaScale) * 1.0f);

                long color = Long.parseLong(Integer.toHexString(alpha) + "5f83cf", 16);
                // The end of the slide is detected in the update listener by the exact end value.
                // When fully hidden, the bar becomes INVISIBLE and animateHide runs; when back at
                // 0, it becomes VISIBLE and animateShow runs.
                if (mode == 1 && Math.abs(mTranslationY) == panelHeight) {
                    topBarLayout.setVisibility(View.INVISIBLE);
                    animateHide();
                } else if (mode == 0 && mTranslationY == 0) {
                    topBarLayout.setVisibility(View.VISIBLE);
                    animateShow();
                }
            }
        });
        panelAnimator.start();
    }

    private void animateHide() {
        // activityHidden and activityShown are set as a pair, so hide and show each run once per
        // change. Non-activity topics never animate. Both methods replace the shared animatorSet.
        if (activityHidden) return;
        if (topic != null && !topic.getActivity()) return;
        activityHidden = true;
        activityShown = false;
        // Hiding the bar slides the activity banner down by twice its height while the publish
        // button scales from 0 to full size, all over 500 ms.
        ObjectAnimator activitySlide = ObjectAnimator.ofFloat(activityLayout,
                "translationY", 0f, activityLayout.getHeight() * 2);
        ObjectAnimator publishScaleX = ObjectAnimator.ofFloat(publishLayout, "scaleX", 0f, 1.0f);
        ObjectAnimator publishScaleY = ObjectAnimator.ofFloat(publishLayout, "scaleY", 0f, 1.0f);
        // Pivots at the measured centre make the scale grow from the middle rather than the
        // top-left corner.
        publishLayout.setPivotX(publishLayout.getMeasuredWidth() / 2);
        publishLayout.setPivotY(publishLayout.getMeasuredHeight() / 2);
        publishLayout.invalidate();
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        animatorSet.play(activitySlide).with(publishScaleX).with(publishScaleY);
        animatorSet.setDuration(500);
        animatorSet.start();
        if (topic != null && topic.getId().equals("157")) {
            publishLayout.setVisibility(View.GONE);
        } else {
            publishLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses animateHide: the banner slides back from twice its height to 0, and the publish
     * button scales from full size to 0, both over 500 ms.
     */
    private void animateShow() {
        if (activityShown) return;
        if (topic != null && !topic.getActivity()) return;
        activityShown = true;
        activityHidden = false;
        ObjectAnimator activitySlide = ObjectAnimator.ofFloat(activityLayout,
                "translationY", activityLayout.getHeight() * 2, 0f);
        ObjectAnimator publishScaleX = ObjectAnimator.ofFloat(publishLayout, "scaleX", 1.0f, 0f);
        ObjectAnimator publishScaleY = ObjectAnimator.ofFloat(publishLayout, "scaleY", 1.0f, 0f);
        publishLayout.setPivotX(publishLayout.getMeasuredWidth() / 2);
        publishLayout.setPivotY(publishLayout.getMeasuredHeight() / 2);
        publishLayout.invalidate();
        animatorSet.cancel();
        animatorSet = new AnimatorSet();
        animatorSet.play(activitySlide).with(publishScaleX).with(publishScaleY);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 rebinds the header from the topic; other codes are ignored.
        switch (requestCode) {
            case 1:
                refreshTopicView();
                break;
            default:break;
        }
    }

    @Override
    public void onClick(View view) {
        // The publish layout and its text share one action, openPublish, which does its own login
        // and ban checks.
        int id = view.getId();
        if (id == R.id.back_button) {
            finish();
        } else if (id == R.id.search_text) {
            SearchSectionActivity.start(this, topic);
        } else if (id == R.id.more_button) {
            ShareMenuDialog shareMenuDialog = new ShareMenuDialog(this, topic);
            shareMenuDialog.show();
        } else if (id == R.id.detail_button) {
            SectionDetailActivity.start(this,1,"");
        } else if (id == R.id.attention_text) {
            presenter.followTopic(topic);
        } else if (id == R.id.public_layout || id == R.id.public_text) {
            openPublish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);

        // The topic comes from the application object set by start or startWithTopicId. With none,
        // the activity keeps its bare layout and skips initViews, which is why onResume checks
        // topic and initPanelOffset checks the views for null.
        topic = ((EvneNiaApp) getApplication()).getCurrentTopic();
        if (topic == null) {
            return;
        }
        fromPage = getIntent().getStringExtra("fromPage");
        name = "话题新闻列表";
        // Logs the entry together with the page the user came from.
        app.analytics.EventLogger.logEvent("clickTopic", fromPage);

        initViews();
        refreshTopicView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // refreshLayout is null only when onCreate returned before initViews, and then adapter is
        // null too, so this one check guards both calls.
        if (refreshLayout != null) {
            refreshLayout.stopRefreshing();
            adapter.resetState();
        }
        if (panelAnimator != null) {
            panelAnimator.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtils.Instance.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (topic == null) {
            return;
        }

        // Reloads the topic details from the presenter on every resume, not only on first
        // creation.
        presenter.loadTopicDetail(topic);
        adapter.notifyDataSetChanged();
        AnalyticsUtils.Instance.onActivityResume(this);
    }

    /**
     * Presenter callbacks are routed by flagId. Flags 38 and 41 rebind the header. Flags 39 and 40
     * stop refreshing, reset the adapter's load state and, on success, update the empty view. The
     * 200 to 203 range shows its own failure toasts.
     */
    private RequestCallback requestListener = new RequestCallback() {

        @Override
        public void setRefreshState(RefreshState refreshState) {

        }

        @Override
        public void onListResult(int flagId, ArrayList linkList, int pageFlag) {
            switch (flagId) {
                case 38:
                    refreshTopicView();
                    break;
                case 39:
                case 40:
                    dismissLoadingDialog();
                    refreshLayout.stopRefreshing();
                    adapter.resetState();
                    refreshEmptyView();
                    break;
                case 41:
                    refreshTopicView();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailResult(int flagId, int errorCode, String msg) {
            // The loading dialog is dismissed before anything else, so the spinner from toggleSort
            // is cleared even when handleSpecialCode consumes the error.
            dismissLoadingDialog();

            if (handleSpecialCode(SectionActivity.this, errorCode)) {
                return;
            }

            switch (flagId) {
                case 38:
                    refreshTopicView();
                    break;
                case 39:
                case 40:
                    refreshLayout.stopRefreshing();
                    adapter.resetState();
                    break;
                // These flags show one toast, either the server message if present or a failure
                // string, then return before the trailing message toast, so the user sees only
                // one.
                case 200:
                case 201:
                case 202:
                case 203: {
                    if (TextUtils.isEmpty(msg)) {
                        if (flagId == 2) {
                            ToastUtils.show(SectionActivity.this, R.string.topic_comment_failed);
                        } else if (flagId == 3) {
                            ToastUtils.show(SectionActivity.this, R.string.topic_share_failed);
                        } else if (flagId == 4) {
                            ToastUtils.show(SectionActivity.this, R.string.topic_upvote_failed);
                        } else {
                            ToastUtils.show(SectionActivity.this, R.string.topic_operation_failed);
                        }
                    } else {
                        ToastUtils.show(SectionActivity.this, msg);
                    }
                    return;
                }
                default:
                    break;

            }

            // Other flags end by showing the server message, if there is one.
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.show(SectionActivity.this, msg);
            }
        }

        // Only flags 202 and 203 have their own empty-result toast; every empty result still
        // refreshes the adapter.
        public void onEmpty(int flagId, Object objec) {
            dismissLoadingDialog();

            if (flagId == 202) {
                ToastUtils.show(SectionActivity.this, R.string.topic_like_no_result);
            } else if (flagId == 203) {
                ToastUtils.show(SectionActivity.this, R.string.topic_follow_no_result);
            }

            adapter.notifyDataSetChanged();
        }
    };

    /**
     * A true result from either check ends here, and checkBanned runs only when checkLogin
     * returned false. A topic-level ban then shows a toast instead of opening the publish screen.
     */
    public void openPublish() {
        if (UserApi.checkLogin(this) || UserApi.checkBanned(this)) {
            return;
        }
        if (topic.getSectionUserBan()) {
            ToastUtils.show(this, getResources().getString(R.string.banT));
            return;
        } else {
            SectionPublishActivity.start(this, topic);
        }
    }

    /**
     * Visibility comes from the presenter's link list, so this must run after the presenter has
     * stored a load result, as the list callback does.
     */
    private void refreshEmptyView() {
        if (presenter.getLinks().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Called after hotSort has been flipped. It shows a loading dialog, relabels the header and
     * reloads the first page in the new order; the list or failure callbacks dismiss the dialog.
     */
    public void toggleSort() {
        showLoadingDialog();
        sortText.setText(getString(hotSort ? R.string.hot_order : R.string.created_order));
        presenter.loadSectionLinks(topic, PageType.SECTION_LINK, hotSort ? SortType.HOT : SortType.CREATE);
    }
}
