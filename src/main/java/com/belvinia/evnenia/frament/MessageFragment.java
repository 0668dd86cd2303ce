/*
 * Shows the list of private conversations read from the local message database and lets the user
 * open or remove one. loadData queries MessageDb on a background task; on completion it replaces
 * the items list, refreshes the adapter, stops the pull-to-refresh spinner and toggles the empty
 * view. onInitData must run first: it binds the views, creates the ChatApi with apiCallback as its
 * listener, and fetches the PushMessageHandler that onResume and onLazyLoad read without a null
 * check. The list reloads on pull-to-refresh, and also on resume or lazy load when the link badge
 * is set or the list is empty.
 */
package com.belvinia.evnenia.frament;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.ChatActivity;
import com.belvinia.evnenia.activity.adapter.MessageAdapter;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ChatApi;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.MessageListItem;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.PushMessageHandler;
import com.belvinia.evnenia.util.manager.CacheManager;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;

import app.user.callback.ItemEventListener;

import java.util.ArrayList;

import app.chat.db.MessageDb;
import app.chat.db.UserSettings;

import app.network.CompatAsyncTask;

/**
 * 私信列表
 */
public class MessageFragment extends BaseFragment implements ItemEventListener {

    private ChatApi messageApi;
    View rootView;
    private PushMessageHandler pushMessageHandler;
    /**
     * REFRESH_TYPE and CHAT_TYPE are the request types apiCallback branches on; the 0 used by
     * removeItem matches neither of them.
     */
    private final int REFRESH_TYPE = 1;
    private final int CHAT_TYPE = 2;
    CTSwipeRefreshLayout.RefreshListener refreshListener = () -> {
        loadData(true);
    };
    private ArrayList items = new ArrayList();
    RecyclerView recyclerView;
    /**
     * 空内容页面
     */
    LinearLayout emptyLayout;
    CTSwipeRefreshLayout refreshLayout;
    ResultCallback apiCallback = new ResultCallback() {
        @Override
        public void onReturnFailResult(int requestType, ApiResponse resp) {
            // The response's total acts as a status code here: checkPermission decides from it
            // whether the server message is shown as a toast, and a value of 401 logs the user
            // out.
            int total = resp.getTotal();
            if (!checkPermission(total)) {
                ToastUtils.showActivityMessage(getActivity(), resp.getMessage());
            }
            // A failed refresh still stops the spinner, so it does not keep spinning after an
            // error.
            if (requestType == REFRESH_TYPE) {
                refreshLayout.stopRefresh();
            }
            if (resp.getTotal() == 401) {
                UserApi.logout(getActivity());
            }
        }

        @Override
        public void onReturnSucceedResult(int requestType, final ApiResponse resp) {
            switch (requestType) {
                case REFRESH_TYPE:
                    refreshLayout.stopRefresh();
                    break;
                case CHAT_TYPE:
                    // A successful CHAT_TYPE request marks every message in the local database as
                    // read.
                    MessageDb.setAllMessagesRead(getActivity());
                    break;
                default:
                    break;
            }

        }
    };
    private LinearLayoutManager layoutManager;
    private MessageAdapter adapter;

    public MessageFragment() {
        // Required empty public constructor
    }

    /**
     * Returns 0 instead of failing when the list is null.
     */
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public void openChatFromItem(MessageListItem item) {
        openChat(item.getUser());
    }

    /**
     * Behaves exactly like openChatFromItem.
     */
    public void openChatFromItemLong(MessageListItem item) {
        openChat(item.getUser());
    }

    /**
     * Removes the row from the screen first, then reports the conversation's unread messages to
     * the server and deletes its local messages and cache entry.
     */
    public void removeItem(MessageListItem item) {
        items.remove(item);
        adapter.notifyDataSetChanged();

        // The key is the group id for a group and the user's JID otherwise; for a group with id
        // "g1", all three steps below use "g1".
        String userJid = item.isGroup() ? item.getGroup().getId() : item.getUser().getJid();
        //已读
        messageApi.markMessagesRead(0, MessageDb.getUnreadMessages(getActivity(), userJid, item.isGroup()));

        MessageDb.clearUserMessages(getActivity(), item.isGroup() ? item.getGroup().getId() : item.getUser().getJid(), true, item.isGroup());
        CacheManager.clearCache(userJid);
    }

    public void loadData(final boolean refresh) {

        final CompatAsyncTask task = new CompatAsyncTask() {

            // Runs on the background thread: it clears the notice badge, because the list is about
            // to be shown, and then reads the full conversation list.
            protected ArrayList queryMessages(Integer... params) {
                if (pushMessageHandler != null) {
                    pushMessageHandler.setNoticeBadge(false);
                }
                ArrayList list = MessageDb.getMessageList(getActivity());
                return list;
            }

            protected void showMessages(ArrayList result) {
                super.onPostExecute(result);
                // The view fields are null-checked so that a result arriving before onInitData has
                // bound them still updates items without failing.
                if (refreshLayout != null) {
                    refreshLayout.stopRefresh();
                }
                items.clear();
                items.addAll(result);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (emptyLayout == null) {
                    return;
                }
                // An empty result shows the empty layout and hides it again once any conversation
                // is loaded.
                if (items.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return queryMessages((Integer[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                showMessages((ArrayList) result);
            }
        };
        // No parameters are needed, because queryMessages does not read them.
        task.executeCompat(new Integer[0]);
    }

    public void openChat(User user) {
        // ChatActivity receives the user and an isFromPersonCenter flag set to true.
        Intent goto_chat = new Intent(getActivity(), ChatActivity.class);
        goto_chat.putExtra("user", user);
        goto_chat.putExtra("isFromPersonCenter", true);
        getActivity().startActivity(goto_chat);
    }

    /**
     * 绑定item事件
     */
    @Override
    public void onSelected(Object data) {
        openChatFromItem((MessageListItem) data);
    }

    @Override
    public void onDeleted(Object data) {
        // onDeleted opens the chat rather than deleting anything; removal happens through
        // onUpdated below.
        openChatFromItemLong((MessageListItem) data);
    }

    @Override
    public void onUpdated(Object data) {
        removeItem((MessageListItem) data);
    }

    @Override
    public void onFirstVisible() {
        super.onFirstVisible();
        // Without an access token, any conversations already shown are cleared, so a logged-out
        // user sees an empty list.
        if (TextUtils.isEmpty(UserSettings.Companion.getInstanceLazy().getAccessToken())) {
            if (items != null && adapter != null) {
                items.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Only a user with an access token triggers a load here.
        if (!TextUtils.isEmpty(UserSettings.Companion.getInstanceLazy().getAccessToken())) {
            // This reloads only when the link badge is set or nothing is loaded yet.
            // pushMessageHandler is assigned in onInitData, which must already have run.
            if (pushMessageHandler.getLinkBadge() || items.size() == 0) {
                loadData(true);
            }
        }
    }

    /**
     * 私信列表
     *
     * @param pageName 页面名称
     */
    public static MessageFragment newInstance(String pageName) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString("pageName", pageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The page name becomes title, which onInitData later passes to MessageAdapter.
            title = getArguments().getString("pageName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated once and the same rootView is returned on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_message, container, false);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // pushMessageHandler is read without a null check, so onInitData must have run before the
        // first onResume.
        if (pushMessageHandler.getLinkBadge() || items.size() == 0) {
            loadData(true);
        }
        // The adapter is notified even when no reload happens, so the existing rows are drawn
        // again.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        pushMessageHandler = PushMessageHandler.getInstance();
        messageApi = new ChatApi(getActivity());
        messageApi.setListener(apiCallback);

        // The views are looked up in rootView, so onCreateView must already have inflated it.
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.summary);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        refreshLayout = (CTSwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MessageAdapter(getActivity(), items, title);
        recyclerView.setAdapter(adapter);
        // Registering this fragment as the ItemEventListener connects the adapter's item events to
        // onSelected, onDeleted and onUpdated.
        adapter.setListener(this);
        refreshLayout.setOnRefreshListener(refreshListener);
    }
}
