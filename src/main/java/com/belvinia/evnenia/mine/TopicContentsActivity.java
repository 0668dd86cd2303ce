/*
 * Shows the links of one topic, passed as the Parcelable "topic" extra: a header with the topic
 * image, name and description, followed by a RecyclerView of links. A LinkPresenter loads the
 * initial page, pull-to-refresh pages and further pages into the shared links list and reports
 * back through onLinksLoaded and onActionFail. A FavoritePresenter handed to the adapter handles
 * per-link actions and reports through onActionSuccess and onActionFail. The title-bar background
 * fades in as the header scrolls away. Without a topic, only the views are built and nothing is
 * loaded.
 */
package com.belvinia.evnenia.mine;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.adapter.ListAdapterListener;
import com.belvinia.evnenia.common.AppPreferences;
import com.belvinia.evnenia.common.UserSession;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.mine.adapter.LinkListAdapter;
import com.belvinia.evnenia.mine.helper.AvatarUrls;
import com.belvinia.evnenia.mine.view.TitleView;
import com.belvinia.evnenia.mvp.HomeContract;
import com.belvinia.evnenia.mvp.LinkView;
import com.belvinia.evnenia.mvp.presenter.FavoritePresenter;
import com.belvinia.evnenia.mvp.presenter.LinkPresenter;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.customfont.TextView;
import com.belvinia.evnenia.view.viewer.AvatarViewer;

import java.util.ArrayList;

/**
 * 话题内容页面
 */
public class TopicContentsActivity extends BaseActivity implements View.OnClickListener, LinkView.TopicView {
    /**
     * A FavoritePresenter handed to the adapter for per-link actions.
     */
    private HomeContract.TopicContract presenter;

    private LinearLayout headerView;
    private TitleView titleView;
    private LinkListAdapter adapter;
    private CTSwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView; // 链接RecycleView
    private LinearLayoutManager layoutManager;

    private ImageView emptyView;

    private DisplayImageOptions imageOptions;

    private Topic topic;

    /**
     * The same list instance is passed to both presenters and the adapter.
     */
    private ArrayList<Link> links = new ArrayList<>();
    private LinkPresenter linkPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_topic_news);

        // May be null; the header and link loading below depend on it.
        topic = getIntent().getParcelableExtra("topic");

        // 初始化视图
        this.initViews();

        // initViews must run first, because initHeader adds its view to the adapter created there.
        if (topic != null) {

            this.initHeader();

            this.linkPresenter = new LinkPresenter(links, this);
            // The spinner is stopped in onLinksLoaded or in onActionFail with type 10.
            swipeRefresh.startRefresh();
            linkPresenter.loadTopicLinks(topic.getId());
        }
    }

    private void loadThumbnail(String url, ImageView thumbnailImage) {
        // The thumbnail is requested at 30dp with a 2dp display option. It is skipped when the URL
        // is invalid or no-image mode is on. The view tag holds the requested URL.
        imageOptions = AvatarUrls.getDisplayOptions(UiUtils.dpToPxWithApp(2.0F));
        boolean linkImageCache = AppPreferences.isNoImageMode(this);
        if (StringUtils.isValidUrl(url) && !linkImageCache) {
            String avatarUrl = AvatarUrls.getThumbnailUrl(url, UiUtils.dpToPx(this, 30.0F));
            thumbnailImage.setTag(avatarUrl);
            ImageLoader.getInstance().displayImage(avatarUrl, thumbnailImage, imageOptions);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleView = (TitleView) findViewById(R.id.title_layout);
        // A topic whose id is the string "157" gets the back-only title mode; every other topic
        // gets the topic mode.
        if (topic != null && topic.getId().equals("157")) {
            titleView.setType(TitleView.TitleMode.ONLYBACK);
        } else {
            titleView.setType(TitleView.TitleMode.TOPIC);
        }
        if (topic != null) {
            titleView.setTitle(topic.getName());
        }
        // Starts fully transparent while the header is in view.
        setTitleAlpha(0.0F);
        titleView.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.publishButton.setOnClickListener(this);

        swipeRefresh = (CTSwipeRefreshLayout) findViewById(R.id.ct_swipe_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        presenter = new FavoritePresenter(this, this, links);
        emptyView = (ImageView) findViewById(R.id.tv_list_null);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LinkListAdapter(this, recyclerView, presenter);
        adapter.setSource(null, null, "14");
        adapter.setData(links);
        recyclerView.setAdapter(adapter);
        adapter.setImageClickListener(new LinkListAdapter.ImageClickListener() {
            @Override
            public void onImageClick(Link link, ImageView view) {
                AvatarViewer viewer = new AvatarViewer(TopicContentsActivity.this);
                viewer.show(view, TextUtils.isEmpty(link.getImgUrl()) ? link.getDefaultImgUrl() : link.getImgUrl());
            }
        });
        swipeRefresh.setOnRefreshListener(new CTSwipeRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // When no topic was given there is no link presenter, so the spinner is stopped at
                // once.
                if (linkPresenter != null) {
                    linkPresenter.loadTopicLinks(topic.getId());
                } else {
                    swipeRefresh.stopRefresh();
                }
            }
        });
        swipeRefresh = (CTSwipeRefreshLayout) findViewById(R.id.ct_swipe_refresh);
        adapter.setLoadMoreListener(new ListAdapterListener.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                linkPresenter.loadMore();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Once the first visible position is past 0, the header row has scrolled off and
                // the title is fully opaque.
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    setTitleAlpha(1.0F);
                } else if (headerView != null) {
                    // 根据头部滚动位置计算标题栏透明度
                    int headHeight = headerView.getHeight();
                    // Fades over the header height once a third of it is gone, using integer
                    // arithmetic. With height 300: top 0 gives temp 100 and alpha 0; top -200
                    // gives temp -100 and 150/300 = 0.5; top -300 gives 300/300 = 1.0.
                    int temp = headerView.getTop() + headHeight / 3;
                    if (temp > 0) {
                        setTitleAlpha(0.0F);
                    } else {
                        setTitleAlpha(Math.abs(temp * 3 / 2) / (float) headHeight);
                    }
                }
            }
        });
    }

    private void initHeader() {
        // Inflated without a parent, so its layout params and padding are set explicitly here.
        headerView = (LinearLayout) (getLayoutInflater().inflate(R.layout.topic, null));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(layoutParams);
        headerView.setPadding(0, UiUtils.dpToPxWithApp(10.0F), 0, UiUtils.dpToPxWithApp(10.0F));
        ImageView imageView = (ImageView) headerView.findViewById(R.id.iv_image);
        loadThumbnail(topic.getImageUrl(), imageView);

        TextView title = (TextView) headerView.findViewById(R.id.tv_title);
        title.setText(topic.getName());

        TextView details = (TextView) headerView.findViewById(R.id.tv_details);
        details.setTextColor(getResources().getColor(R.color.topic_details));
        details.setText(topic.getDescription());
        ((LinearLayout) headerView.findViewById(R.id.layout)).setBackgroundResource(R.color.topics_content_back);
        ((RelativeLayout) headerView.findViewById(R.id.list_item)).setBackgroundResource(R.color.topics_content_back);
        ((LinearLayout) headerView.findViewById(R.id.bottomLine)).setVisibility(View.GONE);

        // The header becomes the adapter's leading row, which onScrolled treats as position 0.
        adapter.addHeaderView(headerView);
    }

    public void setTitleAlpha(float alpha) {
        // Below 0.05 the background is hidden outright rather than drawn nearly transparent.
        if (alpha < 0.05) {
            titleView.titleBackground.setVisibility(View.INVISIBLE);
        } else {
            titleView.titleBackground.setVisibility(View.VISIBLE);
        }
        titleView.titleBackground.setAlpha(alpha);
    }

    @Override
    public void onLinksResult(ArrayList<Link> links, int where, int offset) {
    }

    @Override
    public void onRefreshResult(ArrayList<Link> links) {
    }

    /**
     * 链接列表加载完成
     *
     * @param type   请求类型
     * @param links  链接集合
     * @param offset 偏移量
     */
    @Override
    public void onLinksLoaded(int type, ArrayList<Link> links, int offset) {
        // Types 10 and 11 are handled the same way. An empty result shows the empty image and the
        // no-more footer; otherwise the footer is reset.
        switch (type) {
            case 10:
            case 11:
                adapter.refreshData();
                if (links.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    adapter.showNoMore();
                } else {
                    emptyView.setVisibility(View.GONE);
                    adapter.loadMoreFinished();
                }
                swipeRefresh.stopRefresh();
                break;
        }
    }

    /**
     * 链接操作失败
     */
    @Override
    public void onActionFail(int type, int position, String message) {
        // Types 2/3 are vote failures and 4/5 favorite failures. When the base handleError claims
        // the error it returns early; otherwise the server message is shown, or a default string
        // when it is empty.
        switch (type) {
            case 2:
            case 3:
                if (this.handleError(this, position)) {
                    return;
                } else {
                    if (TextUtils.isEmpty(message)) {
                        ToastUtils.show(this, type == 2 ? R.string.toast_link_voted_fail : R.string.toast_link_remove_voted_fail, message);
                    } else {
                        ToastUtils.show(this, message);
                    }
                    break;
                }
            case 4:
            case 5:
                if (this.handleError(this, position)) {
                    return;
                } else {
                    if (TextUtils.isEmpty(message)) {
                        ToastUtils.show(this, type == 4 ? R.string.toast_favorites_add_fail : R.string.toast_favorites_cancle_fail);
                    } else {
                        ToastUtils.show(this, message);
                    }
                }
                break;
            // A failed load-more only resets the footer, and a failed refresh only stops the
            // spinner.
            case 11:
                adapter.loadMoreFinished();
                break;
            case 10:
                swipeRefresh.stopRefresh();
                break;
            default:
                ToastUtils.show(this, message);
        }
    }

    @Override
    public void onActionSuccess(int where, Object object) {
        // Favorite add and cancel also hide the loading view and toast. Every case casts object to
        // Link, so callers must pass the updated Link.
        switch (where) {
            case 4:
                hideLoading();
                ToastUtils.show(this, R.string.toast_favorites_add_favorites);
                break;
            case 5:
                hideLoading();
                ToastUtils.show(this, R.string.toast_favorites_cancle_favorites);
                break;
        }
        adapter.refreshData();
        EvneNiaApp.updateLink((Link) object);
    }

    @Override
    public void onClick(View v) {
        // Same forbidden/login gate as on the main screen; the topic id and name are passed on to
        // the publish screen.
        if (v.equals(titleView.publishButton)) {
            if (!UserSession.isForbidden(this)) {
                if (UserSession.checkLogin(this)) {
                    Intent intent = new Intent();
                    intent.setClass(this, PublishSelectActivity.class);
                    intent.putExtra("topicId", topic.getId());
                    intent.putExtra("topicName", topic.getName());
                    startActivity(intent);
                }
            }
        }
    }
}
