/*
 * After each text change, calls ChangePasswordView.refreshSureButton with the view this watcher
 * was built with.
 */
package com.belvinia.evnenia.view.view

import android.text.Editable
import com.belvinia.evnenia.util.SimpleTextWatcher

class ChangePasswordTextWatcher(private val view: ChangePasswordView) : SimpleTextWatcher() {

    override fun afterTextChanged(s: Editable) {
        ChangePasswordView.refreshSureButton(view)
    }
}
