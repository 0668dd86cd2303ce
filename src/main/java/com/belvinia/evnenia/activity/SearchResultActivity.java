/*
 * Shows one type of search result in a list that supports pull-to-refresh, paging and an optional
 * hot-only filter. The launching intent supplies the first page as result, words, page, type and
 * count. onCreate builds a type-specific adapter and copies that context into a SearchPresenter,
 * so later requests continue from it. Every new search, refresh, filter toggle or page load goes
 * through the presenter, which reports back through onSearchSuccess or onSearchFailed. Those
 * methods stop the refresh and load-more indicators, dismiss the loading dialog and refill the
 * adapter from the presenter's list for the current type.
 */
package com.belvinia.evnenia.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.adapter.LoadMoreAdapter;
import com.belvinia.evnenia.common.ActivityResultHolder;
import com.belvinia.evnenia.entity.SearchResult;
import com.belvinia.evnenia.search.SearchAdapterFactory;
import com.belvinia.evnenia.search.SearchPresenter;
import com.belvinia.evnenia.search.SearchResultAdapter;
import com.belvinia.evnenia.search.SearchResultView;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.SearchView;
import com.belvinia.evnenia.view.decoration.RecyclerDivider;
import com.belvinia.evnenia.view.customfont.TextView;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener, SearchResultView, SearchView.SearchViewListener {


    private CTSwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private SearchView searchView;
    /**
     * Values read from the launching intent in onCreate. The type also selects the adapter and
     * which result list is shown.
     */
    SearchResult searchResult;
    String words;
    String type;
    int page;
    int count;
    private SearchResultAdapter resultAdapter;
    private TextView countView;
    private TextView hotOnlyView;//热度
    /**
     * When true, searches pass the "HOT" filter; otherwise they pass null.
     */
    boolean hotOnly;
    private SearchPresenter presenter;

    /**
     * 初始化布局
     */
    private void initViews() {
	swipeRefresh = (CTSwipeRefreshLayout) findViewById(R.id.ct_swipe_refresh);
	recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
	
	searchView = (SearchView) findViewById(R.id.main_search_layout);
	searchView.hideSuggestions();
	searchView.setSearchViewListener(this);

	layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
	recyclerView.setLayoutManager(layoutManager);
	recyclerView.setHasFixedSize(true); // 设置固定大小

	// A 2 by 4 bitmap built from this pixel array is used as the divider drawable, 1 dp thick.
	int[] colors = { 0xffe3e3e3, 0xffe3e3e3, 0xffe3e3e3, 0xffe3e3e3, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE };
	Bitmap bm = Bitmap.createBitmap(colors, 2, 4, Bitmap.Config.RGB_565);
	recyclerView.addItemDecoration(new RecyclerDivider.Builder(this).setDrawable(new BitmapDrawable(getResources(), bm)).setSize(UiUtils.dpToPx(this, 1)).build());
	
	// Tells the adapter whether the list is moving. Any state other than idle, such as dragging or
	// settling, sets scrolling to true.
	recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

	    @Override
	    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			switch (newState) {
			case RecyclerView.SCROLL_STATE_IDLE:
				resultAdapter.setScrolling(false);
				break;
			default:
				resultAdapter.setScrolling(true);
				break;
			}
			super.onScrollStateChanged(recyclerView, newState);
	    }

	    @Override
	    public void onScrolled(RecyclerView view, int dx, int dy) {
		super.onScrolled(view, dx, dy);
	    }
	});
	
	swipeRefresh.setOnRefreshListener(refreshListener);
	
	countView = (TextView) findViewById(R.id.count);
	hotOnlyView = (TextView) findViewById(R.id.see_hot_only);
    }

    /**
     * Pull-to-refresh repeats the current words and type with the current hot filter.
     */
    CTSwipeRefreshLayout.OnRefreshListener refreshListener = new CTSwipeRefreshLayout.OnRefreshListener() {

	@Override
	public void onRefresh() {
	    presenter.search(words, type, hotOnly ? "HOT" : null);
	}
    };

    /**
     * The count text is the number followed directly by the unit, with no space between them. The
     * hot-only button is shown and clickable only for types the presenter reports as having a hot
     * filter.
     */
    private void updateCountText() {
    	int lastCount = presenter.getCount(type);
	String countText = lastCount + presenter.getCountUnit(type);
	countView.setText(countText);
	if (presenter.hasHotFilter(type)) {// 热度
	    hotOnlyView.setVisibility(View.VISIBLE);
	    hotOnlyView.setOnClickListener(this);
	} else {
		hotOnlyView.setVisibility(View.GONE);
	    hotOnlyView.setOnClickListener(null);
	}
    }

    /**
     * Paging is delegated to the presenter. Its reply arrives in onSearchSuccess with a page above
     * 1.
     */
    private LoadMoreAdapter.LoadMoreListener loadMoreListener = new LoadMoreAdapter.LoadMoreListener() {

	@Override
	public void onLoadMore() {
		presenter.loadMore();
	}
    };
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void toggleHotOnly() {
	if (hotOnly) {
	    hotOnly = false;
		hotOnlyView.setBackground(getResources().getDrawable(R.drawable.edge_light_font_background));
	    hotOnlyView.setTextColor(getResources().getColor(R.color.del_color));
	} else {
	    hotOnly = true;

	    hotOnlyView.setBackground(getResources().getDrawable(R.drawable.edge_light_back_background));
	    hotOnlyView.setTextColor(getResources().getColor(R.color.white));
	}
    }
    @SuppressWarnings("deprecation")
    public void requestSearch() {
	showLoadingDialog();
	presenter.search(words, type, hotOnly ? "HOT" : null);
    }

	@Override
	public void onTextChanged(String text) {

	}

	@Override
	public void onSearch(String text) {

		showLoadingDialog();
		presenter.search(text, type);
	}

	@Override
	public void onSuggestionClick(String text) {

	}

	@Override
    public void onSearchSuccess(SearchPresenter presenter) {
				if(swipeRefresh.isRefreshing()){
			swipeRefresh.stopRefresh();
		}
	if (presenter.getPage() > 1 && resultAdapter != null) {
	    resultAdapter.stopLoadMore();
	}

	dismissLoadingDialog();
	this.presenter = presenter;
	// 刷新adapter
	int lastCount = presenter.getCount(type);
	String countText = lastCount + presenter.getCountUnit(type);
	countView.setText(countText);
	if (resultAdapter != null) {
	    resultAdapter.setData(presenter.getResult().getTypeList(type));
	    resultAdapter.notifyLoadComplete();
	}
    }

    @Override
    public void onSearchFailed(int code, String msg) {
	if (swipeRefresh.isRefreshing()) {
	    swipeRefresh.stopRefresh();
	}

	if (resultAdapter != null) {
	    resultAdapter.stopLoadMore();
	}
	dismissLoadingDialog();
	ToastUtils.show(this, msg);
    }
    @SuppressWarnings("deprecation")
    @Override
    protected void applyStatusBarTint(FrameLayout parent, int insetTop) {
		super.applyStatusBarTint(parent, insetTop);
		View statusBar = findViewById(R.id.status_bar_main);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
		params.height += insetTop;
		statusBar.setPadding(statusBar.getPaddingLeft(), statusBar.getPaddingTop() + insetTop, statusBar.getPaddingRight(), statusBar.getPaddingBottom());
	statusBar.setLayoutParams(params);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statusBarTint = true;
		setContentView(R.layout.activity_search_result);

		presenter = new SearchPresenter(this);

		presenter.attachView(this);
		initViews();

		searchResult = (SearchResult) getIntent().getSerializableExtra("result");
		words = getIntent().getStringExtra("words");
		page = getIntent().getIntExtra("page", 1);
		type = getIntent().getStringExtra("type");
		count = getIntent().getIntExtra("count", 0);

		// Without a type no adapter is created and the list stays empty. When the intent carried
		// both a result and words, the presenter is seeded with the words, page, type, count and
		// that type's list, so refresh and load-more continue from the first page shown.
		if (!TextUtils.isEmpty(type)) {
			resultAdapter = new SearchAdapterFactory(this, recyclerView).create(type);
			recyclerView.setAdapter(resultAdapter);
			resultAdapter.setLoadMoreListener(loadMoreListener);
					if (searchResult != null && !TextUtils.isEmpty(words)) {// 第一次加载数据
						searchView.setTextNoShowList(words);
						// 恢复上下文
						presenter.setWords(words);
						presenter.setPage(page);
						presenter.setType(type);
						presenter.setCount(count);
						presenter.getResult().setTypeList(type, searchResult.getTypeList(type));

						// 渲染数据
						resultAdapter.setData(searchResult.getTypeList(type));
						resultAdapter.notifyDataSetChanged();
					}
		}

		updateCountText();
	}


	@Override
	public void onClick(View v) {
		if (v.equals(hotOnlyView)) {
			toggleHotOnly();
			requestSearch(); // 搜索
		}

	}

	@Override
	public void onBackPressed() {
		if (searchView.isSuggestionsShown()) {
			searchView.hideSuggestions();
		} else {
			finish();
		}
	}
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    dismissLoadingDialog();
	    if (ActivityResultHolder.listener != null && ActivityResultHolder.enabled && data != null) {
		ActivityResultHolder.listener.onActivityResult(requestCode, resultCode, data);
	    }
	}
}
