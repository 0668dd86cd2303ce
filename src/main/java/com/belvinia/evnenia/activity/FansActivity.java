/*
 * Shows a paged list of users linked to the user passed in the intent, using the following query
 * when the "type" extra is 0 and the fans query when it is 1. onCreate reads the extras, attaches
 * one ResultCallback to the UserApi and then calls initViews, which builds the RecyclerView and
 * adapter over the shared followList and starts an automatic refresh. Pull-to-refresh asks for the
 * first page with REFRESH_TYPE, and the adapter's load-more hook asks for the next page with
 * LOAD_MORE_TYPE, using the follow time of the last loaded item as the cursor. The callback tells
 * the two apart by the type it gets back: a refresh replaces the list and a load more appends to
 * it.
 */
package com.belvinia.evnenia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.FansAdapter;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.TitleView;

import java.util.ArrayList;

public class FansActivity extends BaseActivity {
    private TitleView titleView;

    private UserApi fansApi;
    private CTSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FansAdapter adapter;
    private ImageView emptyView;
    private int listType;
    private User user;

    /**
     * Request tags passed to UserApi and handed back to the callback as its type argument, so one
     * listener can tell a first-page refresh from a later page.
     */
    private final int REFRESH_TYPE = 1;
    private final int LOAD_MORE_TYPE = 2;

    /**
     * Must run after onCreate has set listType, name, user and fansApi, because the title, the
     * adapter and both listeners read them.
     */
    private void initViews()
    {
        titleView = findViewById(R.id.title);
        titleView.setTitle(listType == 0 ? R.string.following_list_text : R.string.follower_list_text);
        titleView.getLeftImg().setOnClickListener(v -> finish());

        emptyView = findViewById(R.id.empty);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.list_view);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is given followList itself, so the callback's clear and add calls are what
        // the list shows once notifyDataSetChanged runs.
        adapter = new FansAdapter(this, recyclerView, name);
        adapter.setUsers(followList);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(() -> {
            if (listType == 0)
            {
                // A refresh always starts from cursor 0 with the flag false and asks for 25 items;
                // the callback compares each page against the same 25.
                fansApi.getFollowingList(REFRESH_TYPE, user.getJid(), 0, false, 25);
            }
            else if (listType == 1)
            {
                fansApi.getFansList(REFRESH_TYPE, user.getJid(), 0, false, 25);
            }
        });

        adapter.setLoadMoreListener(() -> {
            // The cursor is the follow time of the last loaded item; with an empty list it stays
            // 0, the same start a refresh uses.
            long startTime = 0;
            if (followList.size() > 0)
            {
                startTime = followList.get(followList.size() - 1).getFollowTime();
            }

            if (listType == 0)
            {
                fansApi.getFollowingList(LOAD_MORE_TYPE, user.getJid(), startTime, true, 25);
            }
            else if (listType == 1)
            {
                fansApi.getFansList(LOAD_MORE_TYPE, user.getJid(), startTime, true, 25);
            }
        });

        // autoRefresh fires the refresh listener set above, so the first page loads as soon as the
        // views are built.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void onFirstFocus()
    {
        super.onFirstFocus();
    }

    @Override
    public void finish()
    {
        // Every exit, including the back arrow and the early exit for a missing user, reports
        // RESULT_OK to the caller.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);

        // type defaults to 0, the following list; any value other than 0 or 1 gets the follower
        // title but triggers neither query.
        listType = getIntent().getIntExtra("type", 0);

        user = (User)getIntent().getSerializableExtra("user");
        // Without a user there is no jid to query, so the screen closes before the API and views
        // are set up; the return keeps initViews from running.
        if (user == null)
        {
            finish();
            return;
        }
        name = listType == 0 ? "关注列表" : "被关注列表";

        fansApi = new UserApi(activity);
        fansApi.setListener(new ResultCallback()
        {
            @Override
            public void onReturnSucceedResult(int type, ApiResponse response)
            {
                // getList is cast unchecked to a list of User; a null list is treated as an empty
                // page.
                ArrayList<User> itemList = (ArrayList<User>)response.getList();
                if (type == REFRESH_TYPE)
                {
                    // A refresh replaces everything: with 30 items loaded and a refresh returning
                    // 10, the list ends with 10, and because 10 < 25 the footer is removed.
                    followList.clear();

                    int size = 0;
                    if (itemList != null)
                    {
                        size = itemList.size();
                        followList.addAll(itemList);
                    }

                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }

                    if (followList.size() <= 0)
                    {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        emptyView.setVisibility(View.GONE);
                    }

                    // A page shorter than 25 means there is no more data, so the load-more footer
                    // goes away; a full page resets the footer so another load can fire.
                    if (size < 25)
                    {
                        adapter.removeFooter();
                    }
                    else
                    {
                        adapter.resetState();
                    }
                    refreshLayout.finishRefresh();
                }
                else if (type == LOAD_MORE_TYPE)
                {
                    int size = 0;
                    if (itemList != null)
                    {
                        size = itemList.size();
                        for (int i = 0; i < size; i++)
                        {
                            User user = itemList.get(i);
                            // contains relies on User.equals to skip users already shown. size
                            // still counts the raw page, so a full page of 25 duplicates keeps the
                            // footer in place.
                            if (!followList.contains(user))
                            {
                                followList.add(user);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    if (size < 25)
                    {
                        adapter.removeFooter();
                    }
                    else
                    {
                        adapter.resetState();
                    }
                    if (followList.size() <= 0)
                    {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onReturnFailResult(int type, ApiResponse response)
            {
                // handleSpecialCode is given the status from getTotal; when it does not handle
                // that status, the server message is shown as a toast. Only a refresh needs
                // finishRefresh to stop the spinner.
                if (!handleSpecialCode(FansActivity.this, response.getTotal()))
                {
                    ToastUtils.showToastText(FansActivity.this, response.getMessage());
                }
                if (type == REFRESH_TYPE)
                {
                    refreshLayout.finishRefresh();
                }
                // A 401 status also logs the user out, after the message has been shown.
                if (response.getTotal() == 401)
                {
                    UserApi.logout(FansActivity.this);
                }
            }
        });

        initViews();
    }

    /**
     * Initialized when the object is constructed, so it already exists when initViews and the
     * callback use it.
     */
    private ArrayList<User> followList = new ArrayList<>();

    @Override
    protected void onPause()
    {
        super.onPause();
        // openUrl is told whether the screen is leaving (false) or coming back (true), under a key
        // made of the class name plus listType, so the two list kinds report under separate keys.
        openUrl(this, false, FansActivity.class.getName() + "-" + listType);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        openUrl(this, true, FansActivity.class.getName() + "-" + listType);
    }
}
