/*
 * Holds one account's profile, counters, relation state and timestamps, and converts it to and
 * from JSON. parseJson merges JSON onto the current fields, since every missing key keeps its old
 * value. buildJson writes a broad set of fields and buildJsonBaseInfo a small identity subset, and
 * neither includes token. Identity is the jid compared without case in equals and hashCode, while
 * equalsInfo and infoCopy work on a shared set of profile fields. medalLife derives whole years of
 * membership from createTime and serverTime.
 */
package com.belvinia.evnenia.entity

import com.belvinia.evnenia.util.StringUtils

import java.io.Serializable
import java.util.Calendar

import app.logging.Logger

import org.json.JSONException
import org.json.JSONObject

class User : Serializable {
    var jid: String? = null

    var token = ""
        set(value) {
            field = value
        }

    var nick: String? = null

    var remark: String? = null

    var sign: String? = null

    /**
     * isFollowed reads 1 and 3 as followed, and no other value counts.
     */
    var attentState: Int = 0

    var proveName: String? = null

    var cityName: String? = null

    var phone: String? = null

    //仅在搜索时用做高亮显示和返回条目类型
    var snick: String? = null

    // The [start, end) ranges of the nick a contact search matched; shown only, never stored
    @Transient
    var highlights: ArrayList<*>? = null

    //头像url
    var img_url: String? = null

    var sex: Boolean = false

    //是否绑定手机号
    var isBindPhone: String? = null

    //是否有效联系人
    var isContact = false

    //提交的条目数
    var submitted_count: Int = 0

    //被赞数
    var liked_count: Int = 0

    //被评论数
    var comments_count: Int = 0

    //被收藏数
    var save_count: Int = 0

    var fansCount: Int = 0

    var followCount: Int = 0

    var ct: Int = 0

    var complateReg: Int = 0

    /**
     * medalLife divides this and createTime by 1000 before using them as epoch milliseconds, so
     * both are expected in units a thousand times finer than milliseconds.
     */
    var serverTime: Long = 0

    //关注时间
    var followTime: Long = 0

    //禁言剩余时间
    var banedRemainTime: Long = 0

    //Jid创建时间
    var createTime: Long = 0

    //用户最后操作时间
    var actionTime: Long = 0

    //是否为黑名单用户
    var blackUser: String? = null

    //今日评论数
    var selfCommentsCount: Int = 0

    //用户是否被回复限制
    var commentLimit: Boolean = false

    //是否是plus会员
    var plusV: Int = 0

    //是否是重点关注
    var highQuality: Boolean = false

    //该用户被重点关注的创建时间
    var starTime: Long = 0

    //是否已封禁
    var isBanned: Boolean = false

    var isManager: Boolean = false

    //剩余禁言时间，字符串
    var sectionBanTime: String? = null

    var isBan: Boolean = false

    var point: String? = null

    var remainingCommentCount: Int = 0

    /**
     * Counts whole years from the creation day to serverTime. createTime is cut to local midnight,
     * then rolled forward one year at a time while it is still before serverTime, with period
     * starting at -1. Take a creation day D and a server time two years and two months later: the
     * rolls pass D+1y and D+2y and stop at D+3y, which leaves period at 2.
     */
    val medalLife: Int
        get() {
            val curCal = Calendar.getInstance()
            curCal.timeInMillis = serverTime / 1000
            curCal.set(
                curCal.get(Calendar.YEAR),
                curCal.get(Calendar.MONTH),
                curCal.get(Calendar.DAY_OF_MONTH),
                0,
                0,
                0
            )

            val createCal = Calendar.getInstance()
            createCal.timeInMillis = createTime / 1000
            createCal.set(
                createCal.get(Calendar.YEAR),
                createCal.get(Calendar.MONTH),
                createCal.get(Calendar.DAY_OF_MONTH),
                0,
                0,
                0
            )

            // Any creation date in the year 1970 yields 0 without counting.
            if (createCal.get(Calendar.YEAR) == 1970) {
                return 0
            }

            var period = -1
            while (createCal.timeInMillis < serverTime / 1000) {
                createCal.roll(Calendar.YEAR, true)
                period++
            }

            // period stays -1 when the creation day is not before serverTime, and that is reported
            // as 0.
            if (period < 0) {
                return 0
            }

            return period
        }

    /**
     * True only for the exact string true. Null or any other text reads as false.
     */
    val isBlankUser: Boolean
        get() = "true" == blackUser

    val isFollowed: Boolean
        get() = attentState == 1 || attentState == 3

    constructor() {}

    constructor(jid: String?) {
        this.jid = jid
    }

    /**
     * 获取nick中所有空格的position
     *
     * @param nick
     * @return
     */
    private fun getSpacePosition(nick: String?): ArrayList<Int> {
        val list = ArrayList<Int>()
        if (nick != null) {
            var start: Int
            var end: Int
            end = nick.length - 1
            start = 0
            var flag = 0
            // flag 0 moves start past leading blanks. The first non-blank switches to flag 1,
            // which moves end back until a non-blank ends the loop.
            label29@ while (start <= end) {
                var isSpaceChar: Boolean
                val index = if (flag == 0) start else end
                if (nick[index].toInt() <= 32) isSpaceChar = true else isSpaceChar = false
                when (flag) {
                    0 -> if (isSpaceChar) start++
                    else flag++
                    1 -> if (isSpaceChar) end--
                    else break@label29
                }
            }

            // When everything was blank, start is end + 1, so this is the empty string.
            val tempNick = nick.subSequence(start, end + 1).toString()
            var tempPos: Int
            var i = 0
            while (true) {
                tempPos = tempNick.indexOf(" ", i)
                if (tempPos <= 0) {
                    tempPos = tempNick.indexOf("　", i)
                    if (tempPos <= 0)
                        break
                }
                list.add(tempPos)
                i = tempPos + 1
            }

        }
        return list
    }

    // Older names of the fields above, as the mine screens read them; the dead (banned) time is
    // the remaining ban time.
    fun isMale(): Boolean = sex
    fun getProvince(): String? = proveName
    fun getCity(): String? = cityName
    fun getAvatar(): String? = img_url
    fun getFavoritesCount(): Int = save_count
    fun getCommentCount(): Int = comments_count
    fun getPublishCount(): Int = submitted_count
    fun getUpCount(): Int = liked_count
    fun getDeadTime(): Long = banedRemainTime

    /**
     * 生成JSON对象
     *
     * @return 生成的JSON对象
     */
    fun buildJson(): JSONObject {
        val json = JSONObject()
        try {
            // put with a null value removes the key in org.json, so null strings such as nick or
            // point are left out instead of written as null. token is never written, although
            // parseJson reads it.
            json.put("jid", jid)
            json.put("nick", nick)
            json.put("remark", remark)
            json.put("sign", sign)
            json.put("proveName", proveName)
            json.put("cityName", cityName)
            json.put("phone", phone)
            json.put("snick", snick)
            json.put("sex", sex)
            json.put("img_url", img_url)
            json.put("submitted_count", submitted_count)
            json.put("liked_count", liked_count)
            json.put("comments_count", comments_count)
            json.put("save_count", save_count)
            json.put("fansCount", fansCount)
            json.put("followCount", followCount)
            json.put("attentState", attentState)
            json.put("plusV", plusV)
            json.put("ct", ct)
            json.put("isBindPhone", isBindPhone)
            json.put("isContact", isContact)
            json.put("serverTime", serverTime)
            json.put("banedRemainTime", banedRemainTime)
            json.put("createTime", createTime)
            json.put("followTime", followTime)
            json.put("actionTime", actionTime)
            json.put("blackUser", blackUser)
            json.put("selfCommentsCount", selfCommentsCount)
            json.put("commentLimit", commentLimit)
            json.put("point", point)
            json.put("remainingCommentCount", remainingCommentCount)
        } catch (e: JSONException) {
            Logger.d(TAG, e)
        }

        return json
    }

    /**
     * 生成基本信息JSON对象
     *
     * @return 生成的JSON对象
     */
    fun buildJsonBaseInfo(): JSONObject {
        // Carries identity and display fields only. parseJson accepts this output, because keys it
        // lacks keep the receiver's values.
        val json = JSONObject()
        try {
            json.put("jid", jid)
            json.put("nick", nick)
            json.put("remark", remark)
            json.put("sex", sex)
            json.put("img_url", img_url)
            json.put("plusV", plusV)
            json.put("createTime", createTime)
            json.put("phone", phone)
            json.put("blackUser", blackUser)
            json.put("commentLimit", commentLimit)
        } catch (e: JSONException) {
            Logger.d(TAG, e)
        }

        return json
    }

    /**
     * Two users are equal when their jids match ignoring case. No other field is compared.
     */
    override fun equals(obj: Any?): Boolean {
        var isEquals = false
        if (obj != null && obj is User) {
            if (jid != null && jid.equals(obj.jid, ignoreCase = true)) {
                isEquals = true
            }
        }
        return isEquals
    }

    override fun hashCode(): Int {
        var h = 0
        // Each char is upper-cased and then lower-cased before folding, matching how equals with
        // ignoreCase compares, so jids that are equal ignoring case hash alike. Ab and aB both
        // give 31 * 97 + 98 = 3105. A null jid hashes to 0.
        jid?.forEach { c -> h = 31 * h + Character.toLowerCase(Character.toUpperCase(c)).code }
        return h
    }

    /**
     * Unlike equals, this compares six profile fields: jid, sex, nick, city, province and sign. A
     * null u gives false. Avatar, counters and times play no part.
     */
    fun equalsInfo(u: User?): Boolean {
        var isEqualInfo = false
        if (u != null) {
            isEqualInfo = StringUtils.equalsNullable(jid, u.jid)
                    && sex == u.sex
                    && StringUtils.equalsNullable(nick, u.nick)
                    && StringUtils.equalsNullable(cityName, u.cityName)
                    && StringUtils.equalsNullable(proveName, u.proveName)
                    && StringUtils.equalsNullable(sign, u.sign)
        }
        return isEqualInfo
    }

    /**
     * 根据JSON解析属性
     *
     * @param jsonObject
     * 解析的JSON对象
     */
    fun parseJson(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // Every opt call falls back to the current value, so only keys present in the JSON
            // change fields. That lets a partial object, such as the output of buildJsonBaseInfo,
            // update an existing user.
            jid = jsonObject.optString("jid", jid)
            token = jsonObject.optString("token", token)
            nick = jsonObject.optString("nick", nick)
            remark = jsonObject.optString("remark", remark)
            sign = jsonObject.optString("sign", sign)
            proveName = jsonObject.optString("proveName", proveName)
            cityName = jsonObject.optString("cityName", cityName)
            phone = jsonObject.optString("phone", phone)
            snick = jsonObject.optString("snick", snick)
            img_url = jsonObject.optString("img_url", img_url)
            sex = jsonObject.optBoolean("sex", sex)
            isBindPhone = jsonObject.optString("isBindPhone", isBindPhone)
            isContact = jsonObject.optBoolean("isContact", isContact)
            submitted_count = jsonObject.optInt("submitted_count", submitted_count)
            liked_count = jsonObject.optInt("liked_count", liked_count)
            comments_count = jsonObject.optInt("comments_count", comments_count)
            save_count = jsonObject.optInt("save_count", save_count)
            fansCount = jsonObject.optInt("fansCount", fansCount)
            followCount = jsonObject.optInt("followCount", followCount)
            attentState = jsonObject.optInt("attentState", attentState)
            plusV = jsonObject.optInt("plusV", plusV)
            ct = jsonObject.optInt("ct", ct)
            complateReg = jsonObject.optInt("complateReg", complateReg)
            serverTime = jsonObject.optLong("serverTime", serverTime)
            followTime = jsonObject.optLong("followTime", followTime)
            banedRemainTime = jsonObject.optLong("banedRemainTime", banedRemainTime)
            createTime = jsonObject.optLong("createTime", createTime)
            actionTime = jsonObject.optLong("actionTime", actionTime)
            banedRemainTime = jsonObject.optLong("banedRemainTime", banedRemainTime)
            blackUser = jsonObject.optString("blackUser", blackUser)
            selfCommentsCount = jsonObject.optInt("selfCommentsCount", selfCommentsCount)
            commentLimit = jsonObject.optBoolean("commentLimit", commentLimit)
            highQuality = jsonObject.optBoolean("highQuality", highQuality)
            sectionBanTime = jsonObject.optString("sectionBanTime", sectionBanTime)
            isBan = jsonObject.optBoolean("isBan", isBan)
            point = jsonObject.optString("point", point)
            remainingCommentCount =
                jsonObject.optInt("remainingCommentCount", remainingCommentCount)
        }
    }

    /**
     * 拷贝用户基本信息
     *
     * @return 拷贝的用户信息
     */
    fun infoCopy(): User {
        // Returns a fresh User with the six fields equalsInfo checks plus img_url and blackUser.
        // Token, counters and timestamps stay at their defaults.
        val user = User()
        user.jid = jid
        user.nick = nick
        user.cityName = cityName
        user.proveName = proveName
        user.sex = sex
        user.sign = sign
        user.img_url = img_url
        user.blackUser = blackUser
        return user
    }

    companion object {

        const val TAG = "User"
    }
}
