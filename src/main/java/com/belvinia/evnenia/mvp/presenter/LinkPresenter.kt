package com.belvinia.evnenia.mvp.presenter

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import callback.RequestCallback
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.EvneNiaApp
import com.belvinia.evnenia.api.ApiResponse
import com.belvinia.evnenia.api.LinkApi
import com.belvinia.evnenia.api.ResultCallback
import com.belvinia.evnenia.api.SectionApi
import com.belvinia.evnenia.api.SettingApi
import com.belvinia.evnenia.api.SubjectApi
import com.belvinia.evnenia.api.UserApi
import com.belvinia.evnenia.entity.AreaInfo
import com.belvinia.evnenia.entity.CategoryInfo
import com.belvinia.evnenia.entity.Comment
import com.belvinia.evnenia.entity.Link
import com.belvinia.evnenia.entity.ScrollTag
import com.belvinia.evnenia.entity.Subject
import com.belvinia.evnenia.entity.Topic
import com.belvinia.evnenia.entity.User
import com.belvinia.evnenia.util.LoginDialogUtils
import com.belvinia.evnenia.util.TypeUtil
import com.belvinia.evnenia.util.manager.BrowseSettings
import com.belvinia.evnenia.util.manager.MyEvent
import com.belvinia.evnenia.util.manager.ToastUtils
import com.belvinia.evnenia.view.ShareDialog
import app.analytics.EventLogger
import app.tracker.AnalyticsManager
import app.tracker.TrackerEvent
import org.greenrobot.eventbus.EventBus

class LinkPresenter(context: Context?, private val view: RequestCallback) : AccountPresenter(context) {
    private var linkPoolManager: BrowseSettings? = null
    private var linkApi: LinkApi? = null
    private var userApi: UserApi? = null
    private var subjectApi: SubjectApi? = null
    private var settingApi: SettingApi? = null
    private var sectionApi: SectionApi? = null
    private var lastReadPoolTime: Long = 0
    private var lastPullTime: Long = 0
    private var lastNoticeTime: Long = 0
    private var lastRefreshTime: Long = 0
    private var newLinkCount: Int = 0
    private var listSize: Int = 0
    var subject: Subject? = null
        private set
    private var statsReported = false
    var pageTitle: String? = null
        private set
    var sourceType: String? = null
        private set
    private var cateType: CategoryInfo.CateType? = null
    var extraPending: Boolean = false
    var hasSpecialPage: Boolean = false
        private set
    var lastWatchFlag: Boolean = false
    private var selectedLink: Link? = null
    private var lastReadLink: Link? = null
    var maxPage: Int = 0
    val links = ArrayList<Link>()
    val additionalLinks = ArrayList<Link>()
    val comments = ArrayList<Comment>()
    val topics = ArrayList<Topic>()
    val tabs = ArrayList<String>()
    private var pullSource = ""
    var pageNo = 1
    private var firstSeparatorId = -1
    private var hotSeparatorId = -1
    private var laterSeparatorId = -1
    private var lastWatchedId = -1
    private var lastLinkId = -1

    private val apiCallback = object : ResultCallback {
        override fun onReturnSucceedResult(cmd: Int, apiResult: ApiResponse) {
            when (cmd) {
                0 -> {
                    val list = apiResult.list as ArrayList<Link>
                    val count = appendLinks(list)
                    view.onListResult(cmd, list, count)
                }
                1 -> {
                    val first = apiResult.list as ArrayList<Link>
                    val count = insertNewLinks(first)
                    view.onListResult(cmd, links, count)
                }
                13, 204, 205 -> {
                    if (!TextUtils.isEmpty(apiResult.getString("data")))
                        ToastUtils.showToastText(context, apiResult.getString("data"))
                }
                14 -> {
                    val first = apiResult.list as ArrayList<Link>
                    links.clear()
                    links.addAll(first)
                    view.onListResult(cmd, links, links.size)
                }
                250 -> view.onLinkResult(cmd, null)
                6, 30 -> {
                    val first = apiResult.list as ArrayList<Link>
                    if (first.size == 0) {
                        view.onListResult(cmd, links, 0)
                    } else {
                        replaceLinksKeepRead(first)
                        view.onListResult(cmd, links, links.size)
                    }
                }
                7 -> {
                    val first = apiResult.list as ArrayList<Link>
                    if (first.size > 0) {
                        for (link in first) {
                            if (link.isFirst) {
                                BrowseSettings.setTimestamp(link.time_into_pool)
                                break
                            }
                        }
                        lastReadLink = first[0]
                        SettingApi.updateLastWatchId(context, links, first)
                        links.clear()
                        addLinksToList(first, true, cmd)
                    }

                    updateUnreadCount(0, 0)
                    if (additionalLinks.size > 0 && !additionalLinks[0].isReaded) {
                        placeAddLinks(context, links, additionalLinks)
                        view.onListResult(cmd, first, first.size)
                    } else {
                        loadRecommendOrAudition(true, 1)
                    }
                }
                8 -> {
                    val first = apiResult.list as ArrayList<Link>
                    if (first.size > 0) {
                        addLinksToList(first, true, cmd)
                    }
                    view.onListResult(cmd, first, first.size)
                }
                9 -> {
                    val first = apiResult.list as ArrayList<Link>
                    if (first.size >= 0) {
                        if (additionalLinks.size > 0) {
                            insertAddLinks(context, first, additionalLinks)
                        }
                        addLinksToList(first, false, -999)
                        view.onListResult(cmd, first, first.size)
                    }
                }
                10, 11 -> {
                    val pull_result = apiResult.list as ArrayList<Link>
                    maxPage = apiResult.getInt("maxPage")
                    pageNo = apiResult.getInt("page")
                    if (pull_result.size > 0)
                        pageNo++
                    addLinksToList(pull_result, cmd == 10, -999)
                    view.onListResult(cmd, links, pull_result.size)
                }
                18 -> {
                    val userNick = apiResult.getString("user_nick")
                    if (!TextUtils.isEmpty(userNick)) {
                        val message = String.format(context!!.getString(R.string.hide_user_success), userNick)
                        ToastUtils.showToastText(context, message)
                    }
                }
                19 -> {
                    val pullResult = apiResult.list as ArrayList<Link>?
                    additionalLinks.clear()
                    if (pullResult != null && pullResult.size > 0) {
                        for (i in 0 until pullResult.size) {
                            pullResult[i].isAdditional = true
                        }
                        additionalLinks.addAll(pullResult)
                        placeAddLinks(context, links, additionalLinks)
                        view.onListResult(cmd, links, additionalLinks.size)
                    } else {
                        view.onListResult(cmd, links, 0)
                    }
                }
                20 -> {
                    for (i in 0 until additionalLinks.size) {
                        additionalLinks[i].isReaded = true
                    }
                    extraPending = false
                }
                24 -> {
                    val result = apiResult.list as ArrayList<Comment>
                    comments.clear()
                    if (result.size > 0)
                        comments.addAll(result)
                    view.onListResult(cmd, null, comments.size)
                }
                25 -> {
                    val result = apiResult.list as ArrayList<Link>
                    links.clear()
                    if (result.size > 0)
                        links.addAll(result)
                    view.onListResult(cmd, links, result.size)
                }
                26, 28 -> {
                    val pull_result = apiResult.list as ArrayList<Link>
                    pageNo = apiResult.getInt("page")
                    if (pull_result.size > 0)
                        pageNo++

                    links.clear()
                    if (pull_result.size > 0) {
                        links.addAll(pull_result)
                        view.onListResult(cmd, links, pull_result.size)
                    } else {
                        view.onListResult(cmd, links, 0)
                    }
                }
                27, 29 -> {
                    val pull_result = apiResult.list as ArrayList<Link>
                    if (pull_result.size > 0)
                        pageNo++
                    if (pull_result.size > 0) {
                        links.addAll(pull_result)
                        view.onListResult(cmd, links, pull_result.size)
                    } else {
                        view.onListResult(cmd, links, 0)
                    }
                }
                31, 37 -> {
                    val pull_result = apiResult.list as ArrayList<Link>
                    if (cmd == 31)
                        links.clear()
                    if (pull_result.size > 0)
                        pageNo++
                    if (pull_result.size == 0) {
                        view.onListResult(cmd, links, 0)
                    } else {
                        links.addAll(pull_result)
                        view.onListResult(cmd, links, links.size)
                    }
                }
                34, 35 -> {
                    val first = apiResult.list as ArrayList<Link>
                    if (cmd == 34) {
                        updateUnreadCount(2, 0)
                        links.clear()
                    }
                    if (first.size > 0)
                        links.addAll(first)
                    if (cmd == 34 && links.size > 0) {
                        BrowseSettings.getInstance().setOtherMark(links[0].time_into_pool)
                    }
                    view.onListResult(cmd, links, links.size)
                }
                36 -> {
                    EvneNiaApp.readLaterIds.clear()
                    SettingApi.setStringValue(EvneNiaApp.appContext, SettingApi.readLaterList + preferences.accessToken, "")
                    view.onListResult(cmd, links, links.size)
                }
                38 -> view.onListResult(cmd, links, links.size)
                39, 40 -> {
                    val result = apiResult.list as ArrayList<Link>
                    if (cmd == 39)
                        links.clear()
                    if (result.size > 0)
                        links.addAll(result)
                    view.onListResult(cmd, links, result.size)
                }
                41 -> {
                    val topicEvent = MyEvent()
                    topicEvent.type = MyEvent.EventType.SECTION_FOLLOW
                    topicEvent.data = apiResult.getSerializable("data")
                    EventBus.getDefault().post(topicEvent)
                    view.onListResult(cmd, links, links.size)
                }
                42 -> {
                    val followTopics = apiResult.list as ArrayList<Link>
                    if (followTopics.size > 0) {
                        followTopics[0].isFirst = true
                        SettingApi.updateWatchIds(context, links, followTopics)
                    }
                    links.clear()
                    if (followTopics.size > 0)
                        links.addAll(followTopics)
                    view.onListResult(cmd, links, followTopics.size)
                }
                43 -> {
                    val result = apiResult.list as ArrayList<Topic>
                    if (result.size > 0) {
                        topics.clear()
                        topics.addAll(result)
                    }
                    view.onListResult(cmd, links, result.size)
                    updateUnreadCount(2, apiResult.getInt("linkCount"))
                    view.onListResult(cmd, null, 0)
                }
                44 -> {
                    val freqReadLinks = apiResult.list as ArrayList<Link>?
                    if (freqReadLinks != null && freqReadLinks.size > 0) {
                        links.clear()
                        links.addAll(freqReadLinks)
                    }
                    val resultLen = if (freqReadLinks == null || freqReadLinks.isEmpty()) 0 else freqReadLinks.size
                    view.onListResult(cmd, freqReadLinks, resultLen)
                }
                45 -> {
                    val freqReadLinks = apiResult.list as ArrayList<Link>?
                    if (freqReadLinks != null && freqReadLinks.size > 0) {
                        links.addAll(freqReadLinks)
                    }
                    val resultLen = if (freqReadLinks == null || freqReadLinks.isEmpty()) 0 else freqReadLinks.size
                    view.onListResult(cmd, freqReadLinks, resultLen)
                }
                46 -> {
                    val count = apiResult.getInt("linkCount")
                    updateUnreadCount(2, count)
                    view.onListResult(cmd, null, 0)
                }
                47 -> {
                    val count = apiResult.getInt("linkCount")
                    updateUnreadCount(0, count)
                    view.onListResult(cmd, null, 0)
                }
                48 -> {
                    // 未读数在 10 到 200 之间才显示“上次看到这里”
                    val count = apiResult.getInt("linkCount")
                    lastWatchFlag = !(count < 10 || count > 200)
                    linkApi?.loadRecommendMerged(7, 0.0, 0, 0)
                }
                49 -> {
                    val third_result = apiResult.list as ArrayList<Link>

                    var current = -1
                    if (third_result.size == 0) {
                        if (links.indexOf(selectedLink) <= 0) {
                            for (i in 0 until links.size - 1) {
                                val temp = links[i]
                                if (temp.id == selectedLink!!.id) {
                                    current = i
                                    break
                                }
                            }
                        } else {
                            current = links.indexOf(selectedLink)
                        }
                    } else {
                        links.addAll(third_result)
                        current = links.size - 1
                    }
                    view.onListResult(cmd, third_result, current)
                }
                200, 201, 202, 203 -> {
                    if (apiResult.getSerializable("link") == null) {
                        return
                    }
                    val link = apiResult.getSerializable("link") as Link
                    view.onLinkResult(cmd, link)
                }
            }
        }

        override fun onReturnFailResult(cmd: Int, apiResult: ApiResponse) {
            when (cmd) {
                19 -> {
                    additionalLinks.clear()
                    view.onListResult(cmd, links, 0)
                }
                20 -> extraPending = false
                48 -> {
                    lastWatchFlag = false
                    linkApi?.loadRecommendMerged(7, 0.0, 0, 0)
                }
                7, 8, 9 -> {
                    view.setRefreshState(TypeUtil.RefreshState.COMPLETE)
                    view.onFailResult(cmd, apiResult.total, apiResult.message)
                }
                200, 201 -> {
                    val link = apiResult.getSerializable("link") as Link
                    link.ups = if (link.isHas_uped) link.ups - 1 else link.ups + 1
                    link.isHas_uped = !link.isHas_uped
                    view.onFailResult(cmd, apiResult.total, apiResult.message)
                }
                202, 203 -> {
                    val link = apiResult.getSerializable("link") as Link
                    link.isHas_saved = !link.isHas_saved
                    view.onFailResult(cmd, apiResult.total, apiResult.message)
                }
                0, 1, 6, 10, 11, 14, 24, 25, 26, 27, 28, 29, 30, 31, 34, 35,
                37, 38, 39, 40, 41, 42, 43, 49, 204, 205 -> {
                    if (cmd == 6 || cmd == 7 || cmd == 24 || cmd == 25 || cmd == 28 || cmd == 30 || cmd == 34) {
                        view.setRefreshState(TypeUtil.RefreshState.COMPLETE)
                    }
                    view.onFailResult(cmd, apiResult.total, apiResult.message)
                }
            }
        }
    }

    init {
        this.context = context
        linkPoolManager = BrowseSettings.getInstance()
        linkApi = LinkApi(context)
        userApi = UserApi.getInstance(context)
        subjectApi = SubjectApi(context)
        settingApi = SettingApi()
        sectionApi = SectionApi(context)

        linkApi?.setListener(apiCallback)
        userApi?.setListener(apiCallback)
        subjectApi?.setListener(apiCallback)
        sectionApi?.setListener(apiCallback)
    }

    private fun sortByPoolTime(list: ArrayList<Link>) {
        list.sortWith(Comparator { lhs, rhs -> compareByPoolTime(lhs, rhs) })
    }

    private fun compareByPoolTime(lhs: Link, rhs: Link): Int {
        if (lhs.time_into_pool > rhs.time_into_pool) {
            return -1
        } else if (lhs.time_into_pool < rhs.time_into_pool) {
            return 1
        } else {
            return 0
        }
    }

    private fun insertNewLinks(first: ArrayList<Link>?): Int {
        var firstSize = 0
        if (first != null) {
            firstSize = first.size
            if (firstSize > 0) {
                newLinkCount = firstSize
                if (subject!!.id == 0) {
                    if (subject!!.pageType != Subject.Type.NEW) {
                        links.clear()
                    }
                } else {
                    links.clear()
                }
                if (subject!!.id == 0) {
                    sortTopLinks(links)
                    var i = 0
                    val len = first.size
                    while (i < len) {
                        val linkTemp = first[i]
                        if (linkTemp.is_break || linkTemp.is_top) {
                            var idx = links.indexOf(linkTemp)
                            if (idx >= 0) {
                                linkTemp.isHas_read = links[idx].isHas_read
                                links.remove(linkTemp)
                            }
                        } else {
                            break
                        }
                        i++
                    }
                }
                var i = firstSize
                while (i >= 1) {
                    val linkTemp = first[i - 1]
                    val idx = links.indexOf(linkTemp)
                    if (idx >= 0) {
                        linkTemp.isHas_read = links[idx].isHas_read
                        links.remove(linkTemp)
                        newLinkCount--
                    }
                    links.add(0, linkTemp)
                    i--
                }
            } else if (subject!!.id == 0) {
                sortTopLinks(links)
            }
        } else if (subject!!.id == 0) {
            sortTopLinks(links)
        }
        listSize = links.size
        if (links.size > firstSize) {
            val sb = StringBuffer()
            var i = firstSize
            val len = links.size
            while (i < len) {
                sb.append(links[i].id.toString() + ",")
                i++
            }
            if (listSize == 0) {
                return 0
            }
            if (subject!!.pageType == Subject.Type.NEW && subject!!.id == 0) {
                return newLinkCount
            }
        }
        return 0
    }

    private fun appendLinks(first: ArrayList<Link>?): Int {
        if (subject!!.id == 0) {
            sortTopLinks(links)
        }
        var firstSize = 0
        if (first != null) {
            firstSize = first.size
            if (firstSize > 0) {
                if (subject!!.id == 0) {
                    val tmpLinks = ArrayList<Link>()
                    var i = 0
                    val len = first.size
                    while (i < len) {
                        val linkTemp = first[i]
                        if (linkTemp.is_break || linkTemp.is_top) {
                            tmpLinks.add(linkTemp)
                            if (links.contains(linkTemp)) {
                                links.remove(linkTemp)
                            }
                        } else {
                            break
                        }
                        i++
                    }
                    first.removeAll(tmpLinks)
                    links.addAll(0, tmpLinks)
                }

                var i = 0
                val len = first.size
                while (i < len) {
                    val linkTemp = first[i]
                    if (links.contains(linkTemp)) {
                        links.remove(linkTemp)
                    }
                    links.add(linkTemp)
                    i++
                }
            }
        }
        return firstSize
    }

    private fun replaceLinksKeepRead(first: ArrayList<Link>) {
        var i = 0
        val len = first.size
        while (i < len) {
            val linkTemp = first[i]
            val isHas_read: Boolean
            if (links.contains(linkTemp)) {
                val o = links[links.indexOf(linkTemp)]
                isHas_read = o.isHas_read
            } else {
                isHas_read = linkTemp.isHas_read
            }
            linkTemp.isHas_read = isHas_read
            i++
        }
        links.clear()
        links.addAll(first)
    }

    private fun addLinksToList(first: ArrayList<Link>, isRefresh: Boolean, apiName: Int) {
        val top = ArrayList<Link>()
        var i = 0
        val len = links.size
        while (i < len) {
            val linkTemp = links[i]
            linkTemp.scrollTag?.type = 3
            i++
        }
        var tagIndex = 0
        var j = 0
        val flen = first.size
        while (j < flen) {
            val linkTemp = first[j]
            if (apiName == 8) {
                val tag = ScrollTag()
                tag.count = first.size
                tag.index = tagIndex
                linkTemp.scrollTag = tag
                tagIndex++
            }
            if (apiName == 7) {
                if (linkTemp.is_top) {
                    top.add(linkTemp)
                } else {
                    links.add(linkTemp)
                }
            }
            j++
        }

        if (isRefresh) {
            when (apiName) {
                7 -> links.addAll(0, top)
                8 -> prependLinks(first, additionalLinks)
                else -> links.addAll(0, first)
            }
        } else {
            links.addAll(first)
        }
    }

    private fun prependLinks(first: List<Link>, addlinks: List<Link>) {
        if (links.containsAll(addlinks)) {
            links.removeAll(addlinks)
        }
        firstSeparatorId = -1
        hotSeparatorId = -1
        lastWatchedId = -1
        lastLinkId = first[first.size - 1].id

        // 第一条既非额外放送也非推荐的帖子，找不到时为 -1
        var i = 0
        val linksSize = links.size
        while (true) {
            if (i >= linksSize) {
                i = -1
                break
            }
            if (!links[i].isAdditional && !links[i].isRecomment) {
                break
            }
            i++
        }
        if (i != -1) {
            laterSeparatorId = links[i].id
        }

        links.addAll(0, first)
    }

    fun loadColdest(isRefresh: Boolean) {
        if (isRefresh) {
            view.setRefreshState(TypeUtil.RefreshState.START)
            pageNo = 1
        }
        linkApi?.loadColdList(if (pageNo == 1) 26 else 27, "coldest", pageNo)
    }

    fun setCategory(cate_type: CategoryInfo.CateType?, cate_name: String?) {
        this.cateType = cate_type
        if (TextUtils.isEmpty(cate_name) && cate_type != null)
            getCategoryTitle(cate_type)
        else
            pageTitle = cate_name
    }

    fun pullUnreadExtra(linkId: Int, isRefresh: Int) {
        if (extraPending || additionalLinks.size == 0 || additionalLinks[0].isReaded || linkId < 0 || !links[linkId].isAdditional) {
            return
        }
        val ids = StringBuffer()
        var i = 0
        val size = additionalLinks.size
        while (i < size) {
            if (!additionalLinks[i].isReaded) {
                ids.append(additionalLinks[i].id)
                if (additionalLinks.size - 1 > i) {
                    ids.append(",")
                }
            }
            i++
        }
        if (ids.length != 0) {
            extraPending = true
            EventLogger.log("recommendPull", "热榜额外放送", "22")
            linkApi?.setRecommendRead(20, ids.toString(), isRefresh)
        }
    }

    fun restoreLastRead() {
        val lastIdBuffer = SettingApi.getLastTimeIntoPool(context)
        if (!TextUtils.isEmpty(lastIdBuffer))
            if (lastIdBuffer.split("_").size == 2) {
                val watchIds = lastIdBuffer.split("_")
                lastReadLink = Link()
                lastReadLink!!.id = watchIds[0].toInt()
                lastReadLink!!.time_into_pool = watchIds[1].toLong()
            }
    }

    fun shouldShowLastWatch(first: Boolean): Boolean {
        if (first)
            return SettingApi.needShowHelp(context, SettingApi.HelpType.LASTWATCH) && lastWatchFlag
        else {
            SettingApi.setNeedShowHelp(context, SettingApi.HelpType.LASTWATCH, false)
            return true
        }
    }

    fun getSeparatorText(id: Int): String {
        if (id == firstSeparatorId) {
            return "上次看到这里，以下为额外放送"
        } else if (id == hotSeparatorId) {
            return "热榜稍后更新，以下为额外放送"
        } else if (id == laterSeparatorId) {
            return "上次看到这里，热榜稍后更新"
        } else if (id == lastWatchedId) {
            return "上次看到这里"
        }
        return ""
    }

    fun loadArea(area: AreaInfo?, isRefresh: Boolean) {
        if (area != null) {
            if (isRefresh)
                pageNo = 1
            linkApi?.loadCategoryNews(if (pageNo == 1) 10 else 11, area, pageNo)
        } else {
            if (isRefresh) {
                linkApi?.loadSubjectLinks(1, 0.0, null, 25, 0, subject)
            } else {
                var baseTime: Double = 0.toDouble()
                if (links.size > 0) {
                    val lastLink = links[links.size - 1]
                    if (subject!!.id != 0 && subject!!.pageType === Subject.Type.HOT) {
                        baseTime = lastLink.score!!.toDouble()
                    } else {
                        baseTime = if (subject!!.id == 0) {
                            (if (subject!!.pageType === Subject.Type.HOT) lastLink.time_into_pool else lastLink.created_time).toDouble()
                        } else
                            lastLink.created_time.toDouble()
                    }
                }
                linkApi?.loadSubjectLinks(0, null, baseTime, 25, 0, subject)
            }
        }
    }

    fun loadPageByType(type: String?) {
        loadPageByTypeWithArg(type, "")
    }

    fun setLinkUp(link: Link, wantUp: Boolean) {
        if (wantUp) {
            link.isHas_uped = true
            link.ups = link.ups + 1
            linkApi?.toggleLinkUp(200, link)
        } else {
            link.isHas_uped = false
            link.ups = link.ups - 1
            linkApi?.toggleLinkUp(201, link)
        }
    }

    fun loadPageByTypeWithArg(type: String?, regionName: String?) {
        when (type) {
            "33" -> {
                view.setRefreshState(TypeUtil.RefreshState.START)
                linkApi?.loadSelfOrColdestList(30, CategoryInfo.CateType.FAVOURITY, regionName)
            }
            "34" -> loadRankTab(0)
            "35" -> {
                view.setRefreshState(TypeUtil.RefreshState.START)
                linkApi?.loadSelfOrColdestList(30, CategoryInfo.CateType.COLDEST, regionName)
            }

            "36" -> {
                pageNo = 1
                linkApi?.loadSeeLaterList(31, 1)
            }

            "0" -> linkApi?.loadHistory(14)

            "5" -> {
                view.setRefreshState(TypeUtil.RefreshState.START)
                linkApi?.getAreaList(6, regionName)
            }

            "30" -> {
                loadColdest(true)
            }

            "31" -> {
                view.setRefreshState(TypeUtil.RefreshState.START)
                pageNo = 1
                linkApi?.loadOldLinks(28, CategoryInfo.CateType.OLDHOT, regionName, 1)
            }
            "32" -> {
                view.setRefreshState(TypeUtil.RefreshState.START)
                pageNo = 1
                linkApi?.loadOldLinks(28, CategoryInfo.CateType.OLDCOLD, regionName, 1)
            }
            "3" -> {
                view.setRefreshState(TypeUtil.RefreshState.START)
                linkApi?.loadUserRecommend(34, 0.0, null, "man")
                EventLogger.log("humanPull", if (TextUtils.isEmpty(pullSource)) "下拉刷新" else pullSource, "3")
                pullSource = ""
            }
        }
    }

    fun markLinkRead(link: Link?) {
        linkApi?.savePoolTime(250, link)
        // the related headers call this on a link with no related list yet: load it
        linkApi?.loadRelatedLinks(250, link)
    }

    fun loadMoreByType(type: String?) {
        loadMoreByTypeWithArg(type, "")
    }

    fun loadMoreByTypeWithArg(type: String?, regionName: String?) {
        when (type) {
            "30" -> loadColdest(false)

            "36" -> {
                linkApi?.loadSeeLaterList(37, pageNo)
            }

            "31" -> {
                linkApi?.loadOldLinks(29, CategoryInfo.CateType.OLDHOT, regionName, pageNo)
            }

            "32" -> {
                linkApi?.loadOldLinks(29, CategoryInfo.CateType.OLDCOLD, regionName, pageNo)
            }

            "3" -> {
                if (links.size == 0)
                    return
                val lastime = links[links.size - 1].created_time
                linkApi?.loadUserRecommend(35, null, lastime.toDouble(), "man")
                EventLogger.log("humanPull", if (TextUtils.isEmpty(pullSource)) "加载更多" else pullSource, "3")
                pullSource = ""
            }
        }
    }

    fun getCategoryTitle(cate_type: CategoryInfo.CateType?): String? {
        if (cate_type == null)
            return ""
        if (!TextUtils.isEmpty(pageTitle)) {
            return pageTitle
        }
        if (cate_type === CategoryInfo.CateType.HOT) {
            pageTitle = "最热榜"
        } else if (cate_type === CategoryInfo.CateType.FAVOURITY) {
            pageTitle = "私藏榜"
        } else if (cate_type === CategoryInfo.CateType.OLDCOLD) {
            pageTitle = "旧冷榜"
        } else if (cate_type === CategoryInfo.CateType.OLDHOT) {
            pageTitle = "旧热榜"
        } else if (cate_type === CategoryInfo.CateType.WEEK_COMMENT) {
            pageTitle = "每周评论"
        } else if (cate_type === CategoryInfo.CateType.COLDEST) {
            pageTitle = "最冷榜"
        }
        return pageTitle
    }

    fun loadLinksBetween() {
        linkApi?.loadHotRange(49, links[links.size - 1].time_into_pool, selectedLink!!.time_into_pool)
    }

    fun loadRecommendPull(baseTime: Double, type: Int) {
        if (baseTime == 0.0) {
            if (type == 1) {
                view.setRefreshState(TypeUtil.RefreshState.START)
                EventLogger.log("recommendPull", if (TextUtils.isEmpty(pullSource)) "下拉额外放送" else pullSource, "6")
                pullSource = ""
                linkApi?.loadRecommendMerged(8, baseTime, 1, 0)
            } else {
                view.setRefreshState(TypeUtil.RefreshState.START)
                EventLogger.log("hotPull", if (TextUtils.isEmpty(pullSource)) "下拉刷新" else pullSource, "1")
                pullSource = ""
                if (lastReadLink != null) {
                    val showLastWatch = SettingApi.isLastWatch(context)
                    if (showLastWatch) {
                        selectedLink = lastReadLink
                        linkApi?.countNewLinks(48, lastReadLink!!.time_into_pool)
                        return
                    }
                }

                linkApi?.loadRecommendMerged(7, baseTime, 0, 0)
            }
        } else {
            EventLogger.log("hotPull", "加载更多", "1")
            linkApi?.loadRecommendMerged(9, baseTime, 0, 0)
        }
    }

    fun loadRecommendOrAudition(isRefresh: Boolean, page: Int) {
        if (page == 1) {
            EventLogger.log("recommendPull", if (TextUtils.isEmpty(pullSource)) "下拉额外放送" else pullSource, "6")
            linkApi?.loadRecommendHot(19, page)
        } else if (page == 2) {
            if (isRefresh) {
                EventLogger.log("auditionPull", if (TextUtils.isEmpty(pullSource)) "下拉刷新" else pullSource, "23")
                pullSource = ""
                view.setRefreshState(TypeUtil.RefreshState.START)
                linkApi?.loadRecommendHot(44, page)
            } else {
                EventLogger.log("auditionPull", "加载更多", "23")
                linkApi?.loadRecommendHot(45, page)
            }
        }
    }

    fun loadTopicDetail(topic: Topic?) {
        sectionApi?.loadSectionDetails(38, topic)
    }

    fun loadSectionLinks(topic: Topic?, pageType: TypeUtil.PageType, sortType: TypeUtil.SortType?) {
        if (pageType == TypeUtil.PageType.SECTION_LINK) {
            sectionApi?.loadLinks(39, pageType, topic?.id, "", sortType)
        } else if (pageType == TypeUtil.PageType.SECTION_FOLLOW) {
            sectionApi?.loadLinks(42, pageType, "", "", sortType)
        }
    }

    fun loadSectionMore(topic: Topic?, pageType: TypeUtil.PageType, sortType: TypeUtil.SortType) {
        if (links.size == 0) {
            view.onListResult(40, links, 0)
            return
        }
        val baseTime: String?

        if (sortType === TypeUtil.SortType.HOT) {
            baseTime = links[links.size - 1].score
        } else {
            baseTime = links[links.size - 1].created_time.toString()
        }
        if (pageType == TypeUtil.PageType.SECTION_LINK) {
            sectionApi?.loadLinks(40, pageType, topic?.id, baseTime, sortType)
        } else if (pageType == TypeUtil.PageType.SECTION_FOLLOW) {
            sectionApi?.loadLinks(40, pageType, "", baseTime, sortType)
        }
    }

    fun getLinkViewType(link: Link): Int {
        if (link.isRecomment || pageTitle == "海选") {
            return ShareDialog.TYPE_PICTURE
        } else {
            return ShareDialog.TYPE_IMAGE
        }
    }

    fun checkUnreadAndRefresh() {
        val secondCount = linkPoolManager?.secondCount
        if (secondCount!! > 0 && links.size == 0)
            return
        val poolTime = BrowseSettings.getTimestamp()
        if (poolTime == 0L || lastNoticeTime == poolTime)
            return
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastRefreshTime > 1000) {
            lastRefreshTime = currentTime
            linkApi?.countNewLinks(47, poolTime)
        }
    }

    fun syncReadPosition() {
        val secondCount = linkPoolManager?.secondCount
        if (secondCount!! > 0 && sourceType == "3" && links.size == 0)
            return
        val poolTime = linkPoolManager?.otherMark
        if (poolTime != 0L && lastReadPoolTime != poolTime) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastPullTime > 1000) {
                lastPullTime = currentTime
                linkApi?.countNewLinks(46, poolTime!!)
            }
        }
    }

    fun loadRankTab(type: Int) {
        view.setRefreshState(TypeUtil.RefreshState.START)
        val filter = arrayOf("hot", "dispute", "good", "bad")
        if (type == 0)
            linkApi?.loadWeekHotComments(25)
        else
            linkApi?.loadWeekComments(24, filter[type])
    }

    fun isLastLinkId(linkId: Int): Boolean {
        return lastLinkId == linkId
    }

    fun toggleSaveLink(link: Link) {
        if (link.isHas_saved) {
            linkApi?.toggleSaveLink(203, link, false)
        } else {
            link.action_time = System.currentTimeMillis() * 1000
            linkApi?.toggleSaveLink(202, link, true)
        }
    }

    fun reportLaunch() {
        EventLogger.log(TrackerEvent().trackEmpty())
        AnalyticsManager.getInstance().flush()
        statsReported = false
    }

    fun insertAddLinks(context: Context?, links: List<Link>, addLinks: List<Link>) {
        var lastWatchId = SettingApi.getIntValue(context, SettingApi.lastWatchId)
        if (firstSeparatorId != -1)
            return
        var index = -1
        for (i in 0 until links.size) {
            if (links[i].id == lastWatchId) {
                index = i
                break
            }
        }

        if (addLinks.size == 0) {
            hotSeparatorId = -1
            laterSeparatorId = -1
            if (index != -1) {
                lastWatchedId = links[index].id
            }
            return
        }
        if (index != -1) {
            (links as MutableList<Link>).addAll(index, addLinks)
            if (index != 0) {
                firstSeparatorId = links[index].id
            } else {
                hotSeparatorId = links[index].id
                laterSeparatorId = links[addLinks.size].id
                lastWatchedId = -1
            }
        }
    }

    fun placeAddLinks(context: Context?, links: List<Link>, addLinks: List<Link>) {
        val lastWatch = SettingApi.getIntValue(context, SettingApi.lastWatchId)
        var lastWatchIndex = -1
        for (i in links.indices) {
            if (links[i].id == lastWatch)
                lastWatchIndex = i
        }

        if (addLinks.size == 0) {
            firstSeparatorId = -1
            hotSeparatorId = -1
            laterSeparatorId = -1
            if (lastWatchIndex != -1) {
                lastWatchedId = links[lastWatchIndex].id
            }
            return
        }
        lastLinkId = addLinks[addLinks.size - 1].id
        val index = if (lastWatch != -1 || lastWatchIndex != -1) lastWatchIndex else 0
        if (index != -1) {
            (links as MutableList<Link>).addAll(index, addLinks)
            if (index != 0) {
                firstSeparatorId = links[index].id
                laterSeparatorId = -1
            } else {
                hotSeparatorId = links[index].id
                laterSeparatorId = links[addLinks.size].id
                lastWatchedId = -1
            }
        }
    }

    fun blockUser(user: User?, position: Int) {
        if (TextUtils.isEmpty(preferences.accessToken)) {
            LoginDialogUtils.showLoginDialog(context)
            return
        }
        links.removeAt(position)
        userApi?.hideUser(18, user, 1, "")
    }

    fun refreshLater() {
        Handler().postDelayed({ linkApi?.removeAllSeeLater(36) }, 500)
    }

    fun markStatsSent() {
        if (statsReported) {
            return
        }
        statsReported = true
        EventLogger.log(TrackerEvent().trackEmpty())
    }

    private fun sortTopLinks(LinkList: ArrayList<Link>) {
        if (LinkList.size <= 0 || (!LinkList[0].is_break && !LinkList[0].is_top))
            return
        val topLinks = ArrayList<Link>()
        var i = 0
        val len = LinkList.size
        while (i < len) {
            val link = LinkList[i]
            if (link.is_break || link.is_top) {
                topLinks.add(link)
            } else {
                break
            }
            i++
        }
        sortByPoolTime(LinkList)
        trimTrailingTop(LinkList)

        var j = 0
        val flen = topLinks.size
        while (j < flen) {
            val link = topLinks[j]
            link.is_break = false
            link.is_top = false
            j++
        }
    }

    private fun trimTrailingTop(LinkList: ArrayList<Link>) {
        val size = LinkList.size
        if (size > 0) {
            val last = LinkList[size - 1]
            if (last.is_break || last.is_top) {
                LinkList.remove(last)
                trimTrailingTop(LinkList)
            }
        }
    }

    fun setPullSource(source: String) {
        pullSource = source
    }

    fun removeTab(isIgnore: Boolean) {
        if (isIgnore)
            tabs.removeAt(1)
        else
            tabs.removeAt(0)
    }

    fun setReadLater(position: Int, isAdd: Boolean) {
        val link = links[position]
        if (isAdd) {
            EventLogger.log(TrackerEvent().trackCommentClick(link, link.subject_id, "36"))
            EventLogger.logLabel("readLater", pageTitle)
        }
        linkApi?.setSeeLater(if (isAdd) 204 else 205, link.id, isAdd)
    }

    fun updateUnreadCount(type: Int, count: Int) {
        when (type) {
            0 -> linkPoolManager?.setFirstCount(count)
            2 -> linkPoolManager?.setSecondCount(count)
        }
        val event = MyEvent()
        event.type = MyEvent.EventType.UNREAD_COUNT_CHANGE
        EventBus.getDefault().post(event)
    }

    fun setLinks(value: ArrayList<Link>) {
        links.clear()
        links.addAll(value)
    }

    fun setSubject(subject: Subject?, areaInfo: AreaInfo?) {
        pageTitle = subject?.name_cn
        this.subject = subject
        if (subject != null && subject.id == 1 && areaInfo != null)
            sourceType = "7"
        else
            sourceType = "1"
    }

    fun deleteLink(link: Link?, index: Int) {
        links.removeAt(index)
        linkApi?.deleteRecommend(13, link)
    }

    fun setPage(from: String?, title: String) {
        sourceType = from
        pageTitle = title
        when (title) {
            "新冷榜", "热榜", "海选", "人类" -> hasSpecialPage = true
        }
    }

    fun saveLastRead() {
        if (linkPoolManager?.firstCount == 0) {
            SettingApi.setIntValue(context, SettingApi.lastWatchId, -1)
        }
        if (lastReadLink != null) {
            val buffer = StringBuffer()
                    .append(lastReadLink!!.id)
                    .append("_")
                    .append(lastReadLink!!.time_into_pool)
            SettingApi.setLastTimeIntoPool(context, buffer.toString())
        }
    }

    fun followTopic(topic: Topic?) {
        sectionApi?.followSection(41, topic)
    }

    fun followSection(type: TypeUtil.FollowType?) {
        sectionApi?.loadSections(43, type, "")
    }
}
