/*
 * Shows one link's web page with a title strip, a bottom action bar and a bottom sheet of related
 * links, all fed by LinkDetailPresenter. onCreate reads the intent into the presenter and finishes
 * if there is no link; otherwise it wires the views and loads presenter.currentUrl. The presenter
 * reports back through presenterListener: updateState refreshes the bottom bar or the related
 * list, and evaluateJs runs script in the page. The WebViewClient and WebChromeClient keep
 * presenter.currentUrl, title and commentable in step with navigation, while page script calls
 * JsBridge (exposed as "android") to reveal the reader-mode button or open reader mode. A press
 * held still inside the web view for 800 ms asks the page for the image under the finger and shows
 * dialog 2. Back first loads about:blank; when that page finishes, readOnly is set and
 * onBackPressed runs again, so the activity then closes.
 */
package com.belvinia.evnenia.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.app.Dialog
import androidx.annotation.RequiresApi
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.EventLogger
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.adapter.RelatedAdapter
import com.belvinia.evnenia.api.SettingApi
import com.belvinia.evnenia.databinding.ActivityDetailBinding
import com.belvinia.evnenia.databinding.DetailBottomBinding
import com.belvinia.evnenia.databinding.TitleSectionLayoutBinding
import com.belvinia.evnenia.mvp.presenter.LinkDetailPresenter
import com.belvinia.evnenia.mvp.presenter.UpdataState
import com.belvinia.evnenia.util.OperationUrlHandler
import com.belvinia.evnenia.util.SimpleAnimationListener
import com.belvinia.evnenia.util.StatusBarUtil
import com.belvinia.evnenia.util.StringUtils
import com.belvinia.evnenia.util.UiUtils
import com.belvinia.evnenia.view.EvneniaWebView
import com.belvinia.evnenia.view.HtmlTemplateLoader
import com.belvinia.evnenia.view.ShareMenuDialog
import com.belvinia.evnenia.view.dialog.CheckConfirmDialog
import kotlin.math.abs
import contract.LinkDetailView
import app.util.PermissionUtils
import app.popup.DropdownPopup
import app.resources.getBitmap
import app.resources.getDrawable
import app.tracker.PageTracker

/**
 * Message code that requestImageRef puts on its message; the one-off handler built there acts only
 * on messages carrying this code.
 */
private const val MSG_IMAGE_REF = 100

class DetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * The lazy delegate defers construction until onCreate first touches presenter. By then
     * presenterListener, which is declared further down, has been initialized, so the presenter
     * receives a real listener.
     */
    private val presenter by lazy { LinkDetailPresenter(this, presenterListener) }
    /**
     * Shared instance fetched and initialized in onCreate; shouldOverrideUrlLoading passes
     * evnenia: URLs to it.
     */
    private var shareHelper: OperationUrlHandler? = null


    /**
     * Created in initWebView and registered with the page as the "android" JavaScript object.
     */
    private var jsBridge: JsBridge? = null

    /**
     * Built by initPopupMenu during initViews, so it exists before any first_button click can be
     * delivered.
     */
    private lateinit var popupMenu: DropdownPopup

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper. It carries the long-press tasks, the delayed reader-mode check and the reader-button
     * fade-in; onDestroy clears all of them.
     */
    private val handler: Handler = Handler()
    private var relatedAdapter: RelatedAdapter? = null
    /**
     * Attached to contentLayout in initViews; toggleBottomSheet and scrollListener use it with !!,
     * so they rely on initViews having run.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    private lateinit var binding: ActivityDetailBinding
    private lateinit var titleBinding: TitleSectionLayoutBinding
    private lateinit var bottomBinding: DetailBottomBinding

    /**
     * True from a down event inside the web view until up, cancel, a move of more than 10 px, or
     * the long press firing.
     */
    var touchActive = false
    /**
     * Time of the latest down event. A pending LongPressTask compares its own startTime against
     * this value, so only the newest press can fire.
     */
    var lastTouchTime = 0L
        private set
    private var touchDownX = 0
    private var touchDownY = 0
    /**
     * Holds the time of the down event before the latest one; it is only written here.
     */
    private var previousTouchTime = 0L

    /**
     * Tracks only events whose y lies strictly between the web view's top (in window coordinates)
     * and top plus height; x is not checked. For example, with the top at 200 px and a height of
     * 1000 px, y=150 is ignored and y=600 is tracked. The event always reaches super, so this
     * tracking never consumes touches.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val location = IntArray(2)
        // Any exception is swallowed, including one thrown by ev!! on a null event, so the event
        // still reaches super.dispatchTouchEvent below.
        try {
            binding.webView.getLocationInWindow(location)
            if (ev!!.y > location[1] && ev.y < location[1] + binding.webView.height) {
                when (ev.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchDownX = ev.x.toInt()
                        touchDownY = ev.y.toInt()
                        touchActive = true

                        // Keeps the earlier timestamp only once a previous press exists.
                        if (lastTouchTime != 0L) {
                            previousTouchTime = lastTouchTime
                        }
                        lastTouchTime = System.currentTimeMillis()
                        // Captured so the posted task knows which press it was created for.
                        val thisStart = lastTouchTime
                        // Fires after 800 ms only if the finger is still down and no newer press
                        // has replaced lastTouchTime. Example: a down at t=1000 posts a task with
                        // startTime 1000. A second down at t=1500 sets lastTouchTime to 1500, so
                        // when the first task runs at t=1800 it sees 1000≠1500 and does nothing.
                        handler.postDelayed(object : LongPressTask(thisStart) {
                            override fun run() {
                                if (touchActive && lastTouchTime == startTime) {
                                    requestImageRef()
                                    // Clearing the flag stops the same press from triggering a
                                    // second image request.
                                    touchActive = false
                                }
                            }
                        }, 800)
                    }

                    MotionEvent.ACTION_UP -> {
                        if (ev.action == MotionEvent.ACTION_UP) {
                            touchActive = false
                        }
                    }

                    MotionEvent.ACTION_MOVE -> {
                        val x = ev.x.toInt()
                        val y = ev.y.toInt()
                        // A move of more than 10 px on either axis cancels the long press. For
                        // example, a down at (100,100) followed by a move to (105,112) gives a y
                        // distance of 12, which cancels it.
                        if (abs(x - touchDownX) > 10 || abs(y - touchDownY) > 10) {
                            touchActive = false
                        }
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        if (ev.action == MotionEvent.ACTION_CANCEL) {
                            touchActive = false
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDetailBinding.inflate(layoutInflater)
        titleBinding = binding.titleSectionBinding
        bottomBinding = binding.bottomBinding

        setContentView(binding.root)

        // The presenter must read the intent before the null-link check. With no link, the
        // activity finishes before any view wiring, share-helper setup or page load.
        presenter.handleIntent(intent)
        if (presenter.link == null) {
            finish()
            return
        }

        presenter.initLink()

        // Set up before the views so evnenia: links are handled from the first page. The callback
        // finishes the activity when it receives null.
        shareHelper = OperationUrlHandler.getInstance()
        shareHelper?.init(this, operationCallback)

        // Loads the page as its last step. refresh runs afterwards, so any updateState it triggers
        // finds the bindings and the adapter already in place.
        initViews()

        presenter.refresh()
    }

    /**
     * Finishes the activity whenever the share helper reports a null result; every other result is
     * ignored here.
     */
    private val operationCallback = OperationUrlHandler.OperationCallback {
        if (it == null) {
            finish()
        }
    }

    /**
     * Routes clicks by view id from the views registered in initViews; ids with no branch are
     * ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.second_button -> {
                goBackOrFinish()
            }

            R.id.close_button -> {
                if (binding.webView != null) {
                    finish()
                }
            }

            R.id.up_icon -> {
                animateUp()
            }

            R.id.checkbox -> {
                onDigClick()
            }

            R.id.first_button -> {
                // Anchored to the first button, shifted 30 px to the right.
                popupMenu.showAsDropDown(binding.firstButton, 30, 0)
            }

            // Runs goToReadMode() in the page through evaluateJs; the page answers through
            // JsBridge.backAndGotoReaderMode.
            R.id.third_button -> presenterListener.evaluateJs("goToReadMode()")
            R.id.fourth_button -> {
                EventLogger.logShare(presenter.fromPage, presenter.link, PageTracker.currentPage())
                // Logs the share, then shows dialog 4. Activity.showDialog builds a dialog through
                // onCreateDialog only the first time an id is shown and reuses it afterwards, so
                // the ShareMenuDialog keeps the link it was first given.
                showDialog(4)
            }

            R.id.goods_cover_image -> presenter.openTaobao()
            R.id.section_container -> presenter.openSubjectOrSection()
            R.id.comment_button -> presenter.onCommentClick()
            R.id.btn_show_sheet -> toggleBottomSheet()
        }
    }

    /**
     * Receives presenter updates as numeric codes. updateBottomBar itself ends by calling
     * updateRelatedList, so each branch that refreshes the bottom bar also refreshes the related
     * list.
     */
    private val presenterListener = object : LinkDetailView {
        override fun updateState(what: Int, state: UpdataState?) {
            when (what) {
                250 -> {
                    updateRelatedList()
                }

                // Code 300 refreshes only on SUCCESS; any other state leaves the views untouched.
                300 -> {
                    if (state == UpdataState.SUCCESS) updateBottomBar()
                }

                // shareImage is the view animateUp animates for an already-upped link; a START
                // state hides it before the refresh.
                200 -> {
                    if (state == UpdataState.START) {
                        bottomBinding.shareImage.visibility = View.GONE
                    }
                    updateBottomBar()
                }

                // iconImage is the view animateUp animates for a link not yet upped; a START state
                // hides it before the refresh.
                201 -> {
                    if (state == UpdataState.START) {
                        bottomBinding.iconImage.visibility = View.GONE
                    }
                    updateBottomBar()
                }

                202, 203 -> updateBottomBar()
            }
        }

        // Runs the script without a result callback. Null or blank scripts are dropped. The
        // isReaderMode() probe is also skipped once JsBridge.isAvailable has made the fourth
        // button visible.
        override fun evaluateJs(script: String?) {
            if ("isReaderMode()" == script && binding.fourthButton.isShown) {
                // 避免重复检测
                return
            }
            if (script.isNullOrBlank()) {
                return
            }
            binding.webView.evaluateJavascript(script, null)
        }
    }

    /**
     * Adds four items in order: reload, save, feedback and open in an external browser. The popup
     * is 150 dp wide, converted to pixels, and its height wraps its content.
     */
    private fun initPopupMenu() {
        val items: ArrayList<DropdownPopup.MenuItem> = ArrayList()
        val reload: DropdownPopup.MenuItem = DropdownPopup.MenuItem(getBitmap(R.drawable.ic_zhuanfa), getString(R.string.title_refresh)) {
            if (binding.webView != null) binding.webView.reload()
        }
        val copy: DropdownPopup.MenuItem = DropdownPopup.MenuItem(getBitmap(R.drawable.browser_url_view_border), getString(R.string.title_copy_link)) {
            val intent = Intent(this, BrowserActivity::class.java)
            intent.putExtra("url", presenter.currentUrl)
            startActivity(intent)
        }
        val fav: DropdownPopup.MenuItem = DropdownPopup.MenuItem(getBitmap(R.drawable.ic_shoucang), getString(R.string.title_fav)) { presenter.onSaveClick() }

        val feedback: DropdownPopup.MenuItem = DropdownPopup.MenuItem(getBitmap(R.drawable.ic_fankui), getString(R.string.title_feedback)) {
            presenter.openFeedback()
        }
        val openOther: DropdownPopup.MenuItem = DropdownPopup.MenuItem(getBitmap(R.drawable.browser_url_view_border), getString(R.string.title_browser_open)) {
            presenter.openInBrowser()
        }
        items.add(reload)
        items.add(fav)
        items.add(feedback)
        items.add(openOther)

        popupMenu = DropdownPopup(this, items)
        popupMenu.width = UiUtils.dpToPxWithApp(150f)
        popupMenu.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * Follows navigation: it records the current URL, hands matching URLs to outside apps, handles
     * the about:blank exit path and schedules the reader-mode check.
     */
    private val webViewClient: WebViewClient = object : WebViewClient() {
        // Counts finished page loads; onPageStarted treats "*" and "do" tagMap entries as matching
        // only once this is non-zero.
        private var loadCount = 0
        private val UNMUTE_VIDEO_JS = """
                        (function() {
                            if (window.unmuteVideos20241201) {
                                return;
                            } else {
                                window.unmuteVideos20241201 = true;
                            }
                            // Function to unmute all video elements
                            function unmuteVideos() {
                                document.querySelectorAll('video').forEach(video => {
                                    video.muted = false;
                                });
                            }

                            // Unmute existing video elements
                            unmuteVideos();

                            // Function to recursively search for video elements in added nodes
                            function searchForVideos(node) {
                                if (node.tagName === 'VIDEO') {
                                    node.muted = false;
                                } else if (node.children) {
                                    Array.from(node.children).forEach(child => searchForVideos(child));
                                }
                            }

                            // Create a MutationObserver to monitor for new video elements
                            const observer = new MutationObserver(mutations => {
                                mutations.forEach(mutation => {
                                    if (mutation.type === 'childList') {
                                        mutation.addedNodes.forEach(node => {
                                            searchForVideos(node);
                                        });
                                    }
                                });
                            });

                            // Start observing the document for changes
                            observer.observe(document.body, { childList: true, subtree: true });
                        })();
                    """

        // Hides the progress bar as soon as a navigation enters history, independently of
        // onProgressChanged.
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            if (binding.progressBar != null) {
                binding.progressBar.visibility = View.GONE
            }
            super.doUpdateVisitedHistory(view, url, isReload)
        }

        // commentable is cleared by onPageStarted on each navigation and set to true in onDestroy.
        override fun onLoadResource(view: WebView?, url: String?) {
            if (!presenter.commentable) {
                super.onLoadResource(view, url)
            }
        }

        // Remembers URLs already reloaded, so each matching URL is reloaded only once; the list
        // lasts for the life of the activity.
        private val redirectedUrls = ArrayList<String>()
        override fun onPageFinished(view: WebView, url: String) {
            // A URL containing both substrings that has not been seen yet is reloaded after 100
            // ms, and the rest of this method is skipped. When the same URL finishes a second
            // time, it falls through to normal handling.
            if (url.contains("163.com") && url.contains("photoview") && !redirectedUrls.contains(url)) {
                redirectedUrls.add(url)
                view.postDelayed({ view.loadUrl(url) }, 100)
                return
            }
            // about:blank is what onBackPressed loads. Setting readOnly first makes the nested
            // onBackPressed call fall through to super and close the activity. Execution then
            // continues, so loadCount is still incremented.
            if (url.equals("about:blank", ignoreCase = true)) {
                presenter.readOnly = true
                onBackPressed()
            }

            // The third button stays invisible while the web view has no history to go back to.
            binding.thirdButton.visibility = if (!view.canGoBack()) View.INVISIBLE else View.VISIBLE
            loadCount++
            if (!url.equals("about:blank", ignoreCase = true)) {
                Log.d("NewsReader", "onPageFinished: " + url + " , detailPresenter.currentUrl:" + presenter.currentUrl)
            }
            if (!url.equals(
                    "about:blank",
                    ignoreCase = true
                ) && presenter.currentUrl!!
                    .indexOf("://dig.news.example/pic/show") <= 0 && presenter.currentUrl!!.indexOf("://m.miaopai.com/show/channel") <= 0 && presenter.currentUrl!!.indexOf(
                    "://m.weibo.cn/"
                ) <= 0
            ) {
                handler.postDelayed({ presenter.loadReaderMode() }, 400)
            }
        }

        // Records the URL in the presenter and resets commentable before the tagMap scan. A URL
        // that matches a tagMap entry or ends in .apk is also sent to an outside app, while this
        // web view keeps loading it.
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            presenter.currentUrl = url!!
            presenter.commentable = false
            binding.thirdButton.visibility = if (view != null && view.canGoBack()) View.VISIBLE else View.INVISIBLE
            val map = EvneNiaApp.tagMap
            for (entryKey in map.keys) {
                val key = entryKey as String
                val value = map[key] as String?
                val startUrl = url.startsWith(key)
                val endUrl = if (value == "*" || value == "do") {
                    loadCount != 0
                } else {
                    val lastUrl = url.substring(url.lastIndexOf("/") + 1)
                    // Every tagMap value must be a non-null String, or the cast or value!! throws
                    // here.
                    lastUrl.contains(value!!)
                }
                if (endUrl && startUrl) {
                    val intent = Intent()
                    intent.setAction(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse(url))
                    startActivity(intent)
                }
            }
            if (url.startsWith("http") && url.endsWith(".apk")) {
                val intent = Intent()
                intent.setAction(Intent.ACTION_VIEW)
                intent.setData(Uri.parse(url))
                startActivity(intent)
            }
        }

        // Every certificate error cancels the load instead of proceeding.
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            handler?.cancel()
        }

        // evnenia: URLs go to the share helper and are consumed. URLs that the web view's isUrl
        // rejects are also consumed and not loaded. All others get the default handling.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            if (url.startsWith("evnenia:")) {
                shareHelper?.openSharePage(url, true)
                return true
            }

            if (!binding.webView.isUrl(url)) {
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    /**
     * Drives the progress bar and swaps the page for a full-screen custom view. customView and
     * customViewCallback hold that view while it is shown.
     */
    private var webChromeClient: WebChromeClient = object : WebChromeClient() {
        private var customViewCallback: WebChromeClient.CustomViewCallback? = null
        private var customView: View? = null
        // At 100 the bar hides. Below 100 it shows, and the third button is set to GONE whenever
        // back navigation is unavailable.
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            if (newProgress == 100) {
                binding.progressBar.visibility = View.GONE
            } else {
                binding.progressBar.visibility = View.VISIBLE
                binding.thirdButton.visibility = if (binding.webView != null && binding.webView.canGoBack()) View.VISIBLE else View.GONE
            }
            binding.progressBar.progress = newProgress
        }

        // Stores the page title in the presenter; requestImageRef later overwrites presenter.title
        // with an image URL.
        override fun onReceivedTitle(view: WebView?, title: String?) {
            presenter.title = title
            super.onReceivedTitle(view, title)
        }

        // If a custom view is already showing, a second request only dismisses the current one
        // through its callback and does not show the new view.
        override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
            if (customViewCallback != null) {
                customViewCallback!!.onCustomViewHidden()
                customViewCallback = null
                return
            }

            // Hides the bottom bar and frame layout and adds the custom view to the web view's
            // parent. The web view becomes INVISIBLE, so it keeps its space in the layout.
            bottomBinding.innerLayout.visibility = View.GONE
            binding.frameLayout.visibility = View.GONE
            (binding.webView.parent as ViewGroup).addView(view)
            binding.webView.visibility = View.INVISIBLE
            customView = view
            customViewCallback = callback
            webChromeClient = this
        }

        // Undoes onShowCustomView only when a custom view is recorded, notifying the page before
        // the views are restored.
        override fun onHideCustomView() {
            if (customView != null) {
                if (customViewCallback != null) {
                    customViewCallback!!.onCustomViewHidden()
                    customViewCallback = null
                }
                bottomBinding.innerLayout.visibility = View.VISIBLE
                binding.frameLayout.visibility = View.VISIBLE
                binding.webView.visibility = View.VISIBLE
                (binding.webView.parent as ViewGroup).removeView(customView)
                customView = null
            }
        }
    }

    /**
     * An empty display title hides the whole strip. The section count line is hidden only when the
     * count equals 0.
     */
    private fun initTitle() {
        val drawable = getDrawable(R.drawable.ic_subj)
        val title = presenter.displayTitle
        if (title.isNullOrEmpty()) {
            titleBinding.container.visibility = View.INVISIBLE
        } else {
            titleBinding.container.visibility = View.VISIBLE
            titleBinding.textItem2.text = presenter.displayTitle
            val link = presenter.link
            if (link?.sectionLinkCount == 0) {
                titleBinding.textItem1.visibility = View.GONE
            } else {
                titleBinding.textItem1.visibility = View.VISIBLE
                titleBinding.textItem1.text = String.format(getString(R.string.section_count), link?.sectionLinkCount)
            }

            // With a section image, the image is loaded and ic_subj2 is set with 14 sp text. The
            // early return skips the default ic_subj icon, which is used only when there is no
            // image.
            if (TextUtils.isEmpty(link?.sectionImgUrl)) {
                titleBinding.image.visibility = View.GONE
            } else {
                titleBinding.image.visibility = View.VISIBLE
                manager.loadSmallImage(link?.sectionImgUrl, titleBinding.image)
                val bitmapDrawable = activity.resources.getDrawable(R.drawable.ic_subj2)
                titleBinding.textItem2.setTextSize(14f)
                titleBinding.textItem2.setStrokeWidth(0.8f)
                titleBinding.textItem2.setCompoundDrawablesWithIntrinsicBounds(null, null, bitmapDrawable, null)
                return
            }

            titleBinding.textItem2.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        }
    }

    /**
     * Order matters here: listeners, the bottom sheet and the adapter come first, then the title
     * and web view setup, the bottom bar and the popup, and the page load comes last.
     */
    private fun initViews() {
        pendingFlag = true
        StatusBarUtil.setStatusBarPadding(this, binding.bottomLayout)
        titleBinding.container.setOnClickListener(this)
        binding.fourthButton.setOnClickListener(this)
        binding.secondButton.setOnClickListener(this)
        binding.thirdButton.setOnClickListener(this)

        binding.firstButton.setOnClickListener(this)

        //底部工具条
        bottomBinding.actionText.setOnClickListener(this)
        bottomBinding.checkBox.setOnClickListener(this)
        bottomBinding.closeButton.setOnClickListener(this)
        bottomBinding.titleText.setOnClickListener(this)

        binding.goodsCoverImage.setOnClickListener(this)

        // BottomSheetBehavior.from requires contentLayout to be a CoordinatorLayout child with a
        // bottom-sheet behavior; otherwise it throws.
        bottomSheetBehavior = BottomSheetBehavior.from(binding.contentLayout)

        bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // On collapse, a recycler still at the 90 dp height set by onScrollToBottom gets its
            // height recalculated by the presenter. The list is then scrolled back to its first
            // item.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                presenter.updateSheetButton(binding.btnShowSheet, newState)
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    val layoutParams = binding.recyclerView.layoutParams as LinearLayout.LayoutParams
                    if (layoutParams.height == UiUtils.dpToPxWithApp(90f)) presenter.adjustRecyclerHeight(binding.recyclerView)

                    binding.recyclerView.layoutManager?.scrollToPosition(0)
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        binding.btnShowSheet.setOnClickListener(this)

        relatedAdapter = RelatedAdapter(this, presenter.getRelatedLinks(), presenter.fromPage)

        val relatedList = binding.recyclerView
        relatedList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        relatedList.adapter = relatedAdapter

        initTitle()
        // Clients, the JavaScript bridge and the scroll listener must be attached before loadUrl
        // below, or the first page would load without them.
        initWebView()

        updateBottomBar()

        initPopupMenu()
        // Only http or https URLs are loaded, with a Content-Type header added to the request.
        if (StringUtils.isNotBlank(presenter.currentUrl) && URLUtil.isNetworkUrl(presenter.currentUrl)) {
            val extraHeaders: MutableMap<String, String> = HashMap()
            extraHeaders["Content-Type"] = "text/html; charset=UTF-8"
            binding.webView.loadUrl(presenter.currentUrl!!, extraHeaders)
        }
    }

    /**
     * Methods called by page script through the "android" object. Page script calls them off the
     * main thread, which is why isAvailable posts its view changes to the handler.
     */
    inner class JsBridge {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @JavascriptInterface
        fun nightModeDone(done: String?): String? {
            if (!binding.fourthButton.isShown) {
                presenterListener.evaluateJs("isReaderMode()")
            }
            return done
        }

        @JavascriptInterface
        fun backAndGotoReaderMode(title: String?, html: String?): String? {
            if (!TextUtils.isEmpty(html)) {
                ReadModeDetailActivity.articleHtml = HtmlTemplateLoader.buildHtml(title, html, presenter.isTaobaoSource)
                val intent = Intent()
                intent.setClass(this@DetailActivity, ReadModeDetailActivity::class.java)
                startActivity(intent)
            }
            return ""
        }

        @JavascriptInterface
        fun isAvailable(available: String, previewText: String): String {
            if ("true" == available) {
                handler.post {
                    if (!binding.fourthButton.isShown) {
                        val animation = AlphaAnimation(0f, 1f)
                        animation.duration = 200
                        binding.fourthButton.startAnimation(animation)
                        binding.fourthButton.visibility = View.VISIBLE
                        SettingApi.needShowHelp(this@DetailActivity, SettingApi.HelpType.WEB)
                    }
                }
            }
            return ""
        }
    }

    /**
     * Enables JavaScript and attaches the scroll listener, both clients and the "android" bridge.
     * Media playback still needs a user gesture. Errors are printed and swallowed.
     */
    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        try {
            binding.webView.getSettings().setJavaScriptEnabled(true)

            jsBridge = JsBridge()
            binding.webView.setOnScrollChangeListener(scrollListener)
            binding.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)

            //设置Web视图的WebChromeClient
            binding.webView.setWebChromeClient(webChromeClient)
            binding.webView.setWebViewClient(webViewClient)
            binding.webView.getSettings().setMediaPlaybackRequiresUserGesture(true)

            binding.webView.addJavascriptInterface(jsBridge!!, "android")

            // The goods cover image is shown only when the presenter's isTaobaoUrl check returns
            // true.
            binding.goodsCoverImage.visibility = if (!presenter.isTaobaoUrl()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        } catch (e: NoSuchMethodError) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds the bottom bar from the current link: comment icon, up icon, formatted comment and
     * up counts, and the saved checkbox. It ends by refreshing the related list even when the link
     * is null.
     */
    private fun updateBottomBar() {
        binding.imageView.visibility = if (presenter.isTaobaoSource) View.VISIBLE else View.GONE

        // Re-enables the up action that animateUp disables while its animation runs.
        bottomBinding.actionText.isClickable = true
        val link = presenter.link
        if (link != null) {
            val drawable: Drawable = if (link.isCommentHavePicture) {
                resources.getDrawable(R.drawable.ic_comment_photo)
            } else {
                resources.getDrawable(R.drawable.ic_comment)
            }
            // The bounds start at (2,2) but end at the minimum size, so a 24 px icon is drawn from
            // 2 to 24, which is 22 px.
            drawable.setBounds(2, 2, drawable.minimumWidth, drawable.minimumHeight)
            bottomBinding.titleText.setCompoundDrawables(drawable, null, null, null)

            //设置是否顶过
            val upDrawable = if (link.isHas_uped) {
                getDrawable(R.drawable.ic_up)
            } else {
                getDrawable(R.drawable.ic_up_no)
            }
            upDrawable!!.setBounds(2, 2, upDrawable.minimumWidth, upDrawable.minimumHeight)
            bottomBinding.actionText.setCompoundDrawables(upDrawable, null, null, null)
            bottomBinding.titleText.text = StringUtils.formatCount(link.comments_count)
            bottomBinding.actionText.text = StringUtils.formatCount(link.ups)
            bottomBinding.checkBox.isChecked = link.isHas_saved
        }

        updateRelatedList()
    }

    /**
     * Acts only when related links exist: it resizes the list, gives relativeLayout a 30 dp bottom
     * margin and shows the sheet. It never hides the sheet again.
     */
    private fun updateRelatedList() {
        if (!presenter.getRelatedLinks().isNullOrEmpty()) {
            presenter.adjustRecyclerHeight(binding.recyclerView)
            val params = binding.relativeLayout.layoutParams as CoordinatorLayout.LayoutParams
            params.bottomMargin = UiUtils.dpToPxWithApp(30f)
            binding.relativeLayout.layoutParams = params
            binding.contentLayout.visibility = View.VISIBLE

            relatedAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Nothing happens unless the presenter allows the vote. The up action stays unclickable until
     * updateBottomBar runs again. Which image animates depends on whether the link is already
     * upped, and toggleUp is called only when the animation ends.
     */
    private fun animateUp() {
        if (!presenter.checkCanVote(200)) return

        bottomBinding.actionText.isClickable = false

        val animation = AnimationUtils.loadAnimation(this, R.anim.push_up)
        val link = presenter.link!!
        if (link.isHas_uped) {
            animation.setAnimationListener(object : SimpleAnimationListener() {
                override fun onAnimationEnd(animation: Animation) {
                    bottomBinding.shareImage.visibility = View.GONE
                    presenter.toggleUp()
                }
            })
            bottomBinding.shareImage.visibility = View.VISIBLE
            bottomBinding.shareImage.startAnimation(animation)
        } else {
            animation.setAnimationListener(object : SimpleAnimationListener() {
                override fun onAnimationEnd(animation: Animation) {
                    bottomBinding.iconImage.visibility = View.GONE
                    presenter.toggleUp()
                }
            })
            bottomBinding.iconImage.visibility = View.VISIBLE
            bottomBinding.iconImage.startAnimation(animation)
        }
    }

    /**
     * Expanded collapses. Any other state, not just collapsed, expands.
     */
    private fun toggleBottomSheet() {
        if (bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
        } else {
            bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
    }

    /**
     * Regardless of request or result code, the counts and up flag are copied from
     * EvneNiaApp.currentLink when its id matches the shown link.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val link = EvneNiaApp.currentLink
        val current = presenter.link
        if (link != null && current != null && link.id == current.id) {
            current.comments_count = link.comments_count
            current.ups = link.ups
            current.isHas_uped = link.isHas_uped
            updateBottomBar()
        }
    }

    /**
     * Reaching the bottom expands the sheet once, with a 90 dp list, and stores that scroll
     * position in presenter.listType. Scrolling more than 30 px above it collapses the sheet.
     * Example: bottom reached at t=5000; scrollY 4960 gives 40 and collapses, while 4980 gives 20
     * and keeps it open.
     */
    private val scrollListener = object : EvneniaWebView.OnScrollChangeListener {
        override fun onScrollToTop(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        }

        override fun onScrollToBottom(l: Int, t: Int, oldl: Int, oldt: Int) {
            // presenter.expanded is set below and never cleared here, so the automatic expansion
            // happens at most once.
            if (bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED || presenter.expanded) return
            val list = presenter.getRelatedLinks()
            if (null != list && list.isNotEmpty()) {
                presenter.expanded = true
                val params = binding.recyclerView.layoutParams as LinearLayout.LayoutParams
                params.height = UiUtils.dpToPxWithApp(90f)
                binding.recyclerView.layoutParams = params
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                presenter.listType = t
            }
        }

        override fun onScrolling(
            speed: Float,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
        ) {
            if (presenter.listType > scrollY && presenter.listType - scrollY > 30) {
                if (bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
        }
    }

    /**
     * Steps back through the web view's history, finishing only when there is nothing left to go
     * back to.
     */
    private fun goBackOrFinish() {
        val webView = binding.webView
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // WebView.pauseTimers pauses JavaScript timers for every web view in the process; onResume
        // restores them.
        binding.webView.pauseTimers()
        binding.webView.onPause()
        openUrl(this, false, getString(R.string.title_background))
    }

    override fun onResume() {
        super.onResume()
        openUrl(this, true, getString(R.string.title_background))
        hideSoftKeyboard()
        binding.webView.resumeTimers()
        binding.webView.onResume()
    }

    /**
     * Instead of leaving, the first back press loads about:blank. When that page finishes,
     * onPageFinished sets readOnly and calls this again, which then reaches super.
     */
    override fun onBackPressed() =
        if (binding.webView != null && !presenter.readOnly) {
            binding.webView.loadUrl("about:blank")
        } else super.onBackPressed()


    /**
     * A logged-in user only flips the checkbox locally; anyone else goes through
     * presenter.onSaveClick.
     */
    private fun onDigClick() {
        if (presenter.isLoggedIn2) {
            bottomBinding.checkBox.isChecked = !bottomBinding.checkBox.isChecked
        } else {
            presenter.onSaveClick()
        }
    }

    /**
     * WebView.requestImageRef fills the message data with the URL of the image under the last
     * touch under the "url" key and sends it to message.target. The URL is stored in
     * presenter.title, replacing the page title, and dialog 2 opens unless the activity is
     * finishing.
     */
    private fun requestImageRef() {
        val imageRefHandler: Handler = @SuppressLint("HandlerLeak")
        object : Handler() {
            override fun dispatchMessage(msg: Message) {
                when (msg.what) {
                    MSG_IMAGE_REF -> {
                        val data = msg.data
                        if (data != null && data.getString("url") != null) {
                            presenter.title = data.getString("url")!!
                            if (StringUtils.isNotBlank(
                                    presenter.title
                                ) && !this@DetailActivity.isFinishing
                            ) {
                                this@DetailActivity.showDialog(2)
                            }
                        }
                    }
                }
                // Passes the message on to the default dispatch after it has been handled.
                super.dispatchMessage(msg)
            }
        }
        val message = Message()
        message.what = MSG_IMAGE_REF
        message.target = imageRefHandler
        binding.webView.requestImageRef(message)
    }

    // Posted on touch down; startTime identifies the touch it was posted for.
    abstract inner class LongPressTask(val startTime: Long) : Runnable

    /**
     * Built once per id by the legacy showDialog. Dialog 2's positive button asks for storage
     * permission and then shares; its negative button only cancels. Dialog 4 is the share menu for
     * the link.
     */
    override fun onCreateDialog(id: Int): Dialog {
        when (id) {
            2 -> {
                val confirmDialog: CheckConfirmDialog = object : CheckConfirmDialog(this) {
                    override fun onPositiveClick(dialog: CheckConfirmDialog) {
                        PermissionUtils.requestStoragePermission(this@DetailActivity) {
                            dialog.cancel()
                            presenter.share()
                        }
                    }

                    override fun onNegativeClick(dialog: CheckConfirmDialog) {
                        dialog.cancel()
                    }
                }
                confirmDialog.setTitle(R.string.msg_takephoto_or_picfromalbum)
                confirmDialog.setPositiveText(R.string.take_photo_confirm)
                confirmDialog.setNegativeText(R.string.album)
                return confirmDialog
            }

            4 -> {
                return ShareMenuDialog(this, presenter.link)
            }

            else -> return super.onCreateDialog(id)
        }
    }

    override fun onDestroy() {
        // Clearing all pending tasks first keeps long-press, reader-mode and fade callbacks from
        // running after the web view is destroyed below.
        handler.removeCallbacksAndMessages(null)
        presenter.commentable = true

        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        // The web view is stopped, emptied and destroyed before super.onDestroy.
        if (binding.webView != null) {
            binding.webView.stopLoading()
            binding.webView.removeAllViews()
            binding.webView.freeMemory()
            binding.webView.destroy()
        }
        super.onDestroy()
    }

    companion object
}
