/*
 * Shows a user's profile page. It takes a User from the launching intent, fetches the full
 * profile, binds it into a header, and hosts three ActionFragment tabs below a header that can
 * collapse. One ResultCallback listens to all three api objects and branches on the integer
 * request code given when each call was made, so codes passed to the api must match the cases
 * handled there. adjustHeaderLayout measures the header height into contentHeight, and
 * dispatchTouchEvent and animateHeader use that height to slide the header, tabs and cover
 * together. Dialogs use the Activity showDialog, onCreateDialog and onPrepareDialog mechanism with
 * integer ids.
 */
package com.belvinia.evnenia.activity;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.BillsApi;
import com.belvinia.evnenia.api.ChatApi;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.common.AppPreferences;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.frament.ActionFragment;
import com.belvinia.evnenia.mvp.presenter.MyActionPresenter;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.StatusBarUtil;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.manager.ChatLauncher;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.TabContent;
import com.belvinia.evnenia.view.UserBanDialog;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.belvinia.evnenia.view.customfont.CheckedTextView;
import com.belvinia.evnenia.view.dialog.BottomListDialog;
import com.belvinia.evnenia.view.dialog.CheckConfirmDialog;
import com.belvinia.evnenia.view.dialog.LoginDialog;

import app.chat.db.UserSettings;
import app.analytics.EventLogger;

import java.util.ArrayList;

/**
 * Serves as the click listener for every header button and view, and onClick dispatches on the
 * view id.
 */
public class PersonCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read by updateCtText to show the loading label and by the share button to ignore clicks; the
     * profile and ct responses clear it.
     */
    boolean loadingInfo;
    /**
     * Request codes are passed to api calls and come back as requestType in userInfoCallback; 10,
     * 11 and 14 are also passed as bare literals further down.
     */
    private final int REQUEST_USER_INFO = 4;
    private final int REQUEST_FOLLOW = 9;
    private final int REQUEST_BLOCK = 10;
    private final int REQUEST_UNBLOCK = 11;
    private final int REQUEST_UNFOLLOW = 14;
    private final int REQUEST_CT = 12;
    private final int REQUEST_CHAT = 13;
    /**
     * Dialog ids are a separate numbering from request codes, so both sets can use 9; id 9 builds
     * the unblock confirmation in onCreateDialog.
     */
    private final int DIALOG_MEDAL = 1;
    private final int DIALOG_MORE = 2;
    private final int DIALOG_BLOCK_OPTIONS = 3;
    private final int DIALOG_CONFIRM_UNFOLLOW = 8;
    private final int DIALOG_CONFIRM_BLOCK = 9;
    /**
     * Raw screen Y recorded on ACTION_DOWN; each ACTION_MOVE measures its distance from this
     * point.
     */
    int touchStartY;
    /**
     * Measured header height in pixels: the distance the header slides when it collapses and the
     * divisor for animation timing and alpha. It stays 0 until adjustHeaderLayout has run.
     */
    int contentHeight;
    HeaderSlideAnimator headerAnimator;
    private User user;
    private String fromPage;
    private boolean isSelf;
    private View topPanel;
    private View headerView;
    private ImageView avatarView;
    private TabContent tabContent;
    private LinearLayout coverLayout;
    Animation showRefreshAnim, hideRefreshAnim;
    private CTTextView nickNameText, locationText, medalLifeText, followCountText, followStateText, fansCountText, signText, ctText;
    private ImageView sexIcon;
    private ImageButton refreshButton;
    /**
     * Holds the CheckedTextView tabs in display order, so index i matches fragments index i and
     * TabContent child i.
     */
    private ArrayList tabViews = new ArrayList();
    private View tabIndicator;
    private View backButton;
    private View moreButton;
    private View shareButton;
    private View followButton;
    /**
     * Three ActionFragments in the order COMMENT, PUBLISH, UP, indexed by currentTab.
     */
    ArrayList fragments = new ArrayList();
    private UserApi userApi;
    private ChatApi relationApi;
    private BillsApi infoApi;
    private int currentTab = 0;
    /**
     * Replaced in onCreate by the stored login user, whose jid decides isSelf.
     */
    private User loginUser = new User();
    /**
     * Shared by userApi, relationApi and infoApi; each case handles the response for one request
     * code.
     */
    ResultCallback userInfoCallback = new ResultCallback() {
        @Override
        public void onReturnFailResult(int requestType, ApiResponse response) {
            // The loading dialog is dismissed first for every request type, including unknown
            // ones.
            PersonCenterActivity.this.dismissLoadingDialog();
            int code = response.getCode();
            switch (requestType) {
                // A failed ct lookup clears the loading flag so the label falls back to the stored
                // ct or the chat label.
                case REQUEST_CT:
                    PersonCenterActivity.this.loadingInfo = false;
                    PersonCenterActivity.this.updateCtText();
                    ToastUtils.showToast(PersonCenterActivity.this, R.string.person_ct_failed);
                    break;
                case REQUEST_BLOCK:
                case REQUEST_UNBLOCK:
                    if (!PersonCenterActivity.this.handleSpecialCode(PersonCenterActivity.this, code)) {
                        ToastUtils.showToastText(PersonCenterActivity.this, response.getMessage());
                    }
                    break;
                case REQUEST_USER_INFO:
                    PersonCenterActivity.this.loadingInfo = false;
                    // A failed profile fetch can still carry a user list, and the list is bound
                    // when present. An empty list returns here, which also skips the 401 logout
                    // check after the switch.
                    if (response.getList() == null || response.getList().size() == 0) {
                        return;
                    }
                    PersonCenterActivity.this.user = (User) response.getList().get(0);
                    PersonCenterActivity.this.bindUserInfo();
                    PersonCenterActivity.this.updateCtText();
                    if (!PersonCenterActivity.this.handleSpecialCode(PersonCenterActivity.this, code)) {
                        ToastUtils.showToastText(PersonCenterActivity.this, response.getMessage());
                    }
                    break;
                case REQUEST_UNFOLLOW:
                    if (!PersonCenterActivity.this.handleSpecialCode(PersonCenterActivity.this, code)) {
                        ToastUtils.showToastText(PersonCenterActivity.this, response.getMessage());
                    }
                    break;
                case REQUEST_FOLLOW:
                    PersonCenterActivity.this.followButton.setEnabled(true);
                    if (!PersonCenterActivity.this.handleSpecialCode(PersonCenterActivity.this, code)) {
                        ToastUtils.showToastText(PersonCenterActivity.this, response.getMessage());
                    }
                    break;
                default:
                    break;
            }

            // An unauthorized response logs out for any request type that reaches this point.
            if (code == 401) {
                UserApi.logout(PersonCenterActivity.this);
            }

        }

        @Override
        public void onReturnSucceedResult(int requestType, ApiResponse response) {
            PersonCenterActivity.this.dismissLoadingDialog();
            switch (requestType) {
                case REQUEST_CHAT:
                    PersonCenterActivity.this.openChat();
                    break;
                case REQUEST_CT:
                    // A negative ct leaves the stored value unchanged, but the label is refreshed
                    // either way.
                    int ct = response.getInt("ct");
                    if (ct >= 0) {
                        PersonCenterActivity.this.user.setCt(ct);
                    }

                    PersonCenterActivity.this.loadingInfo = false;
                    PersonCenterActivity.this.updateCtText();
                    break;
                case REQUEST_BLOCK:
                    ToastUtils.showActivityMessage(PersonCenterActivity.this.activity, response.getString("info"));
                    PersonCenterActivity.this.user.setBlackUser("true");
                    break;
                case REQUEST_UNBLOCK:
                    ToastUtils.showActivityMessage(PersonCenterActivity.this.activity, response.getString("info"));
                    PersonCenterActivity.this.user.setBlackUser("true");
                    break;
                case REQUEST_USER_INFO:
                    PersonCenterActivity.this.loadingInfo = false;
                    // If the list is empty, the user from the intent stays in place and is rebound
                    // anyway.
                    ArrayList users = (ArrayList) response.getList();
                    if (users != null && users.size() > 0) {
                        PersonCenterActivity.this.user = (User) users.get(0);
                    }

                    PersonCenterActivity.this.bindUserInfo();
                    break;
                // Code 14 is the one removeBlackUser is called with, so its success clears the
                // block flag and resets the follow state to 0.
                case REQUEST_UNFOLLOW:
                    ToastUtils.showActivityToast(PersonCenterActivity.this.activity, R.string.unblock_success);
                    PersonCenterActivity.this.user.setBlackUser("false");
                    PersonCenterActivity.this.user.setAttentState(0);
                    break;
                case REQUEST_FOLLOW:
                    ToastUtils.showActivityMessage(PersonCenterActivity.this.activity, response.getString("info"));
                    PersonCenterActivity.this.followButton.setEnabled(true);
                    // The fan count moves one step in the direction of the current follow state.
                    // For example, 10 fans with isFollowed true becomes 11, and with false becomes
                    // 9.
                    if (PersonCenterActivity.this.user.isFollowed()) {
                        PersonCenterActivity.this.user.setFansCount(PersonCenterActivity.this.user.getFansCount() + 1);
                    } else {
                        PersonCenterActivity.this.user.setFansCount(PersonCenterActivity.this.user.getFansCount() - 1);
                    }

                    // Execution runs on into default, which only breaks.
                    PersonCenterActivity.this.bindUserInfo();
                default:
                    break;
            }

            // The follow label is recomputed after every successful response, because block and
            // follow changes both affect it.
            PersonCenterActivity.this.updateFollowButton();
        }
    };

    /**
     * Chooses among three labels: loading while loadingInfo is set, a formatted count when ct is
     * positive (ct 5 gives person_ct_value with "5"), and the plain chat label for 0 or less.
     */
    private void updateCtText() {
        if (this.loadingInfo) {
            this.ctText.setText(R.string.person_ct_loading);
        } else if (this.user.getCt() > 0) {
            this.ctText.setText(this.getString(R.string.person_ct_value, new Object[]{"" + this.user.getCt()}));
        } else {
            this.ctText.setText(R.string.msg_tab_chat);
        }

    }

    /**
     * Copies the current user into the header views. It runs after the profile fetch and after a
     * successful follow change, so it must tolerate being called more than once.
     */
    private void bindUserInfo() {
        this.nickNameText.setText(this.user.getNick());
        String location;
        // Location is written only when a province name is present; otherwise locationText keeps
        // the text it already had. The city is appended after a space unless it equals the
        // province, so province A with city B shows "A B".
        if (StringUtils.isNotBlank(this.user.getProveName())) {
            location = this.user.getProveName();
            if (!this.user.getProveName().equals(this.user.getCityName())) {
                location = location + " " + this.user.getCityName();
            }

            this.locationText.setText(location);
        }

        // getSex true selects the male icon, and false selects the female icon.
        if (this.user.getSex()) {
            this.sexIcon.setImageResource(R.drawable.person_sex_male);
        } else {
            this.sexIcon.setImageResource(R.drawable.person_sex_female);
        }

        if (StringUtils.isBlank(this.user.getSign())) {
            // The header is remeasured in both branches because the sign changes its height.
            this.signText.setVisibility(View.GONE);
            this.adjustHeaderLayout();
        } else {
            this.signText.setText(this.user.getSign());
            this.signText.setVisibility(View.VISIBLE);
            this.adjustHeaderLayout();
        }

        // On the viewer's own profile the follow/chat action row and the more menu are hidden.
        if (this.isSelf) {
            this.findViewById(R.id.person_action_layout).setVisibility(View.GONE);
            this.moreButton.setVisibility(View.GONE);
        }

        // Counts and follow state are rebound here as well, because this method also runs after a
        // follow change.
        this.updateCtText();
        this.updateFollowButton();
        this.followCountText.setText(StringUtils.formatResourceString(this, R.string.person_follow_count, this.user.getFollowCount()));
        this.fansCountText.setText(StringUtils.formatResourceString(this, R.string.person_fans_count, this.user.getFansCount()));
        String medalString = this.getString(R.string.person_medal_life, new Object[]{this.user.getMedalLife()});
        SpannableString ss = new SpannableString(medalString);
        this.medalLifeText.setText(ss);
        // Remaining ban time takes precedence over the high-quality background.
        if (this.user.getBanedRemainTime() > 0L) {
            this.medalLifeText.setBackgroundResource(R.drawable.person_medal_banned_bg);
        } else {
            this.medalLifeText.setBackgroundResource(this.user.getHighQuality() ? R.drawable.person_medal_high_quality_bg : R.drawable.person_medal_bg);
        }

        this.medalLifeText.setOnClickListener(this);

        // The avatar loads from the network only when a URL is present and no-image mode is off.
        // In every other case the default avatar and the default cover background are applied.
        if (this.user != null && !StringUtils.isBlank(this.user.getImg_url()) && !AppPreferences.isNoImageMode(this)) {
            String iconUrl = this.user.getImg_url();
            if (AppPreferences.isNoImageMode(this)) {
                return;
            }

            ActivityImageLoader loader = new ActivityImageLoader(this);
            loader.loadPlainImage(iconUrl, this.avatarView);
        } else {
            this.avatarView.setImageDrawable(this.getResources().getDrawable(R.drawable.default_user_avatar));
            this.coverLayout.setBackgroundResource(R.drawable.person_cover_default_bg);
        }

    }

    /**
     * Animations are loaded lazily on first use. A transition runs only when visibility actually
     * changes, where 0 is View.VISIBLE, so repeated calls with the same flag do nothing.
     */
    private void animateRefreshButton(boolean show) {
        if (this.showRefreshAnim == null) {
            this.showRefreshAnim = AnimationUtils.loadAnimation(this.activity, R.anim.refresh_tip_show);
        }

        if (this.hideRefreshAnim == null) {
            this.hideRefreshAnim = AnimationUtils.loadAnimation(this.activity, R.anim.refresh_tip_hide);
        }

        if (show && this.refreshButton.getVisibility() != 0) {
            this.refreshButton.setVisibility(View.VISIBLE);
            this.refreshButton.startAnimation(this.showRefreshAnim);
        } else if (!show && this.refreshButton.getVisibility() == 0) {
            this.refreshButton.setVisibility(View.GONE);
            this.refreshButton.startAnimation(this.hideRefreshAnim);
        }

    }

    private void onPostResumeHook() {
    }

    /**
     * Static entry point; onCreate reads the "user" extra with getSerializableExtra, and finishes
     * at once if it is absent.
     */
    public static void launch(Context context, User user, String fromPage) {
        Intent intent = new Intent(context, PersonCenterActivity.class);
        intent.putExtra("fromPage", fromPage);
        intent.putExtra("user", user);
        context.startActivity(intent);
    }

    /**
     * Called by TabContent's onTabSelected, so direct tab clicks and programmatic showTab calls
     * both end up here.
     */
    private void selectTab(final int position) {
        this.currentTab = position;
        // The indicator slides from its current translation to the tab's left edge minus 20 dp.
        // For example, a tab left of 300 px at density 3 gives 300 - 60 = 240 px.
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{this.tabIndicator.getTranslationX(), (float) ((CheckedTextView) this.tabViews.get(position)).getLeft() - UiUtils.dpToPx(this.activity, 20.0F)});
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float) animation.getAnimatedValue()).floatValue();
                PersonCenterActivity.this.tabIndicator.setTranslationX(value);
            }
        });
        animator.start();
        ((ActionFragment) this.fragments.get(this.currentTab)).ensureLoaded();

        // Exactly one tab is left checked: the one at position.
        for (int i = 0; i < this.tabViews.size(); ++i) {
            if (i == position) {
                ((CheckedTextView) this.tabViews.get(i)).setChecked(true);
            } else {
                ((CheckedTextView) this.tabViews.get(i)).setChecked(false);
            }
        }

        // Runs after currentTab changes so the refresh button reflects the newly shown list.
        this.updateTabIndicator();
    }

    /**
     * Posting with zero delay defers the measurement until after the pending layout pass, so
     * getHeight returns the laid-out header height instead of 0.
     */
    private void adjustHeaderLayout() {
        (new Handler()).postDelayed(() -> {
            PersonCenterActivity.this.contentHeight = PersonCenterActivity.this.headerView.getHeight();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) PersonCenterActivity.this.tabContent.getLayoutParams();
            // A negative bottom margin equal to the header height lets the tab area extend below
            // the screen by the distance it will later slide up.
            layoutParams.bottomMargin = -PersonCenterActivity.this.contentHeight;
            PersonCenterActivity.this.tabContent.setLayoutParams(layoutParams);
            layoutParams = (RelativeLayout.LayoutParams) PersonCenterActivity.this.coverLayout.getLayoutParams();
            // Rules 6 and 8 are RelativeLayout ALIGN_TOP and ALIGN_BOTTOM, which pin the cover to
            // the same vertical span as top_panel.
            layoutParams.addRule(6, R.id.top_panel);
            layoutParams.addRule(8, R.id.top_panel);
            PersonCenterActivity.this.coverLayout.setLayoutParams(layoutParams);
        }, 0L);
    }

    /**
     * Reached only from a successful REQUEST_CHAT response. The local ct is reset to 0 before the
     * chat screen opens.
     */
    private void openChat() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("user", this.user);
        intent.putExtra("isFromPersonCenter", true);
        this.user.setCt(0);
        this.startActivity(intent);
    }

    /**
     * Must run after setContentView and after this.user is set, since every fragment is created
     * with this.user.
     */
    private void initViews() {
        this.userApi = new UserApi(this);
        this.relationApi = new ChatApi(this);
        this.infoApi = new BillsApi(this);
        EventLogger.logEvent("11");
        this.topPanel = this.findViewById(R.id.top_panel);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
        View toolbar = this.findViewById(R.id.toolbar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        // The toolbar grows by the status bar height and gets extra top padding, and top_panel is
        // padded the same way, so content starts below the status bar.
        layoutParams.height += statusBarHeight;
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + statusBarHeight, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        this.topPanel.setPadding(this.topPanel.getPaddingLeft(), this.topPanel.getPaddingTop() + statusBarHeight, this.topPanel.getPaddingRight(), this.topPanel.getPaddingBottom());
        toolbar.setLayoutParams(layoutParams);
        this.coverLayout = (LinearLayout) this.findViewById(R.id.cover_layout);
        this.refreshButton = (ImageButton) this.findViewById(R.id.refresh_button);
        this.refreshButton.setOnClickListener(this);
        this.headerView = this.findViewById(R.id.header_view);
        this.nickNameText = (CTTextView) this.findViewById(R.id.nick_name_text);
        this.sexIcon = (ImageView) this.findViewById(R.id.sex_icon);
        this.locationText = (CTTextView) this.findViewById(R.id.location_text);
        this.medalLifeText = (CTTextView) this.findViewById(R.id.medal_life_text);
        this.signText = (CTTextView) this.findViewById(R.id.sign_text);
        this.backButton = this.findViewById(R.id.back_button);
        this.moreButton = this.findViewById(R.id.more_button);
        this.followCountText = (CTTextView) this.findViewById(R.id.follow_count_text);
        this.fansCountText = (CTTextView) this.findViewById(R.id.fans_count_text);
        this.shareButton = this.findViewById(R.id.share_button);
        this.ctText = (CTTextView) this.findViewById(R.id.ct_text);
        this.followButton = this.findViewById(R.id.follow_button);
        this.followStateText = (CTTextView) this.findViewById(R.id.follow_state_text);
        this.avatarView = (ImageView) this.findViewById(R.id.avatar_view);
        this.avatarView.setOnClickListener(this);
        this.signText.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.followCountText.setOnClickListener(this);
        this.fansCountText.setOnClickListener(this);
        this.followButton.setOnClickListener(this);
        this.tabIndicator = this.findViewById(R.id.tab_indicator);
        this.tabContent = (TabContent) this.findViewById(R.id.tabContent);
        this.tabContent.setOnTabContentChangeListener(new TabContent.OnTabChangeListener() {
            @Override
            public void onTabReselected(int position) {
            }

            @Override
            public void onTabSelected(int position) {
                PersonCenterActivity.this.selectTab(position);
            }
        });
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        MyActionPresenter.Type[] types = new MyActionPresenter.Type[]{MyActionPresenter.Type.COMMENT, MyActionPresenter.Type.PUBLISH, MyActionPresenter.Type.UP};

        int i;
        ActionFragment fragment;
        // The loop count of 3 matches the types array, and fragment i is added into TabContent
        // child i, which must have an id.
        for (i = 0; i < 3; ++i) {
            fragment = ActionFragment.newInstance(false, false, this.user, types[i]);
            trans.add(this.tabContent.getChildAt(i).getId(), fragment);
            this.fragments.add(fragment);
        }

        // commitAllowingStateLoss lets the transaction go through even if state has already been
        // saved.
        trans.commitAllowingStateLoss();
        ViewGroup tabContainer = (ViewGroup) this.findViewById(R.id.tab_container);
        // Labels are indexed by tab position, in the same order as the types array.
        final String[] labels = new String[]{"评论", "发布", "推荐"};

        // Tab labels sit at even child positions, separated by dividers.
        for (i = 0; i < tabContainer.getChildCount(); ++i) {
            if (i % 2 == 0) {
                CheckedTextView tabView = (CheckedTextView) tabContainer.getChildAt(i);
                // Because only even i reaches here, i % 2 is 0 and index is i / 2: children 0, 2
                // and 4 become tabs 0, 1 and 2.
                final int index = i / 2 + i % 2;
                // The click goes through TabContent.showTab, whose listener then calls selectTab;
                // selectTab is not called directly.
                tabView.setOnClickListener((v) -> {
                    PersonCenterActivity.this.tabContent.showTab(index);
                });
                tabView.setText(labels[index]);
                this.tabViews.add(tabView);
            }
        }

    }

    /**
     * A blocked user shows the blocked label whatever the follow state. Otherwise state 3 shows
     * mutual, 1 shows followed, and any other value shows the follow prompt.
     */
    private void updateFollowButton() {
        if (this.user.isBlankUser()) {
            this.followStateText.setText(R.string.person_state_blocked);
        } else {
            if (this.user.getAttentState() == 3) {
                this.followStateText.setText(R.string.person_state_mutual);
            } else if (this.user.getAttentState() == 1) {
                this.followStateText.setText(R.string.person_state_followed);
            } else {
                this.followStateText.setText(R.string.person_state_follow);
            }

        }
    }

    /**
     * With a blank access token the login dialog appears instead, and the requested dialog is not
     * shown.
     */
    public void showDialogOrLogin(int dialog) {
        if (StringUtils.isBlank(UserSettings.Companion.getInstanceLazy().getAccessToken())) {
            LoginDialog.newInstance(this);
        } else {
            this.showDialog(dialog);
        }

    }

    /**
     * Shows the refresh button once the current list's first visible item index is 3 or more, and
     * hides it otherwise. A null layout manager means the fragment's list is not ready, so nothing
     * changes.
     */
    public void updateTabIndicator() {
        LinearLayoutManager layoutManager = ((ActionFragment) this.fragments.get(this.currentTab)).getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        if (layoutManager.findFirstVisibleItemPosition() >= 3) {
            this.animateRefreshButton(true);
        } else {
            this.animateRefreshButton(false);
        }

    }

    /**
     * Measures the header once the window first has focus. After 100 ms it opens tab 1 (PUBLISH)
     * and sets currentTab to match.
     */
    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();
        this.adjustHeaderLayout();
        (new Handler()).postDelayed(() -> {
            PersonCenterActivity.this.currentTab = 1;
            PersonCenterActivity.this.tabContent.showTab(1);
        }, 100L);
    }

    // Swiping up collapses the header; swiping down while the list is at its top expands it again.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Distance is measured from the down
        // point, not the previous move, so every move past 8 dp calls animateHeader again; that
        // method ignores repeats.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchStartY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The threshold is 8 dp: at density 2 that is 16 px, so a finger 20 px above the
                // down point collapses the header.
                if ((float) this.touchStartY - ev.getRawY() > (float) UiUtils.dpToPx(this.activity, 8.0F)) {
                    this.animateHeader(1);
                } else if ((float) this.touchStartY - ev.getRawY() < (float) (-UiUtils.dpToPx(this.activity, 8.0F))) {
                    LinearLayoutManager layoutManager = ((ActionFragment) this.fragments.get(this.currentTab)).getLayoutManager();
                    if (layoutManager != null) {
                        View firstView = layoutManager.getChildAt(0);
                        // Expanding is allowed only when the list sits at its very top, with item
                        // 0 first and its top edge at 0, so a downward swipe elsewhere scrolls the
                        // list instead.
                        if (firstView != null && firstView.getTop() == 0 && layoutManager.findFirstVisibleItemPosition() == 0) {
                            this.animateHeader(0);
                        }
                    }
                }
        }

        // The event is always passed on, so the lists still scroll while the header animates.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                this.finish();
                break;
            case R.id.refresh_button:
                ((ActionFragment) this.fragments.get(this.currentTab)).scrollToTenth();
                break;
            case R.id.follow_button:
                // Nothing happens when UserApi.checkLogin returns true.
                if (UserApi.checkLogin(this)) {
                    return;
                }
                // A blocked user gets dialog 9, the unblock confirmation. A followed user gets the
                // unfollow confirmation, and anyone else is followed straight away.
                if (this.user.isBlankUser()) {
                    this.showDialog(9);
                } else if (this.user.isFollowed()) {
                    this.showDialog(DIALOG_CONFIRM_UNFOLLOW);
                } else {
                    this.showLoadingDialog();
                    // The same request code serves follow and unfollow, with
                    // the target state given by the flag.
                    this.userApi.setAttention(REQUEST_FOLLOW, this.user, !this.user.isFollowed());
                }
                break;
            case R.id.more_button:
                if (UserApi.checkLogin(this)) {
                    return;
                }
                this.showDialogOrLogin(DIALOG_MORE);
                break;
            case R.id.share_button:
                // The share button does nothing while loadingInfo is set or when checkLogin
                // returns true.
                if (!this.loadingInfo && !UserApi.checkLogin(this)) {
                    (new ChatLauncher(this)).startChat(this.user);
                }
                break;
            case R.id.avatar_view:
                if (this.user != null) {
                    new ActivityImageLoader(this).startImageDetail(this.avatarView, this.user.getImg_url(), "", "", null, null);
                }
                break;
            case R.id.fans_count_text:
                Intent fansIntent = new Intent(this.activity, FansActivity.class);
                // FansActivity gets type 1 for the fans list and type 0 for the follow list, both
                // for the profile user.
                fansIntent.putExtra("type", 1);
                fansIntent.putExtra("user", this.user);
                this.startActivity(fansIntent);
                break;
            case R.id.follow_count_text:
                Intent followIntent = new Intent(this.activity, FansActivity.class);
                followIntent.putExtra("type", 0);
                followIntent.putExtra("user", this.user);
                this.startActivity(followIntent);
                break;
            case R.id.medal_life_text:
                (new UserBanDialog(this, this.user)).show();
                break;
            case R.id.sign_text:
                // Toggles the sign: a multi-line sign collapses to one line, and a single-line one
                // expands. The header is then remeasured because its height changed.
                this.signText.setSingleLine(this.signText.getLineCount() > 1);
                this.adjustHeaderLayout();
        }

    }

    /**
     * Opens the medal dialog through the dialog id, which onCreateDialog maps to a UserBanDialog.
     */
    public void onClickMedalLife(View view) {
        this.showDialog(DIALOG_MEDAL);
    }

    /**
     * After 200 ms the current tab is shown again, so TabContent and the indicator resync to the
     * new layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.tabContent != null) {
            (new Handler()).postDelayed(() -> {
                PersonCenterActivity.this.tabContent.showTab(PersonCenterActivity.this.currentTab);
            }, 200L);
        }

    }

    /**
     * Order matters here. The user must be read before initViews, initViews creates the api
     * objects before their listeners are attached, and the profile fetch is started last, after
     * isSelf is known.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setActivityStatusBarDark(this, false);
        this.setContentView(R.layout.person_center);
        this.user = (User) this.getIntent().getSerializableExtra("user");
        this.fromPage = this.getIntent().getStringExtra("fromPage");
        // Without a user extra the activity finishes before any view or api setup.
        if (this.user == null) {
            this.finish();
        } else {
            this.name = "个人主页";
            this.initViews();
            EventLogger.logEventWithParam("userClick", this.fromPage);
            this.userApi.setListener(this.userInfoCallback);
            this.relationApi.setListener(this.userInfoCallback);
            this.infoApi.setListener(this.userInfoCallback);
            this.loginUser = UserSettings.Companion.getInstanceLazy().getUserOrDefault();
            // The profile user's jid must be non-null here, since equals is called on it.
            this.isSelf = this.user.getJid().equals(this.loginUser.getJid());
            this.userApi.fetchProfile(REQUEST_USER_INFO, this.user);
        }
    }

    /**
     * Activity calls this once per id and reuses the dialog. Per-show changes therefore belong in
     * onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            case DIALOG_MEDAL:
                return new UserBanDialog(this.activity, this.user);
            case DIALOG_MORE:
                return new BottomListDialog(this);
            case DIALOG_BLOCK_OPTIONS:
                BottomListDialog dialog = new BottomListDialog(this);
                final String[] items = this.getResources().getStringArray(R.array.report_user_reasons);
                dialog.setItems(items);
                dialog.setOnItemSelectListener((which) -> {
                    // Only the first five reasons (indices 0 to 4) send a request; any other index
                    // is ignored.
                    if (!(which != 0 && which != 1 && which != 2 && which != 3 && which != 4)) {
                        this.showLoadingDialog();
                        // The report goes out with code 10, using mode 2 for an already blocked
                        // user and mode 3 otherwise, and the chosen reason text is sent along.
                        if (this.user.isBlankUser()) {
                            this.userApi.reportUserWithUser(10, this.user, 2, items[which]);
                        } else {
                            this.userApi.reportUserWithUser(10, this.user, 3, items[which]);
                        }
                    }
                });
                return dialog;
            case DIALOG_CONFIRM_UNFOLLOW:
                CheckConfirmDialog unfollowDialog = new CheckConfirmDialog(this) {
                    @Override
                    public void onNegativeClick(CheckConfirmDialog dialog) {
                        dialog.cancel();
                    }

                    @Override
                    public void onPositiveClick(CheckConfirmDialog dialog) {
                        dialog.cancel();
                        PersonCenterActivity.this.showLoadingDialog();
                        // Reached only when the user is followed, so the negated flag asks to
                        // unfollow. The response comes back under REQUEST_FOLLOW, which adjusts
                        // the fan count.
                        PersonCenterActivity.this.userApi.setAttention(REQUEST_FOLLOW, PersonCenterActivity.this.user, !PersonCenterActivity.this.user.isFollowed());
                    }
                };
                unfollowDialog.setTitle(R.string.person_unfollow_confirm_title);
                unfollowDialog.setPositiveText(R.string.dialog_confirm);
                unfollowDialog.setNegativeText(R.string.dialog_cancel);
                return unfollowDialog;
            case 9:
                CheckConfirmDialog unblockDialog = new CheckConfirmDialog(this) {
                    @Override
                    public void onNegativeClick(CheckConfirmDialog dialog) {
                        dialog.cancel();
                    }

                    @Override
                    public void onPositiveClick(CheckConfirmDialog dialog) {
                        dialog.cancel();
                        PersonCenterActivity.this.showLoadingDialog();
                        // Code 14 routes the result to the REQUEST_UNFOLLOW cases, whose success
                        // clears the block flag.
                        PersonCenterActivity.this.relationApi.removeBlackUser(14, PersonCenterActivity.this.user);
                    }
                };
                unblockDialog.setTitle(R.string.person_unblock_confirm_title);
                unblockDialog.setPositiveText(R.string.dialog_confirm);
                unblockDialog.setNegativeText(R.string.dialog_cancel);
                return unblockDialog;
            default:
                return super.onCreateDialog(id, args);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtils.Instance.onActivityPause(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        this.onPostResumeHook();
    }

    /**
     * The more menu is rebuilt on every show because the block state can change between shows.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        String[] items;
        switch (id) {
            case DIALOG_MORE:
                BottomListDialog listDialog = (BottomListDialog) dialog;
                items = this.getResources().getStringArray(R.array.person_menu_items);
                if (this.user.isBlankUser()) {
                    // For a blocked user, the first two entries become unblock and report.
                    items[0] = this.getResources().getString(R.string.person_menu_unblock);
                    items[1] = this.getResources().getString(R.string.person_menu_report);
                }

                listDialog.setItems(items);
                listDialog.setOnItemSelectListener((which) -> {
                    switch (which) {
                        case 0:
                            // Entry 0 unblocks a blocked user through code 14, or sends a report
                            // with code 11 and mode 1 otherwise. Entry 1 opens the block reason
                            // list.
                            this.showLoadingDialog();
                            if (this.user.isBlankUser()) {
                                this.relationApi.removeBlackUser(14, this.user);
                            } else {
                                this.userApi.reportUserWithUser(11, this.user, 1, (String) null);
                            }
                            break;
                        case 1:
                            this.showDialog(DIALOG_BLOCK_OPTIONS);
                    }
                });
        }

        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.Instance.onActivityResume(this);
    }

    /**
     * A second call in the same direction while an animation runs is ignored. An opposite call
     * cancels it and restarts from the current translation, so the header reverses smoothly.
     */
    public void animateHeader(int direction) {
        float currentOffset;
        if (this.headerAnimator != null && this.headerAnimator.isRunning()) {
            if (this.headerAnimator.direction == direction) {
                return;
            }

            this.headerAnimator.cancel();
        }

        // Duration scales with the remaining distance. For example, with contentHeight 600 and
        // translation -150, collapsing has 450 px left (225 ms) and expanding has 150 px left (75
        // ms).
        currentOffset = Math.abs(this.topPanel.getTranslationY());
        this.headerAnimator = new HeaderSlideAnimator(direction);
        if (direction == 0) {
            this.headerAnimator.setFloatValues(this.topPanel.getTranslationY(), 0.0F);
        } else {
            this.headerAnimator.setFloatValues(this.topPanel.getTranslationY(), (float) (-this.contentHeight));
            currentOffset = Math.abs(this.topPanel.getTranslationY() + (float) this.contentHeight);
        }

        int duration = (int) (currentOffset / (float) this.contentHeight * 300.0F);
        // A zero distance would give a zero duration, so 50 ms is used instead.
        if (duration == 0) {
            duration = 50;
        }

        this.headerAnimator.setDuration(duration);
        this.headerAnimator.setInterpolator(new AccelerateInterpolator());
        this.headerAnimator.addUpdateListener((animator) -> {
            float animatedValue = (Float) animator.getAnimatedValue();
            // Header, tabs and cover move by the same offset so they stay aligned.
            this.topPanel.setTranslationY(animatedValue);
            this.tabContent.setTranslationY(animatedValue);
            this.coverLayout.setTranslationY(animatedValue);
            // Pull-to-refresh in the current list is enabled only when the header is fully
            // expanded.
            if (animatedValue == 0.0F) {
                ((ActionFragment) this.fragments.get(this.currentTab)).setRefreshEnabled(true);
            } else {
                ((ActionFragment) this.fragments.get(this.currentTab)).setRefreshEnabled(false);
            }

            // Alpha grows from 0 when expanded to 255 at full collapse and is capped at 255.
            float alpha = 255.0F * Math.abs(animatedValue) / (float) this.contentHeight;
            if (alpha > 255.0F) {
                alpha = 255.0F;
            }

            long colorValue = (long) ((int) (alpha * 1.0F));
            long color = Long.parseLong(Integer.toHexString((int) colorValue) + "5f83cf", 16);
            // The header view is hidden only at full collapse and shown again only on a return to
            // exactly 0.
            if (direction == 1 && Math.abs(animatedValue) == (float) this.contentHeight) {
                this.headerView.setVisibility(View.INVISIBLE);
            } else if (direction == 0 && animatedValue == 0.0F) {
                this.headerView.setVisibility(View.VISIBLE);
            }

        });
        this.headerAnimator.start();
    }

    // Direction 0 expands the header, 1 collapses it.
    class HeaderSlideAnimator extends ValueAnimator {
        /**
         * Read by animateHeader to decide whether a running animation already moves the way it was
         * asked to.
         */
        int direction;

        public HeaderSlideAnimator(int direction) {
            this.direction = direction;
        }
    }
}
