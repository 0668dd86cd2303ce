/*
 * Shows one category's old list as three paged tabs. The category comes in through the arguments
 * set by create, and onCreate reads it. onCreateView inflates the layout and makes one
 * HotLinksFragment per time range, and onInitView then joins the pager, the tab strip and the
 * titles. A page is asked to load when it is selected, and the first page is asked as soon as the
 * view is set up.
 */
package com.belvinia.evnenia.frament;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.pager.ListFragmentAdapter;
import com.belvinia.evnenia.databinding.FragmentOldTabBinding;
import com.belvinia.evnenia.entity.CategoryInfo;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;

import cn.jzvd.Jzvd;

/**
 * The old hot (OLDHOT, click type "31") and old cold (OLDCOLD, "32") lists of the home page's
 * categories: one HotLinksFragment per time range, as HotTabFragment has for the hot list.
 */
public class OldTabFragment extends BaseFragment {
    private FragmentOldTabBinding binding;
    private CategoryInfo categoryInfo;
    /**
     * Pager pages in tab order; the adapter, the custom tab views and the page listener all index
     * into this list by position.
     */
    private final ArrayList tabFragments = new ArrayList();
    private ArrayList tabTitles;

    /**
     * onCreateView reads the category, so this fragment must be built through this factory.
     */
    public static OldTabFragment create(CategoryInfo categoryInfo) {
        OldTabFragment fragment = new OldTabFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", categoryInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryInfo = (CategoryInfo) getArguments().getSerializable("param1");
        }
    }

    /**
     * Any category that is not OLDHOT, and a missing category, gets the cold type.
     */
    private String clickType() {
        return categoryInfo != null && categoryInfo.getCateType() == CategoryInfo.CateType.OLDHOT ? "31" : "32";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentOldTabBinding.inflate(inflater, container, false);
        // title is an inherited field; it is set before the pages are built because each page
        // receives it.
        title = categoryInfo != null && categoryInfo.getCateType() == CategoryInfo.CateType.OLDHOT ? "旧热榜" : "旧冷榜";
        tabTitles = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.hot_tabs)));
        // onCreateView can run again on the same instance when its view is rebuilt; clearing first
        // keeps the list at three pages instead of growing by three each time.
        tabFragments.clear();
        tabFragments.add(HotLinksFragment.newInstanceWithRange(clickType(), title, "24hr"));
        tabFragments.add(HotLinksFragment.newInstanceWithRange(clickType(), title, "72hr"));
        tabFragments.add(HotLinksFragment.newInstanceWithRange(clickType(), title, "168hr"));
        return binding.getRoot();
    }

    @Override
    public void onInitView() {
        ListFragmentAdapter pagerAdapter = new ListFragmentAdapter(getChildFragmentManager(), tabFragments, tabTitles);
        binding.viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager makes one tab per adapter page, so the custom tab views below can
        // only be set after this call.
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        for (int i = 0; i < binding.tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = binding.tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.createTypedTabView(getActivity(), i, categoryInfo.getCateType()));
            }
        }
        // ViewPager does not call onPageSelected for the page shown at start, hence the separate
        // load of page 0 after this listener.
        binding.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stops any video still playing on the page being left before the new page loads.
                Jzvd.releaseAllVideos();
                ((BaseFragment) tabFragments.get(position)).load();
            }
        });
        ((BaseFragment) tabFragments.get(0)).load();
    }
}
