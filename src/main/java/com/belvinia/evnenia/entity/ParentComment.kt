/*
 * Carries a parent comment and converts it to and from org.json. buildJson writes all eleven
 * fields into a new object, and parseJson copies them back onto this instance. The JSON keys match
 * the property names exactly, including the lowercase actiontime and createtime.
 */
package com.belvinia.evnenia.entity

import java.io.Serializable

import app.logging.Logger

import org.json.JSONException
import org.json.JSONObject

class ParentComment : Serializable {

    var dissentTag: String? = null
    var linkId: String? = null
    var content: String? = null
    var id: String? = null
    var jid: String? = null
    var pictureUrl: String? = null
    var source: String? = null

    var actiontime: Long = 0
    var createtime: Long = 0
    var action: Int = 0
    var nick: String? = null

    fun buildJson(): JSONObject {
        val json = JSONObject()
        try {
            // put does not store a null string field, so that key is missing from the output
            // rather than written as null.
            json.put("id", id)
            json.put("content", content)
            json.put("linkId", linkId)
            json.put("actiontime", actiontime)
            json.put("jid", jid)
            json.put("pictureUrl", pictureUrl)
            json.put("dissentTag", dissentTag)
            json.put("source", source)
            json.put("action", action)
            json.put("createtime", createtime)
            json.put("nick", nick)
        } catch (e: JSONException) {
            // When a put fails, the error is logged under TAG and the partly filled object is
            // still returned.
            Logger.d(TAG, e)
        }

        return json
    }

    fun parseJson(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // Each read falls back to the current value, so a missing key leaves its field
            // unchanged; for example, input without nick keeps the nick already set.
            this.id = jsonObject.optString("id", id)
            this.content = jsonObject.optString("content", content)
            this.linkId = jsonObject.optString("linkId", linkId)
            this.jid = jsonObject.optString("jid", jid)
            this.action = jsonObject.optInt("action", action)
            this.createtime = jsonObject.optLong("createtime", createtime)
            this.nick = jsonObject.optString("nick", nick)
            this.actiontime = jsonObject.optLong("actiontime", actiontime)
            this.pictureUrl = jsonObject.optString("pictureUrl", pictureUrl)
            this.dissentTag = jsonObject.optString("dissentTag", dissentTag)
            this.source = jsonObject.optString("source", source)
        }
    }

    companion object {

        private const val TAG = "ParentComment"
    }

}
