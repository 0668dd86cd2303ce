/*
 * Serializable data for one question: its id, position in the list, type, title text and options.
 */
package com.belvinia.evnenia.entity

import java.io.Serializable

class Question : Serializable {
    /**
     * 对象的id
     */
    var id: Int = 0
    /**
     * id在一组question列表中的位置
     */
    var position: Int = 0
    /**
     * 类型
     */
    var type: Int = 0
    /**
     * 问题
     */
    var title = ""
    /**
     * 所有选项列表
     */
    var options: ArrayList<Option>? = null
}
