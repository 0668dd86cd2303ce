/*
 * Models a topic with its text, image URLs, ids, flags and counters, built empty or from an id and
 * then filled by parseJson. parseJson merges a JSON object into the existing fields: each key that
 * is present overwrites its field, and each missing key leaves the current value. This lets the
 * same instance be updated by several partial objects in turn. imgColor, desc, isSelected and
 * orderCreateTime are never read from JSON, so they keep whatever callers set.
 */
package com.belvinia.evnenia.entity

import java.io.Serializable
import org.json.JSONObject

/**
 * 话题
 */

class Topic : Serializable {

    var id: String? = null
    var name: String? = null
    var sort: String? = null
    var enName: String? = null
    var description: String? = null
    var isPublic: String? = null
    var action: String? = null
    var createTime: String? = null
    var actionTime: String? = null
    var type: String? = null
    var story: String? = null
    var deleteInfo: String? = null
    var imgUrl: String? = null
    var originalImgUrl: String? = null
    var attention: Boolean = false
    /**
     * A read-only view of attention that returns its current value.
     */
    val isAttention: Boolean
        get() = attention
    var storyImgUrl: String? = null
    var imgColor: Int = 0
    var showType: String? = null
    var desc: String? = null
    var isSelected: Boolean = false
    var jid: String? = null
    var notice: String? = null
    var managerJid: String? = null
    var applicantJid: String? = null
    var followTime: Long = 0
    var linkCount: Int = 0
    var managerCount: Int = 0
    var bannedUserCount: Int = 0
    var roleLevel: Int = 0

    var sectionUserBan: Boolean = false

    var sectionRecommend: Boolean = false
    var activity: Boolean = false

    var activityContent: String? = null

    /**
     * Readable from outside the class but assignable only within it.
     */
    var orderCreateTime: String? = null
        private set

    /**
     * Creates a topic known only by its id; all other fields keep their defaults until parseJson
     * runs.
     */
    constructor(topicId: String?) {
        this.id = topicId
    }

    constructor()

    fun parseJson(jsonObject: JSONObject?) {
        // A null object leaves every field untouched.
        if (jsonObject != null) {
            id = jsonObject.optString("id", id)
            name = jsonObject.optString("name", name)

            sort = jsonObject.optString("sort", sort)

            enName = jsonObject.optString("enName", enName)

            description = jsonObject.optString("description", description)

            isPublic = jsonObject.optString("isPublic", isPublic)

            action = jsonObject.optString("action", action)

            createTime = jsonObject.optString("createTime", createTime)

            actionTime = jsonObject.optString("actionTime", actionTime)

            type = jsonObject.optString("type", type)

            story = jsonObject.optString("story", story)

            deleteInfo = jsonObject.optString("deleteInfo", deleteInfo)

            imgUrl = jsonObject.optString("imgUrl", imgUrl)

            originalImgUrl = jsonObject.optString("originalImgUrl", originalImgUrl)

            // optBoolean keeps the current flag when the key is missing or its value is neither a
            // boolean nor boolean text.
            attention = jsonObject.optBoolean("attention", attention)

            storyImgUrl = jsonObject.optString("storyImgUrl", storyImgUrl)

            showType = jsonObject.optString("showType", showType)

            jid = jsonObject.optString("jid", jid)

            notice = jsonObject.optString("notice", notice)

            managerJid = jsonObject.optString("managerJid", managerJid)

            applicantJid = jsonObject.optString("applicantJid", applicantJid)

            // optLong and optInt fall back to the current number when the key is absent or its
            // value cannot be converted. For example, a missing followTime stays 0 on a fresh
            // topic.
            followTime = jsonObject.optLong("followTime", followTime)

            linkCount = jsonObject.optInt("linkCount", linkCount)

            managerCount = jsonObject.optInt("managerCount", managerCount)

            bannedUserCount = jsonObject.optInt("bannedUserCount", bannedUserCount)

            roleLevel = jsonObject.optInt("roleLevel", roleLevel)

            sectionUserBan = jsonObject.optBoolean("sectionUserBan", sectionUserBan)

            sectionRecommend = jsonObject.optBoolean("sectionRecommend", sectionRecommend)

            activity = jsonObject.optBoolean("activity", activity)

            activityContent = jsonObject.optString("activityContent", activityContent)

        }
    }
}
