/*
 * Edits a new survey: a title field, a single or multiple choice toggle stored as "1" or "2", and
 * a list of numbered option rows kept in items. The list starts with one blank option, and
 * pressing the editor action in a filled last row appends a new blank row, up to nine rows. Row
 * text is copied into items only on an editor action, in saveItems or in getSurveyItems; each of
 * these reads the EditText of attached RecyclerView children. autoFocus decides whether binding a
 * blank row pulls focus into it.
 */
package com.belvinia.evnenia.view.section;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.SurveyItem;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.view.SPEditText;

import java.util.ArrayList;
import java.util.List;

public class SectionSurveyView extends LinearLayout {


    private SPEditText titleEdit;
    private RecyclerView itemList;
    private RadioGroup typeGroup;
    private RadioButton singleRadio;
    private RadioButton multiRadio;

    private EditItemAdapter adapter;
    /**
     * Option rows in display order; each SurveyItem's number is its position plus one.
     */
    private List<SurveyItem> items = new ArrayList<>();
    private Context context;
    /**
     * Defaults to single choice until the radio group reports a change.
     */
    private String surveyType = "1";
    public boolean autoFocus;




    public SectionSurveyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context ctx) {
        this.context = ctx;
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View root = inflater.inflate(R.layout.layout_section_survey, this, true);
        titleEdit = (SPEditText) root.findViewById(R.id.title);
        singleRadio = (RadioButton) root.findViewById(R.id.single_select);
        multiRadio = (RadioButton) root.findViewById(R.id.multi_select);
        itemList = (RecyclerView) root.findViewById(R.id.item_list);
        typeGroup = (RadioGroup) root.findViewById(R.id.radio_group);


        itemList.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false));
        // Only the two radio ids change the type; any other id leaves it unchanged.
        typeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.single_select:
                    surveyType = "1";
                    break;
                case R.id.multi_select:
                    surveyType = "2";
                    break;
            }
        });

        // The title's editor action moves focus to the first row's field; this relies on the first
        // row being attached as child 0.
        titleEdit.setOnEditorActionListener((v, actionId, event) -> {
            EditItemAdapter.EditItemHolder editItemHolder =
                    (EditItemAdapter.EditItemHolder) itemList.getChildViewHolder(
                            itemList.getChildAt(0));
            editItemHolder.nameEdit.requestFocus();

            autoFocus = true;
            return true;
        });

        // Seed row numbered 1 with no text, so the list is never empty at start.
        SurveyItem item = new SurveyItem(1, "");
        items.add(item);
        adapter = new EditItemAdapter();
        itemList.setAdapter(adapter);
    }

    class EditItemAdapter extends RecyclerView.Adapter {
        @Override
        public EditItemAdapter.EditItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(context).inflate(R.layout.item_survey, parent, false);
            return new EditItemAdapter.EditItemHolder(root);
        }

        /**
         * Binds a row from items; blank rows show the empty marker and hide the delete icon,
         * filled rows show the reverse.
         */
        public void bindItem(EditItemHolder holder, final int pos) {
            SurveyItem item = items.get(pos);

            if (TextUtils.isEmpty(item.getName())) {
                holder.deleteIcon.setVisibility(View.INVISIBLE);
                holder.emptyMarker.setVisibility(View.VISIBLE);
                holder.nameEdit.setText("");
                holder.checkBox.setChecked(false);
                // Focus is taken only when there is more than one row and autoFocus is on, so the
                // lone seed row does not grab focus on first bind.
                if (items.size() > 1 && autoFocus) {
                    holder.nameEdit.requestFocus();
                }


            } else {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.emptyMarker.setVisibility(View.INVISIBLE);
                holder.checkBox.setChecked(true);
                holder.nameEdit.setText(item.getName());
            }

            // pos is captured at bind time; every change calls notifyDataSetChanged, which rebinds
            // rows so the captured positions stay current.
            holder.deleteIcon.setOnClickListener(v -> removeItem(pos));
            holder.nameEdit.setOnEditorActionListener((v, actionId, event) -> {
                autoFocus = true;
                // A null view or null text is stored as an empty name.
                String value = v == null ? "" : v.getText() == null ? "" : v.getText().toString();
                items.get(pos).setName(value);
                addEmptyItemIfNeeded();
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
            bindItem((EditItemHolder) holder, pos);
        }

        class EditItemHolder extends RecyclerView.ViewHolder {
            private CheckBox checkBox;
            private View emptyMarker;
            private EditText nameEdit;
            private ImageView deleteIcon;

            public EditItemHolder(View itemView) {
                super(itemView);
                this.checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
                this.emptyMarker = itemView.findViewById(R.id.emtpy_marker);
                this.nameEdit = (EditText) itemView.findViewById(R.id.content_edit);
                this.deleteIcon = (ImageView) itemView.findViewById(R.id.delete);
            }
        }
    }


    /**
     * Removes a row and renumbers the rows after it, for example removing position 1 from rows 1,
     * 2 and 3 leaves the old third row renumbered as 2.
     */
    public void removeItem(int pos) {
        items.remove(pos);
        for (int i = pos; i < items.size(); i++) {
            items.set(i, new SurveyItem(i + 1, items.get(i).getName()));
        }
        addEmptyItemIfNeeded();
        adapter.notifyDataSetChanged();
    }


    /**
     * Copies each attached row's text into items, using child index i as item index i, and stops
     * at the first index that has no child view.
     */
    public void saveItems() {
        autoFocus = false;
        for (int i = 0; i < items.size(); i++) {
            if (itemList.getChildAt(i) == null) {
                return;
            }

            EditItemAdapter.EditItemHolder editItemHolder =
                    (EditItemAdapter.EditItemHolder) itemList.getChildViewHolder(
                            itemList.getChildAt(i));

            Editable editable = editItemHolder.nameEdit.getText();
            String name = editable == null ? "" : editable.toString();
            items.get(i).setName(name);
        }

        addEmptyItemIfNeeded();
        adapter.notifyDataSetChanged();
    }


    public List<SurveyItem> getSurveyItems() {
        List<SurveyItem> surveyItems = new ArrayList<SurveyItem>();

        // No rows, or just one blank row, gives an empty result.
        if (items == null || items.size() == 0) return surveyItems;
        if (items.size() == 1 && TextUtils.isEmpty(items.get(0).getName())) return surveyItems;

        // Rows with blank text are skipped; each filled row has its name refreshed from the field
        // and is added to the result.
        for (int i = 0; i < items.size(); i++) {
            if (itemList.getChildAt(i) == null) {
                return surveyItems;
            }

            EditItemAdapter.EditItemHolder editItemHolder = (EditItemAdapter.EditItemHolder) itemList.getChildViewHolder(itemList.getChildAt(i));
            if (editItemHolder == null) continue;
            if (editItemHolder.nameEdit.getText() == null) continue;
            if (TextUtils.isEmpty(editItemHolder.nameEdit.getText().toString())) continue;
            items.get(i).setName(editItemHolder.nameEdit.getText().toString());
            surveyItems.add(items.get(i));
        }


        return surveyItems;
    }

    public String getSurveyTitle() {
        return StringUtils.getTextOrEmpty(titleEdit);
    }

    public String getSurveyType() {
        return surveyType;
    }

    /**
     * Reads the last row: when it has text and there are fewer than 9 rows, a blank row numbered
     * size plus one is added, so with 8 filled rows a ninth blank row is added and with 9 rows
     * nothing is.
     */
    public void addEmptyItemIfNeeded() {
        if (!TextUtils.isEmpty(items.get(items.size() - 1).getName()) && items.size() < 9) {
            SurveyItem item = new SurveyItem(items.size() + 1, "");
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    public void setAutoFocus(boolean focus){
        this.autoFocus = focus;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);


        // Showing the editor puts focus on the title field.
        if (visibility == View.VISIBLE) {
            titleEdit.requestFocus();
        }
    }

    public SectionSurveyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
