/*
 * Hosts two child fragments in a view pager with a tab strip. onInitView builds the fragments,
 * reusing any that the child fragment manager already holds under their tags. It passes them, with
 * tab titles from resources, to the pager adapter and loads the first tab. onViewReady adds a page
 * listener that loads each selected tab. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.belvinia.evnenia.frament

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.adapter.pager.ListFragmentAdapter
import com.belvinia.evnenia.databinding.FragmentTabLayoutBinding

class SubjectAndTopicFragment : BaseFragment() {
  private var _binding: FragmentTabLayoutBinding? = null
  private val binding get() = _binding!!

  private lateinit var adapter: ListFragmentAdapter

  private lateinit var titles: List<String>

  private val fragments: MutableList<BaseFragment> = ArrayList()

  private fun initTabFragments() {
    // Titles are reread on every call, but fragments are built only once; a later call keeps the
    // existing list, so tabs are not added twice.
    titles = requireActivity().resources.getStringArray(R.array.subject_and_topic_tab).toList()
    if (fragments.isNotEmpty()) return

    for (i in 0..1) {
      // A fragment already held under this tag is reused; otherwise a new one is created for that
      // index.
      val tag = "main_tab_topic_subject_$i"
      var fragment: Fragment? = childFragmentManager.findFragmentByTag(tag)
      if (i == 0) {
        if (fragment == null) {
          fragment = TopicFragment.newInstance("发现话题-推荐话题")
        }
      } else if (i == 1) {
        if (fragment == null) {
          fragment = MainSubjectsFragment.create()
        }
      }
      // The cast requires that whatever is found under the tag is a BaseFragment; any other type
      // throws here.
      fragments.add(fragment as BaseFragment)
    }
  }

  override fun onViewReady() {
    super.onViewReady()
    binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {}
      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
      override fun onPageSelected(position: Int) {
        // Selecting a page loads its fragment. It also releases any current video that is not full
        // screen, and requests a new layout for the page's view if it has one.
        fragments[position].load()
        val currentJzVideo = Jzvd.CURRENT_JZVD as JzvdStd?
        if (currentJzVideo != null
          && currentJzVideo.screen != Jzvd.SCREEN_FULLSCREEN
        ) {
          Jzvd.releaseAllVideos()
        }

        if (fragments[position] != null && fragments[position].view != null) {
          fragments[position].view!!.requestLayout()
        }
      }
    })
    // Loads the first tab directly, because the listener fires only when a page is selected, not
    // for the page shown at start.
    fragments[0].load()
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    _binding = FragmentTabLayoutBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Clearing the binding stops it from holding the view after destruction; the binding getter
    // throws if it is read after this point.
    _binding = null
  }

  override fun onInitView() {
    super.onInitView()
    initTabFragments()
    adapter = ListFragmentAdapter(childFragmentManager, fragments, titles)
    binding.viewPager.adapter = adapter
    binding.tabLayout.setupWithViewPager(binding.viewPager)
    binding.tabLayout.visibility = View.VISIBLE
    fragments[0].load()
  }

  fun getFragments(): List<BaseFragment> {
    return fragments
  }

  companion object
}
