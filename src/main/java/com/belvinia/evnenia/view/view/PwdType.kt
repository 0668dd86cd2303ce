/*
 * Two-value enum naming which password flow applies: FIND or MODIFY.
 */
package com.belvinia.evnenia.view.view

/**
 * 找回密码：FIND
 * 修改密码：MODIFY
 */
enum class PwdType {
    FIND, MODIFY
}
