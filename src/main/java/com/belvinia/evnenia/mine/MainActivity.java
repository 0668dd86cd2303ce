/*
 * Hosts a four-tab main screen: it adds four fragments into one container, shows only the one at
 * currentIndex, and switches between them from a bottom tab bar. A MainPresenter created in
 * onCreate drives the data loads. It calls back through the MainView methods here to update tab
 * badges, show the upgrade or loading dialog, open screens and report errors. The comment chosen
 * in openCommentReply is kept in replyComment until onActivityResult sends the reply. Night-mode
 * changes restart the activity with its own intent, carrying the tab index and a flag that
 * onCreate reads, and EventBus events drive further badge and mode updates.
 */
package com.belvinia.evnenia.mine;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.SearchActivity;
import app.analytics.EventLogger;
import com.belvinia.evnenia.api.AccountHelper;
import com.belvinia.evnenia.api.NotifyApi;
import com.belvinia.evnenia.api.SettingApi;
import ui.MainView;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.OperationInfo;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.entity.RemindMessage;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.entity.VersionInfo;
import com.belvinia.evnenia.frament.BaseFrament;
import com.belvinia.evnenia.frament.MainFragment;
import com.belvinia.evnenia.frament.MineFragment;
import com.belvinia.evnenia.frament.MsgFragment;
import com.belvinia.evnenia.frament.SectionFragment;
import com.belvinia.evnenia.mine.util.AppEventManager;
import com.belvinia.evnenia.mine.util.CommentActionListener;
import com.belvinia.evnenia.mine.util.MyEvent;
import com.belvinia.evnenia.util.StatusBarUtil;
import com.belvinia.evnenia.mine.view.MyPageBottomTabLayout;
import com.belvinia.evnenia.mine.view.SpecialTab;
import com.belvinia.evnenia.mvp.presenter.MainPresenter;
import app.chat.db.MessageDb;
import com.belvinia.evnenia.util.ShareManager;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.view.dialog.LoadingDialog;
import com.belvinia.evnenia.view.ShareDialog;
import com.belvinia.evnenia.view.UpgradeDialog;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageBottomTabLayout;
import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity
    implements MainView, CommentActionListener, ShareManager.Callback {
  /**
   * Static, so the 15-second refresh throttle in onResumeFragments holds across activity
   * instances, including restarts made by restartWithIndex.
   */
  static long lastResumeTime = 0;
  private MyPageBottomTabLayout bottomTabLayout;
  private NavigationController tabController;
    BaseTabItem[] tabItems;
    FragmentManager fragmentManager;
    /**
     * A reused field: initTabs and the tab listener each replace it with a new transaction before
     * using it.
     */
    FragmentTransaction fragmentTransaction;
    /**
     * Indexes 0 to 3 line up with tabItems: MainFragment, SectionFragment, MsgFragment and
     * MineFragment. Index 2 is registered with EventBus.
     */
    Fragment[] mFragments;
    /**
     * The tab shown first. onCreate sets it from the curIndex extra, which defaults to 0.
     */
    int currentIndex = 0;
    /**
     * Set from the curIndex extra of a new intent; -1 means no index was sent.
     */
    private int pendingIndex = -1;
    User currentUser = new User();
    int messageCount = 0;
  MainPresenter presenter;

  private EventBus eventBus;
    private ShareManager shareManager;
    public View floatingButton;
    private PersonComment replyComment;
    private String actionUrl;
    private boolean nightModeChanging;
    private UpgradeDialog upgradeDialog;
    private LoadingDialog loadingDialog;
    /**
     * Dialog ids for showDialog and onCreateDialog. They are final with constant values, so they
     * can serve as switch case labels.
     */
    private final int upgradeDialogType = 2;
    private final int loadingDialogType = 3;
    VersionInfo versionInfo = null;

    /**
     * Passed to setLocalNightMode; 1 and 2 equal AppCompatDelegate's MODE_NIGHT_NO and
     * MODE_NIGHT_YES.
     */
    public final int dayModeValue = 1;
    public final int nightModeValue = 2;

  /**
   * Builds the tabs and fragments and wires their listeners. It is called from onCreate after
   * setContentView, because it looks up views in that layout.
   */
  private void initTabs() {
    bottomTabLayout = (MyPageBottomTabLayout) findViewById(R.id.tab);
    tabItems = new BaseTabItem[] {
        createTabItem(R.drawable.mainfm_present_n, R.drawable.mainfm_present_h),
        createTabItem( R.drawable.section_icon_n, R.drawable.section_icon_h),
        createTabItem( R.drawable.ic_msg_normal, R.drawable.ic_msg_select),
        createTabItem( R.drawable.ic_mine_normal, R.drawable.ic_mine_select)
    };
    fragmentManager = getSupportFragmentManager();
    fragmentTransaction = fragmentManager.beginTransaction();
    mFragments = new Fragment[4];
    mFragments[0] = MainFragment.newInstance();
    mFragments[1] = SectionFragment.newInstance("", "");
    mFragments[2] = MsgFragment.newInstance();
    mFragments[3] = MineFragment.newInstance(currentUser);
    fragmentTransaction.add(R.id.frame_container, mFragments[0]);
    fragmentTransaction.add(R.id.frame_container, mFragments[1]);
    fragmentTransaction.add(R.id.frame_container, mFragments[2]);
    fragmentTransaction.add(R.id.frame_container, mFragments[3]);
    // All four fragments are hidden and only currentIndex is shown, so each later switch is a hide
    // plus a show, never a re-add. With curIndex 3, for example, MineFragment is shown and
    // loadData runs only on it.
    fragmentTransaction.hide(mFragments[0]).hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3]);
    fragmentTransaction.show(mFragments[currentIndex]).commitAllowingStateLoss();
    ((BaseFrament) mFragments[currentIndex]).loadData();
    PageBottomTabLayout.CustomBuilder builder = bottomTabLayout.custom();
    builder.addItem(tabItems[0]);
    builder.addItem(tabItems[1]);
    builder.addItem(tabItems[2]);
    builder.addItem(tabItems[3]);
    tabController = builder.build();
     eventBus = EventBus.getDefault();
     // The guard avoids a second registration, which EventBus rejects with an exception.
     if(!eventBus.isRegistered(mFragments[2])){
         eventBus.register(mFragments[2]);
     }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        tabController.addTabItemSelectedListener(new OnTabItemSelectedListener() {
            @Override
            public void onSelected(int index, int oldIndex) {
                ((BaseFrament)mFragments[oldIndex]).stop();
                fragmentTransaction = fragmentManager.beginTransaction();
                // The old tab's fragment is stopped above, while the hide uses currentIndex, which
                // still holds the previously shown tab at this point.
                fragmentTransaction.hide(mFragments[currentIndex]).show(mFragments[index]);
                ((BaseFrament)mFragments[index]).loadData();
                // The scroll-to-top button is visible only on tab 0, whose fragment its click
                // handler scrolls.
                if (index == 0) {
                    floatingButton.setVisibility(View.VISIBLE);
                } else {
                    floatingButton.setVisibility(View.INVISIBLE);
                }
                // Updated before the commit, so the next switch hides this tab.
                currentIndex = index;
                fragmentTransaction.commitAllowingStateLoss();
            }

            @Override
            public void onRepeat(int index) {
            }
        });
        // Assigned before setSelect below, because the selection listener dereferences
        // floatingButton.
        floatingButton = findViewById(R.id.active);
        floatingButton.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                ((MainFragment) mFragments[0]).scrollToTop();
              }
            });
    tabController.setSelect(currentIndex);
  }

    private BaseTabItem createTabItem(int normalRes, int selectRes) {
        SpecialTab tab = new SpecialTab(this);
        tab.setIconRes(normalRes, selectRes);
        tab.setTextDefaultColor(Color.GRAY);
        tab.setTextCheckedColor(0xFF009688);
        return tab;
    }

  @Override
  public void refreshData() {
    presenter.loadNewLinkCount();
  }

  @Override
  public void setMessageCount(int count) {
    this.messageCount = count;
    // Only tab 0 reflects this count: any positive value shows its dot, and zero or less clears
    // it.
    if (messageCount > 0) {
        ((SpecialTab) tabItems[0]).setHasMessage(true);
    }
    else{
        ((SpecialTab) tabItems[0]).setHasMessage(false);
    }
  }

  @Override
  public void updateMessageTabs(int msgCount, int dmCount, int badge_no, boolean from_sync) {
      SpecialTab msgTab = (SpecialTab) tabItems[2];
    // Priority order: a positive badge_no shows a number; otherwise pending messages or direct
    // messages show a plain dot; otherwise both are cleared. For example, badge_no 0 with msgCount
    // 2 gives a dot without a number.
    if (badge_no>0) {
      msgTab.setMessageNumber(badge_no);
    } else if (msgCount > 0 || dmCount > 0) {
      msgTab.setHasMessage(true);
    } else {
      msgTab.setMessageNumber(0);
      msgTab.setHasMessage(false);
    }
      // Posted on every call, whichever branch ran above.
      MyEvent mEvent=new MyEvent();
      mEvent.type=MyEvent.EventType.MSG_COUNT_CHANGE;
      eventBus.post(mEvent);
  }

  @Override
  public void shareOperation(OperationInfo operationInfo) {
    shareManager.shareOperation(operationInfo);
  }

  @Override
  public void setCurrentUser(User user) {
    AccountHelper.user = user;
  }

  @Override
  public void showVersionUpdate(VersionInfo versionInfo) {
      // Stored before showDialog, because onCreateDialog reads this field to build the dialog.
      this.versionInfo=versionInfo;
    if (versionInfo != null && !isFinishing()) {
      showDialog(upgradeDialogType);
    } else {
      Log.e("UpgradeDialog", "newVersionInfo is null !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
    }
  }

  @Override
  public void onNightModeChanged(boolean dayMode) {
    applyNightMode(dayMode);
  }

  @Override
  public void openSearch(int type) {
    Intent intent = new Intent(this, SearchActivity.class);
    // A type of 205 maps to search_type 1; any other value maps to 0.
    intent.putExtra("search_type", type == 205 ? 1 : 0);
    startActivity(intent);
  }

  @Override
  public void shareLink(Link link) {
    shareManager.shareLink(link);
  }

  @Override
  public void handleOperation(OperationInfo operationInfo) {
    // A null info or a null type does nothing.
    if (operationInfo == null || operationInfo.getOperactionType() == null) return;
    if (operationInfo.getOperactionType().equals(TypeUtil.OperactionType.SUBJECT)) {
        Intent subIntent = new Intent(this, SubjectActivity.class);
        subIntent.putExtra("operation", operationInfo);
        startActivity(subIntent);
    } else if (operationInfo.getOperactionType().equals(TypeUtil.OperactionType.TOPICLIST)) {
        Intent opIntent = new Intent(this, OperationActivity.class);
        opIntent.putExtra("operation", operationInfo);
        startActivity(opIntent);
    } else if (operationInfo.getOperactionType().equals(TypeUtil.OperactionType.HOT)) {
        Intent hotIntent = new Intent(this, OperationActivity.class);
        hotIntent.putExtra("operation", operationInfo);
        startActivity(hotIntent);
    } else if (operationInfo.getOperactionType().equals(TypeUtil.OperactionType.NEWS)) {
      String link = operationInfo.getAction();
      // An empty action link is ignored rather than sent to the presenter.
      if (StringUtils.isEmpty(link)) return;
        presenter.openNewsLink(link);
    } else if(operationInfo.getOperactionType() == TypeUtil.OperactionType.SHARE) {
        // The dialog is anchored to floatingButton and told whether shareManager allows sharing
        // this operation.
        boolean canShare = shareManager.canShare(operationInfo);
        ShareDialog mShareDialog = new ShareDialog(this, operationInfo.getLink());
        mShareDialog.init(floatingButton, canShare);
        mShareDialog.show();
    }
  }

  @Override
  public void openPublish(int type) {
    // The checks run in order, and any one of them stops publishing: banned, then limited, then
    // not logged in.
    if (AccountHelper.checkBanned(this)) return;
    if (AccountHelper.checkLimited(context)) return;
    if (!AccountHelper.checkLogin(this)) return;
    startActivity(new Intent(this, PublishSelectActivity.class));
  }

  @Override
  public void handleError(int errorCode, String errorMsg) {
    if (!TextUtils.isEmpty(errorMsg)) {
      ToastUtils.show(this, errorMsg);
    }
    // A 401 hands control to AccountHelper whether or not a message was shown.
    if (errorCode == 401) {
      AccountHelper.handleUnauthorized(this);
    }
  }

  @Override
  public void openCommentReply(Object replyItem) {
    // Normalizes the three accepted item types into one PersonComment. It is kept in replyComment
    // so onActivityResult can reply to it later.
    if (replyItem instanceof PersonComment) {
      replyComment = (PersonComment) replyItem;
    } else if (replyItem instanceof Comment) {
      replyComment = new PersonComment();
      // Comment and RemindMessage take the link id and the comment-has-picture flag from their
      // attached link, so that link must be set.
      replyComment.setLink_id(((Comment) replyItem).getLink().getId());
      replyComment.setId(((Comment) replyItem).getId());
      replyComment.setUser(((Comment) replyItem).getUser());
      replyComment.setContent(((Comment) replyItem).getContent());
      replyComment.setPictureUrl(((Comment) replyItem).getPictureUrl());
      replyComment.setCommentHavePicture(((Comment) replyItem).getLink().isCommentHavePicture());
    } else if (replyItem instanceof RemindMessage) {
      replyComment = new PersonComment();
      replyComment.setLink_id(((RemindMessage) replyItem).getLinkId());
      replyComment.setId(((RemindMessage) replyItem).getCommentsId());
      replyComment.setUser(((RemindMessage) replyItem).getFromUser());
      replyComment.setContent(((RemindMessage) replyItem).getContent());
      replyComment.setPictureUrl(((RemindMessage) replyItem).getPictureUrl());
      replyComment.setCommentHavePicture(((RemindMessage) replyItem).getLinks().isCommentHavePicture());
    }
    Intent intent = new Intent(this, InputActivity.class);
    intent.putExtra("type", 1);
    intent.putExtra("commentId", replyComment.getId());
    intent.putExtra("nick", replyComment.getUser().getNick());
    intent.putExtra("imgUrl", replyComment.getUser().getImg_url());
    intent.putExtra("content", replyComment.getContent());
    intent.putExtra("pictureUrl", replyComment.getPictureUrl());
    intent.putExtra("commentHavePicture", replyComment.isCommentHavePicture());
    // Request code 1 is the value onActivityResult checks before sending the reply.
    startActivityForResult(intent, 1);
    overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.top_to_bottom_anim);
  }

  @Override
  public void onTabChange(int oldIndex) {
    // The presenter receives the index shifted by one: oldIndex 0 is passed as 1.
    presenter.changeTab(oldIndex + 1);
  }

  @Override
  public void showLoading() {
    showDialog(loadingDialogType);
  }

  public void applyNightMode(boolean dayMode) {
    // dayMode true sets 1 and false sets 2; the activity then restarts on tab 3.
    getDelegate().setLocalNightMode(dayMode ? dayModeValue : nightModeValue);
      restartWithIndex(3);
  }

  public void restartWithIndex(int currIndex) {
    new AccountHelper(this).setNotified(false);
    // Reuses the launching intent, so its other extras and data survive. The isChangeNightMode
    // flag makes onCreate ignore that data and the actionUrl extra.
    Intent intent = getIntent();
    // Transitions are zeroed around finish, and the no-animation flag is added, so the restart
    // shows no animation.
    overridePendingTransition(0, 0);
    intent.putExtra("curIndex", currIndex);
    intent.putExtra("isChangeNightMode", true);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    finish();
    overridePendingTransition(0, 0);
    startActivity(intent);
  }


  @Override
  public void clearMessageTab() {
      // Clears only the tab 0 dot; the message tab at index 2 is left as it is.
      SpecialTab msgTab = (SpecialTab) tabItems[0];
      msgTab.setHasMessage(false);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the reply started by openCommentReply is handled. resultCode is not checked, and a
    // result without data returns early.
    if (requestCode == 1) {
      if (data == null) return;
      String replyContent = data.getExtras().getString("replyContent");
      String imgCommentPath=data.getExtras().getString("imgCommentPath");
      // Uses the replyComment saved by openCommentReply, together with the text and optional image
      // path returned in the extras.
      presenter.replyComment(replyComment, replyContent,imgCommentPath);
      EventLogger.logEvent("CommentReply", "CommentReply", replyComment.getId() + "");
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reads extras set by restartWithIndex; when they are missing, the defaults are tab 0 and no
    // mode change.
    currentIndex = getIntent().getIntExtra("curIndex", 0);
    nightModeChanging = getIntent().getBooleanExtra("isChangeNightMode", false);
    if(!nightModeChanging){
        actionUrl=getIntent().getStringExtra("actionUrl");
    }
    // Intent data, when present, overrides the actionUrl extra. Both are skipped on a night-mode
    // restart, whose reused intent still carries them, so the same link is not handled twice.
    if(getIntent().getData()!=null&&!nightModeChanging){
       actionUrl=getIntent().getData().toString();
    }
    presenter = new MainPresenter(this,this);
    boolean isNightMode = presenter.isNightMode();
    // The default night mode is set before setContentView, so the layout inflates with the
    // matching theme resources.
    if (isNightMode) {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
      StatusBarUtil.setActivityStatusBarDark(this, false);
        // restartWithIndex finishes and relaunches the activity, but this onCreate still runs to
        // its end.
        if (presenter.shouldRestart()) {
            restartWithIndex(0);
        }
    } else {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
      StatusBarUtil.setActivityStatusBarDark(this, true);
    }
    setContentView(R.layout.activity_main_layout);
      SparseArray<Subject> subjects = EvneNiaApp.subjects;
      // Subjects are fetched only when the shared cache is null or empty.
      if (subjects == null || subjects.size() <= 0) {
          presenter.loadSubjects();
      }
      setSwipeBackEnable(false);
      // Tabs are built before the share manager is set up. actionUrl waits for onResumeFragments,
      // which runs after onCreate.
      initTabs();

      AppEventManager.getInstance().addListener(new MainEventListener(this));
      shareManager = ShareManager.getInstance();
      shareManager.init(this,this);
  }

  @Override
  protected Dialog onCreateDialog(int dialogId) {
    switch (dialogId) {
      case upgradeDialogType:
          // Without version info there is nothing to show, so the default handling is used.
          if(versionInfo==null){
              return super.onCreateDialog(dialogId);
          }
          upgradeDialog = new MainUpgradeDialog(this,this);
        String value = SettingApi.getIgnoreVersion(this);
        upgradeDialog.setOwnerActivity(this);
        upgradeDialog.setCancelable(false);
        upgradeDialog.setTitle(getString(R.string.new_version) + " " + versionInfo.getVersion());
        upgradeDialog.setDescription(versionInfo.getDescribe());
        // A stored ignored version yields update type 0 with the ignore text; none yields type 1
        // with the wait-for-later text.
        if (!TextUtils.isEmpty(value)) {
          upgradeDialog.setUpdateType(0);
          upgradeDialog.setIgnoreText(R.string.ignore_the_issue);
        } else {
          upgradeDialog.setUpdateType(1);
          upgradeDialog.setCancelText(R.string.wait_for_later);
        }
        upgradeDialog.setConfirmText(R.string.install);
          return upgradeDialog;
        case loadingDialogType:
            loadingDialog=new LoadingDialog(this,0,R.drawable.loading_progress_icon,-1);
            return loadingDialog;
    default:
        return super.onCreateDialog(dialogId);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Undoes both registrations made in initTabs.
    eventBus.unregister(mFragments[2]);
    presenter.destroy();
    EventBus.getDefault().unregister(this);
    System.gc();
  }

  @Subscribe
  public void onEvent(MyEvent event) {
    MyEvent.EventType type = event.type;
    if (type == MyEvent.EventType.MODE_CHANGE) {
      // MODE_CHANGE rebuilds the activity through the recreate override below; LOG_OUT does
      // nothing here.
      recreate();
    } else if (type == MyEvent.EventType.LOG_OUT) {
    } else if (type == MyEvent.EventType.REFRESH_LINK_LIST_OVER) {
        // REFRESH_LINK_LIST_OVER clears the tab 0 dot, as clearMessageTab does.
        SpecialTab msgTab = (SpecialTab) tabItems[0];
        msgTab.setHasMessage(false);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // A link that arrives in a new intent is handled at once and actionUrl is emptied, so
    // onResumeFragments does not handle it a second time.
    if(intent.getData()!=null){
        actionUrl=intent.getData().toString();
        shareManager.handleActionUrl(actionUrl);
        actionUrl="";
    }
    // Any "curIndex" here selects tab 2. The requested index itself travels to subscribers in
    // MSG_CHANGE_TAG.
    pendingIndex = intent.getIntExtra("curIndex", -1);
    if (pendingIndex != -1) {
      tabController.setSelect(2);
      MyEvent mEvent=new MyEvent();
      mEvent.type=MyEvent.EventType.MSG_CHANGE_TAG;
      mEvent.data=pendingIndex;
      eventBus.post(mEvent);
    }

  }

  @Override protected void onResumeFragments() {
    super.onResumeFragments();
    long currentTime = System.currentTimeMillis();
    // Network reloads run at most once per 15000 ms. Resumes at 100000 and 110000 ms differ by
    // 10000, so the second one skips them. refreshState and the actionUrl handling below still run
    // on every resume.
    if (currentTime - lastResumeTime > 15 * 1000) {
      lastResumeTime = currentTime;
      presenter.loadUser(currentUser);
      presenter.loadNewLinkCount();
      presenter.loadMessageCount();
      presenter.checkVersion();
      presenter.loadOperations();
    }
    refreshState();
    // A link taken in onCreate is handled here once the activity has resumed, then cleared.
    if(!TextUtils.isEmpty(actionUrl)){
        shareManager.handleActionUrl(actionUrl);
        actionUrl="";
    }
    afterResume();
  }

  /**
   * Removes the four fragments before the activity is rebuilt, because initTabs in the new
   * instance adds a fresh set. It then recomputes the message tab from locally stored counts,
   * using the same priority as updateMessageTabs.
   */
  @Override public void recreate() {
      try{
          FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
          for (int i = 0; i < 4; i++) {
              ft.remove(mFragments[i]);
          }
          ft.commitAllowingStateLoss();
          int topicCount = NotifyApi.getAdviceCount(context);
          int at_reply_count = MessageDb.getUnreadCount(context);
          int privateCount = NotifyApi.getCommentsCount(context);
          SpecialTab msgTab = (SpecialTab) tabItems[2];
          if (at_reply_count>0) {
              msgTab.setMessageNumber(at_reply_count);
          } else if (topicCount > 0 || privateCount > 0) {
              msgTab.setHasMessage(true);
          } else {
              msgTab.setMessageNumber(0);
              msgTab.setHasMessage(false);
          }
      }catch (Exception ignored){
      }
    // Reached even when the block above fails, because its exceptions are swallowed.
    super.recreate();
  }

    /**
     * Both refresh hooks forward to presenter.refresh after the base handling.
     */
    @Override
    protected void onStartRefresh() {
        super.onStartRefresh();
        presenter.refresh();
    }

    @Override
    protected void onResumeRefresh() {
        super.onResumeRefresh();
        presenter.refresh();
    }
}
