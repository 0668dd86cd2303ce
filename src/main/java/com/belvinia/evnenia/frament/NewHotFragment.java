/*
 * Hosts three HotNewsFragment pages in a ViewPager linked to a TabLayout, one page per time
 * window. The pages are added through the child fragment manager. titles and fragments are filled
 * in the same order, so tab i labels page i. Pages load their data lazily: the first one during
 * setup, any other when it is selected.
 */
package com.belvinia.evnenia.frament;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.CategoryInfo;
import com.belvinia.evnenia.mine.adapter.ListFragmentAdapter;

import java.util.ArrayList;

public class NewHotFragment extends BaseFrament {
    private static final String ARG_PARAM1 = "param1";

    private CategoryInfo categoryInfo;

    private FragmentManager childManager;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ListFragmentAdapter pagerAdapter;
    private View rootView;

    /**
     * Tab titles, in the same order as fragments.
     */
    private ArrayList<String> titles = new ArrayList<>();
    ArrayList<BaseFrament> fragments = new ArrayList<>();

    public NewHotFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NewHotFragment.
     */
    public static NewHotFragment newInstance(CategoryInfo categoryInfo) {
        NewHotFragment fragment = new NewHotFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, categoryInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryInfo = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        // The tabs, pages and page listener are set up once, with the cached root view; a view
        // created again (e.g. back from the back stack) keeps them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_hot, container, false);
            initFragments();
            initViews();
        }
        return rootView;
    }

    private void initFragments() {
        titles.add(getResources().getString(R.string.hot_day));
        titles.add(getResources().getString(R.string.hot_72hour));
        titles.add(getResources().getString(R.string.hot_week));
        childManager = getChildFragmentManager();
        // Each page gets a window label and its tab index, 0 to 2.
        HotNewsFragment fragment24 = HotNewsFragment.newInstance("24hr", 0);
        HotNewsFragment fragment72 = HotNewsFragment.newInstance("72hr", 1);
        HotNewsFragment fragmentWeek = HotNewsFragment.newInstance("168hr", 2);


        fragments.add(fragment24);
        fragments.add(fragment72);
        fragments.add(fragmentWeek);
    }

    private void initViews() {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        // The adapter uses childManager, which initFragments sets, so initFragments must run
        // before initViews.
        pagerAdapter = new ListFragmentAdapter(childManager, fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // ViewPager does not report the starting page through onPageSelected, so page 0 is loaded
        // directly below. Other pages load when they are reached, and a page that is revisited
        // calls loadData again.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((HotNewsFragment) fragments.get(position)).loadData();
            }
        });
        fragments.get(0).loadData();
    }
}
