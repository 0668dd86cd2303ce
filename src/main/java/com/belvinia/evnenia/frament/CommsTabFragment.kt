/*
 * Hosts four comment tabs in a ViewPager linked to a tab layout, builds the child fragments once,
 * and loads each page only when it is selected. onCreateView inflates the binding. onInitView then
 * fills the titles and the fragment list and attaches the adapter. onViewReady registers the page
 * listener and loads the first page, so it needs onInitView to have run first. Selecting a page
 * also releases any video player that is not in fullscreen before the new page is laid out.
 */
package com.belvinia.evnenia.frament

import app.analytics.EventLogger
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.adapter.pager.ListFragmentAdapter
import com.belvinia.evnenia.databinding.FragmentTabLayoutBinding
import com.belvinia.evnenia.entity.CategoryInfo

class CommsTabFragment : BaseFragment() {
    private var _binding: FragmentTabLayoutBinding? = null
    private val binding get() = _binding!!
    private var titles: List<String>? = null
    /**
     * Shared with the pager adapter, with index i holding tab i. The list outlives the view, so a
     * rebuilt view reuses the same fragment instances.
     */
    val fragments: MutableList<BaseFragment> = ArrayList()
    private var adapter: ListFragmentAdapter? = null
    private var categoryInfo: CategoryInfo? = null

    private fun initTabs() {
        // Titles are reloaded on every call, while the early return below stops the fragment list
        // from being filled twice.
        titles = arrayListOf(*requireActivity().resources.getStringArray(R.array.comment_tabs))
        if (fragments.isNotEmpty()) return
        for (i in 0..3) {
            val name = "main_tab_comment_$i"
            // Reuses a child fragment already registered under this tag, such as one restored by
            // the child fragment manager, instead of creating a second copy.
            var fragment = childFragmentManager.findFragmentByTag(name)
            when (i) {
                0 -> {
                    if (fragment == null) {
                        fragment = HotLinksFragment.newInstance(
                            "34", "每周评论")
                    }
                }
                1, 2, 3 -> {
                    if (fragment == null) {
                        fragment = CommentFragment.newInstance(i, "")
                    }
                }
            }
            // The cast throws if a fragment of another type is stored under the tag.
            fragments.add(fragment as BaseFragment)
        }
    }

    override fun onViewReady() {
        super.onViewReady()
        binding.viewPager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                fragments[position].load()
                val jzvd = Jzvd.CURRENT_JZVD as JzvdStd?
                // keep a fullscreen player running, release any other
                if (jzvd != null && jzvd.screen != Jzvd.SCREEN_FULLSCREEN) {
                    Jzvd.releaseAllVideos()
                }
                if (fragments[position].view != null) {
                    fragments[position].requireView().requestLayout()
                }
            }
        })
        // The first page gets no onPageSelected call when the pager shows it, so it is loaded
        // here. An empty fragment list would throw at this index.
        fragments[0].load()
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        EventLogger.logEvent("34", "每周评论")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            categoryInfo = it.getSerializable("categoryInfo") as CategoryInfo?
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTabLayoutBinding
            .inflate(inflater, container, false)
        return binding.root
    }

    override fun onInitView() {
        super.onInitView()
        initTabs()
        adapter = ListFragmentAdapter(childFragmentManager, fragments, titles)
        binding.viewPager.adapter = adapter
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        binding.tabLayout.visibility = View.VISIBLE
    }

    companion object {
        fun newInstance(categoryInfo: CategoryInfo): CommsTabFragment {
            val fragment = CommsTabFragment()
            val args = Bundle()
            args.putSerializable("categoryInfo", categoryInfo)
            fragment.arguments = args
            return fragment
        }
    }
}
