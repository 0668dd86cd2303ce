/*
 * Shows a searchable list of phone area codes grouped by letter and returns the one tapped.
 * loadAreaCodes parses a JSON asset once into a static map of sorted group keys to PhoneArea
 * lists. buildItems flattens that map into allItems and visibleItems, putting each key as a header
 * row before its areas, and records header positions in letterIndex. The adapter draws
 * visibleItems, which filterItems replaces on each search keystroke. The scroll listener keeps a
 * floating group label in step with the top row and pushes it up as the next group arrives, while
 * the side LetterView scrolls to a group through positionOf; a tapped area is returned under the
 * "area" extra with RESULT_OK.
 */
package com.belvinia.evnenia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.PhoneArea;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.SimpleTextWatcher;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.view.LetterView;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.customfont.CTTextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机区号列表：字母分组 + 悬浮字母头 + 右侧字母索引
 */
public class PhoneAreaCodeActivity extends BaseActivity {

    private TitleView titleView;
    private ListView listView;
    private EditText searchEdit;
    private View headerDivider;
    private Button clearButton;
    private CTTextView stickyLetter;
    private LetterView letterView;
    private CTTextView letterHint;

    /**
     * Flattened rows in group order: each group key String followed by its PhoneArea entries. It
     * is filled once in buildItems, never changed afterwards, and is the source every filter
     * starts from.
     */
    private ArrayList<Object> allItems = new ArrayList<>();
    /**
     * Rows the adapter shows; filterItems replaces this reference rather than editing the list.
     */
    private ArrayList<Object> visibleItems = new ArrayList<>();
    /**
     * Maps an upper-cased group key to its row position in the unfiltered list, not counting the
     * search header; positionOf uses it only while the search box is empty.
     */
    private HashMap<String, Integer> letterIndex = new HashMap<>();

    /**
     * Static, so the parsed data outlives the activity and is shared by every instance and every
     * caller of loadAreaCodes in the process.
     */
    private static LinkedHashMap areaCache = new LinkedHashMap<String, ArrayList<PhoneArea>>();

    /**
     * 从 assets 读取区号数据，按分组 key 排序后缓存
     */
    public static LinkedHashMap loadAreaCodes(Context context) {
        // Loads only while the cache is empty, so a failed or empty load is tried again on the
        // next call; groups put before an exception stay cached, and a non-empty cache is never
        // reloaded.
        if (areaCache.size() <= 0) {
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open("json/area_code.json");
                JSONObject json = StringUtils.readJsonObject(inputStream);
                if (json != null) {
                    Iterator<String> it = json.keys();
                    //取出所有key值
                    ArrayList<String> keyList = new ArrayList<>();
                    if (it != null) {
                        while (it.hasNext()) {
                            String key = it.next();
                            //跳过空 key
                            if (!StringUtils.isNotEmpty(key)) {
                                continue;
                            }
                            keyList.add(key);
                        }
                    }

                    //对key值排序
                    Collections.sort(keyList);
                    // Keys are sorted in natural String order before insertion, so the
                    // LinkedHashMap iterates groups alphabetically whatever order the JSON object
                    // gave; upper-case keys sort before lower-case ones, e.g. "B" before "a".
                    for (String key : keyList) {
                        // getJSONArray throws when the value is missing or not an array, which
                        // ends the whole load in the catch below and skips all later keys.
                        JSONArray areas = json.getJSONArray(key);
                        // Groups with no entries are left out, so no header appears without rows
                        // under it.
                        if (areas == null || areas.length() <= 0) {
                            continue;
                        }
                        ArrayList<PhoneArea> list = new ArrayList<>();
                        for (int i = 0; i < areas.length(); i++) {
                            JSONObject item = areas.optJSONObject(i);
                            PhoneArea area = new PhoneArea();
                            area.parseJson(item);
                            list.add(area);
                        }
                        areaCache.put(key, list);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Returns the shared map itself, so a caller that modifies it changes the cache for
        // everyone.
        return areaCache;

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_area_code);
        buildItems();
        initViews();
    }

    private void buildItems() {
        // Unchecked conversion of the raw map; the loader only puts String keys and
        // ArrayList<PhoneArea> values into it.
        LinkedHashMap<String, ArrayList<PhoneArea>> areas = loadAreaCodes(PhoneAreaCodeActivity.this);
        if (areas == null || areas.size() <= 0) {
            return;
        }

        // index tracks each row's position: a header takes one slot and so does every area.
        // Example: group A with two areas and group B with one gives A at 0, its areas at 1 and 2,
        // B at 3 and its area at 4.
        int index = 0;
        for (String key : areas.keySet()) {
            allItems.add(key);
            visibleItems.add(key);
            // Stored upper-cased so lookups built from the upper-case letters array match keys of
            // either case.
            letterIndex.put(key.toUpperCase(Locale.ROOT), index);
            index++;

            ArrayList<PhoneArea> list = areas.get(key);
            if (list != null) {
                for (PhoneArea area : list) {
                    index++;
                    allItems.add(area);
                    visibleItems.add(area);
                }
            }
        }

    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.getLeftImg().setOnClickListener(v -> finish());
        stickyLetter = (CTTextView) findViewById(R.id.sticky_letter);
        listView = (ListView) findViewById(R.id.listview);
        // The search bar becomes a list header, so ListView positions run one ahead of adapter
        // positions; the scroll and letter handlers below subtract or add that one.
        View headView = getLayoutInflater().inflate(R.layout.head_search, null);

        searchEdit = (EditText) headView.findViewById(R.id.search_content);
        clearButton = (Button) headView.findViewById(R.id.clear_content_button);
        // The clear button and divider start hidden, and nothing in this activity shows them.
        clearButton.setVisibility(View.GONE);
        headerDivider = headView.findViewById(R.id.header_devider);
        headerDivider.setVisibility(View.GONE);

        // The header is added before setAdapter, the order older ListView versions require for
        // header views.
        listView.addHeaderView(headView);
        listView.setAdapter(adapter);
        listView.setCacheColorHint(Color.TRANSPARENT);

        searchEdit.setHint(R.string.search_phone_area_code);
        searchEdit.setHintTextColor(0xff949498);
        searchEdit.setTextSize(13);
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every keystroke rebuilds visibleItems from allItems, then notifies the adapter
                // so the list redraws.
                filterItems(s.toString());
                adapter.notifyDataSetChanged();

            }
        });

        letterView = (LetterView) findViewById(R.id.letter_view);
        letterHint = (CTTextView) findViewById(R.id.letter_hint);
        letterView.setOnLetterSelectListener(new LetterView.OnLetterSelectListener() {
            @Override
            public void onLetterSelected(int index) {
                // index is the position LetterView reports in the letters array.
                String letter = letters[index];
                letterHint.setText(letter);
                letterHint.setVisibility(View.VISIBLE);
                stickyLetter.setText(letter);
                // Positions come from letterIndex while the list is unfiltered, otherwise from
                // the filtered list.
                Integer pos = positionOf(letter.toUpperCase(Locale.ROOT));
                // When the chosen letter has no group, the loop walks forward through later
                // letters until one has a position. Past the last letter pos stays null and the
                // list does not move.
                if (pos == null) {
                    index += 1;
                    while (pos == null && index < letters.length) {
                        pos = positionOf(letters[index].toUpperCase(Locale.ROOT));
                        index += 1;
                    }
                }
                if (pos != null) {
                    // Adds one to skip the search header row.
                    listView.setSelection(pos + 1);
                }
            }

            @Override
            public void onLetterReleased() {
                letterHint.setVisibility(View.GONE);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Converts the ListView position to an adapter position. While the search header
                // is still visible, first is negative and the label is slid up by 21.5 dp, the
                // height of a group header row, which hides it.
                int first = firstVisibleItem - 1;
                if (first < 0) {
                    stickyLetter.setTranslationY(UiUtils.dpToPx(PhoneAreaCodeActivity.this, -21.5f));
                    return;
                }
                // Rows are CTTextView instances, so any other view at the top leaves the sticky
                // label unchanged.
                View header = view.getChildAt(0);
                if (header == null || !(header instanceof CTTextView)) {
                    return;
                }
                // The sticky label shows the group of the top visible row.
                String topLetter = letterOf(adapter.getItem(first));
                stickyLetter.setText(topLetter);
                // Adapter position firstVisibleItem is the row just below the top one; getItem
                // returns null past the end of the list.
                Object nextItem = adapter.getItem(firstVisibleItem);
                // Reset first, so the label sits in place unless the next row starts a new group.
                stickyLetter.setTranslationY(0);
                if (nextItem != null && !letterOf(nextItem).equalsIgnoreCase(topLetter)) {
                    // 下一组开始，悬浮被顶起
                    View nextView = view.getChildAt(1);
                    // The label moves up by exactly the overlap: with a 60 px label and the next
                    // row's top at 40 px, translationY becomes -20 px; once that top reaches the
                    // label height it stays at 0.
                    if (nextView.getTop() < stickyLetter.getHeight()) {
                        stickyLetter.setTranslationY(-(stickyLetter.getHeight() - nextView.getTop()));
                    }
                }

            }
        });
    }

    /**
     * Returns the adapter position of the first row in the given group, or null. Unfiltered, it
     * reads letterIndex; while a search is active it scans visibleItems, which then holds only
     * areas, so the result is the first matching area rather than a header.
     */
    private Integer positionOf(String letter) {
        // Tests the search text, not visibleItems, to decide which source applies.
        if (StringUtils.isEmpty(searchEdit.getText().toString())) {
            return letterIndex.get(letter);
        }
        for (int i = 0; i < visibleItems.size(); i++) {
            if (letterOf(visibleItems.get(i)).equals(letter)) {
                return i;
            }
        }
        return null;
    }

    /**
     * A header String gives itself upper-cased and a PhoneArea gives the first character of its
     * letter upper-cased; anything else, including null, gives an empty string. An area whose
     * letter is empty makes substring throw.
     */
    private String letterOf(Object item) {
        String s = "";
        if (item instanceof String) {
            s = (String) item;
        } else if (item instanceof PhoneArea) {
            s = ((PhoneArea) item).getLetter().substring(0, 1);
        }
        return s.toUpperCase(Locale.ROOT);
    }

    /**
     * Side index entries, read by the position LetterView reports; each is matched against group
     * keys in upper case.
     */
    private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N",
            "P", "R", "S", "T", "W", "X", "Y", "Z",};

    /**
     * With an empty filter every row is kept, headers included. Otherwise only areas whose name,
     * pinyin or letter starts with the lower-cased filter are kept, and group headers are dropped.
     * The stored fields are compared as they are, so typing "Be" searches for "be" and only
     * matches values that start that way in lower case.
     */
    protected void filterItems(String filter) {
        ArrayList<Object> filtered = new ArrayList<>();
        for (Object item : allItems) {
            if (StringUtils.isEmpty(filter)) {
                filtered.add(item);
            } else if (item instanceof PhoneArea) {
                PhoneArea area = (PhoneArea) item;
                String f = filter.toLowerCase(Locale.ROOT);
                if (area.getName().startsWith(f) || area.getPinyin().startsWith(f) || area.getLetter().startsWith(f)) {
                    filtered.add(area);
                }
            }
        }

        // Swaps the list reference; allItems is never altered.
        visibleItems = filtered;
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return visibleItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for positions at or past the end, e.g. count 5 and position 5; the
            // scroll listener relies on this for the row below the last one.
            if (getCount() >= position + 1) {
                return visibleItems.get(position);
            }
            return null;

        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        // Only area rows are clickable; group header strings are disabled.
        @Override
        public boolean isEnabled(int position) {
            Object item = getItem(position);
            if (item instanceof PhoneArea) {
                return true;
            }
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);
            if (item == null) {
                return null;
            }
            CTTextView textView = null;
            View view = null;
            // A recycled view is cast back to CTTextView, which holds because every row this
            // adapter creates is one.
            if (convertView == null) {
                textView = new CTTextView(PhoneAreaCodeActivity.this);
                view = textView;
            } else {
                textView = (CTTextView) convertView;
                view = convertView;
            }

            AbsListView.LayoutParams paramTextView;
            // Area rows are 43.5 dp with the item background. Header rows are 21.5 dp, the same
            // value the scroll listener uses to hide the sticky label.
            if (isEnabled(position)) {
                paramTextView = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        UiUtils.dpToPx(PhoneAreaCodeActivity.this, 43.5f));
                textView.setBackgroundResource(R.drawable.list_item_bg);
            } else {
                paramTextView = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        UiUtils.dpToPx(PhoneAreaCodeActivity.this, 21.5f));
                textView.setBackgroundResource(R.drawable.list_bg_without_divider);
            }
            int padding = UiUtils.dpToPx(PhoneAreaCodeActivity.this, 16f);
            textView.setPadding(padding, 0, padding, 0);
            textView.setTextColor(getResources().getColor(R.color.font_color_book));
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setLayoutParams(paramTextView);
            String text = "";
            if (item instanceof String) {
                text = ((String) item).toUpperCase(Locale.ROOT);
                // Clears any listener left on a recycled view that last showed an area.
                view.setOnClickListener(null);
            } else if (item instanceof PhoneArea) {
                PhoneArea area = (PhoneArea) item;
                // Shows the name, two spaces, then the code in parentheses.
                text = area.getName() + "  (" + area.getCode() + ")";
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Returns the tapped area under the "area" extra with RESULT_OK; the entry
                        // is read from visibleItems at the moment of the click.
                        intent.putExtra("area", (PhoneArea) visibleItems.get(position));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
            textView.setText(text);
            return view;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics resume here is paired with the pause call in onPause.
        AnalyticsUtils.Instance.onActivityResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtils.Instance.onActivityPause(this);
    }
}
