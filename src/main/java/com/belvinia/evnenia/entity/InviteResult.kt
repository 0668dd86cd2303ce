/*
 * Holds an invite summary that Gson reads from JSON: the invite code, the invite count, the switch
 * flag and the list of invited users.
 */
package com.belvinia.evnenia.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class InviteResult(
        @SerializedName("inviteCode") var inviteCode: String?,
        @SerializedName("inviteCount") var inviteCount: Int = 0,
        @SerializedName("inviteSwitch") var inviteSwitch: Int?,
        @SerializedName("inviteUserList") var inviteUserList: List<InviteUser>?
) : Serializable
