/*
 * Hosts a three-page tabbed pager whose child fragments, tab views and slider indicator are built
 * in onInitView, with the selected index saved to BrowseSettings. currentPosition is the shared
 * state: it is restored from settings, updated on tab selection, and used to pick which child to
 * load, which analytics label to log, which help dialog to show and which lazy load to start. The
 * fragment listens on the default EventBus from onCreateView until onDestroy. The host activity
 * must implement RefreshController, because onAttach casts the context to it.
 */
package com.belvinia.evnenia.frament

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.belvinia.evnenia.R

import com.google.android.material.tabs.TabLayout
import com.belvinia.evnenia.activity.adapter.pager.ListFragmentAdapter
import com.belvinia.evnenia.api.SettingApi
import com.belvinia.evnenia.databinding.FragmentMainTabBinding
import com.belvinia.evnenia.entity.CategoryInfo
import com.belvinia.evnenia.util.StatusBarUtil
import com.belvinia.evnenia.util.manager.BrowseSettings
import com.belvinia.evnenia.util.manager.MyEvent
import com.belvinia.evnenia.view.dialog.GudieDialog
import com.belvinia.evnenia.view.tablayout.SliderLayout

import java.util.ArrayList

import app.chat.db.UserSettings

import org.greenrobot.eventbus.Subscribe

import org.greenrobot.eventbus.EventBus

import app.analytics.EventLogger

import refresh.RefreshController

class MainTabFragment : BaseFragment() {

    /**
     * Cached so that a repeated onCreateView returns the same inflated view instead of inflating a
     * new binding.
     */
    private var rootView: View? = null
    private var pagerAdapter: ListFragmentAdapter? = null
    private var titles: ArrayList<String>? = null
    private var currentPosition: Int = 0
    private var category: CategoryInfo? = null
    private var callback: RefreshController? = null

    private var binding: FragmentMainTabBinding? = null

    /**
     * Throws if read before onCreateView has set binding, so onInitView, showGuide and
     * expandAndRefresh depend on that order.
     */
    private val _binding: FragmentMainTabBinding
        get() = binding!!

    /**
     * Filled once by initFragments; index i matches tab i and titles[i].
     */
    private val fragments = mutableListOf<BaseFragment>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host is not a RefreshController; tab selection and the
        // search click call callback with !!.
        callback = context as RefreshController
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Stays null when no "Category" argument was given; reportPageTitle then does nothing,
            // while the search click requires it to be non-null.
            category = it.getSerializable("Category") as CategoryInfo?
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // EventBus throws if the same subscriber registers twice, and onCreateView can run again
        // while this fragment is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        if (rootView == null) {
            binding = FragmentMainTabBinding.inflate(inflater, container, false)
            rootView = binding!!.root
        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here rather than in onDestroyView matches the cached rootView, which
        // outlives a single view lifecycle.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: MyEvent) {
        // data is read as an Int page index: 0 reports the title as started, and any other value,
        // e.g. 2, reports it as stopped.
        if (event.type === MyEvent.EventType.CHANGPAGE) {
            if (event.data as Int == 0) {
                reportPageTitle(true)
            } else {
                reportPageTitle(false)
            }
        } else if (event.type === MyEvent.EventType.FIRST_RUN_FULL_APP) {
            this.showGuide()
        }
    }

    /**
     * Hiding clears the visible hint on the first child only; showing logs one analytics event for
     * the current tab, and any index other than 0 or 1 falls to the last branch.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            val baseFragment = fragments[0] as BaseFragment
            baseFragment.userVisibleHint = false
        } else {
            when (currentPosition) {
                0 -> {
                    EventLogger.log("1", "热榜")
                }
                1 -> {
                    EventLogger.log("23", "海选")
                }
                else -> {
                    EventLogger.log("3", "人类")
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Reports are only made while the fragment is shown, so hidden tabs do not toggle the
        // title.
        if (this.isVisible) {
            reportPageTitle(false)
        }
    }

    override fun onResume() {
        super.onResume()
        if (this.isVisible) {
            reportPageTitle(true)
        }
    }

    private fun initFragments() {
        // Titles are reloaded on every call, but the early return keeps the child list from
        // growing when onInitView runs again.
        val array = requireActivity().resources.getStringArray(com.belvinia.evnenia.R.array.main_pages)
        titles = ArrayList(array.asList())
        if (fragments.isNotEmpty()) return
        // The first child gets a new category with id 0 and the app name, not the category passed
        // in the arguments.
        val category = CategoryInfo(0, resources.getString(R.string.app_name))
        fragments.add(MainLinkFragment.newInstance(category))
        fragments.add(MainAuditionFragment.newInstance("23", "海选"))
        fragments.add(SingLinkListFragment.create("3", "人类"))
    }

    override fun onInitView() {
        currentPosition = BrowseSettings.getInstance().mode
        initFragments()
        StatusBarUtil.setStatusBarPadding(activity, rootView?.findViewById<View>(com.belvinia.evnenia.R.id.layout_header))
        // The adapter shares this fragments list, so its order defines the page order.
        pagerAdapter = ListFragmentAdapter(childFragmentManager, fragments, titles)
        _binding.pager.adapter = pagerAdapter
        // A limit of 3 keeps all three pages alive, so switching tabs does not recreate them.
        _binding.pager.offscreenPageLimit = 3
        _binding.tabs.setupWithViewPager(_binding.pager)
        // Removing old listeners first stops a repeated onInitView from stacking slider listeners.
        _binding.pager.clearOnPageChangeListeners()
        val pager = SliderLayout.SliderOnPageChangeListener(_binding.tabs, _binding.slider)
        _binding.pager.addOnPageChangeListener(pager)
        _binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
                //not implement
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Selection loads the child, stops a non-fullscreen video, relayouts the child
                // view, saves the index, asks the host to refresh messages and may show the guide.
                currentPosition = tab.position
                (fragments[tab.position] as BaseFragment).load()

                if (Jzvd.CURRENT_JZVD as JzvdStd? != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                    Jzvd.releaseAllVideos()
                }
                // requestLayout is only sent to a child whose view already exists.
                val root = fragments[tab.position]?.takeIf {
                        fragment -> fragment is BaseFragment &&
                        fragment.view != null
                }
                if (root != null) {
                    (root as BaseFragment).requireView().requestLayout()
                }

                // Saved so that the next onInitView reopens on this tab.
                BrowseSettings.getInstance().mode = currentPosition
                callback!!.onRefreshMessages()
                // show guide dialog at first time
                showGuide()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                //not implement
            }

        })
        _binding.tabs.getTabAt(currentPosition)?.select()
        val tabCount = fragments.size
        for (i in 0 until tabCount) {
            val tab = _binding.tabs.getTabAt(i)
            if (tab != null) {
                // Custom views are set after setupWithViewPager; each gets its title from titles
                // at the same index.
                tab.customView = pagerAdapter!!.createTabView(activity, i)
                tab.customView!!.findViewById<ImageView>(R.id.icon)
                tab.customView!!.findViewById<TextView>(androidx.media.R.id.title)!!.text = titles!![i]
                // The selected state is set by hand because the custom view is attached after the
                // tab was selected.
                if (i == currentPosition) {
                    tab.customView!!.isSelected = true
                }
            }
        }
        (fragments[currentPosition] as BaseFragment).load()
        _binding.logo.setOnClickListener {
            val evt = MyEvent()
            evt.type = MyEvent.EventType.MAIN_CHANG_PAGE
            EventBus.getDefault().post(evt)
        }

        _binding.icon.setOnClickListener {
            callback!!.openSearch(category!!.id)
        }

        // The slider moves to the saved tab 100 ms later on the main looper, after this method has
        // returned.
        Handler().postDelayed({
            pager.moveSliderTo(currentPosition)
        }, 100)
    }


    private fun showGuide() {
        // No guide is shown until the privacy notice has been read.
        if (!UserSettings.instanceLazy.isPrivacyReaded) {
            return
        }
        // Index 0 maps to HOT, 1 to AUDITION, 2 to RECOMMEND, and any other index keeps the
        // AUDITION default.
        var helptype: SettingApi.HelpType = SettingApi.HelpType.AUDITION
        when (currentPosition) {
            0 -> {
                helptype = SettingApi.HelpType.HOT
            }
            1 -> {
                helptype = SettingApi.HelpType.AUDITION
            }
            2 -> {
                helptype = SettingApi.HelpType.RECOMMEND
            }
        }
        if (SettingApi.needShowHelp(activity, helptype) == false) {
            return
        }
        val gudieDialog = GudieDialog(helptype)

        val location = IntArray(2)
        val tab = _binding.tabs.getTabAt(currentPosition)
        val view = tab?.customView

        // The dialog only appears when the tab has a custom view; setLocations receives the view's
        // top and right, written over the window coordinates, and the help type's string is the
        // dialog tag.
        view?.let {
            it.getLocationInWindow(location)
            location[0] = it.top
            location[1] = it.right
            gudieDialog.setLocations(location)
            val fragmentManager = requireFragmentManager()
            gudieDialog.show(fragmentManager, helptype.toString())
        }
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        // Only pages 0 and 2 start a load here, and their children must be BaseLinkFragment for
        // the cast to succeed.
        if (currentPosition == 2 || currentPosition == 0) {
            val fragment = fragments[currentPosition] as BaseLinkFragment
            fragment.onLoadStarted()
        }
    }

    fun getFragments(): MutableList<BaseFragment> {
        return fragments
    }

    fun getCurrentPosition(): Int {
        return currentPosition
    }

    fun getCallback(): RefreshController? {
        return callback
    }

    /**
     * The app bar expands after 400 ms, while onPause2 runs on the current child at once.
     */
    fun expandAndRefresh() {
        _binding.appBar.postDelayed({
            _binding.appBar.setExpanded(true)
        }, 400)
        (fragments[currentPosition] as BaseFragment).onPause2()
    }

    /**
     * The label is a fixed prefix plus the subject's name_cn when the category is a subject,
     * otherwise its title; start chooses the flag passed to showToast.
     */
    fun reportPageTitle(start: Boolean) {
        if (category == null) {
            return
        }

        val builder = StringBuffer()
        builder.append("首页-")
        if (category!!.isSubject) {
            val subject = category!!.subject
            builder.append(subject!!.name_cn)
        } else {
            builder.append(category!!.title)
        }
        if (start) {
            showToast(activity, true, builder.toString())
        } else {
            showToast(activity, false, builder.toString())
        }
    }

    /**
     * Only changes the stored index; it neither moves the pager nor saves to BrowseSettings.
     */
    fun setCurrentPosition(currentPosition: Int) {
        this.currentPosition = currentPosition
    }

    companion object {
        /**
         * Stores the category under the "Category" key that onCreate reads back.
         */
        fun create(category: CategoryInfo): MainTabFragment {
            val tab = MainTabFragment()
            val arguments = Bundle()
            arguments.putSerializable("Category", category)
            tab.arguments = arguments
            return tab
        }
    }
}
