/*
 * Shows one list of topics for a follow type taken from the fragment arguments, such as all
 * sections or followed sections. SectionApi requests all report to apiCallback, which branches on
 * an action code: 0 replaces the list, 1 appends a page, 3 fills the browse-history header and 2
 * reports a follow. A follow result is re-posted as a SECTION_FOLLOW event on EventBus, which
 * onEvent receives along with login, logout and refresh events. The login state comes from the
 * stored access token and decides whether the followed page shows a login prompt. Views are bound
 * only in onInitData, so event handlers check for null views first.
 */
package com.belvinia.evnenia.frament;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.SectionActivity;
import com.belvinia.evnenia.activity.SectionsActivity;
import com.belvinia.evnenia.activity.adapter.SectionAdapter;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.SectionApi;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.util.manager.MyEvent;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.dialog.LoginDialog;
import com.belvinia.evnenia.view.img.OperationListView;

import app.chat.db.UserSettings;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

public class SectionsFragment extends BaseFragment {
    /**
     * Set false in onPause, from getUserVisibleHint in onResume and from setUserVisibleHint;
     * SECTION_FOLLOW patches apply only while it is false, and REFRESH_MAIN_SECTION refreshes only
     * while it is true.
     */
    private boolean isUserVisible;


    public static String pageTypeKey = "pageType";
    public static String pageNameKey = "pageName";

    private SectionApi topicRequester;
    private UserApi userRequester;
    private TypeUtil.FollowType followType = TypeUtil.FollowType.FOLLOWSECTION;
    /**
     * Raw list of Topic handed to SectionAdapter by reference; callbacks clear and append to it in
     * place and then notify the adapter, so it must not be reassigned.
     */
    private List topics = new ArrayList();
    /**
     * Next page number for the all-sections list: a refresh sets 1, a successful refresh sets 2,
     * and each non-empty extra page adds one, so refresh, then two load-mores, sends "1", "2", "3"
     * and leaves 4.
     */
    private int pageIndex;
    LinearLayout headerView;
    OperationListView operationList;

    RecyclerView recyclerView;
    CTSwipeRefreshLayout swipeRefresh;

    LinearLayout emptyContainer;
    View emptyView;

    LinearLayout loginPromptView;

    private SectionAdapter adapter;
    private ActivityImageLoader imageLoader;
    private View rootView;
    /**
     * 收到 REFRESH_SECTION_BROWSE 事件后打标，在下次 onResume 时重新请求一次浏览记录
     */
    private boolean needsBrowseRefresh;

    public SectionsFragment() {
    }


    /**
     * The follow type goes in as a Serializable and the name as a string, under the keys that
     * onCreate reads back.
     */
    public static SectionsFragment newInstance(TypeUtil.FollowType followType, String pageName) {
        SectionsFragment fragment = new SectionsFragment();
        Bundle args = new Bundle();
        args.putSerializable(pageTypeKey, followType);
        args.putString(pageNameKey, pageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            followType = (TypeUtil.FollowType) getArguments().getSerializable(pageTypeKey);
            title = getArguments().getString(pageNameKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only on the first call and reused after that, so the list,
        // adapter and header bound in onInitData survive when the view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sections, container, false);
        }
        rootView.setTag(0);

        // onCreateView can run more than once while registration lasts until onDestroy, and
        // EventBus throws if the same subscriber registers twice.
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
        // A login change re-runs the prompt/list decision, which either empties the followed list
        // or starts a refresh.
        if (event.type == MyEvent.EventType.LOG_OUT || event.type == MyEvent.EventType.LOG_IN) {
            updateLoginState();
        } else if (event.type == MyEvent.EventType.SECTION_FOLLOW) {
            // A non-null userRequester means onInitData has run, so adapter and views exist.
            if (userRequester != null && !isUserVisible && swipeRefresh != null) {
                // The all-sections list only needs a redraw, because the adapter renders the
                // follow state of the topics it already holds.
                if (followType == TypeUtil.FollowType.ALLSECTION) {
                    adapter.notifyDataSetChanged();
                } else {
                    // The followed list without history is reloaded through updateLoginState
                    // instead of being patched one topic at a time.
                    if (followType == TypeUtil.FollowType.FOLLOW_SECTIONS_NO_HISTORY) {
                        updateLoginState();
                        return;
                    }
                    // The topic comes from the follow response's "data" field and may be null, in
                    // which case only the empty state is recomputed.
                    Topic topic = (Topic) event.data;
                    if (topic != null) {
                        adapter.updateTopicAttention(topic);
                    }
                    refreshEmptyState();
                }
            }
        } else if (event.type == MyEvent.EventType.REFRESH_MAIN_SECTION) {
            // Only the all-sections page that is currently visible and already initialised pulls
            // to refresh on this event.
            if (userRequester != null && isUserVisible && swipeRefresh != null && followType == TypeUtil.FollowType.ALLSECTION) {
                swipeRefresh.startRefresh();
            }
        } else if (event.type == MyEvent.EventType.REFRESH_SECTION_BROWSE) {
            // Only a flag is set here; the browse request waits for refreshBrowseOnResume on the
            // next onResume.
            if (followType == TypeUtil.FollowType.FOLLOWSECTION) {
                needsBrowseRefresh = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isUserVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the flag that onPause cleared, using the pager hint so that a resumed but
        // off-screen page stays marked as hidden.
        isUserVisible = getUserVisibleHint();
        refreshBrowseOnResume();
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);

        imageLoader = new ActivityImageLoader(getActivity());
        // userRequester does no requests here; a non-null value is what onEvent and
        // setUserVisibleHint test to know that the views are bound.
        userRequester = new UserApi(getActivity());
        topicRequester = new SectionApi(getActivity());

        // The callback is attached before the refresh that updateLoginState starts at the end of
        // this method, so no response is missed.
        topicRequester.setCallback(apiCallback);
        loginPromptView = rootView.findViewById(R.id.operation_container);
        emptyContainer = rootView.findViewById(R.id.empty_info_container);
        emptyView = rootView.findViewById(R.id.answer_empty_container);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);


        rootView.findViewById(R.id.login).setOnClickListener(v -> {
            showLoginDialog();
        });
        rootView.findViewById(R.id.view_all_sections).setOnClickListener(v -> {
            openAllSections();
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reads the shared topics list, so callbacks only need to change the list and
        // call notify.
        adapter = new SectionAdapter(getActivity(), recyclerView,  topics, title);
        adapter.setFollowType(followType);
        adapter.setListener(new SectionAdapter.SectionTopicListener() {

            @Override
            public void onFollowClick(Topic topic) {
                // A follow request uses action 2; its result is handled in the action 2 branch of
                // apiCallback.
                topicRequester.followSection(2, topic);
            }

            @Override
            public void onItemClick(Topic topic) {
                SectionActivity.start(getActivity(), topic, title);
            }
        });
        recyclerView.setAdapter(adapter);

        // A refresh is action 0. All sections starts at page "1"; other types send an empty
        // cursor, and the followed page also asks for browse history as action 3 to fill the
        // header.
        swipeRefresh.setOnRefreshListener(() -> {
            pageIndex = 1;
            if (followType == TypeUtil.FollowType.ALLSECTION) {
                topicRequester.loadSections(0, followType, 1 + "");
                return;
            }
            topicRequester.loadSections(0, followType, "");
            if (followType == TypeUtil.FollowType.FOLLOWSECTION) {
                topicRequester.loadSections(3, TypeUtil.FollowType.BROWSE, "");
            }
        });

        // Load-more is action 1. All sections sends pageIndex; other types send the followTime of
        // the last loaded topic as the cursor. With an empty list nothing is sent, and resetState
        // clears the adapter's loading state.
        adapter.setLoadMoreListener(() -> {
            if (followType == TypeUtil.FollowType.ALLSECTION) {
                topicRequester.loadSections(1, followType, pageIndex + "");
                return;
            }
            if (topics.size() < 1) {
                adapter.resetState();
                return;
            }
            Topic topic = (Topic) topics.get(topics.size() - 1);
            topicRequester.loadSections(1, followType, String.valueOf(topic.getFollowTime()));
        });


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

        // The header is built before updateLoginState starts the refresh, so the action 3 result
        // can attach it to the adapter.
        addHeaderView();
        updateLoginState();
    }

    private void addHeaderView() {
        // Only the followed page has a browse header; for other types headerView stays null and no
        // action 3 request is ever made.
        if (followType != TypeUtil.FollowType.FOLLOWSECTION) {
            return;
        }
        // Inflated with no parent, so layout params and padding are set by hand.
        headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.operation_list_header_inner_layout, null);
        ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(llp);
        headerView.setPadding(0, 0, 0, 0);

        operationList = headerView.findViewById(R.id.operation_list);

        headerView.findViewById(R.id.num_layout).setOnClickListener(v -> {
            SectionsActivity.Companion.startAllSections(getActivity(), title);
        });
        ((TextView) headerView.findViewById(R.id.operation_list_num)).setText(R.string.topic_followed_title);
        ((TextView) headerView.findViewById(R.id.operate_title_text)).setText(R.string.view_all_topic);
        headerView.findViewById(R.id.operate).setVisibility(View.VISIBLE);
        // The count row is INVISIBLE, which keeps its space, even though a click listener was set
        // on it above.
        headerView.findViewById(R.id.num_layout).setVisibility(View.INVISIBLE);

        operationList.setOnClickOperation(item -> {
            // Items from the operation list are the Topic objects passed to showOperations in the
            // action 3 branch.
            Topic topic = (Topic) item;
            SectionActivity.start(getActivity(), topic, title);
        });
        operationList.setImageShowType(0);
        operationList.setShowTitle(true);

    }

    /**
     * 未登录且为关注话题页时显示登录提示并清空列表；否则显示列表并开始刷新。
     */
    private void updateLoginState() {
        // A user counts as logged in when the stored access token is non-empty.
        boolean loggedIn = !TextUtils.isEmpty(UserSettings.Companion.getInstanceLazy().getAccessToken());
        boolean requiresLogin = !loggedIn && followType == TypeUtil.FollowType.FOLLOWSECTION;
        if (requiresLogin) {
            loginPromptView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.GONE);
            // Clearing the shared list and notifying empties the adapter, so topics loaded for the
            // previous session do not stay on screen.
            topics.clear();
            adapter.notifyDataSetChanged();
        } else {
            loginPromptView.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            swipeRefresh.startRefresh();
        }
    }

    private void refreshEmptyState() {
        // Null until onInitData binds the views, and callbacks or events can arrive before that.
        if (emptyContainer == null) {
            return;
        }
        emptyContainer.setVisibility(topics.size() == 0 ? View.VISIBLE : View.GONE);
        // The inner empty view is shown only when a browse header is attached; without a header
        // the container alone marks the list as empty.
        if (topics.size() == 0 && adapter.headerView != null) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // Hides the login prompt and shows the list whatever updateLoginState last chose.
        loginPromptView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * 已登录且已打标需要刷新时，在 resume 时重新请求浏览记录。
     */
    private void refreshBrowseOnResume() {
        boolean loggedIn = !TextUtils.isEmpty(UserSettings.Companion.getInstanceLazy().getAccessToken());
        // Nothing is reloaded when logged out, because the followed page then shows the login
        // prompt instead.
        if (!loggedIn || followType == TypeUtil.FollowType.ALLSECTION) {
            return;
        }
        if (needsBrowseRefresh) {
            // The flag is cleared before the request, so later resumes do nothing until another
            // REFRESH_SECTION_BROWSE event sets it again.
            needsBrowseRefresh = false;
            if (followType == TypeUtil.FollowType.FOLLOWSECTION) {
                topicRequester.loadSections(3, TypeUtil.FollowType.BROWSE, "");
            }
        }
    }

    public void openAllSections() {
        SectionsActivity.Companion.startAllSections(getActivity(), "全部话题列表");
    }

    public void showLoginDialog() {
        LoginDialog.newInstance(getActivity());
    }

    ResultCallback apiCallback = new ResultCallback() {
        @Override
        public void onReturnFailResult(int action, ApiResponse apiResponse) {

            // A failed refresh ends the spinner, and a failed load-more resets the adapter's
            // loading state; both then recompute the empty state. Failures of actions 2 and 3 only
            // show the toast.
            if (action == 0) {
                if(swipeRefresh!= null){
                    swipeRefresh.finishRefresh();
                }
                refreshEmptyState();
            } else if (action == 1) {
                adapter.resetState();
                refreshEmptyState();
            }

            if (!TextUtils.isEmpty(apiResponse.getMessage())) {
                ToastUtils.showToastText(getActivity(), apiResponse.getMessage());
            }
        }

        @Override
        public void onReturnSucceedResult(int action, ApiResponse apiResponse) {
            if (action == 0) {
                swipeRefresh.finishRefresh();
                ArrayList<Topic> topicArrayList = (ArrayList<Topic>) apiResponse.getList();
                // A null list keeps the previous topics and pageIndex; only the spinner is
                // stopped.
                if (topicArrayList != null) {
                    topics.clear();
                    topics.addAll(topicArrayList);
                    refreshEmptyState();
                    // The refresh fetched page 1, so the next all-sections load-more asks for page
                    // 2.
                    pageIndex = 2;
                }
                if (topics.size() == 0 && adapter.headerView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else if (action == 3) {
                swipeRefresh.finishRefresh();
                ArrayList list = (ArrayList) apiResponse.getList();
                // Non-empty history attaches the header and fills it. Empty history removes the
                // header, which also stops refreshEmptyState from showing the inner empty view.
                if (list != null && list.size() > 0) {
                    operationList.showOperations(list);
                    if (topics.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    adapter.setHeaderView(headerView);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setHeaderView(null);
                }
            } else if (action == 1) {
                ArrayList<Topic> arrayList = (ArrayList<Topic>) apiResponse.getList();
                if (arrayList != null && arrayList.size() > 0) {
                    // pageIndex only moves on a non-empty page, so after an empty page the next
                    // load-more asks for the same page number again.
                    pageIndex++;
                    topics.addAll(arrayList);
                }
                // resetState after every load-more reply lets the adapter fire the next load-more.
                adapter.resetState();
                refreshEmptyState();

            } else if (action == 2) {
                // The follow result is re-posted so that other subscribed fragments update; this
                // fragment also receives it but skips it while visible.
                MyEvent myevent = new MyEvent();
                myevent.type = MyEvent.EventType.SECTION_FOLLOW;
                myevent.data = apiResponse.getSerializable("data");
                EventBus.getDefault().post(myevent);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
        // Before onInitData has run there is nothing to refresh; updateLoginState at the end of
        // onInitData starts the first load.
        if (userRequester == null && isVisibleToUser) {
            return;
        }
        // A refresh only happens when the page becomes visible with bound views and an empty list,
        // so flipping back to a filled page does not reload it.
        if (topics.size() > 0 || !isVisibleToUser || swipeRefresh == null) {
            return;
        }
        updateLoginState();
    }
}
