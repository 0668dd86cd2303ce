/*
 * Small non-focusable popup with a clickable countdownText and an icon that can be swapped with a
 * progress bar. A tap on the text swaps the views and notifies ActionClickListener.
 * startCountdown() starts a one-second Rx interval that closes the popup once its counter passes
 * 5. dismiss() sets the icon visible, hides the progress bar and disposes the timer, so the popup
 * is left ready to show again.
 */
package app.popup

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

import com.belvinia.evnenia.R
import com.belvinia.evnenia.util.ViewAnimations

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

import java.util.concurrent.TimeUnit

open class CountdownPopupWindow(private val mContext: Activity, private val actionClickListener: ActionClickListener)
    : PopupWindow(mContext) {

    private lateinit var countdownText: TextView
    private lateinit var iconView: ImageView
    private lateinit var progressBar: ProgressBar
    /**
     * Subscription for the running countdown. It is disposed when a new countdown starts or when
     * the popup is dismissed.
     */
    private var disposable: Disposable? = null

    init {
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_countdown, null)
        setContentView(contentView)
        countdownText = contentView.findViewById(R.id.countdownText)!!
        iconView = contentView.findViewById(R.id.iconView)!!
        progressBar = contentView.findViewById(R.id.loadingProgress)!!
        countdownText.setOnClickListener {
            // Swaps the views before notifying the listener, so the change appears even if the
            // listener works for a while.
            toggleIconAndProgress(true)
            actionClickListener.onActionClick()
        }
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Without focus, touches outside the popup still reach the host screen while the popup is
        // showing.
        isFocusable = false
        isOutsideTouchable = false
        animationStyle = R.style.FavoritePopupAnimation
        update()
        setBackgroundDrawable(BitmapDrawable())
    }

    /**
     * Passes the two views to ViewAnimations.switchViews in opposite orders, depending on
     * showIcon.
     */
    fun toggleIconAndProgress(showIcon: Boolean) {
        if (showIcon) {
            ViewAnimations.switchViews(iconView, progressBar)
        } else {
            ViewAnimations.switchViews(progressBar, iconView)
        }
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
    }

    interface ActionClickListener {
        fun onActionClick()
    }

    override fun dismiss() {
        super.dismiss()
        iconView.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        // Stops the interval, so a popup closed early is not dismissed again by a later tick.
        disposable?.dispose()
    }

    fun startCountdown() {
        // Cancels any earlier countdown, so calling this twice never leaves two timers running.
        disposable?.dispose()
        disposable = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // The interval emits 0,1,2,… one second apart, starting after one second. left first
            // drops below 0 at it=6, about seven seconds after the start.
            val left = 5 - it
            if (left < 0) {
                dismiss()
            }
        }
    }
}
