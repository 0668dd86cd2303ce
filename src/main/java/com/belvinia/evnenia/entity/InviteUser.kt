/*
 * Describes one invited user as read by Gson, with the JSON key img_url mapped onto the imgUrl
 * property.
 */
package com.belvinia.evnenia.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class InviteUser(
        @SerializedName("createTime") var createTime: Long?,
        @SerializedName("img_url") var imgUrl: String?,
        @SerializedName("jid") var jid: String?,
        @SerializedName("nick") var nick: String?
) : Serializable
