/*
 * Supplies a list of BaseFragment pages to a ViewPager, with optional titles, and inflates custom
 * tab views for a tab strip. A page's position can be steered by tagging its fragment's root view
 * with an Integer, which getItemPosition returns as is. The page being shown is kept in
 * setPrimaryItem.
 */
package com.belvinia.evnenia.activity.adapter.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belvinia.evnenia.R;

import com.belvinia.evnenia.entity.CategoryInfo;
import com.belvinia.evnenia.frament.BaseFragment;

import java.util.List;

public class ListFragmentAdapter extends FragmentStatePagerAdapter {
    private List<BaseFragment> fragments;
    private List<String> titles;

    public ListFragmentAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }


    public View createTabView(Context context, int position) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.item_tab_icon, null);
        ImageView icon = (ImageView) tabView.findViewById(R.id.icon);
        TextView title = (TextView) tabView.findViewById(androidx.media.R.id.title);

        // Only the first three positions get an icon; later tabs keep whatever the layout gives
        // the image view.
        if (position == 0) {
            icon.setImageResource(R.drawable.list_tab_icon_0);
        } else if (position == 1) {
            icon.setImageResource(R.drawable.list_tab_icon_1);
        } else if (position == 2) {
            icon.setImageResource(R.drawable.list_tab_icon_2);
        }


        return tabView;
    }

    public View createTypedTabView(Context context, int position, CategoryInfo.CateType type) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.item_tab_icon, null);
        ImageView icon = (ImageView) tabView.findViewById(R.id.icon);
        View title = tabView.findViewById(androidx.media.R.id.title);
        // Typed tabs show only the icon. The first tab and all others use different backgrounds,
        // each with an OLDHOT variant.
        title.setVisibility(View.GONE);
        if (position == 0){
            icon.setBackgroundResource((type==CategoryInfo.CateType.OLDHOT)?R.drawable.tab_icon_first_old:R.drawable.tab_icon_first);
        }else{
            icon.setBackgroundResource((type==CategoryInfo.CateType.OLDHOT)?R.drawable.tab_icon_other_old:R.drawable.tab_icon_other);
        }


        return tabView;
    }

    @Override
    public int getCount() {
        // A null fragment list counts as no pages rather than failing.
        if(fragments!=null){
            return fragments.size();
        }else{
            return 0;
        }

    }


    @Override
    public int getItemPosition(Object object) {
        // Accepts either a Fragment, whose root view is checked, or a bare View. The tag is
        // unboxed as an Integer, so a tag of any other type throws; a fragment with no view or no
        // tag keeps its position.
        View tabView = (object instanceof Fragment) ? ((Fragment) object).getView() : (View) object;
        if(tabView==null||tabView.getTag()==null){
            return POSITION_UNCHANGED;
        }else{
            return (int)tabView.getTag();
        }

    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing or short title list yields an empty title instead of an index error, e.g. two
        // titles for three pages leave the third blank.
        if(titles!=null&&titles.size()>position){
            return titles.get(position);
        }else{
            return "";
        }


    }

    private BaseFragment currentFragment;
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
       return super.instantiateItem(container, position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
         // The cast requires every page object to be a BaseFragment, which holds because getItem
         // only returns entries of the fragment list.
         currentFragment = (BaseFragment) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
