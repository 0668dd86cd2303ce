/*
 * Base for search screens. It builds the shared header, filter button, history list and a
 * clear-history footer, and keeps the shown history in one list shared with the suggestion
 * adapter. Subclasses supply refreshResults to reload history and performSearch to run a query.
 * Picking a history item or a suggestion shows the loading dialog and searches; the footer opens a
 * confirm dialog that empties both the store and the list.
 */
package com.belvinia.evnenia.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.search.SearchManager;
import com.belvinia.evnenia.util.TypeUtil;
import com.belvinia.evnenia.util.StatusBarUtil;
import com.belvinia.evnenia.view.SearchView;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.belvinia.evnenia.view.dialog.CheckConfirmDialog;

import app.search.suggest.SuggestionAdapter;

import app.search.history.SearchHistoryManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSearchActivity extends BaseActivity {
	SearchView searchView;
	ListView historyList;
	LinearLayout emptyLayout;
	LinearLayout contentLayout;
	RelativeLayout searchContainer;
	View clearFooter;
	View headerView;
	SuggestionAdapter historyAdapter;
	CTTextView filterButton;

	/**
	 * The filter button's showDialog and onCreateDialog both use this id, so the two must match.
	 */
	int dialogId = 4;
	boolean footerHidden = false;
	TypeUtil.SearchHistoryType historyType;

	/**
	 * The same list object is given to the adapter, so changing it and then calling
	 * notifyDataSetChanged updates the rows.
	 */
	List searchHistory = new ArrayList();
	SearchManager searchManager;
	SearchHistoryManager historyStore;

	public View createFooterView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View footer = inflater.inflate(R.layout.layout_load_more, null);
		TextView text = (CTTextView) footer.findViewById(R.id.text);
		ImageView icon = (ImageView) footer.findViewById(R.id.icon);
		text.setText(getResources().getText(R.string.clear_search_history));
		icon.setImageResource(R.drawable.trash);
		text.setTextColor(getResources().getColor(R.color.gray_speaker_text));
		return footer;
	}

	public void initSearchViews() {
		// headerView, filterButton, searchContainer, contentLayout and historyList must be
		// assigned before this runs.
		historyStore = SearchHistoryManager.getInstance(this);

		StatusBarUtil.setStatusBarPadding(this, headerView);

		Drawable drawable = getResources().getDrawable(R.drawable.arrow_gray);
		// The arrow is drawn 6 px smaller than its natural size in each dimension.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth() - 6, drawable.getIntrinsicHeight() - 6);
		filterButton.setCompoundDrawables(drawable, null, null, null);
		filterButton.setOnClickListener(v -> showDialog(dialogId));


		// Hides the keyboard on touch down and clicks on up. Every event is consumed except on
		// the history list, so the list can still scroll.
		View.OnTouchListener listener = (v, event) -> {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					break;
				case MotionEvent.ACTION_UP:
					v.performClick();
					break;
				default:
					break;
			}
			return v != historyList;
		};

		searchContainer.setOnTouchListener(listener);
		contentLayout.setOnTouchListener(listener);
		historyList.setOnTouchListener(listener);
		// The footer is created here, and refreshHistoryViews and the clear dialog both use it, so
		// this must run before them.
		clearFooter = createFooterView();
		historyList.addFooterView(clearFooter);
	}

	public void setupHistoryAdapter() {
		historyAdapter = new SuggestionAdapter(this, searchHistory, historyItemListener);

		historyList.setAdapter(historyAdapter);
		refreshResults();
	}

	/**
	 * Subclasses reload searchHistory here; setupHistoryAdapter and history removal call it.
	 */
	abstract void refreshResults();

	abstract void performSearch(String pinyin);

	public void refreshHistoryViews() {
		// The empty view follows the list size before any reload below.
		if (searchHistory.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
		if (footerHidden) {
			clearFooter.setVisibility(View.GONE);
		} else {
			// With 13 or more entries, the list is refilled from the store's recent keywords and
			// the clear footer shown. Fewer entries hide the footer, and footerHidden always hides
			// it.
			if (searchHistory.size() >= 13) {
				List recent = new ArrayList(SearchHistoryManager.getInstance(this).getRecentKeywords());
				searchHistory.clear();
				searchHistory.addAll(recent);
				clearFooter.setVisibility(View.VISIBLE);
			} else {
				clearFooter.setVisibility(View.GONE);
			}
		}
		if (historyAdapter != null)
			historyAdapter.notifyDataSetChanged();
	}



	SearchView.SearchListener searchListener = new SearchView.SearchListener() {
		// A suggestion picked in the search view runs the same search path as a history tap.
		@Override
		public void onItemSelected(String keyword) {
			showLoadingDialog();
			performSearch(keyword);
		}

		@Override
		public void onSearch(int searchType, String text) {

		}

		@Override
		public void onCancel() {
			// Cancelling the search view closes the screen.
			finish();
		}

	};

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == dialogId) {
			CheckConfirmDialog dialog = new CheckConfirmDialog(this) {
				@Override
				public void onPositiveClick(CheckConfirmDialog dialog) {
					dialog.cancel();
					// The store and the shown list (the adapter's) are emptied. The footer hides because
					// nothing is left to clear.
					searchHistory.clear();
					SearchHistoryManager.getInstance(BaseSearchActivity.this).clearHistory();
					if (searchHistory.size() == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
					} else {
						emptyLayout.setVisibility(View.GONE);
					}
					clearFooter.setVisibility(View.GONE);
					historyAdapter.notifyDataSetChanged();
				}

				@Override
				public void onNegativeClick(CheckConfirmDialog dialog) {
					dialog.cancel();
				}
			};
			dialog.setTitle(R.string.sure_clear_all_search_history);
			dialog.setPositiveText(R.string.ok);
			dialog.setNegativeText(R.string.cancel);
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	SuggestionAdapter.SuggestionListener historyItemListener = new SuggestionAdapter.SuggestionListener() {
		@Override
		public void onItemClicked(String text) {
			// Removes only that keyword from the store, then lets the subclass reload the list.
			SearchHistoryManager.getInstance(BaseSearchActivity.this).removeKeyword(text);
			refreshResults();
		}

		@Override
		public void onTextClicked(String text) {
			showLoadingDialog();
			// Fills the search box without opening its suggestion list, then searches for the
			// tapped text.
			searchView.setTextNoShowList(text);
			performSearch(text);
		}
	};
}
