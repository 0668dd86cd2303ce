/*
 * Describes one topic page by id, names, page type and address, and turns it into JSON and back.
 * The page type and id combine into an integer key that getIdByKey inverts. setType can rewrite
 * the address when the type changes, so constructors that call it set the address from the fields
 * assigned before the call. buildJson and parseJson carry the same nine fields. pageType and
 * clickType are not in that JSON, so a parsed object keeps its own values for them.
 */
package com.belvinia.evnenia.entity

import java.io.Serializable

import app.logging.Logger

import org.json.JSONException
import org.json.JSONObject

class Subject : Serializable {

    // 是否支持文字主题跳转
    var supportWord = true
    // 是否支持图片主题跳转
    var supportImage = true
    // 是否支持链接主题跳转
    var supportLink = true

    // 话题Id
    var id = 0

    // 话题页面类型
    var pageType = Type.HOT

    // 话题名称
    var name: String? = null

    // 话题名称中文
    var name_cn: String? = null

    // 话题名称英文
    var name_en: String? = null

    // 话题URL
    var uri: String? = null
        private set

    var imgUrl: String? = null

    // 0忽略；1点击；2浏览
    var clickType = "1"

    /**
     * Packs id and page type into one int: id 5 with NEW (2) gives 52, and getIdByKey divides by
     * 10 to get 5 back. That works only while every Type value stays a single digit and id is not
     * negative.
     */
    val key: Int
        get() = id * 10 + pageType.value

    /**
     * 根据话题的Key值获取唯一标识
     *
     * @return 唯一标识
     */
    val stringKey: String
        get() = name_en + key

    constructor() {
        // With id 0 and HOT, setType changes no address, so uri stays null here.
        setType(Type.HOT)
    }

    constructor(id: Int, name: String?, name_cn: String?, uri: String?) {
        this.id = id
        this.name = name
        this.name_cn = name_cn
        this.uri = uri
        // Runs after uri is assigned. With HOT neither branch of setType fires, so the given uri
        // is kept.
        setType(Type.HOT)
    }

    /**
     * Skips setType, so pageType stays at its HOT initializer and uri is exactly the given value.
     */
    constructor(id: Int, is_prefix: Boolean, name: String?, name_cn: String?, name_en: String?, uri: String?) {
        this.id = id
        this.name = name
        this.name_cn = name_cn
        this.name_en = name_en
        this.uri = uri
    }

    constructor(type: Type, clickType: String, name_cn: String?) {
        // Called while id is still 0. NEW or MAN sets uri to the enum name, for example NEW, while
        // HOT leaves it null.
        setType(type)
        this.clickType = clickType
        this.name_cn = name_cn
    }

    /**
     * Returns this for chaining. A zero id with a non-HOT type gets the bare type name as uri, and
     * a non-zero id with NEW gets r/<name>/NEW. Any other case keeps uri as it was.
     */
    fun setType(type: Type): Subject {
        pageType = type
        if (id == 0 && type !== Type.HOT) {
            uri = type.toString()
        } else if (type === Type.NEW) {
            uri = "r/$name/$type"
        }
        return this
    }

    fun setUri(uri: String?): Subject {
        this.uri = uri
        return this
    }

    /**
     * 生成JSON对象
     *
     * @return 生成的JSON对象
     */
    fun buildJson(): JSONObject {
        val json = JSONObject()
        try {
            // org.json drops a key whose value is put as null, so null names, uri or imgUrl are
            // left out of the output rather than written as null.
            json.put("id", id)
            json.put("name", name)
            json.put("name_cn", name_cn)
            json.put("name_en", name_en)
            json.put("uri", uri)
            json.put("imgUrl", imgUrl)
            json.put("supportWord", supportWord)
            json.put("supportImage", supportImage)
            json.put("supportLink", supportLink)
        } catch (e: JSONException) {
            Logger.d(TAG, e)
        }

        return json
    }

    /**
     * 深拷贝
     */
    fun copy(): Subject {
        // Goes through the no-arg constructor, then overwrites every property, uri and pageType
        // included, directly. setType's uri rules are therefore not applied to the copy.
        val subject = Subject()
        subject.id = id
        subject.name = name
        subject.name_cn = name_cn
        subject.name_en = name_en
        subject.uri = uri
        subject.imgUrl = imgUrl
        subject.pageType = pageType
        subject.supportWord = supportWord
        subject.supportImage = supportImage
        subject.supportLink = supportLink
        subject.clickType = clickType
        return subject
    }

    /**
     * Only id decides equality, matching hashCode. Two subjects that differ only in page type are
     * equal even though their key values differ.
     */
    override fun equals(obj: Any?): Boolean {
        var isEquals = false
        if (obj != null && obj is Subject) {
            isEquals = id == obj.id
        }
        return isEquals
    }

    override fun hashCode(): Int {
        return id
    }

    /**
     * 根据JSON解析属性
     *
     * @param jsonObject
     * 解析的JSON对象
     */
    fun parseJson(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // Each opt call falls back to the current value, so keys missing from the JSON leave
            // fields untouched and partial JSON merges onto this object.
            id = jsonObject.optInt("id", id)
            name = jsonObject.optString("name", name)
            name_cn = jsonObject.optString("name_cn", name_cn)
            name_en = jsonObject.optString("name_en", name_en)
            uri = jsonObject.optString("uri", uri)
            supportWord = jsonObject.optBoolean("supportWord", supportWord)
            supportImage = jsonObject.optBoolean("supportImage", supportImage)
            supportLink = jsonObject.optBoolean("supportLink", supportLink)
            imgUrl = jsonObject.optString("imgUrl", imgUrl)
        }
    }

    /**
     * Same form as stringKey but with a caller-supplied key: name_en abc and key 52 give abc52.
     */
    fun getStringKey(key: Int): String {
        return name_en + key
    }

    /**
     * 话题页面类型
     *
     */
    enum class Type private constructor(var value: Int) {
        /**
         * 热榜
         */
        HOT(1),
        /**
         * 最新
         */
        NEW(2),
        /**
         * 社区
         */
        MAN(3)
    }

    companion object {

        private const val TAG = "Subject"

        fun getIdByKey(key: Int): Int {
            return key / 10
        }
    }
}
