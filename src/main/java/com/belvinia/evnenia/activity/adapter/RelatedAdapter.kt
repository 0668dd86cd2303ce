/*
 * Lists related links as rows showing the title, a relative time, the subject name and an optional
 * thumbnail. onBindViewHolder sets every view on each bind, because holders are reused across
 * positions, and it reads the subject from EvneNiaApp.sparseCache. A tap logs an event, stores the
 * link in EvneNiaApp.currentLink, and then starts either the intent from UserApi.buildLinkIntent
 * or CommentActivity.
 */
package com.belvinia.evnenia.activity.adapter

import app.analytics.EventLogger
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.EvneNiaApp
import com.belvinia.evnenia.activity.CommentActivity
import com.belvinia.evnenia.activity.adapter.holder.FoldableViewHolder
import com.belvinia.evnenia.api.UserApi
import com.belvinia.evnenia.entity.Link
import com.belvinia.evnenia.entity.Subject
import com.belvinia.evnenia.util.ActivityImageLoader
import com.belvinia.evnenia.util.StringUtils
import com.belvinia.evnenia.util.manager.ToastUtils

class RelatedAdapter(
    private val context: Context,
    private val links: ArrayList<Link>,
    private val pageName: String?
) : RecyclerView.Adapter<RelatedAdapter.MyViewHolder>() {

    private val mShareLink = ArrayList<Any>()
    private val imageLoader: ActivityImageLoader

    init {
        // The Context passed to the constructor must be an Activity; any other Context throws
        // ClassCastException here.
        this.imageLoader = ActivityImageLoader(context as Activity)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val link = links[position]
        holder.contentLayout?.setBackgroundResource(R.color.common_bg_selector_1)
        holder.titleView?.text = link.title
        // created_time is in milliseconds and is divided by 1000 before formatting, so 90000
        // becomes 90.
        holder.timeView?.text = StringUtils.formatRelativeTime(link.created_time / 1000, context)
        val subject = EvneNiaApp.sparseCache.get(link.subject_id) as Subject?
        var subName = if (subject != null) subject.name_cn else ""
        // Falls back to the other-subject label when the subject is missing from the cache or its
        // name_cn is empty.
        if (TextUtils.isEmpty(subName)) {
            subName = context.resources.getString(R.string.text_other_subject)
        }
        holder.sourceView?.text = subName
        // Both branches set the visibility, so a reused holder never keeps the previous row's
        // thumbnail state.
        if (!TextUtils.isEmpty(link.img_url)) {
            holder.thumbnailView?.visibility = View.VISIBLE
            imageLoader.loadTransformedImage(link.img_url, holder.thumbnailView)
        } else {
            holder.thumbnailView?.visibility = View.GONE
        }
        holder.contentLayout?.setOnClickListener {
            // A link whose action is 2 only shows the disliked hint; it is neither logged nor
            // opened.
            if (link.action == 2) {
                ToastUtils.showToastText(
                    context,
                    context.resources.getString(R.string.text_disliked_hint)
                )
                return@setOnClickListener
            }
            // Event "18" and the tracker info carrying pageName are both recorded before any
            // navigation happens.
            EventLogger.logEvent("18")
            link.updateCtTrackerInfo(
                0,
                "18", pageName
            )
            // The CommentActivity intent carries only fromPage, so the link reaches it only
            // through EvneNiaApp.currentLink, which must be set before either start.
            EvneNiaApp.currentLink = link
            // A link with a non-empty url opens through the intent from UserApi.buildLinkIntent. A
            // link without a url opens CommentActivity with fromPage "18".
            if (!TextUtils.isEmpty(link.url)) {
                //调用跳转
                val intent =
                    UserApi.buildLinkIntent(context, link, true, "18")
                context.startActivity(intent)
            } else {
                val intent = Intent(context, CommentActivity::class.java)
                intent.putExtra("fromPage", "18")
                context.startActivity(intent)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_rv_related_link, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return links.size
    }

    class MyViewHolder(view: View) : FoldableViewHolder(view) {
        /**
         * Views are found through FoldableViewHolder.findCachedView and cast as nullable types. A
         * missing view leaves its field null, and the adapter's ?. calls then skip it.
         */
        private val headerLayout = findCachedView(R.id.header) as LinearLayout?
        val contentLayout = findCachedView(R.id.link_item_content_layout_fake) as LinearLayout?
        val titleView = findCachedView(androidx.media.R.id.title) as TextView?
        val timeView = findCachedView(cn.jzvd.R.id.time) as TextView?
        val sourceView = findCachedView(R.id.source) as TextView?
        val thumbnailView = findCachedView(R.id.link_item_thumbnail) as ImageView?
    }

}
