/*
 * Shows a numbered list of notice strings, with the number in secondText and the string in
 * firstText. onCreateViewHolder inflates the row binding, and onBindViewHolder passes the string
 * and its index to MyHolder.bind. Only the row at index 1 is handled differently: a fixed
 * character range of its text is colored and made tappable, and a tap opens SafeInChoutitActivity.
 */
package com.belvinia.evnenia.activity.adapter

import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belvinia.evnenia.activity.SafeInChoutitActivity
import com.belvinia.evnenia.databinding.ItemApplyNoticeBinding

class ApplyNoticeAdapter(private val noticeList: ArrayList<String>) :
    RecyclerView.Adapter<ApplyNoticeAdapter.MyHolder>() {

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val content = noticeList[position]
        holder.bind(content, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val binding =
            ItemApplyNoticeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MyHolder(binding)
    }

    override fun getItemCount(): Int {
        return noticeList.size
    }

    class MyHolder(private val binding: ItemApplyNoticeBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(content: String, position: Int) {
            // Numbers are 1-based, so index 0 shows "1. " and index 2 shows "3. ".
            binding.secondText.text = "${position + 1}. "
            if (position == 1) {
                val string = SpannableString(content)
                // The clickable span and the color span both cover characters 19 to 22, because
                // the end index 23 is exclusive. The string at index 1 must therefore be at least
                // 23 characters long, or setSpan throws.
                string.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val intent = Intent(widget.context, SafeInChoutitActivity::class.java)
                        widget.context.startActivity(intent)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        // The text keeps the color set by the foreground span but loses the
                        // default link underline.
                        ds.isUnderlineText = false
                    }
                }, 19, 23, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                string.setSpan(
                    ForegroundColorSpan(Color.parseColor("#feac2c")),
                    19,
                    23,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Without LinkMovementMethod, taps on the text never reach the ClickableSpan.
                binding.firstText.movementMethod = LinkMovementMethod.getInstance()
                binding.firstText.text = string
                return
            }
            binding.firstText.text = content
        }
    }
}
