/*
 * Implements RequestCallback with empty bodies for failure, link, refresh-state and list results,
 * for callers that must pass a callback but ignore every result.
 */
package com.belvinia.evnenia.view

import callback.RequestCallback
import com.belvinia.evnenia.util.TypeUtil.RefreshState
import java.util.ArrayList

 class EmptyListener:RequestCallback {
    override fun onFailResult(
        requestCode: Int,
        errorCode: Int,
        msg: String
    ) {

    }

    override fun onLinkResult(requestCode: Int, result: Any?) {
    }

    override fun setRefreshState(state: RefreshState?) {
    }

    override fun onListResult(
        requestCode: Int,
        list: ArrayList<*>?,
        count: Int
    ) {
    }

}
