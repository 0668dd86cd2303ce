/*
 * Describes one category entry, which is either a built-in CateType or a subject, along with its
 * position, title, click type, page name and order. isSubject tells the two kinds apart by whether
 * subject is set.
 */
package com.belvinia.evnenia.entity

import java.io.Serializable

class CategoryInfo : Serializable {

    var id: Int = 0

    var cateType: CateType? = null

    var subject: Subject? = null

    var index: Int = 0

    var title: String? = null

    var clickType: String? = null

    var pageName: String? = null

    var order: String? = null

    /**
     * Each constructor sets only the fields it takes. The rest stay 0 or null, so readers must
     * handle nulls.
     */
    constructor() {}

    constructor(id: Int, cateType: CateType?, subject: Subject?) {
        this.id = id
        this.cateType = cateType
        this.subject = subject
    }

    constructor(index: Int, title: String) {
        this.index = index
        this.title = title
    }

    constructor(cateType: CateType?, subject: Subject?, index: Int, title: String?) {
        this.cateType = cateType
        this.subject = subject
        this.index = index
        this.title = title
    }

    constructor(clickType: String?) {
        this.clickType = clickType
    }

    //判断是否是Subject类型
    val isSubject: Boolean
        get() = subject != null

    /**
     * Each constant pairs a numeric value with a short typeName. Declaration order doesn't follow
     * the values, so ordinal can't stand in for value.
     */
    enum class CateType constructor(var value: Int, var typeName: String) {
        MAN(200, "man"),
        HOT(201, "hot"),
        COLDEST(211, "coldest"),
        TOPIC(202, "topic"),
        DYNAMIC(203, "dynamic"),
        FAVOURITY(205, "fav"),
        SUBJECT(206, "subject"),
        HISTORY(207, "history"),
        COLD(210, "cold"),
        OLDHOT(208, "oldhot"),
        OLDCOLD(209, "oldcold"),
        WEEK_COMMENT(210,"comment");
    }

}
