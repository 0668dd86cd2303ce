/*
 * Hosts four topic tabs in a ViewPager under a sliding tab strip, plus one action icon whose image
 * and click target depend on the selected tab. onInitView builds the titles and child fragments,
 * reusing any the child fragment manager already holds under a tag, then wires the pager;
 * onViewReady attaches the tab listener and loads page 0. currentPage is the shared index that
 * drives the icon, the action click, page-view tracking and which child is reloaded on login or
 * logout. EventBus events from other screens toggle tracking, reload the current page, or switch
 * the first tab's icon according to whether sections are followed.
 */
package com.belvinia.evnenia.frament;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.SearchActivity;
import com.belvinia.evnenia.activity.SectionsActivity;
import com.belvinia.evnenia.activity.adapter.pager.ListFragmentAdapter;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.mvp.presenter.MyActionPresenter;
import com.belvinia.evnenia.util.StatusBarUtil;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.util.ViewAnimations;
import com.belvinia.evnenia.util.manager.MyEvent;
import com.belvinia.evnenia.view.dialog.LoginDialog;
import com.belvinia.evnenia.view.tablayout.SlidingScaleTabLayout;

import java.util.ArrayList;

import app.chat.db.UserSettings;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

public class SectionFragment extends BaseFragment {

    View statusBarView;
    ImageView actionIcon;
    SlidingScaleTabLayout tabLayout;
    ViewPager viewPager;
    private ListFragmentAdapter pagerAdapter;
    private View rootView;
    /**
     * Parallel lists: entry i of each is the title and fragment of tab i, so the index checks in
     * updateActionIcon and onActionClicked rely on the order initPages adds them in.
     */
    private ArrayList pageTitles = new ArrayList<>();
    private ArrayList pageFragments = new ArrayList<>();
    private int currentPage;
    /**
     * Set only by FOLLOW_SECTION events; it chooses both the icon and the screen opened from tab
     * 0.
     */
    private boolean hasFollowedSections;
    private User currentUser;

    public SectionFragment() {

    }

    private void initPages() {

        // Appends to both lists without clearing them, so calling it a second time would add a
        // duplicate set of tabs.
        UserSettings setting = UserSettings.Companion.getInstanceLazy();
        currentUser = setting.getUserOrDefault();
        pageTitles.add(getActivity().getResources().getString(R.string.my_section));
        pageTitles.add(getActivity().getResources().getString(R.string.detail));
        pageTitles.add(getActivity().getResources().getString(R.string.text_section_2));
        pageTitles.add(getActivity().getResources().getString(R.string.favourites));
        // Looks up a fragment the child fragment manager may already hold under this tag and
        // reuses it, creating a new one only when none is found; the three tabs that follow use
        // the same pattern.
        FollowedFragment mySectionFrament = (FollowedFragment) getChildFragmentManager().findFragmentByTag
                ("main_section_link");
        if (mySectionFrament == null) {
            mySectionFrament = FollowedFragment.newInstance("16", "话题新闻列表");
        }

        pageFragments.add(mySectionFrament);
        DynamicFragment chouzhouFragment = (DynamicFragment) getChildFragmentManager().findFragmentByTag
                ("main_section_dynamic");
        if (null == chouzhouFragment) {
            chouzhouFragment = DynamicFragment.newInstance();
        }

        pageFragments.add(chouzhouFragment);
        final LaterFragment later = (LaterFragment) getChildFragmentManager().findFragmentByTag
                ("main_section_later");
        LaterFragment laterFragment = later == null ? LaterFragment.newInstance("", "") : later;
        pageFragments.add(laterFragment);
        ActionFragment followedFragment = (ActionFragment) getChildFragmentManager().findFragmentByTag
                ("main_section_favourite");
        if (followedFragment == null) {
            followedFragment = ActionFragment.newInstance(false, true, currentUser, MyActionPresenter.Type.FAVORITES);
        }
        pageFragments.add(followedFragment);
    }

    public static SectionFragment newInstance() {
        SectionFragment myFragment = new SectionFragment();
        Bundle args = new Bundle();
        myFragment.setArguments(args);
        return myFragment;
    }

    /**
     * Maps a tab index to its icon: tab 0 shows search or hot depending on hasFollowedSections,
     * tab 1 passes 0, tab 2 history and tab 3 search; any other index leaves the icon unchanged.
     */
    private void updateActionIcon(int pos) {
        if (pos == 0) {
            setActionIcon(hasFollowedSections ? R.drawable.action_search_section : R.drawable.ic_hot_section);
        } else if (pos == 2) {
            setActionIcon(R.drawable.action_history);
        } else if (pos == 1) {
            setActionIcon(0);
        } else if (pos == 3) {
            setActionIcon(R.drawable.action_search);
        }
    }

    /**
     * The image is set directly only while tab 0 is current, while the swap animation runs for
     * every call with the same resource id.
     */
    private void setActionIcon(int resId) {
        if (currentPage == 0) {
            actionIcon.setImageResource(resId);
        }

        ViewAnimations.playImageSwap(resId, actionIcon);
    }

    public void onActionClicked() {
        UserSettings uManager = UserSettings.Companion.getInstanceLazy();
        // A user counts as logged in only when the stored access token is non-empty; otherwise the
        // login dialog is created and no action runs.
        boolean hasLogin = !TextUtils.isEmpty(uManager.getAccessToken());
        if (!hasLogin) {
            LoginDialog.newInstance(getActivity());
            return;
        }

        // Tab 0 opens the followed-sections list or the hot-sections list, tab 3 opens search with
        // search_type 1, tab 2 asks its LaterFragment for a popup, and tab 1 does nothing.
        if (currentPage == 0 && hasFollowedSections) {
            SectionsActivity.Companion.startWithType(getActivity(), TypeUtil.FollowType.FOLLOW_SECTIONS_NO_HISTORY, "关注话题列表");
        } else if (currentPage == 0) {
            SectionsActivity.Companion.startWithType(getActivity(), TypeUtil.FollowType.HOT_SECTION, "发现话题-推荐话题");
        } else if (currentPage == 3) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("search_type", 1);
            startActivity(intent);
        } else if (currentPage == 2) {
            BaseFragment currentFragment = (BaseFragment) pageFragments.get(2);
            if (currentFragment instanceof LaterFragment) {
                ((LaterFragment) currentFragment).showPopup();
            }
        }
    }

    public void trackPageView(boolean resume) {
        // Skipped until initPages has filled the titles; the page name is a fixed prefix plus the
        // current tab's title, passed to showToast with the resume flag.
        if (pageTitles == null || pageTitles.size() == 0) {
            return;
        }

        StringBuffer pageName = new StringBuffer();
        pageName.append("话题-").append((String) pageTitles.get(currentPage));
        showToast(getActivity(), resume, pageName.toString());
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        tabLayout.setOnTabSelectListener(new SlidingScaleTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Reselecting the current index returns early, so tracking is not sent twice and
                // the page is not reloaded. Otherwise the order matters: close tracking for the
                // old tab, move currentPage, open tracking for the new one, then update the icon
                // and load the new page.
                if (currentPage == position) {
                    return;
                }

                trackPageView(false);
                currentPage = position;
                trackPageView(true);
                updateActionIcon(currentPage);
                BaseFragment curent = (BaseFragment) pageFragments.get(currentPage);
                curent.load();
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // The select listener fires only on a change of tab, so the first tab is loaded here
        // explicitly.
        BaseFragment fragment = (BaseFragment) pageFragments.get(0);
        fragment.load();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens on each view creation and is undone in onDestroyView; the
        // isRegistered checks are needed because EventBus throws when the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_section, container, false);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(MyEvent event) {
        if (event.type == MyEvent.EventType.CHANGPAGE) {
            // The event data must be an Integer; index 1 starts tracking for the current tab and
            // any other value ends it, e.g. 0 calls trackPageView(false).
            int changePageIndex = (Integer) event.data;
            boolean show = false;

            if (changePageIndex == 1) {
                show = true;
            }

            if (show) {
                trackPageView(true);
            } else {
                trackPageView(false);
            }
        } else if (event.type == MyEvent.EventType.LOG_IN || event.type == MyEvent.EventType.LOG_OUT) {
            // Login and logout reload only the tab currently shown, not the other tabs.
            BaseFragment curent = (BaseFragment) pageFragments.get(currentPage);
            curent.load();
        } else if (event.type == MyEvent.EventType.FOLLOW_SECTION) {
            // The event data must be a Boolean; the icon is refreshed right away for whichever tab
            // is current.
            hasFollowedSections = (Boolean) event.data;
            updateActionIcon(currentPage);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tracking is sent only while the fragment is visible, matching the start sent in
        // onResume.
        if (isVisible()) {
            trackPageView(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible()) {
            trackPageView(true);
        }
    }

    @Override
    public void onInitView() {
        super.onInitView();
        initPages();
        statusBarView = rootView.findViewById(R.id.status_bar);
        actionIcon = rootView.findViewById(R.id.action_icon);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.viewpager);
        actionIcon.setOnClickListener(view -> onActionClicked());
        StatusBarUtil.setStatusBarPadding(getActivity(), statusBarView);
        pagerAdapter = new ListFragmentAdapter(getChildFragmentManager(), pageFragments, pageTitles);
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 4 keeps every tab's fragment alive once created, so
        // switching tabs does not recreate their views.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setViewPager(viewPager);
    }



}
