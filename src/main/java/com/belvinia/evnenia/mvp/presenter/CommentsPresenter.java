/*
 * Passes user actions on one link's comments to a CommentRequestManager and routes the replies
 * back to a CommentView. Each action sends the manager an integer request code. The inner
 * PresenterCallback, which the constructor hands to the manager, gets that same code back and uses
 * it to pick the view method or toast to run. The link and commentId given to the constructor are
 * used for every comment load. The loading flag is set by the hot and time load types and reused
 * by the "more" load.
 */
package com.belvinia.evnenia.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.contract.CommentPresenter;
import com.belvinia.evnenia.contract.CommentView;
import com.belvinia.evnenia.contract.callback.CommentCallback;
import com.belvinia.evnenia.contract.model.CommentRequestManager;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.SectionTag;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.manager.ToastUtils;

import java.util.ArrayList;

public class CommentsPresenter implements CommentPresenter {
    private Context context;
    private CommentView view;
    private Link link;
    private CommentRequestManager requestManager;
    /**
     * Forwarded unchanged as the last argument of every loadComments call. The constructor always
     * overwrites the -1 default.
     */
    private int commentId = -1;
    /**
     * False after a hot load (types 0 and 1), true after a time load (types 2 and 3).
     * GETCOMMENT_MORE sends this value as is, so a "more" request keeps the ordering of the
     * previous load.
     */
    private boolean loading;


    /**
     * loadCommentsByType switches on getValue(), so each constant's value must stay equal to its
     * case label (0 to 4).
     */
    public enum CommentType {
        GETCOMMENTS_HOT(0), GETCOMMENTS_ID_HOT(1), GETCOMMENT_TIME(2), GETCOMMENT_ID_TIME(3), GETCOMMENT_MORE(4);

        int value;

        private CommentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public CommentsPresenter(Context context,CommentView view, Link link, int commentId) {
        this.context = context;
        this.view = view;
        this.link = link;
        this.commentId = commentId;
        requestManager = new CommentRequestManager(this.context, new PresenterCallback());
    }

    @Override
    public void loadComments() {
        // Code 10 comes back in onSuccess, where the data is cast to Link and passed to
        // onLinkLoaded.
        requestManager.getLink(10, link);
    }

    @Override
    public void reportComment(Comment comment) {
        requestManager.reportComment(17, comment);
    }

    @Override
    public void collectLink(Link link) {
        requestManager.collectLink(15, link);
    }

    @Override
    public void moveLinkToSection(Link link,SectionTag sectionTag){
        requestManager.moveLinkToSection(18, link, sectionTag);
    }

    @Override
    public void addLinkNote(Link link,String note){
        requestManager.addLinkNote(19, link.getId(), note);
    }

    @Override
    public void voteLink(Link link, boolean isUp) {
        // An up vote is sent as code 1 and a down vote as code 2. onSuccess treats both the same
        // way and calls onCommentsLoaded with a null list.
        if (isUp) {
            requestManager.voteLink(1, link);
        } else {
            requestManager.voteLink(2, link);
        }
    }

    @Override
    public void sendUserMessage(User user, String content) {
        requestManager.sendUserMessage(16, content, user);
    }

    @Override
    public void loadCommentsByType(CommentType type, boolean refresh) {
        // onLoadStarted runs before the switch, so it fires for every type, including one that
        // matches no case.
        view.onLoadStarted();
        switch (type.getValue()) {
            case 0:
                setLoading(false);
                requestManager.loadComments(3, link, false, refresh, commentId);
                break;
            case 1:
                setLoading(false);
                requestManager.loadComments(13, link, false, refresh, commentId);
                break;
            case 2:
                setLoading(true);
                requestManager.loadComments(12, link, true, refresh, commentId);
                break;
            case 3:
                setLoading(true);
                requestManager.loadComments(14, link, true, refresh, commentId);
                break;
            case 4:
                // No setLoading call here: for example, a time load followed by a "more" load
                // sends loading as true with code 7, which onSuccess reports through onHotLoaded.
                requestManager.loadComments(7, link, loading, refresh, commentId);
                break;
        }
    }

    @Override
    public void replyToComment(String replyContent, String objectId, String receiver,Comment comment) {
        // replyContent only chooses the code: empty gives 4, otherwise 5. It is not passed to
        // postComment. Both codes come back through onListLoaded, not onSuccess.
        if(TextUtils.isEmpty(replyContent)){
            requestManager.postComment(4, link,objectId,receiver,comment);
        }else{
            requestManager.postComment(5, link,objectId,receiver,comment);
        }
    }

    @Override
    public void toggleFavorite(boolean isFav) {
        if (isFav) {
            // The flag is sent as is, and it also picks the code (8 for true, 9 for false). Both
            // codes end in onCommentsLoaded with a null list.
            requestManager.favorite(8, link, isFav);
        } else {
            requestManager.favorite(9, link, isFav);
        }
    }

    @Override
    public void cancelRequests() {
        requestManager.cancelRequests(11);
    }


    @Override
    public void loadLinkDetail(Link link) {
        requestManager.getLinkDetail(6, link);
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean getLoading() {
        return loading;
    }
    /**
     * Inner class, so it reads the outer presenter's view, context and link at the moment each
     * callback arrives.
     */
    class PresenterCallback implements CommentCallback {

        @Override
        public void notifyStatus(int status, int notificationId, String notificationMsg) {
            view.onStatusChanged(status, notificationId, notificationMsg);
        }

        @Override
        public void onSuccess(Object data, int requestType) {
            // requestType is the code passed when the request was made
            switch (requestType){
                case 1:
                case 2:
                case 6:
                case 8:
                case 9:
                    view.onCommentsLoaded(requestType,null);
                    break;
                case 3:
                case 12:
                case 13:
                case 14:
                    view.onTypeLoaded(requestType);
                    break;
                case 7:
                    view.onHotLoaded();
                    break;
                case 10:
                    view.onLinkLoaded((Link) data);
                    break;
                case 15:
                    ToastUtils.showToast(context, 2131558893);
                    view.onCommentsLoaded(requestType,null);
                    break;
                case 16:
                    ToastUtils.showToast(context, context.getResources().getString(2131558849));
                    break;
                case 17:
                    ToastUtils.showToast(context, data+"");
                    view.onCommentsLoaded(requestType,null);
                    break;
                case 18:
                    // Checks the presenter's own link, not the link passed to moveLinkToSection.
                    // Its tag being empty or not chooses between two messages.
                    ToastUtils.showToast(context, TextUtils.isEmpty(link.getTag())?2131558898:2131558889);
                    break;
                case 19:
                    ToastUtils.showToast(context, 2131558901);
                    view.onNoteSaved(true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int type, ApiResult apiResult) {
            // Only note saving (code 19) reports failure. Failures for every other code change
            // nothing in the view.
            if(type == 19){
                ToastUtils.showToast(context,2131558901);
                view.onNoteSaved(false);
            }
        }

        @Override
        public void onListLoaded(ArrayList list, int type) {
            // Only reply list codes 4 and 5 are forwarded. Lists that arrive with any other code
            // are dropped.
            switch (type){
                case 4:
                case 5:
                    view.onCommentsLoaded(type,list);
                    break;
            }
        }

    }
}
