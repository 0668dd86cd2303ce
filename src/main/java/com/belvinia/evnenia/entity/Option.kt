/*
 * Pairs the text of an option with its position.
 */
package com.belvinia.evnenia.entity

import java.io.Serializable

class Option : Serializable {
    var position: Int = 0
    var text: String? = null
}
