/*
 * A survey item with nullable id, count and name, plus a check flag that starts false.
 */
package com.belvinia.evnenia.entity

import java.io.Serializable

class SurveyItemVo : Serializable {
    var id: Int? = null
    var count: Int? = null
    var name: String? = null
    var check: Boolean = false
}
