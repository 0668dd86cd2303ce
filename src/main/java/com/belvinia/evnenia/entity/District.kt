/*
 * Models a district tree that round-trips through JSON. buildJson writes id, name and,
 * recursively, a child array, and parseJson reads them back, keeping current values for missing
 * keys. Equality and hashing use only id, so districts sharing an id collapse in sets and maps
 * whatever their name or children.
 */
package com.belvinia.evnenia.entity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable
import java.util.ArrayList

class District : Serializable {
    var id: Int = 0
    var name: String? = null
    var child: ArrayList<District>? = null

    // Two districts are equal when their ids match
    override fun equals(districtObject: Any?): Boolean {
        return if (districtObject != null) {
            districtObject is District && id == districtObject.id
        } else {
            false
        }
    }

    /**
     * Returning the id keeps the hash consistent with equals, which also compares only id.
     */
    override fun hashCode(): Int {
        return id
    }

    fun buildJson(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("id", id)
            jsonObject.put("name", name)
            if (child != null) {
                // A null or empty child list leaves the key out entirely, so a leaf serializes as
                // just id and name.
                if ((child as ArrayList<out Any>).size > 0) {
                    val jsonArray = JSONArray()
                    val size = child!!.size
                    for (i in 0 until size) {
                        jsonArray.put(child!![i].buildJson())
                    }
                    jsonObject.put("child", jsonArray)
                }
            }
        } catch (e: JSONException) {
            Logger.d(TAG, e)
        }

        return jsonObject
    }

    fun parseJson(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            id = jsonObject.optInt("id", id)
            name = jsonObject.optString("name", name)
            // Nested children are decoded by Gson field mapping rather than by recursive parseJson
            // calls; an absent, null or empty array leaves the existing child list unchanged.
            if (!jsonObject.isNull("child")) {
                val jsonArray = jsonObject.optJSONArray("child")
                if (jsonArray != null && jsonArray.length() > 0) {
                    val gson = Gson()
                    val data = gson.fromJson<List<*>>(
                        jsonObject.optString("child"),
                        object : TypeToken<List<District>>() {

                        }.type
                    ) as ArrayList<District>

                    child = data
                }
            }
        }
    }

    companion object {
        private const val TAG = "District"
    }
}
