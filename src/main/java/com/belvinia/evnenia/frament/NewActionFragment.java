/*
 * Shows one tab of a user's activity lists, chosen by the type passed to setType before the view
 * is made: published, favorite, liked or commented links, or comments. onCreateView builds a
 * MyActionPresenter over the fragment's links and comments lists and asks for user info. initData
 * then picks the adapter that shows those lists. The presenter reports back through the
 * ActionCallback methods, which update counters on the shared User, switch the empty image and
 * count text, show toasts and post REFRESH_FAVOURITE_COUNT events on the default EventBus. The
 * fragment also listens on that bus for NEED_REFRESH_LINK_LIST, which restarts its refresh.
 */
package com.belvinia.evnenia.frament;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.adapter.ActionListAdapter;
import com.belvinia.evnenia.activity.adapter.CommentAdapter;
import com.belvinia.evnenia.api.AccountHelper;
import com.belvinia.evnenia.callback.ActionCallback;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.mine.adapter.FavoriteCommentAdapter;
import com.belvinia.evnenia.mine.adapter.UserActionAdapter;
import com.belvinia.evnenia.mine.util.CommentActionListener;
import com.belvinia.evnenia.mine.util.MyEvent;
import com.belvinia.evnenia.mvp.presenter.MyActionPresenter;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.customfont.TextView;
import com.belvinia.evnenia.mine.view.LoadingView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewActionFragment extends BaseFrament implements ActionCallback {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Set through setMine. When true, the user is the signed-in account from AccountHelper, and
     * requestUserInfo asks for it with a null id.
     */
    boolean mine;

    /**
     * Read from the arguments. When false, NEED_REFRESH_LINK_LIST events are ignored.
     */
    private boolean autoRefresh;

    /**
     * Read from the arguments. In refreshEmptyView it decides whether the count text stays shown
     * once the list has rows.
     */
    private boolean showHint;

    /**
     * Mirrors onHiddenChanged so that onEvent skips refreshes while the fragment is hidden.
     */
    private boolean hidden;

    private TextView emptyText;

    private ImageView emptyImage;

    LinearLayoutManager layoutManager;

    private RecyclerView recyclerView;

    private CTSwipeRefreshLayout swipeRefreshLayout;

    private View rootView;

    /**
     * Holds the counters shown in the count text. It comes from the arguments, from AccountHelper,
     * or from a blank User filled by presenter.loadLocalUser when mine is set and no user exists
     * yet.
     */
    User user;

    /**
     * Chosen by setType. It must be set before onCreateView, which hands it to the presenter. It
     * also selects the adapter, the counter that gets updated and the wording of the count text.
     */
    private MyActionPresenter.Type type;

    LoadingView loadingView;

    /**
     * Link rows for the link tabs. The same list is passed to the presenter and, in initData, to
     * UserActionAdapter.
     */
    private ArrayList<Link> links = new ArrayList<>();

    /**
     * Comment rows for COMMENT and FAVORITES_COM. The same list is passed to the presenter and to
     * the comment adapters.
     */
    private ArrayList<PersonComment> comments = new ArrayList<>();

    MyActionPresenter presenter;

    ActionListAdapter adapter;

    /**
     * Stores the flags and the user in the arguments bundle, so onCreate reads them back, also
     * when the system recreates the fragment.
     */
    public static NewActionFragment newInstance(boolean autoRefresh, boolean showHint, User user) {
        NewActionFragment fragment = new NewActionFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, autoRefresh);
        args.putBoolean(ARG_PARAM2, showHint);
        args.putParcelable(ARG_PARAM3, user);
        fragment.setArguments(args);
        return fragment;
    }

    public NewActionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            autoRefresh = getArguments().getBoolean(ARG_PARAM1);
            showHint = getArguments().getBoolean(ARG_PARAM2);
            user = getArguments().getParcelable(ARG_PARAM3);
            // The bus is joined only when arguments exist. The isRegistered check avoids a second
            // register call, which EventBus rejects.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
        // mine is only true here if setMine ran before onCreate. In that case a missing user is
        // replaced by the stored account.
        if (mine && user == null) {
            user = new AccountHelper(getActivity()).getUser();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // The root view is kept across view recreations, but the child views, the loading view
            // and the presenter are looked up or built again each time.
            rootView = inflater.inflate(R.layout.fragment_new_action, container, false);
        }
        swipeRefreshLayout = (CTSwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        emptyImage = (ImageView) rootView.findViewById(R.id.empty_img);
        emptyText = (TextView) rootView.findViewById(R.id.empty_text);
        loadingView = new LoadingView(getContext());

        swipeRefreshLayout.startRefresh();
        // The presenter gets the type held at this moment and the same links and comments lists
        // that initData gives the adapters.
        presenter = new MyActionPresenter(EvneNiaApp.appContext, this, type, links, comments, true);

        // user must be non-null here unless mine is set, because requestUserInfo reads its jid.
        requestUserInfo();


        return rootView;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // With mine set, any user from the arguments is replaced by the stored account.
        if (mine) {
            user = new AccountHelper(getActivity()).getUser();
        }
        layoutManager = new LinearLayoutManager(EvneNiaApp.appContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        if (type == MyActionPresenter.Type.COMMENT) {
            CommentAdapter commentAdapter = new CommentAdapter(getActivity(), recyclerView, presenter);
            commentAdapter.setData(comments);
            adapter = commentAdapter;
        } else if (type == MyActionPresenter.Type.FAVORITES_COM) {
            FavoriteCommentAdapter adapter = new FavoriteCommentAdapter(getActivity(), recyclerView, presenter);
            adapter.setData(comments);
            adapter.setCallback(this);
            this.adapter = adapter;
        } else {
            UserActionAdapter adapter = new UserActionAdapter(getActivity(), recyclerView, presenter);
            if (type == MyActionPresenter.Type.PUBLISH || type == MyActionPresenter.Type.FAVORITES || type == MyActionPresenter.Type.UP) {
                adapter.setType(type);
                adapter.setUser(user);
            }
            adapter.setData(links);
            adapter.setActionListener(new ActionListAdapter.ActionAdapterListener() {
                @Override
                public void onLinkSelected(Link link, boolean jump) {

                }

                @Override
                public void onForwardSelected(Link link, int pos) {

                }
            });
            this.adapter = adapter;
        }
        recyclerView.setAdapter(adapter);
        // Comment taps from any of the adapters go through itemListener to onCommentSelected and
        // on to the host's listener.
        adapter.setAdapterListener(itemListener);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

        });
    }

    ActionListAdapter.AdapterListener itemListener = new ActionListAdapter.AdapterListener() {
        @Override
        public void onCommentSelected(PersonComment comment) {
            NewActionFragment.this.onCommentSelected(comment);
        }

        @Override
        public void onLinkSelected(Link link, boolean jump) {

        }
    };

    /**
     * Pull-to-refresh redraws the rows already held and the count text, then requests the user's
     * info again, as onCreateView does after its startRefresh.
     */
    CTSwipeRefreshLayout.OnRefreshListener refreshListener = new CTSwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            adapter.notifyDataSetChanged();
            updateCountText();
            requestUserInfo();
        }
    };

    /**
     * Redraws the list, then sets the empty views from presenter.getDataCount(type). With zero
     * rows the image shows and the count text hides. With rows the image hides, and the count text
     * shows only when showHint is false. For example, 3 rows with showHint true hide both views.
     */
    private void refreshEmptyView(RecyclerView rv, int kind) {

        if (rv == null) return;
        RecyclerView.Adapter rvAdapter = rv.getAdapter();
        if (rvAdapter != null) {
            rvAdapter.notifyDataSetChanged();
        }
        if (presenter.getDataCount(type) == 0) {
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.GONE);
            if (!showHint) {
                emptyText.setVisibility(View.VISIBLE);
                return;
            }
        }
        emptyText.setVisibility(View.GONE);

    }

    /**
     * Stays null when the host activity does not implement CommentActionListener; comment taps are
     * then dropped.
     */
    private CommentActionListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host of another type makes this cast throw ClassCastException. It is caught, so
            // listener simply stays null.
            listener = (CommentActionListener) context;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because onCreate registers only when arguments were given.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(MyEvent e) {
        // Acts only when autoRefresh is on and the fragment is not hidden. It relies on initData
        // having set layoutManager.
        if (e.type == MyEvent.EventType.NEED_REFRESH_LINK_LIST && autoRefresh && !hidden) {
            if (swipeRefreshLayout != null) {
                // Any refresh in progress is ended first, then the list moves to the top and a new
                // refresh begins.
                swipeRefreshLayout.refreshComplete();
            }
            layoutManager.scrollToPosition(0);
            swipeRefreshLayout.startRefresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until initData runs.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCommentSelected(PersonComment pc) {
        if (listener != null) {
            listener.onCommentAction(pc);
        }
    }

    /**
     * Must be called before onCreateView, because the presenter built there is given the value
     * held at that moment.
     */
    public void setType(MyActionPresenter.Type type) {
        this.type = type;
    }

    /**
     * Must be called before onCreate and initData for the account lookup there to apply.
     */
    public void setMine(boolean mine) {
        this.mine = mine;
    }

    @Override
    public void onListLoaded(int type, int count) {
        // Only result codes 1, 3 and 7 touch the empty views. Every load ends the refresh spinner
        // and rewrites the count text.
        if (type == 1 || type == 3 || type == 7) {
            refreshEmptyView(recyclerView, count);
        }
        swipeRefreshLayout.refreshComplete();
        updateCountText();
    }

    public void setSwipeEnabled(boolean b) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(b);
        }
    }

    @Override
    public void onCountUpdated(int type, int count) {
        // Without a user yet, a blank User is filled by presenter.loadLocalUser so that the
        // setters below have a target.
        if (mine && user == null) {
            user = new User();
            presenter.loadLocalUser(user);
        }
        // Stores count in the field that matches this tab. PUBLISH, UP and COMMENT show the count
        // text when the count is above zero. FAVORITES and FAVORITES_COM instead post the save and
        // self-comment counts together on the bus.
        if (this.type == MyActionPresenter.Type.PUBLISH) {
            user.setSubmitted_count(count);
            if (count > 0) {
                emptyText.setVisibility(View.VISIBLE);
            }
        } else if (this.type == MyActionPresenter.Type.FAVORITES) {
            user.setSave_count(count);
            postCountsEvent(user.getSave_count(), user.getSelfCommentsCount());
        } else if (this.type == MyActionPresenter.Type.UP) {
            user.setLiked_count(count);
            if (count > 0) {
                emptyText.setVisibility(View.VISIBLE);
            }
        } else if (this.type == MyActionPresenter.Type.COMMENT) {
            user.setComments_count(count);
            if (count > 0) {
                emptyText.setVisibility(View.VISIBLE);
            }
        } else if (this.type == MyActionPresenter.Type.FAVORITES_COM) {
            user.setSelfCommentsCount(count);
            postCountsEvent(user.getSave_count(), user.getSelfCommentsCount());
        }
        updateCountText();
    }

    @Override
    public void onDataChanged(int type, int count) {
        // A negative count skips the empty-view update. Load-more is ended on every call.
        if (count >= 0) {
            refreshEmptyView(recyclerView, count);
        }
        adapter.loadMoreComplete();
    }

    @Override
    public void onActionError(int type, int code, String msg) {
        // Codes 5, 6, 9 and 10 stop when checkPermission(code) returns true. Otherwise they toast
        // the server message, or a fixed string when the message is empty, and then refresh the
        // empty views. Any other code toasts only a non-empty message when checkPermission is
        // false, and returns without touching the empty views.
        swipeRefreshLayout.refreshComplete();
        if (type == 5) {
            if (checkPermission(code)) {
                return;
            }
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.show(getActivity(), msg);
            } else {
                ToastUtils.show(getActivity(), R.string.atn_my_page_save_failed);
            }
        } else if (type == 6) {
            if (checkPermission(code)) {
                return;
            }
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.show(getActivity(), msg);
            } else {
                ToastUtils.show(getActivity(), R.string.atn_my_page_delete_failed);
            }
        } else if (type == 9 || type == 10) {
            if (checkPermission(code)) {
                return;
            }
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.show(getActivity(), msg);
            } else {
                // Codes 9 and 10 share this branch; the fallback text depends on which of the two
                // failed.
                ToastUtils.show(getActivity(), type == 9 ? R.string.atn_like_failed : R.string.atn_like_cancel_failed);
            }
        } else {
            if (!checkPermission(code) && !TextUtils.isEmpty(msg)) {
                ToastUtils.show(getActivity(), msg);
            }
            return;
        }
        refreshEmptyView(recyclerView, 0);
    }

    @Override
    public void onActionResult(int type, Object result) {
        // Updates the local counters after a successful action and always redraws the list at the
        // end. Codes 5 and 6 change the save count, 9 and 10 change the like count on the UP tab
        // only, and 13 and 14 change the self-comment count.
        if (type == 5) {
            user.setSave_count(user.getSave_count() + 1);
            ToastUtils.show(getActivity(), R.string.atn_my_page_save_success);
            postCountsEvent(user.getSave_count(), user.getSelfCommentsCount());
        } else if (type == 6) {
            int save = user.getSave_count() - 1;
            // Clamps at zero: a count of 0 gives -1 here and is stored as 0.
            if (save <= 0) {
                save = 0;
            }
            user.setSave_count(save);
            ToastUtils.show(getActivity(), R.string.atn_deleted);
            postCountsEvent(user.getSave_count(), user.getSelfCommentsCount());
        } else if (type == 9) {
            if (this.type == MyActionPresenter.Type.UP) {
                user.setLiked_count(user.getLiked_count() + 1);
                // The changed user is handed to presenter.saveUser before the count text is
                // redrawn.
                presenter.saveUser(user);
                updateCountText();
            }
        } else if (type == 10) {
            if (this.type == MyActionPresenter.Type.UP) {
                user.setLiked_count(user.getLiked_count() - 1);
                presenter.saveUser(user);
                updateCountText();
            }
        } else if (type == 13) {
            // result is shown through toString, so it must be non-null for codes 13 and 14.
            ToastUtils.show(getActivity(), result.toString());
            int count = user.getSelfCommentsCount() + 1;
            user.setSelfCommentsCount(count);
            postCountsEvent(user.getSave_count(), user.getSelfCommentsCount());
        } else if (type == 14) {
            ToastUtils.show(getActivity(), result.toString());
            int count = user.getSelfCommentsCount() - 1;
            // Stops at zero: a count of 1 becomes 0, and a count of 0 gives -1, which is stored as
            // 0. The event is posted in both branches.
            if (count > 0) {
                user.setSelfCommentsCount(count);
                postCountsEvent(user.getSave_count(), user.getSelfCommentsCount());
            } else {
                user.setSelfCommentsCount(0);
                postCountsEvent(user.getSave_count(), user.getSelfCommentsCount());
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts REFRESH_FAVOURITE_COUNT with the save count in data and the self-comment count in
     * extra. This fragment's own onEvent ignores that type.
     */
    public void postCountsEvent(int save, int comment) {
        MyEvent event = new MyEvent();
        event.data = save;
        event.extra = comment;
        event.type = MyEvent.EventType.REFRESH_FAVOURITE_COUNT;
        EventBus.getDefault().post(event);
    }

    /**
     * With more than 11 rows the list first jumps to row 10, so the smooth scroll to row 0 covers
     * at most ten rows. For example, from row 80 of 100 it snaps to row 10 and then glides up. The
     * new State object is passed only because smoothScrollToPosition takes one.
     */
    public void scrollToTop() {
        if (layoutManager != null && recyclerView != null) {
            RecyclerView.State state = new RecyclerView.State();
            if (adapter != null && adapter.getItemCount() > 11) {
                layoutManager.scrollToPosition(10);
            }
            layoutManager.smoothScrollToPosition(recyclerView, state, 0);
        }
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * mine sends a null id. Otherwise user must be non-null because its jid is read.
     */
    public void requestUserInfo() {
        presenter.getUserInfo(mine ? null : user.getJid());
    }

    /**
     * Builds the count line from the string resource for the tab, with the count as its format
     * argument. For example, 12 liked links on the UP tab fill atn_my_up with 12. FAVORITES_COM
     * and any other type keep the published-count wording set first. The user is filled in first
     * when mine is set and it is still null.
     */
    public void updateCountText() {
        if (mine && user == null) {
            user = new User();
            presenter.loadLocalUser(user);
        }
        if (emptyText != null) {
            int count = user.getSubmitted_count();
            SpannableString span = new SpannableString(getText(R.string.atn_my_published, new Object[]{count}));
            if (type == MyActionPresenter.Type.PUBLISH) {
                count = user.getSubmitted_count();
                int len = (count + "").length();
                span = new SpannableString(getText(R.string.atn_my_published, new Object[]{count}));
            } else if (type == MyActionPresenter.Type.FAVORITES) {
                count = user.getSave_count();
                int len = (count + "").length();
                span = new SpannableString(getText(R.string.atn_my_favorites, new Object[]{count}));
            } else if (type == MyActionPresenter.Type.UP) {
                count = user.getLiked_count();
                int len = (count + "").length();
                span = new SpannableString(getText(R.string.atn_my_up, new Object[]{count}));
            } else if (type == MyActionPresenter.Type.COMMENT) {
                count = user.getComments_count();
                int len = (count + "").length();
                span = new SpannableString(getText(R.string.atn_my_comments, new Object[]{count}));
            }
            emptyText.setText(span);
        }
    }
}
