/*
 * A code and description pair filled from JSON by parseJson, where a missing key leaves its field
 * unchanged.
 */
package com.belvinia.evnenia.entity

import java.io.Serializable
import org.json.JSONObject

class FeedbackInfo : Serializable {

    var code: String? = null
    var desc: String? = null

    fun parseJson(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            code = jsonObject.optString("code", code)
            desc = jsonObject.optString("desc", desc)
        }
    }
}
