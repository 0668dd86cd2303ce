/*
 * Holds a section tag's id, name and image URL, with no parsing logic.
 */
package com.belvinia.evnenia.entity

import java.io.Serializable

class SectionTag : Serializable {
    var id: String? = null
    var name: String? = null
    var imgUrl: String? = null

}
