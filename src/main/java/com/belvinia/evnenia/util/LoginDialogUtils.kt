/*
 * Static entry for Java callers that builds a login dialog through LoginDialog.newInstance; a null
 * context throws at the !! check.
 */
package com.belvinia.evnenia.util

import android.content.Context
import com.belvinia.evnenia.view.dialog.LoginDialog

object LoginDialogUtils {

    @JvmStatic
    fun showLoginDialog(context: Context?) {
        LoginDialog.newInstance(context!!)
    }
}
