/*
 * Holds a group's profile, owner and administrator list and converts it to and from org.json
 * objects. buildJson writes the scalar fields, then delegates to User's buildJson for the owner
 * and for each administrator. parseJson mirrors this, creating a fresh User per entry and calling
 * its parseJson. Missing keys keep the current values, so parsing onto an existing instance
 * updates it in place.
 */
package com.belvinia.evnenia.entity

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable
import java.util.ArrayList

class Group : Serializable {
    var id: String? = null
    var count: Int = 0
    var nick: String = ""
    var remark: String = ""
    var imgUrl: String? = null
    var owner: User? = null
    var administrators: ArrayList<User>? = null
    var starTime: Long = 0


    fun buildJson(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("id", id)
            jsonObject.put("count", count)
            jsonObject.put("nick", nick)
            jsonObject.put("remark", remark)
            jsonObject.put("imgUrl", imgUrl)
            // run makes the owner the receiver, so the inner buildJson call resolves to User's
            // method, not this Group's.
            owner?.run {
                jsonObject.put("owner", buildJson())
            }
            administrators?.run {
                // An administrators list with no entries is omitted, matching parseJson, which
                // ignores an empty array.
                if (size > 0) {
                    val jsonArray = JSONArray()
                    for (i in 0 until size) {
                        jsonArray.put(administrators!![i].buildJson())
                    }
                    jsonObject.put("administrators", jsonArray)
                }
            }
        } catch (e: JSONException) {

        }

        return jsonObject
    }

    fun parseJson(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            id = jsonObject.optString("id", id)
            count = jsonObject.optInt("count", count)
            nick = jsonObject.optString("nick", nick)
            remark = jsonObject.optString("remark", remark)
            imgUrl = jsonObject.optString("imgUrl", imgUrl)
            if (!jsonObject.isNull("owner")) {
                val user = User()
                user.parseJson(jsonObject.optJSONObject("owner"))
                owner = user
            }
            if (!jsonObject.isNull("administrators")) {
                val adminList = jsonObject.optJSONArray("administrators")
                if (adminList != null && adminList.length() > 0) {
                    val data = ArrayList<User>()
                    val size = adminList.length()
                    for (i in 0 until size) {
                        val user = User()
                        // Each array element must be a JSON object; any other value makes this
                        // cast throw.
                        user.parseJson(adminList.opt(i) as JSONObject)
                        data.add(user)
                    }
                    administrators = data
                }
            }
        }
    }
}
