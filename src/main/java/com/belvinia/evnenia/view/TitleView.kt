/*
 * A custom title bar that inflates its child views into itself, fills them from XML attributes at
 * construction, and exposes setters that change individual children afterwards. A numeric show
 * type picks which of six children are visible through applyVisibility. set() fills the centre
 * title, section count, background image and arrow from a Subject and a Link, then routes a click
 * on the container to a section or subject screen. Every setter writes through the binding, so
 * none may run before the constructor has inflated it.
 */
package com.belvinia.evnenia.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.resources.getString
import app.resources.getDrawable
import app.resources.getColor
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.SectionActivity
import com.belvinia.evnenia.activity.SubjectActivity
import com.belvinia.evnenia.databinding.LayoutTitleViewBinding
import com.belvinia.evnenia.entity.Link
import com.belvinia.evnenia.entity.Subject
import com.belvinia.evnenia.util.ActivityImageLoader
import com.belvinia.evnenia.util.StatusBarUtil

class TitleView : LinearLayout {
    /**
     * These fields are only read once, in the constructor; assigning them later has no effect on
     * the views, which must be changed through the setters or the exposed view getters.
     */
    var centerTitle: String? = null
    var leftText: String? = null
    var rightText: String? = null
    var leftImgDrawable: Drawable? = null
    var rightImgDrawable: Drawable? = null
    var leftTextColor: Int = 0
    var rightTextColor: Int = 0
    var showType: Int? = null
    private lateinit var binding: LayoutTitleViewBinding
    var rightTextBg: Drawable? = null

    /**
     * Attributes are read before inflation and applied after it, because each view write needs the
     * binding assigned at 51.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.TitleView)
        centerTitle = a.getString(R.styleable.TitleView_tv_centerTitle)
        leftText = a.getString(R.styleable.TitleView_tv_leftText)
        rightText = a.getString(R.styleable.TitleView_tv_rightText)
        leftImgDrawable = a.getDrawable(R.styleable.TitleView_tv_leftImg)
        rightImgDrawable = a.getDrawable(R.styleable.TitleView_tv_rightImg)
        leftTextColor = a.getColor(R.styleable.TitleView_tv_leftTextColor, -86996)
        rightTextColor = a.getColor(R.styleable.TitleView_tv_rightTextColor, -86996)
        rightTextBg = a.getDrawable(R.styleable.TitleView_tv_rightTextBg)
        // When the attribute is absent this yields -1, which matches no branch in setShowType, so
        // the layout's own visibilities stay untouched.
        showType = a.getInteger(R.styleable.TitleView_tv_showType, -1)
        a.recycle()
        val inflater = LayoutInflater.from(context)
        binding = LayoutTitleViewBinding.inflate(inflater, this, true)
        StatusBarUtil.setStatusBarPadding(context, binding.toolbarRight)
        showType?.let { setShowType(it) }
        // The centerTitle attribute is written into the rightText view, the same view setTitle and
        // set() use for the title.
        centerTitle?.let {
            binding.rightText.text = it
            binding.rightText.visibility = VISIBLE
        }

        rightText?.let {
            binding.tvRight.text = it
        }

        leftText?.let {
            binding.tvLeft.text = it
        }

        leftImgDrawable?.let {
            binding.leftImg.setImageDrawable(it)
        }

        rightImgDrawable?.let {
            binding.rightImg.setImageDrawable(it)
        }

        binding.tvRight.setTextColor(rightTextColor)
        binding.tvLeft.setTextColor(leftTextColor)
        // Assigning null when no attribute is given clears any background the inflated tvRight
        // already had.
        rightTextBg?.let {
            binding.tvRight.background = rightTextBg
        } ?: run {
            binding.tvRight.background = null
        }
    }

    val leftImg: ImageView
        get() = binding.leftImg

    val leftTextView: TextView
        get() = binding.tvLeft

    val rightImg: ImageView
        get() = binding.rightImg

    val rightImg2: ImageView
        get() = binding.rightImg2

    val rightTextView: TextView
        get() = binding.tvRight

    /**
     * Only the two bar containers are recoloured; super is not called, so this view's own
     * background stays as it was. The title text is then forced to the white colour resource.
     */
    override fun setBackgroundColor(color: Int) {
        binding.titleBar.setBackgroundColor(color)
        binding.toolbarRight.setBackgroundColor(color)
        setTitleColor(R.color.white)
    }

    /**
     * Each branch passes visibilities in the order leftImg, tabLayout, rightImg2, rightImg,
     * tvLeft, tvRight. For example, type 6 shows only leftImg and tvRight, while 7 keeps leftImg's
     * space as INVISIBLE so tvRight does not shift. Values outside 0..9 change nothing.
     */
    fun setShowType(type: Int) {
        when (type) {
            0 -> applyVisibility(GONE, GONE, GONE, VISIBLE, GONE, GONE)
            1 //left
                -> applyVisibility(VISIBLE, VISIBLE, GONE, VISIBLE, GONE, GONE)
            2 //right
                -> applyVisibility(GONE, GONE, VISIBLE, VISIBLE, GONE, GONE)
            3 -> applyVisibility(VISIBLE, GONE, GONE, GONE, GONE, GONE)
            4 //rightImg
                -> applyVisibility(VISIBLE, GONE, GONE, VISIBLE, GONE, GONE)
            5 // right img and right img2
                -> applyVisibility(VISIBLE, GONE, VISIBLE, VISIBLE, GONE, GONE)
            6 //right text
                -> applyVisibility(VISIBLE, GONE, GONE, GONE, GONE, VISIBLE)
            7 -> applyVisibility(INVISIBLE, GONE, GONE, GONE, GONE, VISIBLE)
            8 -> applyVisibility(INVISIBLE, GONE, GONE, GONE, GONE, GONE)
            9 -> applyVisibility(GONE, GONE, GONE, GONE, VISIBLE, VISIBLE)
        }
    }

    private fun applyVisibility(
        leftImgType: Int, tablayoutType: Int, rightImg2Type: Int, rightImgType: Int,
        tvLeftType: Int, tvRightType: Int
    ) {
        binding.leftImg.visibility = leftImgType
        binding.tabLayout.visibility = tablayoutType
        binding.rightImg2.visibility = rightImg2Type
        binding.rightImg.visibility = rightImgType
        binding.tvLeft.visibility = tvLeftType
        binding.tvRight.visibility = tvRightType
    }

    /**
     * Each call replaces the previous listener rather than adding another.
     */
    fun setLeftImagClick(method: () -> Unit) {
        binding.leftImg.setOnClickListener { method() }
    }

    fun setLeftDrawable(drawableId: Int) {
        binding.leftImg.setImageDrawable(getDrawable(drawableId))
    }

    fun setLineVisible(visibility: Int) {
        binding.divider.visibility = visibility
    }

    fun setRightDrawable(drawableId: Int) {
        binding.rightImg.setImageDrawable(getDrawable(drawableId))
    }

    fun setTitle(titleId: Int) {
        binding.rightText.text = getString(titleId)
        binding.rightText.visibility = VISIBLE
    }

    fun setTitle(title: String?) {
        binding.rightText.text = title
        binding.rightText.visibility = VISIBLE
    }

    fun setTitleColor(colorId: Int) {
        binding.rightText.setTextColor(getColor(colorId))
    }

    /**
     * The title comes from the subject when isShowSubject is true, or when the link has no topic
     * name and the subject id is non-zero. Otherwise it comes from the link. For example,
     * isShowSubject null, topicName empty and subject id 5 give the subject's name and skip the
     * count and image handling.
     */
    fun set(subject: Subject?, link: Link?, isShowSubject: Boolean?) {
        var right: Drawable? = context.resources.getDrawable(R.drawable.title_arrow_right)
        val hideLink = isShowSubject == true
        if (hideLink && subject != null) {
            setTitle(subject.name_cn)
        } else if (TextUtils.isEmpty(link?.topicName) && subject != null && subject.id != 0) {
            setTitle(subject.name_cn)
        } else {
            setTitle(link?.topicName)
            // A count of exactly 0 hides the count line; any other value is formatted into the
            // title_section_link_count string.
            if (link != null && link.sectionLinkCount == 0) {
                binding.titleText.visibility = GONE
            } else {
                binding.titleText.visibility = VISIBLE
                binding.titleText.text = String.format(context.getString(R.string.title_section_link_count), link?.sectionLinkCount)
            }
            // With a section image the arrow is swapped for the image variant and the title is
            // restyled; without one, those title settings are left as they were.
            if (TextUtils.isEmpty(link?.sectionImgUrl)) {
                binding.backImage.visibility = GONE
            } else {
                binding.backImage.visibility = VISIBLE
                ActivityImageLoader(context as Activity).loadSmallImage(link?.sectionImgUrl, binding.backImage)
                right = context.resources.getDrawable(R.drawable.title_arrow_right_image)
                binding.rightText.textSize = 14f
                binding.rightText.setStrokeWidth(0.8f)
            }
        }

        // The arrow is attached only when the title ended up non-empty, so an empty title shows no
        // stray arrow.
        val temp = binding.rightText.text
        binding.rightText.setCompoundDrawablesWithIntrinsicBounds(null, null, if (temp == null || temp.isEmpty()) null else right, null)
        // A non-empty topicId takes precedence over the subject; with neither, the click does
        // nothing.
        binding.container.setOnClickListener {
            if (!TextUtils.isEmpty(link?.topicId)) {
                SectionActivity.startWithTopicId(context, link?.topicId, "内容页标题栏")
            } else if (subject != null) {
                SubjectActivity.start(context, subject)
            }
        }
    }
}
