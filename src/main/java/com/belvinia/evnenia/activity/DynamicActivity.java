/*
 * Shows a paged, pull-to-refresh list of links and comments, and lets the user reply to a comment
 * through an input dialog. Everything shares the single items list: the adapter and FlowPresenter
 * display it, linkRequest restores it on first focus and saves it on stop, and one ApiCallback
 * fills it. Request code 4 is a refresh that clears the list and inserts the new page. Code 5
 * appends the next page, using the last item's creation time as the cursor. Code 6 sends a reply.
 * The reply dialog has id 1: onPrepareDialog records which comment is being answered, and
 * onConfirm sends the reply to it.
 */
package com.belvinia.evnenia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.DynamicAdapter;
import com.belvinia.evnenia.activity.adapter.LoadMoreAdapter;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.CommentRequest;
import com.belvinia.evnenia.api.ApiRequest;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.mvp.presenter.FlowPresenter;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.customfont.TextView;
import com.belvinia.evnenia.view.InputDialog;
import com.belvinia.evnenia.view.footer.FragmentCallback;
import com.belvinia.evnenia.view.decoration.RecyclerDivider;

import java.io.Serializable;
import java.util.ArrayList;

public class DynamicActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private DynamicAdapter adapter;
    private CTSwipeRefreshLayout swipeRefresh;
    private TextView emptyView;
    private FragmentCallback footerView;
    private LinearLayoutManager layoutManager;
    /**
     * Comment being answered. It is set in onPrepareDialog, read when the dialog is confirmed, and
     * reset to null after a successful reply.
     */
    private Comment replyComment;

    private CommentRequest commentRequest = new CommentRequest(this);
    /**
     * Shared by reference with the adapter and FlowPresenter, so each change must be followed by
     * refreshAdapter before it appears on screen.
     */
    private ArrayList<Serializable> items = new ArrayList<>();
    private ApiRequest linkRequest = new ApiRequest(this);

    // Paging cursor taken from a loaded link or comment
    private long getItemId(Serializable item)
    {
        if(item instanceof Link) return ((Link) item).getCreateTime();
        if(item instanceof Comment) return ((Comment) item).getCreateTime();
        // Any other item type yields 0, the same cursor a refresh starts from.
        return 0;
    }

    private ApiCallback requestListener = new ApiCallback() {
        @Override
        public <T> void onSuccess(int requestCode, ApiResult<T> apiResult) {
            // Codes 4 and 5 share the list handling and differ only in where the page goes. A
            // refresh inserts at the front of the list it just cleared; load-more appends at the
            // end.
            if(4 == requestCode || 5 == requestCode) {
                ArrayList<T> list = apiResult.getList();
                int count = 0;
                if (list != null) {
                    count = list.size();
                    if(4 == requestCode)
                        items.addAll(0, (ArrayList<Serializable>) list);
                    else
                        items.addAll((ArrayList<Serializable>) list);
                }
                refreshAdapter();

                // An empty or missing page marks the end of the data so the load-more footer
                // stops. A page with at least one item keeps paging enabled.
                if (count <= 0) {
                    adapter.setNoMoreData();
                }
                else{
                    adapter.loadMoreComplete();
                }
                swipeRefresh.finishRefresh();

                // The empty view is shown only here and in the code-4 failure branch, and is
                // hidden again when a refresh starts.
                if(items.size() <= 0) emptyView.setVisibility(View.VISIBLE);
            }
            else if(6 == requestCode){
                dismissLoadingDialog();
                ToastUtils.showToast(DynamicActivity.this.activity, R.string.toast_comment_reply_publish_succeed);
                // Clearing the dialog text and replyComment after success means the next reply
                // starts with an empty box.
                replyDialog.clear();
                replyComment = null;
            }
        }

        @Override
        public <T> void onFailure(int requestCode, ApiResult<T> apiResult) {
            int code = apiResult.getCode();
            // Each failure shows the server message unless handleSpecialCode takes the code. After
            // that, each request code undoes its own loading state.
            if (!handleSpecialCode(DynamicActivity.this, code)) {
                ToastUtils.showToast(DynamicActivity.this, apiResult.getMessage());
            }

            if(requestCode == 4) {
                swipeRefresh.finishRefresh();
                refreshAdapter();
                if(items.size() <= 0) emptyView.setVisibility(View.VISIBLE);
            }
            else if(requestCode == 5)
                adapter.loadMoreComplete();
            else if(requestCode == 6)
                dismissLoadingDialog();
        }
    };

    private void initViews()
    {
        footerView = new FragmentCallback(this);

        emptyView = (TextView) findViewById(R.id.tv_list_null);
        swipeRefresh = (CTSwipeRefreshLayout) findViewById(R.id.ct_swipe_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Divider bitmap: grey upper half, white lower half
        int[] pixs = new int[8];
        pixs[0] = pixs[1] = pixs[2] =pixs[3] = 0xffe3e3e3;
        pixs[4] = pixs[5] = pixs[6] = pixs[7] = 0xffffffff;
        // With width 2 and height 4, each pair of array entries forms one row, so the first four
        // entries fill rows 0 and 1.
        Bitmap bitmap = Bitmap.createBitmap(pixs, 2, 4, Bitmap.Config.RGB_565);
        recyclerView.addItemDecoration(new RecyclerDivider.Builder(activity).
                drawable(new BitmapDrawable(getResources(), bitmap)).
                size(UiUtils.dpToPxWithApp(1.0F)).
                build());

        DynamicActionListener actionListener = new DynamicActionListener(this);
        adapter = new DynamicAdapter(this, items, recyclerView, new FlowPresenter(this, items, actionListener, "关注人动态"));
        adapter.setCommentListener(actionListener);
        adapter.setFooterView(footerView);
        recyclerView.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(new CTSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                emptyView.setVisibility(View.GONE);
                // The list is emptied before the request, so the code-4 reply rebuilds it from
                // scratch with cursor 0.
                items.clear();
                refreshAdapter();
                linkRequest.requestLinks(4, 0, false);
            }
        });
        adapter.setLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // If the last item was created at 1500, 1500 is sent as the cursor. With no items
                // the cursor falls back to 0.
                long id = items.size() > 0 ? getItemId(items.get(items.size() - 1)) : 0;
                linkRequest.requestLinks(5, id, true);
            }
        });
    }

    private void refreshAdapter()
    {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void applyStatusBarTint(FrameLayout statusBar, int statusBarHeight) {
        super.applyStatusBarTint(statusBar, statusBarHeight);
        View titleBar = findViewById(R.id.title_bar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
        layoutParams.height += statusBarHeight;
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + statusBarHeight,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        titleBar.setLayoutParams(layoutParams);
    }

    @Override
    protected void onFirstFocus() {
        // Shows the saved items at once. The refresh is started 300 ms later.
        linkRequest.restoreItems(items);
        refreshAdapter();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.startRefresh();
            }
        }, 300);
        super.onFirstFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(data != null){
            if(requestCode == 1) {
                Comment comment = (Comment) data.getSerializableExtra("comment");
                // contains and indexOf compare with equals. The returned comment replaces the old
                // one at the same index, so its place in the list doesn't change.
                if(items.contains(comment)) {
                    int index = items.indexOf(comment);
                    items.remove(index);
                    items.add(index, comment);
                }
            }

            // The adapter is refreshed for any non-null result data, whatever the request code.
            refreshAdapter();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusBarTint = true;
        setContentView(R.layout.dynamic);

        commentRequest.setCallback(requestListener);
        linkRequest.setCallback(requestListener);

        initViews();
    }

    InputDialog replyDialog;
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog ret = null;
        if(id == 1){
            InputDialog inputDialog = new InputDialog(this){
                @Override
                protected void onCancel(InputDialog dialog) {
                    dialog.dismiss();
                    super.onCancel(dialog);
                }

                @Override
                protected void onConfirm(InputDialog dialog, String content) {
                    if(content != null) content = content.trim();
                    showLoadingDialog();
                    // Relies on replyComment having been set by onPrepareDialog. The reply carries
                    // that comment's link id and its own id, and both callbacks for code 6 dismiss
                    // the loading dialog shown here.
                    commentRequest.sendComment(6, replyComment.getLink().getId(), content, replyComment.getId());

                    dialog.dismiss();
                    super.onConfirm(dialog, content);
                }
            };

            inputDialog.setPositiveText(R.string.str_ok);
            inputDialog.setNegativeText(R.string.str_cancle);

            ret = inputDialog;
        }
        else
            ret = super.onCreateDialog(id, args);

        return ret;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        if(id == 1 && (dialog instanceof InputDialog))
        {
            // Kept so the code-6 success branch can clear the text after the dialog has been
            // dismissed.
            replyDialog = (InputDialog)dialog;
            if(args != null)
            {
                Comment comment = (Comment) args.getSerializable("comment");
                // Typed text survives when the same comment is answered again, but is cleared when
                // switching to a different comment. With no args, the previous replyComment stays
                // in place.
                if(replyComment != null && replyComment.getId() != comment.getId())
                    replyDialog.clear();
                replyComment = comment;
                String title = getString(R.string.str_reply) + "：" + comment.getUser().getNick();
                replyDialog.setTitle(title);
            }
        }
        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every resume so the list reflects items changed while the activity was
        // hidden.
        refreshAdapter();
    }

    @Override
    protected void onStop() {
        // Saves the current list, with 25 passed as the count argument, each time the activity
        // stops.
        linkRequest.saveItems(items, 25);
        super.onStop();
    }
}
