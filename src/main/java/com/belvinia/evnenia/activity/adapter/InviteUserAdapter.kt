/*
 * Lists invited users, with each row showing the user's nick and the invite's creation time,
 * formatted by StringUtils.formatSlashDate.
 */
package com.belvinia.evnenia.activity.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belvinia.evnenia.databinding.ItemInviteUserBinding
import com.belvinia.evnenia.entity.InviteUser
import com.belvinia.evnenia.util.StringUtils

class InviteUserAdapter(private val users: List<InviteUser>) :
    RecyclerView.Adapter<InviteUserAdapter.MyHolder>() {

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val user = users[position]
        holder.bind(user, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        val binding =
            ItemInviteUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MyHolder(binding)
    }

    override fun getItemCount(): Int {
        return users.size
    }

    class MyHolder(private val binding: ItemInviteUserBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(user: InviteUser, position: Int) {
            binding.firstText.text = user.nick
            val createTime = user.createTime
            // createTime is in milliseconds and is divided by 1000 before formatting, so 5000
            // becomes 5. A null createTime is passed on as null instead of being skipped.
            binding.secondText.text =
                StringUtils.formatSlashDate(
                    if (createTime != null) createTime / 1000 else null
                )
        }
    }
}
