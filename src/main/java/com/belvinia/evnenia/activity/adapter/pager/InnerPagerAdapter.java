/*
 * Serves a fixed list of fragments with parallel titles to a ViewPager; titles are read by
 * position, so the array needs an entry for every fragment.
 */
package com.belvinia.evnenia.activity.adapter.pager;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class InnerPagerAdapter extends FragmentPagerAdapter {

    public int getCount() {
        return fragments.size();
    }

    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    /**
     * Left empty, so the base adapter's detach step never runs for pages that scroll out of range.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    private ArrayList fragments;
    private String[] titles;

    public int getItemPosition(Object object)
    {
        // Reporting every page as gone makes notifyDataSetChanged rebuild all pages from the list.
        return POSITION_NONE;
    }

    protected InnerPagerAdapter(FragmentManager fm, ArrayList fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

}
