/*
 * Feeds a fixed list of fragments, with a matching list of tab titles, to a ViewPager. It keeps
 * pages alive by not destroying them and remembers the page last made primary.
 */
package com.belvinia.evnenia.mine.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.belvinia.evnenia.frament.BaseFrament;

import java.util.ArrayList;
import java.util.List;

public class ListFragmentAdapter extends FragmentPagerAdapter {
    private List<BaseFrament> fragments;
    private BaseFrament currentFragment;

    private List<String> pageTitles;

    public ListFragmentAdapter(FragmentManager fm, ArrayList<BaseFrament> fragments, ArrayList<String> pageTitles) {
        super(fm);
        this.pageTitles = pageTitles ;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages rather than an exception.
        return fragments != null ? fragments.size() : 0;

    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // pageTitles must have an entry for every fragment index, or this throws.
        return pageTitles.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }



    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast holds because getItem only returns elements of fragments.
        currentFragment = (BaseFrament) object;
    }

}
