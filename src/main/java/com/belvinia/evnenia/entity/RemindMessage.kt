/*
 * Holds one reminder message about a comment, with its sender, link and parent comment, and
 * converts it to and from org.json objects. buildJson writes each field under a fixed key and
 * nests the related objects through their own buildJson. parseJson reads the same keys back into
 * this instance and keeps the current value for any absent key.
 */
package com.belvinia.evnenia.entity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

class RemindMessage : Serializable {
    var commentsId: Int = 0
    var content: String? = null
    var dissentTag: String? = null
    var destContent: String? = null
    var commentsType: Int = 0
    var createTime: Long = 0
    var fromUser: User? = null
    var linkId: Int = 0
    var messageId: String? = null
    var links: Link? = null
    var pictureUrl: String? = null
    var parentComments: ParentComment? = null

    /**
     * A JSONException stops the remaining puts and only prints a stack trace; the partly filled
     * object is still returned, and null nested objects leave their keys out.
     */
    fun buildJson(): JSONObject {
        val jsonObject = JSONObject()

        try {
            jsonObject.put("commentsId", commentsId)
            jsonObject.put("commentsType", commentsType)
            jsonObject.put("content", content)
            jsonObject.put("createTime", createTime)
            jsonObject.put("destContent", destContent)
            jsonObject.put("pictureUrl", pictureUrl)
            if (fromUser != null) {
                jsonObject.put("fromUser", fromUser!!.buildJson())
            }
            jsonObject.put("linkId", linkId)
            jsonObject.put("messageId", messageId)
            if (links != null) {
                jsonObject.put("links", links!!.buildJson())
            }
            if (parentComments != null) {
                jsonObject.put("parentComments", parentComments!!.buildJson())
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return jsonObject
    }

    fun parseJson(jsonObject: JSONObject?) {
        if (jsonObject == null) {
            return
        }


        commentsId = jsonObject.optInt("commentsId", commentsId)
        dissentTag = jsonObject.optString("dissentTag", dissentTag)
        commentsType = jsonObject.optInt("commentsType", commentsType)
        content = jsonObject.optString("content", content)
        createTime = jsonObject.optLong("createTime", createTime)
        destContent = jsonObject.optString("destContent", destContent)
        pictureUrl = jsonObject.optString("pictureUrl", pictureUrl)
        // A new User is built and filled by its own parseJson whenever the key holds a non-null
        // value, replacing any earlier fromUser rather than merging into it.
        if (!jsonObject.isNull("fromUser")) {
            val user = User()
            user.parseJson(jsonObject.optJSONObject("fromUser"))
            fromUser = user
        }
        linkId = jsonObject.optInt("linkId", linkId)
        messageId = jsonObject.optString("messageId", messageId)
        // links and parentComments are decoded by Gson from their JSON text; an absent or null key
        // keeps the current object.
        if (!jsonObject.isNull("links")) {
            links = Gson().fromJson(
                jsonObject.optString("links"),
                object : TypeToken<Link>() {

                }.type
            )
        }
        if (!jsonObject.isNull("parentComments")) {
            parentComments = Gson().fromJson(
                jsonObject.optString("parentComments"),
                object : TypeToken<ParentComment>() {

                }.type
            )
        }
    }
}
