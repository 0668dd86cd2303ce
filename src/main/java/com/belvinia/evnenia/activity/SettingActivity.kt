/*
 * Builds the settings screen from a SettingsPresenter and, when the screen closes, reports to the
 * caller whether media settings changed. onCreate inflates the binding, registers with EventBus,
 * creates the presenter with presenterListener and then calls bindViews, which reads the current
 * values from the presenter before it attaches listeners. On every post-resume the account rows
 * are refreshed and a version check starts. The presenter answers through presenterListener, where
 * result 2 opens the update dialog. Logout runs either from the confirm dialog or from a
 * DESTORY_ACCOUNT event, and both dialogs go through showDialog and onCreateDialog by id.
 */
package com.belvinia.evnenia.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import callback.PresenterCallback
import com.belvinia.evnenia.R
import com.belvinia.evnenia.databinding.SettingBinding
import com.belvinia.evnenia.mvp.presenter.AccountPresenter
import com.belvinia.evnenia.mvp.presenter.SettingsPresenter
import com.belvinia.evnenia.util.AnalyticsUtils
import com.belvinia.evnenia.util.DeviceInfo
import com.belvinia.evnenia.util.UiUtils
import com.belvinia.evnenia.util.manager.MyEvent
import com.belvinia.evnenia.util.manager.ToastUtils
import com.belvinia.evnenia.view.GuideImage
import com.belvinia.evnenia.view.dialog.CheckConfirmDialog
import app.config.LinkConfig
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.chat.db.UserSettings

class SettingActivity : BaseActivity() {

    /**
     * Must be set before bindViews runs, because bindViews dereferences it with !!. The
     * AccountPresenter casts elsewhere throw a ClassCastException unless this object is also an
     * AccountPresenter.
     */
    private var presenter: SettingsPresenter? = null
    private lateinit var binding: SettingBinding

    private var updateDialog: CheckConfirmDialog? = null
    private var logoutDialog: CheckConfirmDialog? = null

    /**
     * These ids are passed to showDialog and matched again in onCreateDialog, so each pair must
     * stay in step.
     */
    private val updateDialogId = 2
    private val logoutDialogId = 4
    /**
     * Result 1 hides layout5, refreshes the account rows and starts a version check. Result 2
     * opens the update dialog, and any other value is ignored.
     */
    private val presenterListener = object : PresenterCallback {
        override fun onResult(result: Int) {
            when (result) {
                1 -> {
                    binding.layout5.visibility = View.GONE
                    refreshAccountItems()
                    presenter?.checkVersion()
                }
                2 -> showDialog(updateDialogId)
            }
        }

        // Cancels the inherited loading dialog only when it exists and is showing, so a complete()
        // without a loading dialog does nothing.
        override fun complete() {
            if (loadingDialog != null && loadingDialog?.isShowing == true) {
                loadingDialog?.cancel()
            }
        }
    }

    override fun finish() {
        // 将设置是否发生改变返回给调用方
        val intent = Intent()
        // Set before super.finish() so the caller receives it. If the presenter is null, the extra
        // carries no value.
        intent.putExtra("change", presenter?.hasMediaSettingChanged())
        setResult(Activity.RESULT_OK, intent)

        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 注册EventBus事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        presenter = SettingsPresenter(this, presenterListener)
        bindViews()
    }

    /**
     * 设置更新UI中相关的Item的状态
     */
    private fun refreshAccountItems() {
        // loggedIn表示当前登录的状态
        val loggedIn = (presenter as AccountPresenter).isLoggedIn

        // 已登录
        if (loggedIn) {
            if (TextUtils.isEmpty(UserSettings.getInstanceLazy().bindPhoneNumber)) {
                binding.textItem8.setText(R.string.setting_bind_phone_no)
            } else {
                binding.textItem8.setText(R.string.setting_bind_phone_no_reset_pwd)
                binding.textItem12.setText(R.string.destory_account_hint)
            }
        } else {
            binding.layout6.visibility = View.GONE
        }
    }

    /**
     * With no thread mode given, EventBus calls this on the thread that posted the event. Event
     * types other than DESTORY_ACCOUNT are ignored.
     */
    @Subscribe
    fun onEvent(myEvent: MyEvent) {
        if (myEvent.type == MyEvent.EventType.DESTORY_ACCOUNT) {
            presenter?.logout()
        }
    }

    fun bindViews() {
        binding.titleView.leftImg.setOnClickListener { this@SettingActivity.finish() }
        binding.titleView.setTitle(R.string.setting)

        binding.layout1.setOnClickListener { this.startActivity(Intent(this@SettingActivity, BindPhoneActivity::class.java)) }

        // 重置密码
        binding.textItem4.setOnClickListener { startActivity(Intent(this@SettingActivity, ModifyPwdActivity::class.java)) }
        // 注销账号
        binding.textItem3.setOnClickListener { startActivity(Intent(this@SettingActivity, DestoryAccountActivity::class.java)) }
        // 修改字号
        binding.textItem5.setOnClickListener { startActivity(Intent(this@SettingActivity, ChangeSizeActivity::class.java)) }

        // 初始化是否自动播放图片与小视频
        binding.checkBox4.isChecked = presenter!!.isLastWatch
        // Each listener is attached after its initial isChecked assignment, so loading the stored
        // value does not call the presenter's setter back.
        binding.checkBox4.setOnCheckedChangeListener { _, isChecked -> presenter?.setAutoPlayEnabled(isChecked) }

        // 是否在4G环境下播放多媒体
        binding.checkBox5.isChecked = presenter!!.isRunMediaOn4GValue
        binding.checkBox5.setOnCheckedChangeListener { _, isChecked -> presenter?.setRunMediaOn4G(isChecked) }

        // 是否播放声音
        binding.checkBox3.isChecked = presenter!!.readMediaOn4GSetting()
        binding.checkBox3.setOnCheckedChangeListener { _, isChecked ->
            presenter?.setSoundEnabled(isChecked)
            // After the sound setting is saved, the typeface is reapplied to the whole view tree
            // under binding.root.
            UiUtils.applyTypeface(this@SettingActivity, binding.root)
        }

        // 是否播放PUSH通知
        binding.checkBox1.isChecked = presenter!!.isPlayerEnabled()
        binding.checkBox1.setOnCheckedChangeListener { _, isChecked -> presenter?.setPushEnabled(isChecked) }

        // 是否启用夜间模式
        binding.checkBox2.isChecked = presenter!!.isAutoUpdate
        binding.checkBox2.setOnCheckedChangeListener { _, isChecked -> presenter?.setNightModeEnabled(isChecked) }

        // layout4 is hidden unconditionally, so it is never shown from this screen.
        binding.layout4.visibility = View.GONE
        binding.layout2.setOnClickListener { startActivity(Intent(this,CacheClearActivity::class.java)) }

        // 推送设置
        binding.textItem9.setOnClickListener { startActivity(Intent(this@SettingActivity, PushSettingActivity::class.java)) }
        // 违规举报
        binding.textItem10.setOnClickListener {
            val intent = Intent(this, BrowserActivity::class.java)
            intent.putExtra("url", LinkConfig.REPORT_SITE_URL)
            startActivity(intent)
        }
        // 举报区域
        binding.textItem7.setOnClickListener { startActivity(Intent(this, ReportAreaActivity::class.java)) }
        // 问题反馈
        binding.textItem6.setOnClickListener { startActivity(Intent(this, FeedbackAvtivity::class.java)) }
        // 关于抽屉
        binding.textItem1.setOnClickListener { startActivity(Intent(this, AboutEvneniaActivity::class.java)) }
        // 网络诊断
        binding.layout3.setOnClickListener { startActivity(Intent(this, NetWorkTestAvtivity::class.java)) }
        // 版本更新检查
        binding.layout7.setOnClickListener { presenter?.checkUpdate() }
        binding.textItem11.text = (DeviceInfo.Instance.appVersion)

        // 注销
        binding.button.setOnClickListener { showDialog(logoutDialogId) }

        // Only an exact true shows layout5. onResult result 1 hides it again later.
        binding.layout5.visibility = if ((presenter as AccountPresenter).isLoggedIn == true)
            View.VISIBLE
        else
            View.GONE
    }

    /**
     * The framework calls this only on the first showDialog of a given id and reuses that dialog
     * afterwards. The update dialog's title and message therefore hold the presenter values from
     * that first call.
     */
    override fun onCreateDialog(id: Int): Dialog {
        // 需要注销先确认
        if (id == logoutDialogId) {
            if (logoutDialog == null) {
                // Built once and kept in the field, so later calls return the same instance.
                logoutDialog = object : CheckConfirmDialog(this) {
                    override fun onPositiveClick(dialog: CheckConfirmDialog) {
                        dialog.cancel()
                        // The toast and logout run before finish(), so finish() reports the
                        // media-change flag after logout has started.
                        ToastUtils.showCachedToast(EvneNiaApp.getAppContext(), R.string.modify_complete2)
                        presenter?.logout()
                        finish()
                    }

                    override fun onNegativeClick(dialog: CheckConfirmDialog) {
                        dialog.cancel()
                    }
                }
                logoutDialog!!.setTitle(R.string.notify)
                logoutDialog!!.setPositiveText(R.string.logout)
                logoutDialog!!.setNegativeText(R.string.cancel)
            }
            return logoutDialog!!
        }

        // 需要版本更新
        else if (id == updateDialogId) {
            updateDialog = object : CheckConfirmDialog(this) {
                override fun onPositiveClick(dialog: CheckConfirmDialog) {
                    dialog.cancel()
                    presenter?.openDownloadUrl()
                }

                override fun onNegativeClick(dialog: CheckConfirmDialog) {
                    dialog.cancel()
                }
            }
            updateDialog!!.setOwnerActivity(this)
            // The dialog cannot be dismissed with back or by touching outside it. Only its two
            // buttons close it.
            updateDialog!!.setCancelable(false)
            updateDialog!!.setTitle(presenter?.versionText)
            updateDialog!!.setMessage(presenter?.description)
            updateDialog!!.setPositiveText(R.string.download)
            updateDialog!!.setNegativeText(R.string.cancel_update)
            return updateDialog!!
        }

        return super.onCreateDialog(id)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard makes unregistering safe to attempt even when registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Runs on every return to the screen, for example after BindPhoneActivity, so the phone row
     * text and the version check are renewed each time.
     */
    override fun onPostResume() {
        refreshAccountItems()
        presenter?.checkVersion()

        super.onPostResume()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtils.Instance.onActivityResume(this)
    }

    override fun onPause() {
        super.onPause()
        AnalyticsUtils.Instance.onActivityPause(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Runs on both gaining and losing focus, since hasFocus is not checked. markAboutRead is
        // called at once, while the guide appears only after a 200 ms delay on a Handler tied to
        // the current thread's looper.
        if (presenter!!.isAboutEnabled) {
            Handler().postDelayed({ showGuideImage() }, 200)
            presenter?.markAboutRead()
        }

        super.onWindowFocusChanged(hasFocus)
    }

    private fun showGuideImage() {
        // Builds a one-element guide list anchored to textItem1 and hands it to the inherited
        // setGuideImages before showGuides displays it.
        val imageInfo = GuideImage(this, R.drawable.guide_setting_about, binding.textItem1, 0.85f)
        imageInfo.sourceXRate = 0.4894028f
        imageInfo.sourceYRate = 0.806543f
        val images = ArrayList<GuideImage>()
        images.add(imageInfo)

        setGuideImages(images)
        showGuides()
    }
}
