/*
 * Lists users loaded through AccountHelper.loadUserList and filters them live by nickname as the
 * user types. users holds the last full load, and every keystroke and every load passes it through
 * filterUsers before it reaches UserListAdapter. A search bar slides in above the list while the
 * title hides, and slides out again from the search button or the back key. The bar's full height
 * is measured once, 300 ms after setup. onCreate reads the current user's jid and sets the result
 * callback before initViews, because initViews sends the first load.
 */
package com.belvinia.evnenia.mine;

import android.animation.ValueAnimator;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.api.AccountHelper;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.mine.view.TitleView;
import com.belvinia.evnenia.search.UserListAdapter;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.customfont.EditText;
import com.belvinia.evnenia.view.customfont.TextView;

import java.util.ArrayList;

public class TalkerListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    TitleView titleView;
    UserListAdapter adapter;
    AccountHelper accountManager;
    CTSwipeRefreshLayout refreshLayout;
    /**
     * Request code for loadUserList, used as a case label in the callback, which needs it to be a
     * compile-time constant.
     */
    private final int requestCode = 1;

    EditText searchEdit;
    TextView searchButton;

    String imagePath;

    /**
     * The full list from the last load. filterUsers returns this very object when the filter is
     * empty, so the adapter may share it.
     */
    ArrayList<User> users = new ArrayList<User>();
    private LinearLayoutManager layoutManager;
    String jid;
    private User currentUser = new User();
    User pickedUser;

    LinearLayout hintLayout;
    private LinearLayout focusLayout;
    ImageView clearIcon;

    /**
     * Stays 0 until the delayed measure in initViews, so a bar animation before then runs from 0
     * to 0.
     */
    int searchBarHeight;

    /**
     * 60 dp converted to pixels; the far end of the offset range animated along with the bar.
     */
    private int maxOffset = UiUtils.dpToPxWithApp(60.0F);
    /**
     * Animated between 0 and maxOffset, in the opposite direction to the bar height.
     */
    int scrollOffset = 0;
    private int animDuration = 200;

    public interface OnUserPickedListener {
        /**
         * Callback type given to UserListAdapter in initViews for a picked row.
         */
        void onUserPicked(User user);
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.title);
        titleView.setTitle(getResources().getString(R.string.sent_to_talker));
        titleView.setType(TitleView.Type.ONLYBACK);
        searchButton = (TextView) findViewById(R.id.tv_sendto_sure);
        searchEdit = (EditText) findViewById(R.id.search_bar);
        hintLayout = (LinearLayout) findViewById(R.id.ll_hint);
        focusLayout = (LinearLayout) findViewById(R.id.ll_hint_focus);
        clearIcon = (ImageView) findViewById(R.id.btn_search_clear);

        titleView.leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        refreshLayout = (CTSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.tab_recycler_view);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UserListAdapter(this, recyclerView);
        // The adapter starts with the still-empty users list and gets a new list after each filter
        // or load.
        adapter.setData(users);
        adapter.setOnUserPickedListener(new OnUserPickedListener() {
            @Override
            public void onUserPicked(User user) {
            }
        });
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new CTSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh repeats the load with 1 as the last argument, where the first
                // load uses -1. Both use the same request code, so one callback handles both.
                accountManager.loadUserList(requestCode, jid, 0L, false, 1);
            }
        });
        // hasMore is false, so the adapter is told no further pages exist.
        adapter.setHasMore(false);
        refreshLayout.startRefreshing();
        // jid is still null here if onCreate found no stored user.
        accountManager.loadUserList(requestCode, jid, 0L, false, -1);

        searchEdit.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every change, so pressing search later only has to hide the
                // keyboard.
                adapter.setData(filterUsers(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon shows while the field has focus, and after focus leaves only if
                // text remains.
                if (hasFocus) {
                    findViewById(R.id.btn_search_clear).setVisibility(View.VISIBLE);
                } else {
                    if (searchEdit.getText() != null && !TextUtils.isEmpty(searchEdit.getText().toString())) {
                        findViewById(R.id.btn_search_clear).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.btn_search_clear).setVisibility(View.GONE);
                    }
                }
            }
        });
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchBar();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreSearchBar();
            }
        });
        hintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // focusLayout takes focus so the search field does not; showSearchBar requests it
                // again.
                focusLayout.requestFocus();
                showSearchBar();
            }
        });
        // This runs after a delay so the layout has been measured and getHeight returns the real
        // bar height. The field then gets focus and the keyboard is asked for.
        searchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchBarHeight = findViewById(R.id.search_bar_layout).getHeight();
                searchEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(searchEdit, 0);
                }
            }
        }, 300L);
        searchEdit.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                // The search key only closes the keyboard and is consumed; other actions keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Any view in the window supplies the token the input manager needs.
        imm.hideSoftInputFromWindow(hintLayout.getWindowToken(), 0);
    }

    final void restoreSearchBar() {
        // The hint comes back only when no search text is left.
        if (searchEdit.getText() == null || TextUtils.isEmpty(searchEdit.getText().toString())) {
            hintLayout.setVisibility(View.VISIBLE);
        }
        animateSearchBar(false);
    }

    final void showSearchBar() {
        hintLayout.setVisibility(View.GONE);
        animateSearchBar(true);
        // Showing the bar closes the keyboard and moves focus to focusLayout, away from the search
        // field.
        hideKeyboard();
        focusLayout.requestFocus();
    }

    final ArrayList<User> filterUsers(String filterString) {
        // Example: nicks "anna", "ben" and "hannah" with the filter "ann" give "anna" and
        // "hannah". The match is case-sensitive, so "Ann" gives none. An empty filter returns
        // users itself, not a copy.
        if (TextUtils.isEmpty(filterString)) {
            return users;
        }
        ArrayList<User> searchResults = new ArrayList<User>();
        for (User evneNiaUser : users) {
            if (evneNiaUser.getNick().contains(filterString)) {
                searchResults.add(evneNiaUser);
            }
        }

        return searchResults;
    }

    private void animateSearchBar(final boolean growing) {
        ValueAnimator valueAnimator;
        // Growing runs from 0 to searchBarHeight and shrinking the reverse; with a 120 px bar the
        // height climbs from 0 to 120 over 200 ms.
        if (growing) {
            valueAnimator = ValueAnimator.ofInt(0, searchBarHeight);
        } else {
            valueAnimator = ValueAnimator.ofInt(searchBarHeight, 0);
        }
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame sets the title's visibility, hiding it while the bar grows and
                // showing it while the bar shrinks.
                titleView.setVisibility(growing ? View.GONE : View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.search_bar_layout).getLayoutParams();
                params.height = ((Integer) animation.getAnimatedValue()).intValue();
                findViewById(R.id.search_bar_layout).setLayoutParams(params);
            }
        });
        valueAnimator.setDuration(animDuration);
        valueAnimator.start();

        ValueAnimator alphaIni;
        // The offset moves opposite to the height: from maxOffset to 0 while growing, and from 0
        // to maxOffset while shrinking.
        if (!growing) {
            alphaIni = ValueAnimator.ofInt(0, maxOffset);
        } else {
            alphaIni = ValueAnimator.ofInt(maxOffset, 0);
        }
        alphaIni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollOffset = ((Integer) animation.getAnimatedValue()).intValue();
            }
        });
        alphaIni.setDuration(animDuration);
        alphaIni.start();
    }

    @Override
    public void onBackPressed() {
        // A zero-height title means it is GONE and the search bar is open. Back then clears the
        // text, which resets the list through the watcher, and closes the bar instead of leaving
        // the screen.
        if (titleView.getHeight() == 0) {
            searchEdit.setText("");
            restoreSearchBar();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talker_list);

        imagePath = getIntent().getStringExtra("imgPath");
        accountManager = new AccountHelper(this);
        // getUser may give null, in which case jid stays null.
        currentUser = accountManager.getUser();
        if (currentUser != null) {
            jid = currentUser.getJid();
        }

        accountManager.setCallback(new ApiCallback() {
            @Override
            public <T> void onReturnSucceedResult(int code, ApiResult<T> result) {
                switch (code) {
                    case requestCode:
                        // Stops the spinner started in initViews or by a pull to refresh.
                        refreshLayout.setRefreshing(false);
                        // The loaded users replace the list; the adapter gets them through the
                        // current search text.
                        users.clear();
                        ArrayList<User> loaded = (ArrayList<User>) result.getList();
                        // A null list leaves users empty, and the adapter then gets an empty list.
                        if (loaded != null) users.addAll(loaded);
                        adapter.setData(filterUsers(searchEdit.getText().toString()));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public <T> void onReturnFailResult(int code, ApiResult<T> result) {
                // The spinner stops for any failing code, while only requestCode gets a toast with
                // a fixed string resource.
                refreshLayout.setRefreshing(false);

                String msg = null;
                switch (code) {
                    case requestCode:
                        msg = getString(R.string.relation_remove_blacklist_fail);
                        break;
                    default:
                        break;
                }
                if (msg != null) {
                    ToastUtils.show(TalkerListActivity.this, msg);
                }
            }
        });
        initViews();


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the keyboard opened by the delayed focus in initViews when the screen is left.
        hideKeyboard();
    }
}
