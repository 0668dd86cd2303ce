/*
 * One entry of a message list, holding a group or a user along with content, time, state and
 * unread count.
 */
package com.belvinia.evnenia.entity

import java.io.Serializable

class MessageListItem : Serializable {
    var group: Group? = null
    var user: User? = null

    var createTime: Long = 0
    var state: Int = 0
    var content: String? = null
    var unreadCount: Int = 0

    /**
     * True whenever group is set, whatever user holds.
     */
    val isGroup: Boolean
        get() = group != null
}
