/*
 * Shows a vertical list of topics with pull-to-refresh and load-more, and reacts to the results a
 * TopicPresenter reports through the TopicListView callbacks. The same topics list is given to
 * both the adapter and the presenter, and onTopicsLoaded only tells the adapter to redraw rather
 * than copying topicList into it. onCreate must run initViews before it builds the presenter and
 * calls loadTopics, because both callbacks use adapter and refreshLayout.
 */
package com.belvinia.evnenia.mine;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.contract.TopicListView;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.mine.adapter.TopicAdapter;
import com.belvinia.evnenia.mine.view.TitleView;
import com.belvinia.evnenia.mvp.presenter.TopicPresenter;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;

import java.util.ArrayList;

public class TopicActivity_ extends BaseActivity implements TopicListView {

    /**
     * Created at construction, so the same instance exists before initViews hands it to the
     * adapter and onCreate hands it to the presenter.
     */
    private ArrayList<Topic> topics = new ArrayList<>();



    private RecyclerView recyclerView;
    private TopicAdapter adapter;
    private CTSwipeRefreshLayout refreshLayout;
    private TitleView titleView;
    private LinearLayoutManager layoutManager;

    TopicPresenter presenter ;

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.title);
        titleView.setTitle(getResources().getString(R.string.favourite_topic));
        titleView.setType(TitleView.Type.ONLYBACK);
        titleView.leftIcon.setOnClickListener(new TopicBackListener(this));
        refreshLayout = (CTSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TopicAdapter(this, topics, recyclerView);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new TopicRefreshListener(this));
        adapter.setOnLoadMoreListener(new TopicLoadMoreListener(this));
    }


    @Override
    public void onTopicsLoaded(int what, ArrayList<Topic> topicList, int result) {
        // Codes 10 and 11 are the two paths onLoadError tells apart (10 ends the refresh, 11 the
        // adapter's load-more); any other code is ignored here.
        if (what == 10 || what == 11) {
            adapter.notifyDataChanged();
            // An empty page puts the adapter in its empty state instead of its finished state.
            if (topicList.size() <= 0)
                adapter.onLoadEmpty();
            else
                adapter.onLoadFinished();
            // a full page of 25 means more topics may follow
            if (result < 25)
                adapter.setHasMore(false);
            else
                adapter.setHasMore(true);

            // Runs for both codes; for example, a result of 24 has already set hasMore to false
            // and 25 has set it to true.
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public void onLoadError(int what, int errorCode, String desc) {
        // The toast with desc appears only when handleErrorCode returns false for this code.
        if (!handleErrorCode(this, errorCode))
            ToastUtils.showToast(this, desc);
        if (what == 10) {
            refreshLayout.finishRefresh();
        } else if (what == 11) {
            adapter.onLoadFinished();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        initViews();
        // Built after initViews so that adapter and refreshLayout exist when the presenter's
        // callbacks arrive.
        presenter = new TopicPresenter(this,topics,this);
        // The spinner is started by hand for the first load, and onTopicsLoaded or onLoadError
        // with code 10 stops it later.
        refreshLayout.startRefresh();
        presenter.loadTopics();

    }
}
