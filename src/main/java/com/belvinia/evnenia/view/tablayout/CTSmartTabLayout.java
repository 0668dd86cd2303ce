/*
 * Extends `SmartTabLayout` so that each tab is a caller-supplied `SearchTab` view, given through
 * `setTabs`. When a page is selected, it records the new index and toggles the selected state on
 * the new and previous tabs. `updateBadge` writes counts into a tab's badge view. It reads the
 * `tabs` list, so `setTabs` must run first.
 */
package com.belvinia.evnenia.view.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import tab.SearchTab;

import java.util.ArrayList;

public class CTSmartTabLayout extends SmartTabLayout {

    private int currentIndex = 0;
    private int previousIndex = 0;

    public CTSmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CTSmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean isCurrentIndex(int index) {
        return index == getCurrentIndex();
    }

    /**
     * Turns the new tab on and `previousIndex` off, then stores `currentIndex` as the next
     * previous. This relies on `onPageSelected` calling `setCurrentIndex` first. Example: previous
     * is 0 and page 2 is selected, so tab 2 turns on, tab 0 turns off, and `previousIndex` becomes
     * 2.
     */
    private void updateSelection(int newPosition) {
        if (newPosition != previousIndex) {
            ((SearchTab) getTabAt(newPosition)).setTabSelect(true);
            ((SearchTab) getTabAt(previousIndex)).setTabSelect(false);
            previousIndex = currentIndex;
        }
    }

    private void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Raw list that `setTabs` fills with `SearchTab` objects. Entries are cast back when read.
     */
    public ArrayList tabs;

    /**
     * For post type "2", counts above 999 show as "999+", so 1500 displays "999+". Other types
     * show the exact count. A count of 0 hides the badge.
     */
    public void updateBadge(int index, int count, String postType) {
        final CTTextView badge = (CTTextView) ((SearchTab) tabs.get(index)).findViewById(R.id.badge);
        if (postType.equals("2")) {
            badge.setText(count > 999 ? "999+" : String.valueOf(count));
        } else {
            badge.setText(String.valueOf(count));
        }
        if (count == 0) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
        }
    }

    public void setTabs(final ArrayList<SearchTab> tabs) {
        this.tabs = tabs;

        setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(final ViewGroup container, final int position, final PagerAdapter adapter) {
                // Returns the supplied `SearchTab` itself as the tab view, after stamping its
                // position. Its initial selected state comes from `currentIndex`.
                SearchTab tab = tabs.get(position);
                tab.setIndex(position);
                tab.setTabSelect(isCurrentIndex(position));

                return tab;
            }
        });

        setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // Must run before `updateSelection`, which copies `currentIndex` into
                // `previousIndex`.
                setCurrentIndex(position);
                updateSelection(position);
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
    }
}
