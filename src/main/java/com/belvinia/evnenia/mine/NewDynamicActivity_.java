/*
 * Shows a refreshable list of Link and Comment items and reacts to network results for it.
 * DynamicPresenter and NewDynamicAdapter receive the same items list, so data loaded by the
 * presenter is drawn once the adapter refreshes. Results come back through the DynamicView methods
 * keyed by numeric ids. The activity then redraws the adapter, stops the refresh or load-more
 * indicators, shows toasts and switches between the list and an empty image. Replies open
 * InputActivity, and the results for request codes 1 and 2 come back in onActivityResult. onResume
 * redraws, onStop cancels pending requests and finish clears two caches on EvneNiaApp.
 */
package com.belvinia.evnenia.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.adapter.NewDynamicAdapter;
import com.belvinia.evnenia.listener.DynamicView;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.mine.view.TitleView;
import com.belvinia.evnenia.mvp.presenter.DynamicPresenter;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.mine.view.LoadingView;

import java.util.ArrayList;

public class NewDynamicActivity_ extends BaseActivity implements DynamicView
{
    DynamicPresenter mPDynamic;
    /**
     * The one list shared by reference with both the presenter and the adapter; this activity also
     * edits it in onActivityResult.
     */
    ArrayList<Parcelable> items = new ArrayList<Parcelable>();
    NewDynamicAdapter adapter;
    CTSwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    private LoadingView loadingView;
    /**
     * Set in onCommentReply and cleared when id 6 completes.
     */
    private Comment replyingComment; // 点击操作项时保存的实体对象
    private ImageView emptyImage;
    private LinearLayoutManager linearLayoutManager;
    private TitleView titleView;

    @Override
    public void finish()
    {
        // The two caches on EvneNiaApp are cleared after finish, so nothing in them carries over to
        // the next time this screen is shown.
        super.finish();
        EvneNiaApp.dynamicCache.clear();
        EvneNiaApp.dynamicStateCache.clear();
    }

    private void initView()
    {
        // Built before the adapter because the adapter takes the presenter as an argument.
        mPDynamic = new DynamicPresenter(this, items, this);
        loadingView = new LoadingView(this);
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setType(TitleView.Type.ONLYBACK);
        titleView.setTitle(getResources().getString(R.string.tab_dynamic));
        titleView.backButton.setOnClickListener(new NewDynamicBackListener(this));
        emptyImage = (ImageView) findViewById(R.id.default_image);
        refreshLayout = (CTSwipeRefreshLayout) findViewById(R.id.swipe_container);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
                false);

        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the same items list and the same presenter, and it is also given this
        // activity as its DynamicView.
        adapter = new NewDynamicAdapter(this, items, recyclerView, mPDynamic);
        adapter.setLoadingView(loadingView);
        adapter.setDynamicView(this);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new PullRefreshListener(this));

        adapter.setFeedItemListener(new FeedItemListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_activity);
        initView();
    }

    private void refreshList()
    {
        adapter.refresh();
    }

    /**
     * Returns the creation time for a Link or a Comment, and 0 for any other type or for null,
     * since instanceof is false for null.
     */
    private long getItemTime(Parcelable item)
    {
        long time = 0;
        if (item instanceof Link)
            time = ((Link) item).getCreated_time();
        else if (item instanceof Comment)
            time = ((Comment) item).getCreated_time();
        return time;
    }

    /**
     * Any non-empty errMsg produces the same fixed reply_fail toast; the message text itself is
     * never shown. An empty message shows nothing.
     */
    private void showReplyError(String errMsg)
    {
        if (StringUtils.isNotEmpty(errMsg))
        {
            ToastUtils.showToast(this, R.string.reply_fail);
        }
    }

    // http回调
    @Override
    public void onLoadComplete(int id, int count)
    {
        // 网络加载完成后回调
        switch (id)
        {
        // Ids 4 and 5 share one path. The adapter redraws from items, the load-more footer is
        // closed only when count is above 0, and the refresh spinner is always stopped. After
        // that, the list or the empty image is shown depending on whether items is empty.
        case 4:
        case 5:
            adapter.refresh();
            if (count > 0)
            {
                adapter.finishLoadMore();
            }
            refreshLayout.finishRefresh();
            // 显示列表、或者什么信息都没有
            if (items.size() <= 0)
            {
                recyclerView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
            }
            else
            {
                recyclerView.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
            }
            break;
        // Id 6 ends the reply flow: it closes the dialog, confirms with a toast and clears the
        // comment saved in onCommentReply.
        case 6:
            dismissProgressDialog();
            ToastUtils.showToast(context, R.string.reply_ok);
            replyingComment = null;
            break;
        default:
            break;
        }
    }

    /**
     * Each branch first runs its own cleanup. Then, when handleStatusCode returns true, the method
     * returns before any toast. Types 7 to 10 fall back to a fixed string resource when errMsg is
     * empty.
     */
    @Override
    public void onLoadError(int type, int statesCode, String errMsg)
    {
        // 网络加载失败回调
        switch (type)
        {
        // Types 4 and 5 only stop their own indicator and show no message.
        case 4:
            refreshLayout.finishRefresh();
            break;
        case 5:
            adapter.finishLoadMore();
            break;
        // The dialog is dismissed before the status check, so it closes even when the method
        // returns early.
        case 6:
            dismissProgressDialog();
            if (handleStatusCode(this, statesCode))
                return;
            ToastUtils.showToast(this, errMsg);
            break;
        case 7:
            if (handleStatusCode(this, statesCode))
                return;
            if (TextUtils.isEmpty(errMsg))
            {
                ToastUtils.showToast(this, R.string.dig_cancel_fail);
            }
            else
            {
                ToastUtils.showToast(this, errMsg);
            }
            break;

        // The adapter is redrawn before the status check, so the list is refreshed even on the
        // early return.
        case 8:
            adapter.refresh();
            if (handleStatusCode(this, statesCode))
            {
                return;
            }
            if (TextUtils.isEmpty(errMsg))
            {
                ToastUtils.showToast(this, R.string.dig_fail);
            }
            else
            {
                ToastUtils.showToast(this, errMsg);
            }
            break;

        case 9:
            if (handleStatusCode(this, statesCode))
                return;
            if (TextUtils.isEmpty(errMsg))
            {
                ToastUtils.showToast(this, R.string.collect_add_fail);
            }
            else
            {
                ToastUtils.showToast(this, errMsg);
            }
            break;

        case 10:
            if (handleStatusCode(this, statesCode))
                return;
            if (TextUtils.isEmpty(errMsg))
            {
                ToastUtils.showToast(this, R.string.collect_cancel_fail);
            }
            else
            {
                ToastUtils.showToast(this, errMsg);
            }
            break;

        // Types 11 and 12 show errMsg as it is, with no fallback string.
        case 11:
        case 12:
            if (handleStatusCode(this, statesCode))
                return;
            ToastUtils.showToast(this, errMsg);
            break;
        // Unlisted types use the application context and ToastUtils.show instead of the activity
        // and showToast.
        default:
            if (!handleStatusCode(this, statesCode))
            {
                // 加载出错,网络请求
                ToastUtils.show(EvneNiaApp.appContext, errMsg);
            }
            break;
        }
    }

    /**
     * Types 7 and 8 close the dialog and show a success string, while 14 and 15 show msg as text.
     * Every type, including unlisted ones, ends with an adapter redraw.
     */
    @Override
    public void onActionError(int type, Object msg)
    {
        switch (type)
        {
        case 7:
            dismissProgressDialog();
            ToastUtils.showToast(this, R.string.dig_cancel_success);
            break;
        case 8:
            dismissProgressDialog();
            ToastUtils.showToast(this, R.string.dig_success);
            break;
        case 14:
        case 15:
            ToastUtils.showToast(this, msg.toString());
            break;
        }
        adapter.refresh();
    }

    /**
     * The comment is remembered, and its id, author nick, avatar URL, content and picture URL are
     * passed to InputActivity with type 1. Request code 1 routes the result to case 1 of
     * onActivityResult.
     */
    @Override
    public void onCommentReply(Comment comment)
    {
        this.replyingComment = comment;
        Intent intent = new Intent(this, InputActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("commentId", comment.getId());
        intent.putExtra("nick", comment.getUser().getNick());
        intent.putExtra("imgUrl", comment.getUser().getImg_url());
        intent.putExtra("content", comment.getContent());
        intent.putExtra("pictureUrl", comment.getPictureUrl());
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.bottom_silent,
                R.anim.silent_bottom);
    }

    /**
     * resultCode is never checked. When data is null in case 1 or 2, the early return also skips
     * the super call and the dialog dismissal at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Bundle bundles = null;
        switch (requestCode)
        {
        case 2:
            if (data == null)
                return;
            Comment comment = (Comment) data
                    .getParcelableExtra("comment");
            // Matching uses Comment equality and keeps the position. For example, with items [A,
            // C, B] and a returned C' equal to C, index 1 is removed and C' is inserted there,
            // giving [A, C', B].
            if (items.contains(comment))
            {
                int index = items.indexOf(comment);
                items.remove(index);
                items.add(index, comment);
            }
            refreshList();
            break;
        case 1:
            if (data == null)
                return;
            // The "replyContent" extra is treated as an error message, so a non-empty value leads
            // to the reply_fail toast.
            bundles = data.getExtras();
            String errMsg = bundles.getString(
                    "replyContent");
            showReplyError(errMsg);
            break;
        }
        // Runs for every request code that gets past the null-data checks, including ones not
        // handled above.
        super.onActivityResult(requestCode, resultCode, data);
        dismissProgressDialog();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        refreshList();
    }

    @Override
    protected void onStop()
    {
        mPDynamic.cancelRequests(); // 停止接受网络请求数据
        super.onStop();
    }

    @Override
    protected void goBack()
    {
        // The presenter is released and the list redrawn, and then a RefreshRunnable is posted to
        // run 300 ms later before the base class handles the back action.
        mPDynamic.release();
        refreshList();
        new Handler().postDelayed(new RefreshRunnable(this),
                300);
        super.goBack();
    }
}
