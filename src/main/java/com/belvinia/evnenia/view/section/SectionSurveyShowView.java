/*
 * Shows a survey as a list of options, lets the user pick options before voting, and shows vote
 * counts and bars once any option comes in already checked. bindSurvey stores the SurveyVo and
 * sums the option counts into totalCount. It then decides the voted state, builds a
 * SurveyOptionAdapter over the same item list and styles the submit button. A tap on a row goes
 * through the adapter's listener back into this view. The view flips that item's check flag and
 * count in place, updates the submit button and redraws the list. The submit button checks that a
 * selection exists and that an access token is present, then posts a LINK_VOTE event carrying the
 * selected ids.
 */
package com.belvinia.evnenia.view.section;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.entity.SurveyItemVo;
import com.belvinia.evnenia.entity.SurveyVo;
import com.belvinia.evnenia.util.manager.MyEvent;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.NoScrollListView;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.belvinia.evnenia.view.dialog.LoginDialog;

import app.chat.db.UserSettings;

import java.util.ArrayList;
import java.util.List;

public class SectionSurveyShowView extends LinearLayout {

    private SurveyVo survey;
    private Context context;
    private CTTextView titleView;
    private NoScrollListView listView;
    private CTTextView submitView;
    /**
     * Sum of all option counts, taken at bind time; the adapter divides each option's count by it
     * to get the bar percentage.
     */
    private int totalCount;

    public SectionSurveyShowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Option last tapped in a single-choice survey, used to undo its selection when another option
     * is tapped.
     */
    SurveyItemVo selectedItem;
    /**
     * True when the bound survey already had a checked option; it blocks further taps and switches
     * rows to showing results.
     */
    boolean voted = false;
    /**
     * Marks the option as chosen and adds one to its count, so the shown count includes the user's
     * pick; null is ignored.
     */
    private void selectItem(SurveyItemVo item) {
        if (item == null) return;
        int cnt = item.getCount();
        item.setCheck(true);
        item.setCount(cnt + 1);
    }

    private void init(Context context) {
        this.context = context;
        // The layout is attached to this view, so the returned root is this view and the lookups
        // below search its children.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_section_show_survey, this, true);

        titleView = root.findViewById(R.id.title);
        listView = root.findViewById(R.id.list_view);
        submitView = root.findViewById(R.id.submit);
        submitView.setClickable(false);
        // The order matters: an empty selection only shows a prompt, and a missing token only
        // opens the login dialog; the event is posted only when both checks pass.
        submitView.setOnClickListener(v->{
            ArrayList<SurveyItemVo> items = survey.getItems();
            boolean checked = false;
            for (SurveyItemVo item : items) {
                if (item.getCheck()) checked = true;
            }
            if (!checked) {
                ToastUtils.showToastText(SectionSurveyShowView.this.context, "请先选择您的选项");
                return;
            }

            if (TextUtils.isEmpty(UserSettings.Companion.getInstanceLazy().getAccessToken())) {
                LoginDialog.newInstance(SectionSurveyShowView.this.context);
                return;
            }
            MyEvent event = new MyEvent();
            event.type = MyEvent.EventType.LINK_VOTE;
            // The payload is the comma string built by getItems.
            event.data = getItems();
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        });
    }

    /**
     * The submit button becomes clickable with the active background only when at least one option
     * is checked; otherwise it is made unclickable with the plain background.
     */
    private void updateSubmitState() {
        ArrayList<SurveyItemVo> items = survey.getItems();
        boolean checked = false;
        for (SurveyItemVo item : items) {
            if (item.getCheck()) checked = true;
        }
        if (checked) {
            submitView.setClickable(true);
            submitView.setBackgroundResource(R.drawable.survey_submit_bg_active);
        } else {
            submitView.setClickable(false);
            submitView.setBackgroundResource(R.drawable.survey_submit_bg);
        }
    }

    /**
     * Reverses selectItem: unchecks the option and takes one off its count; null is ignored.
     */
    private void deselectItem(SurveyItemVo item) {
        if (item == null) return;
        int cnt = item.getCount();
        item.setCheck(false);
        item.setCount(cnt - 1);
    }

    /**
     * Joins the ids of checked options, each followed by a comma, so ids 3 and 5 give "3,5,"; with
     * none checked the result is an empty string.
     */
    public String getItems() {
        StringBuffer sb = new StringBuffer();
        ArrayList<SurveyItemVo> items = survey.getItems();
        for (SurveyItemVo item : items) {
            if (item.getCheck()) {
                sb.append(item.getId() + ",");
            }
        }
        return sb.toString();
    }

    public void bindSurvey(final SurveyVo surveyVo) {
        totalCount = 0;
        survey = surveyVo;
        // This listener does nothing; it is replaced through setListener below before the adapter
        // is attached to the list.
        final SurveyOptionAdapter adapter = new SurveyOptionAdapter(context, 0, survey, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

            }
        });

        // Type 2 labels the title as multiple choice; any other value labels it single choice.
        String type = surveyVo.getType() == 2 ? " (多选) " : "（单选）";
        String html = surveyVo.getTitle() + "<font color=\"#666666\">" + type + "</font>";
        Spanned spanned = Html.fromHtml(html);
        titleView.setText(spanned);

        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // After a vote the list is read-only, so taps change neither flags nor counts.
                if (voted) return;
                SurveyItemVo item = surveyVo.getItems().get(position);
                if (!item.getCheck()) {
                    selectItem(item);
                } else {
                    deselectItem(item);
                }
                // Single choice, tracing the steps: tapping A selects it and stores it. Tapping B
                // selects B, deselects A and stores B. Tapping B again deselects it, then
                // reselects it because it equals selectedItem, so B stays chosen with its count
                // back where it was.
                if (surveyVo.getType() == 1) {// 单选互斥
                    if (null != selectedItem) {
                        if (selectedItem.equals(item)) {
                            selectItem(selectedItem);
                        } else {
                            deselectItem(selectedItem);
                        }
                    }
                    selectedItem = item;
                }

                updateSubmitState();
                adapter.notifyDataSetChanged();
            }
        });


        // voted and totalCount are rebuilt from the item flags and counts on every bind, for
        // example counts 2, 5 and 1 give totalCount 8.
        voted = false;
        ArrayList<SurveyItemVo> items = surveyVo.getItems();
        for (SurveyItemVo item : items) {
            if (item.getCheck()) {
                voted = true;
            }
            totalCount += item.getCount();
        }
        // The adapter is attached only after voted and totalCount are set, since getView reads
        // both fields.
        listView.setAdapter(adapter);
        // In the voted state the button is disabled and restyled; otherwise it keeps the plain
        // look until updateSubmitState runs.
        if (voted) {
            submitView.setTextColor(getResources().getColor(R.color.survey_voted_text));
            submitView.setBackground(getResources().getDrawable(R.drawable.survey_submit_bg_voted));
            submitView.setEnabled(false);
            submitView.setText("已投");
        } else {
            submitView.setTextColor(getResources().getColor(R.color.white));
            submitView.setBackground(getResources().getDrawable(R.drawable.survey_submit_bg));
            submitView.setText("选好了");
        }
    }

    /**
     * Rebinds the same survey, so voted and totalCount are recomputed from the current item state.
     */
    public void refresh() {
        bindSurvey(survey);
    }

    /**
     * Reads totalCount and voted from the enclosing view, so rows reflect the latest bindSurvey.
     */
    public class SurveyOptionAdapter extends ArrayAdapter {

        private int type;// 1: 单选 2:多选
        private List items;
        private Context context;
        private SurveyVo survey;
        /**
         * Called with the row position when a row's click area is tapped.
         */
        private OnItemClickListener listener;

        public SurveyOptionAdapter(Context context, int resId, SurveyVo survey, OnItemClickListener listener) {
            super(context, resId, survey.getItems());
            this.survey = survey;
            this.type = survey.getType();
            this.items = survey.getItems();
            this.context = context;
            this.listener = listener;
        }

        @Override
        public SurveyItemVo getItem(int position) {
            return (SurveyItemVo) items.get(position);
        }

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        private class ItemHolder {
            private CheckedTextView nameView;
            private CTTextView countView;
            private ProgressBar progressBar;
            private LinearLayout clickArea;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View root;
            ItemHolder holder;
            // A new row gets its holder stored as the view tag; a recycled row reuses that tag.
            if (convertView == null) {
                holder = new ItemHolder();
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                // The row layout is chosen by the survey type, which stays fixed for the life of
                // this adapter.
                if (type == 1) {
                    root = layoutInflater.inflate(R.layout.my_select, null);
                } else {
                    root = layoutInflater.inflate(R.layout.my_select_mupli, null);
                }

                holder.nameView = (CheckedTextView) root.findViewById(R.id.text);
                holder.progressBar = root.findViewById(R.id.pb);
                holder.countView = root.findViewById(R.id.count);
                holder.clickArea = root.findViewById(R.id.click_area);
                root.setTag(holder);
            } else {
                root = convertView;
                holder = (ItemHolder) root.getTag();
            }

            SurveyItemVo item = (SurveyItemVo) items.get(position);
            holder.nameView.setText(item.getName());

            // Default bar value of 3, used when there are no votes in total or none for this
            // option.
            float progress = 3;
            if (totalCount > 0 && item.getCount() != 0) {
                // Share of all votes as a percentage, for example 2 of 8 gives 25, cut to an int
                // when set.
                progress = item.getCount() / (float) totalCount * 100;
            }

            holder.nameView.setChecked(item.getCheck());
            if (item.getCheck()) {
                holder.progressBar.setProgressDrawableTiled(context.getResources().getDrawable(R.drawable.survey_progress_checked));
            } else {
                holder.progressBar.setProgressDrawableTiled(context.getResources().getDrawable(R.drawable.survey_progress_normal));
            }
            // Voted rows show the bar and the vote count; unvoted rows keep an empty bar and hide
            // the count.
            if (voted) {
                // 如果已投
                holder.nameView.setCompoundDrawables(null, null, null, null);
                holder.progressBar.setProgress((int) progress);
                holder.countView.setText(item.getCount() + "票");
                holder.countView.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setProgress(0);
                holder.countView.setText("");
                holder.countView.setVisibility(View.GONE);
            }

            // The listener is set again on every bind, so a recycled row reports its current
            // position.
            holder.clickArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });

            return root;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply list positions.
            return position;
        }
    }

    /**
     * Callback from a row tap to the view, carrying the row's position in the item list.
     */
    interface OnItemClickListener {
        void onItemClick(int position);
    }

    public SectionSurveyShowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
