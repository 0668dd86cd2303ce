/*
 * Drives the login and account screens: it tracks the visible login page, sends logins,
 * verification codes, password and profile changes, and handles avatar cropping and upload. All
 * requests go through one UserApi, whose callback dispatches on the request code. Calls must come
 * in order: sendCode stores the phone and code type that verifySignUpCode, verifyCaptchaCode and
 * the LOGIN_YZM_2 login use, and codeTypeValue throws on !! until sendCode has run. Likewise
 * buildCropIntent must set cropFile before applyCroppedAvatar reads it. A code 4 login without
 * user info starts a code 600 fetch, and the view hears of the login only when that fetch
 * succeeds.
 */
package com.belvinia.evnenia.mvp.presenter

import app.analytics.EventLogger
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider
import app.config.StoragePaths
import app.tracker.EventQueue
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.EvneNiaApp
import com.belvinia.evnenia.api.ApiResponse
import com.belvinia.evnenia.api.PushApi
import com.belvinia.evnenia.api.ResultCallback
import com.belvinia.evnenia.api.UserApi
import com.belvinia.evnenia.entity.User
import com.belvinia.evnenia.util.ActivityImageLoader
import com.belvinia.evnenia.util.ImageUtil
import com.belvinia.evnenia.util.StringUtils
import com.belvinia.evnenia.util.manager.ToastUtils
import java.io.File
import java.io.FileNotFoundException
import callback.DialogCallback

class LoginPresenter(context: Context, private val loginView: DialogCallback) : AccountPresenter(context) {
    /**
     * Uploads the push registration id after each successful login (codes 600 and 9).
     */
    private val pushApi: PushApi
    private val loginApi: UserApi
    private val imageLoader = ActivityImageLoader(context as Activity)
    var captchaKey: String? = null
    /**
     * Written only by changePage, so the page switches made by switchPage leave it unchanged.
     */
    var previousPage: LoginPageType? = null
        private set
    var pageType: LoginPageType
    var isRegComplete: Boolean = false
    /**
     * Set to false after the first successful avatar upload whose image url is not blank, so only
     * that upload shows the complete-data toast.
     */
    var isFirstLogin: Boolean = true
        private set

    /**
     * Holds "voice" for voice codes; any other value selects the SMS path.
     */
    private var codeType: String = ""
    /**
     * Stays null until sendCode runs.
     */
    private var codeTypeValue: Int? = null
    /**
     * Set by sendCode only when it is given a non-empty number.
     */
    private var phone: String = ""

    private var avatarPath: String = ""
    /**
     * The crop output file: set by buildCropIntent, then read by applyCroppedAvatar and
     * deleteCropFile.
     */
    private var cropFile: File? = null

    private val loginApiCallback = object : ResultCallback {

        override fun onReturnSucceedResult(code: Int, apiResult: ApiResponse?) {
            when (code) {
                // Password login success. isRegComplete is read from "complateReg" only when user
                // info is missing and a code 600 fetch is started. When user info is present, this
                // branch does nothing more and the view is not notified here.
                4 -> {
                    EventLogger.setLoggedIn(true)
                    // The login response may come without user info; it is then fetched separately
                    if (apiResult?.getSerializable("userInfo") == null) {
                        loginApi.fetchUserInfo(600, true)
                        isRegComplete = apiResult!!.getBoolean("complateReg")
                    }
                }

                // Second step of a code 4 login. It uses the isRegComplete stored by the code 4
                // branch.
                600 -> {
                    EventQueue.getInstance().refreshHeader()
                    pushApi.uploadRegId(PushApi.getRegId())
                    ToastUtils.showCachedToast(context, R.string.login_success)
                    loginView?.onLoginSuccess(isRegComplete)
                }
                // Responses to sending a code (1 voice, 2 SMS). On the LOGIN_YZM page they move to
                // LOGIN_YZM_2 through changePage, which also records previousPage. On any other
                // page the view is told whether the code went by voice.
                1,
                2 -> {
                    val authType = apiResult!!.getString("info")
                    if (authType?.length!! > 0) {
                        ToastUtils.showCachedMessage(context, authType)
                    }
                    if (pageType === LoginPageType.LOGIN_YZM) {
                        changePage(LoginPageType.LOGIN_YZM_2)
                    } else {
                        if (apiResult.getString("authType").equals("voice")) {
                            loginView?.onCodeSent(true, true)
                        } else {
                            loginView?.onCodeSent(true, false)
                        }

                    }
                }
                9 -> {
                    EventLogger.setLoggedIn(true)
                    val user = apiResult?.getSerializable("userInfo") as User
                    // A complateReg of 0 means the profile is still to be filled in.
                    isRegComplete = user.complateReg != 0
                    ToastUtils.showCachedToast(context, R.string.login_success)
                    pushApi.uploadRegId(PushApi.getRegId())
                    loginView?.onLoginSuccess(isRegComplete)
                }

                // Both codes end in onResult even on success; with no "info" text the toast falls
                // back to update_passwd_success.
                6,
                8 -> {
                    val msg = apiResult?.getString("info")
                    ToastUtils.showCachedMessage(context, if (TextUtils.isEmpty(msg)) context.getString(R.string.update_passwd_success) else msg)
                    loginView?.onResult(code)
                }
                // Avatar upload result. The toasts appear only for a non-blank image url, but
                // setUser and onResult run in every case.
                701 -> {
                    val user = apiResult?.getSerializable("userInfo") as User
                    val imageUrl = user.img_url
                    if (StringUtils.isNotBlank(imageUrl)) {
                        user.img_url = imageUrl
                        if (isFirstLogin) {
                            ToastUtils.showCachedToast(EvneNiaApp.appContext, R.string.complete_data_since_first_login)
                            isFirstLogin = false
                        } else {
                            ToastUtils.showCachedToast(EvneNiaApp.appContext, R.string.change_avatar_success)
                        }
                    }
                    setUser(user)
                    loginView?.onResult(code)
                }
                // Success for the code 5 profile update sent by updateProfile.
                5 -> {
                    ToastUtils.showCachedToast(context, R.string.update_successful)
                    loginView?.onResult(5)
                }
            }
        }


        override fun onReturnFailResult(code: Int, apiResult: ApiResponse?) {
            apiResult!!.total
            when (code) {
                // Failed logins reset the logged-in flag. The toast shows the server message, or
                // network_exception when that message is blank.
                4,
                9 -> {
                    EventLogger.setLoggedIn(false)
                    if (StringUtils.isNotBlank(apiResult.message)) {
                        ToastUtils.showActivityMessage(null, apiResult.message)
                    } else {
                        ToastUtils.showCachedToast(context, R.string.network_exception)
                    }
                }
                701 -> if (StringUtils.isNotBlank(apiResult.message)) {
                    ToastUtils.showCachedMessage(context, apiResult.message)
                }
                // A failed code 600 fetch shows nothing, and the view gets no onLoginSuccess for
                // that login.
                600 -> {
                }
                else -> if (StringUtils.isNotBlank(apiResult.message)) {
                    ToastUtils.showCachedMessage(context, apiResult.message)
                }
            }
        }
    }

    init {
        pushApi = PushApi(context)
        loginApi = UserApi(context)
        // Every login flow starts on the code-login page.
        pageType = LoginPageType.LOGIN_YZM

        loginApi.setListener(loginApiCallback)
    }

    fun getVoiceCode(): Boolean {
        return codeType.equals("voice")
    }
    fun getUserPhone(): String? {
        // Returns null when no user is stored.
        val user = preferences.loadCurrentUser
        if (user != null)
            return user.phone
        else
            return null
    }
    fun verifySignUpCode(validate: String) {
        EventLogger.logEvent("signUpCode", if (codeType.equals("voice")) "语音" else "短信")
        // The voice path uses code 1 and the SMS path code 2. Both reach the same success branch,
        // and both throw if sendCode has not set codeTypeValue.
        if (codeType.equals("voice")) {
            loginApi.sendVoiceCode(1, phone, codeTypeValue!!, validate)
        } else {
            loginApi.sendMsgCode(2, phone, codeTypeValue!!, validate)
        }
    }

    fun verifyCaptchaCode(validate: String, captchaKey: String) {
        EventLogger.logEvent("signUpCode", "短信")
        // Always takes the SMS path. It uses the captchaKey parameter, not the captchaKey field.
        loginApi.sendMsgCodeWithCaptcha(2, phone, codeTypeValue!!, validate, captchaKey)
    }

    fun applyCroppedAvatar(imgAvatar: AppCompatImageView, data: Intent?) {
        var bitmap: Bitmap? = null

        // The crop intent asks for return-data, so the bitmap in the "data" extra is used first
        // and decoding cropFile is the fallback.
        if (data != null) {
            bitmap = data.getParcelableExtra<Bitmap>("data")
        }
        if (bitmap == null) {
            try {
                bitmap = context.contentResolver.openInputStream(Uri.fromFile(cropFile))?.use { BitmapFactory.decodeStream(it) }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }

        }
        if (bitmap != null) {
            // A Handler made with no arguments binds to the calling thread's Looper, so this call
            // needs a thread with a Looper. The preview is set 100 ms later.
            Handler().postDelayed({ imgAvatar.setImageBitmap(bitmap) }, 100)
        }

        loginView?.showLoading()
        // The upload always compresses cropFile, whichever bitmap was shown. The result goes to
        // the code 701 branch.
        ImageUtil.compressImage(context, cropFile!!.absolutePath, object : ImageUtil.CompressCallback {
            override fun onCompressed(outputFile: File) {
                loginApi.uploadAvatar(701, outputFile.absolutePath)
            }
        })
    }

    fun updateProfile(nickName: String, sign: String?, proveName: String, cityName: String, sex: Boolean) {
        // Each field is written through loadCurrentUser, and then loadCurrentUser is sent with
        // code 5.
        preferences.loadCurrentUser?.nick = nickName
        preferences.loadCurrentUser?.sign = sign
        preferences.loadCurrentUser?.proveName = proveName
        preferences.loadCurrentUser?.cityName = cityName
        preferences.loadCurrentUser?.sex = sex
        loginApi.updateProfile(5, preferences.loadCurrentUser)
    }

    fun switchPage(pageName: Int) {
        // From LOGIN_YZM, 0 selects LOGIN_NAME and any other value LOGIN_PWD; both lead back to
        // LOGIN_YZM. On any other page pageType stays as it is, but refreshPage still runs.
        if (pageType === LoginPageType.LOGIN_YZM) {
            if (pageName == 0) {
                pageType = LoginPageType.LOGIN_NAME
            } else {
                pageType = LoginPageType.LOGIN_PWD
            }
        } else if (pageType === LoginPageType.LOGIN_NAME) {
            pageType = LoginPageType.LOGIN_YZM
        } else if (pageType === LoginPageType.LOGIN_PWD) {
            pageType = LoginPageType.LOGIN_YZM
        }
        loginView?.refreshPage()
    }

    fun changePage(nextPage: LoginPageType) {
        previousPage = pageType
        pageType = nextPage
        loginView?.refreshPage()
    }

    fun login(pageName: String?, password: String?, smsCode: String?) {
        // The last argument of xAuthLogin is 1 on the name page and 2 on the password page; both
        // use code 4. LOGIN_YZM_2 logs in with the phone stored by sendCode. On LOGIN_YZM nothing
        // is sent.
        if (pageType === LoginPageType.LOGIN_NAME) {
            loginApi.xAuthLogin(4, pageName, password, 1)
        } else if (pageType === LoginPageType.LOGIN_PWD) {
            loginApi.xAuthLogin(4, pageName, password, 2)
        } else if (pageType === LoginPageType.LOGIN_YZM_2) {
            loginApi.loginByPhoneCode(9, phone, smsCode)
        }
    }

    fun deleteCropFile() {
        if (cropFile != null && cropFile!!.exists()) {
            cropFile!!.delete()
        }
    }

    fun sendCode(phone: String, codeType: String, sendType: SendCodeToPhoneType) {
        // The code type is stored before the empty check, so an empty phone updates the type but
        // keeps the earlier number. No request is sent from here.
        this.codeType = codeType
        codeTypeValue = sendType.type
        if (phone.length == 0) {
            return
        }
        this.phone = phone
    }

    fun changePassword(oldPwd: String, newPwd: String) {
        // Code 8 and the code 6 call below share one success branch, which shows the server "info"
        // text and calls onResult.
        loginApi.changePassword(8, preferences?.username, oldPwd, newPwd)
    }

    fun bindPhone(phone: String?, smsCode: String?, newPwd: String?) {
        loginApi.resetPassword(6, phone, smsCode, newPwd)
    }

    fun buildCropIntent(data: Intent): Intent? {
        // Only the first selected path is used. A missing or empty list, or a file that does not
        // exist, returns null and leaves cropFile unchanged.
        val path = data.getStringArrayListExtra("select_result")

        val intent: Intent
        if (path != null && !path.isEmpty()) {
            avatarPath = path[0]
            var avatarFile: File? = File(avatarPath)
            if (!avatarFile!!.exists()) {
                avatarFile = null
            }
            if (avatarFile == null) {
                return null
            }

            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", avatarFile)

            // The crop output always goes to crop_avatar.jpg in the root directory. Any earlier
            // file there is deleted first.
            cropFile = File(StoragePaths.getRootDir() + "crop_avatar.jpg")
            if (cropFile != null && cropFile!!.exists()) {
                cropFile?.delete()
                cropFile = File(StoragePaths.getRootDir() + "crop_avatar.jpg")
            }

            intent = Intent("com.android.camera.action.CROP")
            intent.setDataAndType(uri, "image/*")
            intent.putExtra("crop", "true")
            // aspectX,aspectY 是裁剪框宽高的比例
            intent.putExtra("aspectX", 1)
            intent.putExtra("aspectY", 1)
            // outputX,outputY 是裁剪后的输出图片的尺寸大小
            intent.putExtra("outputX", 300)
            intent.putExtra("outputY", 300)
            val output = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", cropFile!!)
            intent.putExtra("output", output)
            // The flags cover the data uri and the clip, not extras, so the output uri goes in the clip too.
            intent.clipData = ClipData.newRawUri("output", output)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            // Asks for the cropped bitmap in the result as well, which applyCroppedAvatar checks
            // before reading cropFile.
            intent.putExtra("return-data", true)
            return intent
        } else {
            return null
        }
    }
}
