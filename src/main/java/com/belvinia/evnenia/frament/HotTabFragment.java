/*
 * Shows three HotLinksFragment tabs for one category, covering 24, 72 and 168 hours, in a
 * ViewPager. onCreate reads the CategoryInfo argument. onCreateView sets the title from it, builds
 * the tab list once in initTabData and wires the pager in onInitView. Each tab's content loads
 * when it is selected.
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
import com.belvinia.evnenia.activity.adapter.pager.ListFragmentAdapter;
import com.belvinia.evnenia.entity.CategoryInfo;

import app.analytics.EventLogger;

import java.util.ArrayList;
import java.util.Arrays;

public class HotTabFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentManager fragmentManager;
    private ArrayList tabFragments = new ArrayList();
    private ArrayList tabTitles;
    private ListFragmentAdapter pagerAdapter;
    private CategoryInfo.CateType cateType;
    private CategoryInfo categoryInfo;
    private View rootView;

    /**
     * Titles and the child manager are refreshed on every call, but fragments are created only
     * while tabFragments is empty, so a recreated view reuses the same three instances. All three
     * share the same first argument, chosen by whether cateType is HOT, and receive this.title,
     * differing only in range.
     */
    private void initTabData() {
        this.tabTitles = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.hot_tabs)));
        this.fragmentManager = this.getChildFragmentManager();
        if (!this.tabFragments.isEmpty()) {
            return;
        }
        HotLinksFragment fragment1 = HotLinksFragment.newInstanceWithRange(this.cateType == CategoryInfo.CateType.HOT ? "5" : "35", this.title, "24hr");
        HotLinksFragment fragment2 = HotLinksFragment.newInstanceWithRange(this.cateType == CategoryInfo.CateType.HOT ? "5" : "35", this.title, "72hr");
        HotLinksFragment fragment3 = HotLinksFragment.newInstanceWithRange(this.cateType == CategoryInfo.CateType.HOT ? "5" : "35", this.title, "168hr");
        this.tabFragments.add(fragment1);
        this.tabFragments.add(fragment2);
        this.tabFragments.add(fragment3);
    }

    public HotTabFragment() {
    }

    public static HotTabFragment newInstance(CategoryInfo categoryInfo) {
        HotTabFragment fragment = new HotTabFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", categoryInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Skips logging when no category type was read. Otherwise it logs the same value chosen for
     * the tabs' first argument.
     */
    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        if (cateType == null) {
            return;
        }
        EventLogger.log(cateType == CategoryInfo.CateType.HOT ? "5" : "35");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // categoryInfo must be non-null whenever arguments exist, since getCateType is called on
        // it directly, and onCreateView also dereferences it.
        if (getArguments() != null) {
            categoryInfo = (CategoryInfo) getArguments().getSerializable("param1");
            this.cateType = categoryInfo.getCateType();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated once and reused, while onInitView still runs on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hot, container, false);
        }
        // Must come before initTabData, which passes this title to each new tab fragment.
        this.title = categoryInfo.getPageName();
        initTabData();
        onInitView();
        return rootView;
    }

    /**
     * Attaches a new pager adapter over the shared tab lists and links the tabs to the pager. It
     * then loads the first tab directly, since onPageSelected does not fire for the initial page.
     */
    @Override
    public void onInitView() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        this.pagerAdapter = new ListFragmentAdapter(this.fragmentManager, tabFragments, tabTitles);
        viewPager.setAdapter(this.pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Loads the selected tab first, then releases any video that is not fullscreen, then
            // requests a layout on that tab's view when it has one.
            @Override
            public void onPageSelected(int position) {
                ((BaseFragment) HotTabFragment.this.tabFragments.get(position)).load();
                JzvdStd jzvdStd = (JzvdStd) Jzvd.CURRENT_JZVD;
                if (jzvdStd != null && jzvdStd.screen != Jzvd.SCREEN_FULLSCREEN) {
                    Jzvd.releaseAllVideos();
                }
                if (HotTabFragment.this.tabFragments.get(position) != null && ((BaseFragment) HotTabFragment.this.tabFragments.get(position)).getView() != null) {
                    ((BaseFragment) HotTabFragment.this.tabFragments.get(position)).getView().requestLayout();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ((BaseFragment) tabFragments.get(0)).load();
    }

}
