/*
 * Loads a paged feed into the shared flows list and sends link votes, saves, reports and comment
 * votes and hides through three API objects, all of which report to one callback. The callback
 * dispatches on the request code given with each call, so each code names both the action and how
 * its result is handled: 4 and 5 for list pages, 200 and 201 for link votes, 202 and 203 for
 * saves, 401 and 402 for comment votes, 403 and 404 for hiding, and 250 for reports. Link votes
 * change the Link before the request is sent, and the failure branch reverses that change.
 */
package com.belvinia.evnenia.mvp.presenter

import android.content.Context
import com.belvinia.evnenia.api.ApiResponse
import com.belvinia.evnenia.api.CommentApi
import com.belvinia.evnenia.api.LinkApi
import com.belvinia.evnenia.api.ResultCallback
import com.belvinia.evnenia.api.UserApi
import com.belvinia.evnenia.entity.Comment
import com.belvinia.evnenia.entity.Link
import listener.CommentActionListener
import java.io.Serializable

class FlowPresenter(context: Context?, private val flows: ArrayList<Serializable>, private val dynamicView: CommentActionListener, val pageName: String) : AccountPresenter(context) {
    private val userApi: UserApi = UserApi(context)
    private val linkApi: LinkApi = LinkApi(context)
    private val commentApi: CommentApi = CommentApi(context)

    /**
     * One callback is shared by userApi, linkApi and commentApi, so a request code must mean the
     * same thing whichever API sends it.
     */
    private val listener = object : ResultCallback {
        override fun onReturnSucceedResult(code: Int, apiResult: ApiResponse) {
            when (code) {
                4,
                5 -> {
                    // A null list is treated as an empty page, so the size passed on below is 0.
                    val list = if (apiResult.list == null) ArrayList<Serializable>() else apiResult.list as ArrayList<Serializable>
                    // 4 loads the first page, which replaces the current items
                    val size = if (code == 4) {
                        flows.clear()
                        if (list.size > 0) {
                            flows.addAll(list)
                            list.size
                        } else 0
                    } else {
                        // Code 5 appends the next page after the items already held.
                        if (list.size > 0) {
                            flows.addAll(list)
                            list.size
                        } else 0
                    }

                    // The view receives the number of items just added, not the total. For
                    // example, with 20 items held and 10 more in a code 5 page, flows has 30 items
                    // and the size is 10.
                    dynamicView.onListLoaded(code, size)
                }
                202,
                203 -> {
                    dynamicView.onSucceeded(code, apiResult.getSerializable("link") as Link?)
                }
                200 -> dynamicView.onSucceeded(code, apiResult.getSerializable("link") as Link?)
                201 -> dynamicView.onSucceeded(code, apiResult.getSerializable("link") as Link?)
                401 -> {
                    val comment = apiResult.getSerializable("comment")
                    dynamicView.onSucceeded(code, comment)
                }
                402 -> {
                    val comment = apiResult.getSerializable("comment")
                    dynamicView.onSucceeded(code, comment)
                }
                403,
                404 -> dynamicView.onSucceeded(code, apiResult.getString("msg"))
                250 -> dynamicView.onSucceeded(code, null)
            }
        }

        override fun onReturnFailResult(code: Int, apiResult: ApiResponse) {
            when (code) {
                // Example: an up vote moves ups from 10 to 11 and sets isHas_uped; on failure
                // isHas_uped is true, so ups returns to 10 and the flag is cleared. The Link
                // changed here is the one carried back in the response.
                200,
                201 -> {
                    // Undo the vote that was applied before the request
                    val link = apiResult.getSerializable("link") as Link
                    link.apply {
                        ups = if (isHas_uped) ups - 1 else ups + 1
                        isHas_uped = !isHas_uped
                    }
                    dynamicView.onFailed(code, apiResult.total, apiResult.message)
                }
                202,
                203 -> dynamicView.onFailed(code, apiResult.total, apiResult.message)
                else -> dynamicView.onFailed(code, apiResult.total, apiResult.message)
            }
        }
    }

    init {
        linkApi.setListener(listener)
        userApi.setListener(listener)
        commentApi.setListener(listener)
    }

    fun loadComments(lastId: Long, isReload: Boolean) {
        // A lastId of 0 asks for the first page (code 4, which clears flows); any other id fetches
        // a following page (code 5). isReload is passed through unchanged.
        if (lastId == 0L) {
            userApi.fetchFlow(4, lastId, isReload)
        } else {
            userApi.fetchFlow(5, lastId, isReload)
        }
    }

    fun voteComment(comment: Comment, isUp: Int) {
        // A vote is sent only when action is not 2, checkLogin returns false and no request for
        // this comment is already marked as pending. isReqest is set before the request and is not
        // cleared anywhere in this presenter.
        if (comment.action != 2) {
            if (!UserApi.checkLogin(context) && !comment.isReqest) {
                if (isUp == 1) {
                    // An up vote is ignored while the comment holds a down vote (is_vote -1). The
                    // last argument tells sendVote whether an up vote is already present.
                    if (comment.is_vote == -1) return

                    comment.isReqest = true
                    commentApi.sendVote(401, comment, 1, comment.is_vote == 1)
                } else {
                    if (comment.is_vote == 1) return

                    comment.isReqest = true
                    commentApi.sendVote(402, comment, -1, comment.is_vote == -1)
                }
            }
        }
    }

    fun hideComment(comment: Comment) {
        if (comment.selfStatus) {
            // A set selfStatus sends 404 with false, otherwise 403 with true. Either success gives
            // the view the "msg" string.
            commentApi.toggleSelfStatus(404, false, comment)
        } else {
            commentApi.toggleSelfStatus(403, true, comment)
        }
    }

    fun reportLink(linkItem: Link?) {
        linkApi.loadRelatedLinks(250, linkItem)
    }

    /**
     * The count and flag change before the request is sent, so the view can show the vote at once.
     * Code 200 or 201 lets the failure callback reverse the change.
     */
    fun voteLink(link: Link, isUp: Boolean) {
        if (isUp) {
            link.isHas_uped = true
            link.ups = link.ups + 1
            linkApi.toggleLinkUp(200, link)
        } else {
            link.isHas_uped = false
            link.ups = link.ups - 1
            linkApi.toggleLinkUp(201, link)
        }
    }

    fun toggleSaveLink(link: Link) {
        // The saved flag is not changed here. The view gets the Link from the 202 or 203 response.
        if (link.isHas_saved) {
            linkApi.toggleSaveLink(203, link, false)
        } else {
            linkApi.toggleSaveLink(202, link, true)
        }
    }
}
