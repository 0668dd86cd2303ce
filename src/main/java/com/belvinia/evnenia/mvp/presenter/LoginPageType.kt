/*
 * Seven constants naming login page kinds, with no data or behaviour.
 */
package com.belvinia.evnenia.mvp.presenter

enum class LoginPageType {
    LOGIN_YZM,
    LOGIN_NAME,
    LOGIN_PWD,
    LOGIN_YZM_2,
    FIND_PASSWORD,
    EDITINFO, // 编辑用户的基础信息
    MODIFY_PASSWORD
}
