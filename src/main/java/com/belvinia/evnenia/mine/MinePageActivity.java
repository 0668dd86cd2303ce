/*
 * Shows one user's own activity in three swipeable tabs, each a NewActionFragment for that user
 * configured with one MyActionPresenter type. onCreate reads the user and the start tab from the
 * intent, and finishes at once when no user is passed. Otherwise initFragments builds the titles
 * and fragments, then initViews hands them to a ListFragmentAdapter and links the TabLayout to the
 * ViewPager.
 */
package com.belvinia.evnenia.mine;

import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.api.AccountHelper;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.frament.BaseFrament;
import com.belvinia.evnenia.frament.NewActionFragment;
import com.belvinia.evnenia.mine.adapter.ListFragmentAdapter;
import com.belvinia.evnenia.util.StatusBarUtil;
import com.belvinia.evnenia.mvp.presenter.MyActionPresenter;

import java.util.ArrayList;

public class MinePageActivity extends BaseActivity {
    private ImageView backButton;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentManager fragmentManager;
    private ArrayList<String> titles = new ArrayList<>();
    private User user;
    ArrayList<BaseFrament> fragments = new ArrayList<>();
    /**
     * The start tab, taken from the index extra. It must be 0 to 2, because getTabAt returns null
     * outside the three tabs.
     */
    private int initialIndex;
    private ListFragmentAdapter pagerAdapter;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // refreshState runs after every result, whatever its request code.
        super.onActivityResult(requestCode, resultCode, data);
        refreshState();
    }

    /**
     * Must run before initViews, which uses fragmentManager and the two lists built here.
     */
    private void initFragments() {
        new AccountHelper(this).setPageFlag("11");
        fragmentManager = getSupportFragmentManager();
        // Titles follow the same order as the types below, so the tab at position i labels
        // fragment i.
        titles.add(getString(R.string.main_comments));
        titles.add(getString(R.string.main_disscussion));
        titles.add(getString(R.string.main_likes));
        MyActionPresenter.Type[] types = new MyActionPresenter.Type[] {
                MyActionPresenter.Type.COMMENT,
                MyActionPresenter.Type.PUBLISH,
                MyActionPresenter.Type.UP
        };
        for (int i = 0; i < types.length; i++) {
            // Every fragment gets the same user and the mine flag; only the type differs.
            NewActionFragment mainFragment = NewActionFragment.newInstance(false,  false,user);
            mainFragment.setType(types[i]);
            mainFragment.setMine(true);
            fragments.add(mainFragment);
        }
    }
    private void initViews(){
        StatusBarUtil.setTitleBarPadding(this, findViewById(R.id.rl_title));
        backButton=(ImageView)findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new ListFragmentAdapter(fragmentManager, fragments,titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
        // Both the pager and the tab are moved, so the start tab appears selected.
        viewPager.setCurrentItem(initialIndex);
        tabLayout.getTabAt(initialIndex).select();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_mine);
        user=getIntent().getParcelableExtra("user");
        initialIndex=getIntent().getIntExtra("index",0);
        // Without a user, no fragments are built and the activity closes; the return keeps
        // initFragments and initViews from running.
        if(user==null){
            finish();
            return;
        }
        initFragments();
        initViews();
    }
}
