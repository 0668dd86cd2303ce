/*
 * A search bar widget that inflates its own layout into itself and switches between two child
 * layouts. Construction inflates the layout and caches the title and both layouts. setTabLayout
 * then shows exactly one of the two layouts, and setTitle updates the title text.
 */
package com.belvinia.evnenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.R;

import com.google.android.material.tabs.TabLayout;

public class SearchButton extends RelativeLayout {
    public TextView title;
    public LinearLayout defaultLayout;
    public LinearLayout alternateLayout;
    private Context context;

    public SearchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // attachToRoot is true, so the inflated views become children of this RelativeLayout and
        // the returned view is this layout itself.
        View view = LayoutInflater.from(context).inflate(com.belvinia.evnenia.R.layout.layout_main_search,
                this, true);
        title = view.findViewById(R.id.title);
        defaultLayout = view.findViewById(com.belvinia.evnenia.R.id.default_layout);
        TabLayout tabLayout = view.findViewById(com.belvinia.evnenia.R.id.tab);
        alternateLayout = view.findViewById(com.belvinia.evnenia.R.id.alternate_layout);
        ImageView iconBack = view.findViewById(com.belvinia.evnenia.R.id.icon_back);
        ImageView iconSearch = view.findViewById(com.belvinia.evnenia.R.id.icon_search);
    }


    /**
     * true shows the alternate layout and hides the default one, and false does the reverse. GONE
     * also takes the hidden layout out of the layout pass, so it uses no space.
     */
    public void setTabLayout(boolean showAlternateLayout) {
        if (showAlternateLayout) {
            alternateLayout.setVisibility(VISIBLE);
            defaultLayout.setVisibility(GONE);

        } else {
            alternateLayout.setVisibility(GONE);
            defaultLayout.setVisibility(VISIBLE);
        }


    }

    public void setTitle(String strTitle) {
        title.setText(strTitle);
    }

}
