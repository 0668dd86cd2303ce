/*
 * Lists subjects as rows with a name and an image. Tapping one records it as the current subject
 * in the browse settings and opens the subject screen. The context must be an Activity, because
 * the image loader is built from it. reloadSubjects rebuilds the list from the app-wide cache and
 * rebinds, and onBindViewHolder reads that list by position.
 */
package com.belvinia.evnenia.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.SubjectActivity;
import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.manager.BrowseSettings;

import java.util.ArrayList;

/**
 * Lists subjects copied from EvneNiaApp.sparseCache. The list changes only when reloadSubjects
 * runs.
 */
public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty and is filled only by reloadSubjects, so it is never null.
     */
    private ArrayList subjects = new ArrayList();
    private ActivityImageLoader imageLoader;


    public SubjectAdapter(Context context) {
        this.context = context;
        // This cast throws for a context that is not an Activity.
        imageLoader = new ActivityImageLoader((Activity) context);

        // Runs before inflater is set; it only fills the list and notifies, so this order does no
        // harm.
        reloadSubjects();

        inflater = LayoutInflater.from(context);
    }

    @Override
    public SubjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubjectHolder(inflater.inflate(R.layout.list_item_section_board, parent, false));
    }

    @Override
    public void onBindViewHolder(SubjectHolder holder, int position) {
        holder.bind((Subject) subjects.get(position), position);
    }


    class SubjectHolder extends FoldableViewHolder{
        ViewGroup container;
        TextView nameView;
        TextView rowView;
        ImageView imageView;
        LinearLayout divider;

        public SubjectHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) findCachedView(R.id.list_item);
            nameView = (TextView) findCachedView(R.id.textview_name);
            rowView = (TextView) findCachedView(R.id.desc);
            imageView = (ImageView) findCachedView(R.id.img);
            divider = (LinearLayout) findCachedView(R.id.ll_divider);
        }

        public void bind(Subject subject , int position) {
            nameView.setText(subject.getName_cn());

            imageLoader.loadImageWithFade(subject.getImgUrl(), imageView);

            container.setOnClickListener(v-> {
                // The current subject is stored before the screen starts.
                BrowseSettings.getInstance().setCurrentSubject(subject);
                SubjectActivity.start(outerAdapter().context, subject);
            });

            // Only the last row hides its divider; with 4 subjects, only position 3 hides it.
            if (position==getItemCount()-1){
                divider.setVisibility(View.GONE);
            }else {
                divider.setVisibility(View.VISIBLE);
            }

            // The description view is always hidden for subjects.
            rowView.setVisibility(View.GONE);
        }

        private SubjectAdapter outerAdapter() {
            return SubjectAdapter.this;
        }
    }

    /**
     * 重新调取数据
     */
    public void reloadSubjects(){
        // Clearing first makes a reload replace the list rather than append to it.
        subjects.clear();
        SparseArray<Subject> sparseCache = EvneNiaApp.sparseCache;
        // Index-based iteration over a SparseArray yields values in ascending key order, so
        // subjects appear ordered by their cache key.
        for (int i = 0; i < sparseCache.size(); i++) {
            Subject subject = sparseCache.valueAt(i);
            this.subjects.add(subject);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return subjects == null ? 0 : subjects.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, not anything taken from the subject.
        return position;
    }
}
