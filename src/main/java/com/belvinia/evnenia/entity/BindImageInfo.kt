/*
 * Holds the metadata of one image (size, dimensions, type, URLs, link id, state and timestamps)
 * and converts it to and from org.json objects. parseJson lays the values of a JSON object over
 * the current fields, and buildJson writes the same fields back under the same keys. A JSON object
 * made by buildJson can therefore be read back with parseJson.
 */
package com.belvinia.evnenia.entity

import java.io.Serializable
import app.logging.Logger
import org.json.JSONException
import org.json.JSONObject

class BindImageInfo : Serializable {

    companion object {
        private const val TAG = "BindImageInfo"
    }

    var createTime: Long = 0

    var id: Int = 0

    var imgGifFrameUrl: String? = null

    var imgHeight: Int = 0

    /**
     * 单位为[.imgSpaceUnit]
     */
    var imgSpace: Long = 0

    /**
     * 压缩后大小，单位为[.imgSpaceUnit]
     */
    var imgSpaceOut: String? = null

    var imgSpaceUnit: String? = null

    var imgType: String? = null

    var imgUrl: String? = null

    var imgWidth: Int = 0

    var linkId: Long = 0

    var state: String? = null

    var updateTime: Long = 0

    /**
     * Each call passes the field's current value as the fallback. An absent key, or a numeric key
     * whose value can't be read as that type, leaves the field unchanged. So a partial object
     * updates only the fields it carries, and a null jsonObject changes nothing.
     */
    fun parseJson(jsonObject: JSONObject?) {
        if (null != jsonObject) {
            createTime = jsonObject.optLong("createTime", createTime)
            id = jsonObject.optInt("id", id)
            imgGifFrameUrl = jsonObject.optString("imgGifFrameUrl", imgGifFrameUrl)
            imgHeight = jsonObject.optInt("imgHeight", imgHeight)
            imgType = jsonObject.optString("imgType", imgType)
            imgUrl = jsonObject.optString("imgUrl", imgUrl)
            imgWidth = jsonObject.optInt("imgWidth", imgWidth)
            linkId = jsonObject.optLong("linkId", linkId)

            imgSpace = jsonObject.optLong("imgSpace", imgSpace)
            imgSpaceUnit = jsonObject.optString("imgSpaceUnit", imgSpaceUnit)
            state = jsonObject.optString("state", state)
            updateTime = jsonObject.optLong("updateTime", updateTime)
            imgSpaceOut =  jsonObject.optString("imgSpaceOut", imgSpaceOut)
        }
    }

    /**
     * Null string fields are left out of the result, because org.json removes a key that is put
     * with null. A JSONException is only logged, so the caller still gets the keys that were put
     * before it.
     */
    fun buildJson(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("createTime", createTime)
            jsonObject.put("id", id)
            jsonObject.put("imgGifFrameUrl", imgGifFrameUrl)
            jsonObject.put("imgHeight", imgHeight)
            jsonObject.put("imgType", imgType)
            jsonObject.put("imgUrl", imgUrl)
            jsonObject.put("imgWidth", imgWidth)
            jsonObject.put("linkId", linkId)
            jsonObject.put("imgSpace", imgSpace)
            jsonObject.put("imgSpaceUnit", imgSpaceUnit)
            jsonObject.put("state", state)
            jsonObject.put("updateTime", updateTime)
            jsonObject.put("imgSpaceOut", imgSpaceOut)

        } catch (e: JSONException) {
            Logger.d(TAG, e)
        }

        return jsonObject
    }

    /**
     * This is an exact, case-sensitive match, so a null imgType or "GIF" gives false.
     */
    fun isGif():Boolean{
        return "gif" == imgType
    }

}
