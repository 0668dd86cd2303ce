/*
 * Shows a full-height bottom sheet for choosing a topic. It lists groups supplied by the caller
 * and switches to search results when a name is picked in the search view. Callers fill the list
 * with addGroupTopics and get picks and dismissals back through OnTopicSelectListener. Search
 * results arrive in the SearchManager ready callback, which filters them and shows them as a
 * single group. Tapping any topic records it as a leading "当前选择" group in groupTopics, which also
 * switches the list back to the groups, and then the caller is notified.
 */
package com.belvinia.evnenia.view.dialog

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.adapter.BaseGroupTopicAdapter
import com.belvinia.evnenia.activity.adapter.SelectTopicAdapter
import com.belvinia.evnenia.activity.search.SearchManager
import com.belvinia.evnenia.databinding.PopupTopicSelectBinding
import com.belvinia.evnenia.entity.GroupTopic
import com.belvinia.evnenia.entity.Topic
import com.belvinia.evnenia.util.TypeUtil
import com.belvinia.evnenia.util.UiUtils
import com.belvinia.evnenia.view.SearchView
import app.search.history.SearchManagerListener

class CTTopicSelectDialog(context: Context, clickListener: OnTopicSelectListener) : BottomSheetDialog(context) {

    private val listener: OnTopicSelectListener
    /**
     * These are the caller's groups. Once a topic has been picked, index 0 holds the "当前选择" group.
     */
    private val groupTopics: MutableList<GroupTopic> = ArrayList<GroupTopic>()
    private val binding: PopupTopicSelectBinding
    private val searchTopics: MutableList<Topic> = mutableListOf()
    /**
     * Holds one group built around searchTopics. Results are written into searchTopics, and this
     * list is what the adapter receives.
     */
    private val searchGroups = mutableListOf<GroupTopic>()
    /**
     * Created on first access, which happens during init when the result callback is registered.
     */
    private val searchManagerLazy: Lazy<SearchManager> = lazy { SearchManager(context) }
    private val searchManager: SearchManager
        get() = searchManagerLazy.value

    private lateinit var adapter: SelectTopicAdapter

    init {
        listener = clickListener
        // The `!!` throws if the dialog has no window. The window is sized to match its parent
        // before the content is set.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        binding = PopupTopicSelectBinding.inflate(LayoutInflater.from(context))
        val view = binding.root
        setContentView((view))
        val bottomSheet = findViewById<View>(R.id.design_bottom_sheet)
        // The peek height is the screen height minus 200 pixels. For example, a 2400 px tall
        // screen gives 2200, so the sheet opens almost fully expanded.
        bottomSheet!!.setBackgroundColor(context.resources.getColor(R.color.top_shadow))
        BottomSheetBehavior.from(bottomSheet).peekHeight = (context.resources.displayMetrics.heightPixels - 200)

        // On the JVM, mutableListOf returns an ArrayList, so this cast succeeds.
        searchGroups.add(GroupTopic(searchTopics as ArrayList<Topic>))

        // The constructor context must be an Activity; otherwise this cast throws
        // ClassCastException.
        adapter = SelectTopicAdapter(context as Activity, binding.topicList, TypeUtil.GroupTopicType.PUBLISH_GROUPTOPIC)
        adapter.setSelectedTopic(null)
        adapter.setEditable(false)
        adapter.setListener(object : BaseGroupTopicAdapter.OnTopicActionListener {
            // The pick is recorded in groupTopics first, which also puts the adapter back on the
            // grouped list, and then the caller is notified.
            override fun onTopicClicked(topic: Topic) {
                updateCurrentSelection(topic)
                getClickListener().onTopicSelected(topic)
            }

            override fun onTopicLongClicked(topic: Topic) {

            }

            override fun onGroupClicked(topic: GroupTopic) {

            }

        })
        binding.topicList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        binding.topicList.adapter = adapter
        binding.topicList.setOnTouchListener { view, event -> handleTouch(view, event) }
        searchManager.setResultCallBack(object : SearchManagerListener {
            override fun onError(errCode: Int, msg: String) {

            }

            override fun onManagerReady(manager: SearchManager) {
                // A null topicList leaves the previous results in place, but the window layout is
                // still reapplied.
                val topics = searchManager.searchResult.topicList
                topics?.let {
                    searchTopics.clear()
                    // Topics are filtered into a temporary list, then copied into searchTopics
                    // after it is cleared, so repeated searches replace results instead of adding
                    // to them.
                    val newTopics = arrayListOf<Topic>()
                    for (topic in it) {
                        // Announcement topics cannot be chosen for a post
                        if (!topic.name!!.contains("管理公告")) {
                            newTopics.add(topic)
                        }
                    }
                    for (topic in newTopics) {
                        searchTopics.add(topic)
                    }
                    adapter.setTopics(searchGroups, TypeUtil.GroupTopicType.PUBLISH_TOPIC)
                }
                applyWindowLayout()
            }
        })

        // The search type is set once here; only the words change from one search to the next.
        searchManager.searchBean.searchType = "10"
        binding.searchView.setSearchViewListener(object : SearchView.SearchListener{
            override fun onSearch(position: Int, content: String) {
            }

            override fun onItemSelected(name: String) {
                // Clearing the text goes back to the caller's groups. A non-empty name starts a
                // search whose results arrive later in onManagerReady.
                if (TextUtils.isEmpty(name)) {
                    adapter.setTopics(groupTopics, TypeUtil.GroupTopicType.PUBLISH_GROUPTOPIC)
                } else {
                    searchManager.searchBean.words = name
                    searchManager.search()
                }
            }

            override fun onCancel() {
                dismiss()
            }
        })
    }

    // Let the bottom sheet take the drag only once the list is scrolled to the top
    private fun handleTouch(view: View, event: MotionEvent): Boolean {
        // Returning false below means the list still handles the event itself; only the parent's
        // permission to intercept changes.
        if (!binding.topicList.canScrollVertically(-1)) {
            binding.topicList.requestDisallowInterceptTouchEvent(false)
        } else {
            binding.topicList.requestDisallowInterceptTouchEvent(true)
        }
        return false
    }

    /**
     * Sets the window height to the display height minus 200 pixels, gives the content layout the
     * same height, then pins the window to the bottom. Runs after show and after each search
     * result.
     */
    private fun applyWindowLayout() {
        val layoutParams = window!!.attributes
        layoutParams.height =
            UiUtils.getDisplayHeightPixels(context) - 200
        binding.contentLayout.layoutParams.height = layoutParams.height
        window!!.attributes = layoutParams
        window!!.setGravity(Gravity.BOTTOM)
    }

    fun getClickListener(): OnTopicSelectListener {
        return listener
    }

    /**
     * The base dismiss runs first, then the search text is cleared so the next opening starts
     * empty, and only then is the listener told.
     */
    override fun dismiss() {
        super.dismiss()
        binding.searchView.searchInput.setText("")
        listener.onDismissRequested()
    }

    /**
     * Index 0 is kept for the "当前选择" group. A non-null topic replaces that group's single entry,
     * or inserts a new group in front if none exists; null removes the group. In every case the
     * full list is sent to the adapter again.
     */
    fun updateCurrentSelection(topic: Topic?) {
        if (topic != null) {
            if ((groupTopics[0].desc == "当前选择")) {
                groupTopics[0].sectionVoList!!.clear()
                groupTopics[0].sectionVoList!!.add(topic)
            } else {
                val topicGroup = GroupTopic()
                topicGroup.desc = "当前选择"
                topicGroup.sectionVoList = arrayListOf(topic)
                groupTopics.add(0, topicGroup)
            }
        } else {
            if ((groupTopics[0].desc == "当前选择")) {
                groupTopics.removeAt(0)
            }
        }
        adapter.setTopics(groupTopics, TypeUtil.GroupTopicType.PUBLISH_GROUPTOPIC)
    }

    /**
     * Groups are appended, so repeated calls add up. A "当前选择" group already present stays at index
     * 0.
     */
    fun addGroupTopics(topics: List<GroupTopic>) {
        groupTopics.addAll(topics)
        adapter.setTopics(groupTopics, TypeUtil.GroupTopicType.PUBLISH_GROUPTOPIC)
    }

    /**
     * The window layout is reapplied after the base show. The adapter goes back to groupTopics and
     * the scroll view to the top, so a reopened sheet starts on the grouped list.
     */
    override fun show() {
        super.show()
        applyWindowLayout()
        adapter.setTopics(groupTopics, TypeUtil.GroupTopicType.PUBLISH_GROUPTOPIC)
        binding.scrollView.scrollTo(0, 0)
    }

    /**
     * onTopicSelected fires after the selection is recorded. onDismissRequested fires on every
     * dismiss, including a cancel from the search view.
     */
    interface OnTopicSelectListener {
        fun onTopicSelected(topic: Topic?)
        fun onDismissRequested()
    }
}
