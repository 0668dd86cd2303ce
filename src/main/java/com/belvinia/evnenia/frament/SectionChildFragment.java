/*
 * Shows the child topics of one group in a pull-to-refresh list, fetching pages through SectionApi
 * and letting each row be followed or opened. onCreate reads the arguments packed by newInstance;
 * onInitData then binds the views, builds the adapter over the shared topics list and calls
 * autoRefresh, whose listener sends request code 0. Load-more sends code 1 with the last topic's
 * order-create time as its cursor, and a follow click sends code 2. Every reply lands in
 * resultCallback, which updates topics and, for list requests, usually ends in refreshList to stop
 * the spinner and switch between the empty view and the list.
 */
package com.belvinia.evnenia.frament;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.SectionActivity;
import com.belvinia.evnenia.activity.adapter.SectionChildAdapter;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.SectionApi;
import com.belvinia.evnenia.entity.GroupTopic;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.util.manager.MyEvent;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SectionChildFragment extends BaseFragment {
    /**
     * Bundle keys shared by newInstance and onCreate, so renaming one side alone makes onCreate
     * read null for that value.
     */
    public static String PAGE_NAME_KEY = "PageName";
    public static String PAGE_TYPE_KEY = "pageType";
    public static String GROUP_TOPIC_KEY = "GroupTopic";
    TextView hintText;
    LinearLayout listLayout;
    LinearLayout emptyLayout;
    RecyclerView recyclerView;
    CTSwipeRefreshLayout refreshLayout;
    private View rootView;
    private SectionChildAdapter adapter;
    private ActivityImageLoader imageLoader;
    /**
     * Only a default: when arguments exist, onCreate overwrites it with the bundle value, which is
     * null if the bundle lacks PAGE_TYPE_KEY.
     */
    private TypeUtil.FollowType followType = TypeUtil.FollowType.FOLLOWSECTION;
    private SectionApi topicRequester;
    /**
     * The adapter receives this same list instance, so it is always changed in place with clear
     * and addAll; assigning a new list would leave the adapter drawing the old one.
     */
    private List topics = new ArrayList<>();
    private GroupTopic groupTopic;
    ResultCallback resultCallback = new ResultCallback() {

        @Override
        public void onReturnFailResult(int requestCode, com.belvinia.evnenia.api.ApiResponse response) {
            // A failed refresh or load-more still goes through refreshList so the spinner stops
            // and the adapter's load-more state is reset; a failed follow (code 2) only shows the
            // server message, if it has one.
            if (requestCode == 0 || requestCode == 1) {
                refreshList();
            }

            if (!TextUtils.isEmpty(response.getMessage())) {
                ToastUtils.showToastText(getActivity(), response.getMessage());
            }
        }

        // request codes: 0 = refresh, 1 = load more, 2 = follow
        @Override
        public void onReturnSucceedResult(int requestCode, com.belvinia.evnenia.api.ApiResponse response) {
            if (requestCode == 0) {
                // A refresh replaces the whole list; when the response has no list, both topics
                // and the views are left as they were.
                ArrayList datas = (ArrayList) response.getList();
                if (datas != null) {
                    topics.clear();
                    topics.addAll(datas);
                    refreshList();
                }
            } else if (requestCode == 1) {
                ArrayList datas = (ArrayList) response.getList();
                // Only non-empty pages are appended, but refreshList runs either way so the
                // adapter leaves its loading state even when the server returns nothing more.
                if (datas != null && datas.size() > 0) {
                    topics.addAll(datas);
                }

                refreshList();
            } else if (requestCode == 2) {
                // A successful follow broadcasts SECTION_FOLLOW carrying the response's "data"
                // value to other screens, then redraws the rows; the topics list itself is not
                // touched here.
                MyEvent event = new MyEvent();
                event.type = MyEvent.EventType.SECTION_FOLLOW;
                event.data = response.getSerializable("data");
                EventBus.getDefault().post(event);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Packs the follow type, the group and the title into the argument bundle that onCreate
     * unpacks.
     */
    public static SectionChildFragment newInstance(TypeUtil.FollowType type, GroupTopic groupTopic, String pageTitle) {
        SectionChildFragment subjectHome = new SectionChildFragment();
        Bundle args = new Bundle();
        args.putSerializable(PAGE_TYPE_KEY, type);
        args.putSerializable(GROUP_TOPIC_KEY, groupTopic);
        args.putString(PAGE_NAME_KEY, pageTitle);
        subjectHome.setArguments(args);
        return subjectHome;
    }

    /**
     * Called after list requests: stops the refresh indicator, resets the adapter's load-more
     * state, then picks the visible view; with 0 topics the empty layout shows and the hint hides,
     * with 1 or more it is the reverse.
     */
    private void refreshList() {
        refreshLayout.finishRefresh();
        adapter.resetState();
        if (topics.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            followType = (TypeUtil.FollowType) getArguments().getSerializable(PAGE_TYPE_KEY);
            groupTopic = (GroupTopic) getArguments().getSerializable(GROUP_TOPIC_KEY);
            title = getArguments().getString(PAGE_NAME_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept and returned again if the view is recreated, so the views
        // bound in onInitData keep pointing into the tree that is on screen.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_section_child, container, false);
        }

        return rootView;
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        imageLoader = new ActivityImageLoader(getActivity());
        topicRequester = new SectionApi(getActivity());
        topicRequester.setListener(resultCallback);
        // Views are bound here rather than in onCreateView, so refreshList and the callback can
        // only work once this method has run; the requests that trigger them are also first issued
        // here.
        hintText = rootView.findViewById(R.id.hint_text);
        listLayout = rootView.findViewById(R.id.empty_layout);
        emptyLayout = rootView.findViewById(R.id.empty_view);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SectionChildAdapter(getActivity(), recyclerView, topics);
        adapter.setListener(new SectionChildAdapter.ChildTopicListener() {

            @Override
            public void onFollowClick(Topic topic) {
                topicRequester.followSection(2, topic);
            }


            @Override
            public void onItemClick(Topic topic) {
                SectionActivity.start(getActivity(), topic, title);
            }

        });
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(() -> {
            // Pull-to-refresh asks for the group's children with request code 0 and an empty
            // cursor string; groupTopic must be non-null, since its id is read on every refresh.
            topicRequester.loadGroupChildren(0, groupTopic.getId(), "");
        });
        adapter.setLoadMoreListener(() -> {
            // With no topics there is no last item to page from, so the adapter's loading state is
            // reset and no request is sent.
            if (topics.size() < 1) {
                adapter.resetState();
                return;
            }

            // The cursor is the last loaded topic's order-create time as text, e.g. a value of
            // 12345 is sent as "12345" with request code 1.
            Topic top = (Topic) topics.get(topics.size() - 1);
            topicRequester.loadGroupChildren(1, groupTopic.getId(), String.valueOf(top.getOrderCreateTime()));

        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Starts the first load through the refresh listener above, so the first page also arrives
        // as request code 0.
        refreshLayout.autoRefresh();
    }

}
