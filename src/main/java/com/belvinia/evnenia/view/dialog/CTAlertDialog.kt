/*
 * Shows an alert dialog with an optional title, a message and up to two buttons, all configured
 * through one Params object. Builder writes into that dialog's own Params, and create() shows the
 * dialog at once, so every setter call must come before create(). onViewCreated reads Params once
 * to hide or recolour controls, fill in texts and wire clicks. Clicks go through the companion
 * handlers, which call the caller's listener and decide whether the dialog closes.
 */
package com.belvinia.evnenia.view.dialog

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.belvinia.evnenia.R

class CTAlertDialog : BaseDialog() {
    private var titleView: AppCompatTextView? = null
    private var contentView: AppCompatTextView? = null
    private var confirmButton: AppCompatTextView? = null
    private var cancelButton: AppCompatTextView? = null
    private var divider: View? = null

    /**
     * Filled in by Builder before the view exists; onViewCreated reads it only once, so later
     * changes do not reach views that are already created.
     */
    val params: Params = Params()

    override fun getAnimationStyle(): Int = 0

    /**
     * Closing on an outside touch follows Params.cancelable, which defaults to true.
     */
    override fun isCancelableOnTouch(): Boolean
        = params.cancelable

    @LayoutRes
    override fun getLayoutId(): Int = R.layout.dialog_normal

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById(R.id.title)
        contentView = view.findViewById(R.id.content)
        cancelButton = view.findViewById(R.id.cancel)
        confirmButton = view.findViewById(R.id.confirm)
        divider = view.findViewById(R.id.divider)


        // ONLY_CANCEL and UNALLOW_EDIT both hide the cancel button and the divider, which leaves
        // confirm as the only button. UNALLOW_EDIT also gives confirm the text_hint colour. Any
        // other type keeps both buttons.
        if (params.type == DialogEnum.ONLY_CANCEL) {
            divider?.visibility = View.GONE
            cancelButton?.visibility = View.GONE
        } else if (params.type == DialogEnum.UNALLOW_EDIT) {
            divider?.visibility = View.GONE
            cancelButton?.visibility = View.GONE
            confirmButton?.setTextColor(resources.getColor(R.color.text_hint))
        }


        // The title shows only when it is non-null and non-empty, so an empty string hides it just
        // as null does.
        if (params.title.isNullOrEmpty()) {
            titleView?.visibility = View.GONE
        } else {
            titleView?.visibility = View.VISIBLE
        }

        // A null text leaves whatever the layout already shows. An empty title is still assigned,
        // but it stays hidden.
        params.title?.let {
            titleView?.text = it
        }

        params.content?.let {
            contentView?.text = it
        }

        params.cancelText?.let {
            cancelButton?.text = it
        }

        params.confirmText?.let {
            confirmButton?.text = it
        }

        // The dialog itself is passed in so the companion handlers can reach its params and
        // buttons.
        confirmButton?.setOnClickListener { handleConfirmClick(this, it) }
        cancelButton?.setOnClickListener { handleCancelClick(this, it) }
    }

    // A positive configured height wins, otherwise wrap the content
    override fun getWindowWidth(): Int {
            return if (params.height > 0) params.height else WindowManager.LayoutParams.WRAP_CONTENT
        }

    /**
     * Defaults: cancelable, no texts, dismissOnClick off, height 0 (wrap content), NORMAL type.
     */
    class Params {
        var cancelable: Boolean = true
        var title: String? = null
        var content: String? = null
        var cancelText: String? = null
        var confirmText: String? = null
        /**
         * This flag only matters when a listener is set; without a listener, a click always
         * dismisses.
         */
        var dismissOnClick: Boolean = false
        var height: Int = 0
        var cancelListener: View.OnClickListener? = null
        var confirmListener: View.OnClickListener? = null
        var type: DialogEnum = DialogEnum.NORMAL

    }

    companion object {
        fun newBuilder(activity: AppCompatActivity): Builder {
            return Builder(activity)
        }

        // Without a listener the button just closes the dialog
        private fun handleConfirmClick(dialog: CTAlertDialog, view: View) {
            // With a listener, the listener receives the confirm button and the dialog stays open
            // unless dismissOnClick is true. For example, a listener with dismissOnClick false
            // keeps the dialog showing after the click.
            if (dialog.params.confirmListener != null) {
                dialog.params.confirmListener?.onClick(dialog.confirmButton)
                if (dialog.params.dismissOnClick) {
                    dialog.dismiss()
                }
            } else {
                dialog.dismiss()
            }
        }

        /**
         * Mirrors handleConfirmClick, using the cancel button, its listener and the same
         * dismissOnClick rule.
         */
        private fun handleCancelClick(dialog: CTAlertDialog, view: View) {
            if (dialog.params.cancelListener != null) {
                dialog.params.cancelListener?.onClick(dialog.cancelButton)
                if (dialog.params.dismissOnClick) {
                    dialog.dismiss()
                }
            } else {
                dialog.dismiss()
            }
        }
    }

    class Builder(private val activity: AppCompatActivity) {
        /**
         * The Builder owns one dialog from the moment it is constructed, and params is that
         * dialog's own Params object, so each setter writes straight into it.
         */
        private val dialog: CTAlertDialog = CTAlertDialog()
        private val params: Params = dialog.params

        fun setDismissOnClick(dismiss: Boolean): Builder {
            params.dismissOnClick = dismiss
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            params.cancelable = cancelable
            return this
        }

        fun setContent(content: String): Builder {
            params.content = content
            return this
        }

        fun setType(type: DialogEnum): Builder {
            params.type = type
            return this
        }

        /**
         * The text is resolved from the string resource through the activity at call time. A null
         * listener makes the button just dismiss.
         */
        fun setConfirmButton(@StringRes text: Int, listener: View.OnClickListener?): Builder {
            params.confirmListener = listener
            params.confirmText = activity.getString(text)
            return this
        }

        fun setCancelButton(@StringRes text: Int, listener: View.OnClickListener?): Builder {
            params.cancelListener = listener
            params.cancelText = activity.getString(text)
            return this
        }

        fun setTitle(title: String): Builder {
            params.title = title
            return this
        }

        fun setHeight(height: Int) : Builder {
            params.height = height
            return this
        }

        /**
         * Shows the dialog right away through showDialog before returning it.
         */
        fun create(): CTAlertDialog {
            dialog.showDialog(activity)
            return dialog
        }
    }
}
