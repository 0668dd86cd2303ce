/*
 * A full-screen text entry screen for writing a reply or comment, with at most one attached
 * picture, set up from Intent extras that onCreate copies into fields. initViews then chooses
 * which rows are shown, restores a cached draft and picture keyed by commentId or linkId, and
 * attaches the keyboard and text listeners. The TextWatcher keeps the text within 300 GBK bytes
 * and updates the remaining-character counter, and onPause writes the text and picture path back
 * to the cache. Picking or deleting a picture returns through onActivityResult, where delayed
 * Handler messages reopen the keyboard. Send returns the text and image path as the activity
 * result, while share, report and manager post EventBus events and close the screen.
 */
package com.belvinia.evnenia.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.donkingliang.imageselector.utils.Format
import app.permission.ImageFileUtil
import app.permission.ImagePicker
import com.belvinia.evnenia.R
import com.belvinia.evnenia.api.ApiResponse
import com.belvinia.evnenia.api.ResultCallback
import com.belvinia.evnenia.api.CommentApi
import com.belvinia.evnenia.databinding.ActivityInputBinding
import com.belvinia.evnenia.entity.Comment
import com.belvinia.evnenia.util.StringUtils
import com.belvinia.evnenia.util.ImageUtil
import com.belvinia.evnenia.util.UiUtils
import com.belvinia.evnenia.util.manager.MyEvent
import com.belvinia.evnenia.util.manager.ToastUtils
import com.belvinia.evnenia.view.KeyboardListenerLinearLayout
import app.analytics.EventLogger
import app.logging.Logger
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

/**
 * The picture preview is image for types 1, 2, and type 3 with hintType 1; everything else
 * uses camera.
 */
class InputActivity : BaseActivity(){
    /**
     * Passed as the request code to toggleSelfStatus and compared with the code in apiCallback's
     * success handler, which posts the favorite event only for these two values.
     */
    val favoriteAction = 3
    val unfavoriteAction = 4

    /**
     * Request codes for the image picker and the preview/delete screen; onActivityResult
     * dispatches on them.
     */
    private val imgSelectRequest = 0x11
    private val imgDeleteRequest = 0x12
    private val logTag = "InputActivity"

    /**
     * For draft storage, type 3 and 1 key the cache by commentId and type 2 by linkId; type 0
     * skips nearly all of initViews.
     */
    private var type: Int = 0
    private var hintType: Int = 0
    private  var nick: String? = null
    private  var imgUrl: String? = null
    private var content: String? = null
    private var pictureUrl: String? = null
    private  var commentId: Int = 0
    private var linkId: Int = 0
    private var hint: String? = null
    private var draftContent: String = ""
    private var comment: Comment? = null
    private var inputMethodManager: InputMethodManager? = null
    private var roleLevel: Int = 0
    /**
     * keyboardVisible is set once the keyboard has been shown, so a later hide can close the
     * screen. imageSelecting marks a picker launch so that hiding the keyboard then does not close
     * it, and resultReceived marks a returned result so the next hide reopens the keyboard.
     */
    private var keyboardVisible: Boolean = false
    private var imageSelecting = false
    private var resultReceived = false
    private var eventBus: EventBus? = null
    /**
     * Comes from the "commentHavePicture" extra and decides whether the picture area is shown at
     * all.
     */
    private var hasPicture = false
    private var commentApi: CommentApi? = null
    /**
     * Path of the attached picture; null or empty means none. Sent with the result and written to
     * the cache on pause.
     */
    private var imagePath: String? = null
    private lateinit var binding: ActivityInputBinding

    /**
     * Reads the fields set in onCreate and needs binding to be inflated first.
     */
    private fun initViews() {
        eventBus = EventBus.getDefault()
        commentApi = CommentApi(this)
        commentApi!!.setListener(apiCallback)

        // llUserSetting follows whether a comment was passed, but for type 3 the hintType branch
        // below overrides it.
        if (comment == null) {
            binding.llUserSetting.visibility = View.GONE
        } else {
            binding.llUserSetting.visibility = View.VISIBLE
            binding.cb.isChecked = comment!!.selfStatus
        }

        // The llUserPromote row is shown only when roleLevel is 10 or more.
        if (roleLevel < 10) {
            binding.llUserPromote.visibility = View.GONE
        } else {
            binding.llUserPromote.visibility = View.VISIBLE
        }

        if (hasPicture) {
            binding.activityInput.visibility = View.VISIBLE
            // image is shown only for types 1 and 2, or for type 3 with hintType 1. The other
            // types preview the picture in camera.
            if (type != 2 && type != 1 && (type != 3 || hintType != 1))
                binding.image.visibility = View.GONE
            else
                binding.image.visibility = View.VISIBLE

        } else {
            binding.activityInput.visibility = View.GONE
            binding.image.visibility = View.GONE
        }

        // With type 0 only the visibility rules above apply: no draft is restored, no keyboard
        // listener or TextWatcher is attached, and the counter is never updated.
        if (type != 0) {
            if (type == 3) {
                if (hintType == 1) {
                    binding.llUserSetting.visibility = View.GONE
                } else {
                    binding.llUserSetting.visibility = View.VISIBLE
                }
                binding.llUser.visibility = View.GONE
                draftContent = EvneNiaApp.getCacheValue(type, commentId.toString())
                // Builds the hint from the reply label, a space, the nick, a colon and the quoted
                // content, plus the picture label when pictureUrl is non-empty. Single-line mode
                // with END ellipsis cuts a long quote to one row.
                hint = this.getString(R.string.input_reply) + " " + nick + ":" + content + if (TextUtils.isEmpty(pictureUrl)) "" else resources.getString(R.string.input_picture)
                binding.inputContent.hint = hint
                binding.inputContent.setSingleLine(true)
                binding.inputContent.ellipsize = TextUtils.TruncateAt.END

                updateImagePreview(commentId.toString())
            } else if (type == 2) {
                draftContent = EvneNiaApp.getCacheValue(type, linkId.toString())
                binding.llUser.visibility = View.GONE
                hint = ""
                binding.inputContent.setHint(R.string.input_chount)

                updateImagePreview(linkId.toString())
            } else {
                draftContent = EvneNiaApp.getCacheValue(type, commentId.toString())
                // Any other nonzero type shows the quoted content in the login view, so the hint
                // holds only the reply label and nick.
                binding.login.text = content + if (TextUtils.isEmpty(pictureUrl)) "" else resources.getString(R.string.input_picture)
                hint = this.getString(R.string.input_reply) + " " + nick + ":"
                binding.inputContent.hint = hint

                updateImagePreview(commentId.toString())
            }

            // textWatcher is attached only further down, so setText here does not trigger it and
            // the counter must be computed directly. With no draft the counter starts at 150,
            // which is 300 bytes divided by two.
            if (!TextUtils.isEmpty(draftContent)) {
                binding.inputContent.setText(draftContent)
                encodeGbkAndCount(draftContent)
            } else {
                binding.send.text = "150"
            }

            inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            binding.keyboard.setKeyboardListener(object : KeyboardListenerLinearLayout.OnKeyboardListener {
                override fun onKeyboardShow() {
                    // post runs the change on a later turn of the main looper instead of inside
                    // the layout's keyboard callback.
                    val handler = Handler()
                    handler.post {
                        binding.bottomOption.visibility = View.VISIBLE
                        keyboardVisible = true
                    }
                }

                override fun onKeyboardHide() {
                    val handler = Handler()
                    handler.post {
                        // A hide while the keyboard was up and no picker is open closes the
                        // screen. After a picker result has arrived, the keyboard is forced back
                        // and both flags are reset for the next selection.
                        if (keyboardVisible && !imageSelecting) {
                            onBackPressed()
                        }
                        keyboardVisible = false
                        if (imageSelecting && resultReceived) {
                            inputMethodManager!!.showSoftInput(binding.inputContent, InputMethodManager.SHOW_FORCED)
                            imageSelecting = false
                            resultReceived = false
                        }
                    }
                }
            })
            binding.inputContent.addTextChangedListener(textWatcher)
            // The avatar is loaded at 30dp only when a URL was passed and the manager reports the
            // activity as still valid.
            if (!TextUtils.isEmpty(imgUrl) && !manager.isActivityInvalid()) {
                manager.loadImageResized(imgUrl, binding.ivHeadImg, UiUtils.dpToPxWithApp(30.0f))
            }
        }
    }


    /**
     * key is the commentId or linkId string. If decoding returns null, the method returns early,
     * leaving the views unchanged while imagePath still holds the cached path.
     */
    private fun updateImagePreview(key: String) {
        imagePath = EvneNiaApp.getStringCache(key)
        val hasImage = !TextUtils.isEmpty(imagePath)
        if (!hasImage) {
            binding.image.setImageResource(R.drawable.pic_thumb)
            binding.camera.setImageResource(R.drawable.pic_thumb)
        } else {
            val bitmap = ImageUtil.decodeSampledFile(imagePath, null) ?: return
            binding.image.setImageBitmap(bitmap)
            binding.camera.setImageBitmap(bitmap)
        }
    }


    // Updates the remaining-character counter (two GBK bytes per character) and returns the GBK bytes.
    private fun encodeGbkAndCount(s: CharSequence): ByteArray {
        // Worked example: "ab中" encodes to 1 + 1 + 2 = 4 GBK bytes, so the counter shows (300 - 4)
        // / 2 = 148. When the catch returns early, the empty array is returned and the counter is
        // not touched.
        var bytes = ByteArray(0)
       try {
            bytes = s.toString().toByteArray(Charset.forName("GBK"))
       } catch (e: UnsupportedEncodingException) {
            Logger.logError(logTag,e)
            return bytes
       }

        try {
            binding.send.text = ((300 - bytes.size) / 2).toString()
        } catch (e: UnsupportedEncodingException) {
            Logger.logError(logTag,e)
        }

        return bytes
    }


    /**
     * True while the field is in single-line hint mode; afterTextChanged switches it on the
     * empty/non-empty transition.
     */
    private var singleLine = true
    private val textWatcher = object:TextWatcher{
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            val bytes = encodeGbkAndCount(s)

            try {
                // The first non-empty text clears the hint, switches to multi-line and puts the
                // cursor at the end of the text. Emptying the field restores the hint and
                // single-line mode, falling back to input_chount when hint is empty, as it is for
                // type 2.
                if (singleLine) {
                    if (!TextUtils.isEmpty(s)) {
                        binding.inputContent.hint = ""
                        binding.inputContent.setSingleLine(false)
                        singleLine = false
                        binding.inputContent.setSelection(s.toString().length)
                    }
                } else {
                    if (TextUtils.isEmpty(binding.inputContent.text)) {
                        binding.inputContent.hint = if (TextUtils.isEmpty(hint)) resources.getString(R.string.input_chount) else hint
                        binding.inputContent.setSingleLine(true)
                        singleLine = true
                    }
                }

                // The counter is updated before this trim, so 151 two-byte characters (302 bytes)
                // briefly show (300 - 302) / 2 = -1. Text past the length of the string decoded
                // from the first 300 bytes is then deleted, and that deletion calls this watcher
                // again with the shorter text.
                if (bytes.size > 300) {
                    val trimmed = StringUtils.decodeTruncated(bytes, 300, "GBK")
                    if (s.length > trimmed.length) {
                        s.delete(trimmed.length, s.length)
                    }
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Both messages are sent from onActivityResult with a 500 ms delay. Message 1 reopens the
     * keyboard after the delete preview returns, and message 2 first shows the GIF-not-supported
     * toast.
     */
    private val handler = object : Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> inputMethodManager!!.showSoftInput(binding.inputContent, InputMethodManager.SHOW_FORCED)
                2 -> {
                    ToastUtils.showActivityToast(this@InputActivity, R.string.gif_not_support)
                    inputMethodManager!!.showSoftInput(binding.inputContent, InputMethodManager.SHOW_FORCED)
                }
            }
        }
    }

    /**
     * A failure shows the server message. A success acts only for the favorite/unfavorite codes,
     * posting COMMENT_FAVORITY with the current comment and showing the response's "msg" string.
     */
    private val apiCallback = object : ResultCallback {
        override fun onReturnFailResult(code: Int, apiResult: ApiResponse) {
            ToastUtils.showToast(this@InputActivity, apiResult.message)
        }

        override fun onReturnSucceedResult(code: Int, apiResult: ApiResponse) {
            if (code == favoriteAction || code == unfavoriteAction) {
                val event = MyEvent()
                event.type = MyEvent.EventType.COMMENT_FAVORITY
                event.data = comment
                eventBus!!.post(event)
                ToastUtils.showToast(this@InputActivity, apiResult.getString("msg"))
            }
        }
    }

    /**
     * While the keyboard is up, a touch whose y lies above the keyboard layout's bottom hides the
     * soft input and is not passed on to the views. The resulting keyboard-hide callback then
     * closes the screen, because imageSelecting has been cleared.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (binding.keyboard.isKeyboardShown) {
            val y = event.y
            val bottom = binding.keyboard.bottom
            if (y < bottom) {
                imageSelecting = false
                inputMethodManager!!.hideSoftInputFromWindow(binding.inputContent.windowToken, 0)
                return false
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Relies on inputMethodManager, which onCreate always assigns before any user action can reach
     * here.
     */
    override fun finish() {
        inputMethodManager!!.hideSoftInputFromWindow(window.decorView.windowToken, 0)
        this.overridePendingTransition(R.anim.zoom_enter, 0)
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // GIF files are not attached: imagePath stays as it was, and the toast plus keyboard
        // reopening happen through message 2.
        if (requestCode == imgSelectRequest && data != null) {
            val result = data.getStringArrayListExtra("select_result")
            if (result != null && result.size > 0) {
                val file = File(result[0])
                val fmt = ImageFileUtil.getFormat(file)
                if (fmt == Format.GIF || fmt == Format.WEBHP_GIF) {
                    val message = Message()
                    message.what = 2
                    handler.sendMessageDelayed(message, 500)
                    resultReceived = true
                    return
                }

                // imagePath first holds the raw selection and is replaced by the compressed file's
                // path when the callback fires. The preview goes to whichever of image or camera
                // is currently visible.
                imagePath = result[0]
                ImageUtil.compressImage(this, result[0], object : ImageUtil.CompressCallback {
                    override fun onCompressed(compressedFile: File) {
                        imagePath = compressedFile.absolutePath
                        val bitmap = ImageUtil.decodeSampledFile(imagePath, null)
                        if (binding.image.visibility == View.VISIBLE) {
                            binding.image.setImageBitmap(bitmap)
                        } else {
                            binding.camera.setImageBitmap(bitmap)
                        }
                    }
                })
            }

        } else if (requestCode == imgDeleteRequest && data != null) {
            // A non-empty delList clears the picture and resets both thumbnails. The keyboard is
            // reopened through message 1 either way.
            val delList = data.getStringArrayListExtra("delList")
            if (delList != null && delList.size > 0) {
                imagePath = ""
                binding.image.setImageResource(R.drawable.pic_thumb)
                binding.camera.setImageResource(R.drawable.pic_thumb)
            }
            val message = Message()
            message.what = 1
            handler.sendMessageDelayed(message, 500)
        }
        // Set for every request code, even when data is null, so the next keyboard hide during
        // image selection reopens the keyboard.
        resultReceived = true
    }

    /**
     * finish has already applied zoom_enter; the second override here sets zoom_exit for the
     * outgoing animation.
     */
    override fun onBackPressed() {
        finish()
        this.overridePendingTransition(0, R.anim.zoom_exit)
    }

    fun onClickBack(view: View) {
        onBackPressed()
    }

    fun onClickCopy(view: View) {
        // Dereferences comment with !!, so this handler depends on the "comment" extra having been
        // passed.
        if (TextUtils.isEmpty(comment!!.content)) {
            ToastUtils.showActivityToast(this, R.string.comment_empty)
            return
        }

        EventLogger.logEventWithValue("commentOperate", "复制")
        val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cmb.setPrimaryClip(ClipData(null, arrayOf("text/plain"), ClipData.Item(comment!!.content)))
        ToastUtils.showActivityToast(this, R.string.text_copied)
    }

    /**
     * A comment already marked by selfStatus is unfavorited, otherwise favorited; the response is
     * handled in apiCallback.
     */
    fun onClickFavorite(view: View) {
        if (comment != null && comment!!.selfStatus) {
            commentApi?.toggleSelfStatus(unfavoriteAction, true, comment)
        } else {
            EventLogger.logEvent("commentOperate")
            commentApi?.toggleSelfStatus(favoriteAction, false, comment)
        }
    }

    fun onClickImgSelect(view: View) {
        if (TextUtils.isEmpty(imagePath)) {
            ImagePicker.create()
                .showCamera(true)
                .single(true)
                .start(this, imgSelectRequest)
        } else {
            val images = ArrayList<String?>()
            images.add(imagePath)
            manager.previewImages(images, 0, imgDeleteRequest, true, false)
        }
        inputMethodManager!!.hideSoftInputFromWindow(window.decorView.windowToken, 0)
        imageSelecting = true
    }

    fun onClickManager(view: View) {
        val event = MyEvent()
        event.type = MyEvent.EventType.COMMENT_MANAGER
        event.data = comment
        eventBus!!.post(event)
        finish()
    }

    fun onClickReport(view: View) {
        EventLogger.logEventWithValue("commentOperate", "举报")

        val event = MyEvent()
        event.type = MyEvent.EventType.COMMENT_REPORT
        event.data = comment
        eventBus!!.post(event)
        finish()
    }

    fun onClickSend(view: View) {
        // Sending with no text is allowed when a picture is attached. The text is trimmed for
        // this check, so whitespace alone does not pass.
        if ((binding.inputContent.text == null || TextUtils.isEmpty(binding.inputContent.text.toString().trim())) && TextUtils.isEmpty(imagePath)) {
            ToastUtils.showActivityToast(this, R.string.input_content)
            return
        }

        val data = binding.inputContent.text.toString().trim()
        val result = Intent()
        // imgCommentPath may be null or empty when no picture is attached, and replyContent may be
        // empty when only a picture is sent.
        result.putExtra("imgCommentPath", imagePath)
        result.putExtra("replyContent", data)
        this.setResult(Activity.RESULT_OK, result)
        finish()
    }

    fun onClickShare(view: View) {
        EventLogger.logEventWithValue("commentOperate", "分享")

        val event = MyEvent()
        event.type = MyEvent.EventType.COMMENT_SHARE
        event.data = comment
        eventBus!!.post(event)
        finish()
    }

    /**
     * The order matters: binding is inflated and all extras are copied into fields before
     * initViews reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInputBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val bundle = intent
        type = bundle.getIntExtra("type", 0)
        hintType = bundle.getIntExtra("hintType", 0)
        linkId = bundle.getIntExtra("linkId", 0)
        commentId = bundle.getIntExtra("commentId", 0)
        nick = bundle.getStringExtra("nick")
        imgUrl = bundle.getStringExtra("imgUrl")
        content = bundle.getStringExtra("content")
        pictureUrl = bundle.getStringExtra("pictureUrl")
        roleLevel = bundle.getIntExtra("roleLevel", 0)
        // The Serializable extra is read twice and cast to Comment only when it is present, so
        // comment stays null otherwise.
        if (bundle.getSerializableExtra("comment") != null) {
            comment = bundle.getSerializableExtra("comment") as Comment
        }
        hasPicture = bundle.getBooleanExtra("commentHavePicture", false)

        initViews()
        binding.inputContent.setFocusable(true)
        binding.inputContent.setFocusableInTouchMode(true)
        binding.inputContent.requestFocus()
        // initViews sets inputMethodManager only for a nonzero type, so it is set here as well.
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager!!.showSoftInput(binding.inputContent, InputMethodManager.SHOW_IMPLICIT)
        binding.bottomOption.visibility = View.VISIBLE
    }

    /**
     * Saves the trimmed text and imagePath on every pause, keyed by commentId for type 3 and 1 and
     * by linkId otherwise, so initViews can restore them next time.
     */
    override fun onPause() {
        super.onPause()

        val data = binding.inputContent.text.toString().trim()

        if (type == 3 || type == 1) {
            EvneNiaApp.putCacheValue(type, commentId.toString(), data, imagePath)
        } else {
            EvneNiaApp.putCacheValue(type, linkId.toString(), data, imagePath)
        }
    }
}
