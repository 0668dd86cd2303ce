/*
 * Hosts three HotLinksFragment pages, for 24, 72 and 168 hours, in a ViewPager whose tabs come
 * from a TabLayout. Titles and pages are built into two parallel lists, and ListFragmentAdapter
 * turns them into pages through the child fragment manager. When the user scrolls to or selects a
 * page, that page's onPageShow is called, and a playing Jzvd video is released unless it is
 * fullscreen. loadData only reports the page visit.
 */
package com.belvinia.evnenia.frament;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.google.android.material.tabs.TabLayout;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.pager.ListFragmentAdapter;
import com.belvinia.evnenia.api.LinkApi2;
import com.belvinia.evnenia.entity.CategoryInfo;

import java.util.ArrayList;

public class HotFragment extends BaseFragment {

    private FragmentManager childFragmentManager;
    private View rootView;
    /**
     * Tab titles, matched by index to the pages in fragments; the adapter reads both lists
     * together.
     */
    private ArrayList<String> titles = new ArrayList<>();
    /**
     * Page fragments in tab order; index i here belongs with title i.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    private ListFragmentAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    public HotFragment() {
        // Required empty public constructor
    }

    public static HotFragment newInstance(CategoryInfo categoryInfo) {
        HotFragment fragment = new HotFragment();
        Bundle args = new Bundle();
        // The category is stored under the "param1" key, and onCreate reads it back from the same
        // key.
        args.putSerializable("param1", categoryInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadData() {
        super.loadData();
        LinkApi2 api2 = new LinkApi2(getActivity());
        api2.reportPage("5");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            CategoryInfo categoryInfo = (CategoryInfo) getArguments().getSerializable("param1");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        // initViewPager must run after initTabs, because the adapter is built from titles and
        // fragments. Both run once, with the cached root view; a view created again (e.g. back
        // from the back stack) keeps its tabs, pages and page listener.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hot, container, false);
            initTabs();
            initViewPager();
        }
        return rootView;
    }

    private void initTabs() {
        // The order these titles are added in sets the order of the tabs, and it must match the
        // order of the fragments below.
        titles.add(getResources().getString(R.string.item_24));
        titles.add(getResources().getString(R.string.item_72));
        titles.add(getResources().getString(R.string.item_168));


        childFragmentManager = getChildFragmentManager();
        // Each page gets its window name and its index, from 0 to 2.
        HotLinksFragment fragment1 = HotLinksFragment.newInstance("24hr",0);
        HotLinksFragment fragment2 = HotLinksFragment.newInstance("72hr",1);
        HotLinksFragment fragment3 = HotLinksFragment.newInstance("168hr",2);

        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
    }

    private void initViewPager() {
        tabLayout = rootView.findViewById(R.id.tabLayout);
        viewPager = rootView.findViewById(R.id.viewpager);
        pagerAdapter = new ListFragmentAdapter(childFragmentManager, fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates the tabs from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires repeatedly while dragging, so onPageShow can run many times for position,
                // the leftmost visible page.
                fragments.get(position).onPageShow();
                // Whatever player is current is cast to JzvdStd.
                JzvdStd videoPlayerStandard = (JzvdStd) Jzvd.CURRENT_JZVD;
                // keep a fullscreen video playing
                if (videoPlayerStandard != null && videoPlayerStandard.screen != Jzvd.SCREEN_FULLSCREEN) {
                    Jzvd.releaseAllVideos();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page has the same effect as scrolling to it: the page is shown, and
                // a non-fullscreen video is released.
                fragments.get(position).onPageShow();
                JzvdStd videoPlayerStandard = (JzvdStd) Jzvd.CURRENT_JZVD;
                if (videoPlayerStandard != null && videoPlayerStandard.screen != Jzvd.SCREEN_FULLSCREEN) {
                    Jzvd.releaseAllVideos();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // ViewPager sends no selection callback for its first page, so page 0 is shown here by
        // hand.
        fragments.get(0).onPageShow();
    }
}
