/*
 * Holds one operation entry with image, action link, name and status. It is built by one of three
 * constructors or filled from JSON by parseJson, which sets only id, order, imgUrl, actionUrl,
 * name, status and user.
 */
package com.belvinia.evnenia.entity

import com.belvinia.evnenia.util.TypeUtil

import java.io.Serializable

import org.json.JSONObject

class OperationInfo : Serializable {
    var id = 0
    var order: Int = 0
    var imgUrl: String? = null
    var actionUrl: String? = null
    var name: String? = null
    var status = "NO"

    var user: String? = null

    /**
     * The match ignores case, so "YES" or "yes" gives true and the default "NO" gives false.
     */
    val isStatus: Boolean
        get() = status.equals("yes", ignoreCase = true)

    var subject: Subject? = null

    var action: String? = null
    var pageName: String? = null
    var cateTypeId: Int = 0
    var link: Link? = null

    var operactionType: TypeUtil.OperactionType? = null
    var cateTypeName: String? = null

    constructor() {}

    constructor(id: Int, imgUrl: String?, actionUrl: String?, name: String?) {
        this.id = id
        this.imgUrl = imgUrl
        this.actionUrl = actionUrl
        this.name = name
    }

    constructor(name_cn: String?, subject: Subject?) {
        this.name = name_cn
        this.subject = subject
    }

    fun parseJson(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            this.id = jsonObject.optInt("id", id)
            this.order = jsonObject.optInt("order", order)
            this.imgUrl = jsonObject.optString("imgUrl", imgUrl)
            this.actionUrl = jsonObject.optString("actionUrl", actionUrl)
            this.name = jsonObject.optString("name", name)
            // Unlike the fields above, status and user have no fallback. A missing key sets them
            // to an empty string, which makes isStatus false.
            this.status = jsonObject.optString("status")
            this.user = jsonObject.optString("user")
        }
    }
}
