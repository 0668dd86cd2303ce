/*
 * Drives a publish screen: it loads section groups, shows subjects as selectable type buttons, and
 * sends text, image, link, URL-title, feedback and report requests to the server. Each API call
 * carries one of the integer ids declared below, and the shared apiListener branches on that id to
 * route results to the FeedbackCallback view. Images pass through two stages: resetImages or
 * loadImageUrls fills editItems and compresses each one, and every finished compression posts
 * uploadDoneWhat. Once all items are compressed, the handler starts ImageUploader, whose 801
 * messages are counted until each item is back. The view's chosen type name (typeName) is mapped
 * to a Subject by selectSubject, using a copy of EvneNiaApp.sparseCache that must be filled before
 * construction.
 */
package app.comment

import app.analytics.EventLogger
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.SparseArray
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.BaseActivity
import com.belvinia.evnenia.activity.EvneNiaApp
import com.belvinia.evnenia.api.ApiResponse
import com.belvinia.evnenia.api.FeedbackApi
import com.belvinia.evnenia.api.LinkApi
import com.belvinia.evnenia.api.ResultCallback
import com.belvinia.evnenia.api.SectionApi
import com.belvinia.evnenia.api.UserApi
import com.belvinia.evnenia.entity.FeedbackInfo
import com.belvinia.evnenia.entity.GroupTopic
import com.belvinia.evnenia.entity.Link
import com.belvinia.evnenia.entity.Subject
import com.belvinia.evnenia.entity.Topic
import com.belvinia.evnenia.util.ImageUtil
import com.belvinia.evnenia.util.StringUtils
import com.belvinia.evnenia.util.TypeUtil.PublishType
import com.belvinia.evnenia.util.manager.ToastUtils
import com.belvinia.evnenia.view.AutoLinefeedLayout
import com.belvinia.evnenia.view.customfont.PublishTextView
import com.belvinia.evnenia.view.dialog.EvneniaDialogs
import com.belvinia.evnenia.view.img.ImageBoxBean
import com.belvinia.evnenia.view.section.EditItem
import app.config.LinkConfig
import app.evnenia.notify.ImageUploader
import app.resources.getString
import callback.FeedbackCallback
import java.io.File

/**
 * The context builds the four API clients, and publishView receives every success, failure and
 * upload outcome produced here.
 */
class PublishPresenter(mContext: BaseActivity, private val publishView: FeedbackCallback) {

    private val activity: BaseActivity = mContext
    private var currentTypeView: PublishTextView? = null

    /**
     * Only the value 2 has meaning in the shown code: it lets a click on the already selected type
     * button clear the chosen topic.
     */
    var selectionState: Int = -2

    /**
     * Request ids passed to the API clients and matched in apiListener, so they must stay distinct
     * from each other; uploadDoneWhat and the handler codes are Message.what values, a separate
     * numbering.
     */
    val typeImage = 1
    val typeText = 2
    val typeLink = 3
    val typeUrl = 4
    val requestFeedback = 5
    val requestUpload = 6
    val typeTopic = 7
    val requestGroupTopics = 10

    var topic: Topic? = null
    /**
     * While true, per-item upload replies (801) are dropped without being counted. markUploading
     * sets it, and resetImages and loadImageUrls clear it.
     */
    var uploading = false
        private set
    /**
     * Counts 801 replies for the current batch; the view is told once it equals editItems.size.
     */
    var processedCount = 0
    /**
     * Counts finished compressions; the compression callbacks increment it and the handler resets
     * it when the upload starts.
     */
    private var uploadedCount = 0
    var link: Link? = null
    var subject: Subject? = null
        private set
    var typeName: String? = null
        private set

    var publishType: PublishType? = null
        private set

    private val imageCache = HashMap<String, Any>()

    /**
     * Images picked by the user and the source for resetImages; images hands out this same list
     * rather than a copy.
     */
    private val imageBeans = ArrayList<ImageBoxBean>()

    val images:ArrayList<ImageBoxBean>
        get() = imageBeans

    /**
     * One entry per image of the current batch, with id set to the image's index in its source
     * list.
     */
    val editItems = ArrayList<EditItem>()
    val uploadDoneWhat = 1024

    private val groupTopicsList = ArrayList<Any>()
    private var subjectCache = SparseArray<Subject>(5)
    val groupTopics = ArrayList<GroupTopic>()


    /**
     * Parallel arrays in subjectCache order after key 0 is removed, filled in init and read by
     * renderTypeButtons.
     */
    private val subjectNames: Array<String?>
    private val subjectIds: Array<String?>

    private val userApi: UserApi = UserApi(mContext)
    private val publishApi: LinkApi = LinkApi(mContext)
    private val feedbackApi: FeedbackApi = FeedbackApi(mContext)
    private val groupTopicApi: SectionApi = SectionApi(mContext)


    /**
     * Handler() binds to the looper of the constructing thread, so the presenter must be built on
     * a thread with a looper, normally the main thread.
     */
    private val uiHandler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {

                // 全部图片压缩完成后开始上传
                uploadDoneWhat -> if (!(editItems.isEmpty() || editItems.size != uploadedCount)) {
                    // Reset before starting so that later uploadDoneWhat messages from the same
                    // batch see a mismatch and cannot start a second upload. For example, if three
                    // callbacks all run before their messages are handled, the first message sees
                    // 3 == 3 and starts the upload, and the next two see 0.
                    uploadedCount = 0

                    // The uploader gets this handler, so its 801 and 768 replies are handled by
                    // this same when block.
                    ImageUploader(3.toShort())
                            .setSource(LinkConfig.getApiBaseUrl() + "upload.json")
                            .setHandler(this)
                            .uploadItems(editItems)
                }

                801 -> {
                    // A message without data returns before processedCount is touched.
                    val data = msg.data ?: return
                    if (uploading) {
                        return
                    }

                    val item = data.getSerializable("EditItem") as EditItem?
                    if (item != null) {
                        // Replaced in the slot whose id matches item.id, so the list keeps its
                        // order.
                        val index = editItems.indexOfFirst { it.id == item.id }
                        if (index >= 0) {
                            editItems[index] = item
                        }
                    }
                    // Counted even when the item is null or its id is not found. With two items,
                    // the second 801 makes 2 == 2 and fires onImagesUploaded once.
                    processedCount++
                    if (processedCount == editItems.size) {
                        publishView.onImagesUploaded(editItems)
                    }
                }
                768 -> {
                    var errorMessage: String? = null
                    // When obj is set it is cast to String; a null or empty value falls back to
                    // the publish_fail text, and that text is both toasted and sent to the view.
                    if (msg.obj != null && !TextUtils.isEmpty(msg.obj as String)) {
                        errorMessage = msg.obj as String
                    } else {
                        errorMessage = activity.resources.getString(R.string.publish_fail)
                    }
                    ToastUtils.showActivityMessage(activity, errorMessage)
                    publishView.showError(errorMessage)
                }
            }
        }
    }

    private val apiListener = object : ResultCallback {

        @Suppress("UNCHECKED_CAST")
        override fun onReturnSucceedResult(id: Int, result: ApiResponse) {

            // All four publish/URL ids share this path: the first Link in the result becomes both
            // the presenter's link and EvneNiaApp.currentLink, and an empty list is reported as
            // get_link_info_failure.
            if (id == typeText || id == typeImage || id == typeLink || id == typeUrl) {
                val list = result.list as ArrayList<Link>
                if (list.size > 0) {
                    link = list[0]
                    EvneNiaApp.currentLink = link
                    // A URL-title fetch gets a default title when the title is blank; otherwise
                    // the title goes through StringUtils.truncateGbkBytes with a limit of 300. The
                    // view then gets onLinkTitleFetched instead of onLinkResult.
                    if (id == typeUrl) {
                        if (link!!.title == null || link!!.title.isEmpty()) {
                            link?.title = getString(R.string.publish_link_default)
                        } else {
                            link?.title = StringUtils.truncateGbkBytes(link?.title, 300)
                        }
                        publishView.onLinkTitleFetched(link!!)
                        return
                    }
                    publishView.onLinkResult(link)
                    return
                }
                publishView.showError(activity.resources.getString(R.string.get_link_info_failure))
                return
            }

            // Groups with no sections are skipped, and sections whose name contains the fixed
            // marker text are dropped. A group whose sections are all dropped is still added with
            // an empty list. An empty result keeps the old groupTopics and sends no callback.
            if (id == requestGroupTopics) {
                val list =  result.list as ArrayList<GroupTopic>
                if (list.size > 0) {
                    groupTopics.clear()
                    for (i in list.indices) {
                        val group = list[i]
                        if (group.sectionVoList == null || group.sectionVoList!!.isEmpty()) {
                            continue
                        }
                        val topicHolder = ArrayList<Topic>()
                        for (j in 0..group.sectionVoList!!.size - 1) {
                            val topic = group.sectionVoList!![j]
                            if (!topic.name!!.contains("管理公告")) {
                                topicHolder.add(topic)
                            }
                        }
                        group.sectionVoList = topicHolder
                        groupTopics.add(group)
                    }
                    publishView.onGroupTopicsLoaded()
                }
                return
            }

            if (id == requestFeedback) {
                // A null list is replaced by an empty one, so the view always gets a list.
                val list = result.list as ArrayList<FeedbackInfo>? ?: ArrayList()
                publishView.onFeedbackLoaded(list)
                return
            }

            // A successful feedback submit is reported to the view as onLinkResult(null).
            if (id == requestUpload) {
                publishView.onLinkResult(null)
                return
            }

            if (id == typeTopic) {
                // The report reply's "info" text is toasted before the same null-link callback.
                ToastUtils.showActivityMessage(activity, result.getString("info"))
                publishView.onLinkResult(null)
            }
        }

        // For publish, URL and group ids, the toast appears only when handleSpecialCode does not
        // take the code, and the view gets the message either way. Upload and report prefer the
        // server message, then the special code, then a fixed string. A requestFeedback failure
        // matches no branch and is ignored.
        override fun onReturnFailResult(id: Int, result: ApiResponse) {
            if (id == typeImage || id == typeText || id == typeLink || id == typeUrl || id == requestGroupTopics) {

                if (!activity.handleSpecialCode(activity, result.total)) {
                    ToastUtils.showToastText(activity, result.message)
                }
                publishView.showError(result.message)
                return
            }

            if (id == requestUpload) {
                publishView.showError(result.message)
                if (!TextUtils.isEmpty(result.message)) {
                    ToastUtils.showToastText(activity, result.message)
                } else if (!activity.handleSpecialCode(activity, result.total)) {
                    ToastUtils.showToast(activity, R.string.submit_fail_tip)
                }
                return
            }

            if (id == typeTopic) {
                publishView.showError(result.message)
                if (!TextUtils.isEmpty(result.message)) {
                    ToastUtils.showToastText(activity, result.message)
                } else if (!activity.handleSpecialCode(activity, result.total)) {
                    ToastUtils.showToast(activity, R.string.report_fail)
                }
            }
        }
    }


    init {
        // Listeners are attached before loadSubjects, so the group-topic reply reaches
        // apiListener.
        userApi.setListener(apiListener)
        publishApi.setListener(apiListener)
        feedbackApi.setListener(apiListener)
        groupTopicApi.setListener(apiListener)

        loadSubjects()

        // Removing key 0 from the clone leaves EvneNiaApp.sparseCache intact. Key 0 never appears
        // among the type buttons.
        subjectCache = EvneNiaApp.sparseCache.clone() as SparseArray<Subject>
        subjectCache.remove(0)

        // Sized after key 0 is removed, so indices line up with subjectCache.valueAt.
        subjectNames = arrayOfNulls(subjectCache.size())
        subjectIds = arrayOfNulls(subjectCache.size())
        run {
            var i = 0
            val len = subjectCache.size()
            while (i < len) {
                val item = subjectCache.valueAt(i)
                subjectNames[i] = item.name_cn
                subjectIds[i] = item.id.toString()
                i++
            }
        }
    }

    /**
     * Defaults to the entry at index 1, so the cache needs at least two subjects after key 0 is
     * removed. The first entry whose name_cn equals typeName then overrides it; with no match, the
     * index-1 default stays.
     */
    fun selectSubject() {
        subject = subjectCache.valueAt(1)
        var i = 0
        val len = subjectCache.size()
        while (i < len) {
            val item = subjectCache.valueAt(i)
            if (item != null && typeName == item.name_cn) {
                subject = item
                break
            }
            i++
        }
    }

    fun loadSubjects() {
        groupTopicApi.loadShortcuts(requestGroupTopics)
    }

    /**
     * Missing extras keep the current publishType and link. updateTypeName runs even for a null
     * intent.
     */
    fun readIntent(intent: Intent?) {
        if (intent != null) {
            if (intent.getSerializableExtra("publish_type") != null) {
                publishType = intent.getSerializableExtra("publish_type") as PublishType
            }
            if (intent.getSerializableExtra("link") != null) {
                link = intent.getSerializableExtra("link") as Link
            }
        }
        updateTypeName()
    }

    /**
     * filterDesc and subject must be non-null. Without a topic, an empty id is sent.
     */
    fun publishImage(filterDesc: String?, imgPath: String?, topicExtInfo: String?) {
        val newLink = Link()
        newLink.title = filterDesc!!
        newLink.subject_id = subject!!.id
        EventLogger.logEvent("publish", "图片")
        publishApi.createPicLink(typeImage, newLink, imgPath, topicExtInfo, if (topic == null) "" else topic!!.id)
    }

    /**
     * Edits the existing link in place. If link is null, the edits are skipped but the request is
     * still sent with null.
     */
    fun publishLink(filterDesc: String, summary: String) {
        link?.title = filterDesc
        link?.subject_id = subject!!.id
        link?.summary = summary
        EventLogger.logEvent("publish", "链接")
        publishApi.createNewsLink(typeLink, link, if (topic == null) "" else topic!!.id)
    }

    fun publishText(filterDesc: String) {
        val newLink = Link()
        newLink.title = filterDesc
        newLink.subject_id = subject!!.id

        EventLogger.logEvent("publish", "文字")

        publishApi.createScoffLink(typeText, newLink, if (topic == null) "" else topic!!.id)
    }

    fun publishUpload(content: String?, desc: String?, link: Link?, processPercentage: String?, costTime: String?) {
        feedbackApi.submitFeedback(requestUpload, content, desc, link, processPercentage, costTime)
    }

    /**
     * The result comes back under the typeTopic id.
     */
    fun reportByEmail(linkId: String?, desc: String?, email: String?) {
        userApi.reportUserByEmail(typeTopic, linkId, desc, 6, email)
    }

    /**
     * Rebuilds editItems from imageBeans with ids 0..n-1 and starts one compression each. With no
     * images, nothing is posted and no upload starts.
     */
    fun resetImages() {

        uploading = false
        processedCount = 0
        uploadedCount = 0
        editItems.clear()
        val len = imageBeans.size

        for (i in 0..len - 1) {
            val item = EditItem(i, 1, imageBeans.get(i).path,imageBeans.get(i).desc)
            editItems.add(item)
            ImageUtil.compressImage(activity,
                    imageBeans.get(i).path, ImageCompressCallback(item, this@PublishPresenter))
        }

    }

    /**
     * Entries equal to "noImage" are skipped, but ids keep the original index. For ["a",
     * "noImage", "b"], the ids are 0 and 2, editItems.size is 2, and the upload starts after two
     * compressions.
     */
    fun loadImageUrls(imgList: ArrayList<String>) {

        uploading = false
        processedCount = 0
        uploadedCount = 0
        editItems.clear()
        val len = imgList.size

        for (i in 0..len - 1) {
            if (imgList.get(i) != "noImage") {
                val editItem = EditItem(i, 1, imgList.get(i))
                editItems.add(editItem)
                ImageUtil.compressImage(activity,
                        imgList.get(i), LinkImageCompressCallback(editItem, this@PublishPresenter))
            }
        }
    }

    /**
     * Returns the index of the first added bean, or -1 for null or empty input. With 2 existing
     * and 3 new paths, it returns 5 - 3 = 2.
     */
    fun addImages(imagePaths: ArrayList<String>?): Int {
        var count = -1
        if (imagePaths != null && !imagePaths.isEmpty()) {
            var i = 0
            val len = imagePaths.size
            while (i < len) {
                val mImageBoxBean = ImageBoxBean()
                mImageBoxBean.path = imagePaths[i]
                imageBeans.add(mImageBoxBean)
                i++
            }
            count = imageBeans.size - imagePaths.size
        }
        return count
    }

    fun markUploading() {
        uploading = true
    }

    /**
     * Null or empty input leaves the current images; otherwise the contents are replaced inside
     * the same list object.
     */
    fun setImageList(list: ArrayList<ImageBoxBean>?) {
        if (list != null && !list.isEmpty()) {
            imageBeans.clear()
            imageBeans.addAll(list)
        }
    }

    /**
     * Builds one button per usable subject name and styles the one equal to typeName as selected.
     * A click either clears the topic (invalidate(false)) or selects the clicked type, updates
     * typeName and subject, and calls invalidate(true).
     */
    fun renderTypeButtons(container: AutoLinefeedLayout, invalidate: (Boolean) -> Unit) {
        container.removeAllViews()
        val sectionNames = subjectNames

        for (n in sectionNames) {
            if (n == null || n.isEmpty() || n == "视频") { //视频分类不显示
                continue
            }

            val textView = PublishTextView(activity)
            textView.curSelectType = 1
            textView.text = n

            if (n == typeName) {
                currentTypeView = textView
                textView.applySelectedStyle()
            } else {
                textView.applyUnselectedStyle()
            }

            textView.setOnClickListener {
                // Clicking the selected button again while selectionState is 2 and a topic is set
                // clears the topic instead of reselecting.
                if (currentTypeView != null && selectionState == 2 && currentTypeView === it && topic != null) {
                    currentTypeView?.applyUnselectedStyle()
                    topic = null
                    invalidate(false)
                } else {
                    // Compared by text, so clicking the current button again does not unstyle it
                    // before it is restyled.
                    if (currentTypeView != null && currentTypeView?.text != (it as PublishTextView).text) {
                        currentTypeView?.applyUnselectedStyle()
                    }

                    currentTypeView = it as PublishTextView

                    // curSelectType was set to 1 just above, so this branch runs for every button
                    // built here.
                    if (textView.curSelectType == 1) {
                        typeName = n
                        it.applySelectedStyle()
                        selectSubject()
                        invalidate(true)
                    }
                }
            }
            container.addView(textView)
        }
    }

    /**
     * Uses equals-based lookup; returns the removed bean's former position, or -1 if the bean is
     * absent.
     */
    fun removeImage(bean: ImageBoxBean): Int {
        if (imageBeans.contains(bean)) {
            val position = imageBeans.indexOf(bean)
            imageBeans.removeAt(position)
            return position
        }
        return -1
    }

    fun showEditTitleDialog() {
        // Only shows a warning, for link posts whose allowEditTitle is not 1; nothing is edited
        // here.
        if (publishType == PublishType.LINK && link != null && link!!.allowEditTitle != 1) {
            val dialogs = EvneniaDialogs()
            dialogs.showEditLockedAlert(activity)
        }
    }

    /**
     * IMAGE and TEXT get fixed names. Any other non-null type gets "", and for LINK that then
     * becomes the subject's name_cn (usually the index-1 default) or type_default. A null
     * publishType keeps the previous typeName.
     */
    fun updateTypeName() {
        if (publishType != null) {
            typeName = if (publishType === PublishType.IMAGE) {
                getString(R.string.type_image)
            } else if (publishType === PublishType.TEXT) {
                getString(R.string.type_text)
            } else {
                ""
            }
        }
        selectSubject()
        if (typeName == null || typeName!!.isEmpty()) {
            if (publishType === PublishType.LINK) {
                if (subject != null) {
                    typeName = if (subject != null) subject!!.name_cn else null
                } else {
                    typeName = getString(R.string.type_default)
                }
            }
        }
    }

    /**
     * Loads the feedback slots; the result reaches the view through onFeedbackLoaded.
     */
    fun cancelFeedback() {
        feedbackApi.loadFeedbackSlots(requestFeedback)
    }

    fun publishUrl(desc: String) {
        var url = desc
        val newLink = Link()
        if (!url.contains("://")) {
            url = "http://$url"
        }
        newLink.url = url
        publishApi.fetchLinkTitle(typeUrl, newLink, if (topic == null) "" else topic!!.id)
    }

    /**
     * Stores the compressed file path on the item, counts the compression and posts
     * uploadDoneWhat, so the handler can start the upload after the last image.
     */
    private class LinkImageCompressCallback(internal var item: EditItem, internal var presenter: PublishPresenter) : ImageUtil.CompressCallback {
        override fun onCompressed(imgFile: File) {
            item.compressPath = imgFile.absolutePath
            presenter.uploadedCount++
            presenter.uiHandler.sendEmptyMessage(presenter.uploadDoneWhat)
        }
    }

    /**
     * Same steps as the link callback, used for images from imageBeans.
     */
    private class ImageCompressCallback(internal var item: EditItem, private var presenter: PublishPresenter) : ImageUtil.CompressCallback {
        override fun onCompressed(imgFile: File) {
            item.compressPath = imgFile.absolutePath
            presenter.uploadedCount++
            presenter.uiHandler.sendEmptyMessage(presenter.uploadDoneWhat)
        }
    }
}
