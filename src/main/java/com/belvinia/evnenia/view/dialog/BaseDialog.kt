/*
 * Gives dialog fragments a base that subclasses configure by overriding open getters for layout,
 * gravity, size, animation, cancel behaviour and keyboard padding. onCreateDialog inflates the
 * layout into an AlertDialog and calls onViewCreated with it, then onCreateView applies the window
 * settings from those getters. Defaults come from DialogOptions, whose fields are fixed at 0 or
 * false.
 */
package com.belvinia.evnenia.view.dialog

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialogFragment
import com.belvinia.evnenia.util.KeyboardUtils

open class BaseDialog : AppCompatDialogFragment(), View.OnClickListener {

     open fun getAnimationStyle():Int = options!!.animationStyle

     open fun isCancelableOnTouch() = options!!.cancelableOnTouch

     open fun isFullScreen() = options!!.fullScreen

     open fun getGravity():Int = Gravity.CENTER

     /**
      * options.layoutId is 0, so subclasses need to override this to give onCreateDialog a layout
      * to inflate.
      */
     open fun getLayoutId() = options!!.layoutId

     open fun isKeyboardAdjustEnabled() = false

     class DialogOptions{

         val animationStyle: Int = 0

         val layoutId: Int =  0

         val cancelableOnTouch: Boolean = false

         val fullScreen: Boolean = false

     }

    private var options: DialogOptions? = DialogOptions()


    /**
     * Any configuration change, such as rotation, dismisses the dialog before the fragment handles
     * the change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        dismiss()
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = activity?.let {
            val dialogBuilder = AlertDialog.Builder(it)
            val dialogView = requireActivity().layoutInflater.inflate(getLayoutId(), null)

            dialogBuilder.setView(dialogView)

            // Calls onViewCreated by hand with the inflated view so subclasses can bind views
            // there; savedInstanceState is passed as null.
            onViewCreated(dialogView, null)
            dialogBuilder.create()
        }
        return dialog ?: throw  IllegalStateException("Activity cannot be null")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        adjustPaddingForKeyboard()
        dialog?.setCanceledOnTouchOutside(isCancelableOnTouch())
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        // One flag controls both outside-touch cancel and general cancelability, and both are off
        // by default.
        setCancelable(isCancelableOnTouch())

        val lp: WindowManager.LayoutParams? = dialog?.window?.attributes

        val gravity: Int = getGravity()
        // Gravity is applied unless it is -1 or 0; the default is CENTER.
        if (gravity != -1 && gravity != 0) {
            if (lp != null) {
                lp.gravity = gravity
            }
        }
        // Full screen fills both dimensions; otherwise height wraps and width comes from
        // getWindowWidth.
        if (isFullScreen()) {
            if (lp != null) {
                lp.height = WindowManager.LayoutParams.MATCH_PARENT
            }
            if (lp != null) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
            }
        } else {
            if (lp != null) {
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            if (lp != null) {
                lp.width = getWindowWidth()
            }
        }
        val animationStyle = getAnimationStyle()
        // An animation style of 0 or -1 leaves the window animation unchanged, and options default
        // to 0.
        if (animationStyle != 0 && animationStyle != -1) {
            dialog?.window?.setWindowAnimations(animationStyle)
            if (lp != null) {
                lp.windowAnimations = animationStyle
            }
        }
        // Writes the edited attributes back so the window applies them.
        dialog?.window!!.attributes = lp
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    fun adjustPaddingForKeyboard() {
        // Off by default; when enabled, the decor view gets bottom padding equal to the keyboard
        // height, and heights of 10 px or less reset it to 0.
        if (!isKeyboardAdjustEnabled()) return
        KeyboardUtils(requireActivity()).apply {
            attachKeyboardListener(requireActivity(), object : KeyboardUtils.KeyboardHeightListener{
                override fun onHeightChanged(height: Int) {
                    if (height > 10) {
                        dialog?.window?.decorView?.setPadding(0, 0, 0, height)
                    } else{
                        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        KeyboardUtils(requireActivity()).detachKeyboardListener(requireActivity().window!!)
    }

    open fun getWindowWidth(): Int{
        // -1 and -2 match the MATCH_PARENT and WRAP_CONTENT layout constants, so a dialog that is
        // not full screen wraps its width by default.
        return if (isFullScreen()) {
            -1
        } else {
            -2
        }
    }

    /**
     * Uses the activity's simple class name as the fragment tag.
     */
    fun showDialog(activity: AppCompatActivity) =
        show(activity.supportFragmentManager,activity::class.java.simpleName)

    override fun onClick(v: View?) {

    }

    //定义枚举
    enum class DialogEnum {
        NORMAL,
        ONLY_CANCEL,
        UNALLOW_EDIT
    }
}
