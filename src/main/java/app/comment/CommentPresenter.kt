/*
 * Drives a detail screen for one link and its comments. loadFromIntent reads the link and options
 * from the launching Intent, and the public methods then call the user, link, section and comment
 * APIs, tagging each request with a code from the companion object. All four APIs report to one
 * shared callback, which switches on that code, updates the cached link and its comment tree,
 * shows toasts and notifies the CommentEventListener. After each load or post the comment tree is
 * re-sorted and re-indexed, and the recount never lowers the stored comment count. The context
 * must be an Activity, because the callback and openInput cast it.
 */
package app.comment

import app.chat.db.UserSettings
import app.analytics.EventLogger
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.TextAppearanceSpan
import cn.jzvd.JZUtils
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.EvneNiaApp
import com.belvinia.evnenia.activity.InputActivity
import com.belvinia.evnenia.api.ApiResponse
import com.belvinia.evnenia.api.CommentApi
import com.belvinia.evnenia.api.LinkApi
import com.belvinia.evnenia.api.ResultCallback
import com.belvinia.evnenia.api.SectionApi
import com.belvinia.evnenia.api.SettingApi
import com.belvinia.evnenia.api.UserApi
import com.belvinia.evnenia.entity.Comment
import com.belvinia.evnenia.entity.Link
import com.belvinia.evnenia.entity.SectionTag
import com.belvinia.evnenia.entity.Subject
import com.belvinia.evnenia.entity.Topic
import com.belvinia.evnenia.entity.User
import com.belvinia.evnenia.util.StringUtils
import com.belvinia.evnenia.util.TypeUtil
import com.belvinia.evnenia.util.manager.MyEvent
import com.belvinia.evnenia.util.manager.ToastUtils
import org.greenrobot.eventbus.EventBus
import app.resources.getString
import app.tracker.PageTracker
import view.CommentEventListener

/**
 * Activity 的“瘦”影子。
 *
 * 与业务相关的逻辑（网络请求等）抽离到此处
 */
class CommentPresenter(private val context: Context, private val commentsView: CommentEventListener) {

    /**
     * These four clients are created in init, and each gets commentCallback as its listener, so
     * every response returns through that one callback.
     */
    private val userApi: UserApi
    private val linkApi: LinkApi
    private val sectionApi: SectionApi
    private val commentApi: CommentApi

    /**
     * Set from SettingApi.needShowHelp for the comment help type in loadFromIntent; false until
     * then.
     */
    val isHelpShown: Boolean
        get() = showHelp
    /**
     * Mirrors the force flag passed to the latest refreshComments call, set even when that call
     * returns early because busy is true.
     */
    val isLoading: Boolean
        get() = refreshing

    val coverImage: String?
        get() {
            // Returns a cover URL only when the link has an image URL and no body. A link with
            // both gives "", and a missing link gives "" through the first check.
            if (TextUtils.isEmpty(link?.img_url)) return ""
            return if (!TextUtils.isEmpty(link?.body)) "" else link?.img_url
        }

    /**
     * Read from the launching Intent and passed to the open and click analytics events.
     */
    var fromPage: String? = null
    /**
     * Set to a fixed label in loadFromIntent and used as the page name in link action and upvote
     * events.
     */
    var title: String? = null
    /**
     * The comment passed in through the Intent. Vote and status responses for a comment with the
     * same id are copied onto it so it stays in sync.
     */
    var intentComment: Comment? = null
    var selectedComment: Comment? = null
    var isBackToMain: Boolean = false
    val isCommentMode: Boolean
        get() = commentMode
    val isShowSubject: Boolean
        get() = showSubject

    //界面状态及缓存字段
    private var refreshing: Boolean = false
    private var showHelp: Boolean = false
    private var commentMode: Boolean = false
    private var showSubject: Boolean = false
    /**
     * Cleared when a comment-list load succeeds. While it is true, refreshComments starts no
     * request.
     */
    var busy: Boolean = false

    val pendingCount = -1
    /**
     * Passed unchanged to every postLinkComment call made by submitComment.
     */
    var filterKey: String? = null
    var filterValue: String? = null

    /**
     * A non-empty prefix makes submitComment send a reply to replyTo instead of a top-level
     * comment. openInput sets or clears it, and a successful reply clears it.
     */
    var replyPrefix = ""
    var replyTo: Comment? = null

    val dataList = ArrayList<Any>()

    val isSubmittedByMe: Boolean
        get() {
            // Compares the submitter's jid with the locally stored username.
            return link?.submitted_user?.jid == UserSettings.getInstanceLazy().username
        }
    val domainName: String
        get() {
            val domain = link?.domain
            // A null or empty domain, or one ending in the single suffix checked here, yields "",
            // so the view can hide the domain.
            if (domain == null || domain.isEmpty() || domain.endsWith(".ichouti.cn")) return ""
            return domain
        }
    val videoDurationText: String
        get() {
            // A duration is shown only for links whose showType is 4 or 2.
            if (link == null || link?.showType != 4 && link?.showType != 2) return ""
            // A stored value of 95 becomes 95000 ms before formatting. A duration of 0 yields "".
            return if (link == null || link?.videoDuration != 0) JZUtils.stringForTime((link!!.videoDuration * 1000).toLong()) else ""
        }

    var link: Link? = null
    var subject: Subject? = null
    /**
     * -1 means no id came with the Intent. Any other value makes needsReload true.
     */
    var linkId: Int = -1
    /**
     * True when comments are loaded in time order. It picks the sort used by countComments and the
     * load type used by refreshComments.
     */
    var treeMode = false
    /**
     * When positive, refreshComments picks the id-anchored load types unless forced. The value is
     * passed to every comment load.
     */
    var fixedCommentId: Int = -1
    var clickType: String? = "0"

    /**
     * Every API request carries a code from the companion object, and the same code comes back
     * here as type. The codes must stay distinct, because this when is the only dispatch.
     */
    private val commentCallback = object : ResultCallback {
        override fun onReturnSucceedResult(type: Int, apiResult: ApiResponse) {
            // Responses that arrive after the screen starts finishing are dropped, so no toasts or
            // view calls reach a closing Activity.
            if ((context as Activity).isFinishing) return

            when (type) {
                GOP_COMMENTS_HOT, GETLINK, GOP_COMMENT_TIME, GOP_COMMENTS_ID_HOT, GOP_COMMENT_ID_TIME -> {
                    busy = false
                    // Example: the stored count is 10. A recount of 12 raises it to 12, while a
                    // recount of 8 leaves it at 10. link.comments must be non-null here, or
                    // countComments throws.
                    val counts = countComments()
                    if (counts > link!!.comments_count!!) {
                        link!!.comments_count = counts
                    }

                    renderCommentTree(0, link?.commentsTree)
                    // A GETLINK load reports onLoadFinished, while the sorted comment loads report
                    // onRequestDone with their code.
                    if (type == GETLINK) {
                        commentsView.onLoadFinished()
                    } else {
                        commentsView.onRequestDone(type)
                    }
                }
                POST -> {
                    val commentList = ArrayList<Comment>()
                    val listOne = apiResult.getSerializable("comment") as Comment
                    commentList.add(listOne)
                    if (!commentList.isEmpty()) {
                        // With no cached comments, the new list replaces them and the count is set
                        // to 1. Otherwise the comment is appended and the count goes up by one.
                        if (link!!.comments == null || link!!.comments!!.isEmpty()) {
                            link?.comments = commentList
                            link?.comments_count = commentList.size
                        } else {
                            link?.comments?.add(commentList[0])
                            link?.comments_count = link!!.comments_count!! + 1
                        }
                    }
                    val counts = countComments()
                    if (counts > link!!.comments_count!!) {
                        link!!.comments_count = counts
                    }
                    renderCommentTree(0, link?.commentsTree)

                    ToastUtils.showActivityToast(context, R.string.comment_posted_successfully)
                    commentsView.onSucceeded(type, commentList)
                }
                REPLY_POST -> {
                    val commentsReply = ArrayList<Comment>()
                    val replyComent = apiResult.getSerializable("comment") as Comment
                    commentsReply.add(replyComent)
                    // Cleared first so that a following submitComment posts top-level unless
                    // openInput sets a new reply target.
                    replyPrefix = ""
                    if (!commentsReply.isEmpty()) {
                        val addedComment = commentsReply[0]
                        var children: MutableList<Comment>? = replyTo?.children
                        // With no existing children, the one-element response list becomes
                        // replyTo's child list, so children points at it for the index math below.
                        if (children == null || children.isEmpty()) {
                            replyTo?.children = commentsReply
                            children = replyTo?.children
                        } else {
                            // Each existing sibling gets one more brother and recomputes its line
                            // depths before the new comment is appended.
                            for (i in children.indices) {
                                val brathern = children[i]
                                brathern.brothersCount = brathern.brothersCount + 1
                                brathern.computeLineDepths()
                            }
                            children.add(addedComment)
                        }

                        // Example: replyTo has depth 1 and two children. The new comment gets
                        // depth 2, brothersCount 3 and sort 2, matching the siblings' new
                        // brothersCount of 3. replyTo must be set by openInput beforehand.
                        addedComment.parent = replyTo
                        addedComment.depth = replyTo!!.depth + 1
                        addedComment.brothersCount = children!!.size
                        addedComment.sort = children.size - 1
                        addedComment.computeLineDepths()

                        val counts = countComments()
                        if (counts > link!!.comments_count!!) {
                            link!!.comments_count = counts
                        }

                        ToastUtils.showActivityToast(context, R.string.reply_posted_successfully)
                        renderCommentTree(0, link?.commentsTree)
                    }

                    commentsView.onSucceeded(type, commentsReply)
                }
                DELETE_COMMENT -> {
                    val pageErrorMsg = apiResult.getString("data")
                    ToastUtils.showToastText(context, pageErrorMsg)
                    commentsView.onSucceeded(type, null)
                }
                POST_COMMENT_UP,
                DELETE_COMMENT_UP -> {
                    // A response without a comment returns without notifying the view.
                    val liked = apiResult.getSerializable("comment") as Comment? ?: return
                    if (intentComment != null && liked.id == intentComment!!.id) {
                        // Only the vote flag is copied to the intent comment, and only when the
                        // ids match.
                        intentComment?.set_vote(liked.is_vote)
                    }
                    commentsView.onCommentUpdated(type, liked, true)
                }
                POST_COMMENT_BAN,
                DELETE_COMMENT_BAN -> {
                    // Same handling as votes, but copies selfStatus and shows the server's msg
                    // text.
                    val comment = apiResult.getSerializable("comment") as Comment? ?: return
                    if (intentComment != null && comment.id == intentComment!!.id) {
                        intentComment?.selfStatus = comment.selfStatus
                    }

                    ToastUtils.showActivityMessage(context, apiResult.getString("msg"))
                    commentsView.onCommentUpdated(type, comment, true)
                }
                REPORT_COMMENT -> ToastUtils.showToast(context, R.string.comment_reported)
                COLLECT_LINK -> {
                    link?.action = 2
                    ToastUtils.showToast(context, R.string.added_to_collect)
                    commentsView.onSucceeded(type, null)
                }
                SECTION_TAG -> {
                    // The toast depends only on whether the link currently has a tag. The view is
                    // not notified for this code.
                    if (TextUtils.isEmpty(link!!.tag)) {
                        ToastUtils.showToast(context, R.string.delete_from_collect)
                        return
                    }
                    ToastUtils.showToast(context, R.string.tag_to_section_has_canceled)
                    return
                }
                BAN_USER -> ToastUtils.showToastText(context, context.resources.getString(R.string.forbidden_toast))
                LINK_REPORT -> {
                    ToastUtils.showToast(context, R.string.report_submitted)
                    commentsView.onReportResult(true)
                }
                GET_LINK_DETAIL -> commentsView.onLinkDetailLoaded()
                GET_LINK_RELATED_TOPIC,
                SUBSCRIBE_SECTION,
                GET_LINK_RELATED_DATA -> {
                    // Only a section subscription is also broadcast on the default EventBus as a
                    // SECTION_FOLLOW event carrying the response data.
                    if (type == SUBSCRIBE_SECTION) {
                        val myEvent = MyEvent()
                        myEvent.type = MyEvent.EventType.SECTION_FOLLOW
                        val data = apiResult.getSerializable("data")
                        myEvent.data = data
                        EventBus.getDefault().post(myEvent)
                    }
                    commentsView.onSucceeded(type, null)
                }
                UPUP_LINK,
                DOWNDOWN_LINK -> {
                    commentsView.onSucceeded(type, null)
                }
                COLLECT_LINK_SUCCESS -> {
                    ToastUtils.showActivityToast(context, R.string.stored_in_storage)
                    commentsView.onSucceeded(type, null)
                }
                COLLECT_LINK_CANCEL -> {
                    ToastUtils.showActivityToast(context, R.string.deleted_from_storage)
                    commentsView.onSucceeded(type, null)
                }

            }
        }

        override fun onReturnFailResult(type: Int, apiResult: ApiResponse) {
            if ((context as Activity).isFinishing) return

            // When the failure's total equals the one value checked here, the link's
            // commentTimeout flag is set before the type-specific handling.
            if (apiResult.total == 31711) link?.commentTimeout = true
            val error = apiResult.total
            when (type) {
                GOP_COMMENTS_HOT,
                POST,
                GETLINK,
                BAN_USER,
                GET_LINK_RELATED_DATA,
                REPLY_POST,
                GET_LINK_RELATED_TOPIC,
                COLLECT_LINK,
                SECTION_TAG,
                GOP_COMMENT_TIME,
                GOP_COMMENTS_ID_HOT,
                GOP_COMMENT_ID_TIME,
                REPORT_COMMENT,
                POST_COMMENT_UP,
                DELETE_COMMENT_UP,
                POST_COMMENT_BAN,
                DELETE_COMMENT_BAN,
                DELETE_COMMENT ->
                    commentsView.onFailed(type, error, apiResult.message)
                LINK_REPORT -> {
                    // A failed report shows the same toast as a successful one, but the view
                    // receives false.
                    ToastUtils.showToast(context, R.string.report_submitted)
                    commentsView.onReportResult(false)
                }
                UPUP_LINK -> {
                    // Rolls back the optimistic change made in upvoteLink. Example: ups goes from
                    // 10 to 11 on the tap and back to 10 here, with has_uped reset to false.
                    link?.has_uped = false
                    if (link == null) return
                    link!!.ups = link!!.ups - 1
                }
                DOWNDOWN_LINK -> {
                    // Reverses the optimistic un-vote: has_uped is set back to true and ups
                    // regains the one that was taken away.
                    link?.has_uped = true
                    if (link == null) return
                    link!!.ups = link!!.ups + 1
                }
            }
        }
    }

    /**
     * Every API shares commentCallback, so its request codes must not collide with those of the
     * other APIs.
     */
    init {
        userApi = UserApi(context)
        userApi.setListener(commentCallback)

        linkApi = LinkApi(context)
        linkApi.setListener(commentCallback)

        commentApi = CommentApi(context)
        commentApi.setListener(commentCallback)

        sectionApi = SectionApi(context)
        sectionApi.setListener(commentCallback)
    }

    fun loadRelatedLinks() {
        // The link detail response only calls onLinkDetailLoaded. The link object is not updated
        // here.
        linkApi.loadLinkDetail(GET_LINK_DETAIL, link)
    }

    fun expandRelated() {
        EventLogger.logEvent("relatedImpression", "自动展开")
        linkApi.loadRelatedLinks(GET_LINK_RELATED_DATA, link)
    }

    fun loadTopicRecommend() {
        EventLogger.logImpression("topicRecommendImpression")
        sectionApi.loadSameSectionLinks(GET_LINK_RELATED_TOPIC, link)
    }

    fun loadSectionIfMissing() {
        // Requests section tags only when the cached section id is empty. LOAD_ALL has no branch
        // in the callback, so its result reaches neither the view nor a toast.
        if (TextUtils.isEmpty(UserApi.getSectionIdCache(context))) {
            sectionApi.loadSectionTags(LOAD_ALL)
        }
    }

    fun buildTimeSubjectLabel(): String {
        // Has the side effect of setting the subject field from the app-wide cache. link must be
        // non-null.
        subject = EvneNiaApp.sparseCache.get(link!!.subject_id) as Subject?
        val subjectName = if (subject != null) subject!!.name_cn
        else if (link?.subject_id == 3) "谣言"
        else if (link?.subject_id == 5) "公众场合不宜"
        else ""
        val subjectLabel = if (!TextUtils.isEmpty(subjectName)) subjectName else ""
        // created_time is divided by 1000 before formatRelativeTime receives it. A null
        // created_time throws.
        return StringUtils.formatRelativeTime(link?.created_time!! / 1000, context) + context.getString(R.string.from) + "  " + subjectLabel
    }

    fun needsReload(): Boolean {
        // Since && binds tighter than ||, this is true when a link id was passed, the link wants
        // more info, related reads are enabled but not loaded, section recommendations are enabled
        // but not loaded, or an intent comment exists. Unless linkId is set, link must be
        // non-null.
        return linkId != -1 || (link!!.isMoreInfo || link!!.isRelateRead && link!!.relatedList == null || link!!.isSectionRecommend && link!!.sectionRecommendList == null || intentComment != null)
    }

    fun loadFromIntent(intent: Intent) {
        linkId = intent.getIntExtra("linksId", -1)
        fromPage = intent.getStringExtra("fromPage")
        // A missing extra gives 0 here, not the field's -1. Both values fail the greater-than-zero
        // check in refreshComments.
        fixedCommentId = intent.getIntExtra("fixedPositionCommentId", 0)
        link = intent.getSerializableExtra("pushLink") as Link?
        isBackToMain = intent.getBooleanExtra("backToMain", false)
        commentMode = intent.getBooleanExtra("isComment", false)
        clickType = intent.getStringExtra("clickType")
        intentComment = intent.getSerializableExtra("comment") as Comment?
        showSubject = intent.getBooleanExtra("isShowSubject", false)
        title = "评论"

        showHelp = SettingApi.needShowHelp(context, SettingApi.HelpType.COMMENT)
        // Without an id, the link comes from the Intent or else from the app-wide current link.
        // When it comes from the Intent, the notification whose id equals the link id is
        // cancelled.
        if (linkId == -1) {
            if (link == null) {
                link = EvneNiaApp.currentLink
            } else {
                val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                nm.cancel(link!!.id)
            }

        }

        // Only an id was given, so a bare Link holding just that id is created for the later loads
        // to fill.
        if (link == null && linkId != -1) {
            link = Link()
            link!!.id = linkId
        }

        // With no link at all, the analytics calls below are skipped, and later methods that use
        // link!! will throw.
        if (link == null) return


        // Comment mode logs an open-comment event, and any other mode logs a link click.
        if (commentMode) {
            EventLogger.logOpenLink("comment", fromPage, link)
        } else {
            EventLogger.logLinkClick("click", link, fromPage)
        }
    }

    fun reportLink(errorInfo: String?) {
        // Reports go through voteLink with LINK_REPORT, and errorInfo is sent as the report text.
        linkApi.voteLink(LINK_REPORT, link!!.id, errorInfo)
    }

    fun refreshComments(force: Boolean) {
        refreshing = force
        if (busy) return

        // Example: fixedCommentId 42 with force false in tree mode loads GETCOMMENT_ID_TIME.
        // Forcing drops the anchor and loads GETCOMMENT_TIME.
        if (fixedCommentId > 0 && !force) {
            loadComments(if (treeMode) TypeUtil.CommentType.GETCOMMENT_ID_TIME else TypeUtil.CommentType.GETCOMMENTS_ID_HOT, false)
        } else {
            loadComments(if (treeMode) TypeUtil.CommentType.GETCOMMENT_TIME else TypeUtil.CommentType.GETCOMMENTS_HOT, false)
        }
    }

    /**
     * Walks the tree depth first, and each child level gets max + 1. For every comment it builds a
     * string from those indexes in 0 until max that appear in its lineDepths.
     */
    fun renderCommentTree(max: Int, comments: ArrayList<Comment>?) {
        //遍历评论树，为每条评论拼接层级线
        if (comments == null || comments.isEmpty()) return

        for (element in comments) {
            val curComment = element
            val depthLine = StringBuffer()
            val depths = curComment.lineDepths

            if (depths != null) {
                if (depths.size > 0) {
                    for (j in 0 until max) {
                        if (depths.contains(j)) {
                            depthLine.append("$j ")
                        } else {
                            depthLine.append("")
                        }
                    }
                } else {
                    for (j in 0 until max) {
                        depthLine.append(" ")
                    }
                }
            }

            // Recursion stops at comments with a null or empty children list because of the guard
            // at the top.
            renderCommentTree(max + 1, element.children)
        }
    }

    fun loadSubjectFromCache() {
        // A missing link looks up key 0 in the cache.
        this.subject = EvneNiaApp.sparseCache.get(link?.subject_id ?: 0) as Subject?
    }

    fun toggleCommentVote(parentComment: Comment) {
        // Toggles selfStatus, not votes: a set status is cleared with DELETE_COMMENT_BAN and
        // false, and an unset one is set with POST_COMMENT_BAN and true.
        if (parentComment.selfStatus) commentApi.toggleSelfStatus(DELETE_COMMENT_BAN, false, parentComment)
        else commentApi.toggleSelfStatus(POST_COMMENT_BAN, true, parentComment)
    }

    fun voteLink(isKeep: Boolean) {
        if (isKeep) {
            // action_time is the current milliseconds times 1000. Only saving updates it and logs
            // an event, while un-saving just sends the request.
            link?.action_time = System.currentTimeMillis() * 1000
            linkApi.toggleSaveLink(COLLECT_LINK_SUCCESS, link, isKeep)
            EventLogger.logLinkAction(title, link, PageTracker.currentPage(), null)
        } else {
            linkApi.toggleSaveLink(COLLECT_LINK_CANCEL, link, isKeep)
        }
    }

    fun addToSection(tag: SectionTag?) {
        // The response only triggers a toast chosen by the link's tag. Nothing is sent to the
        // view.
        sectionApi.toggleLinkTag(SECTION_TAG, link, tag)
    }

    fun banUser(mMaster: User?) {
        // Sets the user's role to BANNED in the link's section. A success only shows a toast.
        sectionApi.updateUserRole(BAN_USER, link?.sectionId, mMaster, TypeUtil.UserType.BANNED)
    }

    fun openInput(comment: Comment?) {
        val intent = Intent(context, InputActivity::class.java)
        // The Activity result request code is 2 for a new top-level comment and 1 for a reply, and
        // the type extra is 2 or 3 to match.
        intent.putExtra("commentHavePicture", link!!.isCommentHavePicture)
        intent.putExtra("hintType", comment?.hidetype)
        intent.putExtra("roleLevel", link?.sectionManager)
        if (comment == null) {
            replyPrefix = ""
            intent.putExtra("type", 2)
            intent.putExtra("linkId", link?.id)
            (context as Activity).startActivityForResult(intent, 2)
        } else {
            // Stores the reply target and a non-empty prefix so that the following submitComment
            // sends REPLY_POST with this comment's id.
            replyTo = comment
            replyPrefix = getString(R.string.reply_to) + " " + comment.user?.nick + ":"
            intent.putExtra("type", 3)
            intent.putExtra("commentId", comment.id)
            intent.putExtra("nick", comment.user?.nick)
            intent.putExtra("imgUrl", comment.user?.img_url)
            intent.putExtra("content", comment.content)
            intent.putExtra("comment", comment)
            intent.putExtra("pictureUrl", comment.pictureUrl)
            (context as Activity).startActivityForResult(intent, 1)
        }
        (context as Activity).overridePendingTransition(R.anim.in_from_bottom, R.anim.no_anim)
    }

    fun submitComment() {
        // An empty prefix posts top-level. Links whose subject_id is 3 pass 1 as the last argument
        // instead of -1.
        if (TextUtils.isEmpty(replyPrefix)) {
            if (link!!.subject_id != 3) {
                commentApi.postLinkComment(POST, link, filterKey, filterValue, -1, -1)
            } else {
                commentApi.postLinkComment(POST, link, filterKey, filterValue, -1, 1)
            }
        } else {
            // replyTo must have been set by openInput, or this throws.
            commentApi.postLinkComment(REPLY_POST, link, filterKey, filterValue, replyTo!!.id, -1)
        }
    }

    fun deleteComment(selectedComment: Comment?) {
        sectionApi.deleteComment(DELETE_COMMENT, selectedComment)
    }

    fun collectLink() {
        // Sent as deleteLink with the COLLECT_LINK code. On success the callback sets link.action
        // to 2 and notifies the view.
        sectionApi.deleteLink(COLLECT_LINK, link)
    }

    fun subscribeTopic(section: Topic?) {
        sectionApi.followSection(SUBSCRIBE_SECTION, section)
    }

    fun voteComment(selectedComment: Comment, up: Boolean) {
        // An upvote sends +1 and a removal sends -1, together with the comment's author. The
        // callback syncs the intent comment's vote flag.
        if (up) commentApi.voteComment(POST_COMMENT_UP, selectedComment, selectedComment.user, 1)
        else commentApi.voteComment(DELETE_COMMENT_UP, selectedComment, selectedComment.user, -1)
    }

    fun upvoteLink(up: Boolean) {
        // Updates ups and has_uped before the request so the view can change at once. The failure
        // branch in the callback undoes it.
        if (up) {
            link?.has_uped = true
            link!!.ups = link!!.ups + 1

            linkApi.toggleLinkUp(UPUP_LINK, link)
            EventLogger.logUpvote(title, link)
        } else {
            link?.has_uped = false
            link!!.ups = link!!.ups - 1

            linkApi.toggleLinkUp(DOWNDOWN_LINK, link)
        }
    }

    /**
     * Indexes comments by id, descending only into children whose parent has toggle set. A
     * repeated id keeps the last comment seen. Null or empty input gives null.
     */
    fun buildCommentMap(commentResults: ArrayList<Comment>?): HashMap<Int, Comment>? {
        if (commentResults == null || commentResults.isEmpty()) return null
        val comments = HashMap<Int, Comment>()
        for (comment in commentResults) {
            comments[comment.id] = comment
            if (comment.children != null
                    && comment.children!!.isNotEmpty() && comment.toggle) {
                // A subtree that returns null is skipped with continue, and its parent stays in
                // the map.
                val subMap = buildCommentMap(comment.children) ?: continue
                comments.putAll(subMap)
            }
        }
        return comments
    }

    fun countComments(): Int {
        val commentList = link?.comments
        // Tree mode sorts by time and other modes by score. Both re-index the whole tree and
        // return the total number of nodes. link.comments must be non-null.
        return if (treeMode) sortByTimeAndCount(commentList!!, 0) else sortByScoreAndCount(commentList!!, 0)
    }

    fun loadComments(type: TypeUtil.CommentType, forceRefresh: Boolean) {
        // The view is reset before any request is sent, whatever the type.
        commentsView.resetView()
        // Values 0 and 1 switch to score order and 2 and 3 to time order. Value 4 keeps the
        // current treeMode and reports as GETLINK.
        when (type.value) {
            0 -> {
                treeMode = false
                commentApi.loadLinkComments(GOP_COMMENTS_HOT, treeMode, link, forceRefresh, fixedCommentId)
            }
            1 -> {
                treeMode = false
                commentApi.loadLinkComments(GOP_COMMENTS_ID_HOT, treeMode, link, forceRefresh, fixedCommentId)
            }
            2 -> {
                treeMode = true
                commentApi.loadLinkComments(GOP_COMMENT_TIME, treeMode, link, forceRefresh, fixedCommentId)
            }
            3 -> {
                treeMode = true
                commentApi.loadLinkComments(GOP_COMMENT_ID_TIME, treeMode, link, forceRefresh, fixedCommentId)
            }
            4 -> commentApi.loadLinkComments(GETLINK, treeMode, link, forceRefresh, fixedCommentId)
        }
    }

    /**
     * 评论树坐标系
     *
     * @param commentResults 评论列表
     * @param max            初次进入为0
     * @return 评论总数
     */
    private fun sortByScoreAndCount(commentResults: MutableList<Comment>?, max: Int): Int {
        if (commentResults == null || commentResults.isEmpty()) return 0

        var count = 0
        val brathers: Int
        count = commentResults.size
        brathers = commentResults.size

        // Example: three top-level comments, one with two replies, gives 3 + 2 = 5.
        if (count <= 0) return count

        //按评论得分排序，分数最高的放在最前面，其次按时间排序
        if (max >= 0) {
            commentResults.sortWith(Comparator { s1, s2 -> ScoreComparator.compare(s1, s2) })
        }

        for (i in 0 until brathers) {
            val selected = commentResults[i]
            // After sorting, each node records its index, its depth (max), its sibling count and
            // recomputed line depths, which the reply handler later extends.
            selected.sort = i
            selected.depth = max
            selected.brothersCount = brathers
            selected.computeLineDepths()
            val children = selected.children
            if (children != null && children.size > 0) {
                count += sortByScoreAndCount(selected.children, max + 1)
            }
        }
        return count
    }

    private fun sortByTimeAndCount(commentResults: MutableList<Comment>?, max: Int): Int {
        if (commentResults == null || commentResults.isEmpty()) return 0

        var count = 0
        val brathers = commentResults.size
        count = commentResults.size

        if (count <= 0) return count

        // Same re-indexing as the score version, but every level is ordered newest first with no
        // score check.
        commentResults.sortWith(Comparator { o1, o2 -> TimeComparator.compare(o1, o2) })
        for (i in 0 until brathers) {
            val selected = commentResults[i]
            selected.sort = i
            selected.depth = max
            selected.brothersCount = brathers
            selected.computeLineDepths()

            val children = selected.children
            if (children != null && children.size > 0) {
                count += sortByTimeAndCount(selected.children, max + 1)
            }
        }
        return count
    }

    /**
     * 按发布时间排序，较新的排在前面
     */
    private object TimeComparator {
        /**
         * Example: a comment created at 200 compared with one at 100 returns -1, so the newer one
         * sorts first.
         */
        fun compare(today: Comment, yes: Comment): Int {
            if (yes.created_time > today.created_time) {
                return 1
            } else if (yes.created_time < today.created_time) {
                return -1
            }
            return 0
        }
    }

    private object ScoreComparator {

        /**
         * sort comment by its score<br></br>
         * if score is equal, then sort it by its time
         * @param today    first comment will be compared
         * @param yes   the second comment to be compared
         * @return 1 means [yes] ranks higher,<br></br>
         * -1 means [today] ranks higher<br></br>
         * 0 means [today] and [yes] rank the same.
         */
        fun compare(today: Comment?, yes: Comment?): Int {
            if (today == null || yes == null) return 0

            // A positive result puts yes first, so the order is descending. Example: scores 3 and
            // 5 give compare(3, 5) = 1, and 5 sorts first.
            if (yes.score > today.score) {
                return 1
            } else if (yes.score < today.score) {
                return -1
            } else if (yes.score == today.score) {
                //分数相同时，较新的评论排在前面，并清空两者的层级线
                if (yes.created_time > today.created_time) {
                    // Clearing happens during sorting, before the caller's loop calls
                    // computeLineDepths on each node. Ties in both score and time return 0 and
                    // clear nothing.
                    yes.lineDepths?.clear()
                    today.lineDepths?.clear()
                    return 1
                } else if (yes.created_time < today.created_time) {
                    yes.lineDepths?.clear()
                    today.lineDepths?.clear()
                    return -1
                }
            }
            return 0
        }
    }

    fun buildTitleSpan(): String {
        val origin = link?.title
        val clearFont = if (!TextUtils.isEmpty(origin)) {
            // Strips opening font tags with a color attribute and closing font tags, keeping the
            // text between them.
            origin!!.replace("\\<font\\s+?color=.+?\\>".toRegex(), "").replace("</font>".toRegex(), "")
        } else {
            origin
        }

        val flag: String
        // Breaking takes precedence over top. Example: a breaking link titled with a font tag
        // around Hi gives the breaking string in parentheses followed by Hi.
        flag = if (link!!.is_break) "(" + getString(R.string.breaking) + ")"
        else if (link!!.is_top) "(" + getString(R.string.top) + ")"
        else ""
        val tips = "$flag$clearFont"

        val titleSpan = SpannableString(tips)
        val append = TextAppearanceSpan(context, R.style.breaking_title_detail)
        val tittleSpan = TextAppearanceSpan(context, R.style.link_title_detail)
        // The flag span covers 0 until the flag length and the title span the rest. An empty flag
        // gives an empty first span.
        titleSpan.setSpan(append, 0, flag.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        titleSpan.setSpan(tittleSpan, flag.length, tips.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Only the characters are returned. The spans set above are not carried in the String.
        return titleSpan.toString()
    }

    /**
     * Request codes passed to the API calls and matched in commentCallback. Every value here is
     * distinct.
     */
    companion object {

        private val GOP_COMMENTS_HOT = 3
        private val POST = 4
        private val GETLINK = 7
        private val LOAD_ALL = 11
        private val GOP_COMMENT_TIME = 12
        private val GOP_COMMENTS_ID_HOT = 13
        private val GOP_COMMENT_ID_TIME = 14
        private val BAN_USER = 16
        private val LINK_REPORT = 19
        private val GET_LINK_RELATED_TOPIC = 20
        private val SUBSCRIBE_SECTION = 21

        private val UPUP_LINK = 200
        private val DOWNDOWN_LINK = 201
        private val COLLECT_LINK_SUCCESS = 202
        private val COLLECT_LINK_CANCEL = 203

        private val GET_LINK_RELATED_DATA = 250
        private val COLLECT_LINK = 256
        private val SECTION_TAG = 257
        private val GET_LINK_DETAIL = 300

        private val REPORT_COMMENT = 400
        private val POST_COMMENT_UP = 401
        private val DELETE_COMMENT_UP = 402
        private val POST_COMMENT_BAN = 403
        private val DELETE_COMMENT_BAN = 404
        private val DELETE_COMMENT = 405

        private val REPLY_POST = 450
    }

}
