/*
 * Describes a phone area by name, code, pinyin and letter, and round-trips through JSON: buildJson
 * writes the four fields under the keys that parseJson reads back. Identity rests on code alone.
 */
package com.belvinia.evnenia.entity

import java.io.Serializable
import app.logging.Logger
import org.json.JSONException
import org.json.JSONObject

class PhoneArea : Serializable {

    var pinyin: String? = null
    var code: String? = null
    var letter: String? = null
    var name: String? = null

    constructor()

    constructor(name: String?, code: String?) {
        this.name = name
        this.code = code
    }

    /**
     * Two areas with the same code are equal even if their names differ, and two areas with null
     * codes also count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is PhoneArea && code == other.code
    }

    /**
     * Hashes only code, with 0 for null, so it agrees with equals.
     */
    override fun hashCode(): Int {
        return code?.hashCode() ?: 0
    }

    override fun toString(): String {
        return if (name.isNullOrEmpty()) "" else name!!
    }

    fun buildJson(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("code", code)
            jsonObject.put("name", name)
            jsonObject.put("pinyin", pinyin)
            jsonObject.put("letter", letter)
        } catch (e: JSONException) {
            // A failed put is logged, and the partly filled object is still returned.
            Logger.d(TAG, e)
        }

        return jsonObject
    }

    fun parseJson(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            code = jsonObject.optString("code", code)
            name = jsonObject.optString("name", name)
            pinyin = jsonObject.optString("pinyin", pinyin)
            letter = jsonObject.optString("letter", letter)
        }
    }

    companion object {
        private val TAG = "PhoneArea"
    }
}
