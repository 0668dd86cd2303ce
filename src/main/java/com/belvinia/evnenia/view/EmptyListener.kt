package com.belvinia.evnenia.view

import callback.RequestCallback
import com.belvinia.evnenia.util.TypeUtil.RefreshState
import java.util.ArrayList

 /**
  * A RequestCallback that ignores every result, list, failure and refresh state. Use it where a
  * callback is required but nothing should happen.
  */
 class EmptyListener:RequestCallback {
    override fun onFailure(
        requestCode: Int,
        errorCode: Int,
        msg: String
    ) {

    }

    override fun onSuccess(requestCode: Int, result: Any?) {
    }

    override fun onRefreshStateChanged(state: RefreshState?) {
    }

    override fun onListSuccess(
        requestCode: Int,
        list: ArrayList<*>?,
        count: Int
    ) {
    }

}
