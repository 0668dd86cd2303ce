/*
 * Hosts a FavouriteFragment and acts as its CommentActionListener, where only onReplyComment does
 * any work. A reply stores the chosen comment, opens InputActivity for a result, and when text
 * comes back sends it through CommentApi and logs two analytics events. The chosen comment is kept
 * in the saved state so the reply can still be sent after the activity is recreated. initTitleView
 * must run before initFavouriteFragment, because it sets the fragmentManager the second one uses.
 * Finishing the activity empties two app-wide caches.
 */
package com.belvinia.evnenia.mine;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.analytics.evnenia.AnalyticsEvent;
import com.belvinia.evnenia.api.AccountHelper;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.CommentApi;
import com.belvinia.evnenia.entity.OperationInfo;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.frament.BaseFrament;
import com.belvinia.evnenia.frament.FavouriteFragment;
import com.belvinia.evnenia.mine.util.CommentActionListener;
import com.belvinia.evnenia.mine.view.TitleView;
import app.analytics.EventLogger;

import java.util.List;

public class FavouriteActivity extends BaseActivity implements CommentActionListener {

    private TitleView titleView;
    private FragmentManager fragmentManager;
    private FavouriteFragment favouriteFragment;
    private CommentApi commentApi;
    private PersonComment selectedComment;
    /**
     * Sent as the "type" extra and also as the reply type for replyComment. InputActivity reads it
     * into commentType, so 1 takes its reply branch, which keys the draft by comment id.
     */
    public final int replyType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the comment picked before recreation, so a result arriving after a process
        // restart can still be matched in onActivityResult.
        if (savedInstanceState != null) {
            selectedComment = (PersonComment) savedInstanceState.getSerializable("selectedComment");
        }
        setContentView(R.layout.activity_favourite);
        initTitleView();
        initFavouriteFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedComment", selectedComment);
    }

    private void initTitleView() {
        AccountHelper accountHelper = new AccountHelper(this);
        accountHelper.setSource("11");

        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setType(TitleView.Type.FAVOURITE);
        titleView.setTitle(getString(R.string.underway_comment));
        titleView.leftIcon.setOnClickListener(new TitleBackListener(this));
        titleView.rightIcon.setOnClickListener(new TitleShareListener(this));

        fragmentManager = getSupportFragmentManager();

        // The callback field is already set by the time this runs, because field initializers run
        // at construction, before onCreate.
        commentApi = new CommentApi(EvneNiaApp.getInstance());
        commentApi.setCallback(apiCallback);
    }

    private void initFavouriteFragment() {
        final String fragmentTag = "main_tab_fav";
        // A fragment re-added by the FragmentManager after recreation is found by its tag and
        // reused, so a second copy is not stacked in the container.
        favouriteFragment = (FavouriteFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (favouriteFragment == null) {
            favouriteFragment = FavouriteFragment.newInstance(false);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(R.id.favouriteContainer, favouriteFragment, fragmentTag);
            transaction.commitAllowingStateLoss();
            transaction.show(favouriteFragment);
            favouriteFragment.loadData();
        }
        // Every BaseFrament other than the favourite one is hidden, and the favourite one is shown
        // and reloaded; fragments of any other class are left as they are.
        List<Fragment> list = fragmentManager.getFragments();
        if (list != null && list.size() > 0) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            for (Fragment fragment : list) {
                if (fragment instanceof BaseFrament) {
                    if (!fragment.equals(favouriteFragment)) {
                        transaction.hide(fragment);
                    } else {
                        transaction.show(fragment);
                        if (fragment instanceof BaseFrament) {
                            ((BaseFrament) fragment).loadData();
                        }
                    }
                }
            }
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onOperation(OperationInfo operationInfo) {

    }

    @Override
    public void onReplyComment(Object o) {
        // The argument must be a PersonComment; any other object throws ClassCastException here.
        selectedComment = (PersonComment) o;
        Intent intent = new Intent(this, InputActivity.class);
        intent.putExtra("type", replyType);
        intent.putExtra("commentId", selectedComment.getId());
        intent.putExtra("nick", selectedComment.getUser().getNick());
        intent.putExtra("imgUrl", selectedComment.getUser().getImg_url());
        intent.putExtra("content", selectedComment.getContent());
        intent.putExtra("pictureUrl", selectedComment.getPictureUrl());
        intent.putExtra("commentHavePicture", selectedComment.isCommentHavePicture());
        // Request code 1 is matched in onActivityResult to send the reply that InputActivity
        // returns.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.bottom_to_top_in, R.anim.bottom_to_top_out);
    }

    @Override
    public void onStateChanged(boolean state) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onOperationType(int operationType) {

    }

    @Override
    public void onItemDelete(int position) {

    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onRefreshList() {

    }

    @Override
    public void onFinishLoad() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {
            // data is null when InputActivity closes without setting a result, for example on
            // back, and selectedComment is null if no reply was started. In both cases nothing is
            // sent.
            if (data == null || selectedComment == null) {
                return;
            } else {
                // These keys must match the extras InputActivity.submitComment puts in its result
                // intent.
                String replyContent = data.getExtras().getString("replyContent");
                String imgCommentPath = data.getExtras().getString("imgCommentPath");
                commentApi.replyComment(replyType, selectedComment.getLink_id(), replyContent, imgCommentPath, selectedComment.getId());

                // The comment id is turned into a string by concatenating it with "".
                EventLogger.logEvent("CommentReply", "CommentReply", selectedComment.getId() + "");
                AnalyticsEvent analyticsEvent = new AnalyticsEvent().create(selectedComment.getLink_id(), new AccountHelper(this).getUserId(this));
                EventLogger.report(analyticsEvent);

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();

        // cachedComments and cachedLinks are static on the app class, so clearing them affects
        // every screen that reads them.
        EvneNiaApp.cachedComments.clear();
        EvneNiaApp.cachedLinks.clear();
    }

    ApiCallback apiCallback = new CommentApiCallback(this);
}
