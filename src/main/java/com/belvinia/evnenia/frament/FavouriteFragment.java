/*
 * Shows two tabs, saved links and the user's comments, each an ActionFragment for the same User,
 * in a ViewPager with count badges. onCreateView registers for EventBus, refills the tab lists
 * with loadTabs and then wires the pager and badges in setupViews. loadTabs must run first,
 * because setupViews indexes tabFragments and reads counts from the user that loadTabs fetched.
 * Tab content loads on demand: the first tab once views are set up, and the others when selected.
 * REFRESH_FAVOURITE_COUNT events rewrite the badges on the UI thread.
 */
package com.belvinia.evnenia.frament;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.google.android.material.tabs.TabLayout;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.adapter.pager.ListFragmentAdapter;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.mvp.presenter.MyActionPresenter;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.MyEvent;
import com.belvinia.evnenia.view.customfont.CTTextView;

import java.util.ArrayList;

import app.chat.db.UserSettings;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

public class FavouriteFragment extends BaseFragment {
    private boolean isSelf;
    private String extra;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Tags are looked up in the child FragmentManager, so fragments it already holds are reused
     * instead of recreated. Index 0 is the saved tab and index 1 the comment tab, matching the
     * title order in loadTabs.
     */
    private String[] tabTags = {"favour_tab_content_link", "favour_tab_content_comment"};
    private ArrayList tabTitles = new ArrayList();
    private ArrayList tabFragments = new ArrayList();
    private ListFragmentAdapter pagerAdapter;
    private FragmentManager childFragmentManager;
    private User user;
    private View rootView;

    /**
     * Clears both lists before refilling them, so repeated onCreateView calls do not duplicate
     * tabs. The switch has a case for each of the two tag indexes.
     */
    private void loadTabs() {
        // This user is passed to both tab fragments, and setupViews reads its badge counts.
        user = UserSettings.Companion.getInstanceLazy().getUserOrDefault();
        tabTitles.clear();
        tabFragments.clear();
        tabTitles.add(this.getActivity().getResources().getString(R.string.com_action_shoucnag));
        tabTitles.add(this.getActivity().getResources().getString(R.string.title_pinglun));
        ActionFragment fragment = null;
        for (int i = 0; i < tabTags.length; i++) {
            fragment = (ActionFragment) this.childFragmentManager.findFragmentByTag(tabTags[i]);
            if (fragment == null) {
                switch (i) {
                    case 0:
                        fragment = ActionFragment.newInstance(isSelf, true, user, MyActionPresenter.Type.FAVORITES);
                        break;
                    case 1:
                        fragment = ActionFragment.newInstance(isSelf, true, user, MyActionPresenter.Type.FAVORITES_COM);
                        break;
                }
            }
            tabFragments.add(fragment);
        }
    }


    /**
     * isSelf travels in the arguments under param1 and is read back in onCreate.
     */
    public static FavouriteFragment newInstance(boolean isSelf) {
        FavouriteFragment fragment = new FavouriteFragment();
        Bundle args = new Bundle();
        args.putBoolean("param1", isSelf);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the pager adapter from the two lists that loadTabs just filled, then gives each tab a
     * custom view with a title and a visible count badge.
     */
    private void setupViews() {
        this.title = "私藏";
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        pagerAdapter = new ListFragmentAdapter(childFragmentManager, tabFragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.item_tabs);
                CTTextView titleTextView = (CTTextView) tab.getCustomView().findViewById(androidx.media.R.id.title);
                CTTextView cntTextView = (CTTextView) tab.getCustomView().findViewById(R.id.count);
                cntTextView.setVisibility(View.VISIBLE);
                int count = 0;
                // Initial badges show the count even when it is 0, while updateTabCounts shows an
                // empty string for 0.
                if (i == 0) {//私藏
                    count = user.getSave_count();
                } else if (i == 1) {//我的评论
                    count = user.getSelfCommentsCount();
                }
                cntTextView.setText(StringUtils.intToString(count));
                titleTextView.setText((String) tabTitles.get(i));
            }
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Releases any video that is not fullscreen, then tells the newly selected tab's
            // fragment to load.
            @Override
            public void onPageSelected(int position) {
                JzvdStd jzvdStd = (JzvdStd) Jzvd.CURRENT_JZVD;
                if (jzvdStd != null && jzvdStd.screen != Jzvd.SCREEN_FULLSCREEN) {
                    Jzvd.releaseAllVideos();
                }
                BaseFragment fragment = (BaseFragment) tabFragments.get(position);
                fragment.load();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        // The first tab is loaded here directly because ViewPager does not call onPageSelected for
        // the initial page.
        BaseFragment fragment = (BaseFragment) tabFragments.get(0);
        fragment.load();
    }

    /**
     * The work is posted to the UI thread because onEvent runs on whichever thread posted the
     * event. It does nothing once getActivity() is null. Tab 0 gets saveCount and every other tab
     * commentCount, and 0 shows as blank: (3, 0) gives "3" and an empty badge.
     */
    protected void updateTabCounts(int saveCount, int commentCount) {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(() -> {
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null) {
                        CTTextView cntTextView = (CTTextView) tab.getCustomView().findViewById(R.id.count);
                        cntTextView.setVisibility(View.VISIBLE);
                        if (i == 0) {//私藏
                            cntTextView.setText(saveCount == 0 ? "" : StringUtils.intToString(saveCount));
                        } else {//我的评论
                            cntTextView.setText(commentCount == 0 ? "" : StringUtils.intToString(commentCount));
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isSelf = getArguments().getBoolean("param1");
            extra = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The guard pairs with the unregister in onDestroyView, so each view creation registers
        // this fragment once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The view and child manager are created once. Later calls reuse them but still rebuild
        // the tab lists and pager wiring.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_favourite, container, false);
            childFragmentManager = getChildFragmentManager();
        }
        loadTabs();
        setupViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Event types other than REFRESH_FAVOURITE_COUNT are ignored.
     */
    @Subscribe
    public void onEvent(MyEvent event) {
        MyEvent.EventType type = event.type;
        if (type == MyEvent.EventType.REFRESH_FAVOURITE_COUNT) {
            // data and extra must be non-null Integers, or the unboxing throws.
            int saveCount = (Integer) event.data;
            int commentCount = (Integer) event.extra;
            this.updateTabCounts(saveCount, commentCount);
        }
    }

    /**
     * Clears the app-wide draft stores on stop, as DynamicFragment does.
     */
    @Override
    public void onStop() {
        super.onStop();
        EvneNiaApp.replyDrafts.clear();
        EvneNiaApp.linkCommentDrafts.clear();
    }

}
