/*
 * Shows a user's activity as three swipeable pages (comments, publishes and ups) under tabs linked
 * to a ViewPager. The user comes from the "user" extra, and the screen closes at once without one.
 * initFragments must run before initViews, because the pager adapter is built from the title and
 * fragment lists it fills. Each page's load is started when its page is selected, and the starting
 * page is also loaded directly.
 */
package com.belvinia.evnenia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.pager.ListFragmentAdapter;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.frament.ActionFragment;
import com.belvinia.evnenia.frament.BaseFragment;
import com.belvinia.evnenia.mvp.presenter.MyActionPresenter;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.StatusBarUtil;

import app.analytics.EventLogger;

import java.util.ArrayList;

public class MinePageActivity extends BaseActivity {

    ImageView avatarView;
    TabLayout tabLayout;
    ViewPager viewPager;

    private FragmentManager fragmentManager;

    private ListFragmentAdapter pagerAdapter;

    /**
     * Parallel lists: index i of pageTitles labels index i of pageFragments, so both must be
     * filled in the same order.
     */
    private ArrayList pageTitles = new ArrayList();
    private ArrayList pageFragments = new ArrayList();

    private User user;

    private int initialIndex;

    private void initFragments() {
        EventLogger.logEvent("11");
        fragmentManager = getSupportFragmentManager();
        pageTitles.add(getString(R.string.user_action_comment));
        pageTitles.add(getString(R.string.user_action_editor));
        pageTitles.add(getString(R.string.user_action_up));

        MyActionPresenter.Type[] typeArray = {
                MyActionPresenter.Type.COMMENT,
                MyActionPresenter.Type.PUBLISH,
                MyActionPresenter.Type.UP};
        // The three fragments follow typeArray, which matches the order of the titles added above.
        for (int i = 0; i < 3; i++) {
            ActionFragment fragment = ActionFragment.newInstance(false, false, user, typeArray[i]);
            pageFragments.add(fragment);
        }
    }

    private void initViews() {
        StatusBarUtil.setStatusBarPadding(this, findViewById(R.id.frame_lay));

        avatarView = findViewById(R.id.avatar);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        // Tapping the avatar closes the screen.
        avatarView.setOnClickListener(v -> finish());
        pagerAdapter = new ListFragmentAdapter(fragmentManager, pageFragments, pageTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Pages load their data only when selected, not when the adapter creates them.
            @Override
            public void onPageSelected(int position) {
                ((BaseFragment) pageFragments.get(position)).load();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // initialIndex must be 0–2. Load is also called directly because setCurrentItem reports no
        // page change when the index is the pager's default 0, so that page would otherwise never
        // load.
        viewPager.setCurrentItem(initialIndex);
        ((BaseFragment) pageFragments.get(initialIndex)).load();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result closes a loading dialog that may still be shown.
        dismissLoadingDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_page);

        user = (User) getIntent().getSerializableExtra("user");
        // The "index" extra picks the starting page and defaults to 0, the comments page.
        initialIndex = getIntent().getIntExtra("index", 0);
        // Without a user, no fragments or views are set up and the activity finishes.
        if (user == null) {
            finish();
            return;
        }
        initFragments();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.Instance.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtils.Instance.onActivityPause(this);
    }
}
