/*
 * Runs the main screen as three bottom tabs (home, messages, mine), each backed by one fragment
 * that is added once and then shown or hidden when a tab is selected. onCreate reads the start tab
 * and an optional host from the intent, applies the presenter's night-mode setting, then builds
 * the tabs and fragments and registers itself and the message fragment on the default EventBus.
 * The presenter calls back into the view methods with hot counts, unread counts, a new version or
 * user data, which update tab badges or open the upgrade dialog. Static fields keep the current
 * tab, hot count and last refresh time across instances, and onDestroy undoes the registrations
 * made in onCreate and initTabs.
 */
package com.belvinia.evnenia.mine;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.SearchActivity;
import app.analytics.EventLogger;
import com.belvinia.evnenia.common.ActivityResultHolder;
import com.belvinia.evnenia.common.AppPreferences;
import com.belvinia.evnenia.api.NotifyApi;
import com.belvinia.evnenia.common.UserSession;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.entity.RemindMessage;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.entity.VersionInfo;
import com.belvinia.evnenia.frament.BaseFrament;
import com.belvinia.evnenia.frament.MainFragment;
import com.belvinia.evnenia.frament.NewMineFragment;
import com.belvinia.evnenia.frament.MsgFragment;
import com.belvinia.evnenia.mine.helper.MainCallback;
import com.belvinia.evnenia.mine.helper.MessageEvent;
import com.belvinia.evnenia.util.StatusBarUtil;
import com.belvinia.evnenia.mine.helper.SubjectNotifier;
import com.belvinia.evnenia.mine.view.MyPageBottomTabLayout;
import com.belvinia.evnenia.mine.view.SpecialTab;
import com.belvinia.evnenia.mvp.HomeContract;
import com.belvinia.evnenia.mvp.LinkView;
import com.belvinia.evnenia.mvp.presenter.HomePresenter;
import app.chat.db.MessageDb;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.DeviceInfo;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.dialog.ConfirmDialog;
import com.belvinia.evnenia.view.HelpDialog;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.Arrays;

import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

import org.greenrobot.eventbus.Subscribe;

public class NewMainActivity extends BaseActivity implements LinkView.MainView, MainCallback {
    /**
     * Indexes both the three-element fragments and tabItems arrays, so it must stay in 0..2. Being
     * static, the selected tab outlives this instance and is read again by the next one.
     */
    public static int currentTab;        // 当前选中的Tab，0-首页，1-消息，2-我的
    private BaseTabItem[] tabItems; // 底部Tab选项
    private Fragment fragments[]; // 定义对应的Fragment实例
    private FragmentManager fragmentManager; // Fragment管理器
    /**
     * Reassigned with a fresh transaction on every tab selection, because a committed
     * FragmentTransaction cannot be committed again.
     */
    private FragmentTransaction transaction; // 用于对Fragment执行操作的事务
    private org.greenrobot.eventbus.EventBus eventBus; // 事件分发引用
    private MyPageBottomTabLayout tabLayout; // Tab选项卡
    private me.majiajie.pagerbottomtabstrip.NavigationController navigationController; // Tab选项卡控制器
    private PersonComment personComment; // 要回复的评论
    private HomeContract.MainPresenter presenter; // 主页业务对象
    private ConfirmDialog updateDialog; // 升级确认框
    private HelpDialog helpDialog; // 帮助对话框
    private VersionInfo versionInfo = null; // 新版本信息
    private User user = new User(); // 用户
    /**
     * Records which instance installed the SubjectNotifier listener. An older instance destroyed
     * after a restart has already started its replacement then leaves the newer listener in place.
     */
    private static NewMainActivity listenerOwner; // 当前设置栏目监听的页面

    public View grayLayout; // 灰色覆盖层

    /**
     * -1 means no message sub-page was requested; onNewIntent sets it from the curIndex extra.
     */
    public static int msgTabIndex = -1; // 消息中心要切换到的子页面
    public static int hotCount = 0; // 热门数
    /**
     * Static, so the 15-second throttle in onResumeFragments also holds across restarts. Its
     * initial 0 makes the first resume always refresh.
     */
    static long lastRefreshTime; // 上次刷新数据的时间

    /**
     * 启动参数host
     */
    private String host;

    // 定义Tab选项卡
    public final int TAB_MESSAGE = 1;
    public final int TAB_MINE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取参数
        host = this.getIntent().getStringExtra("host");
        // restart writes this same extra, so a relaunch reopens on the tab it chose. It defaults
        // to 0, the home tab.
        currentTab = this.getIntent().getIntExtra("curIndex", 0);

        // The night mode is settled here, before setContentView, so the layout inflates with the
        // matching theme resources.
        presenter = new HomePresenter(this, this);
        // 设置夜间模式
        if (presenter.isNightMode()) {// 开启夜间模式
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            StatusBarUtil.setActivityStatusBarDark(this, false);
            if (presenter.isFirstModeStart()) {
                // finish() is called and a new instance is started with tab 0, but the rest of
                // onCreate still runs on this finishing instance.
                restart(0);// 第一次则强制重启一下
            }
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            StatusBarUtil.setActivityStatusBarDark(this, true);
        }
        // 设置页面布局
        this.setContentView(R.layout.activity_new_main);

        // 数据为空才去拉取
        if (EvneNiaApp.subjects == null || EvneNiaApp.subjects.size() <= 0) {
            // Subjects are fetched only when the app-wide list is null or empty, so an already
            // filled list is not loaded twice.
            presenter.loadSubjects();
        }

        this.setSwipeBackEnabled(false);

        // 获取事件总线
        this.eventBus = org.greenrobot.eventbus.EventBus.getDefault();

        // 初始化Tab
        initTabs();

        // 栏目变化监听
        SubjectNotifier.getInstance().setListener(new SubjectNotifier.SubjectListener() {
            @Override
            public void onSubjectChanged(Subject subject) {
                // The home badge shows only while the changed subject is at position 0 and the hot
                // count is positive. For example, hotCount 5 with a subject at position 1 clears
                // it.
                if (subject != null) {
                    ((SpecialTab) tabItems[0]).setHasMessage(subject.getPosition() == 0 && NewMainActivity.hotCount > 0);
                }
            }
        });
        listenerOwner = this;

        // 有host参数时通知显示热门链接
        if (!TextUtils.isEmpty(host)) {
            // Posted after initTabs has registered its subscribers, because a plain EventBus post
            // reaches only objects registered at that moment.
            MessageEvent event = new MessageEvent();
            event.type = MessageEvent.MessageEventType.SHOW_HOT_LINK;
            this.eventBus.post(event);
        }
    }

    /**
     * 初始化底部Tab和对应的Fragment
     */
    private void initTabs() {
        // 初始化主界面底部选项卡
        tabLayout = (MyPageBottomTabLayout) findViewById(R.id.tab);
        // Order must match the fragments array and the order the items are added to the navigation
        // controller, since one index selects both.
        tabItems = new BaseTabItem[]{
                createTab(R.drawable.tab_home, R.drawable.tab_home_pre),
                createTab(R.drawable.tab_news, R.drawable.tab_news_pre),
                createTab(R.drawable.tab_my, R.drawable.tab_my_pre),};
        // 初始化显示当前选中的fragment
        fragmentManager = this.getSupportFragmentManager();
        // After the process is recreated, the FragmentManager restores the old fragments into
        // these containers. Removing them keeps them from stacking under the new instances added
        // below.
        transaction = fragmentManager.beginTransaction();
        for (int containerId : new int[]{R.id.links_layout, R.id.msg_layout, R.id.mine_layout}) {
            Fragment restored = fragmentManager.findFragmentById(containerId);
            if (restored != null) {
                transaction.remove(restored); // 移除系统恢复的Fragment
            }
        }
        // All three fragments are added at once and only toggled with hide/show afterwards, so
        // each keeps its views and state across tab switches.
        fragments = new Fragment[3];
        fragments[0] = MainFragment.newInstance();
        fragments[1] = MsgFragment.newInstance();
        fragments[2] = NewMineFragment.newInstance(user);
        transaction.add(R.id.links_layout, fragments[0]);
        transaction.add(R.id.msg_layout, fragments[1]);
        transaction.add(R.id.mine_layout, fragments[2]);
        transaction.hide(fragments[0]).hide(fragments[1]).hide(fragments[2]); // 隐藏所有Fragment
        transaction.show(fragments[currentTab]).commit(); // 显示当前选中的Fragment
        ((BaseFrament) fragments[currentTab]).onShow();

        navigationController = tabLayout.custom().addItem(tabItems[0]).addItem(tabItems[1]).addItem(tabItems[2]).build();

        // 注册消息中心
        this.eventBus.register(fragments[1]);
        org.greenrobot.eventbus.EventBus.getDefault().register(NewMainActivity.this);

        // 添加选中的监听效果
        navigationController.addTabItemSelectedListener(new OnTabItemSelectedListener() {
            @Override
            public void onRepeat(int index) {
                // Re-tapping the tab that is already selected. Only home reacts, reloading the hot
                // count and refreshing subject state.
                if (currentTab == 0) {
                    presenter.loadHotCount();
                    SubjectNotifier.getInstance().refresh();// 刷新栏目状态
                }
            }

            @Override
            public void onSelected(int index, int oldIndex) {
                // 停止视频播放
                JCVideoPlayer.releaseAllVideos();
                // 隐藏所有Fragment
                transaction = fragmentManager.beginTransaction().hide(fragments[0]).hide(fragments[1]).hide(fragments[2]);
                // 显示当前选中的Fragment
                currentTab = index;
                // currentTab is updated before the show, so the fragment shown, onShow and the
                // status-bar branch below all use the new index.
                transaction.show(fragments[currentTab]).commit();
                ((BaseFrament) fragments[currentTab]).onShow();
                // 处理用户中心状态
                presenter.loadHotCount();
                // The mine tab reloads the user and turns the dark status-bar flag off; every
                // other tab turns it back on.
                if (currentTab == 2) {
                    presenter.loadUser(user);
                    StatusBarUtil.setActivityStatusBarDark(NewMainActivity.this, false);
                } else {
                    StatusBarUtil.setActivityStatusBarDark(NewMainActivity.this, true);
                }
            }
        });

        // 灰色层点击监听，拦截点击
        grayLayout = findViewById(R.id.gray_layout);
        // The empty listener consumes clicks on the gray overlay, so taps do not reach the views
        // underneath it.
        grayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // 初始选中TAB
        navigationController.setSelect(currentTab);
    }

    @Override
    protected void onLogin() {
        super.onLogin();
        // Both login and logout ask the presenter to refresh the user.
        presenter.refreshUser();
    }

    @Override
    protected void onLogout() {
        super.onLogout();
        presenter.refreshUser();
    }

    @Override
    public void showHelpDialog() {
        // Id 3 is built as the help dialog in onCreateDialog.
        this.showDialog(3);
    }

    /**
     * 创建Tab选项
     *
     * @param defaultResId 默认图片
     * @param checkedResId 选中图片
     * @return Tab选项
     */
    private BaseTabItem createTab(int defaultResId, int checkedResId) {
        SpecialTab tab = new SpecialTab(this);
        tab.setIcons(defaultResId, checkedResId);
        tab.setTextDefaultColor(Color.GRAY);
        // ARGB color with full alpha, used for the label of the selected tab.
        tab.setTextCheckedColor(0xff009688);
        return tab;
    }

    /**
     * 创建升级对话框和帮助对话框
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog caches the dialog per id, so this runs only the first time an id is shown.
        // The title and message therefore reflect the versionInfo present at that first call.
        Dialog result;
        switch (id) {
            case 2:
                // 版本信息为空时从本地读取
                if (versionInfo == null) {
                    // Falls back to the version info stored in the user session when onNewVersion
                    // has not supplied one.
                    versionInfo = new UserSession(this).getVersionInfo();
                }

                updateDialog = new ConfirmDialog(this) {
                    @Override
                    public void onCancelClick(ConfirmDialog dialog) {
                        dialog.cancel();
                        // The cancel label picks the branch: the "ignore" text sets update state
                        // -1, while any other label records the parsed version as ignored and sets
                        // state 1.
                        if (dialog.getCancelText().equalsIgnoreCase(getString(R.string.dialog_app_update_btn_ignore))) {
                            AppPreferences.setUpdateState(NewMainActivity.this, -1);
                            EventLogger.logEvent("ntv");
                        } else {
                            // Arrays.toString turns the parsed version array into text. For
                            // example, {1, 2, 3} is stored as "[1, 2, 3]".
                            AppPreferences.setIgnoredVersion(NewMainActivity.this, Arrays.toString(DeviceInfo.Instance.parseVersion(versionInfo.getVersion())));
                            AppPreferences.setUpdateState(NewMainActivity.this, 1);
                            EventLogger.logEvent("iv");
                        }
                    }

                    @Override
                    public void onConfirmClick(ConfirmDialog dialog) {
                        dialog.cancel();
                        // Confirming clears any ignored version, sets update state 2 and opens the
                        // download URL.
                        AppPreferences.clearIgnoredVersion(NewMainActivity.this);
                        AppPreferences.setUpdateState(NewMainActivity.this, 2);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        String url = versionInfo.getDownloadUrl();
                        // With a null URL nothing is launched; the dialog has already been
                        // cancelled.
                        if (url != null) {
                            intent.setData(Uri.parse(url.trim()));
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                // When no handler for ACTION_VIEW is found, the stock browser
                                // component is tried. If that fails too, the error is only logged.
                                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                                try {
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    Log.e("UpgradeDialog", "no activity to open download url", ex);
                                }
                            }
                        }
                    }
                };

                // Any non-empty stored value switches the dialog to a single button carrying the
                // force-update text.
                String forceUpdate = AppPreferences.getForceUpdate(this);
                updateDialog.setOwnerActivity(this);
                // Not cancelable, so the back key cannot dismiss it without a button choice.
                updateDialog.setCancelable(false);
                updateDialog.setTitle(getString(R.string.dialog_app_update_title) + " " + versionInfo.getVersion());
                updateDialog.setMessage(versionInfo.getDescription());
                // 强制升级
                if (!TextUtils.isEmpty(forceUpdate)) {
                    updateDialog.setButtonMode(0);
                    updateDialog.setSingleButtonText(R.string.dialog_app_update_froce_title);
                } else {
                    updateDialog.setButtonMode(1);
                    updateDialog.setPositiveText(R.string.dialog_app_update_btn_ok);
                }
                updateDialog.setNegativeText(R.string.dialog_app_update_btn_next_tips);
                result = updateDialog;
                break;
            case 3:
                helpDialog = new HelpDialog(this, 0, R.drawable.ic_help_main, -1);
                result = helpDialog;
                break;
            default:
                // Ids other than 2 and 3 are left to the superclass.
                result = super.onCreateDialog(id);
        }
        return result;
    }

    /**
     * 切换到指定Tab
     *
     * @param position tab选中位置
     */
    @Override
    public void switchTab(int position) {
        // The presenter's tab numbering is one higher than position, so position 0 is sent as 1.
        this.presenter.changeTab(position + 1);
    }

    /**
     * 消息数变化
     *
     * @param lastMessageBaseId  最后一条消息ID
     * @param lastMessageId      最后一条消息ID
     * @param unreadMessageCount 未读消息数
     * @param viewPager          提交标识
     */
    @Override
    public void onMessageCountChanged(int lastMessageBaseId, int lastMessageId, int unreadMessageCount, boolean viewPager) {
        // Badge priority: a positive unread count shows a number; otherwise any positive last id
        // shows a plain dot; otherwise both are cleared. For example, unread 0 with lastMessageId
        // 7 gives a dot only.
        SpecialTab tab = (SpecialTab) tabItems[1];
        if (unreadMessageCount > 0) {
            tab.setMessageNumber(unreadMessageCount);
        } else if (lastMessageBaseId > 0 || lastMessageId > 0) {
            tab.setHasMessage(true);
        } else {
            tab.setMessageNumber(0);
            tab.setHasMessage(false);
        }
        // 更新消息中心数据状态
        MessageEvent event = new MessageEvent();
        event.type = MessageEvent.MessageEventType.MSG_COUNT_CHANGE;
        // Posted so the message fragment registered in initTabs can update its own state.
        eventBus.post(event);
    }

    /**
     * 获取新的版本信息
     */
    @Override
    public void onNewVersion(VersionInfo info) {
        versionInfo = info;
        // Skips showing on an activity that is already finishing; a null info is only logged.
        if (versionInfo != null && !isFinishing()) {
            this.showDialog(2);
        } else {
            Log.e("UpgradeDialog", "newVersionInfo is null !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }

    /**
     * 切换模式
     */
    @Override
    public void onModeChanged(boolean on) {
        applyModeChange(on);
    }

    /**
     * 动态控制是否显示热门人数
     *
     * @param hotPeopleNumber 热门人数
     */
    @Override
    public void onHotCount(int hotPeopleNumber) {
        // Stored statically so the subject listener set in onCreate can read it.
        NewMainActivity.hotCount = hotPeopleNumber;
        SpecialTab tab = (SpecialTab) tabItems[0];
        if (NewMainActivity.hotCount > 0) {
            tab.setHasMessage(true);
        } else {
            tab.setHasMessage(false);
        }
    }

    /**
     * 模式切换
     */
    public void applyModeChange(boolean on) {
        // Applies the mode to this activity's delegate only, then relaunches with tab 2 (mine)
        // selected.
        if (on) {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        // 重启
        restart(2);
    }

    /**
     * 重启页面，用于夜间模式设置
     *
     * @param index 选中的Tab选项卡位置
     */
    public void restart(int index) {
        // Clearing the first-start flag keeps onCreate from restarting again on the relaunch.
        new UserSession(this).setFirstModeStart(false);
        // Reuses the launching intent so extras such as host are kept; only curIndex is
        // overwritten.
        Intent intent = this.getIntent();
        // Both calls use zero transitions, together with FLAG_ACTIVITY_NO_ANIMATION, so the swap
        // to the new instance has no visible animation.
        overridePendingTransition(0, 0);
        intent.putExtra("curIndex", index);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish(); // 先结束当前页面
        overridePendingTransition(0, 0);
        startActivity(intent); // 再启动新页面，实现无缝切换
    }

    @Override
    public void refreshVotes() {
        presenter.refreshVotes();
    }

    @Override
    public void clearHomeBadge() {
        ((SpecialTab) tabItems[0]).setHasMessage(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 选中消息中心
        msgTabIndex = intent.getIntExtra("curIndex", -1);
        if (msgTabIndex != -1) {
            navigationController.setSelect(1);
            MessageEvent event = new MessageEvent();
            event.type = MessageEvent.MessageEventType.MSG_CHANGE_TAG;
            event.index = msgTabIndex;
            this.eventBus.post(event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registrations made in initTabs and onCreate.
        this.eventBus.unregister(fragments[1]);
        // Only the owner clears the shared listener, leaving alone one installed by a newer
        // instance.
        if (listenerOwner == this) {
            SubjectNotifier.getInstance().setListener(null);
            listenerOwner = null;
        }
        presenter.destroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        System.gc();
    }

    /**
     * 模式切换、刷新完成、退出登录事件
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        // MODE_CHANGE goes through the overridden recreate below, which strips the fragments and
        // recomputes the message badge first.
        if (event.type == MessageEvent.MessageEventType.MODE_CHANGE) {
            this.recreate();
        } else if (event.type == MessageEvent.MessageEventType.LOG_OUT) {
        } else if (event.type == MessageEvent.MessageEventType.REFRESH_LINK_LIST_OVER) {
            ((SpecialTab) tabItems[0]).setHasMessage(false);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // 15秒内最多刷新一次
        long now = System.currentTimeMillis();
        // At most one reload per 15 s. For example, with the last refresh at 0 a resume at 10000
        // ms is skipped and one at 16000 ms runs.
        if (now - lastRefreshTime > 15000) {
            lastRefreshTime = now;
            // 获取用户数据
            presenter.loadUser(user);
            // 踩/赞数据刷新
            presenter.refreshVotes();
            // 获取热门人数
            presenter.loadHotCount();
            // 获取链接数据
            presenter.loadLinks();
        }
        // Runs on every resume, including throttled ones.
        hideLoading();
    }

    /**
     * 回复评论页面返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the reply input opened by showReplyInput. A result with data sends the
        // reply and then continues below. Without data it returns, skipping both the superclass
        // and the shared listener.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String replyContent = bundle.getString("replyContent");
                    presenter.reply(personComment, replyContent);
                    break;
                }
                return;
        }

        super.onActivityResult(requestCode, resultCode, data);

        // Other results are forwarded to the shared holder only when it is enabled and data is not
        // null.
        if (ActivityResultHolder.listener != null && ActivityResultHolder.enabled) {
            if (data != null) {
                ActivityResultHolder.listener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void showReplyInput(Object object) {
        // Three source types are turned into one PersonComment. For Comment and RemindMessage, the
        // comment id and image are taken from their reply object.
        if (object instanceof PersonComment) {
            personComment = ((PersonComment) object);
        } else if (object instanceof Comment) {
            personComment = new PersonComment();
            personComment.setNick(((Comment) object).getUser().getNick());
            personComment.setUserId(((Comment) object).getUserId());
            personComment.setCommentId(((Comment) object).getReply().getCommentId());
            personComment.setImgUrl(((Comment) object).getReply().getImgUrl());
            personComment.setContent(((Comment) object).getContent());
        } else if (object instanceof RemindMessage) {
            personComment = new PersonComment();
            personComment.setNick(((RemindMessage) object).getNick());
            personComment.setUserId(((RemindMessage) object).getUserId());
            personComment.setCommentId(((RemindMessage) object).getReply().getCommentId());
            personComment.setImgUrl(((RemindMessage) object).getReply().getImgUrl());
            personComment.setContent(((RemindMessage) object).getContent());
        }
        // Type 1 and request code 1 pair with case 1 in onActivityResult.
        Intent intent = new Intent(this, InputActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("commentId", personComment.getCommentId());
        intent.putExtra("nick", personComment.getNick());
        intent.putExtra("imgUrl", personComment.getImgUrl());
        intent.putExtra("content", personComment.getContent());
        startActivityForResult(intent, 1);
        // 切换动画
        overridePendingTransition(R.anim.main_in, R.anim.alpha_out);
    }

    /**
     * 跳转到搜索页面
     */
    @Override
    public void openSearch(int position) {
        Intent i = new Intent(NewMainActivity.this, SearchActivity.class);
        startActivity(i);
    }

    /**
     * 显示提示信息
     *
     * @param paramString 提示内容
     */
    @Override
    public void showToast(String paramString) {
        // Null or empty messages are dropped without a toast.
        if (!TextUtils.isEmpty(paramString)) {
            ToastUtils.show(getApplicationContext(), paramString);
        }
    }

    /**
     * 跳转到发布新内容页面
     *
     * @param position 操作标识
     */
    @Override
    public void openPublish(int position) {
        // Publishing opens only for users who are not forbidden and pass the login check.
        if (!UserSession.isForbidden(this) && UserSession.checkLogin(this)) {
            startActivity(new Intent(this, PublishSelectActivity.class));
        }
    }

    /**
     * 获取用户数据成功
     *
     * @param user 用户数据
     */
    @Override
    public void onUserLoaded(User user) {
        // Only the static session user is set; this activity's own user field is not replaced.
        UserSession.currentUser = user;
    }

    /**
     * 重建前移除Fragment并刷新消息角标
     */
    @Override
    public void recreate() {
        // Removes the three fragments before super.recreate, using commitAllowingStateLoss so the
        // removal does not throw if state was already saved. Any exception is swallowed, so
        // super.recreate still runs.
        try {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction(); // 移除所有Fragment
            for (int i = 0; i < 3; i++) {
                transaction.remove(fragments[i]);
            }
            transaction.commitAllowingStateLoss();

            int version = NotifyApi.getAdviceCount(NewMainActivity.this.context);
            int lastMessageId = MessageDb.getUnreadCount(NewMainActivity.this.context);
            int chatBadgeCount = NotifyApi.getCommentsCount(NewMainActivity.this.context);
            SpecialTab tab = (SpecialTab) tabItems[1];
            // The message-database unread count takes priority as a number. Otherwise any positive
            // advice or comment count shows a dot, and if there is none the badge is cleared.
            if (lastMessageId > 0) {
                tab.setMessageNumber(lastMessageId);
            } else if (version > 0 || chatBadgeCount > 0) {
                tab.setHasMessage(true);
            } else {
                tab.setMessageNumber(0);
                tab.setHasMessage(false);
            }
        } catch (Exception e) {
        }

        super.recreate();
    }
}
