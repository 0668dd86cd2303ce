/*
 * Splits a flat emoji list into pages of 17 and gives each page its own EmojiFragment. A tail item
 * from EmojiUtils is appended to every page. The shared selection listener is wired into each
 * fragment, whether it is newly built in getItem or recovered in instantiateItem.
 */
package com.belvinia.evnenia.activity.adapter;

import android.content.Context;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belvinia.evnenia.frament.EmojiFragment;
import com.belvinia.evnenia.util.EmojiUtils;

import java.util.ArrayList;

public class EmojiPagerAdapter extends FragmentPagerAdapter{
    private ArrayList<EmojiUtils.Emoji> emojis =	new ArrayList<EmojiUtils.Emoji>();
	private EmojiFragment.EmojiSelectionListener selectListener;
	private Context context;

	public EmojiPagerAdapter(Context context, FragmentManager fm, ArrayList<EmojiUtils.Emoji> emojis,EmojiFragment.EmojiSelectionListener selectListener) {
		super(fm);
		this.emojis = emojis;
		this.context = context;
		this.selectListener = selectListener;
	}

	@Override
	public int getCount() {
		// Rounds up: 40 emojis give 40/17 = 2 full pages, plus 1 page for the 6 left over, so 3
		// pages. An empty list gives 0 pages.
		return emojis.size() / 17 + (emojis.size() % 17 > 0? 1: 0);
	}

	@Override
	public Fragment getItem(int position) {
		// 17 emojis per page, followed by one trailing entry
		int start = position * 17;
		int end = (position + 1) * 17;
		// Clamps the last page: for page 2 of 40 emojis, end 51 becomes 40, so the page holds
		// indices 34 to 39.
		end = end > emojis.size() ? emojis.size() : end;
		ArrayList<EmojiUtils.Emoji> curEmojis = new ArrayList<EmojiUtils.Emoji>();
		curEmojis.addAll(emojis.subList(start, end));
		curEmojis.add(EmojiUtils.getTailItem(context));
		EmojiFragment ef = new EmojiFragment(curEmojis);
		ef.setListener(selectListener);
		
		return ef;
	}

	// A fragment the system restored is found by tag and never passes through getItem.
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		EmojiFragment ef = (EmojiFragment) super.instantiateItem(container, position);
		ef.setListener(selectListener);
		return ef;
	}
}
