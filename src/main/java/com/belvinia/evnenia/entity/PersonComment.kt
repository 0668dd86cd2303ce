/*
 * Holds one comment with its link, author, parent comment and vote counts, and converts it to and
 * from org.json objects. buildJson writes the fields under fixed keys and nests related objects
 * through their own buildJson. parseJson reads the keys back into the same instance, partly
 * through Gson. refreshVote adjusts the vote counts locally.
 */
package com.belvinia.evnenia.entity

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.logging.Logger
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

class PersonComment : Serializable {
    var id: Int = 0
    var link_id: Int = 0

    // Stored value of link_title, read directly when building and parsing JSON
    private var linkTitle: String? = null
    /**
     * Returns title when it is non-empty, else the stored linkTitle: title "A" with linkTitle "B"
     * gives "A", and title "" gives "B". The setter changes only linkTitle.
     */
    var link_title: String?
        get() = if (!TextUtils.isEmpty(title)) title else linkTitle
        set(value) {
            linkTitle = value
        }
    var content: String? = null
    var dissentTag: String? = null
    var created_time: Long = 0
    var ups: Int = 0
    var downs: Int = 0
    var score: Int = 0
    var action: Int = 0
    var is_vote: Int = 0
    var parentComments: ParentComment? = null
    var user: User? = null
    var link_subject_id: Int = 0
    var link_image_url: String? = null
    var link: Link? = null
    var isReqest: Boolean = false
    var pictureUrl: String? = null
    var isCommentHavePicture: Boolean = false
    var selfStatus: Boolean = false
    var selfCommentsId: Int = 0
    var contentNoHtmlTag: String? = null
    var title: String? = null

    constructor()

    /**
     * A JSONException stops the remaining puts and is only logged, so the caller still gets the
     * object filled so far; nested objects are written only when non-null, so otherwise their keys
     * are absent.
     */
    fun buildJson(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("id", id)
            jsonObject.put("content", content)
            jsonObject.put("created_time", created_time)
            jsonObject.put("action", action)
            jsonObject.put("link_id", link_id)
            // Writes the backing field, not the getter; parseJson reads this key back into
            // linkTitle when link_title is absent.
            jsonObject.put("title", linkTitle)
            jsonObject.put("downs", downs)
            jsonObject.put("ups", ups)
            jsonObject.put("is_vote", is_vote)
            jsonObject.put("selfStatus", selfStatus)
            jsonObject.put("commentHavePicture", isCommentHavePicture)
            jsonObject.put("pictureUrl", pictureUrl)
            jsonObject.put("selfCommentsId", selfCommentsId)
            jsonObject.put("link_subject_id", link_subject_id)
            jsonObject.put("link_image_url", link_image_url)
            if (parentComments != null) {
                jsonObject.put("parentComments", parentComments!!.buildJson())
            }
            if (null != user) {
                jsonObject.put("user", user!!.buildJson())
            }
            jsonObject.put("contentNoHtmlTag", contentNoHtmlTag)
            if (link != null) {
                jsonObject.put("link", link!!.buildJson())
            }
        } catch (e: JSONException) {
            Logger.d(TAG, e)
        }

        return jsonObject
    }

    /**
     * Equality and hashCode depend on id alone, so comments with equal ids match whatever their
     * other fields hold.
     */
    override fun equals(o: Any?): Boolean {
        return if (o == null || o !is PersonComment) {
            false
        } else {
            id == o.id
        }
    }

    override fun hashCode(): Int {
        return id
    }

    fun parseJson(jsonObject: JSONObject?) {
        if (jsonObject == null) {
            return
        }

        // Each opt call falls back to the current value, so keys missing from the JSON leave those
        // fields unchanged.
        id = jsonObject.optInt("id", id)
        action = jsonObject.optInt("action", action)
        link_id = jsonObject.optInt("link_id", link_id)
        content = jsonObject.optString("content", content)
        dissentTag = jsonObject.optString("dissentTag", dissentTag)
        created_time = jsonObject.optLong("created_time", created_time)
        ups = jsonObject.optInt("ups", ups)
        downs = jsonObject.optInt("downs", downs)
        is_vote = jsonObject.optInt("is_vote", is_vote)
        pictureUrl = jsonObject.optString("pictureUrl", pictureUrl)
        isCommentHavePicture = jsonObject.optBoolean("commentHavePicture", isCommentHavePicture)
        selfStatus = jsonObject.optBoolean("selfStatus", selfStatus)
        selfCommentsId = jsonObject.optInt("selfCommentsId", selfCommentsId)
        // Precedence is link_title, then title, then the existing value; for example {"title":"X"}
        // sets linkTitle to "X".
        linkTitle = jsonObject.optString("link_title", jsonObject.optString("title", linkTitle))

        // getJSONObject throws when link is missing or not an object, which skips the rest of this
        // block and leaves those fields as they were.
        try {
            title = jsonObject.getJSONObject("link").optString("title", linkTitle)
            link_subject_id = jsonObject.getJSONObject("link").optInt("subjectId", link_subject_id)
            link_image_url =
                jsonObject.getJSONObject("link").optString("originalImgUrl", link_image_url)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // isNull is true both for an absent key and for JSON null, and either case keeps the
        // existing value; otherwise the nested JSON text is handed to Gson.
        if (!jsonObject.isNull("parentComments")) {
            parentComments = Gson().fromJson<ParentComment>(
                jsonObject.getString("parentComments"),
                object : TypeToken<ParentComment>() {

                }.type
            )
        }
        if (!jsonObject.isNull("user")) {
            user = Gson().fromJson<User>(
                jsonObject.getString("user"),
                object : TypeToken<User>(
                ) {}.type
            )
        }
        contentNoHtmlTag = jsonObject.optString("contentNoHtmlTag", contentNoHtmlTag)
        if (!jsonObject.isNull("link")) {
            link = Gson().fromJson(
                jsonObject.optString("link"),
                object : TypeToken<Link>() {

                }.type
            )
        }
    }

    /**
     * vote 1 is an up-vote and any other value a down-vote; isCancle undoes the vote rather than
     * adding one. Example: ups 5 with vote 1 gives 6 and is_vote 1, and cancelling gives back 5
     * and 0; a down-vote sets is_vote to -1.
     */
    fun refreshVote(vote: Int, isCancle: Boolean) {

        if (vote == 1) {
            ups = if (isCancle) ups - 1 else ups + 1
            is_vote = if (!isCancle) 1 else 0
        } else {
            downs = if (isCancle) downs - 1 else downs + 1
            is_vote = if (isCancle) 0 else -1
        }


        isReqest = false
    }

    companion object {
        private val TAG = "PersonComment"
    }
}
