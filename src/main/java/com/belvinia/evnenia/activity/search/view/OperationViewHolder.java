/*
 * Holds one row view for a RecyclerView list and adds nothing beyond the base holder.
 */
package com.belvinia.evnenia.activity.search.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class OperationViewHolder extends RecyclerView.ViewHolder {
	protected OperationViewHolder(View itemView) {
		super(itemView);
	}
}
