package com.belvinia.evnenia.entity

import java.io.Serializable

//问卷调查entity
class SurveyVo : Serializable {

    //问卷id编号
    var id: Long? = null

    //是否选中
    var isSelect: Boolean = false

    //问卷标题
    var title: String? = null

    //问卷类型
    var type: Int?=null //0为单选，1多选，2填空

    //问卷选项的集合
    var items: ArrayList<SurveyItemVo> = arrayListOf()
}
