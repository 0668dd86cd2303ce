/*
 * Shows a list of groups, where each row holds an ItemRecyclerView that renders one group of Link
 * items. The list is read from presenter.tabs once, at construction. Each of its elements is
 * expected to be an ArrayList of Link.
 */
package com.belvinia.evnenia.activity.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belvinia.evnenia.R
import com.belvinia.evnenia.entity.Link
import com.belvinia.evnenia.mvp.presenter.LinkPresenter
import com.belvinia.evnenia.view.ItemRecyclerView

class AuditionAdapter(mContext: Context, presenter: LinkPresenter) :
    RecyclerView.Adapter<AuditionAdapter.MyHolder>() {

    private var items: ArrayList<*>? = presenter.tabs

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        // items!! throws if presenter.tabs was null when the adapter was built.
        val bean = items!![position] as ArrayList<*>
        holder.bind(bean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_recycle_view, parent, false)
        return MyHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items!!.size
    }

    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var recyclerView: ItemRecyclerView? = itemView.findViewById(R.id.itemRecyclerView)

        fun bind(bean: ArrayList<*>) {
            // Hands the whole group to the nested list. The cast to ArrayList<Link> is unchecked,
            // so the element types are not verified here.
            recyclerView!!.setData(bean as ArrayList<Link>)
        }
    }
}
