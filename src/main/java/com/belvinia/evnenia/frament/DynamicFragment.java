/*
 * Shows a login-gated feed of Link and Comment items from followed users in a RecyclerView. One
 * items list is created here and passed to both FlowPresenter and DynamicAdapter. The presenter
 * reports back through the listener methods: onListLoaded redraws the list and swaps in the empty
 * view, while onFailed and onSucceeded stop spinners, reset load-more or show toasts, chosen by
 * status code. Pull-to-refresh requests time 0, and load-more requests the created time of the
 * last item, so paging is keyed by timestamp rather than page number.
 */
package com.belvinia.evnenia.frament;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.adapter.DynamicAdapter;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.mvp.presenter.FlowPresenter;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.dialog.LoginDialog;

import app.analytics.EventLogger;

import java.util.ArrayList;

import listener.CommentActionListener;

import refresh.RefreshController;

/**
 * fragment关注页面
 */
public class DynamicFragment extends BaseFragment implements CommentActionListener {
    private DynamicAdapter adapter;
    /**
     * The same list object goes to FlowPresenter and DynamicAdapter in initViews, and its entries
     * are read back here as Link or Comment. Clearing it in updateContentVisibility empties the
     * list the adapter draws.
     */
    private ArrayList items = new ArrayList();
    private CTSwipeRefreshLayout swipeRefreshLayout;
    private FlowPresenter presenter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LinearLayout emptyView;
    /**
     * Set in onAttach only when the host context implements RefreshController; onReply forwards
     * replies to it.
     */
    private RefreshController callback;
    private Button btn_update;
    private LinearLayout layout_error;
    private View rootView;

    /**
     * Returns the created time of a Link or Comment, and 0 for any other type or for null, since
     * instanceof is false for null. A 0 here makes load-more send the same time value that
     * pull-to-refresh sends.
     */
    private long getItemTime(Object item) {
        long time = 0;
        if (item instanceof Link) {
            Link link = (Link) item;
            time = link.getCreated_time();
        } else if (item instanceof Comment) {
            Comment comment = (Comment) item;
            time = comment.getCreated_time();
        }
        return time;
    }

    /**
     * The presenter is built before the adapter because the adapter takes the presenter. Both
     * receive the shared items list, and this fragment is the presenter's listener and the
     * adapter's comment listener.
     */
    private void initViews() {
        // Set before the presenter is created, since the title is passed to its constructor.
        this.title = "关注人动态";
        presenter = new FlowPresenter(this.getActivity(), items, this, title);
        emptyView = (LinearLayout) rootView.findViewById(R.id.view_empty);
        swipeRefreshLayout = (CTSwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        layout_error = (LinearLayout) rootView.findViewById(R.id.ll_error);
        btn_update = (Button) rootView.findViewById(R.id.btn_update);
        // The button lives in the error layout, which updateContentVisibility shows only when the
        // presenter reports no login, so it opens the login dialog.
        btn_update.setOnClickListener(v -> {
            LoginDialog.newInstance(this.getActivity());
        });
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DynamicAdapter(getActivity(), items, recyclerView, presenter);
        adapter.setCommentListener(this);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh always asks for time 0 with the flag false.
        swipeRefreshLayout.setOnRefreshListener(() -> presenter.loadComments(0, false));
        // Load-more pages by the last item's timestamp: if the last entry was created at 5000,
        // this calls loadComments(5000, true). An empty list sends 0.
        adapter.setLoadMoreListener(() -> {
            long time = 0;
            if (items.size() > 0) {
                time = getItemTime(items.get(items.size() - 1));
            }
            presenter.loadComments(time, true);
        });
    }

    /**
     * When logged out, this hides the list and refresh layout, shows the error layout, and empties
     * items so no earlier content stays visible. When logged in, it shows the list and calls
     * autoRefresh only if nothing is loaded yet, so coming back to the tab keeps the existing
     * items. The null check skips everything until initViews has found the views.
     */
    private void updateContentVisibility() {
        if (recyclerView != null) {
            if (!presenter.isLoggedIn()) {
                layout_error.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.GONE);
                items.clear();
                adapter.notifyDataSetChanged();
            } else {
                layout_error.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                if (items.size() == 0) {
                    swipeRefreshLayout.autoRefresh();
                }
            }
        }
    }

    public static DynamicFragment newInstance() {
        return new DynamicFragment();
    }

    /**
     * Maps failure codes to effects: 4 stops the pull-to-refresh spinner, 5 resets the adapter's
     * load-more state, and 450 also closes the dialog. Codes 200 to 203 fall back to a fixed
     * string resource when msg is empty. Every toast case shows a message only when
     * checkPermission(pageIndex) returns false.
     */
    @Override
    public void onFailed(int code, int pageIndex, String msg) {
        switch (code) {
            case 4:
                swipeRefreshLayout.stopRefresh();
                break;
            case 5:
                this.adapter.resetState();
                break;
            case 401:
            case 402:
                if (!checkPermission(pageIndex)) {
                    ToastUtils.showActivityMessage(getActivity(), msg);
                }
                break;
            case 450:
                dismissDialog();
                if (!checkPermission(pageIndex)) {
                    ToastUtils.showActivityMessage(getActivity(), msg);
                }
                break;
            case 200:
                if (!checkPermission(pageIndex)) {
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showActivityToast(getActivity(), R.string.vote_fail);
                    } else {
                        ToastUtils.showActivityMessage(getActivity(), msg);
                    }
                }
                break;
            case 201:
                if (!checkPermission(pageIndex)) {
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showActivityToast(getActivity(), R.string.unvote_fail);
                    } else {
                        ToastUtils.showActivityMessage(getActivity(), msg);
                    }
                }
                break;
            case 202:
                if (!checkPermission(pageIndex)) {
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showActivityToast(getActivity(), R.string.favorite_fail);
                    } else {
                        ToastUtils.showActivityMessage(getActivity(), msg);
                    }
                }
                break;
            case 203:
                // The adapter redraws before the check, so the list refreshes even when
                // checkPermission suppresses the message.
                this.adapter.notifyDataSetChanged();
                if (!checkPermission(pageIndex)) {
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showActivityToast(getActivity(), R.string.unfavorite_fail);
                    } else {
                        ToastUtils.showActivityMessage(getActivity(), msg);
                    }
                }
                break;
            default:
                if (!checkPermission(pageIndex)) {
                    // Unknown codes show the message through the application context instead of
                    // getActivity().
                    ToastUtils.showCachedMessage(EvneNiaApp.appContext, msg);
                }
                break;
        }
    }

    /**
     * Every status, including ones not listed, ends with a full adapter redraw. Statuses 202 and
     * 203 also close the dialog. Statuses 403 and 404 show object.toString(), so object must be
     * non-null for them.
     */
    @Override
    public void onSucceeded(int status, Object object) {
        switch (status) {
            case 202:
                dismissDialog();
                ToastUtils.showActivityToast(getActivity(), R.string.favorite_done);
                break;
            case 203:
                dismissDialog();
                ToastUtils.showActivityToast(getActivity(), R.string.unfavorite_done);
                break;
            case 403:
            case 404:
                ToastUtils.showActivityMessage(this.getActivity(), object.toString());
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Passes the comment to the host activity captured in onAttach.
     */
    @Override
    public void onReply(Comment comment) {
        callback.openReply(comment);
    }

    /**
     * Only statuses 5 and 4 reach the empty-view check below. Status 450 shows a toast and
     * returns, and any other status returns without touching the views. After a 4 or 5, an empty
     * items list replaces the RecyclerView with emptyView.
     */
    @Override
    public void onListLoaded(int status, int pageIndex) {
        switch (status) {
            case 5:
                adapter.notifyDataSetChanged();
                adapter.resetState();
                break;
            case 4:
                adapter.notifyDataSetChanged();
                swipeRefreshLayout.stopRefresh();
                break;
            case 450:
                ToastUtils.showActivityToast(getActivity(), R.string.reply_send_success);
                return;
            default:
                return;
        }
        if (items.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Logs an analytics event and then runs the login check, which may start the first refresh.
     */
    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        EventLogger.log("13");
        updateContentVisibility();
    }

    /**
     * If the host is not a RefreshController, the cast failure is swallowed and callback keeps its
     * earlier value.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (RefreshController) context;
        } catch (ClassCastException ignored) {
        }
    }

    /**
     * The root view is inflated once and reused on later calls. initViews still runs every time,
     * building a new presenter and adapter over the same items list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dynamic, container, false);
        }
        rootView.setTag(Integer.valueOf(1));
        initViews();
        return rootView;
    }

    /**
     * Redraws only when views exist and items is non-empty. An empty list is left to the lazy-load
     * path.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null && recyclerView != null) {
            if (items.size() > 0) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears the app-wide reply and link-comment draft stores whenever this fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        EvneNiaApp.replyDrafts.clear();
        EvneNiaApp.linkCommentDrafts.clear();
    }

}
