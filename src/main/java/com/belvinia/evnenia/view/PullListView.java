package com.belvinia.evnenia.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinia.evnenia.R;

/**
 * The inner list of PullRefreshListView and PullDownListView. loadMoreState: 1 ready to load
 * more at the bottom, 2 loading, 3 off. New data from the adapter ends a load.
 */
public class PullListView extends ListView {
	PullRefreshListView refreshOwner;
	PullDownListView downOwner;
	public int loadMoreState = 1;
	private View footerView;
	private ListCallback listCallback;
	private ListAdapter observedAdapter;
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (loadMoreState == 2) {
				loadMoreState = 1;
				updateLoadMoreState();
			}
		}
	};

	public PullListView(PullRefreshListView owner, Context context) {
		super(context);
		refreshOwner = owner;
		initFooter(context);
	}

	public PullListView(PullDownListView owner, Context context) {
		super(context);
		downOwner = owner;
	}

	private void initFooter(Context context) {
		footerView = LayoutInflater.from(context).inflate(R.layout.layout_load_more, this, false);
		((TextView) footerView.findViewById(R.id.text)).setText(R.string.dialog_loading_str);
		addFooterView(footerView, null, false);
		updateLoadMoreState();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataObserver);
		}
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		super.setAdapter(adapter);
	}

	/** Shows the footer only while a load is running. */
	public final void updateLoadMoreState() {
		if (footerView != null) {
			footerView.setVisibility(loadMoreState == 2 ? View.VISIBLE : View.GONE);
		}
	}

	/** Called when the list is scrolled to its last row: starts a load if one may start. */
	final void onReachBottom() {
		if (loadMoreState == 1 && refreshOwner != null && refreshOwner.stateListener != null) {
			loadMoreState = 2;
			updateLoadMoreState();
			refreshOwner.stateListener.onLoadMore();
		}
	}

	public final void setListCallback(ListCallback cb) {
		listCallback = cb;
	}

	public final ListCallback getListCallback() {
		return listCallback;
	}

	/** True when the first row is shown at the top (or the list is empty). */
	public final boolean isAtTop() {
		if (getChildCount() == 0) {
			return true;
		}
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
	}
}
