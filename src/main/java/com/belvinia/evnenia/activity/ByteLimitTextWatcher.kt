/*
 * Keeps an Editable's GBK encoding within 300 bytes. When the text is over the limit,
 * decodeTruncated returns the prefix that fits, and everything past that prefix's length is
 * deleted. The delete fires this watcher again, and that second pass finds the text in bounds.
 */
package com.belvinia.evnenia.activity

import android.text.Editable
import com.belvinia.evnenia.util.SimpleTextWatcher
import com.belvinia.evnenia.util.StringUtils
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

//按字节限制长度输入
class ByteLimitTextWatcher : SimpleTextWatcher() {
    override fun afterTextChanged(editable: Editable) {
        try {
            val text = editable.toString()
            val bytes = text.toByteArray(charset("GBK"))
            //GBK编码下超过300字节时截断
            if (bytes.size > 300) {
                val cutText =
                    StringUtils.decodeTruncated(bytes, 300, "GBK")
                if (editable.length > cutText.length) {
                    editable.delete(cutText.length, editable.length)
                }
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }
}
