/*
 * Converts a notice between its properties and an org.json object. buildJson writes every scalar
 * field plus the two nested users, and parseJson reads them back onto an existing instance. Fields
 * missing from the input keep their current values, so parsing overlays the instance rather than
 * resetting it.
 */
package com.belvinia.evnenia.entity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

class NoticeMessage : Serializable {
    var content: String? = null
    var createTime: Long = 0
    var imgUrl: String? = null
    var user: User? = null
    var adviceUser: User? = null
    var id: String? = null
    var title: String? = null
    var change: Int = 0

    var fromJid: String? = null

    fun buildJson(): JSONObject {
        val json = JSONObject()
        try {
            json.put("id", id)
            json.put("imgUrl", imgUrl)
            json.put("content", content)
            json.put("createTime", createTime)
            json.put("change", change)
            json.put("title", title)
            json.put("fromJid", fromJid)
            // Each nested user is written only when it is set, and its JSON comes from its own
            // buildJson.
            if (adviceUser != null) {
                json.put("adviceUser", adviceUser!!.buildJson())
            }
            if (user != null) {
                json.put("user", user!!.buildJson())
            }

        } catch (e: JSONException) {

        }

        // Any put failure is ignored, so the returned object may hold only the fields written
        // before the failure.
        return json
    }

    fun parseJson(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            this.id = jsonObject.optString("id", id)
            this.imgUrl = jsonObject.optString("imgUrl", imgUrl)
            this.content = jsonObject.optString("content", content)
            this.createTime = jsonObject.optLong("createTime", createTime)
            this.change = jsonObject.optInt("change", change)
            this.title = jsonObject.optString("title", title)
            this.fromJid = jsonObject.optString("fromJid", fromJid)

            // isNull is true for a missing key or a JSON null, and in either case the field is
            // left as it was.
            if (!jsonObject.isNull("adviceUser")) {
                val user1 = User()
                // adviceUser is rebuilt through User.parseJson, while user below is read by Gson
                // from the string form of the nested object. A change to the JSON shape of User
                // has to suit both paths.
                user1.parseJson(jsonObject.optJSONObject("adviceUser"))
                this.adviceUser = user1
            }

            if (!jsonObject.isNull("user")) {
                this.user = Gson().fromJson<User>(jsonObject.optString("user"), object : TypeToken<User>() {

                }.type)
            }
        }
    }
}
