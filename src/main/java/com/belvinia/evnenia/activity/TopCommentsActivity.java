/*
 * Lists top comments with pull-to-refresh, showing a cached list first and then fetching from
 * CommentRequest under action code 4. A successful fetch replaces the list but keeps each
 * comment's local vote state wherever an equal comment was already shown. The list is written to
 * the "top_comm" cache in onStop. Vote changes returned from a launched screen are applied to the
 * matching entry in place.
 */
package com.belvinia.evnenia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.TopCommentAdapter;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.api.CommentRequest;
import com.belvinia.evnenia.entity.TopComment;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.decoration.RecyclerDivider;

import java.util.ArrayList;

public class TopCommentsActivity extends BaseActivity {
    
    private CTSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    TopCommentAdapter commentAdapter;

    /**
     * The list handed to the adapter in initViews. It is changed in place (clear, addAll and field
     * updates), and the adapter is then notified.
     */
    private ArrayList<TopComment> comments = new ArrayList<TopComment>();
    private CommentRequest commentsPresenter = new CommentRequest(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	statusBarTint = true;
	setContentView(R.layout.top_comments);
	commentsPresenter.setCallback(commentsListener);
	initViews();
    }

    private ApiCallback commentsListener = new ApiCallback() {

	@SuppressWarnings("unchecked")
	@Override
	public <T> void onSuccess(int currentAction, ApiResult<T> result) {
	    ArrayList<T> list = result.getList();
	    if(list != null) {
			switch (currentAction) {
			case 4:
				// Comments are matched with contains and indexOf, so by equals. An entry already
				// shown keeps its local vote state; for example, a comment the user voted on
				// before refreshing stays voted.
				for (TopComment entry : (ArrayList<TopComment>) list) {
					if(comments.contains(entry)) {
						entry.setVoteState(comments.get(comments.indexOf(entry)).getLocalVoteState());
					}
				}
				comments.clear();
				comments.addAll((ArrayList<TopComment>) list);
				refreshAdapter();
				refreshLayout.stopRefresh();
				break;
			}
	    }
	}

	@Override
	public <T> void onFailure(int currentAction, ApiResult<T> result) {
		// handleSpecialCode gets the code first; otherwise a toast formats the server message into
		// the failure text. The refresh spinner is stopped for action 4 either way.
		int code = result.getCode();
		if (!handleSpecialCode(TopCommentsActivity.this, code)) {
			ToastUtils.show(TopCommentsActivity.this, R.string.toast_link_get_new_fail, result.getMessage());
		}
		switch (currentAction) {
		case 4:
			refreshLayout.stopRefresh();
			break;
		}
	}
    };

    /**
     * 初始化视图
     */
    private void initViews() {
	refreshLayout = (CTSwipeRefreshLayout) findViewById(R.id.ct_swipe_refresh);
	recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

	commentAdapter = new TopCommentAdapter(this);
	commentAdapter.setData(comments);

	layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
	recyclerView.setLayoutManager(layoutManager);
	// A 2 by 4 bitmap built from this pixel array is used as the divider drawable, 1 dp thick.
	int[] colors = { 0xffe3e3e3, 0xffe3e3e3, 0xffe3e3e3, 0xffe3e3e3, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE };
	Bitmap bm = Bitmap.createBitmap(colors, 2, 4, Bitmap.Config.RGB_565);
	recyclerView.addItemDecoration(new RecyclerDivider.Builder(activity).setDrawable(new BitmapDrawable(getResources(), bm)).setSize(UiUtils.dpToPxWithApp(1f)).build());
	recyclerView.setAdapter(commentAdapter);
	refreshLayout.setOnRefreshListener(new CTSwipeRefreshLayout.OnRefreshListener() {

	    @Override
	    public void onRefresh() {
			commentsPresenter.request(4);
	    }
	});
    }

    private void refreshAdapter() {
	if (commentAdapter != null) {
	    commentAdapter.notifyDataSetChanged();
	}
    }
    @SuppressWarnings("deprecation")
    @Override
    protected void applyStatusBarTint(FrameLayout parent, int insetTop) {
		super.applyStatusBarTint(parent, insetTop);
		View title = findViewById(R.id.title_bar);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
		params.height += insetTop;
		title.setPadding(title.getPaddingLeft(), title.getPaddingTop() + insetTop, title.getPaddingRight(), title.getPaddingBottom());
		title.setLayoutParams(params);
    }

    @Override
    protected void onFirstFocus() {
	commentsPresenter.loadCache(comments, "top_comm");
	refreshAdapter();
	new Handler().postDelayed(new Runnable() {

	    @Override
	    public void run() {
		refreshLayout.startRefresh();
	    }
	}, 300);
	super.onFirstFocus();
    }

    @Override
    protected void onRestart() {
	// Redraws on return, since vote changes may have been applied while the activity was stopped.
	refreshAdapter();
	super.onRestart();
    }

    @Override
    protected void onStop() {
	// Saves the current list under the same key that onFirstFocus reads.
	commentsPresenter.saveCache(comments, "top_comm", 25);
	super.onStop();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if(data != null) {
				TopComment com = data.getParcelableExtra("hotComment");
				if (com != null && comments !=  null) {
					int index = comments.indexOf(com);
					if(index >= 0) {
						TopComment comment = comments.get(index);
						comment.setVoteCount(com.getVoteCount());// 点赞数
						comment.setVoteState(com.getVoteState());// 点赞状态
						refreshAdapter();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
    }

}
