/*
 * Base dialog fragment for login screens that shows a subclass layout inside an AlertDialog,
 * styles its window as a bottom sheet, and adds padding at the bottom while the soft keyboard is
 * open. onCreateDialog builds the LoginPresenter around loginListener, inflates the layout and
 * calls onViewCreated by hand; onCreateView then runs and rewrites the window attributes.
 * Presenter callbacks arrive through loginListener and end in subclass hooks or in dismiss, which
 * first resets the four sub-views. Captcha tokens from the SDK listener reach handleValidateResult
 * through a main-looper Handler.
 */
package com.belvinia.evnenia.view.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvinia.evnenia.util.manager.ToastUtils
import com.belvinia.evnenia.R
import com.belvinia.evnenia.mvp.presenter.LoginPageType
import com.belvinia.evnenia.mvp.presenter.LoginPresenter
import com.belvinia.evnenia.util.KeyboardUtils
import com.belvinia.evnenia.util.manager.MyEvent
import com.belvinia.evnenia.util.manager.UserManager
import com.belvinia.evnenia.view.view.EditInfoView
import com.belvinia.evnenia.view.view.ForgetPasswordView
import com.belvinia.evnenia.view.view.LoginByAccountView
import com.belvinia.evnenia.view.view.LoginByYzmView
import com.netease.nis.captcha.Captcha
import com.netease.nis.captcha.CaptchaConfiguration
import com.netease.nis.captcha.CaptchaListener
import app.config.LinkConfig
import callback.DialogCallback
import org.greenrobot.eventbus.EventBus

/**
 * Keyboard insets up to this value are treated as no keyboard, so the dialog's bottom padding
 * returns to zero.
 */
private const val INSET_THRESHOLD = 10

/**
 * Subclasses must supply getLayoutId and may override the open hooks for size, gravity, cancel
 * behaviour and login events.
 */
abstract class BaseLoginDialog : AppCompatDialogFragment() {
    var presenter: LoginPresenter? = null
    /**
     * Set only by initCaptcha, so it stays null unless a subclass calls that; onDestroy tears down
     * the SDK singleton only when it is non-null.
     */
    var captcha: Captcha? = null
        private set
    private var captchaListener: CaptchaListener? = null

    var titleView: AppCompatTextView? = null
    var actionView: AppCompatTextView? = null
    var rootLayout: ConstraintLayout? = null
    var editInfoView: EditInfoView? = null
    var loginByAccountView: LoginByAccountView? = null
    var loginByYzmView: LoginByYzmView? = null
    var forgetPasswordView: ForgetPasswordView? = null

    /**
     * Called from loginListener.refreshPage.
     */
    open fun onLoginClick() {}

    /**
     * Called from loginListener.onCodeSent with the same two flags.
     */
    open fun onStateChanged(currentState: Boolean, subState: Boolean) {}

    open fun isFullScreen(): Boolean = false

    open fun getDialogWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    /**
     * onCreateView ignores the values -1 and 0 and keeps the window's default gravity for them.
     */
    open fun getGravity(): Int = Gravity.BOTTOM

    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * Not open, so every subclass gets this slide-in style; onCreateView skips it only for 0 or
     * -1.
     */
    @StyleRes
    fun getWindowAnimations(): Int = R.style.WindowCommBottomSlideIn

    /**
     * Calls onReset on each sub-view that is non-null; running it from dismiss means the dialog
     * reopens with cleared views.
     */
    fun resetViews() {
        loginByYzmView?.let { it.onReset() }
        loginByAccountView?.let { it.onReset() }
        editInfoView?.let { it.onReset() }
        forgetPasswordView?.let { it.onReset() }
    }

    open fun isCancelableOnTouch(): Boolean = true

    fun showIn(activity: AppCompatActivity) {
        show(activity.supportFragmentManager, activity.javaClass.simpleName)
    }

    override fun dismiss() {
        resetViews()
        super.dismiss()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The dialog is dismissed before the super call, so a configuration change closes it
        // instead of keeping it on screen.
        dismiss()
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A new presenter is built each time the dialog is created, with loginListener as its
        // callback.
        presenter = LoginPresenter(activity as Context, loginListener)

        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        val dialog = activity?.let {
            val builder = AlertDialog.Builder(it)
            val root = requireActivity().layoutInflater.inflate(getLayoutId(), null)
            builder.setView(root)
            // The root goes into the AlertDialog and is not returned from onCreateView, so
            // onViewCreated is invoked here directly so subclasses can bind their views.
            onViewCreated(root, null)
            builder.create()
        }
        // With no host activity the let block yields null and creation fails with
        // IllegalStateException.
        return dialog ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // onCreateView runs after onCreateDialog, so the dialog and its window already exist when
        // they are configured here.
        listenKeyboardInset()
        dialog?.setCanceledOnTouchOutside(isCancelableOnTouch())
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        // Uses the same flag as the outside-touch setting, so the back key and outside touches
        // cancel together.
        isCancelable = isCancelableOnTouch()
        var layoutParam = dialog?.window?.attributes
        val gravity = getGravity()
        if (gravity != -1 && gravity != 0 && layoutParam != null) {
            layoutParam.gravity = gravity
        }
        // Full screen sets both dimensions to MATCH_PARENT; otherwise the height wraps content and
        // the width comes from getDialogWidth, which is MATCH_PARENT by default.
        if (isFullScreen()) {
            layoutParam?.height = WindowManager.LayoutParams.MATCH_PARENT
            layoutParam?.width = WindowManager.LayoutParams.MATCH_PARENT
        } else {
            layoutParam?.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParam?.width = getDialogWidth()
        }
        val windowAnimation = getWindowAnimations()
        if (windowAnimation != 0 && windowAnimation != -1) {
            dialog?.window?.setWindowAnimations(windowAnimation)
            layoutParam?.windowAnimations = windowAnimation
        }
        // Assigning the attributes back to the window is what applies the gravity, size and
        // animation changes.
        dialog?.window!!.attributes = layoutParam
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        captcha?.let {
            Captcha.getInstance().destroy()
        }
        // Detaches the keyboard listener from the host activity's window.
        val inset = KeyboardUtils(requireActivity())
        inset.detachKeyboardListener(activity?.window!!)
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is emptied together with the view so stale View references are not kept.
        clearViewCache()
    }

    open fun needsKeyboardListener(): Boolean {
        return true
    }

    /**
     * Does nothing when needsKeyboardListener returns false.
     */
    fun listenKeyboardInset() {
        if (!needsKeyboardListener()) {
            return
        }

        val inset = KeyboardUtils(requireActivity())
        inset.attachKeyboardListener(requireActivity(), object : KeyboardUtils.KeyboardHeightListener {
            override fun onHeightChanged(inset: Int) {
                // An inset of 300 gives 300 px of bottom padding so content stays above the
                // keyboard; an inset of 8 resets the padding to 0.
                if (inset > INSET_THRESHOLD) {
                    dialog?.window?.decorView?.setPadding(0, 0, 0, inset)
                } else {
                    dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
                }
            }
        })
    }

    /**
     * No method shown here adds entries; it is only cleared, by clearViewCache.
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Must run before captcha is used. A non-empty validate token is posted to messageHandler with
     * what 0; an empty one only shows a failure toast.
     */
    open fun initCaptcha() {
        captchaListener = object : CaptchaListener {
            override fun onReady() {}
            override fun onClose(closeType: Captcha.CloseType) {}
            override fun onError(code: Int, message: String) {}
            override fun onValidate(result: String, validate: String, message: String) {
                if (!TextUtils.isEmpty(validate)) {
                    val msg = Message()
                    msg.what = 0
                    msg.obj = validate
                    messageHandler.sendMessage(msg)
                } else {
                    ToastUtils.show(activity, "验证失败")
                }
            }
        }
        val captchaConfig = CaptchaConfiguration.Builder()
            .captchaId(LinkConfig.CAPTCHA_ID)
            .listener(captchaListener)
            .languageType(CaptchaConfiguration.LangType.LANG_ZH_CN)
            .debug(true)
            .position(-1, -1, 0, 0)
            .backgroundDimAmount(0.5f)
            .build(activity)
        // The SDK instance keeps this configuration, including the listener above.
        captcha = Captcha.getInstance().init(captchaConfig)
    }

    // Hands the captcha validation result over to the main thread
    private val messageHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The cast holds because onValidate is the only sender and always puts a String in
            // obj.
            handleValidateResult(msg.obj as String)
        }
    }

    /**
     * No-op by default; subclasses override it to act on the captcha token on the main thread.
     */
    open fun handleValidateResult(validate: String) {

    }

    var loginListener: DialogCallback = object : DialogCallback {
        override fun showLoading() {
        }

        override fun refreshPage() {
            this@BaseLoginDialog.onLoginClick()
        }

        override fun onResult(resultCode: Int) {
            // Code 6 only dismisses; code 5 posts a LOG_IN event, refreshes the user and
            // dismisses; any other code is ignored.
            when (resultCode) {
                6 -> {
                    dismiss()
                }
                5 -> {
                    EventBus.getDefault().post(MyEvent(MyEvent.EventType.LOG_IN))
                    UserManager.getInstance().updateUser()
                    dismiss()
                }
            }
        }

        override fun onCodeSent(currentState: Boolean, subState: Boolean) {
            this@BaseLoginDialog.onStateChanged(currentState, subState)
        }

        // When the presenter holds a captchaKey, that key is returned to the activity as the "url"
        // extra with RESULT_OK and no LOG_IN event is posted; a null presenter counts as an empty
        // key.
        override fun onLoginSuccess(fullInfo: Boolean) {
            // 认证过后,直接调转到指定页面,并携带结果
            if (presenter?.captchaKey.isNullOrEmpty()) {
                if (fullInfo) {
                    // 如果资料完整,则只需要告诉调用方登录成功
                    notifyLoggedIn()
                } else {
                    // 资料不完整,切换到编辑资料页
                    presenter?.changePage(LoginPageType.EDITINFO)
                }
            } else {
                val data = Intent()
                data.putExtra("url", presenter?.captchaKey)
                activity?.setResult(AppCompatActivity.RESULT_OK, data)
                dismiss()
            }
        }
    }
        private set

    /**
     * Posts LOG_IN, attaching captchaKey as event data when non-empty, then refreshes the user and
     * dismisses. onLoginSuccess calls it only when the key is empty, so on that path the data
     * stays unset.
     */
    fun notifyLoggedIn() {
        val url = presenter?.captchaKey
        val event = MyEvent()
        event.type = MyEvent.EventType.LOG_IN
        if (!TextUtils.isEmpty(url)) {
            event.data = url
        }
        EventBus.getDefault().post(event)
        UserManager.getInstance().updateUser()
        dismiss()
    }

    /**
     * Both branches show the message through ToastUtils.showActivityMessage on the host activity.
     */
    open fun showMessage(success: Boolean, message: String?) {
        if (success) {
            ToastUtils.showActivityMessage(activity, message)
        } else {
            ToastUtils.showActivityMessage(activity, message)
        }
    }
}
