/*
 * Shows a one-time code as a row of equal-width boxes drawn over a full-size EditText whose digits
 * are hidden. Each text change runs afterTextChanged, which copies every character into its box,
 * sets backgrounds, and moves a blinking "|" cursor to the next empty box through showCursorAt.
 * When the text reaches codeLength, the blink stops and onInputComplete receives the code. At most
 * one cursor animator runs: it is cancelled before each new one, on completion and on detach, and
 * restarted on attach.
 */
package com.belvinia.evnenia.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.belvinia.evnenia.R

class VerificationCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), TextWatcher {

    val editText: EditText
    /**
     * Called with the full code from afterTextChanged each time the text length equals codeLength;
     * nothing fires while the code is shorter.
     */
    var onInputComplete: ((String) -> Unit)? = null

    private var cursorAnimator: Animator? = null
    private val boxContainer: LinearLayout = LinearLayout(context)
    private var codeLength: Int = 6
    private var cursorColor: Int = 0
    private var textColor: Int = 0
    private var inactiveBackground: Drawable? = null
    private var activeBackground: Drawable? = null
    private var boxSpacing: Int = 0
    private var textSize: Float = 0f

    init {
        // 获取自定义属性
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeView)
        // Defaults when attributes are absent: 6 boxes, blue cursor, white digits, 10 px spacing
        // and 20 px text.
        codeLength = typedArray.getInt(R.styleable.VerificationCodeView_vcv_codeLength, 6)
        cursorColor = typedArray.getColor(R.styleable.VerificationCodeView_vcv_cursorColor, Color.BLUE)
        textColor = typedArray.getColor(R.styleable.VerificationCodeView_vcv_textColor, Color.WHITE)
        inactiveBackground =
            typedArray.getDrawable(R.styleable.VerificationCodeView_vcv_inactiveBackground)
        activeBackground =
            typedArray.getDrawable(R.styleable.VerificationCodeView_vcv_activeBackground)
        boxSpacing = typedArray.getDimensionPixelSize(
            R.styleable.VerificationCodeView_vcv_boxSpacing,
            10
        )
        textSize = typedArray.getDimension(R.styleable.VerificationCodeView_vcv_textSize, 20f)
        typedArray.recycle()

        editText = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            isCursorVisible = false
            textSize = 0f
            // Keeps the text within codeLength characters, so every character index has a matching
            // box.
            filters = arrayOf(InputFilter.LengthFilter(codeLength))
            background = null // 去掉背景
            setTextIsSelectable(false) // 禁用选择
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            addTextChangedListener(this@VerificationCodeView)
        }
        addView(editText)

        boxContainer.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        boxContainer.orientation = LinearLayout.HORIZONTAL
        addView(boxContainer)


        for (index in 0 until codeLength) {
            val box = TextView(context).apply {
                gravity = Gravity.CENTER
                // Zero width with weight 1 splits the row evenly, and spacing goes only before
                // boxes after the first, so 6 boxes get 5 gaps.
                layoutParams = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT).apply {
                    weight = 1f
                    if (index != 0) {
                        marginStart = boxSpacing
                    }
                }
                background = inactiveBackground
            }
            boxContainer.addView(box)
        }


        showCursorAt(0)

    }

    /**
     * position must lie in 0 until codeLength, because the child at that index is cast to
     * TextView; callers pass the current text length only while it is below codeLength.
     */
    private fun showCursorAt(position: Int) {
        // 取消之前的动画
        cursorAnimator?.removeAllListeners()
        cursorAnimator?.cancel()
        val cursorBox = boxContainer.getChildAt(position).let { boxContainer.getChildAt(position) as TextView }
            .apply {
                background = activeBackground
                text = "|"
                // 修改颜色
                setTextColor(resources.getColor(R.color.follow_btn_text))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, this@VerificationCodeView.textSize - 2)
            }


        val value = cursorColor
        // Splits the cursor color into RGB so the animator can vary alpha alone; the color's own
        // alpha is dropped, e.g. Color.BLUE gives r=0, g=0, b=255.
        val r = value.shr(16).and(0xFF)
        val g = value.shr(8).and(0xFF)
        val b = value.and(0xFF)

        // Alpha falls from 255 to 0 each second and restarts, e.g. v=0.5 gives 127; until the
        // first update after the 100 ms delay, the glyph keeps the color set above.
        ValueAnimator.ofFloat(1.0f, 0.0f).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            startDelay = 100
            addUpdateListener { animation ->
                val v = animation.animatedValue as Float
                cursorBox.setTextColor(
                    Color.argb(
                        (255 * v).toInt(),
                        r,
                        g,
                        b
                    )
                )
            }
            cursorAnimator = this
            start()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts the blink that onDetachedFromWindow cancelled, at the current length; a full
        // code gets no cursor.
        if (editText.text.length < codeLength) {
            showCursorAt(editText.text.length)
        }
    }

    override fun onDetachedFromWindow() {
        cursorAnimator?.removeAllListeners()
        cursorAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        val textLength = s.length

        // Resets every box first, so the old cursor box loses its "|", smaller size and faded
        // color before a new cursor is drawn; indices past the text get null text.
        for (i in 0 until codeLength) {
            val currentChar = s.getOrNull(i)
            val box = boxContainer.getChildAt(i) as TextView
            box.apply {
                this.text = currentChar?.toString()
                this.setTextColor(textColor)
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this@VerificationCodeView.textSize)
                // Boxes up to and including index textLength are active, e.g. length 2 of 6 makes
                // boxes 0-2 active and 3-5 inactive; a full code makes all of them active.
                background = if (i > textLength) inactiveBackground else activeBackground
            }
        }

        // While the code is incomplete, the cursor moves to the next empty box and no callback
        // fires.
        if (textLength < codeLength) {
            showCursorAt(textLength)
            return
        }

        Log.d("VerificationCodeView", "afterTextChanged")

        // 释放动画
        cursorAnimator?.removeAllListeners()
        cursorAnimator?.cancel()

        //输入完毕，通知回调
        onInputComplete?.invoke(s.toString())
    }

    companion object
}
