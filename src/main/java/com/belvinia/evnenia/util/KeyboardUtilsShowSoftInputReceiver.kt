/*
 * Result callback for a soft-input request that asks the assigned KeyboardUtils to toggle the
 * keyboard when the result says it stayed hidden or became hidden; other result codes are ignored.
 */
package com.belvinia.evnenia.util

import android.os.Bundle
import android.os.ResultReceiver
import android.view.inputmethod.InputMethodManager

/** 控制键盘开关的receiver，配合KeyboardUtils.toggleKeyboard()使用  */
class KeyboardUtilsShowSoftInputReceiver protected constructor() : ResultReceiver(null) {

    /**
     * Must be assigned before a result arrives, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var keyboardUtils: KeyboardUtils

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        if (resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN || resultCode == InputMethodManager.RESULT_HIDDEN) {
            keyboardUtils.toggleKeyboard()
        }
    }
}
