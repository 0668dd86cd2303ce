/*
 * Groups topics under an id and name, holding three separate topic lists that getChild chooses
 * between by publish type.
 */
package com.belvinia.evnenia.entity

import com.belvinia.evnenia.util.TypeUtil
import java.io.Serializable
import java.util.ArrayList

class GroupTopic : Serializable {

    var id: Int = 0
    var orderNumber: Int = 0
    var name: String? = null
    var desc: String? = null
    var child: ArrayList<Topic>? = null

    var sectionVoList: ArrayList<Topic>? = null

    var sections: ArrayList<Topic>? = null

    // Picks the topic list that matches the given publish type
    fun getChild(groupTopicType: TypeUtil.GroupTopicType?): ArrayList<Topic>? {
        // PUBLISH_GROUPTOPIC returns sectionVoList, PUBLISH_TOPIC returns sections, and null or
        // any other type falls back to child.
        return if (groupTopicType != null && groupTopicType == TypeUtil.GroupTopicType.PUBLISH_GROUPTOPIC) {
            sectionVoList
        } else if (groupTopicType != null && groupTopicType == TypeUtil.GroupTopicType.PUBLISH_TOPIC) {
            sections
        } else {
            child
        }
    }

    /**
     * A list passed here is stored in sections, so getChild(PUBLISH_TOPIC) returns it.
     */
    constructor(topicList: ArrayList<Topic>) {
        this.sections = topicList
    }

    constructor() {}

    constructor(id: Int, name: String?) {
        this.id = id
        this.name = name
    }
}
