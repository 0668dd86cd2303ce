/*
 * Drives a link detail screen: it takes a Link from EvneNiaApp.currentLink plus intent extras,
 * sends LinkApi requests, and reports each outcome to LinkDetailView.updateState as an action code
 * with an UpdataState. Call handleIntent first and initLink next, because initLink builds the
 * APIs, looks up the subject and adds the version to the url. Each request carries a code: 200/201
 * up and undo, 202/203 save and unsave, 300 detail, 250 related links. The shared resultCallback
 * routes every response by that code. Up changes are applied to the link at once and undone in the
 * fail handler.
 */
package com.belvinia.evnenia.mvp.presenter

import app.chat.db.UserSettings
import app.analytics.EventLogger
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.EvneNiaApp
import com.belvinia.evnenia.activity.CommentActivity
import com.belvinia.evnenia.activity.FeedbackAvtivity
import com.belvinia.evnenia.activity.ReportActivity
import com.belvinia.evnenia.activity.SectionActivity
import com.belvinia.evnenia.activity.SubjectActivity
import com.belvinia.evnenia.api.ApiResponse
import com.belvinia.evnenia.api.LinkApi
import com.belvinia.evnenia.api.ResultCallback
import com.belvinia.evnenia.api.UserApi
import com.belvinia.evnenia.entity.Link
import com.belvinia.evnenia.entity.Subject
import com.belvinia.evnenia.util.DeviceInfo
import com.belvinia.evnenia.util.UiUtils
import com.belvinia.evnenia.util.ViewAnimations
import com.belvinia.evnenia.util.manager.ToastUtils
import com.belvinia.evnenia.view.HtmlTemplateLoader
import app.config.LinkConfig
import contract.LinkDetailView
import app.image2.ImageDownloader
import app.util.PermissionUtils
import app.tracker.PageTracker

class LinkDetailPresenter(context: Context, val view: LinkDetailView) :
    AccountPresenter(context) {
    /**
     * Reused by getRelatedLinks, which clears and refills it on each call, so callers always hold
     * this same instance.
     */
    private val relatedLinks = ArrayList<Link>()
    /**
     * Set only by handleIntent; most methods dereference it with !!, so they need a non-null link.
     */
    var link: Link? = null
        private set
    /**
     * Null until initLink creates it; refresh and toggleUp then do nothing, while onSaveClick
     * throws.
     */
    var linkApi: LinkApi? = null
        private set
    private var userApi: UserApi? = null
    /**
     * Looked up in EvneNiaApp.sparseCache by the link's subject id in initLink; stays null when
     * the cache has no entry.
     */
    private var subject: Subject? = null
    var expanded = false

    /**
     * 是否可以评论
     */
    var commentable = false

    /**
     * 来源标识
     */
    private var sourceTag: String? = null

    var readOnly = false

    /**
     * reader检测js
     */
    private var readerCheckScript: String? = null
    /**
     * The intent's "url" extra, used only to seed currentUrl while that is still empty.
     */
    private var url: String? = null

    /**
     * 当前页面url
     */
    var currentUrl: String? = null

    var title: String? = null
    var fromPage: String? = null
        private set

    /**
     * From the "isShowSubject" extra; makes displayTitle try the subject's name before the topic
     * name.
     */
    private var showSubject = false

    var listType = 0
    /**
     * The link is handed over through EvneNiaApp.currentLink rather than an extra. The context must
     * be an Activity for startActivityForResult, which uses request code 1.
     */
    private fun openComments() {
        EvneNiaApp.currentLink = link
        val intent = Intent(context, CommentActivity::class.java)
        intent.putExtra("isComment", true)
        intent.putExtra("fromPage", fromPage)
        (context as Activity).startActivityForResult(intent, 1)
    }

    /**
     * A null intent keeps the previous url and fromPage, but link is always re-read from
     * EvneNiaApp.currentLink.
     */
    fun handleIntent(intent: Intent?) {
        if (intent != null) {
            url = intent.getStringExtra("url")
            fromPage = intent.getStringExtra("fromPage")
            showSubject =
                intent.getBooleanExtra("isShowSubject", false)
        }
        link = EvneNiaApp.currentLink
        // Seeding only an empty currentUrl keeps a page url that is already set, such as
        // initLink's versioned one, across repeated calls.
        if (currentUrl.isNullOrEmpty() && !url.isNullOrEmpty()) {
            currentUrl = url
        }
    }

    fun setSourceTag(sourceTag: String?) {
        this.sourceTag = sourceTag
    }

    fun getRelatedLinks(): ArrayList<Link> {
        relatedLinks.clear()
        // Entries that are not Link are dropped; a null link or a null list leaves the result
        // empty.
        this.link?.getRelatedList()?.forEach { it ->
            if (it is Link) {
                relatedLinks.add(it)
            }
        }
        return relatedLinks
    }

    /**
     * 是否来源于淘宝
     */
    val isTaobaoSource: Boolean
        get() = NightModeManager.getMode() == 2

    /**
     * 淘宝是否安装
     */
    val isTaobaoInstalled: Boolean
        get() {
            var taobaoInfo: PackageInfo? = null
            // getPackageInfo throws NameNotFoundException when the package is absent; catching it
            // leaves taobaoInfo null, so the result is false.
            try {
                taobaoInfo = context.packageManager.getPackageInfo("com.taobao.taobao", 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return taobaoInfo != null
        }

    fun isTaobaoUrl(): Boolean {
        return !currentUrl.isNullOrEmpty() && (!(link?.getDomain()?.isEmpty() ?: true) && link?.getDomain()?.endsWith("taobao.com") ?: false || (currentUrl ?: "").endsWith(
            "taobao.com"
        ))!!
    }

    fun loadReaderMode() {
        // The asset is read once and cached for later calls.
        if (readerCheckScript.isNullOrEmpty()) {
            readerCheckScript = HtmlTemplateLoader.getInstance().readAsset("html/safari-reader-check.js")
        }
        view.evaluateJs(readerCheckScript)
        if (currentUrl.isNullOrEmpty() || currentUrl!!.indexOf("://dig.linkhub.example/pic/show") <= 0
            && currentUrl!!.indexOf("://m.miaopai.com/show/channel") <= 0
            && currentUrl!!.indexOf("://m.weibo.cn/") <= 0
        ) {
            view.evaluateJs("isReaderMode()")
        }
    }

    /**
     * 在分享前，的请求文件存储的权限
     */
    fun share() {
        // title must be non-null when the permission callback runs, or the !! throws there.
        PermissionUtils.requestStoragePermission(context) { ImageDownloader.saveImage(context, title!!) }
    }

    fun initLink() {
        // Needs a non-null link, since the last line dereferences link!!.
        if (currentUrl.isNullOrEmpty()) {
            if (link != null) {
                currentUrl = link!!.getUrl()!!
            }
        }
        if (!currentUrl.isNullOrEmpty() && currentUrl!!.startsWith(LinkConfig.getWebBaseUrl())) {
            // path runs from the last "/" onward, so only a "?" there selects "&version="; e.g.
            // base + "/page" becomes "/page?version=" + appVersion, and "/page?a=1" becomes
            // "/page?a=1&version=...".
            val path = if (currentUrl != null) currentUrl!!.substring(
                currentUrl!!.lastIndexOf("/")
            ) else null
            currentUrl = currentUrl + (if (path!!.contains("?")) "&version=" else "?version=") + DeviceInfo.appVersion
        }
        // Records the link id in NightModeManager.getReadLinks(), using the same id string as key
        // and value.
        NightModeManager.getReadLinks().put(link?.getId().toString(), link?.getId().toString() + "")
        EventLogger.logLinkEvent("click", link, fromPage)
        if (link != null) {
            link!!.setHas_read(true)
        }
        // Both APIs report to one callback, which tells requests apart only by action code.
        linkApi = LinkApi(context)
        linkApi!!.setListener(resultCallback)
        userApi = UserApi(context)
        userApi!!.setListener(resultCallback)
        subject = EvneNiaApp.sparseCache.get(link!!.getSubject_id()) as Subject?
    }

    fun openTaobao() {
        if (!isTaobaoInstalled) {
            ToastUtils.showCachedToast(context, R.string.no_taobao_installed)
            return
        }
        // 记录统计数据
        EventLogger.logEvent("taobaoClick", link?.getId().toString() + "") // 淘宝点击
        //打开淘宝商品详情页
        val taobaoIntent = Intent()
        taobaoIntent.action = Intent.ACTION_VIEW
        taobaoIntent.data = Uri.parse(currentUrl)
        // An explicit component sends the intent straight to that package's detail activity;
        // NEW_TASK lets a non-Activity context start it.
        taobaoIntent.setClassName(
            "com.taobao.taobao",
            "com.taobao.tao.detail.activity.DetailActivity"
        )
        taobaoIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(taobaoIntent)
    }

    fun refresh() {
        // On success, code 300 may chain into a related-links request (250) in resultCallback.
        linkApi?.loadLinkDetail(300, link)
    }

    val isLoggedIn2: Boolean
        get() = UserApi.checkLogin(context)

    fun updateSheetButton(btnShowSheet: AppCompatImageView, state: Int) {
        // Only states 3 and 4 rotate the arrow (true and false); any other state leaves it
        // unchanged.
        when (state) {
            3 -> ViewAnimations.rotateArrow(btnShowSheet, true)
            4 -> ViewAnimations.rotateArrow(btnShowSheet, false)
        }
    }

    fun onCommentClick() {
        // Ids of zero or less never open comments.
        if (link!!.getId() > 0) {
            openComments()
        }
    }

    fun onSaveClick() {
        // has_saved chooses the request, 203 to unsave and 202 to save; this method does not
        // change the saved flag itself.
        if (link!!.isHas_saved()) {
            linkApi!!.toggleSaveLink(203, link, false)
        } else {
            // Stored as milliseconds times 1000, e.g. 1,500 ms becomes 1,500,000.
            link!!.setAction_time(System.currentTimeMillis() * 1000)
            EventLogger.logSave(
                fromPage,
                link,
                PageTracker.currentPage(),
                subject
            )
            linkApi!!.toggleSaveLink(202, link, true)
        }
    }

    fun openFeedback() {
        val intent = Intent()
        intent.setClass(context, FeedbackAvtivity::class.java)
        intent.putExtra("currLink", link)
        context.startActivity(intent)
    }

    /**
     * 检查是否能进行投票操作
     */
    fun checkCanVote(code: Int): Boolean {
        // Returns false whenever checkLogin is true; otherwise it refuses only code 200 on a link
        // whose submitter jid equals the stored username, with a toast.
        if (!UserApi.checkLogin(context)) {
            //如果账号已登录
            if (code == 200 && link!!.getSubmitted_user()!!.jid == UserSettings.getInstanceLazy().username) {
                    ToastUtils.showCachedToast(context, R.string.can_not_up_your_link)
                return false
            }
            return true
        }
        return false
    }

    fun openReport() {
        if (UserApi.checkLogin(context)) { // 如果账号未登录
            return
        }
        val intent = Intent(context, ReportActivity::class.java)
        intent.putExtra("ReportLinkId", link!!.getId())
        intent.putExtra("ReportType", ReportActivity.ReportType.DETAIL_REPORT)
        context.startActivity(intent)
    }

    fun openSubjectOrSection() {
        // A topic id takes precedence over the subject; with neither, nothing opens.
        if (!link!!.getTopicId().isNullOrEmpty()) {
            SectionActivity.startWithTopicId(context, link!!.getTopicId(), "内容页标题栏")
        } else if (subject != null) {
            SubjectActivity.start(context, subject!!)
        }
    }

    fun toggleUp() {
        link?.let { link ->
            link.setHas_uped(!link!!.isHas_uped())
            if (link!!.isHas_uped()) {
                link.setUps(link.getUps() + 1)
                view.updateState(200, UpdataState.START)
                linkApi?.toggleLinkUp(200, link)
                EventLogger.logUp(fromPage, this.link, PageTracker.currentPage())
            } else {
                link.setUps(link.getUps() - 1)
                view.updateState(201, UpdataState.START)
                linkApi?.toggleLinkUp(201, link)
            }

        }
    }
    /**
     * 处理API请求返回数据
     */
    private val resultCallback: ResultCallback = object : ResultCallback {
        // Every handled code sends SUCCESS to the view, except 300, which first checks whether
        // related links still need loading.
        override fun onReturnSucceedResult(actionCode: Int, result: ApiResponse) {
            when (actionCode) {

                200, 201 -> view.updateState(
                    actionCode,
                    UpdataState.SUCCESS
                )

                202 -> {
                    view.updateState(actionCode, UpdataState.SUCCESS)
                    ToastUtils.showCachedToast(context, R.string.toast_save_success)
                }

                203 -> {
                    view.updateState(actionCode, UpdataState.SUCCESS)
                    ToastUtils.showCachedToast(context, R.string.toast_unsave_success)
                }

                300 -> {
                    // Related links (250) load only when the link allows related reading and has
                    // none yet; the view then gets 250 SUCCESS instead of 300 SUCCESS.
                    if (link!!.isRelateRead() && (link!!.getRelatedList() == null || link!!.getRelatedList().isEmpty())) {
                        linkApi?.loadRelatedLinks(250, link)
                    } else {
                        view.updateState(actionCode, UpdataState.SUCCESS)
                    }
                }

                250 -> view.updateState(
                    actionCode,
                    UpdataState.SUCCESS
                )

                else -> {
                }
            }
        }

        override fun onReturnFailResult(actionCode: Int, result: ApiResponse) {
            val total = result.total
            when (actionCode) {
                201, 200 -> {
                    // Undoes toggleUp's early change: a failed up clears the flag and subtracts
                    // one, a failed undo sets it and adds one; e.g. ups 10, tap makes 11, failure
                    // returns it to 10.
                    if (actionCode == 200) { // 取消点赞
                        link?.setHas_uped(false)
                        link?.setUps(link!!.getUps() - 1)
                    } else { // 点赞
                        link?.setHas_uped(true)
                        link?.setUps(link!!.getUps() + 1)
                    }
                    // When handleRequestCode(total) is true no toast is shown; otherwise the
                    // server message is shown, or a fixed string per code, and FAIL is always sent
                    // last.
                    if (!handleRequestCode(total)) {
                        if (!TextUtils.isEmpty(result.getMessage())) {
                            ToastUtils.showCachedMessage(context, result.getMessage()!!)
                        } else {
                            when (actionCode) {
                                200 -> {
                                    ToastUtils.showCachedToast(context, R.string.toast_link_uped)
                                }
                                201 -> {
                                    ToastUtils.showCachedToast(context, R.string.toast_link_not_uped)
                                }
                            }
                        }
                    }
                    view.updateState(actionCode, UpdataState.FAIL)
                }
                202 -> {
                    // FAIL is sent before the handleRequestCode check, so the view updates even
                    // when that check returns early.
                    view.updateState(actionCode, UpdataState.FAIL)
                    if (handleRequestCode(total)) {
                        return
                    }
                    ToastUtils.showToastText(context, result.getMessage())
                }
                203 -> {
                    view.updateState(actionCode, UpdataState.FAIL)
                    if (handleRequestCode(total)) {
                        return
                    }
                    ToastUtils.showToastText(context, result.getMessage())
                }
                else -> if (!result.getMessage().isNullOrEmpty()) {
                    ToastUtils.showToastText(context, result.getMessage())
                }
            }
        }
    }

    fun openInBrowser() {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // Opens the link's own url, not currentUrl; any exception from parsing or starting the
        // activity becomes a toast.
        val linkData: String? = link!!.getUrl()
        try {
            intent.data = Uri.parse(linkData)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showCachedToast(context, R.string.toast_can_not_open_url)
        }
    }

    val displayTitle: String?
        get() {
            // The subject's name_cn, or name when name_cn is empty, comes first only with
            // showSubject; then a non-empty topic name; then the subject the same way; last the
            // topic name as is.
            if (showSubject && subject != null) {
                if (TextUtils.isEmpty(subject!!.name_cn)) {
                    return subject!!.name
                }
                return subject!!.name_cn
            }
            if (!TextUtils.isEmpty(link!!.getTopicName())) {
                return link!!.getTopicName()
            } else if (subject != null) {
                if (TextUtils.isEmpty(subject!!.name_cn)) {
                    return subject!!.name
                }
                return subject!!.name_cn
            }
            return link!!.getTopicName()
        }



    fun adjustRecyclerHeight(mRCVRelatedLinks: RecyclerView) {
        val params: ViewGroup.LayoutParams = mRCVRelatedLinks.layoutParams
        // getRelatedLinks() rebuilds the list here; four or more links fix the height at 310dp,
        // three or fewer wrap content, and the params must be LinearLayout.LayoutParams or the
        // cast throws.
        if (getRelatedLinks().size > 3) {
            //如果超过三条
            (params as LinearLayout.LayoutParams).height = UiUtils.dpToPxWithApp(310f)
        } else {
            (params as LinearLayout.LayoutParams).height = LinearLayout.LayoutParams.WRAP_CONTENT
        }
        mRCVRelatedLinks.layoutParams = params
    }
}
