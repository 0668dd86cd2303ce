/*
 * Splits a flat emoji list into pages of up to seventeen and builds one EmojiFragment per page,
 * with each page's items followed by a tail item from EmojiUtils. The same selection listener is
 * attached both to fragments built here and to ones the FragmentManager hands back, so every page
 * reports to one callback.
 */
package com.belvinia.evnenia.activity.adapter.pager;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belvinia.evnenia.frament.EmojiFragment;
import com.belvinia.evnenia.util.EmojiUtils;

import java.util.ArrayList;

public class EmojiPagerAdapter extends FragmentPagerAdapter{
	private ArrayList emojis = new ArrayList<>();

	private EmojiFragment.EmojiSelectionListener callback;

	private Context context;

	public EmojiPagerAdapter(Context context, FragmentManager fm, ArrayList emojis, EmojiFragment.EmojiSelectionListener listener)
	{
		super(fm);
		this.emojis = emojis;
		this.context = context;
		this.callback = listener;
	}

	private static final int Perpage = 17;

	@Override
	public int getCount() {
		// Rounds up: 40 emojis give 2 full pages plus 1 for the 6 left over, so 3 pages; an empty
		// list gives 0.
		return emojis.size() / Perpage + (emojis.size() % Perpage > 0 ? 1 : 0);
	}

	@Override
	public Fragment getItem(int page) {
		int from = page * Perpage;
		int to = (page + 1) * Perpage;
		// Clamps the last page, so page 2 of 40 emojis takes indices 34 up to 40.
		to = to > emojis.size() ? emojis.size() : to;

		ArrayList part = new ArrayList<>();

		// Each page gets its own list, so adding the tail item below leaves the shared emoji list
		// untouched.
		part.addAll(emojis.subList(from, to));

		part.add(EmojiUtils.getTailItem(context));

		EmojiFragment fragment = new EmojiFragment(part);

		fragment.setListener(callback);
		return fragment;
	}

	// A fragment the system restored is found by tag and never passes through getItem.
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		EmojiFragment fragment = (EmojiFragment) super.instantiateItem(container, position);
		fragment.setListener(callback);
		return fragment;
	}
}
