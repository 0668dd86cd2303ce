/*
 * Base adapter that holds rows in a list, reports their count to RecyclerView and passes each row
 * tap's position to an optional listener.
 */
package com.belvinia.evnenia.activity.adapter

import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerViewAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    var listener: OnItemClickListener? = null
    protected val items = mutableListOf<T>()

    fun interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Subclasses that override this must call super to keep tap forwarding; taps are ignored while
     * listener is null.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.itemView.setOnClickListener {
            listener?.onItemClick(position)
        }
    }

    override fun getItemCount(): Int = items.size
}
