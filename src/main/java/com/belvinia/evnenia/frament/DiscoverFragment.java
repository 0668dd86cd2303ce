/*
 * Shows a discover feed of links with a header strip of operations, and keeps both in sync with
 * three API objects that all report to the one apiCallback. A pull-to-refresh sends request 4 for
 * the first page of links and request 6 for the header operations. Load-more sends request 5, with
 * the last link's score as the cursor. Row actions reach linkActionListener and go to linkApi
 * under their own tags, and the callback switches on those tags to update links or the header. A
 * REFRESH_MAIN_SECTION event on EventBus scrolls to the top and refreshes, but only while the
 * fragment is shown.
 */
package com.belvinia.evnenia.frament;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.SectionsActivity;
import com.belvinia.evnenia.activity.adapter.SectionLinkAdapter;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.api.ApiResultListener;
import com.belvinia.evnenia.api.LinkApi;
import com.belvinia.evnenia.api.SectionApi;
import com.belvinia.evnenia.api.SubjectApi;
import com.belvinia.evnenia.api.LinkApi2;
import listener.LinkActionListener;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.OperationInfo;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.util.ImageViewer;
import com.belvinia.evnenia.util.manager.MyEvent;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.util.listener.ActivityCallback;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.img.OperationListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DiscoverFragment extends BaseFragment {
    private LinearLayoutManager layoutManager;

    /**
     * Holds the last value given to setUserVisibleHint, and refreshHandler checks it before it
     * acts on an event.
     */
    private boolean visible;
    private ActivityCallback activityCallback;
    private ImageViewer scrollHelper;

     CTSwipeRefreshLayout swipeRefreshLayout;
     RecyclerView recyclerView;
    private LinearLayout headerLayout;
    private SectionLinkAdapter adapter;
    /**
     * This list is never reassigned. Refresh clears and refills it, load-more appends to it, and
     * the adapter is then notified, so it stays the list handed to the adapter in initViews.
     */
    private List<Link> links = new ArrayList<>();
    private LinkApi linkApi;
    private SectionApi sectionApi;
    /**
     * Set when the fragment becomes visible before initViews has created the APIs, and cleared
     * again at the end of initViews once the refresh is started.
     */
    private boolean pendingRefresh;
    private SubjectApi subjectApi;
    private OperationListView operationView;
    private View rootView;
    /**
     * The last link voted on through onUp. A failed request 1 undoes the optimistic change on this
     * link.
     */
    private Link votingLink;

    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    @Override
    protected void loadData() {
        super.loadData();
        LinkApi2 api2 = new LinkApi2(getActivity());
        api2.reportPage("16");

        // Starts a refresh only when nothing has been loaded, so an existing feed is not reloaded
        // each time loadData runs.
        if (links.size() == 0) {
            swipeRefreshLayout.startRefresh();
        }
    }

    public DiscoverFragment() {
        // Required empty public constructor
    }

    /**
     * The APIs and their shared listener are set up first, so any refresh triggered below has
     * somewhere to report. The adapter is built here because initHeader, which runs after this in
     * onCreateView, adds its header to it.
     */
    public void initViews() {
        scrollHelper = new ImageViewer(getActivity());
        linkApi = new LinkApi(getActivity());
        sectionApi = new SectionApi(getActivity());
        subjectApi = new SubjectApi(getActivity());
        linkApi.setResultListener(apiCallback);
        sectionApi.setResultListener(apiCallback);
        subjectApi.setResultListener(apiCallback);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        // One pull sends two requests, 4 for the links and 6 for the operations, and each result
        // arrives separately in apiCallback.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            sectionApi.getSectionLinks(4,TypeUtil.PageType.SECTION_DISCOVERED,"","");
            subjectApi.loadAdOperations(6,"TOPIC");
        });

        adapter = new SectionLinkAdapter(getActivity(), recyclerView,TypeUtil.PageType.SECTION_DISCOVERED);
        adapter.setLinks(links);
        adapter.setOnLoadMoreListener(() -> {
            // Reads the last element of links, so it expects at least one link to be loaded. If
            // the last link's score is 1234, "1234" is sent as the cursor, and the tag-5 result is
            // appended to the list.
            sectionApi.getSectionLinks(5,TypeUtil.PageType.SECTION_DISCOVERED,"",String.valueOf(links.get(links.size()-1).getScore()));
        });

        recyclerView.setAdapter(adapter);
        adapter.setLinkActionListener(linkActionListener);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than idle, such as dragging or settling, marks scrollHelper as
                // scrolling. Only idle clears the flag.
                if (newState== RecyclerView.SCROLL_STATE_IDLE) {
                    scrollHelper.setScrolling(false);
                } else {
                    scrollHelper.setScrolling(true);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        // Consumes the refresh that setUserVisibleHint asked for before the views existed.
        if (pendingRefresh) {
            swipeRefreshLayout.startRefresh();
            pendingRefresh = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // If the host does not implement ActivityCallback, activityCallback stays null.
            activityCallback = (ActivityCallback) context;
        } catch (ClassCastException e) {
            // The host does not implement the callback; leave it unset
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated only once and kept, but initViews and initHeader still run on
        // every onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_discover, container, false);
        }
        rootView.setTag(2);
        // Registers only when not already registered, because EventBus rejects a second
        // registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        initHeader();
        return rootView;
    }

    private void initHeader() {
        LayoutInflater inflater = getLayoutInflater();
        // The header is inflated with no parent, so its layout params are set by hand here: full
        // width, height wrapped to content.
        headerLayout = (LinearLayout) inflater.inflate(R.layout.discover_header_item, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayout.setLayoutParams(lp);
        headerLayout.setPadding(0, 0, 0, 0);
        operationView = headerLayout.findViewById(R.id.operation_list);
        headerLayout.findViewById(R.id.layout_subject).setOnClickListener(v -> SectionsActivity.start(getActivity()));
        adapter.addHeaderView(headerLayout);

        // Each clicked operation is cast to OperationInfo and passed on to the host activity's
        // callback.
        operationView.setOnClickOperation(operation -> activityCallback.onOperationClick((OperationInfo) operation));
        // If the app-wide operations list is already filled, it is shown at once, and the tag-6
        // result replaces it later.
        if (EvneNiaApp.operations.size()>0){
            operationView.setOperations(EvneNiaApp.operations);
        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the guarded register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MyEvent event) {
        if (event.type == MyEvent.EventType.REFRESH_MAIN_SECTION){
            // The event is acted on only after initViews has run. The refresh is posted 100 ms
            // later through refreshHandler instead of being started directly.
            if (linkApi!=null&&swipeRefreshLayout!=null){
                refreshHandler.sendEmptyMessageDelayed(0, 100);
            }
        }
    }

    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A posted refresh is dropped if the fragment is hidden or was last marked not visible
            // to the user.
            if(!isHidden()&&visible){
                if (layoutManager != null) {
                    layoutManager.scrollToPosition(0);
                    swipeRefreshLayout.startRefresh();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rebinds all rows from links.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        // There are three cases. If the fragment becomes visible before the views exist,
        // pendingRefresh is set. If it becomes visible with views but an empty feed, a refresh
        // starts. If it becomes invisible, only visible is updated.
        if (linkApi == null && isVisibleToUser) {
            pendingRefresh = true;
        } else {
            if (isVisibleToUser && linkApi != null) {
                if (links.size() == 0) {
                    swipeRefreshLayout.startRefresh();
                }
            }
        }
    }

    LinkActionListener linkActionListener = new LinkActionListener() {

        @Override
        public void onSave(Link link) {
            // Sends the opposite of the current saved flag as the wanted state, so each tap
            // toggles saving. The tag-3 result only redraws the list.
            linkApi.collectLink(3, link, !link.isHas_saved());
        }

        @Override
        public void onCommentClick(PersonComment comment) {

        }

        @Override
        public void onVote(PersonComment comment, int agreeOrAgainst) {

        }

        @Override
        public void onHideLink(Link link) {
            // The tag-7 success only redraws the list and does not remove the link from links.
            linkApi.reportLink(7, link);
        }

        @Override
        public void onFavorite(PersonComment comment) {

        }

        @Override
        public void onUp(Link link) {
            // The vote is applied locally before the request is sent. For example, ups 10 and not
            // upped becomes ups 11 and upped, and a failed tag-1 request turns it back.
            if (link.isHas_uped()) {
                link.setHas_uped(false);
                link.setUps(link.getUps() - 1);
            } else {
                link.setHas_uped(true);
                link.setUps(link.getUps() + 1);
            }
            votingLink = link;
            linkApi.agreeLink(1, link);
        }

        @Override
        public void onLoadRelated(Link link) {
            // Tag 2 has no case in onReturnSucceedResult, so a successful result changes nothing
            // here.
            linkApi.getLink(2, link.getId(), 1);
        }

    };

    ApiResultListener apiCallback = new ApiResultListener() {
        @Override
        public <T> void onReturnFailResult(int type, ApiResult<T> result) {
            // Every failed request, whatever its tag, stops the refresh spinner and resets the
            // adapter's load state.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.stopRefresh();
            }
            adapter.resetState();
            if (type == 1 && votingLink != null) {
                // Undoes onUp: if the link is now upped, one is taken away and the flag is
                // cleared. For example, ups 11 and upped becomes ups 10 and not upped.
                votingLink.setUps(votingLink.getUps() + (votingLink.isHas_uped() ? -1 : 1));
                votingLink.setHas_uped(!votingLink.isHas_uped());
                adapter.notifyDataSetChanged();
            }
            if (!TextUtils.isEmpty(result.getMessage())){
                ToastUtils.showToast(getActivity(), result.getMessage());
            }
        }

        @Override
        public <T> void onReturnSucceedResult(int type, ApiResult<T> result) {
            switch (type) {
                // Tag 5 appends a page.
                case 5:
                    ArrayList<Link> addLinks = (ArrayList<Link>) result.getData();
                    links.addAll(addLinks);
                    adapter.notifyDataSetChanged();
                    adapter.resetState();
                    break;
                // Tag 4 replaces the whole list and then falls into the shared redraw used by tags
                // 1, 3 and 7.
                case 4:
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.stopRefresh();
                    }
                    ArrayList<Link> newLinks = (ArrayList<Link>) result.getData();
                    // When a refresh returns no data, the spinner has already stopped and the old
                    // links stay unchanged.
                    if (newLinks == null) {
                        return;
                    }
                    links.clear();
                    links.addAll(newLinks);
                    // fall through to refresh the list
                case 1:
                case 3:
                case 7:
                    adapter.notifyDataSetChanged();
                    break;
                case 6:
                    ArrayList<OperationInfo> list = (ArrayList<OperationInfo>) result.getData();
                    ArrayList<OperationInfo> activelist = new ArrayList<OperationInfo>();
                    // Only operations whose status is true are kept. A null or empty result passes
                    // an empty list, which clears the header strip.
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).isStatus()) {
                                activelist.add(list.get(i));
                            }
                        }
                    }
                    operationView.setOperations(activelist);
                    break;
            }
        }
    };

}
