/*
 * A key and value pair describing an area, set by the two-argument constructor or merged in from
 * JSON.
 */
package com.belvinia.evnenia.entity

import java.io.Serializable
import org.json.JSONObject

class AreaInfo : Serializable {

    var key: String? = null
    var value: String? = null

    constructor()

    constructor(key: String?, value: String?) {
        this.key = key
        this.value = value
    }

    /**
     * A null object changes nothing; a missing key keeps that field's current value.
     */
    fun parseJson(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            key = jsonObject.optString("key", key)
            value = jsonObject.optString("value", value)
        }
    }
}
