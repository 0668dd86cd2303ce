/*
 * Shows the user's blocked list from ChatApi, with pull-to-refresh, a load-more footer state and
 * removal of a user from the list. onCreate first installs one ResultCallback on chatApi, then
 * builds the views, then starts a refresh. Every server reply comes back through that callback,
 * which tells requests apart by the int code sent with each call. The callback edits contactList
 * in place, and the adapter was built on that same list, so a notifyDataSetChanged is all it takes
 * to redraw. Adapter item events either open a user profile (updated, deleted) or send a removal
 * request (selected).
 */
package com.belvinia.evnenia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.ContactAdapter;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ChatApi;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.TitleView;

import app.user.callback.ItemEventListener;

import java.util.ArrayList;

public class ContactBlankActivity extends BaseActivity implements ItemEventListener {
    private ContactAdapter contactAdapter;
    /**
     * Request codes sent with each ChatApi call and passed back as requestType to the callback;
     * they must stay distinct or replies reach the wrong branch.
     */
    private final int deleteType = 3;
    private ImageView emptyView;
    private final int loadMoreType = 2;
    private RecyclerView recyclerView;
    private final int refreshType = 1;
    private ChatApi chatApi;
    private CTSwipeRefreshLayout swipeRefreshLayout;
    private TitleView titleView;
    /**
     * Passed to ContactAdapter by reference; the callback clears, appends to and removes from this
     * list and then notifies the adapter, so it must not be swapped for a new list.
     */
    ArrayList contactList = new ArrayList();

    /**
     * Wires the back button, the empty image, the swipe layout and the RecyclerView; the adapter
     * reports item events to this activity, so onUpdated, onDeleted and onSelected below receive
     * them.
     */
    private void initViews() {
        this.name = "\u9ed1\u540d\u5355";
        TitleView titleView = (TitleView) findViewById(R.id.settingTitle);
        this.titleView = titleView;
        titleView.getLeftImg().setOnClickListener(view -> finish());
        this.emptyView = (ImageView) findViewById(R.id.no_contact);
        this.swipeRefreshLayout = (CTSwipeRefreshLayout) findViewById(R.id.contact_swipe_layout);
        this.recyclerView = (RecyclerView) findViewById(R.id.contact_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setHasFixedSize(true);
        ContactAdapter contactAdapter = new ContactAdapter(this.activity, this.contactList, this.recyclerView);
        this.contactAdapter = contactAdapter;
        this.recyclerView.setAdapter(contactAdapter);
        this.contactAdapter.setClickListener(this);
        // Each pull sends refreshType, and the success branch for that code clears contactList
        // before filling it, so a refresh replaces the list rather than appending.
        this.swipeRefreshLayout.setOnRefreshListener(() -> {
            this.chatApi.loadBlackList(refreshType, 0L, false);
        });
        this.contactAdapter.setFooterVisible(false);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // hasMore is true only while the list is scrolling.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    ContactBlankActivity.this.contactAdapter.updateHasMore(true);
                } else {
                    ContactBlankActivity.this.contactAdapter.updateHasMore(false);
                }
            }
        });
    }

    /**
     * Full redraw, used after every change to contactList because items are cleared, appended and
     * removed without tracking positions.
     */
    private void refreshAdapter() {
        this.contactAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUpdated(Object item) {
        // Adapter items are cast to User; an item of any other type throws ClassCastException
        // here.
        User user = (User) item;
        blockUser(user);
    }

    @Override
    public void onDeleted(Object item) {
        User user = (User) item;
        blockUserFromMenu(user);
    }

    /**
     * The loading dialog stays up until the deleteType reply arrives; both callback branches
     * dismiss it.
     */
    protected void deleteContact(User user) {
        showLoadingDialog();
        this.chatApi.removeBlackUser(deleteType, user);
    }

    /**
     * Both routes open the same profile screen and pass the screen name set in initViews.
     */
    public void blockUser(User user) {
        openUserProfile(user, this.name);
    }

    public void blockUserFromMenu(User user) {
        openUserProfile(user, this.name);
    }

    public void deleteUser(User user) {
        deleteContact(user);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_contact);
        this.chatApi = new ChatApi(this.activity);
        // The listener is set before initViews and startRefresh, because the refresh listener
        // calls chatApi.
        this.chatApi.setListener(new ResultCallback() {
            // Shows the empty image when contactList has no entries and hides it otherwise, so the
            // image follows the data after each change.
            private void updateEmptyView() {
                if (ContactBlankActivity.this.contactList.size() <= 0) {
                    ContactBlankActivity.this.emptyView.setVisibility(View.VISIBLE);
                } else {
                    ContactBlankActivity.this.emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReturnFailResult(int requestType, ApiResponse receipt) {
                // The server message is shown as a toast only when handleSpecialCode returns false
                // for the status taken from getTotal.
                int total = receipt.getTotal();
                if (!ContactBlankActivity.this.handleSpecialCode(ContactBlankActivity.this, total)) {
                    ToastUtils.showToastText(ContactBlankActivity.this, receipt.getMessage());
                }
                // After the message, each request code undoes its own pending UI: the refresh
                // spinner, the footer state, or the delete loading dialog plus a failure toast.
                if (requestType == refreshType) {
                    ContactBlankActivity.this.swipeRefreshLayout.stopRefresh();
                    updateEmptyView();
                } else if (requestType == loadMoreType) {
                    updateEmptyView();
                    ContactBlankActivity.this.contactAdapter.resetState();
                } else if (deleteType == requestType) {
                    ContactBlankActivity.this.dismissLoadingDialog();
                    ToastUtils.showActivityToast(ContactBlankActivity.this.activity, R.string.delete_contact_fail);
                }
            }

            @Override
            public void onReturnSucceedResult(int requestType, ApiResponse receipt) {
                // A null list counts as empty: contactList is cleared anyway, so a refresh that
                // returns nothing shows the empty image.
                if (requestType == refreshType) {
                    ArrayList list = (ArrayList) receipt.getList();
                    ContactBlankActivity.this.contactList.clear();
                    if (list != null) {
                        ContactBlankActivity.this.contactList.addAll(0, list);
                    }
                    updateEmptyView();
                    ContactBlankActivity.this.swipeRefreshLayout.stopRefresh();
                    ContactBlankActivity.this.refreshAdapter();
                } else if (requestType == loadMoreType) {
                    ArrayList list = (ArrayList) receipt.getList();
                    if (list != null) {
                        list.size();
                        ContactBlankActivity.this.contactList.addAll(list);
                    }
                    ContactBlankActivity.this.contactAdapter.resetState();
                    ContactBlankActivity.this.refreshAdapter();
                    updateEmptyView();
                } else if (deleteType == requestType) {
                    ContactBlankActivity.this.dismissLoadingDialog();
                    // The removed user is read from the receipt under "user", and ArrayList.remove
                    // finds it by equals; if no element matches, nothing is removed but the
                    // adapter still redraws.
                    User user = (User) receipt.getSerializable("user");
                    if (user != null) {
                        ContactBlankActivity.this.contactList.remove(user);
                        ContactBlankActivity.this.refreshAdapter();
                        // The empty image is rechecked only when the last user is removed.
                        if (ContactBlankActivity.this.contactList.size() == 0) {
                            updateEmptyView();
                        }
                    }
                }
            }
        });
        initViews();
        // Runs last, so the views and the chatApi listener are in place before any result can
        // arrive.
        this.swipeRefreshLayout.startRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtils.Instance.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.Instance.onActivityResume(this);
    }

    /**
     * Selecting an item sends a removal request for that user through deleteContact.
     */
    @Override
    public void onSelected(Object item) {
        User user = (User) item;
        deleteUser(user);
    }
}
