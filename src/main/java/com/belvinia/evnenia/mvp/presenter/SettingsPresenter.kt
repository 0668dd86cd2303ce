/*
 * Presenter for the settings screen: it reads and writes preferences through SettingApi, checks
 * for app updates, logs out and works out the cache size. One ResultCallback is registered on both
 * VersionApi and UserApi. Only request code 2, the version check, is acted on, and an update it
 * finds is kept in versionInfo for description, versionText and openDownloadUrl. The 4G media
 * value read at construction is compared with the current one by hasMediaSettingChanged. Results
 * go back to the view through onResult with a code: 2 for an available update, and 1 after logout
 * and from the cache-size pipeline.
 */
package com.belvinia.evnenia.mvp.presenter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.EvneNiaApp
import com.belvinia.evnenia.api.ApiResponse
import com.belvinia.evnenia.api.ResultCallback
import com.belvinia.evnenia.api.SettingApi
import com.belvinia.evnenia.api.UserApi
import com.belvinia.evnenia.api.VersionApi
import com.belvinia.evnenia.entity.VersionInfo
import com.belvinia.evnenia.util.manager.CacheManager
import com.belvinia.evnenia.util.manager.MyEvent
import com.belvinia.evnenia.util.manager.ToastUtils
import app.resources.getString
import app.analytics.EventLogger
import callback.PresenterCallback
import java.text.NumberFormat

class SettingsPresenter(context: Context, viewInterface: PresenterCallback) : AccountPresenter(context) {

    private var view: PresenterCallback? = viewInterface
    private val userApi: UserApi
    private val updateApi: VersionApi
    /**
     * Snapshot taken once in init; later writes through setRunMediaOn4G do not change it.
     */
    private val initialRunMedia4G: Boolean
    private val apiListener: ResultCallback = object : ResultCallback {

        override fun onReturnSucceedResult(requestCode: Int, apiResult: ApiResponse) {
            view?.complete()

            // Only the check sent by checkUpdate is handled; for any other code the view only
            // receives complete().
            if (requestCode == 2) {
                val allVersionInfo = apiResult.getList() as ArrayList<*>
                if (allVersionInfo.size <= 0) {
                    ToastUtils.showCachedToast(context, R.string.none_update)
                } else {
                    // Only the first entry of the returned list is used.
                    versionInfo = allVersionInfo[0] as VersionInfo
                    if (versionInfo?.updateType == VersionInfo.UpdateType.NO_UPDATE) {
                        ToastUtils.showCachedToast(context, R.string.none_update)
                    } else if (EvneNiaApp.isTopActivity(context as Activity)) {
                        view?.onResult(requestCode)
                    }
                }
            }
        }

        override fun onReturnFailResult(requestCode: Int, apiResult: ApiResponse) {
            view?.complete()
            // The exception toast appears only when handleRequestCode returns false for the
            // response total.
            if (requestCode == 2 && !handleRequestCode(apiResult.total)) {
                ToastUtils.showCachedToast(context, R.string.version_update_exception)
            }
        }

    }


    /**
     * Stays null until a check returns a non-empty list, and keeps that entry afterwards, even
     * when it is a NO_UPDATE entry.
     */
    private var versionInfo: VersionInfo? = null

    val isAboutEnabled: Boolean
        get() = SettingApi.needShowHelp(context, SettingApi.HelpType.ABOUNT)

    init {
        updateApi = VersionApi(context)
        updateApi.setListener(apiListener)
        userApi = UserApi(context)
        userApi.setListener(apiListener)
        initialRunMedia4G = SettingApi.isRunMediaOn4G(context)
    }

    fun setAutoPlayEnabled(value: Boolean) {
        SettingApi.setLastWatch(context, value)
    }

    fun setNightModeEnabled(value: Boolean) {
        SettingApi.setDebug(context, value)
    }

    fun setRunMediaOn4G(value: Boolean) {
        SettingApi.setRunMediaOn4G(context, value)
    }

    fun setPushEnabled(value: Boolean) {
        SettingApi.setBrowser(context, value)
    }

    fun setSoundEnabled(value: Boolean) {
        SettingApi.setFont(context, value)
    }

    fun isPlayerEnabled(): Boolean {
        return SettingApi.getBrowser(context)
    }

    override fun logout() {
        super.logout()
        EventLogger.onLogout()
        val myEvent = MyEvent()
        myEvent.type = MyEvent.EventType.LOG_OUT
        // The LOG_OUT event goes out on the default EventBus before the view receives code 1.
        org.greenrobot.eventbus.EventBus.getDefault().post(myEvent)
        view?.onResult(1)
    }

    fun markAboutRead() {
        // Writes false under the same HelpType key that isAboutEnabled reads.
        SettingApi.setNeedShowHelp(context, SettingApi.HelpType.ABOUNT, false)
    }

    fun checkUpdate() {
        updateApi.checkVersion(2)
    }

    fun hasMediaSettingChanged(): Boolean {
        // Example: false at construction, then set to true, gives true; setting it back to false
        // gives false again, so only the net change counts.
        return initialRunMedia4G != SettingApi.isRunMediaOn4G(context)
    }

    @SuppressLint("CheckResult")
    fun checkVersion() {
        io.reactivex.Observable.create<Float> { emitCacheSizeMb(it) }
                .map(formatFloat())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.isEmpty()) {
                        view?.onResult(1)
                    }
                }
    }

    private fun emitCacheSizeMb(emitter: io.reactivex.ObservableEmitter<Float>) {
        // Dividing by 1048576 bytes per megabyte turns 1572864 bytes into 1.5f.
        val f = CacheManager.getCacheSize() / 1048576f
        emitter.onNext(f)
    }

    private fun formatFloat(): Function1<Float, String> = { value: Float ->
        val format = NumberFormat.getInstance()
        format.maximumFractionDigits = 2
        format.format(value.toDouble())
    }

    val description: String
        get() = if (versionInfo == null) "" else versionInfo!!.description ?: ""

    val versionText: String
        get() = if (versionInfo == null) {
            ""
        } else getString(R.string.latest_version) + " " + versionInfo!!.version

    fun openDownloadUrl() {
        SettingApi.clearIgnoreAppUpdate(context)
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        val content_url = Uri.parse(versionInfo?.url)
        intent.data = content_url
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            // When starting the VIEW intent throws, the same intent is sent again, aimed at the
            // stock Android browser activity.
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity")
            context.startActivity(intent)
        }

    }

    val isLastWatch: Boolean
        get() {
            return SettingApi.isLastWatch(context)
        }

    val isAutoUpdate: Boolean
        get() = SettingApi.isDebug(context)

    val isRunMediaOn4GValue: Boolean
        get() = SettingApi.isRunMediaOn4G(context)


    fun readMediaOn4GSetting() = SettingApi.getFont(context)

}
