/*
 * Lists deleted links and comments, each with a recover button, on top of GetMoreAdapter, which
 * calls getDataCount, createDataViewHolder and bindDataViewHolder for the data rows. addItems
 * fills one mixed list, and each item is bound as a Link or otherwise as a Comment. A tap on an
 * eligible recover button goes to the OnRecoverClickListener. That listener receives the raw item
 * and has to tell links from comments itself.
 */
package com.belvinia.evnenia.activity.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belvinia.evnenia.R
import com.belvinia.evnenia.databinding.ItemSectionDeleBinding
import com.belvinia.evnenia.entity.Comment
import com.belvinia.evnenia.entity.Link
import com.belvinia.evnenia.util.StringUtils

class SectionDeleAdapter(
    context: Context,
    recyclerView: RecyclerView,
    color: Int
) : GetMoreAdapter(context, recyclerView, color) {

    private val mContext: Context = context

    /**
     * Holds Link and Comment objects side by side; any other type fails the Comment cast in
     * bindDataViewHolder.
     */
    private val items = mutableListOf<Any>()

    private var clickListener: OnRecoverClickListener? = null

    fun setOnRecoverClickListener(listener: OnRecoverClickListener?) {
        this.clickListener = listener
    }

    override fun getDataCount(): Int {
        return items.size
    }

    override fun bindDataViewHolder(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        viewHolder as DeleViewHolder
        val item = items[position]
        if (item is Link) {
            // While no listener is set, the row is not bound at all and keeps whatever content it
            // was inflated or last bound with.
            clickListener?.let { viewHolder.bindLink(item, mContext, it) }
        } else {
            clickListener?.let { viewHolder.bindComment(item as Comment, mContext, it) }
        }
    }

    override fun createDataViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemSectionDeleBinding.inflate(LayoutInflater.from(mContext), parent, false)
        return DeleViewHolder(binding)
    }

    fun refreshItem(item: Any) {
        // contains compares with equals. When the item is present, every row is redrawn, not just
        // the one that holds it.
        if (items.contains(item)) {
            notifyDataSetChanged()
        }
    }

    fun getDataList(): List<Any> {
        // Returns the adapter's own list rather than a copy, so it reflects later addItems calls.
        return items
    }

    fun addItems(list: MutableList<Any>, isRefresh: Boolean) {
        // With isRefresh, the old items are dropped first: 10 items refreshed with 5 leave 5,
        // while appending 5 to 10 leaves 15.
        if (isRefresh)
            items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    class DeleViewHolder(private val binding: ItemSectionDeleBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bindComment(
            item: Comment,
            context: Context,
            clickListener: OnRecoverClickListener
        ) {
            // The button has three states. Recoverable and already recovered shows the recovered
            // label in gray6. Recoverable and not yet recovered shows the recover label in gray1.
            // Not recoverable shows the recover label in gray6.
            if (item.recoverable) {
                if (item.has_recoverable) {
                    binding.textView1.setTextColor(context.resources.getColor(R.color.gray6))
                    binding.textView1.text = context.getString(R.string.text_undo_recovered)
                } else {
                    binding.textView1.setTextColor(context.resources.getColor(R.color.gray1))
                    binding.textView1.text = context.getString(R.string.text_undo_recover)
                }
            } else {
                binding.textView1.setTextColor(context.resources.getColor(R.color.gray6))
                binding.textView1.text = context.getString(R.string.text_undo_recover)
            }
            binding.textView1.isClickable = item.recoverable
            binding.textView4.visibility = View.VISIBLE

            // A comment with a non-empty pictureUrl gets the picture hint appended to its text.
            var content = item.content
            if (!TextUtils.isEmpty(item.pictureUrl)) {
                content += context.resources.getString(R.string.text_comment_with_picture_hint)
            }
            binding.textView2.text = content

            val time =
                StringUtils.formatRelativeTime(item.operateTime / 1000, context)
            val format: String = context.getString(R.string.recover_desc)
            val desc = String.format(format, time, item.operatorName)
            binding.textView3.text = desc

            binding.textView1.setOnClickListener {
                // The click listener checks the flags again, so onRecover fires only for items
                // that are recoverable and not yet recovered.
                if (item.recoverable && !item.has_recoverable) {
                    clickListener.onRecover(item)
                }
            }
        }

        fun bindLink(item: Link, context: Context, clickListener: OnRecoverClickListener) {
            if (item.recoverable) {
                if (item.has_recoverable) {
                    binding.textView1.setTextColor(context.resources.getColor(R.color.gray6))
                    binding.textView1.text = context.getString(R.string.text_undo_recovered)
                } else {
                    binding.textView1.setTextColor(context.resources.getColor(R.color.gray1))
                    binding.textView1.text = context.getString(R.string.text_undo_recover)
                }
            } else {
                binding.textView1.setTextColor(context.resources.getColor(R.color.gray6))
                binding.textView1.text = context.getString(R.string.text_undo_recover)
            }
            binding.textView1.isClickable = item.recoverable
            // Links hide textView4, which comments show. It is set on every bind because holders
            // are reused between the two kinds of item.
            binding.textView4.visibility = View.GONE

            binding.textView2.text = item.title

            val time =
                StringUtils.formatRelativeTime(item.operateTime / 1000, context)
            val format: String = context.getString(R.string.recover_desc)
            val desc = String.format(format, time, item.operatorName)
            binding.textView3.text = desc

            binding.textView1.setOnClickListener {
                if (item.recoverable && !item.has_recoverable) {
                    clickListener.onRecover(item)
                }
            }
        }
    }

    interface OnRecoverClickListener {
        fun onRecover(item: Any)
    }
}
