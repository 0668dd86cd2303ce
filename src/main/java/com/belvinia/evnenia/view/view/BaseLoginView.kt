/*
 * Abstract ConstraintLayout base for login-related pages. A subclass such as ChangePasswordView
 * calls attachContext from its constructors, which stores the context and then runs the subclass's
 * initView to build its layout. It also carries the page type and an ActionListener that
 * subclasses use to report user actions, plus a helper that focuses a field and shows the soft
 * keyboard.
 */
package com.belvinia.evnenia.view.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvinia.evnenia.mvp.presenter.LoginPageType
import listener.ActionListener

abstract class BaseLoginView : ConstraintLayout {
    var mContext: Context? = null
    var pageType: LoginPageType? = null
    var actionListener: ActionListener? = null

    constructor(ctx: Context?, attrs: AttributeSet?) : super(ctx, attrs)

    constructor(ctx: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(ctx, attrs, defStyleAttr)

    open fun attachContext(ctx: Context?) {
        // The !! throws if ctx is null, so initView never runs without a context.
        mContext = ctx!!
        initView()
    }

    abstract fun initView()
    open fun onReset() {}
    open fun showKeyboard(view: View) {
        view.requestFocus()
        val imm: InputMethodManager = mContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, 0)
    }

    fun setLoginAndRegListener(listener: ActionListener) {
        actionListener = listener
    }
}
