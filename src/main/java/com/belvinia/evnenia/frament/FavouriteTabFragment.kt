/*
 * Shows one ranking in three time windows, 24, 72 and 168 hours, as HotLinksFragment pages in a
 * ViewPager linked to a tab layout. onInitView builds the titles and the three pages and attaches
 * the adapter. onViewReady then adds the page listener and loads the first page, so it relies on
 * that order. Pages load when selected, any video player not in fullscreen is released on a page
 * change, and the binding is dropped when the view is destroyed.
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

class FavouriteTabFragment : BaseFragment() {
    private var _binding: FragmentTabLayoutBinding? = null
    private val binding get() = _binding!!
    private var cateType: CategoryInfo.CateType? = null
    private var categoryInfo: CategoryInfo? = null
    private var titles: ArrayList<String>? = null
    private var adapter: ListFragmentAdapter? = null
    /**
     * Kept across view recreation, so initTabs fills it once and later views reuse the same three
     * pages. The order matches the tab titles.
     */
    private val fragments = arrayListOf<BaseFragment>()

    private fun initTabs() {
        titles = arrayListOf(*resources.getStringArray(R.array.favourite_tabs))
        if (fragments.isNotEmpty()) return
        val fragment1 = HotLinksFragment.newInstanceWithRange("33", "私藏榜", "24hr")
        val fragment2 = HotLinksFragment.newInstanceWithRange("33", "私藏榜", "72hr")
        val fragment3 = HotLinksFragment.newInstanceWithRange("33", "私藏榜", "168hr")
        fragments.add(fragment1)
        fragments.add(fragment2)
        fragments.add(fragment3)
    }

    override fun onViewReady() {
        super.onViewReady()
        binding.viewPager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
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
        // onPageSelected is not called for the page shown first, so page 0 is loaded directly.
        fragments[0].load()
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        EventLogger.logEvent("11", title)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            categoryInfo = it.getSerializable("param1") as CategoryInfo?
            cateType = categoryInfo!!.cateType
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentTabLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so the destroyed view is not held. binding must not be read again
        // until onCreateView runs.
        _binding = null
    }

    override fun onInitView() {
        super.onInitView()
        initTabs()
        // Set before the adapter is built, and used later as the analytics label in onLazyLoad.
        title = "私藏榜"
        adapter = ListFragmentAdapter(childFragmentManager, fragments, titles)
        binding.viewPager.adapter = adapter
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    companion object {
        fun newInstance(categoryInfo: CategoryInfo) = FavouriteTabFragment().apply {
            arguments = Bundle().apply {
                putSerializable("param1", categoryInfo)
            }
        }
    }
}
