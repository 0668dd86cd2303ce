/*
 * Shows one of several section or topic lists in a single container, chosen by the FollowType
 * passed in the launching intent. onCreate reads the type, an optional GroupTopic and a page name
 * from the extras, then setupTitleAndFragment sets the title bar and attaches a fragment under a
 * tag matched to that type, reusing one the fragment manager already holds. The companion
 * launchers write the extras under the same keys onCreate reads. onResume and onPause report the
 * screen to openUrl under a key built from the class name and the type's value.
 */
package com.belvinia.evnenia.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.belvinia.evnenia.R
import com.belvinia.evnenia.databinding.ActivitySectionListBinding
import com.belvinia.evnenia.entity.GroupTopic
import com.belvinia.evnenia.frament.BaseFragment
import com.belvinia.evnenia.frament.SectionChildFragment
import com.belvinia.evnenia.frament.SectionsFragment
import com.belvinia.evnenia.frament.TopicFragment
import com.belvinia.evnenia.util.TypeUtil.FollowType

class SectionsActivity : BaseActivity() {

    private lateinit var binding: ActivitySectionListBinding
    private var sectionType: FollowType? = null
    private var groupTopic: GroupTopic? = null
    /**
     * Indexed by type: 0 for the default branch, 1 child section, 2 hot, 3 followed sections.
     * Looking a fragment up by its tag lets a fragment restored after recreation be reused instead
     * of added again.
     */
    private val fragmentTags = arrayOf(
        "section_all_fragment",
        "section_child_fragment",
        "section_hot_fragment",
        "section_follow_fragment"
    )

    private val fragmentManagerLazy = lazy { supportFragmentManager }
    val sectionFragmentManager: FragmentManager
        get() = fragmentManagerLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySectionListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // 获取参数集
        intent.extras?.let { bundle ->
            sectionType = bundle.getSerializable("SectionType") as FollowType?
            groupTopic = bundle.getSerializable("GroupTopic") as GroupTopic?
            name = bundle.getString("PageName")
        }
        // Must run after the extras are read, because both the title and the fragment choice
        // depend on sectionType.
        setupTitleAndFragment()

    }

    private fun setupTitleAndFragment() {
        binding.titleView.rightImg?.setOnClickListener { onRightImgClick() }

        val fragTag: String
        when (sectionType) {
            FollowType.CHILD_SECTION -> {
                // CHILD_SECTION needs a GroupTopic extra, as startWithTopic supplies; without one
                // the !! throws here.
                binding.titleView.setTitle(groupTopic!!.name)
                fragTag = fragmentTags[1]
            }

            FollowType.HOT_SECTION -> {
                binding.titleView.setTitle(resources.getString(R.string.bbs_discover_btn))
                fragTag = fragmentTags[2]
            }

            FollowType.FOLLOW_SECTIONS_NO_HISTORY -> {
                binding.titleView.showType = 4
                binding.titleView.setRightDrawable(R.drawable.v352_5_totimeline_icon)
                binding.titleView.setTitle(resources.getString(R.string.section_btn))
                fragTag = fragmentTags[3]
            }

            else -> {
                binding.titleView.setTitle(resources.getString(R.string.my_section))
                fragTag = fragmentTags[0]
            }
        }

        binding.titleView.leftImg?.setOnClickListener { onLeftImgClick() }

        // Non-null only when a fragment with this tag is already registered, for example after the
        // activity is recreated.
        var fragment = sectionFragmentManager.findFragmentByTag(fragTag) as BaseFragment?


        if (fragment == null) {
            fragment = when (sectionType) {
                FollowType.HOT_SECTION -> TopicFragment.newInstance("发现话题-推荐话题")

                FollowType.CHILD_SECTION -> SectionChildFragment.newInstance(
                    sectionType, groupTopic, name
                )

                // This branch and the default one build the same fragment with the same arguments;
                // only the type passed in differs.
                FollowType.FOLLOW_SECTIONS_NO_HISTORY -> SectionsFragment.newInstance(
                    sectionType,
                    name
                )

                else -> SectionsFragment.newInstance(sectionType, name)
            }
        }
        // A fragment found by tag may already be attached, so it is added only when isAdded is
        // false; a freshly created one always passes this check.
        if (!fragment!!.isAdded) sectionFragmentManager.beginTransaction().apply {
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            add(R.id.containerId, fragment!!, fragTag)
            commit()
        }
    }

    private fun onRightImgClick() {
        // Starts a new SectionsActivity on top of this one, which takes the HOT_SECTION branch.
        startWithType(this, FollowType.HOT_SECTION, "发现话题-推荐话题")
    }

    private fun onLeftImgClick() {
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onResume: the same key is reported with false here and true there. Both
        // dereference sectionType, so the activity needs a non-null SectionType extra.
        openUrl(this, false, SectionsActivity::class.java.name + "-" + sectionType!!.value())
    }

    override fun onResume() {
        super.onResume()
        openUrl(this, true, SectionsActivity::class.java.name + "-" + sectionType!!.value())
    }

    companion object {
        /**
         * startWithTopic is the only launcher that stores a GroupTopic, so it is the one that
         * suits CHILD_SECTION.
         */
        fun startWithTopic(context: Context, groupTopic: GroupTopic?, type: FollowType?, pageName: String?) {
            val intent = Intent().apply {
                putExtras(Bundle().apply {
                    putSerializable("SectionType", type)
                    putSerializable("GroupTopic", groupTopic)
                    putString("PageName", pageName)
                })
                setClass(context, SectionsActivity::class.java)
            }
            context.startActivity(intent)
        }

        fun startWithType(context: Context, type: FollowType?, pageName: String?) {
            val intent = Intent().apply {
                putExtras(Bundle().apply {
                    putSerializable("SectionType", type)
                    putString("PageName", pageName)
                })
                setClass(context, SectionsActivity::class.java)
            }
            context.startActivity(intent)
        }

        /**
         * ALLSECTION takes the default branch: the my_section title and tag index 0.
         */
        fun startAllSections(context: Context, pageName: String?) {
            val intent = Intent().apply {
                putExtras(Bundle().apply {
                    putSerializable("SectionType", FollowType.ALLSECTION)
                    putString("PageName", pageName)
                })
                setClass(context, SectionsActivity::class.java)
            }
            context.startActivity(intent)
        }

        /**
         * Lets Java callers invoke it as a static method; it only delegates to startWithTopic.
         */
        @JvmStatic
        fun launch(context: Context, groupTopic: GroupTopic?, type: FollowType?, pageName: String?) {
            startWithTopic(context, groupTopic, type, pageName)
        }
    }
}
