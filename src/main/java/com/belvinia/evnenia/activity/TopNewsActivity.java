/*
 * Shows three ranking lists, each a TopNewsFrament keyed "24hr", "72hr" or "168hr" in its own
 * container inside a TabContent, with one text label per list. Tab changes arrive through the
 * TabContent listener, which stores selectedIndex and calls selectTab. selectTab hands the shared
 * FragmentCallback to the chosen fragment, animates the labels and refreshes the list. Lifecycle
 * hooks read selectedIndex: resume and configuration changes re-apply it after a delay, and pause
 * releases that fragment's video. initViews, run from onCreate, must fill fragments and tabViews
 * before any of these.
 */
package com.belvinia.evnenia.activity;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.common.ActivityResultHolder;
import com.belvinia.evnenia.frament.TopNewsFrament;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.TabContent;
import com.belvinia.evnenia.view.footer.FragmentCallback;
import com.belvinia.evnenia.view.customfont.TextView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

import java.util.ArrayList;

/**
 * 排行榜界面
 */
public class TopNewsActivity extends BaseActivity {

    /**
     * One FragmentCallback built in initViews and handed to whichever fragment is selected, in
     * selectTab and refreshCurrentTab.
     */
    private FragmentCallback callback;
    /**
     * Index into both fragments and tabViews, from 0 to 2; it starts at 0, the "24hr" list.
     */
    int selectedIndex;
    ArrayList<TopNewsFrament> fragments = new ArrayList<TopNewsFrament>();
    private ImageView bigImage;
    private View bigImageBg;

    /**
     * Click handler taking the clicked View; like the two below, it only moves the TabContent to a
     * fixed index, and the listener set in initViews does the rest.
     */
    public void onTab24h(View v) {
        tabContent.setCurrentTab(0);
    }

    public void onTab3day(View v) {
        tabContent.setCurrentTab(1);
    }

    public void onTabWeek(View v) {
        tabContent.setCurrentTab(2);
    }

    /**
     * Labels in the same order as fragments, so selectTab can pair label i with fragment i.
     */
    private ArrayList<TextView> tabViews = new ArrayList<TextView>();

    /**
     * Gives the fragment at selectIndex the callback, then animates all labels at once: the
     * selected one to 16dp and alpha 229, the others to 14dp and alpha 51. After that it refreshes
     * the fragment and restores its adapter.
     */
    private void selectTab(int selectIndex) {
        if (selectedIndex < fragments.size()) {
            selectedIndex = selectIndex;
            fragments.get(selectedIndex).setCallback(callback);
            AnimatorSet animatorSet = new AnimatorSet();
            for (int i = 0; i < tabViews.size(); i++) {
                final TextView tab = tabViews.get(i);
                // Every label first gets the unselected targets; the selected label's animators
                // are replaced just below. Both animators start from the label's current size and
                // alpha, so a label already at its target does not jump.
                ValueAnimator t = ValueAnimator.ofFloat(tab.getTextSize(), UiUtils.dpToPx(activity, 14.0F));
                final int defaultColor = tab.getTextColors().getDefaultColor();
                ValueAnimator c = ValueAnimator.ofFloat(Color.alpha(defaultColor), 51);
                if (i == selectedIndex) {
                    t = ValueAnimator.ofFloat(tab.getTextSize(), UiUtils.dpToPx(activity, 16.0F));
                    c = ValueAnimator.ofFloat(Color.alpha(defaultColor), 229);
                }
                // 300ms plus the set's 100ms start delay, so a switch settles 400ms after the
                // call.
                t.setDuration(300);
                c.setDuration(300);

                t.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // getTextSize returns pixels, so the animated value is applied in
                        // COMPLEX_UNIT_PX; the one-argument setTextSize would read it as sp.
                        float v = (Float)animation.getAnimatedValue();
                        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, v);
                    }
                });
                c.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Rebuilds an ARGB color from the animated alpha and the label's RGB,
                        // which was captured in defaultColor before the animation began.
                        float alpha = (Float)animation.getAnimatedValue();
                        // 每个分量补足两位十六进制
                        String a = String.format("%02x", (int) alpha);
                        String r = String.format("%02x", Color.red(defaultColor));
                        String g = String.format("%02x", Color.green(defaultColor));
                        String b = String.format("%02x", Color.blue(defaultColor));
                        // Parsed as a long because eight hex digits starting at 80 or above exceed
                        // int range. For example, alpha 229 on black gives "e5000000" =
                        // 3841982464, and the int cast turns it into -452984832, which has the
                        // same ARGB bits.
                        long color = Long.parseLong(a + r + g + b, 16);
                        tab.setTextColor((int)color);
                    }
                });
                // Each playTogether call adds to the same set, so all six label animators start
                // together after the one delay.
                animatorSet.playTogether(t);
                animatorSet.playTogether(c);
            }
            animatorSet.setStartDelay(100);
            animatorSet.start();

            // Runs at once, without waiting for the animation.
            fragments.get(selectedIndex).refresh();
            fragments.get(selectedIndex).restoreAdapter();
        }
    }

    /**
     * While the big image is showing, its left and top margins trade places. The current tab is
     * then set again 400ms later through a new Handler.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (bigImage != null && bigImage.getVisibility() == View.VISIBLE) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)bigImage.getLayoutParams();

            int m = params.leftMargin;
            params.leftMargin = params.topMargin;
            params.topMargin = m;
            bigImage.setLayoutParams(params);
        }

        super.onConfigurationChanged(newConfig);
        if (tabContent != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabContent.setCurrentTab(selectedIndex);
                }
            }, 400);
        }
    }

    /**
     * Grows the title bar's height and top padding by the inset, then moves the tab row to the
     * bar's new bottom and the TabContent below both. For example, a 48px bar with a 24px inset
     * becomes 72px, and a 40px tab row then puts the content's top margin at 112px.
     */
    @Override
    protected void applyStatusBarTint(FrameLayout root, final int inset) {
        super.applyStatusBarTint(root, inset);
        final View title_bar_div = findViewById(R.id.title_bar);
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)title_bar_div.getLayoutParams();
        params.height += inset;
        title_bar_div.setPadding(title_bar_div.getPaddingLeft(), title_bar_div.getPaddingTop() + inset, title_bar_div.getPaddingRight(), title_bar_div.getPaddingBottom());
        title_bar_div.setLayoutParams(params);


        final LinearLayout tabL = (LinearLayout)findViewById(R.id.tab);
        final FrameLayout.LayoutParams tabP = (FrameLayout.LayoutParams)tabL.getLayoutParams();
        tabP.topMargin = params.height;
        tabL.setLayoutParams(tabP);

        tabContent = (TabContent)findViewById(R.id.tabContent);
        FrameLayout.LayoutParams cp = (FrameLayout.LayoutParams)tabContent.getLayoutParams();
        cp.topMargin = params.height + tabP.height;
        tabContent.setLayoutParams(cp);
    }

    private TabContent tabContent;

    /**
     * Index 0 refreshes its fragment directly; any other index goes through
     * TabContent.setCurrentTab instead. The callback is handed over in both cases.
     */
    protected void refreshCurrentTab() {
        if (selectedIndex > 0) {
            tabContent.setCurrentTab(selectedIndex);
        } else {
            fragments.get(selectedIndex).refresh();
        }
        fragments.get(selectedIndex).setCallback(callback);
    }

    /**
     * Loads the starting tab the first time the window gains focus.
     */
    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();
        refreshCurrentTab();
    }

    /**
     * Adds the three fragments in one transaction. commitAllowingStateLoss does not throw if the
     * state was already saved, though the transaction may then be lost on restore.
     */
    private void initViews() {
        callback = new FragmentCallback(this);
        bigImage = (ImageView)findViewById(R.id.iv_big_img);
        bigImageBg = findViewById(R.id.iv_big_img_bg);
        tabContent = (TabContent)findViewById(R.id.tabContent);
        tabViews.add((TextView)findViewById(R.id.btn_tab_24h));
        tabViews.add((TextView)findViewById(R.id.btn_tab_3day));
        tabViews.add((TextView)findViewById(R.id.btn_tab_week));
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        TopNewsFrament fragment = new TopNewsFrament("24hr", 0);
        fragmentTransaction.add(R.id.tab_content_24, fragment);
        fragments.add(fragment);
        fragment = new TopNewsFrament("72hr", 1);
        fragmentTransaction.add(R.id.tab_content_72, fragment);
        fragments.add(fragment);
        fragment = new TopNewsFrament("168hr", 2);
        fragmentTransaction.add(R.id.tab_content_168, fragment);
        fragments.add(fragment);
        fragmentTransaction.commitAllowingStateLoss();

        tabContent.setOnTabContentChangeListener(new TabContent.OnTabContentChangeListener() {
            @Override
            public void onTabScrolled(int index) {

            }

            @Override
            public void onTabSelected(int index) {
                // Acts only on a real change of tab; a repeated index does nothing.
                if (selectedIndex != index) {
                    selectedIndex = index;
                    selectTab(index);
                    JCVideoPlayer cVideoPlayer = JCVideoPlayerManager.getCurrentJcvd();
                    if (cVideoPlayer != null && cVideoPlayer.currentScreen != 2) {
                        //当前播放器状态不为2时释放所有视频
                        JCVideoPlayer.releaseAllVideos();
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarTint = true;
        setContentView(R.layout.top_news);
        initViews();
    }

    /**
     * Always closes the loading dialog. The result reaches the shared ActivityResultHolder
     * listener only when one is set and enabled and the result carries data, so results with null
     * data are dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dismissLoadingDialog();
        if (ActivityResultHolder.listener != null && ActivityResultHolder.enabled) {
            if (data != null) {
                ActivityResultHolder.listener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Restores the selected fragment's adapter and, 200ms later, sets the TabContent back to
     * selectedIndex.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragments.get(selectedIndex).restoreAdapter();

        if (tabContent != null) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tabContent.setCurrentTab(selectedIndex);
            }
        }, 200);
        }
    }

    /**
     * Stops video in the selected fragment only; the other two are not touched here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        fragments.get(selectedIndex).releaseVideo();
    }

    @Override
    public void onBackPressed() {
        // The activity handles back only when JCVideoPlayer.backPress() returns false.
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
