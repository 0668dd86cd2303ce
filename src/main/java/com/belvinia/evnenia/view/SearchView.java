package com.belvinia.evnenia.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvinia.evnenia.activity.search.SearchKeywordManager;
import com.belvinia.evnenia.entity.SearchKeywordResult;

import java.util.ArrayList;
import java.util.List;

import app.search.history.SearchKeywordListener;

/**
 * Search bar: an input with a clear button, a cancel button, and under them a list of keyword
 * suggestions fetched from the server while the user types. The search key and a tap on a
 * suggestion report the keyword to the listener.
 */
public class SearchView extends LinearLayout {

    /** Listener of the search screens. */
    public interface SearchListener {
        /** A keyword was chosen: typed and confirmed, or tapped in the suggestions. */
        void onItemSelected(String keyword);

        /** The search key was pressed; searchType is the type given to setType. */
        void onSearch(int searchType, String text);

        /** The cancel button was pressed. */
        void onCancel();
    }

    /** Listener of the older result screens. */
    public interface SearchViewListener {
        void onTextChanged(String text);

        void onSearch(String text);

        void onSuggestionClick(String text);
    }

    public final EditText searchInput;
    /** The same view as searchInput. */
    public final EditText editText;
    private final ImageView clearButton;
    private final TextView cancelButton;
    private final ListView suggestionList;
    private final List<String> suggestions = new ArrayList<>();
    private final ArrayAdapter<String> suggestionAdapter;

    private SearchKeywordManager keywordManager;
    private SearchListener searchListener;
    private SearchViewListener searchViewListener;
    private String type = "0";
    private boolean suppressSuggestions;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        int pad = dp(8);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad / 2, pad, pad / 2);

        searchInput = new com.belvinia.evnenia.view.customfont.EditText(context, null);
        editText = searchInput;
        searchInput.setSingleLine(true);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        bar.addView(searchInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setVisibility(GONE);
        bar.addView(clearButton, new LayoutParams(dp(32), dp(32)));

        cancelButton = new TextView(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setPadding(pad, pad, 0, pad);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        bar.addView(cancelButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        suggestionList = new ListView(context);
        suggestionAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, suggestions);
        suggestionList.setAdapter(suggestionAdapter);
        suggestionList.setVisibility(GONE);
        addView(suggestionList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged(s.toString());
            }
        });
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                submit(getText());
                return true;
            }
            return false;
        });
        clearButton.setOnClickListener(v -> searchInput.setText(""));
        cancelButton.setOnClickListener(v -> {
            hideKeyboard();
            hideList();
            if (searchListener != null) {
                searchListener.onCancel();
            }
        });
        suggestionList.setOnItemClickListener((parent, view, position, id) -> {
            String keyword = suggestions.get(position);
            setTextNoShowList(keyword);
            hideKeyboard();
            if (searchListener != null) {
                searchListener.onItemSelected(keyword);
            }
            if (searchViewListener != null) {
                searchViewListener.onSuggestionClick(keyword);
            }
        });
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setSearchViewListener(SearchListener listener) {
        searchListener = listener;
    }

    public void setSearchViewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    /** Search type reported with onSearch, e.g. "1" for links and "5" for topics. */
    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return searchInput.getText() == null ? "" : searchInput.getText().toString().trim();
    }

    /** Puts text in the input without fetching suggestions for it. */
    public void setTextNoShowList(String text) {
        suppressSuggestions = true;
        searchInput.setText(text);
        if (text != null) {
            searchInput.setSelection(searchInput.getText().length());
        }
        suppressSuggestions = false;
        hideList();
    }

    public boolean isListShown() {
        return suggestionList.getVisibility() == VISIBLE;
    }

    public boolean isSuggestionsShown() {
        return isListShown();
    }

    public void hideList() {
        suggestionList.setVisibility(GONE);
    }

    public void hideSuggestions() {
        hideList();
    }

    public void hideResults() {
        hideList();
    }

    /** Background of the whole bar, e.g. a topic's image colour. */
    public void setBgColor(int color) {
        setBackgroundColor(color);
    }

    private void submit(String text) {
        hideList();
        hideKeyboard();
        if (searchListener != null) {
            int searchType = 0;
            try {
                searchType = Integer.parseInt(type);
            } catch (NumberFormatException ignored) {
                // a non-numeric type is reported as 0
            }
            searchListener.onSearch(searchType, text);
            searchListener.onItemSelected(text);
        }
        if (searchViewListener != null) {
            searchViewListener.onSearch(text);
        }
    }

    private void onInputChanged(String text) {
        clearButton.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        if (searchViewListener != null) {
            searchViewListener.onTextChanged(text);
        }
        if (suppressSuggestions) {
            return;
        }
        String keyword = text.trim();
        if (keyword.isEmpty()) {
            suggestions.clear();
            suggestionAdapter.notifyDataSetChanged();
            hideList();
            return;
        }
        if (keywordManager == null) {
            keywordManager = new SearchKeywordManager(getContext());
            keywordManager.setResultCallBack(keywordListener);
        }
        keywordManager.search(keyword, false);
    }

    private final SearchKeywordListener keywordListener = new SearchKeywordListener() {
        @Override
        public void onResult(SearchKeywordResult result) {
            // Replies to an older query than the one in the input are dropped.
            if (keywordManager == null || !TextUtils.equals(keywordManager.getWords(), getText())) {
                return;
            }
            suggestions.clear();
            if (result.getTextListList() != null) {
                suggestions.addAll(result.getTextListList());
            }
            suggestionAdapter.notifyDataSetChanged();
            suggestionList.setVisibility(suggestions.isEmpty() || !searchInput.hasFocus() ? GONE : VISIBLE);
        }

        @Override
        public void onError(int code, String msg) {
            hideList();
        }
    };

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }
}
