/*
 * Measures the soft keyboard's height as the part of the window's decor view that lies below the
 * visible display frame, and reports changes through KeyboardHeightListener.
 * attachKeyboardListenerToWindow registers a global-layout listener on the content view and stores
 * it under a view tag, and detachKeyboardListener reads that tag to remove it. On each layout pass
 * the height is measured again, and the listener is called only when the value differs from the
 * last one reported. getDecorViewInvisibleHeight keeps baseInvisibleHeight as state across calls:
 * a small gap counts as the system bars and becomes the baseline, and larger gaps have that
 * baseline subtracted.
 */
package com.belvinia.evnenia.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import kotlin.math.abs

open class KeyboardUtils(private var activity: FragmentActivity) {
    /**
     * Attach and detach use this same key, so a listener stored by one is found by the other.
     */
    private val listenerTagKey = -8
    interface KeyboardHeightListener {
        fun onHeightChanged(height: Int)
    }

    private fun dispatchHeightChange(
        window: Window,
        heights: IntArray,
        listener: KeyboardHeightListener
    ) {
        val height: Int = getDecorViewInvisibleHeight(window)
        // heights[0] holds the last reported value, so layout passes that leave the height
        // unchanged do not reach the listener.
        if (heights[0] != height) {
            listener.onHeightChanged(height)
            heights[0] = height
        }
    }

    private var baseInvisibleHeight: Int = 0
    open fun getDecorViewInvisibleHeight(window: Window): Int {
        val decorView = window.decorView
        val outRect = Rect()
        decorView.getWindowVisibleDisplayFrame(outRect)
        Log.d("KeyboardUtils", "getDecorViewInvisibleHeight: " + (decorView.bottom - outRect.bottom))
        // Example: decor bottom 2400 and visible bottom 1500 give a delta of 900.
        val delta = abs(decorView.bottom - outRect.bottom)
        // 差值小于状态栏高度 + 底部导航高度，则认为键盘未显示
        if (delta <= StatusBarUtil.getNavigationBarHeight(activity) + StatusBarUtil.getStatusBarHeight(activity)) {
            // Example: if the bars total 200 and delta is 150, then 150 becomes the baseline and 0
            // is returned; a later delta of 950 then reports 800.
            baseInvisibleHeight = delta
            return 0
        }
        return delta - baseInvisibleHeight
    }

    open fun attachKeyboardListener(activity: Activity, listener: KeyboardHeightListener) {
        val window = activity.window
        attachKeyboardListenerToWindow(window, listener)
    }

    open fun attachKeyboardListenerToWindow(window: Window, listener: KeyboardHeightListener) {
        // The flag is cleared before the first measurement, so this measurement and all later ones
        // are taken with the window's layout limits in place.
        if (window.attributes.flags and WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS != 0) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
        val mChildOfContent = window.findViewById<FrameLayout>(android.R.id.content) ?: return
        // The height at attach time is the starting value, so the first callback fires only on a
        // change; the one-element array lets the lambda update it.
        val heights = intArrayOf(getDecorViewInvisibleHeight(window))
        val usableHeightListener = ViewTreeObserver.OnGlobalLayoutListener { dispatchHeightChange(window, heights, listener) }
        mChildOfContent.viewTreeObserver.addOnGlobalLayoutListener(usableHeightListener)
        // Without this tag, detachKeyboardListener could not find the listener to remove it.
        mChildOfContent.setTag(listenerTagKey, usableHeightListener)
    }

    open fun toggleKeyboard() {
        val imm: InputMethodManager? = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.toggleSoftInput(0, 0)
    }

    companion object {
        /**
         * Focuses the view and asks the input method to show the keyboard for it.
         */
        @JvmStatic
        fun showSoftInput(activity: Activity, view: View?) {
            view ?: return
            view.requestFocus()
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    open fun detachKeyboardListener(window: Window) {
        val content = window.findViewById<View?>(android.R.id.content) ?: return
        val listener = content.getTag(listenerTagKey)
        // Only a global-layout listener stored under the key is removed; clearing the tag makes a
        // second detach do nothing.
        if (listener != null && listener is ViewTreeObserver.OnGlobalLayoutListener) {
            content.viewTreeObserver.removeOnGlobalLayoutListener(listener)
            content.setTag(listenerTagKey, null)
        }
    }
}
