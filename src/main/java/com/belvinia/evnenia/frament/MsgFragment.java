package com.belvinia.evnenia.frament;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import com.belvinia.evnenia.R;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.SettingCtActivity;
import com.belvinia.evnenia.activity.TalkerListActivity;
import com.belvinia.evnenia.activity.adapter.pager.ListFragmentAdapter;
import com.belvinia.evnenia.api.SettingApi;
import com.belvinia.evnenia.api.NotifyApi;
import com.belvinia.evnenia.util.PushMessageHandler;
import com.belvinia.evnenia.util.manager.MyEvent;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.belvinia.evnenia.view.dialog.LoginDialog;

import java.util.ArrayList;

import app.chat.db.MessageDb;
import app.chat.db.UserSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import refresh.RefreshController;
import app.analytics.EventLogger;

/**
 * A message hub with three child tabs in fixed order: 0 NoticeFragment, 1 RemindFragment, 2
 * MessageFragment. Titles, badges, casts and currentTab all rely on this order.
 */
public class MsgFragment extends BaseFragment implements View.OnClickListener {

    private RefreshController hostListener;
    private PushMessageHandler pushMessageHandler;
    private LinearLayout emptyLayout;
    private Button loginButton;
    private boolean hidden;
    /**
     * This tab opens when no unread count picks another one.
     */
    private int currentTab = 1;

    private TitleView titleView;
    private LinearLayout contentLayout;

    private View rootView;
    private Intent tempIntent;
    private FragmentManager childFragmentManager;
    private TabLayout tabLayout;
    private ListFragmentAdapter adapter;
    private ViewPager viewPager;
    private ArrayList titles = new ArrayList();
    private ArrayList fragments = new ArrayList();

    /**
     * The host is refreshed only when message push is turned off in settings.
     */
    private void notifyHost() {
        if (!SettingApi.getMsgPush(EvneNiaApp.appContext)) {
            hostListener.onRefreshMessages();
        }
    }

    private void initViews() {

        titleView = (TitleView) rootView.findViewById(R.id.title_view);
        titleView.getLeftImg().setOnClickListener(this);
        titleView.getRightImg().setOnClickListener(this);
        titleView.getRightImg2().setOnClickListener(this);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        loginButton = (Button) emptyLayout.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        tabLayout = (TabLayout) rootView.findViewById(R.id.msg_tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.msg_view_pager);
        adapter = new ListFragmentAdapter(childFragmentManager, fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Custom tab views are set after setupWithViewPager, because that call rebuilds the tabs
        // from the adapter and would drop views set earlier.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.item_tab_msg);
                CTTextView title = (CTTextView) tab.getCustomView().findViewById(R.id.title);
                CTTextView countView = (CTTextView) tab.getCustomView().findViewById(R.id.count_view);
                CTTextView dotView = (CTTextView) tab.getCustomView().findViewById(R.id.dot_view);
                title.setText((CharSequence) titles.get(i));
            }
        }

        // The start tab goes to unread chats first, then notices, then reminders. For example, 0
        // chats, 3 notices and 5 reminders open tab 0.
        int noticeCount = NotifyApi.getAdviceCount(getActivity());
        int remindCount = NotifyApi.getCommentsCount(getActivity());
        int messageCount = MessageDb.getUnreadCount(getActivity());
        if (messageCount > 0) {
            currentTab = 2;
        } else if (noticeCount > 0) {
            currentTab = 0;
        } else if (remindCount > 0) {
            currentTab = 1;
        }
        viewPager.setCurrentItem(currentTab);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reselecting the same page does nothing. updateTitle reads currentTab, so it is
                // called for the old tab before currentTab changes and for the new tab after.
                if (currentTab == position) {
                    return;
                }
                updateTitle(false);
                currentTab = position;
                updateTitle(true);
                notifyHost();
                if (currentTab == 1) {
                    ((RemindFragment) fragments.get(1)).setLoadingEnabled(false);
                }
                ((BaseFragment) fragments.get(currentTab)).load();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    private void initFragments() {
        // The title order must match the fragment order below.
        titles.add(getString(R.string.msg_tab_notice));
        titles.add(getString(R.string.msg_tab_reply));
        titles.add(getString(R.string.msg_tab_chat));

        // NoticeFragment is looked up under "remind_tab_content" and RemindFragment under
        // "notice_tab_content". Keep these pairings with whatever adds the fragments by tag.
        NoticeFragment noticeFragment = (NoticeFragment) childFragmentManager.findFragmentByTag("remind_tab_content");
        if (noticeFragment == null) {
            noticeFragment = NoticeFragment.newInstance();
        }
        fragments.add(noticeFragment);

        RemindFragment remindFragment = (RemindFragment) childFragmentManager.findFragmentByTag("notice_tab_content");
        if (remindFragment == null) {
            remindFragment = RemindFragment.newInstance("提醒");
        }
        fragments.add(remindFragment);

        MessageFragment messageFragment = (MessageFragment) childFragmentManager.findFragmentByTag("msg_tab_content");
        if (messageFragment == null) {
            messageFragment = MessageFragment.newInstance("发起聊天");
        }
        fragments.add(messageFragment);

        // refreshCurrentTab reads badge flags from this, so it must be set before any badge
        // update.
        pushMessageHandler = PushMessageHandler.getInstance();
    }

    public static MsgFragment newInstance() {
        MsgFragment fragment = new MsgFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 刷新页面
     */
    private void refreshCurrentTab(boolean force) {

        // hidden mirrors onHiddenChanged, so nothing reloads while this fragment is hidden.
        if (hidden) {
            return;
        }

        // Each tab reloads when it is empty or its own badge flag is set: the notice badge for 0,
        // the msg badge for 1 and the link badge for 2.
        if (currentTab == 0) {
            NoticeFragment noticeFragment = (NoticeFragment) fragments.get(0);
            if (noticeFragment.getItemCount() == 0 || pushMessageHandler.getNoticeBadge()) {
                noticeFragment.loadMessages(true);
            }
        }

        // force skips tab 1. MSG_COUNT_CHANGE passes true, while onResume passes false.
        if (currentTab == 1 && !force) {
            RemindFragment remindFragment = (RemindFragment) fragments.get(1);
            if (remindFragment.getItemCount() == 0 || pushMessageHandler.getMsgBadge()) {
                remindFragment.loadMessages(true);
            }
        }

        if (currentTab == 2) {
            MessageFragment messageFragment = (MessageFragment) fragments.get(2);
            if (messageFragment.getItemCount() == 0 || pushMessageHandler.getLinkBadge()) {
                messageFragment.loadData(true);
            }
        }
    }

    private void updateLoginState() {
        boolean logined = !TextUtils.isEmpty(UserSettings.Companion.getInstanceLazy().getAccessToken());
        // When logged out, every child gets onFirstVisible, which makes MessageFragment drop its
        // list.
        if (!logined) {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            titleView.setShowType(8);
            for (int i = 0; i < 3; i++) {
                ((BaseFragment) fragments.get(i)).onFirstVisible();
            }
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            titleView.setShowType(2);
        }
    }

    /**
     * 提示而已
     */
    private void updateTabBadge(int position, int count) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            CTTextView title = (CTTextView) tab.getCustomView().findViewById(R.id.title);
            CTTextView countView = (CTTextView) tab.getCustomView().findViewById(R.id.count_view);
            CTTextView dotView = (CTTextView) tab.getCustomView().findViewById(R.id.dot_view);
            // Tabs 0 and 1 show only a dot. Tab 2 shows the count, but above 99 the text is
            // cleared and another background is used, so 100 shows no digits.
            if (position == 1 || position == 0) {
                if (count > 0) {
                    dotView.setVisibility(View.VISIBLE);
                } else {
                    dotView.setVisibility(View.GONE);
                }
            } else if (position == 2) {
                dotView.setVisibility(View.GONE);
                if (count > 0) {
                    countView.setVisibility(View.VISIBLE);
                    countView.setText(String.valueOf(count));
                    if (count > 99) {
                        countView.setText("");
                        countView.setBackgroundResource(R.drawable.msg_dot_badge_bg);
                    } else {
                        countView.setBackgroundResource(R.drawable.msg_count_badge_bg);
                    }
                } else {
                    countView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void updateTitle(boolean isAdd) {
        if (titles == null || titles.size() == 0) {
            return;
        }
        // For currentTab 2 the text is "消息-" followed by the third title.
        StringBuffer sb = new StringBuffer();
        sb.append("消息").append("-");
        sb.append((String) titles.get(currentTab));
        showToast(getActivity(), isAdd, sb.toString());
    }

    protected void updateBadges(final boolean refresh) {
        // Callers may be off the main thread, so the work is posted to the UI thread. Nothing
        // happens once the fragment is detached.
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(() -> {
            int noticeCount = NotifyApi.getAdviceCount(getActivity());
            int remindCount = NotifyApi.getCommentsCount(getActivity());
            int messageCount = MessageDb.getUnreadCount(getActivity());
            // The left icon shows when any of the three counts is positive.
            if (!(noticeCount > 0 || remindCount > 0 || messageCount > 0)) {
                titleView.getLeftImg().setVisibility(View.INVISIBLE);
            } else {
                titleView.getLeftImg().setVisibility(View.VISIBLE);
            }
            updateTabBadge(0, noticeCount);
            updateTabBadge(1, remindCount);
            updateTabBadge(2, messageCount);
            refreshCurrentTab(refresh);
        });
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // currentTab is set on the pager again after loading, so the shown page matches
        // currentTab.
        if (currentTab == 1) {
            ((RemindFragment) fragments.get(1)).setLoadingEnabled(false);
        }
        updateLoginState();
        hostListener.onRefreshMessages();
        ((BaseFragment) fragments.get(currentTab)).load();
        viewPager.setCurrentItem(currentTab);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host is not a RefreshController, hostListener stays null.
            hostListener = (RefreshController) context;
        } catch (ClassCastException e) {
        }
    }

    /**
     * subscribe中需有此方法
     */
    @Subscribe
    public void onEvent(MyEvent event) {
        // Events are dropped while the fragment is not visible, so badges catch up on the next
        // onResume.
        if (!isVisible()) {
            return;
        }
        if (event.type == MyEvent.EventType.MSG_COUNT_CHANGE) {
            updateBadges(true);
        } else if (event.type == MyEvent.EventType.SEND_MESSAGE_OK) {
            ((MessageFragment) fragments.get(2)).loadData(true);
        } else if (event.type == MyEvent.EventType.MSG_CHANGE_TAG) {
            // For MSG_CHANGE_TAG and CHANGPAGE, event.data must be an Integer, and for
            // MSG_CHANGE_TAG it must be a tab index from 0 to 2. The cast fails on any other type.
            int tag = (int) event.data;
            if (tag != currentTab) {
                currentTab = tag;
                viewPager.setCurrentItem(tag);
            }
        } else if (event.type == MyEvent.EventType.LOG_OUT || event.type == MyEvent.EventType.LOG_IN) {
            updateLoginState();
        } else if (event.type == MyEvent.EventType.CHANGPAGE) {
            int tag = (int) event.data;
            // Tag 2 passes true to updateTitle, and any other tag passes false.
            if (tag == 2) {
                updateTitle(true);
            } else {
                updateTitle(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This is the same id as the loginButton found in initViews.
            case R.id.login_button:
                LoginDialog.newInstance(getActivity());
                break;
            case R.id.left_img:
                hostListener.onMessageTabSelected(-1);
                break;
            case R.id.right_img:
                tempIntent = new Intent(getActivity(), TalkerListActivity.class);
                startActivity(tempIntent);
                break;
            case R.id.right_img2:
                tempIntent = new Intent(getActivity(), SettingCtActivity.class);
                startActivity(tempIntent);
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(getActivity())) {
            EventBus.getDefault().register(getActivity());
        }
        // Child fragments and views are built only on the first inflation. A recreated view reuses
        // them, so fragments and titles are not filled twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_msg, container, false);

            childFragmentManager = getChildFragmentManager();
            initFragments();
            initViews();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            EventBus.getDefault().unregister(getActivity());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The title prompt is withdrawn only when visible, matching onResume, which adds it only
        // when visible.
        if (isVisible()) {
            updateTitle(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventLogger.log("");
        updateLoginState();
        // Badge updates and the current tab's load run only with an access token.
        if (!TextUtils.isEmpty(UserSettings.Companion.getInstanceLazy().getAccessToken())) {
            updateBadges(false);
            ((BaseFragment) fragments.get(currentTab)).load();
            if (isVisible()) {
                updateTitle(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(getActivity());
    }

}
