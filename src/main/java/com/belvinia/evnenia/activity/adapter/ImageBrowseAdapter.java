/*
 * Pages through a caller-supplied list of ready-made views, adding each one to the pager when it
 * is shown and removing it when it is dropped, with the view itself used as the page key.
 */
package com.belvinia.evnenia.activity.adapter;

import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ImageBrowseAdapter extends PagerAdapter {
	
	protected ArrayList<View> views;

	public ImageBrowseAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return views == null ? 0: views.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager rebuild all pages on notifyDataSetChanged,
		// so changes to views show up.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

}
