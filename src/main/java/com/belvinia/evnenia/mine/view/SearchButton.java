/*
 * A header view that inflates title_view into itself and exposes its title, icons and containers
 * as public fields. It switches between a tab container and a title container.
 */
package com.belvinia.evnenia.mine.view;

import android.content.Context;
import com.google.android.material.tabs.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.evnenia.R;

public class SearchButton extends RelativeLayout {
    private Context context;
    public LinearLayout searchLayout,tabsLayout;
    public TextView titleText;
    public ImageView backIcon,searchIcon;
    public TabLayout tabLayout;

    public SearchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context){
        this.context = context ;
        // The layout is attached to this view directly, so rootView is this RelativeLayout and the
        // lookups below search the inflated children.
        View rootView = LayoutInflater.from(this.context).inflate(R.layout.title_view,this,true);
        titleText = (TextView) rootView.findViewById(R.id.title) ;
        searchLayout = (LinearLayout) rootView.findViewById(R.id.title_layout) ;
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // The container with id empty is the one that is shown or hidden as tabsLayout.
        tabsLayout = (LinearLayout) rootView.findViewById(R.id.empty);
        backIcon = (ImageView) rootView.findViewById(R.id.leftIcon);
        searchIcon = (ImageView) rootView.findViewById(R.id.rightIcon);

    }
    public  void setTabLayout(boolean isShowSearchBar){
        // true shows tabsLayout and hides searchLayout, and false does the opposite, so exactly
        // one of the two is visible after any call.
        if(isShowSearchBar) {
            tabsLayout.setVisibility(VISIBLE);
            searchLayout.setVisibility(GONE);
        }
        else{
            tabsLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Only changes the text; unlike TitleView.setTitle, it does not toggle any container for a
     * null or empty title.
     */
    public void setTitle(String title){
        titleText.setText(title);
    }


}
