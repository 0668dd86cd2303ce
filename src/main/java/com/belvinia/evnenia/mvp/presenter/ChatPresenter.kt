package com.belvinia.evnenia.mvp.presenter

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.SparseArray
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.BindPhoneActivity
import com.belvinia.evnenia.activity.PreviewImageActivity
import com.belvinia.evnenia.activity.SendLocationAcitivity
import com.belvinia.evnenia.api.ApiResponse
import com.belvinia.evnenia.api.ChatApi
import com.belvinia.evnenia.api.CommentApi
import com.belvinia.evnenia.api.ResultCallback
import com.belvinia.evnenia.api.UserApi
import com.belvinia.evnenia.entity.CommentMessage
import com.belvinia.evnenia.entity.Group
import com.belvinia.evnenia.entity.ImageMessage
import com.belvinia.evnenia.entity.LocationMessage
import com.belvinia.evnenia.entity.Message
import com.belvinia.evnenia.entity.User
import com.belvinia.evnenia.entity.VoiceMessage
import com.belvinia.evnenia.util.ActivityImageLoader
import com.belvinia.evnenia.util.FileUtils
import com.belvinia.evnenia.util.ImageUtil
import com.belvinia.evnenia.util.Md5Utils
import com.belvinia.evnenia.util.PushMessageHandler
import com.belvinia.evnenia.util.StringUtils
import com.belvinia.evnenia.util.UiUtils
import com.belvinia.evnenia.util.manager.CacheManager
import com.belvinia.evnenia.util.manager.ToastUtils
import app.chat.db.MessageDb
import app.chat.db.UserSettings
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.evnenia.notify.NotificationHelper
import app.util.PermissionUtils
import app.permission.ImagePicker2
import app.config.StoragePaths
import app.network.CompatAsyncTask
import callback.ChatView
import java.io.File
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import kotlin.math.abs

class ChatPresenter(context: Context, private val view: ChatView) : AccountPresenter(context) {
    private var pageIndex = 0
    private var chatUser: User? = null
    private var chatGroup: Group? = null
    private var chatImgPath: String? = null
    private var fromPersonCenter = false
    private var draftKey: String? = null
    private var draftText: String? = null
    private var groupChat = false
    private var commentPending = false
    // True from requestMessages until its page (6 or 951) has answered.
    private var loadingMessages = false
    private var commentMessage: CommentMessage? = null
    private var refreshTimer: Timer? = null
    private var cameraFile: File? = null
    private var timeAnchorMessage: Message? = null
    private var latestMessage: Message? = null
    private var inputBuffer: String = ""
    private var selfUser: User = User()
    private var messages = ArrayList<Message>()
    private var imageMessages = ArrayList<Message>()
    private var imagePaths = ArrayList<String>()
    private var notificationHelper: NotificationHelper = NotificationHelper.getInstance()
    private var commentDrafts: SparseArray<String> = SparseArray()
    private val apiCallback: ResultCallback = object : ResultCallback {
        override fun onReturnFailResult(pTag: Int, response: ApiResponse) {
            if (pTag == 6 || pTag == 951) loadingMessages = false
            when (pTag) {
                6 -> view.onError(pTag, response.total, response.message)
                450 -> {
                    view.onError(pTag, response.total, response.message)
                    if (!handleRequestCode(response.total)) {
                        if (response.total == 21106) {
                            ToastUtils.showCachedMessage(context, response.message)
                            context.startActivity(Intent(context, BindPhoneActivity::class.java))
                        } else {
                            ToastUtils.showCachedMessage(context, response.message)
                        }
                    }
                }
                950 -> {
                    view.onError(pTag, response.total, response.message)
                    if (!handleRequestCode(response.total)) {
                        if (!response.message.isNullOrEmpty()) {
                            ToastUtils.showCachedToast(context, R.string.chat_send_failed)
                        }
                    }
                }
                else -> {}
            }
        }

        override fun onReturnSucceedResult(pTag: Int, response: ApiResponse) {
            if (pTag == 6 || pTag == 951) loadingMessages = false
            when (pTag) {
                450 -> {
                    view.onResult(pTag, null)
                    commentDrafts.remove(commentMessage!!.commentId)
                    commentMessage = null
                    ToastUtils.showCachedToast(context, R.string.reply_send_success)
                }

                3 -> reloadMessages()
                6 -> {
                    val data = if (response.list != null) {
                        response.list as ArrayList<Message>
                    } else {
                        ArrayList()
                    }
                    if (data.size > 1) {
                        applyTimeMarkers(data, false)
                        hideCloseTimestamp(data, messages)
                        messages.addAll(0, data)
                    }
                    view.onResult(pTag, if (data.isEmpty() || data.size == 1) -1 else data.size + 1)
                }

                951 -> {
                    val data = if (response.list != null) {
                        response.list as ArrayList<Message>
                    } else {
                        ArrayList()
                    }
                    if (data.isNotEmpty()) {
                        messages.addAll(data)
                        applyTimeMarkers(messages, true)
                    }
                    view.onResult(pTag, if (data.isEmpty()) -1 else messages.size + 1)
                    chatImgPath?.takeIf { it.isNotEmpty() }?.let {
                        val imageFile = File(chatImgPath)
                        if (imageFile.exists() && imageFile.length() > 0) {
                            sendImageFile(imageFile, UiUtils.getImageSize(it)[0], UiUtils.getImageSize(it)[1])
                        }
                    }
                }

                950 -> view.onResult(pTag, response.getBoolean("playAudio"))

                7 -> {
                    draftText = response.getString("draft")
                    if (draftText != null && draftText!!.isNotEmpty()) {
                        view.onResult(pTag, draftText)
                    }
                }

                600 -> MessageDb.cacheUser(context, chatUser)
            }
        }
    }
    private var pushMessageHandler: PushMessageHandler? = PushMessageHandler.getInstance()
    private var userApi: UserApi? = null
    private var messageApi: ChatApi? = null
    private var commentApi: CommentApi? = null
    private var imageViewer: ActivityImageLoader? = null

    fun onCameraResult(requestCode: Int, data: Intent?) {
        var sendPath: String?
        if (cameraFile == null || !cameraFile!!.exists() || cameraFile!!.length() < 1) {
            if (data != null && data.data != null) {
                val uri = data.data
                sendPath = uri.toString()
                if (sendPath?.lowercase(Locale.ROOT)?.startsWith("content:") == true) {
                    sendPath = FileUtils.getFilePathFromUri(context as Activity, uri)
                } else if (sendPath?.lowercase(Locale.ROOT)
                        ?.startsWith("file://") == true && sendPath.length > 7
                ) {
                    sendPath = sendPath.substring(7, sendPath.length)
                }
                if (sendPath != null) {
                    FileUtils.copyFile(File(sendPath), cameraFile)
                }
            }
        }
        if (cameraFile != null && cameraFile!!.exists() && cameraFile!!.length() > 1) {
            ImageUtil.compressImage(context, cameraFile!!.absolutePath, object : ImageUtil.CompressCallback {
                    override fun onCompressed(file: File) {
                        if (cameraFile == null || !cameraFile!!.exists() || cameraFile!!.length() <= 0) {
                            ToastUtils.showCachedToast(context, R.string.chat_image_failed)
                            return
                        }
                        if (!cameraFile!!.absolutePath.equals(file.absolutePath)) {
                            cameraFile!!.delete()
                        }
                        cameraFile = file
                        val intent = Intent(context, PreviewImageActivity::class.java)
                        intent.putExtra("filePath", cameraFile!!.absolutePath)
                        intent.putExtra("reqCode", requestCode)
                        (context as Activity).startActivityForResult(intent, 12)
                    }
                })
        } else {
            ToastUtils.showCachedToast(context, R.string.chat_image_failed)
        }
    }

    fun onGalleryResult(requestCode: Int, intent: Intent?) {
        val selectImages = intent!!.getStringArrayListExtra("select_result")
        selectImages?.takeIf { it.isNotEmpty() }?.let { paths ->
            ImageUtil.compressImage(context, paths[0], object : ImageUtil.CompressCallback {
                    override fun onCompressed(file: File) {
                        cameraFile = file
                        val intent = Intent(context, PreviewImageActivity::class.java)
                        intent.putExtra("filePath", cameraFile!!.absolutePath)
                        intent.putExtra("reqCode", requestCode)
                        (context as Activity).startActivityForResult(intent, 12)
                    }
                })
        }
    }

    fun reloadMessages() {
        Observable.create { emitter: ObservableEmitter<Boolean> ->
            val target = if (groupChat) chatGroup!!.id else chatUser!!.jid
            val unread = MessageDb.getUnreadMessages(context, target, groupChat)
            var marked = true
            if (unread != null && unread.isNotEmpty()) {
                loadRecentMessages()
                pushMessageHandler?.setNoticeBadge(true)
                messageApi?.markMessagesRead(0, unread)
                val key = if (groupChat) chatGroup!!.id else chatUser!!.jid
                marked = MessageDb.setUserMessagesReaded(context, key, groupChat)
            }
            emitter.onNext(marked)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { }
    }

    fun loadMessages() {
        Observable.create { emitter: ObservableEmitter<Boolean> ->
            val target = if (groupChat) chatGroup!!.id else chatUser!!.jid
            val unread = MessageDb.getUnreadMessages(context, target, groupChat)
            var marked = true
            if (unread != null && unread.isNotEmpty()) {
                pushMessageHandler?.setNoticeBadge(true)
                messageApi?.markMessagesRead(0, unread)
                val key = if (groupChat) chatGroup!!.id else chatUser!!.jid
                marked = MessageDb.setUserMessagesReaded(context, key, groupChat)
            }
            emitter.onNext(marked)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { }
    }

    private fun loadRecentMessages() {
        object : CompatAsyncTask<Int?, Void?, ArrayList<Message>?>() {
            override fun doInBackground(vararg params: Int?): ArrayList<Message> {
                val id = if (isGroupChat()) chatGroup!!.id else chatUser!!.jid
                return MessageDb.getMessagesByUserJid(context, id, 50, 0, isGroupChat())
            }

            override fun onPostExecute(result: ArrayList<Message>?) {
                messages.clear()
                messages.addAll(result!!)
                view.onResult(18, messages.size - 1)
                super.onPostExecute(result)
            }
        }.executeCompat(0)
    }

    private fun publishMessages(messages: ArrayList<Message>) {
        Observable.create { emitter: ObservableEmitter<Boolean> ->
            var marked = true
            if (messages.size > 0) {
                messageApi?.markMessagesRead(0, messages)
                val key = if (groupChat) chatGroup!!.id else chatUser!!.jid
                marked = MessageDb.setUserMessagesReaded(context, key, groupChat)
            }
            emitter.onNext(marked)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { }
    }

    private fun publishMessage(message: Message) {
        val single = ArrayList<Message>()
        single.add(message)
        publishMessages(single)
    }

    // Shows the time on a message more than a minute after the previous one
    // or more than five minutes after the last shown time (times are in microseconds).
    private fun updateTimeAnchor(message: Message?) {
        when {
            latestMessage == null -> {
                if (message != null) {
                    message.isShowTime = true
                }
                timeAnchorMessage = message
            }

            abs(message!!.createTime - latestMessage!!.createTime) > 60000000L -> {
                message.isShowTime = true
                timeAnchorMessage = message
            }

            abs(message.createTime - timeAnchorMessage!!.createTime) > 300000000L -> {
                message.isShowTime = true
                timeAnchorMessage = message
            }
        }
        latestMessage = message
    }

    private fun applyTimeMarkers(data: ArrayList<Message>?, commit: Boolean) {
        if (data != null && data.size != 0) {
            var currentLatest: Message = data[0]
            currentLatest.isShowTime = true
            var timeAnchor = currentLatest
            for (next in data) {
                if (abs(next.createTime - currentLatest.createTime) > 60000000L ||
                    abs(next.createTime - timeAnchor.createTime) > 300000000L) {
                    next.isShowTime = true
                    timeAnchor = next
                }
                currentLatest = next
            }
            if (commit) {
                timeAnchorMessage = timeAnchor
                latestMessage = currentLatest
            }
        }
    }

    private fun hideCloseTimestamp(data: ArrayList<Message>, loaded: ArrayList<Message>) {
        val newest = data[data.size - 1]
        val oldest = loaded[0]
        if (abs(oldest.createTime - newest.createTime) <= 60000000L) {
            if (abs(oldest.createTime - newest.createTime) <= 300000000L) {
                oldest.isShowTime = false
            }
        }
    }

    fun initFromIntent(intent: Intent) {
        if (intent.getSerializableExtra("user") != null) {
            chatUser = intent.getSerializableExtra("user") as User
        }
        chatImgPath = intent.getStringExtra("imgPath")
        if (intent.getSerializableExtra("group") != null) {
            chatGroup = intent.getSerializableExtra("group") as Group
        }
        fromPersonCenter = intent.getBooleanExtra("isFromPersonCenter", false)
        groupChat = chatGroup != null
        UserSettings.getInstanceLazy().loadUserFromFile(selfUser)
        notificationHelper.setGroup(chatGroup)
        notificationHelper.setUser(chatUser)
        notificationHelper.setActivity(context as Activity)
    }

    fun sendLocation(data: Intent?) {
        if (data == null) {
            return
        }
        val lat = data.getStringExtra("lat")
        if (lat != null) {
            val message = LocationMessage()
            message.lat = lat
            message.lon = data.getStringExtra("lon")
            message.location = data.getStringExtra("address")
            prepareAndSend(message)
        }
    }

    fun sendImageFile(file: File?, imgWidth: Int, imgHeight: Int) {
        val message = ImageMessage()
        val md5 = Md5Utils.md5File(file)
        message.md5 = md5
        val url = MessageDb.getImgUrlByMd5(context, md5)
        if (StringUtils.isNotBlank(url)) {
            message.url = url
        }
        message.filePath = file!!.absolutePath
        message.width = imgWidth
        message.height = imgHeight
        prepareAndSend(message)
    }

    private fun createImageUri(): Uri {
        try {
            val id = if (groupChat) chatGroup!!.id else chatUser!!.jid
            val cacheDir = StoragePaths.chatDir(id)
            cameraFile = File(cacheDir + UUID.randomUUID() + ".cache")
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val authority = context.packageName + ".fileprovider"
            FileProvider.getUriForFile(context, authority, cameraFile!!)
        } else {
            Uri.fromFile(cameraFile)
        }
    }

    fun sendMessageRemote(msg: Message?) {
        messageApi?.sendMessage(950, msg) { dbId: Long, progress: Int ->
            val message = Message()
            message.dbID = dbId
            val i = messages.indexOf(message)
            if (i >= 0) {
                val m = messages[i]
                m.sendProgress = progress
                view.onResult(15, null)
            }
            pushMessageHandler?.setNoticeBadge(true)
        }
        view.onResult(15, null)
    }

    fun handleImageResult(data: Intent?) {
        if (cameraFile!!.length() > 1024 * 1024 * 4) {
            ToastUtils.showToast(context, R.string.chat_image_too_large)
            return
        }
        var isSelect = false
        var imgWidth = 0
        var imgHeight = 0
        var reqCode = 0
        if (data != null) {
            isSelect = data.getBooleanExtra("isSend", false)
            imgWidth = data.getIntExtra("width", 0)
            imgHeight = data.getIntExtra("height", 0)
            reqCode = data.getIntExtra("reqCode", 0)
        }
        if (isSelect) {
            sendImageFile(cameraFile, imgWidth, imgHeight)
        } else if (reqCode == 11) {
            openImagePickerWithPermission()
        }
    }

    fun openImagePickerWithPermission() {
        PermissionUtils.requestStoragePermission(context) {
            ImagePicker2.pick(
                (context as Activity),
                11, true, 1, null
            )
        }
    }

    fun saveDraft(text: String?) {
        if (text == draftText) return
        if (!groupChat) {
            MessageDb.cacheUser(context, chatUser)
        }
        val id = if (groupChat) chatGroup!!.id else chatUser!!.jid
        MessageDb.editDraft(context, id, text, groupChat)
    }

    fun setDraftText(draft: String?) {
        draftText = draft
    }

    fun startRefreshTimer() {
        pushMessageHandler?.setNoticeBadge(true)
        MessageDb.setMessageListener { message: Message ->
            publishMessage(message)
            messages.add(message)
            view.onResult(17, 0)
        }
        refreshTimer?.cancel()
        refreshTimer = Timer()
        refreshTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    messageApi?.loadUnreadMessages(3)
                }
            }, 10000, 10000)
    }

    fun clearSession() {
        notificationHelper.setGroup(null)
        notificationHelper.setUser(null)
        notificationHelper.setActivity(null)
        MessageDb.setMessageListener(null)
        refreshTimer?.cancel()
        refreshTimer = null
    }

    fun sendComment(comment: String) {
        commentApi?.postComment(
            450,
            commentMessage!!.linkId,
            null,
            comment,
            "",
            commentMessage!!.commentId
        )
        commentDrafts.put(commentMessage!!.commentId, comment)
        commentPending = false
    }

    fun prepareAndSend(message: Message?) {
        message?.createTime = System.currentTimeMillis() * 1000
        message?.state = 1
        message?.isSelf = true
        message?.sendProgress = 0
        message?.user = chatUser
        message?.group = chatGroup
        updateTimeAnchor(message)
        if (!messages.contains(message)) {
            messages.add(message!!)
        }
        sendMessageRemote(message)
        view.onResult(16, null)
    }

    fun previewImage(message: Message?) {
        collectImageMessages()
        val imageMessage = message as ImageMessage
        var index = 0
        var i = 0
        while (i < imageMessages.size) {
            if (imageMessages[i] === imageMessage) {
                index = i
                break
            }
            i++
        }
        if (imageViewer != null) {
            imageViewer!!.previewImagesOnClick(imagePaths, index, "", null)
        }
    }

    private fun collectImageMessages() {
        imageMessages.clear()
        imagePaths.clear()
        var i = 0
        val len = messages.size
        while (i < len) {
            val message = messages[i]
            if (message.type == 1) {
                val imgMsg = message as ImageMessage
                val f = File(imgMsg.filePath)
                if (f.exists() && f.length() > 0) {
                    imageMessages.add(imgMsg)
                    imagePaths.add(imgMsg.filePath)
                } else {
                    imageMessages.add(imgMsg)
                    imagePaths.add(imgMsg.url)
                }
            }
            i++
        }
    }

    fun openLocationPicker() {
        if (PermissionUtils.isRuntimePermissionSupported() && (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED)
        ) {
            PermissionUtils.requestPermissions2(context, PermissionUtils.LOCATION_PERMISSIONS,
                100, context.getString(R.string.permission_location_rationale),
                object : PermissionUtils.PermissionCallback() {
                    override fun onDenied(requestCode: Int) {
                        Toast.makeText(context, "您禁止了获取权限", Toast.LENGTH_LONG).show()
                    }

                    override fun onGranted(requestCode: Int) {
                        (context as Activity).startActivityForResult(
                            Intent(
                                context,
                                SendLocationAcitivity::class.java
                            ), 13
                        )
                    }
                })
        } else {
            (context as Activity).startActivityForResult(
                Intent(
                    context,
                    SendLocationAcitivity::class.java
                ), 13
            )
        }
    }

    fun openCamera() {
        if (PermissionUtils.isRuntimePermissionSupported() && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            PermissionUtils.requestPermissions2(context, PermissionUtils.CAMERA_PERMISSIONS,
                100, context.getString(R.string.permission_camera_rationale),
                object : PermissionUtils.PermissionCallback() {
                    override fun onDenied(requestCode: Int) {
                        Toast.makeText(context, "您禁止了获取权限", Toast.LENGTH_LONG).show()
                    }

                    override fun onGranted(requestCode: Int) {
                        launchCamera()
                    }
                })
        } else {
            launchCamera()
        }
    }

    fun launchCamera() {
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, createImageUri())
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            (context as Activity).startActivityForResult(
                intent,
                10
            )
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    fun deleteMessageFiles(message: Message?) {
        val id = if (message!!.isGroupMessage) message.group.id else message.user.jid
        val cacheDir = StoragePaths.chatDir(id)
        val files = ArrayList<File?>()
        when (message.type) {
            1 -> {
                val imgMsg = message as ImageMessage
                files.add(File(imgMsg.filePath))
                files.add(File(CacheManager.cacheFileName(cacheDir, imgMsg.url)))
            }

            2 -> {
                val voiceMsg = message as VoiceMessage
                files.add(File(voiceMsg.filePath))
                files.add(File(CacheManager.cacheFileName(cacheDir, voiceMsg.url)))
            }
            else -> {}
        }
        for (file in files) {
            if (file != null && file.exists()) {
                file.delete()
            }
        }
    }

    val inputText: String
        get() = inputBuffer

    fun getPageIndex(): Int = pageIndex

    fun setPageIndex(pageIndex: Int) {
        this.pageIndex = pageIndex
    }

    fun getView(): ChatView = view

    fun getMessages(): ArrayList<Message> = messages

    fun getDraftText(): String? = draftText

    fun getCommentMessage(): CommentMessage? = commentMessage

    fun setCommentMessage(commentMessage: CommentMessage?) {
        this.commentMessage = commentMessage
    }

    fun getCommentDrafts(): SparseArray<String> = commentDrafts

    fun getSelfUser(): User = selfUser

    fun getChatImgPath(): String? = chatImgPath

    fun getCameraFile(): File? = cameraFile

    fun setCameraFile(cameraFile: File?) {
        this.cameraFile = cameraFile
    }

    fun getChatUser(): User? = chatUser

    fun getChatGroup(): Group? = chatGroup

    fun isFromPersonCenter(): Boolean = fromPersonCenter

    fun isGroupChat(): Boolean = groupChat

    fun isCommentPending(): Boolean = commentPending

    fun isLoadingMessages(): Boolean = loadingMessages

    fun setCommentPending(commentPending: Boolean) {
        this.commentPending = commentPending
    }

    fun setInputText(inputBuffer: String) {
        this.inputBuffer = inputBuffer
    }

    fun setDraftKey(draftKey: String?) {
        this.draftKey = draftKey
    }

    fun requestChatUserProfile() {
        userApi?.fetchProfile(600, chatUser)
    }

    fun requestMessages(requestMore: Boolean) {
        if (requestMore) {
            if (messages.isNotEmpty()) {
                val timeStamp = messages[0].createTime
                if (messageApi != null) {
                    val target = if (groupChat) chatGroup!!.id else chatUser!!.jid
                    loadingMessages = true
                    messageApi?.loadLocalMessages(6, target, timeStamp, groupChat)
                }
            }
        } else {
            if (messageApi != null) {
                val target = if (groupChat) chatGroup!!.id else chatUser!!.jid
                loadingMessages = true
                messageApi?.loadLocalMessages(951, target, 0, groupChat)
            }
        }
    }

    fun requestDraft() {
        if (messageApi != null) {
            val target = if (groupChat) chatGroup!!.id else chatUser!!.jid
            messageApi?.loadDraft(7, target)
        }
    }

    init {
        userApi = UserApi(context)
        messageApi = ChatApi(context)
        commentApi = CommentApi(context)
        userApi?.setListener(apiCallback)
        messageApi?.setListener(apiCallback)
        commentApi?.setListener(apiCallback)
        imageViewer = ActivityImageLoader(context as Activity)
    }
}
