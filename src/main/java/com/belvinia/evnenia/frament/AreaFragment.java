/*
 * Shows a topic category as swipeable tabs, one page per entry in EvneNiaApp.pendingTopics. Each
 * page is a SubjectLinksFragment built from a copy of the category's subject. Page 0 is set to
 * hot, page 1 to new, and later pages to their own area. The category arrives through arguments in
 * onCreate. onCreateView then rebuilds the page and title lists and binds them to a ViewPager and
 * a SmartTabLayout. A page loads its data when it is selected, and the first page loads right
 * away.
 */
package com.belvinia.evnenia.frament;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.adapter.pager.ListFragmentAdapter;
import com.belvinia.evnenia.entity.AreaInfo;
import com.belvinia.evnenia.entity.CategoryInfo;
import com.belvinia.evnenia.entity.Subject;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;

/**
 * 话题分区
 * 
 */
public class AreaFragment extends BaseFragment {

	private static final String ARG_PARAM1 = "param1";

	private ViewPager viewPager;
	private SmartTabLayout tabLayout;
	private View rootView;
	private FragmentManager childFragmentManager;
	private ListFragmentAdapter pagerAdapter;

	private CategoryInfo categoryInfo;
	private ArrayList fragmentList = new ArrayList();
	private ArrayList titleList = new ArrayList();

	/**
	 * Stores the category as a Serializable argument so onCreate can read it back after the
	 * fragment is recreated.
	 */
	public static AreaFragment newInstance(CategoryInfo categoryInfo) {
		AreaFragment fragment = new AreaFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_PARAM1, categoryInfo);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Needs initFragments to have filled fragmentList first, because get(0) below fails on an
	 * empty list. onCreateView only calls this when pendingTopics is non-empty.
	 */
	private void initViewPager() {

		tabLayout = ((SmartTabLayout) rootView.findViewById(R.id.tabLayout));

		viewPager = ((ViewPager) rootView.findViewById(R.id.viewPager));

		pagerAdapter = new ListFragmentAdapter(childFragmentManager, fragmentList, titleList);

		viewPager.setAdapter(pagerAdapter);

		tabLayout.setViewPager(viewPager);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Calls load on every selection, not ensureLoaded. Revisiting a tab therefore
				// starts its delayed load again.
				BaseFragment f = (BaseFragment) fragmentList.get(position);
				f.load();
			}
		});

		// The listener only reacts to changes, so the page shown at start is loaded here by hand.
		BaseFragment f = (BaseFragment) fragmentList.get(0);
		f.load();
	}

	/**
	 * Clears both lists first, because onCreateView can run again with the cached rootView.
	 * Without the clear, pages would be added twice.
	 */
	private void initFragments() {
		childFragmentManager = getChildFragmentManager();
		titleList.clear();
		fragmentList.clear();

		// One page per entry of EvneNiaApp.pendingTopics. titleList and fragmentList grow together,
		// so index i matches pager position i.
		for (int i = 0; i < EvneNiaApp.pendingTopics.size(); i++) {
			// Each area key gives a stable tag, so after recreation the child manager's existing
			// fragment is reused instead of a new one.
			String tag = "area_" + ((AreaInfo) EvneNiaApp.pendingTopics.get(i)).getKey() + "_" + "tab_content";
			SubjectLinksFragment f;
			if (i == 0) {// 如果是第一个，使用最热tab中的数据
				f = (SubjectLinksFragment) childFragmentManager.findFragmentByTag(tag);
				if (f == null) {
					// copy() gives each page its own Subject, so setting the type and click type
					// here does not change the shared category subject.
					Subject newSubject = categoryInfo.getSubject().copy();
					newSubject.setType(Subject.Type.HOT);
					newSubject.setClickType("1");
					f = SubjectLinksFragment.create(newSubject, null);
				}
			} else if (i == 1) {// 如果是第二个，使用最新tab中的数据
				f = (SubjectLinksFragment) childFragmentManager.findFragmentByTag(tag);
				if (f == null) {
					Subject newSubject = categoryInfo.getSubject().copy();
					newSubject.setType(Subject.Type.NEW);
					newSubject.setClickType("1");
					f = SubjectLinksFragment.create(newSubject, null);
				}
			} else {// 否则,使用对应分区的数据
				f = (SubjectLinksFragment) childFragmentManager.findFragmentByTag(tag);
				if (f == null) {
					f = SubjectLinksFragment.create(categoryInfo.getSubject().copy(), (AreaInfo) EvneNiaApp.pendingTopics.get(i));
				}
			}

			titleList.add(((AreaInfo) EvneNiaApp.pendingTopics.get(i)).getValue());
			fragmentList.add(f);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			categoryInfo = (CategoryInfo) getArguments().getSerializable(ARG_PARAM1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is kept in a field and reused if the view is created again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_area, container, false);
		}

		// With no topics the pager is never set up and title stays unset.
		if (EvneNiaApp.pendingTopics.size() == 0) {
			return rootView;
		}

		title = getResources().getString(R.string.title_area);

		/**
		 * init all fragments and titles
		 */
		initFragments();

		initViewPager();

		return rootView;
	}

}
