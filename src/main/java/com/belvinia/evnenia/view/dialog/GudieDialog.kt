/*
 * Shows a full-screen guide overlay as a DialogFragment with a transparent window, picking and
 * placing its images by the help type kept in its arguments. Callers construct it with a help
 * type, call setLocations when the type is AUDITION, then show it. onCreateView inflates the
 * layout and setupViews positions up to three images. Taps on the root view go to onGuideClicked,
 * which either steps the HOT guide through further images or dismisses. show also records in
 * SettingApi that this help type no longer needs showing.
 */
package com.belvinia.evnenia.view.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.belvinia.evnenia.R
import com.belvinia.evnenia.api.SettingApi
import com.belvinia.evnenia.util.StatusBarUtil
import com.belvinia.evnenia.util.UiUtils
import com.belvinia.evnenia.util.manager.MyEvent
import org.greenrobot.eventbus.EventBus

/**
 * The no-argument constructor leaves arguments null, and reading helpType on such an instance
 * throws from requireArguments.
 */
class GudieDialog() : DialogFragment() {

    // helpType and locations live in the arguments, so a guide re-created after a rotation keeps them.
    constructor(helpType: SettingApi.HelpType) : this() {
        arguments = Bundle().apply { putSerializable("helpType", helpType) }
    }

    /**
     * Read from arguments on every access rather than cached; the non-null cast fails when the
     * bundle has no helpType entry.
     */
    private val helpType: SettingApi.HelpType
        get() = requireArguments().getSerializable("helpType") as SettingApi.HelpType

    /**
     * The three image slots stay null until setupViews runs, which is why setupViews and
     * onGuideClicked assert them non-null.
     */
    private var firstImage: ImageView? = null
    private var secondImage: ImageView? = null
    private var thirdImage: ImageView? = null
    /**
     * Null until setLocations is called. Only the AUDITION layout reads it, using element 0 as the
     * first image's top margin in pixels.
     */
    private val locations: IntArray?
        get() = arguments?.getIntArray("locations")

    private fun setupViews(view: View) {
        // On O and above the status view keeps the height declared in the layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // below oreo the status view gets the height of the status bar
            val statusView = view.findViewById<LinearLayout>(R.id.status_view)!!
            val statusHeight = StatusBarUtil.getStatusBarHeight(context as Activity?)
            val lp = statusView.layoutParams
            lp.height = statusHeight
            statusView.layoutParams = lp
        }
        firstImage = view.findViewById(R.id.image1)
        secondImage = view.findViewById(R.id.image2)
        thirdImage = view.findViewById(R.id.image3)
        // Each branch mutates the image's existing RelativeLayout.LayoutParams in place. Slots a
        // branch leaves alone, and help types with no branch, keep what the layout declares.
        if (helpType == SettingApi.HelpType.AUDITION) {
            firstImage!!.setImageResource(R.drawable.guide_audition_bg)
            val params = firstImage!!.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            params.topMargin = locations!![0]
        } else if (helpType == SettingApi.HelpType.HOT) {
            firstImage!!.setImageResource(R.drawable.guide_webSite_bg)
            val params = firstImage!!.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params.leftMargin = UiUtils.dpToPxWithApp(30f)
        } else if (helpType == SettingApi.HelpType.RECOMMEND) {
            firstImage!!.setImageResource(R.drawable.to_recommend_bg)
            val params1 = firstImage!!.layoutParams as RelativeLayout.LayoutParams
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params1.rightMargin = UiUtils.dpToPxWithApp(30f)
            secondImage!!.setImageResource(R.drawable.guide_follow_bg)
            val params2 = secondImage!!.layoutParams as RelativeLayout.LayoutParams
            params2.topMargin = UiUtils.dpToPxWithApp(40f)
            thirdImage!!.setImageResource(R.drawable.lately_watch_bg)
            val params3 = thirdImage!!.layoutParams as RelativeLayout.LayoutParams
            params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        } else if (helpType == SettingApi.HelpType.COMMENT) {
            firstImage!!.setImageResource(R.drawable.guide_recommend_bg)
            val params = firstImage!!.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            params.bottomMargin = UiUtils.dpToPxWithApp(200f)
            secondImage!!.setImageResource(R.drawable.guide_comment_bg)
            val params1 = secondImage!!.layoutParams as RelativeLayout.LayoutParams
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params1.bottomMargin = UiUtils.dpToPxWithApp(90f)
        } else if (helpType == SettingApi.HelpType.LASTWATCH) {
            firstImage!!.setImageResource(R.drawable.latetly_show_bg)
            val params = firstImage!!.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            // Lifts the image 65dp above the bottom, less the status bar height. For example, if
            // 65dp comes to 195px and the status bar is 72px, the margin is 123px.
            params.bottomMargin = (UiUtils.dpToPxWithApp(65f)
                    - StatusBarUtil.getStatusBarHeight(activity))
        } else if (helpType == SettingApi.HelpType.ABOUNT) {
            firstImage!!.setImageResource(R.drawable.about_evnenia_bg)
            val params = firstImage!!.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            params.bottomMargin = UiUtils.dpToPxWithApp(65f)
        }
        // The listener is on the root view, so a tap anywhere on the overlay advances or closes
        // the guide.
        view.setOnClickListener { onGuideClicked(view) }
    }

    private fun onGuideClicked(view: View) {
        // Finds the current step by comparing the shown drawable's ConstantState with those of the
        // known step images. The order is guide_webSite_bg (from setupViews), then
        // max_recommend_bg, then recommend_webSite_bg with a bottom tip, then guide_hot_bg. The
        // next tap matches none of these and dismisses.
        if (helpType == SettingApi.HelpType.HOT) {
            // the HOT guide steps through several images, one per click
            val constantState: Drawable.ConstantState = firstImage!!.drawable.current.constantState!!
            val deleteState = activity?.getDrawable(R.drawable.guide_webSite_bg)!!.constantState
            val maxBtnState = activity?.getDrawable(R.drawable.max_recommend_bg)!!.constantState
            val clickTagState = activity?.getDrawable(R.drawable.recommend_webSite_bg)!!.constantState
            if (constantState == deleteState) {
                firstImage!!.setImageResource(R.drawable.max_recommend_bg)
                val params1 = firstImage!!.layoutParams as RelativeLayout.LayoutParams
                params1.addRule(RelativeLayout.CENTER_VERTICAL)
                params1.leftMargin = 0
            } else if (constantState == maxBtnState) {
                firstImage!!.setImageResource(R.drawable.recommend_webSite_bg)
                val params1 = firstImage!!.layoutParams as RelativeLayout.LayoutParams
                // Rules accumulate on the same params across taps, so CENTER_VERTICAL from the
                // previous step and ALIGN_PARENT_LEFT from setupViews must be removed before
                // centering horizontally.
                params1.removeRule(RelativeLayout.CENTER_VERTICAL)
                params1.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
                params1.addRule(RelativeLayout.CENTER_HORIZONTAL)
                params1.topMargin = UiUtils.dpToPxWithApp(50f)
                secondImage!!.setImageResource(R.drawable.hot_bottom_tip_bg)
                val params2 = secondImage!!.layoutParams as RelativeLayout.LayoutParams
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                params2.leftMargin = UiUtils.dpToPxWithApp(5f)
            } else if (constantState == clickTagState) {
                firstImage!!.setImageResource(R.drawable.guide_hot_bg)
                val params1 = firstImage!!.layoutParams as RelativeLayout.LayoutParams
                // Drops the previous centering and pins the image top-left; setImageResource(0)
                // then clears the bottom tip shown in the previous step.
                params1.removeRule(RelativeLayout.CENTER_HORIZONTAL)
                params1.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                params1.leftMargin = 0
                params1.topMargin = UiUtils.dpToPxWithApp(3f)
                secondImage!!.setImageResource(0)
            } else {
                dismiss()
            }
        } else if (helpType == SettingApi.HelpType.LASTWATCH) {
            // Posts GOTO_LASTWATCH_START_TIMER on the default EventBus before dismissing, so
            // subscribers receive it as the guide closes.
            val myEvent = MyEvent()
            myEvent.type = MyEvent.EventType.GOTO_LASTWATCH_START_TIMER
            EventBus.getDefault().post(myEvent)
            if (dialog != null) {
                dialog!!.dismiss()
            }
        } else {
            if (dialog != null) {
                dialog!!.dismiss()
            }
        }
    }

    /**
     * Writes into the existing arguments bundle, so it needs an instance built with the helpType
     * constructor. It must run before the view is created, or the AUDITION layout fails on the
     * null locations.
     */
    fun setLocations(locations: IntArray) {
        requireArguments().putIntArray("locations", locations)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The transparent background leaves only the guide images drawn over the screen beneath.
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val view = inflater.inflate(R.layout.layout_guide_dialog, container, false)
        setupViews(view)
        return view
    }


    /**
     * 重新定义dialog的位置即大小，默认是充满整个父布局
     */
    override fun onStart() {
        // The MATCH_PARENT size is written before super.onStart shows the dialog's window.
        val window = dialog!!.window!!
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window!!.attributes = params
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog?.setCanceledOnTouchOutside(true)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        // Writes false for this help type as soon as the show transaction is queued, so the guide
        // counts as seen even if the user never taps through it.
        SettingApi.setNeedShowHelp(this.activity, helpType, false)
    }
}
