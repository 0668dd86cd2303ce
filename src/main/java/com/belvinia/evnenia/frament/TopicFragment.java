/*
 * Builds a discovery page with a header strip of hot topics above a list of topic groups, both
 * loaded through one SectionApi whose results reach apiCallback by action code. A refresh sends
 * two requests, hot sections as action 0 and the first group page as action 1. Load-more is action
 * 2, keyed by the last group's order number, and follows are action 3. A follow result is posted
 * as a SECTION_FOLLOW event. onInitView binds the views and builds the adapter before
 * addHeaderView, which attaches the header and starts the first refresh.
 */
package com.belvinia.evnenia.frament;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.SectionActivity;
import com.belvinia.evnenia.activity.SectionsActivity;
import com.belvinia.evnenia.activity.adapter.BaseGroupTopicAdapter;
import com.belvinia.evnenia.activity.adapter.GroupTopicAdapter;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.SectionApi;
import com.belvinia.evnenia.entity.GroupTopic;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.util.manager.MyEvent;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.img.OperationListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

public class TopicFragment extends BaseFragment {
    private boolean isUserVisible;

    private SectionApi topicRequester;
    /**
     * Kept in step with each hot-topics response; the header strip is filled from the same
     * response list.
     */
    private List hotTopics = new ArrayList();
    /**
     * Shared by reference with GroupTopicAdapter; responses change it in place before the adapter
     * is notified.
     */
    private List groupTopics = new ArrayList();
    LinearLayout headerView;
    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    CTSwipeRefreshLayout swipeRefresh;
    private GroupTopicAdapter adapter;
    private OperationListView operationList;
    private ActivityImageLoader imageLoader;
    View rootView;

    public TopicFragment() {
    }

    /**
     * The value stored under "param1" becomes the page title in onCreate.
     */
    public static TopicFragment newInstance(String param1) {
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_topic, container, false);
        }
        rootView.setTag(3);
        // The root view can be reused across onCreateView calls, and EventBus throws if the same
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onEvent(MyEvent event) {
        if (event.type == MyEvent.EventType.SECTION_FOLLOW) {
            // While the page is hidden, a follow change is handed to the adapter as a pending
            // topic; while visible, the event is ignored.
            if (!isUserVisible) {
                Topic topic = (Topic) event.data;
                adapter.setPendingTopic(topic);
            }
        }
    }

    @Override
    public void onInitView() {
        imageLoader = new ActivityImageLoader(getActivity());
        topicRequester = new SectionApi(getActivity());
        topicRequester.setCallback(apiCallback);

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_topic);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Each pull-to-refresh re-sends both the hot-topics and the first-page group requests.
        swipeRefresh.setOnRefreshListener(() -> refreshList());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        adapter = new GroupTopicAdapter(getActivity(), recyclerView, groupTopics);
        adapter.setListener(adapterListener);
        // Paging uses the order number of the last loaded group as the cursor; with no groups
        // loaded, no request is made.
        adapter.setLoadMoreListener(() -> {
            if (groupTopics.size() < 1) {
                return;
            }
            GroupTopic section = (GroupTopic) groupTopics.get(groupTopics.size() - 1);
            topicRequester.loadGroupList(2, section.getOrderNumber());
        });
        recyclerView.setAdapter(adapter);
        // Must run after the adapter and swipeRefresh exist, because it attaches the header to the
        // adapter and starts the first refresh.
        addHeaderView();
    }

    private void addHeaderView() {

        // Inflated with no parent, so layout params and padding are set by hand.
        headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.operation_list_header_topic_layout, null);
        ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(llp);
        headerView.setPadding(0, 0, 0, 0);

        operationList = headerView.findViewById(R.id.operation_list);
        headerView.findViewById(R.id.num_layout).setOnClickListener(v -> {
            SectionsActivity.Companion.startAllSections(getActivity(), "全部话题列表");
        });

        operationList.setOnClickOperation(item -> {
            Topic topic = (Topic) item;
            SectionActivity.start(getActivity(), topic, "发现话题-热门话题");
        });
        // The header is attached before data arrives; the hot-topics response later fills
        // operationList inside it.
        adapter.setHeaderView(headerView);
        swipeRefresh.startRefresh();
    }

    ResultCallback apiCallback = new ResultCallback() {
        @Override
        public void onReturnFailResult(int action, ApiResponse apiResponse) {
            // Group list requests (1 and 2) end the spinner and load-more on failure. A
            // failed hot-topics request ends only the spinner.
            if (action == 1 || action == 2) {
                if (swipeRefresh != null) {
                    // Both the loading state and the spinner reset only when the views are bound.
                    adapter.resetState();
                    swipeRefresh.finishRefresh();
                }

            } else if (action == 0) {
                if (swipeRefresh != null) {
                    swipeRefresh.finishRefresh();
                }
            }

        }

        @Override
        public void onReturnSucceedResult(int action, ApiResponse apiResponse) {
            if (action == 0) {
                // The spinner ends with the hot-topics reply, because a successful group reply
                // (action 1) does not finish it.
                if (swipeRefresh != null) {
                    swipeRefresh.finishRefresh();
                }
                ArrayList<Topic> topicArrayList = (ArrayList<Topic>) apiResponse.getList();
                // A null list leaves the previous hot topics both in the list and on screen.
                if (topicArrayList != null) {
                    hotTopics.clear();
                    hotTopics.addAll(topicArrayList);
                    operationList.showOperations(topicArrayList);
                }

            } else if (action == 1) {
                ArrayList list = (ArrayList) apiResponse.getList();
                // A null list keeps the old groups, but the adapter is still redrawn.
                if (list != null) {
                    groupTopics.clear();
                    groupTopics.addAll(list);
                }
                adapter.notifyDataSetChanged();
            } else if (action == 2) {
                ArrayList list = (ArrayList) apiResponse.getList();
                // Empty or null pages add nothing, but resetState still runs so the next load-more
                // can fire.
                if (list != null && list.size() > 0) {
                    groupTopics.addAll(list);
                }
                adapter.resetState();
                adapter.notifyDataSetChanged();
            } else if (action == 3) {
                // Re-posting the follow result lets other subscribers, including hidden pages,
                // apply the change.
                MyEvent myevent = new MyEvent();
                myevent.type = MyEvent.EventType.SECTION_FOLLOW;
                myevent.data = apiResponse.getSerializable("data");
                EventBus.getDefault().post(myevent);
                adapter.notifyDataSetChanged();
            }
        }
    };


    BaseGroupTopicAdapter.OnTopicActionListener adapterListener = new BaseGroupTopicAdapter.OnTopicActionListener() {
        @Override
        public void onTopicClicked(Topic topic) {
            // A tap on a topic sends a follow request (action 3), and a long press opens the
            // topic.
            topicRequester.followSection(3, topic);
        }

        @Override
        public void onTopicLongClicked(Topic topic) {
            // The flag is cleared before the topic screen opens, so SECTION_FOLLOW events posted
            // from there are stored as pending topics.
            isUserVisible = false;
            SectionActivity.start(getActivity(), topic, title);
        }

        @Override
        public void onGroupClicked(GroupTopic group) {
            SectionsActivity.launch(getActivity(), group, TypeUtil.FollowType.CHILD_SECTION, "发现话题-推荐话题");
        }
    };

    private void refreshList() {
        // The two requests run independently, and each reply is handled on its own by apiCallback.
        topicRequester.loadSections(0, TypeUtil.FollowType.HOT_SECTION, "");
        topicRequester.loadGroupList(1, 0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only records the flag that onEvent reads; becoming visible does not reload anything
        // here.
        isUserVisible = isVisibleToUser;
    }
}
