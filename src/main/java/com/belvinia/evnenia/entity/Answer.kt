/*
 * Holds one answer's text value for a question id, both optional.
 */
package com.belvinia.evnenia.entity

data class Answer(
    var questionId: Int? = null,
    var value: String? = null
)
