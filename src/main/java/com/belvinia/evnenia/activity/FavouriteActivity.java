/*
 * Hosts a single FavouriteFragment and lets the user reply to a comment from it. openReply stores
 * the chosen PersonComment and opens InputActivity; onActivityResult takes the reply text and
 * image path from the result and posts them with CommentApi, whose results arrive in apiCallback.
 * The selected comment is kept in the saved instance state, so a reply result that comes back
 * after the activity was rebuilt can still be posted. The refresh callbacks at the end do nothing.
 */
package com.belvinia.evnenia.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.CommentApi;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.frament.BaseFragment;
import com.belvinia.evnenia.frament.FavouriteFragment;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.dialog.EvneniaDialogs;

import app.analytics.EventLogger;

import java.util.List;
import java.util.Objects;

import refresh.RefreshController;

public class FavouriteActivity extends BaseActivity implements RefreshController {
    private TitleView titleView;
    private FragmentManager fragmentManager;
    private FavouriteFragment favouriteFragment;

    /**
     * Request code for the reply screen; onActivityResult handles a reply only for results
     * carrying this code.
     */
    public final int REPLY_REQUEST_CODE = 1;
    private PersonComment selectedComment;
    private CommentApi commentApi;

    /**
     * Must run before showFavouriteFragment, which uses fragmentManager.
     */
    private void initTitleAndComment() {
        EventLogger.log("11");
        titleView = findViewById(R.id.title);
        titleView.getLeftImg().setOnClickListener(v -> finish());
        titleView.getRightImg().setOnClickListener(v -> startActivity(new Intent(this, SearchActivity.class).putExtra("search_type", 1)));

        fragmentManager = getSupportFragmentManager();
        // The API is created with EvneNiaApp.getCurrentActivity(), while the callback reports
        // results against this activity.
        commentApi = new CommentApi(EvneNiaApp.getCurrentActivity());
        commentApi.setListener(apiCallback);
    }

    private void showFavouriteFragment()
    {
        // The tag lookup finds a fragment that the fragment manager restored after recreation, so
        // a new one is added only when none exists under that tag.
        favouriteFragment = (FavouriteFragment) fragmentManager.findFragmentByTag("main_tab_fav");
        if (favouriteFragment == null)
        {
            // A fresh fragment is created with newInstance(false), added under the same tag used
            // for the lookup, and told to load straight away.
            favouriteFragment = FavouriteFragment.newInstance(false);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.add(R.id.fragment_container, favouriteFragment, "main_tab_fav");
            fragmentTransaction.commitAllowingStateLoss();
            fragmentTransaction.show(favouriteFragment);
            favouriteFragment.load();
        }

        // Shows the favourite fragment and calls load on it, and hides every other BaseFragment
        // held by the manager.
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && fragments.size() > 0){
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    if (fragment.equals(favouriteFragment)) {
                        fragmentTransaction.show(fragment);
                        if (Objects.nonNull(fragment)) {
                            ((BaseFragment) fragment).load();
                        }
                    } else {
                        fragmentTransaction.hide(fragment);
                    }
                }
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void openReply(Object comment) {
        // The cast expects a PersonComment; the reference is kept so onActivityResult knows which
        // comment the reply is for.
        selectedComment = (PersonComment) comment;
        Intent intent = new Intent(this, InputActivity.class);
        // InputActivity receives type 1 plus the comment's id, the author's nick and image URL,
        // the comment text, its picture URL and whether it has a picture.
        intent.putExtra("type", 1);
        intent.putExtra("commentId", selectedComment.getId());
        intent.putExtra("nick", selectedComment.getUser().getNick());
        intent.putExtra("imgUrl", selectedComment.getUser().getImg_url());
        intent.putExtra("content", selectedComment.getContent());
        intent.putExtra("pictureUrl",selectedComment.getPictureUrl());
        intent.putExtra("commentHavePicture", selectedComment.isCommentHavePicture());
        startActivityForResult(intent, REPLY_REQUEST_CODE);
        overridePendingTransition(R.anim.bottom_in, R.anim.alpha_in);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null data means the input screen returned nothing, and a null selected comment means no
        // reply was opened, so no reply is posted.
        if (requestCode == REPLY_REQUEST_CODE){
            if (data == null || selectedComment == null){
                return;
            }
            Bundle extras = data.getExtras();
            String replyContent = extras.getString("replyContent");
            String imgCommentPath = extras.getString("imgCommentPath");
            // Posts with request type 1, the comment's link id, null as the third argument, the
            // reply text, the optional image path and the comment's id last; type 1 leads to the
            // activity toast in apiCallback.
            commentApi.postComment(1, selectedComment.getLink_id(), null, replyContent, imgCommentPath, selectedComment.getId());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    ResultCallback apiCallback = new ResultCallback() {
        @Override
        public void onReturnSucceedResult(int type, ApiResponse result) {
            // type is the first argument given to postComment; this screen posts with 1, so case 1
            // shows an activity toast, while case 2 shows a toast on the activity field.
            switch (type) {
                case 2:
                    ToastUtils.showToast(activity, R.string.reply_success_hint);
                    break;
                case 1:
                    ToastUtils.showActivityToast(FavouriteActivity.this, R.string.reply_success_hint);
                    break;
            }
        }

        @Override
        public void onReturnFailResult(int type, ApiResponse result) {
            // Statuses that handleSpecialCode does not handle: 30002 and 30003 open a two-button
            // dialog with the server message, and any other status shows the message as a toast.
            if (!handleSpecialCode(FavouriteActivity.this, result.getTotal())) {
                switch (result.getTotal()) {
                    case 30002:
                    case 30003:
                        new EvneniaDialogs().showTwoButtonAlert(FavouriteActivity.this, result.getTotal(), result.getMessage());
                        break;
                    default:
                        ToastUtils.showActivityMessage(FavouriteActivity.this, result.getMessage());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The comment is restored before the views are built, so a reply result delivered after
        // recreation finds its comment.
        if (savedInstanceState != null) {
            selectedComment = (PersonComment) savedInstanceState.getSerializable("selectedComment");
        }
        setContentView(R.layout.activity_favourite);
        initTitleAndComment();
        showFavouriteFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved with every instance state, which requires PersonComment to be Serializable; a null
        // comment is saved as null.
        outState.putSerializable("selectedComment", selectedComment);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        AnalyticsUtils.Instance.onActivityPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AnalyticsUtils.Instance.onActivityResume(this);
    }

    @Override
    public void finish() {
        // super.finish only marks the activity to close, so the draft clearing below still runs
        // after it.
        super.finish();
        // replyDrafts and linkCommentDrafts are static on EvneNiaApp, so clearing them here affects
        // the whole app.
        EvneNiaApp.replyDrafts.clear();
        EvneNiaApp.linkCommentDrafts.clear();
    }

    /**
     * The refresh callbacks from here to the end are accepted but ignored on this screen.
     */
    public void onCountChanged(int size) {

    }

    @Override
    public void onRefreshStateChanged(TypeUtil.RefreshState refreshState) {

    }

    public void onLoadStarted() {

    }

    public void onLoadFinished() {

    }

    public void onItemChanged(int position) {

    }
}
