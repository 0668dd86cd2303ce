/*
 * Hosts the home screen and swaps child fragments in R.id.content. Index 0 gets a MainTabFragment
 * and any other index a MainCategoryFragment. A CategoryPopupWindow built once in onInitView
 * supplies the selected CategoryInfo, and picking a different category there shows the tab for its
 * index. EventBus events drive the rest: MAIN_CHANG_PAGE, posted by MainCategoryFragment's logo,
 * toggles the popup under the toolbar. LOG_OUT resets the popup selection for favourite or dynamic
 * categories, and NEED_REFRESH_LINK_LIST refreshes or pauses the current tab.
 */
package com.belvinia.evnenia.frament

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.belvinia.evnenia.R
import com.belvinia.evnenia.databinding.FragmentMainBinding
import com.belvinia.evnenia.entity.CategoryInfo
import com.belvinia.evnenia.util.manager.MyEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.popup.CategoryPopupWindow

class MainFragment : BaseFragment() {
    /**
     * Set from the popup in onInitView and on selection; showTab needs it non-null.
     */
    private var category: CategoryInfo? = null
    private var currentTab: BaseFragment? = null
    private var childFragments: List<Fragment>? = null
    private var categoryPopup: CategoryPopupWindow? = null

    private lateinit var binding: FragmentMainBinding

    fun setCategory(category: CategoryInfo?) {
        this.category = category
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Guards against a second registration, which EventBus rejects, when the view is
        // recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        binding = FragmentMainBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(myEvent: MyEvent) {
        // Acts only once the popup exists and a category is set.
        if (myEvent.type == MyEvent.EventType.LOG_OUT && category != null && categoryPopup != null) {
            if (category!!.cateType == CategoryInfo.CateType.FAVOURITY || category!!.cateType == CategoryInfo.CateType.DYNAMIC) {
                categoryPopup!!.resetSelection()
            }
        } else if (myEvent.type == MyEvent.EventType.MAIN_CHANG_PAGE) {
            // Needs onInitView to have created the popup first.
            if (categoryPopup!!.isShowing) {
                categoryPopup!!.dismiss()
            } else {
                val root = binding.root
                val toolbar =
                    root.findViewById<View>(R.id.toolbar)!!
                // The x offset is half the gap between the toolbar's and popup's widths, centring
                // the popup under the toolbar.
                categoryPopup!!.showAsDropDown(toolbar, (toolbar.width - categoryPopup!!.width) / 2, 0)
            }
        } else if (myEvent.type == MyEvent.EventType.NEED_REFRESH_LINK_LIST && !isHidden && currentTab != null) {
            if (category != null) {
                // The tab at index 0 is always a MainTabFragment, so the cast holds; any other tab
                // is paused instead.
                if (category!!.index == 0) {
                    val baseFragment = currentTab as MainTabFragment
                    baseFragment.expandAndRefresh()
                } else {
                    currentTab!!.onPause2()
                }
            }
        }
    }

    override fun onInitView() {
        super.onInitView()
        // The popup is built once per fragment instance; later calls only re-read its selection.
        if (categoryPopup == null) {
            val activity = requireActivity()
            val selectListener = object : CategoryPopupWindow.CategorySelectListener {
                override fun onDismiss() {
                }

                override fun onCategorySelected(categoryInfo: CategoryInfo) {
                    // Reselecting an equal category does nothing.
                    if (categoryInfo == getCategory()) return
                    setCategory(categoryInfo)
                    showTab(getCategory()!!.index)
                }
            }
            categoryPopup = CategoryPopupWindow(
                activity,
                selectListener
            )
            categoryPopup!!.width = ViewGroup.LayoutParams.MATCH_PARENT
            categoryPopup!!.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        // Starts on tab 0 whatever the selected category's index is.
        category = categoryPopup!!.getSelectedCategory()
        val index = 0
        showTab(index)
    }

    fun showTab(index: Int) {
        val fm: FragmentManager = childFragmentManager
        val fragmentTransaction: FragmentTransaction = fm.beginTransaction()
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        // For example, index 3 gives "main_tab_3", so an existing child is reused rather than
        // added again.
        val tag = "main_tab_$index"
        currentTab = childFragmentManager.findFragmentByTag(tag) as BaseFragment?
        if (index == 0) {
            if (currentTab == null) {
                currentTab = MainTabFragment.create(category!!)
                fragmentTransaction.add(R.id.content, currentTab!!, tag)
            }
        } else {
            if (currentTab == null) {
                currentTab = MainCategoryFragment.newInstance(index, category!!)
                fragmentTransaction.add(R.id.content, currentTab!!, tag)
            }
        }
        // Children added in this uncommitted transaction are not listed yet, so the new one is not
        // hidden.
        childFragments = childFragmentManager.fragments
        if (childFragments != null) {
            for (f in childFragments!!) {
                if (f !== currentTab) {
                    fragmentTransaction.hide(f)
                }
            }
            fragmentTransaction.show(currentTab!!)
            currentTab!!.load()
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    fun getCategory(): CategoryInfo? {
        return category
    }

    companion object {
        @JvmStatic
        fun newInstance(): MainFragment {
            val mainFragment = MainFragment()
            val bundle = Bundle()
            mainFragment.arguments = bundle
            return mainFragment
        }
    }
}
