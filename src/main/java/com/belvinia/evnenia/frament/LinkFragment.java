/*
 * Shows one category's links as two tabbed pages in a ViewPager. The category arrives as a
 * serializable argument read in onCreate, and onInitView builds two SubjectLinksFragment pages
 * from its subject: one typed HOT and one typed NEW. Each page reuses a child fragment already
 * registered under the matching tag when there is one. onViewReady must follow onInitView because
 * it uses the pager and page list set there. It loads the first page, loads each page again when
 * it is selected, and releases any inline video as soon as the user swipes.
 */
package com.belvinia.evnenia.frament;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.JzvdStd;

import com.belvinia.evnenia.R;
import com.google.android.material.tabs.TabLayout;
import com.belvinia.evnenia.activity.adapter.pager.ListFragmentAdapter;
import com.belvinia.evnenia.entity.CategoryInfo;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.util.manager.MyEvent;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LinkFragment extends BaseFragment {

    private View rootView;
    private FragmentManager childFragmentManager;
    private ArrayList fragments = new ArrayList();
    private ArrayList titles = new ArrayList();
    private CategoryInfo category;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ListFragmentAdapter adapter;

    public LinkFragment() {
        // Required empty public constructor
    }

    /**
     * subscribe中需有此方法
     */
    @Subscribe
    public void onEvent(MyEvent event) {
    }

    private void initFragments() {
        // Titles come from the link_list_tabs array resource and go to the adapter with the page
        // list built below, which holds the hot page first and the new page second.
        titles = new ArrayList<>(Arrays.asList(this.getActivity().getResources().getStringArray(R.array.link_list_tabs)));
        // The tag includes the subject name, so each category looks up its own pages in the child
        // fragment manager.
        String tag = "main_tab_link_" + category.getSubject().getName();
        SubjectLinksFragment insFragment = null;
        // Pass 0 builds the hot page and pass 1 builds the new page, so fragments ends up with two
        // entries in that order.
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                // The tag is appended to, not reset, so for a subject named "news" the lookups use
                // "main_tab_link_news_hot" and then "main_tab_link_news_hot_new".
                tag += "_hot";
                insFragment = (SubjectLinksFragment) childFragmentManager.findFragmentByTag(tag);
                if (insFragment == null) {
                    // The type is set on the value returned by copy(), not on the category's own
                    // subject.
                    Subject subject = category.getSubject().copy();
                    subject.setType(Subject.Type.HOT);
                    insFragment = SubjectLinksFragment.create(subject, null);
                }
            } else if (i == 1) {
                tag += "_new";
                insFragment = (SubjectLinksFragment) childFragmentManager.findFragmentByTag(tag);
                if (insFragment == null) {
                    Subject subject = category.getSubject().copy();
                    subject.setType(Subject.Type.NEW);
                    insFragment = SubjectLinksFragment.create(subject, null);
                }
            }
            fragments.add(insFragment);
        }
    }

    public static LinkFragment newInstance(CategoryInfo category) {
        LinkFragment fragment = new LinkFragment();
        Bundle args = new Bundle();
        // The key "param1" is the one onCreate reads the category back from.
        args.putSerializable("param1", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewReady() {
        super.onViewReady();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll, even a partial drag, releases the current player unless it is
                // fullscreen; a fullscreen player keeps playing.
                JzvdStd jzvd = (JzvdStd) cn.jzvd.Jzvd.CURRENT_JZVD;
                // release playing videos unless they are in fullscreen
                if (jzvd != null && jzvd.screen != cn.jzvd.Jzvd.SCREEN_FULLSCREEN) {
                    cn.jzvd.Jzvd.releaseAllVideos();
                }
            }

            @Override
            public void onPageSelected(int position) {
                ((BaseFragment) fragments.get(position)).load();
                if (fragments.get(position) != null && ((BaseFragment) fragments.get(position)).getView() != null)
                    ((BaseFragment) fragments.get(position)).getView().requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ((BaseFragment) fragments.get(0)).load();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = (CategoryInfo) getArguments().getSerializable("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The guard skips registration when the fragment is already registered, for example when
        // onCreateView runs again after onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The inflated view is kept in rootView and returned again on later calls instead of being
        // inflated anew.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tab_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onInitView() {
        super.onInitView();

        // The same child manager serves the tag lookups in initFragments and the adapter, and
        // initFragments needs it to be set first.
        childFragmentManager = getChildFragmentManager();

        initFragments();
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        adapter = new ListFragmentAdapter(childFragmentManager, fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
    }
}
