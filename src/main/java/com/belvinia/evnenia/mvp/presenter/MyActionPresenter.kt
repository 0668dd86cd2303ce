/*
 * Drives a per-user list screen that shows either links (published, upvoted, saved) or comments,
 * fetching pages through three API objects that all report to one shared callback. Callers set
 * listType and call updateCurrentUser, then loadFirstPage; after that, loadNextPage uses the last
 * loaded item as the cursor for the next request. The callback routes each result by request code:
 * list codes fill or extend linkItems or commentItems and notify the view, while action codes
 * adjust counters on currentUser in place and call onActionDone. Up and save failures flip the
 * carried Link back, and buildCountText and getItemCount read listType to pick the counter or
 * list.
 */
package com.belvinia.evnenia.mvp.presenter

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.TextUtils
import android.view.Gravity
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.ApplyNoticeActivity
import com.belvinia.evnenia.activity.EvneNiaApp
import com.belvinia.evnenia.api.ApiResponse
import com.belvinia.evnenia.api.CommentApi
import com.belvinia.evnenia.api.LinkApi
import com.belvinia.evnenia.api.ResultCallback
import com.belvinia.evnenia.api.UserApi
import com.belvinia.evnenia.entity.Link
import com.belvinia.evnenia.entity.PersonComment
import com.belvinia.evnenia.entity.Subject
import com.belvinia.evnenia.entity.User
import com.belvinia.evnenia.util.ImageUtil
import com.belvinia.evnenia.util.TypeUtil
import com.belvinia.evnenia.util.manager.ToastUtils
import java.io.File
import callback.MyActionView
import app.resources.StringResFormatter
import app.popup.OptionPopupWindow

class MyActionPresenter(context: Context?, view: MyActionView?) : AccountPresenter(context) {

    // 响应界面请求的view
    private var view: MyActionView? = null
    // 请求数据的api类
    private var personListApi: UserApi? = null
    /**
     * Sends up, save and hide requests for links; all three APIs share apiCallback, so their
     * results are told apart only by request code.
     */
    private var linkActionApi: LinkApi? = null
    // 评论action
    private var commentActionApi: CommentApi? = null
    // 弹出显示原因的popwindow
    private var popup: OptionPopupWindow? = null

    /**
     * Owner of the shown lists; the callback edits its counters in place, so buildCountText
     * reflects actions without a reload. It is written only by updateCurrentUser and loadSubjects.
     */
    var currentUser: User? = null
        private set
    // 当前列表是否属于已登录的用户本人
    private var isSelf: Boolean = false
    // 当前显示的列表类型, 发布/点赞/收藏/评论
    var listType: Type? = null
    // 列表的数据源
    val linkItems: ArrayList<Link> = ArrayList()
    // 评论列表的数据源
    val commentItems: ArrayList<PersonComment> = ArrayList()
    var hasMore: Boolean = false
    var refreshing: Boolean = false
    var searchKeyword: String? = null
    var sortKey: String? = null
    var pageSize: Int = 0

    var filterName: String? = null
    /**
     * Parallel to subjectCodes: index 0 is the 全部分类 entry with a null code, then one entry per
     * cached subject, so subjectNameToCode maps by shared index.
     */
    var subjectNames: Array<String?>? = null
    var typeNames: Array<String>? = null
    /**
     * Parallel to typeNames, both loaded from resource arrays in loadSubjects; typeNameToCode
     * assumes this array is at least as long as typeNames.
     */
    var typeCodes: Array<String>? = null
    var subjectCodes: Array<String?>? = null

    var loaded: Boolean = false
    var enabled: Boolean = false
    var showing: Boolean = false
    // 当前页面类型
    var pageType: TypeUtil.PageType? = null

    // 网络请求结果监听
    private val apiCallback = object : ResultCallback {
        override fun onReturnSucceedResult(requestCode: Int, apiResult: ApiResponse) {
            // Each code is fixed by the method that sent it: 1 and 2 are first and next link
            // pages, 3 and 7 first comment pages, 4 and 8 further comment pages, 16 a comment
            // post, 2xx link actions and 40x comment actions.
            when (requestCode) {
                // 链接列表第一页
                1 -> {
                    // A null list becomes empty, so updateList clears the current items rather
                    // than keeping old ones.
                    val list = if (apiResult.list == null) ArrayList() else apiResult.list as ArrayList<Link>
                    updateList(requestCode, list)
                    // The server's total overwrites the matching counter on currentUser for every
                    // type except UP, where liked_count moves only with up and un-up results.
                    val count = apiResult.getInt("total")
                    if (listType === Type.PUBLISH) {
                        currentUser?.submitted_count = count
                    } else if (listType === Type.FAVORITES) {
                        currentUser?.save_count = count
                    } else if (listType === Type.UP) {
                        // 点赞数不在此处更新
                    } else if (listType === Type.COMMENT) {
                        currentUser?.comments_count = count
                    } else if (listType === Type.FAVORITES_COM) {
                        currentUser?.selfCommentsCount = count
                    }
                    view?.onTotalCount(requestCode, count)
                }

                // 链接列表下一页
                2 -> {
                    val list = if (apiResult.list == null) ArrayList() else apiResult.list as ArrayList<Link>
                    if (list.isNotEmpty()) {
                        linkItems.addAll(list)
                    }
                    // An empty page still notifies the view, with a count of 0.
                    view?.onListAppended(requestCode, if (list.isNotEmpty()) list.size else 0)
                }

                // 评论列表第一页
                3, 7 -> {
                    // Codes 3 and 7 both replace commentItems wholesale, and the view is told the
                    // new size even when it is zero.
                    val list = if (apiResult.list == null) ArrayList() else apiResult.list as ArrayList<PersonComment>
                    if (list.isNotEmpty()) {
                        commentItems.clear()
                        commentItems.addAll(0, list)
                    } else {
                        commentItems.clear()
                    }
                    view?.onListRefreshed(requestCode, commentItems.size)

                    val count = apiResult.getInt("total")
                    // onTotalCount is skipped when total is 0 or less, so an empty comment list
                    // reports no total.
                    if (count > 0) {
                        view?.onTotalCount(requestCode, count)
                    }
                }

                // 评论列表下一页
                4 -> {
                    val list = if (apiResult.list == null) ArrayList() else apiResult.list as ArrayList<PersonComment>
                    if (list.isNotEmpty()) {
                        commentItems.addAll(list)
                        view?.onListAppended(requestCode, list.size)
                    } else {
                        view?.onListAppended(requestCode, 0)
                    }
                }

                // Handled like code 4; this page comes from getMoreSelfComments, which pages by
                // selfCommentsId.
                8 -> {
                    val list = if (apiResult.list == null) ArrayList() else apiResult.list as ArrayList<PersonComment>
                    if (list.isNotEmpty()) {
                        commentItems.addAll(list)
                        view?.onListAppended(requestCode, list.size)
                    } else {
                        view?.onListAppended(requestCode, 0)
                    }
                }

                // 发送评论
                16 -> ToastUtils.showCachedToast(context, R.string.send_comment_success)

                // Result of hideLink: only notifies the view, no local list or counter changes
                // here.
                250 -> view?.onActionDone(requestCode, null)

                // 取消收藏
                203 -> {
                    // save_count moves by one per confirmed result whatever listType is shown, so
                    // the favorites count tracks saves made from any list.
                    currentUser?.let { it.save_count = it.save_count - 1 }
                    ToastUtils.showCachedToast(context, R.string.unsaved_link_success)
                    view?.onActionDone(requestCode, null)
                }

                // 收藏
                202 -> {
                    currentUser?.let { it.save_count = it.save_count + 1 }
                    ToastUtils.showCachedToast(context, R.string.saved_link_success)
                    view?.onActionDone(requestCode, null)
                }

                // 点赞
                200 -> {
                    // liked_count changes only while the UP list is shown; on other lists it keeps
                    // the last value set elsewhere.
                    if (listType === Type.UP) {
                        currentUser?.let { it.liked_count = it.liked_count + 1 }
                    }
                    view?.onActionDone(requestCode, null)
                }

                // 取消点赞
                201 -> {
                    if (listType === Type.UP) {
                        currentUser?.let { it.liked_count = it.liked_count - 1 }
                    }
                    view?.onActionDone(requestCode, null)
                }

                // 评论投票
                401 -> {
                    view?.onActionDone(requestCode, null)
                    val total = apiResult.getInt("total")
                    if (total > 0) {
                        view?.onTotalCount(requestCode, total)
                    }
                }

                402 -> {
                    view?.onActionDone(requestCode, null)
                    val total = apiResult.getInt("total")
                    if (total > 0) {
                        view?.onTotalCount(requestCode, total)
                    }
                }

                // 取消个人可见
                404 -> {
                    // The server's msg is shown as given; selfCommentsCount drops by one, matching
                    // the FAVORITES_COM total set by code 7.
                    ToastUtils.showCachedMessage(context, apiResult.getString("msg"))
                    currentUser?.let {
                        it.selfCommentsCount--
                    }
                    view?.onActionDone(requestCode, "")
                }

                // 个人可见
                403 -> {
                    ToastUtils.showCachedMessage(context, apiResult.getString("msg"))
                    currentUser?.let {
                        it.selfCommentsCount++
                    }
                    view?.onActionDone(requestCode, "")
                }

                400 -> ToastUtils.showToast(context, R.string.report_success)
            }
        }

        // Failures for codes not listed below fall to the else branch, which only reports the
        // error to the view.
        override fun onReturnFailResult(requestCode: Int, apiResult: ApiResponse) {
            when (requestCode) {
                // 点赞失败, 还原点赞状态
                201,
                200 -> {
                    // The Link rides along with the request under key link. toggleUp flipped it
                    // before sending, so this undoes that: ups 5, not uped becomes 6, uped; on
                    // failure isHas_uped is true, so ups returns to 5 and the flag to false.
                    val link = apiResult.getSerializable("link") as Link
                    link.ups = if (link.isHas_uped) link.ups - 1 else link.ups + 1
                    link.isHas_uped = !link.isHas_uped
                    view?.showError(requestCode, apiResult.total, apiResult.message)
                }

                // 收藏失败, 还原收藏状态
                203,
                202 -> {
                    // Reverses isHas_saved on the Link carried with the request; save_count needs
                    // no rollback because only success changes it.
                    val link = apiResult.getSerializable("link") as Link
                    link.isHas_saved = !link.isHas_saved
                    view?.showError(requestCode, apiResult.total, apiResult.message)
                }

                // Codes 30002 and 30003 show the reason popup over the window instead of an error.
                // The cast requires context to be an Activity.
                16 -> if (apiResult.total == 30002 || apiResult.total == 30003) {
                    // 提交评论失败时弹窗提示原因
                    if (popup != null) {
                        // The popup gets the error code and message and is centred over the
                        // activity's decor view.
                        popup?.setOption(apiResult.total, apiResult.message)
                        popup?.showAtLocation((context as Activity).window.decorView, Gravity.CENTER, 0, 0)
                    }
                } else {
                    // Any other post failure, including every code other than 30002 and 30003,
                    // goes to the view as an error.
                    view?.showError(requestCode, apiResult.total, apiResult.message)
                }

                401,
                402 -> view?.showError(requestCode, apiResult.total, apiResult.message)

                else -> view?.showError(requestCode, apiResult.total, apiResult.message)
            }
        }
    }

    init {
        // Kotlin runs initialisers in declaration order, and apiCallback is declared above this
        // block, so the listener handed to the APIs here is already set.
        attachView(view)
    }

    /**
     * 填充列表数据, 用于刷新数据
     * @param list
     */
    private fun updateList(requestCode: Int, list: ArrayList<Link>?) {
        // PUBLISH and UP lists are emptied first; for other types the old items stay until the
        // read-state merge below.
        if (linkItems.isNotEmpty() && (listType === Type.PUBLISH || listType === Type.UP)) {
            linkItems.clear()
        }

        if (listType === Type.UP && isSelf) {
            val removeList = ArrayList<Link>()
            for (item in linkItems) {
                if (!item.isHas_uped) {
                    removeList.add(item)
                }
            }

            linkItems.removeAll(removeList)
        }

        if (list != null && list.size >= 0) {
            // Only for FAVORITES, each incoming link equal to one already shown inherits its
            // isHas_read; contains and indexOf rely on Link's equals.
            if (listType === Type.FAVORITES) {
                for (link in list) {
                    if (linkItems.contains(link)) {
                        link.isHas_read = linkItems[linkItems.indexOf(link)].isHas_read
                    }
                }
            }
            // The new page replaces all items, and the view is then told the resulting size.
            linkItems.clear()
            linkItems.addAll(0, list)
        } else {
            linkItems.clear()
        }

        view?.onListRefreshed(requestCode, linkItems.size)
    }

    /**
     * Linear search by shared index; throws if loadSubjects has not filled typeNames, and returns
     * null when no name matches.
     */
    fun typeNameToCode(typeName: String?): String? {
        for (i in typeNames!!.indices) {
            val type = typeNames?.get(i)
            if (typeName == type) {
                return typeCodes!![i]
            }
        }
        return null
    }

    fun loadSubjects() {
        val res = context.resources
        typeNames = res.getStringArray(R.array.evnenia_types)
        typeCodes = res.getStringArray(R.array.evnenia_types_code)

        // Iterates a clone of the cache map, so later changes to the cache do not alter this loop.
        // Arrays get one extra slot: with 3 cached subjects they hold 4 entries, slot 0 for 全部分类
        // and slots 1 to 3 in map iteration order.
        val subject = EvneNiaApp.cacheMap.clone() as HashMap<String, Subject>
        subjectNames = arrayOfNulls(subject.size + 1)
        subjectCodes = arrayOfNulls(subject.size + 1)
        subjectNames!![0] = "全部分类"
        subjectCodes!![0] = null

        var i = 1
        for ((key, value) in subject) {
            subjectNames!![i] = value.name_cn
            subjectCodes!![i] = key
            i++
        }

        // When logged out, currentUser keeps its previous value.
        if (isLoggedIn) {
            currentUser = user
        }
    }

    /**
     * Creates new API instances on each call and routes all of them to the same callback, then
     * rebuilds the popup. Choosing an option there starts ApplyNoticeActivity, so context must be
     * an Activity.
     */
    fun attachView(view: MyActionView?) {
        this.view = view
        personListApi = UserApi(context)
        linkActionApi = LinkApi(context)
        commentActionApi = CommentApi(context)
        personListApi?.setListener(apiCallback)
        linkActionApi?.setListener(apiCallback)
        commentActionApi?.setListener(apiCallback)

        // Every option tag opens the same activity.
        popup = OptionPopupWindow(context, object : OptionPopupWindow.OptionSelectListener {
            override fun onOptionSelected(tag: Int) {
                ApplyNoticeActivity.start(context as Activity)
            }
        })
    }

    /**
     * A null pUser while logged in means the logged-in user's own lists and sets isSelf; a given
     * user counts as self only when the jids match. When logged out, isSelf keeps its previous
     * value and currentUser is whatever was passed.
     */
    fun updateCurrentUser(pUser: User?) {
        this.currentUser = pUser
        if (pUser == null && isLoggedIn) {
            this.currentUser = user
            isSelf = true
        } else if (pUser != null && isLoggedIn) {
            isSelf = pUser.jid == user.jid
        }
    }

    // 未登录且为本人列表
    fun isSelfListEmpty(): Boolean {
        // True only with no token while viewing one's own list.
        return token.isNullOrEmpty() && isSelf
    }

    // 收藏
    fun toggleSave(link: Link) {
        if (link.isHas_saved) {
            // 取消收藏
            linkActionApi?.toggleSaveLink(203, link, false)
        } else {
            // Stamps action_time in microseconds (milliseconds × 1000) before saving; the
            // FAVORITES list pages by the last item's action_time in requestNextPage.
            link.action_time = System.currentTimeMillis() * 1000
            linkActionApi?.toggleSaveLink(202, link, true)
        }
    }

    fun submitComment(comment: PersonComment, commentText: String?, path: String?) {
        // With a picture and a non-empty path, the image is compressed first and the post is sent
        // from the compress callback; if the compressed file is missing or empty, no post is sent
        // and nothing reaches the view.
        if (comment.isCommentHavePicture && !TextUtils.isEmpty(path)) {
            ImageUtil.compressImage(context, path, object : ImageUtil.CompressCallback {
                override fun onCompressed(file: File) {
                    if (file.exists() && file.length() > 0) {
                        commentActionApi?.postComment(16, comment.link_id, null, commentText, file.absolutePath, comment.id)
                    }
                }
            })
        } else {
            commentActionApi?.postComment(16, comment.link_id, null, commentText, "", comment.id)
        }
    }

    fun openComment(item: PersonComment) {
        view?.onCommentClick(item)
    }

    fun votePersonComment(personComment: PersonComment, operate: Int) {
        // No request is sent when action is 2, when checkLogin returns true, or while isReqest
        // marks an earlier vote as pending. Up (operate 1) is refused if the comment is down-voted
        // (-1), any other operate if it is up-voted; the last argument tells sendVote the vote
        // repeats the current one, e.g. is_vote 1 and operate 1 sends 401 with true.
        if (personComment.action == 2 || UserApi.checkLogin(context)) {
        } else if (personComment.isReqest) {
        } else {
            if (operate == 1) {
                if (personComment.is_vote != -1) {
                    personComment.isReqest = true
                    commentActionApi?.sendVote(401, personComment, operate, personComment.is_vote == operate)
                }
            } else if (personComment.is_vote != 1) {
                personComment.isReqest = true
                commentActionApi?.sendVote(402, personComment, operate, personComment.is_vote == operate)
            }
        }
    }

    fun toggleUp(link: Link) {
        // Flips the Link before the request is sent; a failure under code 200 or 201 reverts it in
        // onReturnFailResult.
        if (link.isHas_uped) {
            link.isHas_uped = false
            link.ups = link.ups - 1
            linkActionApi?.toggleLinkUp(201, link)
        } else {
            link.isHas_uped = true
            link.ups = link.ups + 1
            linkActionApi?.toggleLinkUp(200, link)
        }
    }

    fun toggleSelfComment(comment: PersonComment) {
        // Requests the opposite of selfStatus; results 403 and 404 then move selfCommentsCount by
        // one.
        if (comment.selfStatus) {
            // 取消个人可见
            commentActionApi?.toggleSelfStatus(404, false, comment)
        } else {
            // 个人可见
            commentActionApi?.toggleSelfStatus(403, true, comment)
        }
    }

    fun reloadSelf() {
        if (isSelf) {
            this.setUser(currentUser)
        }
    }

    fun subjectNameToCode(subjectName: String?): String? {
        // Index 0 (全部分类) maps to null, so a null return means either the all entry or no match;
        // throws if loadSubjects has not run.
        for (i in subjectNames!!.indices) {
            if (subjectName == subjectNames!![i]) {
                return subjectCodes!![i]
            }
        }
        return null
    }

    fun getItemCount(): Int {
        // FAVORITES, PUBLISH and UP count linkItems; COMMENT, FAVORITES_COM and a null listType
        // count commentItems.
        return if (listType === Type.FAVORITES || listType === Type.PUBLISH || listType === Type.UP) {
            linkItems.size
        } else {
            commentItems.size
        }
    }

    fun hideLink(link: Link?) {
        // Sent as request 250 through loadRelatedLinks, whose success only calls onActionDone.
        linkActionApi?.loadRelatedLinks(250, link)
    }

    fun buildCountText(): String {
        // Defaults to the published count, so a null listType or FAVORITES_COM still gets text; a
        // null currentUser gives a count of 0. No spans are added, and the result is returned as a
        // plain String.
        var countText: SpannableString = SpannableString(StringResFormatter.format(R.plurals.submit_link_count, currentUser?.submitted_count ?: 0))
        when (listType) {
            Type.PUBLISH -> {
                countText = SpannableString(StringResFormatter.format(R.plurals.submit_link_count, currentUser?.submitted_count ?: 0))
            }

            Type.FAVORITES -> {
                countText = SpannableString(StringResFormatter.format(R.plurals.collect_link_count, currentUser?.save_count ?: 0))
            }

            Type.UP -> {
                countText = SpannableString(StringResFormatter.format(R.plurals.upLinkCount, currentUser?.liked_count ?: 0))
            }

            Type.COMMENT -> {
                countText = SpannableString(StringResFormatter.format(R.plurals.comment_count, currentUser?.comments_count ?: 0))
            }
            else -> {}
        }
        return countText.toString()
    }

    fun loadFirstPage() {
        // Own lists pass a null jid, other users' lists pass their jid; requestFirstPage then
        // sends offset 0 with code 1, 3 or 7 by listType.
        val user = if (!isSelf) currentUser?.jid else null
        requestFirstPage(user)
    }

    fun requestFirstPage(jid: String?) {
        if (listType === Type.FAVORITES) {
            personListApi?.getSavedLinks(1, 0, jid)
        } else if (listType === Type.PUBLISH) {
            personListApi?.getPublishedLinks(1, 0, jid)
        } else if (listType === Type.UP) {
            personListApi?.getLikedLinks(1, 0, jid)
        } else if (listType === Type.COMMENT) {
            personListApi?.getComments(3, 0, jid)
        } else if (listType === Type.FAVORITES_COM) {
            personListApi?.getSelfComments(7, 0, jid)
        }
    }

    fun loadNextPage() {
        val user = if (!isSelf) currentUser?.jid else null
        requestNextPage(user)
    }

    fun requestNextPage(jid: String?) {
        // Paging is by cursor: COMMENT uses the last comment's created_time, PUBLISH the last
        // link's created_time, and FAVORITES and UP the last link's action_time; an empty list
        // sends 0.
        val time: Long
        if (listType === Type.COMMENT) {
            time = if (commentItems.size > 0) commentItems[commentItems.size - 1].created_time else 0
        } else if (listType === Type.FAVORITES_COM) {
            // FAVORITES_COM pages by the last selfCommentsId under code 8 and sends nothing when
            // the list is empty.
            if (commentItems.size > 0) {
                val id = commentItems[commentItems.size - 1].selfCommentsId
                personListApi?.getMoreSelfComments(8, id, jid)
            }
            return
        } else {
            time = if (linkItems.size > 0) {
                if (listType === Type.PUBLISH) {
                    linkItems[linkItems.size - 1].created_time
                } else {
                    linkItems[linkItems.size - 1].action_time
                }
            } else {
                0
            }
        }

        // Link types go out under code 2 and COMMENT under code 4; a null listType sends nothing.
        if (listType === Type.FAVORITES) {
            personListApi?.getSavedLinksAfter(2, time, jid)
        } else if (listType === Type.PUBLISH) {
            personListApi?.getPublishedLinksAfter(2, time, jid)
        } else if (listType === Type.UP) {
            personListApi?.getLikedLinksAfter(2, time, jid)
        } else if (listType === Type.COMMENT) {
            // 用户评论
            personListApi?.getCommentsAfter(4, time, jid)
        }
    }

    /**
     * Each type carries a string key in value; requestFirstPage and requestNextPage choose which
     * list to fetch for each type.
     */
    enum class Type private constructor(var value: String) {
        PUBLISH("my_publish"),      // 我的发布
        UP("my_up"),                // 我的点赞
        COMMENT("my_comment"),      // 我的评论
        FAVORITES("my_favorites"),  // 我的收藏
        FAVORITES_COM("my_favorites_com")
    }
}
