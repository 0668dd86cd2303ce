/*
 * Shows one home-page category whose CategoryInfo arrives through newInstance's arguments.
 * onInitView wires the logo and icon clicks, then switchTab picks a child fragment from the
 * category's index. That child is created once under a tag, shown, and every other child is
 * hidden. The fragment stays subscribed to EventBus from its first view creation until onDestroy,
 * and posts MAIN_CHANG_PAGE when the logo is tapped. Page-change events, onPause and onResume call
 * updateTitle, so showToast gets a start or end flag that follows this page's visibility. The host
 * activity must implement RefreshController, which onAttach casts it to.
 */
package com.belvinia.evnenia.frament

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import refresh.RefreshController
import com.belvinia.evnenia.R
import com.belvinia.evnenia.databinding.FragmentMainCategoryBinding
import com.belvinia.evnenia.entity.CategoryInfo
import com.belvinia.evnenia.util.StatusBarUtil
import com.belvinia.evnenia.util.manager.BrowseSettings
import com.belvinia.evnenia.util.manager.MyEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.analytics.EventLogger

class MainCategoryFragment : BaseFragment() {
    /**
     * Cached so that repeated onCreateView calls return the same view; onInitView reads it with
     * !!, so onCreateView must have run first.
     */
    private var rootView: View? = null
    private var index2: Int? = null
    /**
     * While null, updateTitle returns early and switchTab does nothing.
     */
    private var category: CategoryInfo? = null
    /**
     * The child currently shown by switchTab; onPause2 forwards to it.
     */
    private var currentTab: BaseFragment? = null
    private var childFragments: List<Fragment>? = null
    /**
     * The host activity, cast in onAttach; the icon click uses it to open search.
     */
    private var listener: RefreshController? = null

    private lateinit var binding: FragmentMainCategoryBinding

    /**
     * Builds "首页-" followed by the subject's name_cn when isSubject is set, otherwise by the
     * title, and passes it to showToast. isStart is true when the page becomes visible (onResume,
     * switchTab, tab-0 event) and false when it is left.
     */
    fun updateTitle(isStart: Boolean) {
        if(category == null){
            return
        }
        val sb = StringBuffer()
        sb.append("首页-")
        if (category!!.isSubject) {
            // When isSubject is true, subject must be non-null or this throws.
            sb.append(category!!.subject!!.name_cn)
        } else {
            sb.append(category!!.title)
        }
        showToast(activity, isStart, sb.toString())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement RefreshController.
        listener = context as RefreshController
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            index2 = it.getInt("index")
            // A missing "Category" key leaves category null.
            category = it.getSerializable("Category") as CategoryInfo?
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // onCreateView can run again while the fragment is alive, and EventBus throws if the same
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The view is inflated once and reused on later calls
        if (rootView == null) {
            binding = FragmentMainCategoryBinding.inflate(inflater, container, false)
            rootView = binding.root
        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    public fun onEvent(myEvent: MyEvent) {
        // Only acts while this fragment is not hidden. data must be an Int: index 0 marks a start,
        // and any other value, e.g. 2, marks an end.
        if (myEvent.type == MyEvent.EventType.CHANGPAGE && (!this.isHidden)) {
            val tabIndex = myEvent.data as Int
            if (tabIndex != 0) {
                updateTitle(false)
            } else {
                updateTitle(true)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The isVisible check keeps hidden fragments from reporting title events.
        if (isVisible) {
            updateTitle(false)
        }
    }

    override fun onResume() {
        super.onResume()
        if (isVisible) {
            updateTitle(true)
        }
    }

    override fun onInitView() {
        index2 = BrowseSettings.getInstance().mode
        StatusBarUtil.setStatusBarPadding(activity, rootView!!.findViewById<View>(R.id.root_layout))

        binding.logo.setOnClickListener{view->
            val event = MyEvent()
            event.type = MyEvent.EventType.MAIN_CHANG_PAGE
            EventBus.getDefault().post(event)
        }
        binding.icon.setOnClickListener{
            // Both listener and category must be non-null here.
            listener!!.openSearch(category!!.id)
        }
        switchTab()
    }


    override fun onPause2() {
        super.onPause2()
        // Only forwarded while this fragment is not hidden.
        if (currentTab != null && !this.isHidden) {
            currentTab!!.onPause2()
        }
    }

    /**
     * Hides content and shows titleText, then looks up a child by the tag "main_tab_1_" plus
     * index, so an existing child is reused. A new child is built and added to content_frame only
     * when that lookup fails, while EventLogger runs on every call. For example, index 2 gives the
     * tag "main_tab_1_2" and a HotTabFragment with cateType HOT.
     */
    fun switchTab() {
        category?.let{
            binding.content.visibility = View.GONE
            binding.titleText.visibility = View.VISIBLE
            binding.titleText.text = it.title
            val fm: FragmentManager = childFragmentManager
            val fragmentTransaction: FragmentTransaction = fm.beginTransaction()
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            val tag = "main_tab_1_" + it.index
            currentTab = childFragmentManager.findFragmentByTag(tag) as BaseFragment?
            when (it.index) {
                1 -> {
                    EventLogger.logEvent("30", "新冷榜")
                    if (currentTab == null) {
                        currentTab = SingLinkListFragment.create("30", "新冷榜")
                        fragmentTransaction.add(R.id.content_frame, currentTab!!, tag)
                    }
                }
                2 -> {
                    EventLogger.logEvent("5", "最热榜")
                    if (currentTab == null) {
                        // The shared category is changed before newInstance so the child receives
                        // the new cateType and pageName.
                        it.cateType = CategoryInfo.CateType.HOT
                        it.pageName = "最热榜"
                        currentTab = HotTabFragment.newInstance(it)
                        fragmentTransaction.add(R.id.content_frame, currentTab!!, tag)
                    }
                }
                3 -> {
                    EventLogger.logEvent("35", "最冷榜")
                    if (currentTab == null) {
                        it.cateType = CategoryInfo.CateType.COLDEST
                        it.pageName = "最冷榜"
                        currentTab = HotTabFragment.newInstance(it)
                        fragmentTransaction.add(R.id.content_frame, currentTab!!, tag)
                    }
                }
                4 -> {
                    EventLogger.logEvent("31", "旧热榜")
                    if (currentTab == null) {
                        it.cateType = CategoryInfo.CateType.OLDHOT
                        currentTab = OldTabFragment.create(it)
                        fragmentTransaction.add(R.id.content_frame, currentTab!!, tag)
                    }
                }
                5 -> {
                    EventLogger.logEvent("32", "旧冷榜")
                    if (currentTab == null) {
                        it.cateType = CategoryInfo.CateType.OLDCOLD
                        currentTab = OldTabFragment.create(it)
                        fragmentTransaction.add(R.id.content_frame, currentTab!!, tag)
                    }
                }
                6 -> {
                    EventLogger.logEvent("34", "每周评论")
                    if (currentTab == null) {
                        it.cateType = CategoryInfo.CateType.WEEK_COMMENT
                        currentTab = CommsTabFragment.newInstance(it)
                        fragmentTransaction.add(R.id.content_frame, currentTab!!, tag)
                    }
                }
                7 -> {
                    EventLogger.logEvent("33", "私藏榜")
                    if (currentTab == null) {
                        it.cateType = CategoryInfo.CateType.FAVOURITY
                        currentTab = FavouriteTabFragment.newInstance(it)
                        fragmentTransaction.add(R.id.content_frame, currentTab!!, tag)
                    }
                }
                8 -> {
                    EventLogger.logEvent("", "发现话题-推荐话题")
                    if (currentTab == null) {
                        currentTab = TopicFragment.newInstance("发现话题-推荐话题")
                        fragmentTransaction.add(R.id.content_frame, currentTab!!, tag)
                    }
                }
                9 -> {

                    EventLogger.logEvent("", "分类")
                    if (currentTab == null) {
                        currentTab = MainSubjectsFragment.create()
                        fragmentTransaction.add(R.id.content_frame, currentTab!!, tag)
                    }
                }
                else -> {
                }
            }
            // fragments lists only children already added, so a child added in this uncommitted
            // transaction is not in it and is not hidden. The index must be 1 through 9, or match
            // an existing tag, because show() needs a non-null currentTab.
            childFragments = childFragmentManager.fragments
            if (childFragments != null) {
                childFragments!!.forEach { f ->
                    if (f != currentTab) {
                        fragmentTransaction.hide(f)
                    }
                }
                fragmentTransaction.show(currentTab!!)
                // load() runs before the transaction commits.
                currentTab!!.load()
                // Does not throw after state has been saved, but the change may be lost on
                // restore.
                fragmentTransaction.commitAllowingStateLoss()
                updateTitle(true)
            }
            binding.titleText.text = it.title
        }

    }

    companion object MainCategoryFactory {

        /**
         * Stores index and category for onCreate to read back; CategoryInfo must be Serializable.
         */
        fun newInstance(index: Int, category: CategoryInfo): MainCategoryFragment {
            val mainCategoryFragment = MainCategoryFragment()
            val bundle = Bundle()
            bundle.putInt("index",index)
            bundle.putSerializable("Category",category)
            mainCategoryFragment.arguments = bundle
            return mainCategoryFragment
        }
    }
}
