/*
 * Serializable questionnaire holding its id, pass, jid, creation time and the list of its
 * questions.
 */
package com.belvinia.evnenia.entity

import java.io.Serializable

class QuestionData : Serializable {
    /**
     * 问卷id
     */
    var id: Int = 0
    var pass: Long = 0
    var jid: String? = null
    var createTime: Long = 0
    /**
     * 所有问题组成的集合
     */
    var questions: ArrayList<Question>? = null
}
