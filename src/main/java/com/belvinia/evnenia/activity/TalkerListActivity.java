/*
 * Lists the current user's followers and lets the user filter them by nickname and open a chat
 * with one. onCreate reads the user's jid, registers a ResultCallback and calls initViews, which
 * sets up the list and starts the first fetch. Each successful fetch replaces the users list and
 * shows it through filterUsers using the current search text. Typing in the search bar re-filters
 * the same list. Focus changes expand or collapse the search bar by animating the cancel button's
 * width against the bar's width.
 */
package com.belvinia.evnenia.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.search.UserBaseAdapter;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.manager.ChatLauncher;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.belvinia.evnenia.view.customfont.EditText;

import app.chat.db.UserSettings;

import java.util.ArrayList;

public class TalkerListActivity extends com.belvinia.evnenia.activity.BaseActivity {
    /**
     * Passed as the request type to fetchFollowers and matched against actionType in the callback,
     * so only follower results update the list.
     */
    private final int pageType = 1;
    private CTSwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private UserApi userApi;
    private ArrayList<User> users = new ArrayList<>();
    private UserBaseAdapter adapter;
    private String imgPath;
    private String jid;
    private User currentUser = new User();
    private User selectedUser;

    private TitleView titleView;
    private CTTextView cancelButton;
    private EditText searchBar;
    private LinearLayout searchHint;
    private LinearLayout focusTarget;
    private ImageView emptyView;
    private int titleHeight;
    /**
     * Full width the cancel button reaches when search is expanded, 60 dp converted to pixels.
     */
    private int cancelWidth = UiUtils.dpToPxWithApp(60.0f);
    /**
     * Bar width measured after the first layout; it stays 0 until the delayed read in initViews.
     */
    private int searchWidth = 0;
    private int animDuration = 200;

    /**
     * Calls animateSearchBar(true), which shrinks the cancel button to 0 and gives the bar its
     * full width, then moves focus to the top layout so the bar loses focus.
     */
    private void collapseSearch() {
        searchHint.setVisibility(View.GONE);
        animateSearchBar(true);
        hideKeyboard();
        focusTarget.requestFocus();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchHint.getWindowToken(), 0);
    }

    /**
     * The hint is shown only when the bar is empty; animateSearchBar(false) widens the cancel
     * button and narrows the bar.
     */
    private void expandSearch() {
        if (searchBar.getText() == null || TextUtils.isEmpty(searchBar.getText().toString())) {
            searchHint.setVisibility(View.VISIBLE);
        }
        animateSearchBar(false);
    }

    private void initViews() {
        titleView = findViewById(R.id.activity_title);
        cancelButton = findViewById(R.id.cancel_button);
        searchBar = findViewById(R.id.search_bar);
        searchHint = findViewById(R.id.lay_search_hint);
        focusTarget = findViewById(R.id.rl_top);
        emptyView = findViewById(R.id.search_empty);

        titleView.getLeftImg().setOnClickListener(v -> {
            TalkerListActivity.this.finish();
        });

        swipeRefresh = findViewById(R.id.activity_talker_list_swipe_refresh);
        recyclerView = findViewById(R.id.activity_talker_list_recycler_view);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new UserBaseAdapter(this, recyclerView);
        // The adapter starts on the same users list object the callback later fills.
        adapter.setResults(users);
        adapter.setUserSelectListener(user -> {
            selectedUser = user;
            new ChatLauncher(TalkerListActivity.this, imgPath).startChat(selectedUser);
        });

        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(() -> {
            // Pull-to-refresh repeats the initial request; the callback replaces the list and
            // stops the spinner.
            userApi.fetchFollowers(pageType, jid, 0L, false, -1);
        });
        adapter.setFooterVisible(false);
        // The spinner shows until the callback stops it on success or failure.
        swipeRefresh.startRefreshing();
        userApi.fetchFollowers(pageType, jid, 0L, false, -1);

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // The hint shows whenever the text is empty.
                if (keyword.isEmpty()) {
                    searchHint.setVisibility(View.VISIBLE);
                } else {
                    searchHint.setVisibility(View.GONE);
                }
                ArrayList<User> filteredUsers = filterUsers(keyword);
                // Typing can hide the empty view but never shows it; it is shown only by the
                // search key below or by an empty fetch.
                if (filteredUsers != null && filteredUsers.size() != 0) {
                    emptyView.setVisibility(View.GONE);
                }
                adapter.setResults(filteredUsers);
                adapter.notifyDataSetChanged();
            }
        });

        // Focus drives the search state, so collapseSearch, which moves focus away, also runs
        // through this listener.
        searchBar.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                expandSearch();
            } else {
                collapseSearch();
            }
        });

        searchBar.setOnClickListener(v -> {
            if (!searchBar.isFocused()) {
                expandSearch();
            }
        });

        cancelButton.setOnClickListener(v -> {
            searchBar.setText("");
            collapseSearch();
        });

        searchHint.setOnClickListener(v -> {
            collapseSearch();
        });

        // Sizes are only known after the first layout pass
        searchBar.postDelayed(() -> {
            // Read 300 ms later because the views have no size before layout; until then an expand
            // animates the bar against a width of 0.
            titleHeight = titleView.getHeight();
            searchWidth = searchBar.getWidth();
        }, 300);

        searchBar.setOnEditorActionListener((textView, i, keyEvent) -> {
            // Acts only when a key event is present, and returns false so the default editor
            // handling still runs.
            if (i == EditorInfo.IME_ACTION_UNSPECIFIED || i == EditorInfo.IME_ACTION_SEARCH) {
                if (keyEvent != null) {
                    hideKeyboard();

                    // Shows the empty view when the current filter matches nobody.
                    if (adapter.getResults() == null || adapter.getResults().size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
            return false;
        });
    }

    private ArrayList<User> filterUsers(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            // An empty keyword returns the backing list itself, not a copy, so the adapter then
            // shares it with fetch results.
            return this.users;
        } else {
            ArrayList<User> result = new ArrayList<>();
            for (User user : this.users) {
                // Case-sensitive substring match on the nickname; "an" matches "Dana" but not
                // "ANNA".
                if (user.getNick().contains(keyword)) {
                    result.add(user);
                }
            }
            return result;
        }
    }

    /**
     * The height animator only requests a relayout of the title on each frame; the visible change
     * comes from the width animator.
     */
    private void animateSearchBar(boolean open) {
        ValueAnimator heightAnim;
        if (open) {
            heightAnim = ValueAnimator.ofInt(0, titleHeight);
        } else {
            heightAnim = ValueAnimator.ofInt(titleHeight, 0);
        }
        heightAnim.addUpdateListener(valueAnimator -> {
            titleView.requestLayout();
        });
        heightAnim.setDuration(animDuration);
        heightAnim.start();

        ValueAnimator cancelWidthAnim;
        // Passing false grows the cancel button from 0 to cancelWidth; true shrinks it back.
        if (!open) {
            cancelWidthAnim = ValueAnimator.ofInt(0, cancelWidth);
        } else {
            cancelWidthAnim = ValueAnimator.ofInt(cancelWidth, 0);
        }
        cancelWidthAnim.addUpdateListener(valueAnimator -> {
            int value = (int)valueAnimator.getAnimatedValue();

            cancelButton.getLayoutParams().width = value;
            cancelButton.requestLayout();

            // The bar gives up exactly the width the cancel button takes; for example with
            // searchWidth 900 and cancel at 180, the bar is 720.
            searchBar.getLayoutParams().width = searchWidth - value;
            searchBar.requestLayout();
        });
        cancelWidthAnim.setDuration(animDuration);
        cancelWidthAnim.start();
    }

    @Override
    public void onBackPressed() {
        // A title of height 0 is treated as search mode, so back clears and collapses the search
        // instead of closing the screen.
        if (titleView.getHeight() == 0) {
            searchBar.setText("");
            collapseSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talker_list);

        imgPath = getIntent().getStringExtra("imgPath");
        userApi = new UserApi(this);
        User u = UserSettings.Companion.getInstanceLazy().getUserOrDefault();
        currentUser = u;
        if (currentUser != null) {
            jid = currentUser.getJid();
        }
        userApi.setListener(new ResultCallback() {
            @Override
            public void onReturnSucceedResult(int actionType, ApiResponse result) {
                // Ignores results for any other request type.
                if (actionType == pageType) {
                    ArrayList<User> tmpUsers = (ArrayList<User>) result.getList();
                    // Clearing first means an empty or null result leaves the list empty and shows
                    // the empty view.
                    users.clear();

                    if (tmpUsers != null && tmpUsers.size() > 0) {
                        users.addAll(tmpUsers);

                        // Re-applies the current search text so a refresh does not drop an active
                        // filter.
                        ArrayList<User> filteredUsers = filterUsers(searchBar.getText().toString());
                        if (filteredUsers != null && filteredUsers.size() != 0) {
                            emptyView.setVisibility(View.GONE);
                        }
                        adapter.setResults(filteredUsers);
                        adapter.notifyDataSetChanged();
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    swipeRefresh.stopRefreshing();
                }
            }

            @Override
            public void onReturnFailResult(int actionType, ApiResponse result) {
                swipeRefresh.stopRefreshing();
                // The response's total value is handed to handleSpecialCode; the message toast
                // appears only if that call returns false.
                if (!handleSpecialCode(TalkerListActivity.this, result.getTotal())) {
                    ToastUtils.showActivityMessage(TalkerListActivity.this, result.getMessage());
                }
            }

        });

        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
        AnalyticsUtils.Instance.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.Instance.onActivityResume(this);
    }

    /**
     * Callback used to report which user was picked from a list.
     */
    public interface OnUserSelectListener {
        void onUserSelected(User user);
    }
}
