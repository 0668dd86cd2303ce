/*
 * Runs the launch screen. Once the privacy notice has been accepted, it reads any deep-link data,
 * shows a video, an image or the built-in fallback as splash media, and counts down to
 * MainActivity. Three paths lead out: the countdown running out, the skip button and a tap on the
 * media. The finished flag lets only the first of them start MainActivity. Until the notice is
 * accepted, onResume shows it and processIntent does nothing, so on first run the dialog's confirm
 * drives the launch.
 */
package com.belvinia.evnenia.activity

import io.reactivex.disposables.Disposable

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.SurfaceHolder
import android.view.View

import app.analytics.EventLogger

import com.bumptech.glide.Glide
import com.belvinia.evnenia.R
import com.belvinia.evnenia.databinding.StartupBinding
import com.belvinia.evnenia.mvp.presenter.SplashPresenter
import com.belvinia.evnenia.util.AnalyticsUtils
import com.belvinia.evnenia.util.StatusBarUtil
import com.belvinia.evnenia.util.StringUtils
import com.belvinia.evnenia.util.UiUtils
import com.belvinia.evnenia.view.dialog.LinkMessageDialog

import java.util.concurrent.TimeUnit

import app.chat.db.UserSettings

import splash.SplashView

import io.reactivex.Observable

import io.reactivex.android.schedulers.AndroidSchedulers

open class StartupActivity : BaseActivity() {

    private lateinit var binding: StartupBinding

    /**
     * The presenter is built on first use, which comes after skipAction below has been set, so it
     * receives a non-null callback.
     */
    private val presenterLazy = lazy { SplashPresenter(this, skipAction) }
    private val presenter by presenterLazy
    private var surfaceHolder: SurfaceHolder? = null

    /**
     * Seconds shown on the skip button when the countdown starts; startCountdown counts down from
     * it.
     */
    private var countdown = 3

    private var mediaPlayer: MediaPlayer? = null

    private var startTime: Long = 0
    private var subscription: Disposable? = null

    private var data: Uri? = null
    private var host: String? = null
    /**
     * Set once the launch has moved on; it stops a second navigation from the skip button, the
     * countdown or a media tap.
     */
    private var finished = false
    private var linkId: String? = null
    private var targetUrl: String? = null

    private var skipAction = SplashView {
        // No-op callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setActivityStatusBarDark(this, false)
        binding = StartupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // When the system only brought an existing task to the front, this instance closes at once
        // instead of replaying the launch.
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish()
            return
        }
        processIntent()
    }

    override fun onDestroy() {
        super.onDestroy()

        mediaPlayer?.let {
            it.stop()
            it.release()
            mediaPlayer = null
        }
        // Disposing here stops later ticks from calling finishLaunch after the activity is gone.
        subscription?.dispose()
    }

    override fun onPause() {
        super.onPause()

        // Analytics is reported only after the privacy notice has been accepted, matching
        // onResume.
        if (UserSettings.getInstanceLazy().privacyReaded) {
            AnalyticsUtils.onActivityPause(this)
        }
    }

    override fun onResume() {
        super.onResume()

        // The notice appears again on each resume until it is accepted.
        if (!UserSettings.getInstanceLazy().privacyReaded) {
            object : LinkMessageDialog(this@StartupActivity) {
                override fun onConfirm(dialog: LinkMessageDialog) {
                    super.onConfirm(dialog)
                    dismiss()
                    // The flag is saved before processIntent, whose own check would otherwise
                    // return at once. The app's patch and services are initialized only after
                    // acceptance.
                    UserSettings.getInstanceLazy().privacyReaded = true
                    (EvneNiaApp.application as EvneNiaApp).let {
                        it.initPatch()
                        it.initServices()
                    }
                    processIntent()
                }
            }.show()
        } else {
            AnalyticsUtils.onActivityResume(this)
        }
    }

    private fun processIntent() {
        if (!UserSettings.getInstanceLazy().privacyReaded) return
        presenter.applyNightMode()
        val scheme = intent.scheme
        data = intent.data
        data?.let {
            // host is filled only when the launch intent carries data; startMain uses it to decide
            // whether to forward the link.
            host = it.host
            val dataStr = intent.dataString
            linkId = it.getQueryParameter("linksId")
            targetUrl = it.getQueryParameter("url")
            if (!TextUtils.isEmpty(targetUrl)) {
                targetUrl = UiUtils.decodeUnicodeEscapes(targetUrl!!)
            }
            val path = it.path
            val encodedPath = it.encodedPath
            val query = it.query
        }

        setupClickListeners()
        showLaunchMedia()

        startCountdown()
    }

    fun openWallpaper() {
        val wallpaper = presenter.wallpaper

        // Without a cached wallpaper, a tap on the media does nothing.
        if (wallpaper == null || finished) return

        EventLogger.logEvent("launchScreenClick", wallpaper.jump_url)

        if (!finished) {
            // Cancels the countdown first, so it cannot call finishLaunch while MainActivity is
            // starting.
            subscription?.dispose()

            finished = true

            presenter.cacheSubjects()
            val intent = Intent(this@StartupActivity, MainActivity::class.java)
            intent.putExtra("actionUrl", wallpaper.jump_url)
            intent.putExtra("isClickWallpaper", true)
            startActivity(intent)
            finish()
            overridePendingTransition(
                R.anim.fragment_slide_right_enter,
                R.anim.fragment_slide_right_exit
            )
        }
    }

    /**
     * Shared by the skip button and the countdown: whichever comes first navigates, and the later
     * call is ignored.
     */
    private fun finishLaunch() {
        if (!finished) {
            finished = true
            presenter.cacheSubjects()
            startMain()
            subscription?.dispose()
        }
    }

    private fun onSkipClicked(view: View?) {
        EventLogger.logEvent("launchScreenClick", "跳过")
        finishLaunch()
    }

    private fun onImageClicked(view: View?) {
        openWallpaper()
    }

    private fun onVideoClicked(view: View?) {
        openWallpaper()
    }

    private fun startMain() {
        val intent = Intent(this, MainActivity::class.java)
        // The full deep-link Uri is forwarded as actionUrl only when it had a host; a plain launch
        // opens MainActivity without the extra.
        if (!TextUtils.isEmpty(host)) {
            intent.putExtra("actionUrl", data.toString())
        }
        startActivity(intent)
        finish()
        overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
    }

    fun showLaunchMedia() {
        presenter.refreshSubjects()
        presenter.loadMoreSubjects()
        startTime = System.currentTimeMillis()
        val wallpaperType = presenter.wallpaperType

        // wallpaperType 0 plays the cached video, 1 loads the cached image, and any other value
        // shows the bundled startup image.
        if (wallpaperType == 0) {
            playVideo()
        } else if (wallpaperType == 1) {
            Glide.with(activity).load(presenter.imageCachePath).into(binding.image)
        } else {
            showFallbackImage()
        }
        if (presenter.wallpaper == null) {
            EventLogger.logEvent(
                "launchScreenDisplay",
                if (presenter.wallpaper == null) {
                    ""
                } else {
                    presenter.wallpaper?.jump_url
                }
            )
        }
    }

    fun setupClickListeners() {
        binding.textItem2.apply {
            visibility = View.VISIBLE
            setOnClickListener { onSkipClicked(it) }
        }

        binding.image.setOnClickListener { onImageClicked(it) }
        binding.surfaceView.setOnClickListener { onVideoClicked(it) }
    }

    fun playVideo() {
        try {
            binding.surfaceView.visibility = View.VISIBLE
            mediaPlayer = MediaPlayer().apply { setDataSource(presenter.videoCachePath) }

            surfaceHolder = binding.surfaceView.holder
            // Attaching the display waits for surfaceCreated, when the surface can be drawn on.
            surfaceHolder!!.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) {
                    mediaPlayer!!.setDisplay(holder)
                }

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

                override fun surfaceDestroyed(holder: SurfaceHolder) {}
            })

            mediaPlayer!!.apply {
                prepareAsync()
                setOnPreparedListener { it.onPrepared() }
                setOnErrorListener { mp, what, extra -> mp.onVideoError(what, extra) }
            }
        } catch (e: Exception) {
            // Any exception while setting up playback, such as setDataSource failing on the cached
            // path, falls back to the static image.
            e.printStackTrace()
            showFallbackImage()
        }
    }

    fun showFallbackImage() {
        binding.image.visibility = View.VISIBLE
        binding.surfaceView.visibility = View.GONE
        binding.textItem1.visibility = View.VISIBLE
        binding.textItem1.text = StringUtils.currentYearLabel(this@StartupActivity)
        binding.image.setImageResource(R.drawable.startup)
    }

    /**
     * Returning false reports the error as not handled; the fallback image is shown either way.
     */
    private fun MediaPlayer.onVideoError(what: Int, extra: Int): Boolean {
        showFallbackImage()
        return false
    }

    /**
     * Playback starts as soon as preparation finishes and then loops; onDestroy stops and releases
     * the player.
     */
    private fun MediaPlayer.onPrepared() {
        start()
        isLooping = true
    }

    fun startCountdown() {
        binding.textItem2.text = getString(R.string.startup_skip, countdown)
        // interval emits 0, 1, 2 and so on, one per second, and the label shows countdown minus
        // that value. With countdown 3, the ticks show 3, 2, 1, 0. The fifth tick (value 4) gives
        // a negative result, so it shows 0 and calls finishLaunch about five seconds after the
        // start.
        subscription = Observable
            .interval(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (countdown - it < 0) {
                    binding.textItem2.text = getString(R.string.startup_skip, 0)
                    finishLaunch()
                } else {
                    binding.textItem2.text = getString(R.string.startup_skip, countdown - it)
                }
            }
    }
}
