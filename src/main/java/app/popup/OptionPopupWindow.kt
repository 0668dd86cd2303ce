/*
 * Confirmation popup with a title, subtitle, confirm and cancel buttons. showAtLocation() dims the
 * host Activity window to 0.4 alpha, and dismiss() restores it to 1.0. setOption() stores an
 * integer type and subtitle text, and confirm passes that type to the listener before closing.
 * populateTexts() restores default texts, so it should run before setOption(), which hides the
 * title or replaces the confirm label for some types.
 */
package app.popup

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import com.belvinia.evnenia.R

class OptionPopupWindow(private val mContext: Context, private val listener: OptionSelectListener?)
    : PopupWindow(mContext) {

    /**
     * Type passed to onOptionSelected when confirm is tapped. It is 0 until setOption() is called.
     */
    private var selectedType = 0;
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var confirmButton: TextView
    private lateinit var cancelButton: TextView
    private lateinit var anchor: View

    init {
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.popup_options, null))

        titleView = contentView.findViewById(R.id.titleView)!!
        subtitleView = contentView.findViewById(R.id.subtitleView)!!
        cancelButton = contentView.findViewById(R.id.cancelButton)!!
        confirmButton = contentView.findViewById(R.id.confirmButton)!!
        anchor = contentView.findViewById(R.id.anchor)!!

        cancelButton.setOnClickListener {
            dismiss()
        }
        confirmButton.setOnClickListener {
            // Confirm requires a non-null listener, even though the constructor accepts null.
            listener!!.onOptionSelected(selectedType)
            dismiss()
        }

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        update()
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun dismiss() {
        super.dismiss()
        setWindowAlpha(1.0f)
    }

    /**
     * The cast requires the popup to be built with an Activity context. The alpha and the
     * FLAG_DIM_BEHIND flag are set together, so 1f removes the dim and any other value adds it.
     */
    fun setWindowAlpha(alpha: Float) {
        val ctx = mContext as Activity
        val lp = ctx.window.attributes
        lp.alpha = alpha
        if (alpha == 1f) {
            ctx.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        } else {
            ctx.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        // Assigning the attributes back is what applies the changed alpha to the window.
        ctx.getWindow().attributes = lp
    }

    fun populateTexts(){
        titleView.text = mContext.getString(R.string.options_title)
        subtitleView.text = mContext.getString(R.string.options_subTitle)
        confirmButton.setTextColor(mContext.resources.getColor(R.color.colorAccent))
        cancelButton.setTextColor(mContext.resources.getColor(R.color.white))
        cancelButton.text = mContext.getString(R.string.cancel)
        confirmButton.text = mContext.getString(R.string.continue_)
        titleView.textSize = 18f
        // Makes the title visible again after setOption() may have hidden it.
        titleView.visibility = View.VISIBLE
    }

    fun setOption(opt: Int, title: String){
        selectedType = opt

        subtitleView.text = title

        // Type 30003 replaces the confirm label with update_right_now. Types 30002 and 30003 both
        // hide the title.
        if (opt == 30003) {
            confirmButton.text = mContext.resources.getString(R.string.update_right_now)
        }
        if (opt == 30002 || opt == 30003) {
            titleView.visibility = View.GONE
        }
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        // The dim is applied only after the window has been shown.
        setWindowAlpha(0.4f)
    }

    interface OptionSelectListener {
        fun onOptionSelected(option: Int)
    }
}
