/*
 * Counts the button down once per second with RxJava, showing a formatted count while disabled and
 * restoring a label and the enabled state at zero. The subscription is kept in subscribe and
 * disposed on restart, cancel, detach, or whenever the button is enabled.
 */
package com.belvinia.evnenia.view.customfont

import android.content.Context
import android.util.AttributeSet
import com.belvinia.evnenia.R
import com.belvinia.evnenia.util.StringUtils
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

open class CountDownTimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Button(context, attrs) {

    var subscribe: Disposable? = null

    fun cancelCountdown() {
        subscribe?.dispose()
        subscribe = null
    }

    /**
     * Tick n shows millisInFuture - n, so the value counts down as seconds: startCountdown(60,
     * null) shows 60 after 1 s and reaches zero on tick 60; the text stays unchanged before the
     * first tick.
     */
    fun startCountdown(millisInFuture: Long, content: String?){
        subscribe?.dispose()
        subscribe = Observable.interval(1L, TimeUnit.SECONDS).observeOn(
            AndroidSchedulers.mainThread())
            .subscribe { aLong ->
                val remained = millisInFuture - aLong
                if (remained <= 0) {
                    text = if (!content.isNullOrEmpty()) content else context.getString(R.string.label_send_validate_code)
                    isEnabled = true
                } else{
                    text = StringUtils.formatResourceString(context, R.string.format_validate_code, remained.toInt())
                    isEnabled = false
                }
            }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        subscribe?.dispose()
        subscribe = null
    }



    override fun setEnabled(enabled: Boolean) {
        // Enabling while a countdown is live disposes it, so setting isEnabled = true at zero ends
        // the subscription.
        if (enabled && subscribe != null) {
            cancelCountdown()
        }
        super.setEnabled(enabled)
    }

}
