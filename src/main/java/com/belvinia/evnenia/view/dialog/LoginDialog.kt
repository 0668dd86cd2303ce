/*
 * Runs a bottom-sheet login dialog that stacks account, code, profile-edit and password-recovery
 * sub-views in one container. Which of them shows is decided by LoginPresenter's pageType: the
 * presenter calls back through pageListener, and refreshPage re-runs updatePageLayout. User
 * actions from every sub-view arrive through loginListener and are forwarded to the presenter.
 * Moving between login modes plays a two-stage 3D flip of the container, and each flip asks the
 * presenter to switch pages as it starts. Activity results for the album, crop and area pickers
 * are routed back to the presenter or the matching sub-view.
 */
package com.belvinia.evnenia.view.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.R as MaterialR
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.PhoneAreaCodeActivity
import com.belvinia.evnenia.entity.PhoneArea
import com.belvinia.evnenia.mvp.presenter.LoginPageType
import com.belvinia.evnenia.mvp.presenter.LoginPresenter
import com.belvinia.evnenia.mvp.presenter.SendCodeToPhoneType
import com.belvinia.evnenia.util.AnalyticsUtils
import com.belvinia.evnenia.util.CTCaptcha
import com.belvinia.evnenia.util.manager.BrowseSettings
import com.belvinia.evnenia.util.manager.MyEvent
import com.belvinia.evnenia.util.manager.ToastUtils
import com.belvinia.evnenia.view.view.EditInfoView
import com.belvinia.evnenia.view.view.ForgetPasswordView
import com.belvinia.evnenia.view.view.LoginByAccountView
import com.belvinia.evnenia.view.view.LoginByYzmView
import app.permission.ImagePicker
import callback.DialogCallback
import com.belvinia.evnenia.util.Rotate3dAnimation
import listener.ActionListener
import org.greenrobot.eventbus.EventBus

class LoginDialog: BaseDialog() {
    companion object {
        @JvmStatic
        fun newInstance(context: Context): LoginDialog {
            val dialog = LoginDialog()
            dialog.showDialog(context as AppCompatActivity)
            return dialog
        }
    }

    /**
     * Stays null until onViewCreated, so every presenter?. call made before then does nothing.
     */
    var presenter: LoginPresenter? = null

    private var switchButton: AppCompatTextView? = null
    private var closeButton: AppCompatTextView? = null
    /**
     * The view that the flip animations rotate; it is looked up with the Material library's id,
     * not the app's.
     */
    var container: ConstraintLayout? = null
    private var editInfoView: EditInfoView? = null
    private var accountView: LoginByAccountView? = null
    private var yzmView: LoginByYzmView? = null
    private var forgetPasswordView: ForgetPasswordView? = null

    override fun isKeyboardAdjustEnabled(): Boolean {
        return true
    }

    override fun getAnimationStyle(): Int {
        return R.style.SlideAnimation
    }

    override fun isCancelableOnTouch(): Boolean {
        return true
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun getWindowWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getLayoutId(): Int {
        return R.layout.dlg_login_and_register
    }

    /**
     * The presenter must exist before updatePageLayout runs, since the layout is chosen from
     * presenter.pageType; pageListener is a property initializer, so it is ready by now.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val message = getString(R.string.LoginIn)
        // Paired with setStatusBarStyle(false, ...) in onDestroy under the same page name, so
        // analytics records a start and an end for the dialog.
        this.setStatusBarStyle(true, message)

        presenter = LoginPresenter(this.activity as Context, pageListener)
        container = view.findViewById(MaterialR.id.container)
        switchButton = view.findViewById(R.id.switch_button)
        closeButton = view.findViewById(R.id.close_button)
        switchButton?.setOnClickListener(this)
        closeButton?.setOnClickListener(this)
        accountView = view.findViewById(R.id.account_layout)
        accountView?.setLoginAndRegListener(loginListener)
        yzmView = view.findViewById(R.id.yzm_layout)
        yzmView?.setLoginAndRegListener(loginListener)
        editInfoView = view.findViewById(R.id.edit_info_layout)
        editInfoView?.setLoginAndRegListener(loginListener)
        forgetPasswordView = view.findViewById(R.id.forget_password_layout)
        forgetPasswordView?.setLoginAndRegListener(loginListener)

        this.updatePageLayout()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any crop output the presenter left behind before the analytics page end is
        // reported.
        presenter?.deleteCropFile()
        val message = getString(R.string.LoginIn)
        this.setStatusBarStyle(false, message)
    }

    /**
     * On a login page the switch button flips the card with pageIndex 0. On LOGIN_YZM_2 it goes
     * back to LOGIN_YZM, and on FIND_PASSWORD it returns to the page recorded as previous. On
     * EDITINFO the close button reads "Done" and completes the login, while on any other page it
     * only dismisses.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        val id = v?.id

        if (id == R.id.switch_button) {
            if (presenter?.pageType == LoginPageType.LOGIN_YZM || presenter?.pageType == LoginPageType.LOGIN_NAME || presenter?.pageType == LoginPageType.LOGIN_PWD) {
                pageIndex = 0
                this.flipCard()
            } else if (presenter?.pageType == LoginPageType.LOGIN_YZM_2) {
                presenter?.changePage(LoginPageType.LOGIN_YZM)
            } else if (presenter?.pageType == LoginPageType.FIND_PASSWORD) {
                // previousPage must be non-null here; the double !! throws otherwise.
                presenter?.changePage(presenter!!.previousPage!!)
            }
        } else if (id == R.id.close_button) {
            if (presenter?.pageType == LoginPageType.EDITINFO) {
                this.notifyLoggedIn()
            } else {
                dismiss()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results fall through unhandled; the three request codes declared
        // below tell the cases apart.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_OPEN_ALBUM -> {
                    if (data != null) {
                        //通过Activity的onActivityResult（）传递intent给Crop
                        var intent = presenter?.buildCropIntent(data)
                        if (intent != null) {
                            startActivityForResult(intent, REQUEST_CODE_CROP_COMPLETE)
                        }
                    }
                }
                REQUEST_CODE_CROP_COMPLETE -> {
                    // The cropped image is applied to the avatar view inside editInfoView, which
                    // must be inflated at this point or the !! throws.
                    presenter?.applyCroppedAvatar(editInfoView!!.findViewById<AppCompatImageView>(R.id.avatar)!!, data)
                }
                REQUEST_CODE_CHOOSE_CITY -> {
                    // The "area" extra must be present. Its code goes to the account view on
                    // LOGIN_YZM or LOGIN_PWD and to the recovery view on FIND_PASSWORD; on other
                    // pages it is dropped.
                    val area: PhoneArea = data!!.getSerializableExtra("area") as PhoneArea
                    if (presenter?.pageType == LoginPageType.LOGIN_YZM || presenter?.pageType == LoginPageType.LOGIN_PWD) {
                        accountView?.setAreaCode(area.code!!)
                    } else if (presenter?.pageType == LoginPageType.FIND_PASSWORD) {
                        forgetPasswordView?.setAreaCode(area.code!!)
                    }
                }
            }
        }
    }

    /**
     * Keyboards on all four sub-views are hidden before the window goes away, whichever path led
     * to the dismissal.
     */
    override fun dismiss() {
        clearAllViews()
        super.dismiss()
    }

    /**
     * Despite its name, this only reports an analytics page start or end; requireActivity throws
     * if the dialog is no longer attached.
     */
    fun setStatusBarStyle(isStart: Boolean, name: String) {
        if (isStart) {
            AnalyticsUtils.onPageStart(this.requireActivity(), name)
        } else {
            AnalyticsUtils.onPageEnd(this.requireActivity(), name)
        }
    }

    /**
     * Distinct request codes, so that onActivityResult can tell the album, crop and area results
     * apart.
     */
    private val REQUEST_CODE_OPEN_ALBUM = 2001
    private val REQUEST_CODE_CROP_COMPLETE = 2002
    private val REQUEST_CODE_CHOOSE_CITY = 2003

    /**
     * Passed to presenter.switchPage when a flip starts: the switch button sets 0 and the
     * sub-views' switchPage sets 1.
     */
    private var pageIndex = 0

    /**
     * Recomputed from the container's centre on every flipCard call. The first-half animations
     * keep the values from the first flip, but the second halves read the current values.
     */
    private var pivotX = 0
    private var pivotY = 0
    /**
     * Each half of a flip lasts 200 ms, so a full flip takes about 400 ms.
     */
    private var cameraDepth = 700f
    private var animationDuration: Long = 200
    private var flipOutAnimation: Rotate3dAnimation? = null
    private var flipInAnimation: Rotate3dAnimation? = null
    /**
     * Toggled on each accepted flip. While false, flipIn runs (360→270, then 90→0); while true,
     * flipOut runs (0→90, then 270→360), so successive flips alternate direction.
     */
    private var showingBack = false

    /**
     * Both first-half animations are built lazily together on the first flip, so the container
     * must already be laid out for its size to give a real pivot.
     */
    private fun flipCard() {
        pivotX = container!!.width / 2
        pivotY = container!!.height / 2
        if (this.flipOutAnimation == null) {
            this.buildFlipOutAnimation()
            this.buildFlipInAnimation()
        }
        val flipOut = this.flipOutAnimation!!
        val flipIn = this.flipInAnimation!!
        // ignore the request while a flip is still running
        if (flipOut.hasStarted() && !flipOut.hasEnded() || flipIn.hasStarted() && !flipIn.hasEnded()) {
            return
        }
        if (showingBack) {
            container!!.startAnimation(flipOut)
        } else {
            container!!.startAnimation(flipIn)
        }
        showingBack = !showingBack
    }

    /**
     * Runs on the main thread and treats msg.obj as the validation string; any other object type
     * makes the cast throw.
     */
    private val messageHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            this@LoginDialog.handleValidate(msg.obj as String)
        }
    }

    /**
     * The first half turns 0→90° with acceleration, and fillAfter holds the card at 90° until the
     * second half starts. The presenter's page switch is requested when this half starts, not at
     * its end. On end, a fresh 270→360° decelerating animation brings the card face-on again.
     */
    private fun buildFlipOutAnimation() {
        val animation = Rotate3dAnimation(0f, 90f, pivotX.toFloat(), pivotY.toFloat(), cameraDepth, true)
        this.flipOutAnimation = animation
        animation.setDuration(animationDuration)
        animation.setFillAfter(true)
        animation.setInterpolator(AccelerateInterpolator())
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                presenter?.switchPage(pageIndex)
            }

            override fun onAnimationEnd(animation: Animation) {
                val rotateAnim = Rotate3dAnimation(270f, 360f, pivotX.toFloat(), pivotY.toFloat(), cameraDepth, false)
                rotateAnim.setDuration(animationDuration)
                rotateAnim.setFillAfter(true)
                rotateAnim.setInterpolator(DecelerateInterpolator())
                container!!.startAnimation(rotateAnim)
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }

    /**
     * Mirror of the flip-out pair in the opposite direction: 360→270° accelerating, then a fresh
     * 90→0° decelerating half. The page switch is again requested at the start.
     */
    private fun buildFlipInAnimation() {
        val flipInAnimation = Rotate3dAnimation(360f, 270f, pivotX.toFloat(), pivotY.toFloat(), cameraDepth, true)
        this.flipInAnimation = flipInAnimation
        flipInAnimation.setDuration(animationDuration)
        flipInAnimation.setFillAfter(true)
        flipInAnimation.setInterpolator(AccelerateInterpolator())
        flipInAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                presenter?.switchPage(pageIndex)
            }

            override fun onAnimationEnd(animation: Animation?) {
                val rotateAnim = Rotate3dAnimation(90f, 0f, pivotX.toFloat(), pivotY.toFloat(), cameraDepth, false)
                rotateAnim.setDuration(animationDuration)
                rotateAnim.setFillAfter(true)
                rotateAnim.setInterpolator(DecelerateInterpolator())
                container!!.startAnimation(rotateAnim)
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }

    /**
     * When the presenter reports a voice code, a toast is shown and verification waits 4000 ms;
     * otherwise it runs at once. Either way the input views are reset right after
     * verifySignUpCode. Handler() uses the calling thread's looper.
     */
    fun handleValidate(validate: String) {
        if (presenter!!.getVoiceCode()) {
            ToastUtils.showActivityMessage(this.activity, getString(R.string.Voicecodetips));
            val handler = Handler()
            handler.postDelayed({
                presenter?.verifySignUpCode(validate)
                resetInputViews()
            }, 4000)
        } else {
            presenter?.verifySignUpCode(validate)
            resetInputViews()
        }
    }

    /**
     * Presenter callbacks: state 5 posts a LOG_IN event, refreshes the link list and dismisses;
     * state 6 only dismisses; any other state is ignored.
     */
    private val pageListener: DialogCallback = object : DialogCallback {
        override fun onResult(state: Int) {
            if (state == 5) {
                EventBus.getDefault().post(MyEvent(MyEvent.EventType.LOG_IN))
                BrowseSettings.getInstance().requestRefreshLinkList()
                dismiss()
            } else if (state == 6) {
                dismiss()
            }
        }

        override fun refreshPage() {
            updatePageLayout()
        }

        override fun showLoading() {

        }

        override fun onLoginSuccess(flag: Boolean) {
            // When a captcha key is set, the key is returned to the host activity as the "url"
            // extra and the dialog closes without posting a LOG_IN event. Otherwise flag true
            // finishes the login, and false moves on to profile editing.
            if (!presenter?.captchaKey.isNullOrEmpty()) {
                val intent = Intent()
                intent.putExtra("url", presenter?.captchaKey)
                activity?.setResult(Activity.RESULT_OK, intent)
                dismiss()
                return
            }
            if (flag) {
                notifyLoggedIn()
            } else {
                presenter?.changePage(LoginPageType.EDITINFO)
            }
        }

        override fun onCodeSent(isSuccess: Boolean, isVoice: Boolean) {
            this@LoginDialog.onSendCodeResult(isSuccess, isVoice)
        }
    }

    /**
     * One listener shared by all four sub-views, which report their actions through it.
     */
    private val loginListener: ActionListener = object : ActionListener {
        // The page type is ignored; every new-password submission goes to bindPhone.
        override fun submitNewPassword(type: LoginPageType?, phone: String, yzm: String, password: String) {
            presenter?.bindPhone(phone, yzm, password)
        }

        override fun onSwitchArea(pageType: LoginPageType) {
            val intent = Intent(this@LoginDialog.activity, PhoneAreaCodeActivity::class.java)
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_CITY)
        }

        override fun login(pageType: LoginPageType, mobile: String?, password: String?, code: String?) {
            // All three values must be non-null whatever the login mode, or the !! throws before
            // the presenter is reached.
            presenter?.login(mobile!!, password!! , code!!)
        }

        override fun switchToYzm() {
            presenter?.changePage(LoginPageType.FIND_PASSWORD)
        }

        override fun sendCode(pageType: LoginPageType, phone: String, area: String, yzmType: String, type: SendCodeToPhoneType) {
            // The area code is prefixed directly to the phone number, e.g. area "86" and phone
            // "1380000" become "861380000". The code request is sent before the captcha is shown.
            presenter?.sendCode(area + phone, yzmType, type)
            CTCaptcha(context!!).apply {
                setCallback(object : CTCaptcha.CaptchaCallback {
                    override fun onVerified(captchaKey: String, captchaPoint: String) {
                        // The point is passed first and the key second, the reverse of the
                        // callback's parameter order. Cancelling the captcha does nothing.
                        presenter?.verifyCaptchaCode(captchaPoint, captchaKey)
                        resetInputViews()
                    }

                    override fun onCancelled() {

                    }
                })
            }.show()
        }

        // The page type is ignored; a flip requested from a sub-view always uses pageIndex 1.
        override fun switchPage(pageType: LoginPageType) {
            pageIndex = 1
            flipCard()
        }

        override fun onPickAvatar() {
            // This fragment is passed as the result target, so the pick arrives in
            // onActivityResult under REQUEST_CODE_OPEN_ALBUM.
            ImagePicker.create().showCamera(true).single(true).start(this@LoginDialog.activity, this@LoginDialog, REQUEST_CODE_OPEN_ALBUM)
        }

        override fun onSubmit(nick: String, sex: String?, prove: String, city: String, nsfw: Boolean) {
            presenter?.updateProfile(nick, sex, prove, city, nsfw)
        }
    }

    /**
     * Only LOGIN_YZM_2 and FIND_PASSWORD have input views to clear; on any other page nothing is
     * reset.
     */
    private fun resetInputViews() {
        when (presenter?.pageType) {
            LoginPageType.LOGIN_YZM_2 -> {
                yzmView?.onReset()
            }
            LoginPageType.FIND_PASSWORD -> {
                forgetPasswordView?.onReset()
            }
            else -> {}
        }
    }

    fun onSendCodeResult(isSuccess: Boolean, isVoice: Boolean) {
        // Only a successful first send from LOGIN_YZM moves on to LOGIN_YZM_2.
        if (presenter?.pageType == LoginPageType.LOGIN_YZM && isSuccess) {
            presenter?.changePage(LoginPageType.LOGIN_YZM_2)
            yzmView?.startCountDown(isVoice)
        } else if (presenter?.pageType == LoginPageType.LOGIN_YZM_2) {
            yzmView?.startCountDown(isVoice)
        } else if (presenter?.pageType == LoginPageType.FIND_PASSWORD) {
            // The recovery view always gets a non-voice countdown, whatever isVoice reports.
            forgetPasswordView?.startCountdown(false)
        }
    }

    fun clearAllViews() {
        yzmView?.hideKeyboard()
        accountView?.hideKeyboard()
        editInfoView?.hideKeyboard()
        forgetPasswordView?.hideKeyboard()
    }

    /**
     * Unlike the state-5 path, this attaches the captcha key as event data when one is set, then
     * refreshes the link list and dismisses.
     */
    fun notifyLoggedIn() {
        val key = presenter?.captchaKey
        val event = MyEvent()
        event.type = MyEvent.EventType.LOG_IN
        if (!key.isNullOrEmpty()) {
            event.data = key
        }
        EventBus.getDefault().post(event)
        BrowseSettings.getInstance().requestRefreshLinkList()
        dismiss()
    }

    /**
     * Each page shows its sub-view and hides the others. The switch button shows the other login
     * mode's label or a back icon. LOGIN_YZM_2 changes the layout only when it was reached from
     * LOGIN_YZM, and EDITINFO hides the switch button and turns the close button into "Done".
     */
    fun updatePageLayout() {
        when (presenter?.pageType) {
            LoginPageType.LOGIN_YZM -> {
                accountView?.switchPage(presenter?.pageType!!)
                switchButton?.text = getString(R.string.AccountLogin)
                accountView?.visibility = View.VISIBLE
                forgetPasswordView?.visibility = View.GONE
                yzmView?.visibility = View.GONE
                switchButton?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            LoginPageType.LOGIN_YZM_2 -> {
                if (presenter?.previousPage == LoginPageType.LOGIN_YZM) {
                    // The countdown starts here without voice, separately from the one started in
                    // onSendCodeResult.
                    yzmView?.startCountDown(false)
                    yzmView?.visibility = View.VISIBLE
                    accountView?.visibility = View.GONE
                    forgetPasswordView?.visibility = View.GONE
                    switchButton?.text = ""
                    switchButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0)
                }
            }
            LoginPageType.LOGIN_NAME, LoginPageType.LOGIN_PWD -> {
                forgetPasswordView?.visibility = View.GONE
                yzmView?.visibility = View.GONE
                accountView?.switchPage(presenter?.pageType!!)
                accountView?.visibility = View.VISIBLE
                switchButton?.text = getString(R.string.YZMLogin)
                switchButton?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            LoginPageType.FIND_PASSWORD -> {
                switchButton?.text = ""
                switchButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0)
                forgetPasswordView?.visibility = View.VISIBLE
                accountView?.visibility = View.GONE
                yzmView?.visibility = View.GONE
            }
            LoginPageType.EDITINFO -> {
                accountView?.visibility = View.GONE
                yzmView?.visibility = View.GONE
                forgetPasswordView?.visibility = View.GONE
                editInfoView?.visibility = View.VISIBLE
                switchButton?.visibility = View.GONE
                closeButton?.visibility = View.VISIBLE
                closeButton?.text = getString(R.string.Done)
                closeButton?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            else -> {}
        }
    }

    /**
     * Setting the key makes onLoginSuccess return a result to the host activity, and makes
     * notifyLoggedIn attach the key to its event.
     */
    fun handleCaptchaVerify(backUrl: String) {
        presenter?.captchaKey = backUrl
    }
}
