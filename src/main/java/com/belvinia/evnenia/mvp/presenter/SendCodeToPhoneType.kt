/*
 * Pairs each code-sending purpose with an integer type, one to four.
 */
package com.belvinia.evnenia.mvp.presenter

enum class SendCodeToPhoneType(val type: Int) {
    REGIST(1),
    FINDPASSWORD(2),
    BINDPHONE(3),
    LOGIN(4)
}
