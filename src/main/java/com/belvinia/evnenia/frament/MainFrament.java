/*
 * Shows one subject's link lists as two or three child LinkListFrament tabs inside a TabContent
 * view, and tracks which tab is current. onCreate reads the subject and starting tab from the
 * arguments that newInstance packs. onCreateView inflates rootView, which initViews needs before
 * it runs. initViews then builds tabFragments in tab order and routes TabContent changes into
 * selectTab. selectTab updates currentIndex, notifies the outer listener, saves the tab, and
 * drives refresh and the back-to-top button; back presses, clicks, pause and resume all act on the
 * child at currentIndex.
 */
package com.belvinia.evnenia.frament;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.MainActivity;
import com.belvinia.evnenia.store.TabPreference;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.view.TabContent;
import com.belvinia.evnenia.view.listener.ContentListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

import java.util.ArrayList;

/**
 * Tab内容fragment
 */
public class MainFrament extends BaseFrament implements View.OnClickListener {
    private Subject subject;
    /**
     * Starts at -1 so the first selectTab call always counts as a change and may refresh the
     * selected list.
     */
    private int previousIndex = -1;
    /**
     * Indexes tabFragments without a bounds check in onBackPressed, onClick, onPause and onResume,
     * so it must stay below the number of tabs built.
     */
    public int currentIndex = 0;
    private ViewGroup rootView;
    private ImageButton backTopButton;
    private TabContent tabContent;
    private TabContent.OnTabContentChangeListener tabContentChangeListener;
    private ContentListener contentListener;
    /**
     * Filled by initViews in tab order: hot, new, then the third (MAN) list for type 0 subjects
     * only.
     */
    private ArrayList<LinkListFrament> tabFragments = new ArrayList<LinkListFrament>();

    /**
     * The keys "subject" and "curIndex" must match the ones onCreate reads back.
     */
    public static MainFrament newInstance(Subject subject, int curIndex) {
        MainFrament frament = new MainFrament();
        Bundle args = new Bundle();
        args.putParcelable("subject", subject);
        args.putInt("curIndex", curIndex);
        frament.setArguments(args);
        return frament;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // initialize back to top button
        backTopButton = (ImageButton) rootView.findViewById(R.id.btn_back_top);
        backTopButton.setOnClickListener(this);

        // initialize tab content fragments
        tabContent = (TabContent) rootView.findViewById(R.id.tabContent);
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Type 0 subjects get three tabs. Any other type gets two, and the third page is removed
        // from TabContent so its page count matches.
        int tabCount = (subject.getType() == 0) ? 3 : 2;
        if(tabCount < 3) {
            tabContent.removeViewAt(2);
        }

        // Each branch first looks for an existing child under a name-prefixed tag so a restored
        // fragment is reused rather than added twice. Reused children still get a fresh subject
        // copy with their own sort type.
        LinkListFrament fragment = null;
        for ( int i=0; i<tabCount ;i++) {
            if (i == 0) {
                String tagHot = subject.getName() + "_tab_content_hot";
                fragment = (LinkListFrament) manager.findFragmentByTag(tagHot);
                if (null == fragment) {
                    fragment = new LinkListFrament();
                }
                fragment.setSubject(subject.copy().withSortType(Subject.SortType.HOT));
                if (!fragment.isAdded()) {
                    transaction.add(R.id.tab_content_hot, fragment, tagHot);
                }

            } else if (i == 1) {
                String tagNew = subject.getName() + "_tab_content_new";
                fragment = (LinkListFrament) manager.findFragmentByTag(tagNew);
                if (null == fragment) {
                    fragment = new LinkListFrament();
                }
                fragment.setSubject(subject.copy().withSortType(Subject.SortType.NEW));
                if (!fragment.isAdded()) {
                    transaction.add(R.id.tab_content_new, fragment, tagNew);
                }

            } else if (i == 2) {
                String tagRelease = subject.getName() + "_tab_content_release";
                fragment = (LinkListFrament) manager.findFragmentByTag(tagRelease);
                if (null == fragment) {
                    fragment = new LinkListFrament();
                }
                fragment.setSubject(subject.copy().withSortType(Subject.SortType.MAN));
                if (!fragment.isAdded()) {
                    transaction.add(R.id.tab_content_release, fragment, tagRelease);
                }
            }

            // Children only receive the content listener if setContentListener was called before
            // initViews; a later call does not reach them.
            if (contentListener != null) {
                fragment.setImagePreviewer(contentListener);
            }

            tabFragments.add(fragment);
        }

        // Allows the commit after state is saved, at the cost of losing the transaction in that
        // case.
        transaction.commitAllowingStateLoss();
        tabContent.setOnTabContentChangeListener(new TabContent.OnTabContentChangeListener() {
            @Override
            public void onTabChanging(int position) {

            }

            @Override
            public void onTabChanged(int position) {
                selectTab(position);

                // After a completed tab change, all videos are released unless the current
                // player's currentScreen is 2.
                JCVideoPlayer jcVideoPlayer = JCVideoPlayerManager.getCurrentJcvd();
                if(jcVideoPlayer != null && jcVideoPlayer.currentScreen != 2)
                    JCVideoPlayer.releaseAllVideos();
            }
        });
    }

    Animation showAnimation ;
    Animation hideAnimation;
    /**
     * Animations load lazily on first use. The button only changes when its visibility actually
     * differs, so repeated scroll callbacks don't restart an animation.
     */
    private void updateBackTopVisibility(boolean show) {
        if(showAnimation == null)
            showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.main_backtop_visible);
        if(hideAnimation == null)
            hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.main_backtop_invisible);

        if(show && backTopButton.getVisibility() != View.VISIBLE)
        {
            backTopButton.setVisibility(View.VISIBLE);
            backTopButton.startAnimation(showAnimation);
        }
        else if(!show && backTopButton.getVisibility() == View.VISIBLE)
        {
            backTopButton.setVisibility(View.GONE);
            backTopButton.startAnimation(hideAnimation);
        }
    }

    /**
     * Returns early before views exist or when a list has no manager. The button shows when
     * layoutManager.n() is 3 or more, for example 5, and hides for 0 to 2.
     */
    public void onListScrolled(LinearLayoutManager layoutManager) {
        if(backTopButton == null || layoutManager == null)
            return;
        if(layoutManager.n() >= 3) {
            updateBackTopVisibility(true);
        } else {
            updateBackTopVisibility(false);
        }
    }

    private void selectTab(int position) {
        currentIndex = position;
        if(tabContentChangeListener != null) {
            tabContentChangeListener.onTabChanged(position);
        }

        // Skips list work for positions without a tab, for example position 2 on a two-tab
        // subject, while still recording the index.
        if(position < tabFragments.size())
        {
            onListScrolled(tabFragments.get(position).getLayoutManager());
            tabFragments.get(position).showRefreshIfEmpty();
            // The third tab is saved as tab 0, so a type 0 subject reopened after choosing
            // position 2 starts on the first tab.
            if(position == 2) { // 保存现在的tab
                TabPreference.saveCurrentTab(getActivity(), 0);
            } else {
                TabPreference.saveCurrentTab(getActivity(), position);
            }

            // Casts the activity to MainActivity and refreshes only when its current fragment
            // shows this subject's type and the tab really changed.
            if(((MainActivity)getActivity()).currentFrament.getSubjectType() == this.subject.getType())
            {
                if(previousIndex != currentIndex)
                    tabFragments.get(position).refreshIfNeeded();
            }

        }

        previousIndex = currentIndex;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public void setOnTabContentChangeListener(TabContent.OnTabContentChangeListener tabContentChangeListener) {
        this.tabContentChangeListener = tabContentChangeListener;
    }

    public void setContentListener(ContentListener contentListener) {
        this.contentListener = contentListener;
    }

    @Override
    public boolean onBackPressed() {
        // The visible child gets the back press first; the base class handles it only if the child
        // declines.
        boolean handled = tabFragments.get(currentIndex).onBackPressed();

        return handled ? handled : super.onBackPressed();
    }

    public void setCurrentTab(int tab) {
        tabContent.setCurrentTab(tab);
    }

    @Override
    public void onFragmentVisible()
    {
        super.onFragmentVisible();
        // A non-zero index is re-applied through TabContent. On tab 0, the first list's video is
        // released instead.
        if(currentIndex > 0)
            tabContent.setCurrentTab(currentIndex);
        else
            tabFragments.get(currentIndex).releaseVideo();
    }

    public int getSubjectType() {
        return subject.getType();
    }

    public int getCurrentIndex(){
        return currentIndex;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back_top:
                tabFragments.get(currentIndex).backToTop();
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Skips all configuration handling, including the super call, while the current player's
        // currentState is 2.
        JCVideoPlayer videoPlayer = JCVideoPlayerManager.getCurrentJcvd();
        if(videoPlayer != null && videoPlayer.currentState == 2)
            return;

        super.onConfigurationChanged(newConfig);
        if (tabContent!=null){
            // Re-selects the current tab 300 ms later on a Handler for the calling thread's
            // looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabContent.setCurrentTab(currentIndex);
                }
            }, 300);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            subject = getArguments().getParcelable("subject");
            // The index defaults to 0 if missing; for type 0 subjects the saved tab overrides it
            // below.
            currentIndex = getArguments().getInt("curIndex", 0);
        }

        // Dereferences subject, so arguments with a subject (or an earlier setSubject call) are
        // required.
        if(this.subject.getType() == 0)
        {
            currentIndex = TabPreference.getCurrentTab(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(
                R.layout.main_activity_main_frament, null);
        // Gives each instance's root view a distinct id derived from its hash code.
        rootView.setId(this.hashCode());
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any pending delayed refresh on the visible list while paused.
        tabFragments.get(currentIndex).stopRefreshDelayed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the visible list if needed, then re-selects the current tab after 100 ms.
        tabFragments.get(currentIndex).refreshIfNeeded();
        if (tabContent!=null){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabContent.setCurrentTab(currentIndex);
                }
            }, 100);
        }
    }
}
