/*
 * Hosts the app's five-tab home screen. Slot 2 is a publish button, not a page: it never gets a
 * fragment and only runs the login and publish check. Tab selection, incoming deep links, push
 * URLs and operation entries all end in showFragment, OperationUrlHandler or a started activity.
 * MainPresenter does the network and data work and calls back through the MainView methods to
 * update the tab badges, dialogs and toasts. The activity and the message fragment are registered
 * on the default EventBus in initTabs and unregistered in onDestroy, so page changes, refresh
 * requests and badge updates also travel as MyEvent posts.
 */
package com.belvinia.evnenia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jzvd.Jzvd;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.NotifyApi;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.OperationInfo;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.entity.RemindMessage;
import com.belvinia.evnenia.entity.VersionInfo;
import com.belvinia.evnenia.frament.BaseFragment;
import com.belvinia.evnenia.frament.MainFragment;
import com.belvinia.evnenia.frament.MineFragment;
import com.belvinia.evnenia.frament.MsgFragment;
import com.belvinia.evnenia.frament.SectionFragment;
import com.belvinia.evnenia.mvp.presenter.MainPresenter;
import com.belvinia.evnenia.util.OperationUrlHandler;
import com.belvinia.evnenia.util.StatusBarUtil;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.TypeUtil.OperactionType;
import com.belvinia.evnenia.util.TypeUtil.RefreshState;
import com.belvinia.evnenia.util.manager.BrowseSettings;
import com.belvinia.evnenia.util.manager.MyEvent;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.LinkShareDialog;
import com.belvinia.evnenia.view.SpecialTab;
import com.belvinia.evnenia.view.dialog.MultiButtonDialog;
import com.belvinia.evnenia.mine.view.MyPageBottomTabLayout;

import app.chat.db.MessageDb;
import app.chat.db.UserSettings;

import java.net.URLEncoder;

import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

import ui.MainView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import refresh.RefreshController;

public class MainActivity extends BaseActivity implements MainView, RefreshController, OperationUrlHandler.OperationCallback {
    private BaseTabItem[] tabItems;
    private me.majiajie.pagerbottomtabstrip.NavigationController bottomTabStrip;


    /**
     * Index of the tab whose fragment is showing; set from the "curIndex" extra in onCreate and
     * updated on each non-publish selection.
     */
    private int currentIndex = 0;
    /**
     * Sub-tab requested by a new intent's "curIndex" extra; -1 means none was given.
     */
    private int pendingIndex = -1;

    /**
     * Deep link waiting to be opened. It is set in onCreate, opened once in onResumeFragments and
     * then cleared to "".
     */
    private String actionUrl;

    private Fragment[] fragments;
    /**
     * When true, onCreate ignores both the actionUrl extra and the intent data, so a recreate for
     * a night-mode change does not reopen the link.
     */
    private boolean nightModeChanged;
    private boolean fromWallpaper;

    private OperationUrlHandler pushHelper;
    private EventBus eventBus;
    private View tabBarView;
    private MainPresenter presenter;
    private PersonComment pendingComment;

    /**
     * Holds the same value as publishTabIndex; both name slot 2, the publish button.
     */
    public final int publishButtonIndex = 2;
    public final int sectionTabIndex = 1;
    private final int publishTabIndex = 2;
    /**
     * Static, so the 15-second throttle in onResumeFragments also spans recreated instances of
     * this activity.
     */
    static long lastResumeTime = 0;


    private MyPageBottomTabLayout tabLayout;

    /**
     * Adds the target fragment on first use, hides every other fragment and shows the target, all
     * in one transaction. It then posts a CHANGPAGE event carrying currentIndex. Slot 2 is skipped
     * both as a target and in the hide loop because its array entry is never filled.
     */
    private void showFragment(int tap) {
        if (tap == publishTabIndex) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragments[tap].isAdded()) {
            transaction.add(R.id.container, fragments[tap]);
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        for (int i = 0; i < fragments.length; i++) {
            if (i != tap && i != publishTabIndex) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.show(fragments[tap]);
        ((BaseFragment) fragments[currentIndex]).load();
        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved.
        transaction.commitAllowingStateLoss();
        MyEvent myEvent = new MyEvent(MyEvent.EventType.CHANGPAGE);
        myEvent.type = MyEvent.EventType.CHANGPAGE;
        myEvent.data = currentIndex;
        EventBus.getDefault().post(myEvent);
    }

    /**
     * 把 http(s) 链接转换为 evnenia:// 链接：站内域名转为 url，其它域名转为 publish_link
     */
    private String wrapLinkUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                String authority = uri.getHost();
                if ("evnenia".equalsIgnoreCase(scheme)) {
                    return url;
                } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    if (authority != null) {
                        if (OperationUrlHandler.isSiteHost(authority)) {
                            try {
                                return "evnenia://url?url=" + URLEncoder.encode(url, "UTF-8");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                return "evnenia://publish_link?url=" + URLEncoder.encode(url, "UTF-8");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return url;
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            return url;
        }
        return url;
    }

    /**
     * Builds the five tab items and their four fragments, registers the event subscribers and then
     * shows the starting tab. It must run before the BrowseSettings listener and the badge
     * methods, which cast tabItems entries to SpecialTab.
     */
    private void initTabs() {
        tabLayout = findViewById(R.id.bottom_layout);
        tabItems = new BaseTabItem[5]; //这里的数组是用来保存每个tab item的素材和颜色的
        tabItems[0] = createTab(R.drawable.ic_main_tab_menu_1_highlight, R.drawable.ic_main_tab_menu_1);
        tabItems[1] = createTab(R.drawable.ic_main_tab_menu_2_highlight, R.drawable.ic_main_tab_menu_2);
        // The publish button uses the same icon for both states, so it never looks selected.
        tabItems[2] = createTab(R.drawable.ic_main_tab_menu_3, R.drawable.ic_main_tab_menu_3);
        tabItems[3] = createTab(R.drawable.ic_main_tab_menu_4_highlight, R.drawable.ic_main_tab_menu_4);
        tabItems[4] = createTab(R.drawable.ic_main_tab_menu_5_highlight, R.drawable.ic_main_tab_menu_5);

        // fragments[2] stays null; every loop over this array skips publishTabIndex for that
        // reason.
        fragments = new Fragment[5];
        fragments[0] = MainFragment.newInstance();
        fragments[1] = SectionFragment.newInstance();
        fragments[3] = MsgFragment.newInstance();
        fragments[4] = MineFragment.newInstance();

        bottomTabStrip = tabLayout.custom()
                .addItem(tabItems[0])
                .addItem(tabItems[1])
                .addItem(tabItems[2])
                .addItem(tabItems[3])
                .addItem(tabItems[4]).build();

        eventBus = EventBus.getDefault();
        // EventBus throws if a subscriber is registered twice, so both registrations are guarded.
        // The message fragment is registered here so it gets events even before it is added to the
        // container.
        if (!eventBus.isRegistered(fragments[3])) {
            eventBus.register(fragments[3]);
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        bottomTabStrip.addTabItemSelectedListener(new OnTabItemSelectedListener() {
            // Tapping the tab that is already selected: on the publish slot it repeats the
            // permission check, on tab 0 it asks BrowseSettings to refresh the link list, and on
            // tab 1 it posts REFRESH_MAIN_SECTION. Other tabs do nothing.
            @Override
            public void onRepeat(int index) {
                if (index == publishButtonIndex) {
                    checkPublishPermission(0);
                } else if (currentIndex == 0) {
                    BrowseSettings.getInstance().requestRefreshLinkList();
                } else if (currentIndex == 1) {
                    MyEvent myEvent = new MyEvent();
                    myEvent.type = MyEvent.EventType.REFRESH_MAIN_SECTION;
                    EventBus.getDefault().post(myEvent);
                }
            }

            // Video playback is released on every selection. Choosing the publish slot re-checks
            // the current tab item so the highlight stays where it was, runs the publish check and
            // returns without changing currentIndex.
            @Override
            public void onSelected(int index, int old) {
                Jzvd.releaseAllVideos();
                if (index == publishTabIndex) {
                    tabItems[currentIndex].setChecked(true);
                    checkPublishPermission(0);
                    return;
                }
                if (index != currentIndex) {
                    tabItems[currentIndex].setChecked(false);
                } else {
                    tabItems[currentIndex].setChecked(true);
                }

                currentIndex = index;
                showFragment(currentIndex);
                StatusBarUtil.setActivityStatusBarDark(MainActivity.this, true);
            }
        });
        tabBarView = findViewById(R.id.tab_bar);
        // A non-zero start index is selected through the tab strip so its highlight matches; index
        // 0 is already the strip's default, so its fragment is shown directly.
        if (currentIndex != 0) {
            bottomTabStrip.setSelect(currentIndex);
        } else {
            showFragment(currentIndex);
        }
    }


    /**
     * selectedRes and normalRes are passed to setIconLayout in reverse order (normal first); the
     * text turns from gray to 0xff009688 when checked.
     */
    private BaseTabItem createTab(int selectedRes, int normalRes) {
        //这里使用自定义的Item
        SpecialTab item = new SpecialTab(this);
        item.setIconLayout(normalRes, selectedRes);
        item.setTextDefaultColor(Color.GRAY);
        item.setTextCheckedColor(0xff009688);
        return item;
    }

    /**
     * The presenter's startup load is put off until the window first gains focus.
     */
    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();
        presenter.scheduleStartupLoad();
    }


    /**
     * Turns a PersonComment, Comment or RemindMessage into the PersonComment kept in
     * pendingComment and opens InputActivity with request code 1. onActivityResult then sends the
     * reply using that same pendingComment, so the field must not change between the two calls.
     */
    @Override
    public void openReply(Object commentObj) {
        if (commentObj instanceof PersonComment) {
            pendingComment = (PersonComment) commentObj;
        } else if (commentObj instanceof Comment) {
            pendingComment = new PersonComment();
            Comment comment = (Comment) commentObj;
            pendingComment.setLink_id(comment.getLink().getId());
            pendingComment.setId(comment.getId());
            pendingComment.setUser(comment.getUser());
            pendingComment.setContent(comment.getContent());
            pendingComment.setPictureUrl(comment.getPictureUrl());
            pendingComment.setCommentHavePicture(comment.getLink().isCommentHavePicture());
        } else if (commentObj instanceof RemindMessage) {
            pendingComment = new PersonComment();
            RemindMessage remind = (RemindMessage) commentObj;
            pendingComment.setLink_id(remind.getLinkId());
            pendingComment.setId(remind.getCommentsId());
            pendingComment.setUser(remind.getFromUser());
            pendingComment.setContent(remind.getContent());
            pendingComment.setPictureUrl(remind.getPictureUrl());
            pendingComment.setCommentHavePicture(remind.getLinks().isCommentHavePicture());
        }


        Intent intent = new Intent(MainActivity.this, InputActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("commentId", pendingComment.getId());
        intent.putExtra("nick", pendingComment.getUser().getNick());
        intent.putExtra("imgUrl", pendingComment.getUser().getImg_url());
        intent.putExtra("content", pendingComment.getContent());
        intent.putExtra("pictureUrl", pendingComment.getPictureUrl());
        intent.putExtra("commentHavePicture", pendingComment.isCommentHavePicture());
        startActivityForResult(intent, 1);
        MainActivity.this.overridePendingTransition(R.anim.in_from_bottom, R.anim.no_transition);
    }

    @Override
    public void onRefreshMessages() {
        presenter.loadMessages();
    }

    @Override
    public void onLinkClick(Link link) {
        pushHelper.openLink(link, "");
    }

    /**
     * Type 205 opens the search screen with search_type 1; any other value gives search_type 0.
     */
    @Override
    public void openSearch(int type) {
        Intent intent = new Intent(MainActivity.this, SearchActivity.class);
        if (type == 205) {
            intent.putExtra("search_type", 1);
        } else {
            intent.putExtra("search_type", 0);
        }
        startActivity(intent);
    }

    /**
     * showDialog(2) leads to onCreateDialog case 2, which builds the upgrade dialog from the
     * presenter's VersionInfo; the dialog is skipped while the activity is finishing.
     */
    @Override
    public void showUpgradeDialog(VersionInfo newVersionInfo) {
        if (!MainActivity.this.isFinishing()) {
            showDialog(2);
        } else {
            Log.e("UpgradeDialog", "newVersionInfo is null !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }

    /**
     * When checkLogin or checkBanned returns true, nothing is started here. The publish picker
     * opens only when both return false and checkLoggedIn returns true. The type argument is not
     * read.
     */
    public void checkPublishPermission(int type) {
        if (UserApi.checkLogin(MainActivity.this) || UserApi.checkBanned(activity)) {

        } else if (UserApi.checkLoggedIn(MainActivity.this)) {
            Intent intent = new Intent(MainActivity.this, PublishSelectActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 按运营条目的类型打开对应页面
     */
    @Override
    public void onOperation(OperationInfo operationInfo) {
        // A null operation or a null type does nothing. SUBJECT opens SubjectActivity, while
        // TOPICLIST and HOT both open OperationActivity with the operation as the extra. NEWS asks
        // the presenter for link details only when the action (used as a link id) is not blank.
        // SHARE fills the operation's link and opens a share dialog anchored to the tab bar, with
        // the theme flag returned by fillLinkFromOperation.
        if (operationInfo != null) {
            if (operationInfo.getOperactionType() != null) {
                if (operationInfo.getOperactionType().equals(OperactionType.SUBJECT)) {
                    Intent i = new Intent(this, SubjectActivity.class);
                    i.putExtra("operation", operationInfo);
                    startActivity(i);
                } else if (operationInfo.getOperactionType().equals(OperactionType.TOPICLIST)) {
                    Intent i = new Intent(this, OperationActivity.class);
                    i.putExtra("operation", operationInfo);
                    startActivity(i);
                } else if (operationInfo.getOperactionType().equals(OperactionType.HOT)) {
                    Intent i = new Intent(this, OperationActivity.class);
                    i.putExtra("operation", operationInfo);
                    startActivity(i);
                } else if (operationInfo.getOperactionType().equals(OperactionType.NEWS)) {
                    String linkId = operationInfo.getAction();
                    if (!StringUtils.isBlank(linkId)) {
                        presenter.requestLinkDetail(linkId);
                        return;
                    }
                } else if (operationInfo.getOperactionType() == OperactionType.SHARE) {
                    boolean isBlackTheme = pushHelper.fillLinkFromOperation(operationInfo);
                    Link link = operationInfo.getLink();
                    LinkShareDialog shareDialog = new LinkShareDialog(this, link);
                    shareDialog.expand(tabBarView, isBlackTheme);
                    shareDialog.show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from openReply. The reply text and image path from InputActivity
        // are sent for the stored pendingComment; a missing result or no pending comment ends
        // here.
        if (requestCode == 1) {
            if (data == null || pendingComment == null) {
                return;
            }
            String replayContent = data.getExtras().getString("replyContent");
            String imgCommentPath = data.getExtras().getString("imgCommentPath");
            presenter.sendComment(pendingComment, replayContent, imgCommentPath);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the start tab and flags from the launching intent. Intent data, such as a deep
        // link, replaces any actionUrl extra and is first rewritten by wrapLinkUrl.
        currentIndex = getIntent().getIntExtra("curIndex", 0);
        nightModeChanged = getIntent().getBooleanExtra("isChangeNightMode", false);
        fromWallpaper = getIntent().getBooleanExtra("isClickWallpaper", false);
        if (!nightModeChanged)
            actionUrl = getIntent().getStringExtra("actionUrl");
        if (getIntent().getData() != null && !nightModeChanged) {
            actionUrl = getIntent().getData().toString();
            actionUrl = wrapLinkUrl(actionUrl);
        }

        presenter = new MainPresenter(this, this);
        setContentView(R.layout.activity_main);

        // Subjects are initialised only when the sparse cache is null or empty.
        if (EvneNiaApp.sparseCache == null || EvneNiaApp.sparseCache.size() <= 0) {
            presenter.initSubjects();
        }

        StatusBarUtil.setActivityStatusBarDark(this, false);
        initTabs();

        // Tab 0 shows its dot only when the reported subject has id 0 and the presenter has
        // download tasks. A null subject leaves the badge as it is.
        BrowseSettings.getInstance().setListener(subject -> {
            if (subject == null) return;
            int index = 0;
            boolean hasTask = subject.getId() == 0;
            if (hasTask) {
                hasTask = presenter.hasDownloadTasks();
            }
            ((SpecialTab) tabItems[index]).setHasMessage(hasTask);
        });

        // OperationUrlHandler is set up after initTabs, so URL opening done inside initTabs would
        // find pushHelper still null.
        pushHelper = OperationUrlHandler.getInstance();
        pushHelper.init(this, this);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2: {
                MultiButtonDialog updateDlg = new MultiButtonDialog(this) {
                    @Override
                    protected void onCancel(MultiButtonDialog dialog) {
                        dialog.cancel();
                        presenter.handleUpdateAction(4);
                    }

                    @Override
                    protected void onConfirm(MultiButtonDialog dialog) {
                        dialog.cancel();
                        String buttonTxt = dialog.getConfirmButtonText();
                        if (buttonTxt.equalsIgnoreCase(getString(R.string.update_download))) {
                            presenter.handleUpdateAction(2);
                        } else {
                            presenter.handleUpdateAction(3);
                        }
                    }

                    @Override
                    protected void onFirstButtonClick(MultiButtonDialog dialog) {
                        dialog.cancel();
                        presenter.handleUpdateAction(0);
                    }

                    @Override
                    protected void onSecondButtonClick(MultiButtonDialog dialog) {
                        dialog.cancel();
                        presenter.handleUpdateAction(1);
                    }

                };
                updateDlg.setOwnerActivity(this);
                updateDlg.setCancelable(false);
                updateDlg.setTitle(getString(R.string.new_version) + " " + presenter.getVersionInfo().getVersion());
                updateDlg.setMessage(presenter.getVersionInfo().getDescription());
                if (presenter.getUpdateAction() == 0) {
                    updateDlg.setColorMode(0);
                    updateDlg.setLeftButtonText(R.string.update_skip);
                } else {
                    updateDlg.setColorMode(1);
                    updateDlg.setLeftButtonText(R.string.title_cancel);
                }
                updateDlg.setConfirmButtonText(R.string.update_now);
                return updateDlg;
            }
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Undoes the registrations from initTabs and clears the BrowseSettings listener so that
     * instance no longer calls into this destroyed activity's tabs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(fragments[3]);
        BrowseSettings.getInstance().setListener(null);
        presenter.onDestroy();
        EventBus.getDefault().unregister(this);
        System.gc();
    }

    /**
     * MODE_CHANGE rebuilds the activity, LOG_OUT clears the message tab's number and dot, and
     * UNREAD_COUNT_CHANGE refreshes tab 0's badge.
     */
    @Subscribe
    public void onEvent(MyEvent myEvent) {
        if (myEvent.type == MyEvent.EventType.MODE_CHANGE) {
            recreate();
        } else if (myEvent.type == MyEvent.EventType.LOG_OUT) {
            SpecialTab tab = (SpecialTab) tabItems[3];
            tab.setMessageNumber(0);
            tab.setHasMessage(false);
        } else if (myEvent.type == MyEvent.EventType.UNREAD_COUNT_CHANGE) {
            updateMessageBadge();
        }
    }


    /**
     * A link in the new intent is wrapped and opened at once, not held for onResumeFragments. A
     * "curIndex" extra always switches to the message tab (3) and forwards the value as
     * MSG_CHANGE_TAG so the message page can choose its sub-tab.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() != null) {
            actionUrl = intent.getData().toString();
            actionUrl = wrapLinkUrl(actionUrl);
            pushHelper.openUrl(actionUrl);
            actionUrl = "";
        }
        pendingIndex = intent.getIntExtra("curIndex", -1);
        if (pendingIndex != -1) {
            currentIndex = 3;
            bottomTabStrip.setSelect(currentIndex);
            MyEvent myEvent = new MyEvent();
            myEvent.type = MyEvent.EventType.MSG_CHANGE_TAG;
            myEvent.data = pendingIndex;
            eventBus.post(myEvent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (presenter != null) {
            presenter.initStorageIfGranted();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserSettings settings = UserSettings.Companion.getInstanceLazy();
        // FIRST_RUN_FULL_APP is posted only when consumeFirstRunFull returns true.
        if (settings.consumeFirstRunFull()) {
            MyEvent myEvent = new MyEvent();
            myEvent.type = MyEvent.EventType.FIRST_RUN_FULL_APP;
            EventBus.getDefault().post(myEvent);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The four presenter loads run at most once per 15 seconds. Traced: with lastResumeTime 0
        // the first resume always loads; a resume 10 s later skips; one 16 s after the first loads
        // again and resets the timestamp.
        long now = System.currentTimeMillis();
        if (now - lastResumeTime > 15 * 1000) {
            lastResumeTime = now;
            presenter.loadUserInfo();
            presenter.loadMessages();
            presenter.loadUnreadMessages();
            presenter.loadCategoryMenu();
        }

        dismissLoadingDialog();

        // A pending link is opened once and then cleared. Its source label is the launch page when
        // the activity was started from the wallpaper, otherwise the share page.
        if (!TextUtils.isEmpty(actionUrl)) {
            String operationFrom = "分享页面";
            if (fromWallpaper) {
                operationFrom = "启动页";
            }
            pushHelper.openUrlFromPage(actionUrl, operationFrom);
            actionUrl = "";
        }

        hideSoftKeyboard();

        presenter.reportOaid(false);

    }

    @Override
    public void onRequestError(int code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToastText(this, msg);
        }

        // A 401 code logs the user out after any message toast is shown.
        if (code == 401) {
            UserApi.logout(this);
        }
    }

    @Override
    public void onMessageTabSelected(int index) {
        // The message page's tab index is 0-based, and the presenter receives it plus one.
        presenter.markUnread(index + 1);
    }

    /**
     * Recreate the current activity
     */
    @Override
    public void recreate() {
        // Removes every real fragment before super.recreate, so the new instance builds its own
        // fragments instead of receiving restored ones. It also recomputes the message badge with
        // the same rules as onMessageCountChanged. Any exception is caught, so super.recreate
        // still runs.
        try {
            // Remove the owned fragment
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();

            for (int i = 0; i < fragments.length; i++) {
                if (i != publishTabIndex) {
                    ft.remove(fragments[i]);
                }
            }
            ft.commitAllowingStateLoss();

            // refresh the message tab badge
            int feedTabIndex = 3;
            int advise = NotifyApi.getAdviceCount(activity);
            int initCount = MessageDb.getUnreadCount(activity);
            int comment = NotifyApi.getCommentsCount(activity);
            SpecialTab tab = (SpecialTab) tabItems[feedTabIndex];
            if (initCount > 0) {
                tab.setMessageNumber(initCount);
            } else if (advise > 0 || comment > 0) {
                tab.setHasMessage(true);
            } else {
                tab.setMessageNumber(0);
                tab.setHasMessage(false);
            }

        } catch (Exception e) {

        }

        super.recreate();
    }

    @Override
    public void onRefreshStateChanged(RefreshState state) {
        if (currentIndex != 0) return;

        int index = 0;
        ((SpecialTab) tabItems[index]).setRefreshState(state);
    }

    @Override
    public void onMessageCountChanged(int advise, int comment, int msgCount, boolean userInfoLoaded) {
        int index = 3;
        SpecialTab tab = (SpecialTab) tabItems[index];
        if (msgCount > 0) {
            tab.setMessageNumber(msgCount);
        } else if (advise > 0 || comment > 0) {
            tab.setHasMessage(true);
        } else {
            tab.setMessageNumber(0);
            tab.setHasMessage(false);
        }

        MyEvent myEvent = new MyEvent();
        myEvent.type = MyEvent.EventType.MSG_COUNT_CHANGE;
        eventBus.post(myEvent);
    }

    @Override
    public void updateMessageBadge() {
        int index = 0;
        SpecialTab tab = (SpecialTab) tabItems[index];
        if (presenter.hasDownloadTasks()) {
            tab.setHasMessage(true);
            return;
        }

        tab.setHasMessage(false);
    }
}
