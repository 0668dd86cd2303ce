package com.belvinia.evnenia.activity.adapter.holder;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FoldableViewHolder extends RecyclerView.ViewHolder {
    private View itemRoot;

    public FoldableViewHolder(View itemView) {
        super(itemView);
        itemRoot = itemView;
    }

    private SparseArray viewCache = new SparseArray();

    // looks up each view id only once and then serves it from the cache
    public View findCachedView(int resId){
        View view = (View) viewCache.get(resId);
        if(view == null){
            view = itemRoot.findViewById(resId);
            viewCache.put(resId,view);
        }
        return view;
    }


}
