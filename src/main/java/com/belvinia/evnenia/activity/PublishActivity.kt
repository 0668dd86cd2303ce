/*
 * Lets the user write and send a post of one of three kinds: image, text or link. The kind comes
 * from the "publish_type" intent extra. onCreate reads the extras, builds a PublishPresenter
 * around presenterCallback, loads the subjects and then wires the views. The publish button calls
 * publishImages, publishText or publishLink, each of which checks the input, disables the button,
 * shows a loading dialog and hands off to the presenter. Results come back through
 * presenterCallback, which re-enables the button and closes the dialogs, and on success finishes
 * the activity. panelState, selectedImages, subject and link are shared by the click handlers, the
 * delayed Handler messages and the presenter callbacks.
 */
package com.belvinia.evnenia.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import com.donkingliang.imageselector.utils.Format
import com.belvinia.evnenia.R
import com.belvinia.evnenia.entity.FeedbackInfo
import com.belvinia.evnenia.entity.Link
import com.belvinia.evnenia.entity.Subject
import com.belvinia.evnenia.entity.Topic
import com.belvinia.evnenia.mvp.presenter.PublishPresenter
import com.belvinia.evnenia.util.KeyboardUtils
import com.belvinia.evnenia.util.StringUtils
import com.belvinia.evnenia.util.TypeUtil.PublishType
import com.belvinia.evnenia.util.manager.ToastUtils
import com.belvinia.evnenia.view.AutoLinefeedLayout
import com.belvinia.evnenia.view.SPEditText
import com.belvinia.evnenia.view.customfont.CTTextView
import com.belvinia.evnenia.view.customfont.PublishTextView
import com.belvinia.evnenia.view.dialog.CTTopicSelectDialog
import com.belvinia.evnenia.view.img.ImageBoxView
import com.belvinia.evnenia.view.section.EditItem

import java.io.File

import callback.PublishCallback

import widget.LinkTitleEditor
import widget.ProgressDialog

import app.permission.ImageFileUtil
import app.permission.ImagePicker

class PublishActivity : BaseActivity() {
    private var publishPresenter: PublishPresenter? = null
    /**
     * Passed to the presenter in onCreate through setParams; nothing in this class adds entries to
     * it.
     */
    private val linkParams = HashMap<String, String>()
    private var link: Link? = null
    /**
     * Filled together with subjectId by loadSubjects in SparseArray order, so index i of both
     * arrays refers to the same subject; createTypeView reads names from it by that index.
     */
    private var subjectArray: Array<String?>? = null
    private var subjectId: Array<String?>? = null
    /**
     * The subject sent with the post; setupViews sets it from the publish type, and a tap on a
     * subject tag replaces it.
     */
    private var subject: Subject? = null
    var topicSelectDialog: CTTopicSelectDialog? = null
        private set
    /**
     * Read from the intent in onCreate; onPause and onResume dereference it with !!, so it has to
     * be set.
     */
    private var publishType: PublishType? = null
    /**
     * The tag view currently shown as selected; createTypeView points it at the tag matching the
     * subject label and moves it on each tap.
     */
    private var selectedTypeView: PublishTextView? = null
    /**
     * Request codes that onActivityResult tells apart: 1001 for the image preview and 2 for the
     * picker.
     */
    private val previewRequestCode = 1001
    private val selectImageRequestCode = 2
    /**
     * -2 until the first switchPanelState call, -1 when no panel is open, 0 for the image panel, 1
     * for the subject panel and 2 while the topic dialog is in use.
     */
    private var panelState: Int = -2
    /**
     * Set to the tapped tile's position by the image box event.
     */
    private var imagePosition: Int = 0
    /**
     * Local file paths of the chosen images; onActivityResult merges picker results into it,
     * preview deletions and box removals take paths out, and pickImages limits new picks by its
     * size.
     */
    private val selectedImages = ArrayList<String>()

    private val MSG_LOAD_IMAGES = 0x1f4

    private val MSG_RESUME = 2

    private val ID_PROGRESS_LOAD = 20
    /**
     * Replaced by a filtered clone in loadSubjects; the empty initial array only lasts until then.
     */
    private var subjects: SparseArray<Subject> = SparseArray(5)
    /**
     * Set in onCreateDialog so that the publish callbacks can cancel the progress dialog once an
     * image post ends.
     */
    var loadingDialog: ProgressDialog? = null
        private set

    private val handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        // Runs the delayed messages the activity posts to itself: MSG_LOAD_IMAGES opens the picker
        // after onCreate, MSG_RESUME does the keyboard check after onResume, and what 1 shows the
        // image type error toast.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MSG_LOAD_IMAGES) {
                pickImages()
            } else if (msg.what == 1) {
                ToastUtils.show(this@PublishActivity, R.string.img_type_error)
            } else if (msg.what == MSG_RESUME) {
                // only hide the keyboard while the image panel is open or the link title is locked
                if (panelState != 0 || publishType !== PublishType.IMAGE) {
                    // Reached when the image panel is not the open one or the type is not IMAGE;
                    // the keyboard is then hidden only if a link exists whose allowEditTitle is
                    // not 1. Example: a TEXT post with no link returns here and keeps the
                    // keyboard.
                    if (this@PublishActivity.link == null || this@PublishActivity.link!!.allowEditTitle == 1) {
                        return
                    }
                }
                hideSoftInput(findViewById(R.id.editContent))
            }
        }
    }
    /**
     * Receives the presenter's results. Success and failure both re-enable rightImg, which the
     * publish methods disable, and both call dismissLoadingDialog and cancel loadingDialog.
     */
    private val presenterCallback = object : PublishCallback {
        override fun onLinkLoaded(link: Link) {

            // An empty title gets the default link title string; any other title goes through
            // StringUtils.refreshTips with the same 300 limit that the editor's input watcher
            // uses.
            if (TextUtils.isEmpty(link.title))
                link.title = getString(R.string.publish_link_title)
            else
                link.title =
                    StringUtils.refreshTips(
                        link.title,
                        300
                    )
            // Storing the link and then calling publishLink sends it straight away. publishLink
            // takes its title from the editor, so the title set above is put into the editor first.
            this@PublishActivity.link = link
            findViewById<SPEditText>(R.id.editContent).setText(link.title)
            publishLink()
        }

        override fun onTopicGroupsLoaded() {
            // Relies on topicSelectDialog, which setupViews creates, so this callback must arrive
            // after setupViews has run; onCreate starts the load just before calling it.
            topicSelectDialog!!.setTopicGroups(publishPresenter!!.topicGroupList)
        }


        override fun onImagesUploaded(editItems: List<EditItem>) {

            // Joins the uploaded URLs with commas and no trailing comma. Example: items with urls
            // a, b and c give "a,b,c"; an empty list gives an empty string.
            val sb = StringBuffer()
            for (i in editItems.indices) {
                sb.append(editItems[i].url)
                if (i != editItems.size - 1) {
                    sb.append(",")
                }
            }
            val editContentView = findViewById<SPEditText>(R.id.editContent)
            val editText = editContentView.text.toString()
            // Second step of an image post: publishImages has uploaded the files, and now the
            // description, the chosen subject and the joined URLs are sent. The outcome arrives in
            // onPublishSuccess or onPublishFailed.
            publishPresenter!!.publishImageLink(editText, subject, null, sb.toString())
        }

        override fun onPublishSuccess(link: Link) {
            // The dismiss and cancel calls cover both dialogs the publish paths open:
            // showLoadingDialog for text and link posts, and the ID_PROGRESS_LOAD dialog for image
            // posts.
            findViewById<ImageView>(R.id.rightImg).isEnabled = true
            dismissLoadingDialog()
            loadingDialog?.cancel()
            dismissLoadingDialog()
            ToastUtils.show(this@PublishActivity, R.string.publish_success)
            val intent = Intent(this@PublishActivity, CommentActivity::class.java)
            intent.putExtra("backToMain", true)
            // Opens CommentActivity only when EvneNiaApp.isRunning is true. The activity finishes
            // either way.
            if (EvneNiaApp.isRunning(this@PublishActivity))
                startActivity(intent)
            finish()
        }

        // failMsg is not shown. Only the button and the dialogs are reset, so the input stays and
        // the user can try again.
        override fun onPublishFailed(failMsg: String) {
            dismissLoadingDialog()
            findViewById<ImageView>(R.id.rightImg).isEnabled = true
            loadingDialog?.cancel()
            dismissLoadingDialog()
        }

        override fun onFeedbackLoaded(infos: List<FeedbackInfo>) {

        }
    }

    companion object

    /**
     * onCreate calls this before setupViews, which needs subjects and subjectArray filled.
     * Example: keys 0, 3 and 7 in the shared array leave keys 3 and 7, so both arrays have length
     * 2 and index 0 holds key 3, because SparseArray keeps its keys in ascending order.
     */
    private fun loadSubjects() {

        // The clone is taken so that removing key 0 below leaves the shared EvneNiaApp.subjects
        // untouched.
        val s = EvneNiaApp.subjects.clone()
        subjects = s
        subjects.remove(0)

        subjectArray = arrayOfNulls(subjects.size())
        subjectId = arrayOfNulls(subjects.size())
        for (i in 0 until subjects.size()) {
            val temp = subjects.valueAt(i)
            subjectArray!![i] = temp.name_cn
            subjectId!![i] = temp.id.toString()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish)
        // The "publish_type" extra decides which branch of setupViews runs and which publish
        // method the button calls.
        publishType = intent.getSerializableExtra("publish_type") as PublishType
        // The "link" extra is optional; when it is absent, link stays null until onLinkLoaded sets
        // it.
        if (intent.getSerializableExtra("link") != null)
            link = intent.getSerializableExtra("link") as Link

        publishPresenter = PublishPresenter(this, presenterCallback)
        publishPresenter!!.setParams(linkParams)
        publishPresenter!!.loadTopicGroups()
        loadSubjects()
        setupViews()
        // For image posts the picker opens 100 ms after creation, through the handler's
        // MSG_LOAD_IMAGES message.
        if (PublishType.IMAGE == publishType)
            handler.sendEmptyMessageDelayed(MSG_LOAD_IMAGES, 100)
    }

    /**
     * Applies the per-type defaults for the editor, subject and panels, then installs the click
     * listeners and creates topicSelectDialog. In the LINK branch a null link returns early, and
     * then nothing below that branch is set up.
     */
    private fun setupViews() {
        val editContent = findViewById<SPEditText>(R.id.editContent)
        editContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Every edit passes through StringUtils.limitTextViewInputBytes, with a limit of
                // 300 and the tv_input_limit counter view.
                StringUtils.limitTextViewInputBytes(s, findViewById<CTTextView>(R.id.tv_input_limit), 300)
            }
        })
        // A topic the presenter already holds is shown on the topic button, formatted into
        // publis_type_topic.
        if (publishPresenter!!.topic != null) {
            val topic = publishPresenter!!.topic
            if (!TextUtils.isEmpty(topic.name)) {
                findViewById<CTTextView>(R.id.btn_topics).text =
                    String.format(resources.getString(R.string.publis_type_topic), topic.name)
            }
        }
        if (publishType === PublishType.IMAGE) {
            setupImageBox()
            findViewById<RelativeLayout>(R.id.link_layout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.icon_layout).visibility = View.VISIBLE
            // The hint is worked out from btn_subject1's text as it stands here, before the next
            // lines set that text to subject2.
            updateEditHint()
            editContent.clearFocus()
            findViewById<CTTextView>(R.id.btn_subject1).text = getString(R.string.subject2)
            subject = findSubjectByName(getString(R.string.subject2))
            // Because panelState starts at -2, this first call only hides the panels and sets -1;
            // the image panel opens only on a later call with 0. The performClick below then fires
            // whatever click handler img_check has.
            switchPanelState(0)
            findViewById<ImageView>(R.id.img_check).performClick()
        } else if (publishType === PublishType.TEXT) {
            findViewById<RelativeLayout>(R.id.icon_layout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.link_layout).visibility = View.GONE
            findViewById<SPEditText>(R.id.editContent).setHint(R.string.please_input_your_word)
            // As the first switchPanelState call, this one meets panelState -2 after 200 ms and
            // only sets it to -1; the subject panel opens on a later onClickSubject1.
            Handler().postDelayed({ switchPanelState(1) }, 200)
            findViewById<CTTextView>(R.id.btn_subject1).text = getString(R.string.subject5)
            subject = findSubjectByName(getString(R.string.subject5))
            // The tags are built now, so the tag named like subject5 shows as selected.
            populateSubjectTags()
        } else if (publishType === PublishType.LINK) {
            findViewById<RelativeLayout>(R.id.icon_layout).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.link_layout).visibility = View.GONE
            if (link == null)
                return
            editContent.setText(link!!.title)
            editContent.setClickable(true)
            // A locked title, where allowEditTitle is not 1, cannot be typed into; tapping it
            // opens LinkTitleEditor from the click listener below instead.
            if (link!!.allowEditTitle != 1)
                editContent.setFocusable(false)
            Handler().postDelayed({ switchPanelState(1) }, 200)
            // Takes the first subject left after loadSubjects dropped key 0; unlike the other
            // branches, this one does no lookup by name.
            subject = subjects.valueAt(0)
            val subjectTv = findViewById<CTTextView>(R.id.btn_subject1)
            subjectTv.text =
                if (subject != null) subject!!.name_cn else resources.getString(R.string.default_subject)
            populateSubjectTags()
        }
        findViewById<SPEditText>(R.id.editContent)
            .setOnClickListener(View.OnClickListener {
                // Tapping the editor closes whichever panel is open: it hides img_layout, resets
                // the picture icon and the subject button style, and marks no panel as open.
                if (panelState != -1) {
                    findViewById<FrameLayout>(R.id.img_layout).visibility = View.GONE
                    findViewById<ImageView>(R.id.img_check)
                        .setImageResource(R.drawable.icon_upload_picture_off)
                    findViewById<CTTextView>(R.id.btn_subject1)
                        .setBackgroundResource(R.drawable.shape_rectangle_border)
                    findViewById<CTTextView>(R.id.btn_subject1)
                        .setTextColor(resources.getColor(R.color.color_4B4B4B))
                    panelState = -1
                }
                if (publishType === PublishType.LINK && link != null) {
                    if (link!!.allowEditTitle != 1) {
                        val titleEditor = LinkTitleEditor()
                        titleEditor.show(this)
                    }
                }
            })
        // Picking a topic stores it on the presenter and relabels btn_topics, using default_topic
        // when the topic is null. Closing the dialog brings the keyboard back for editContent.
        topicSelectDialog = CTTopicSelectDialog(
            this,
            object : CTTopicSelectDialog.TopicSelectListener {
                override fun onDismiss() {
                    KeyboardUtils.showSoftInput(
                        this@PublishActivity,
                        findViewById(R.id.editContent)
                    )
                }

                override fun onTopicSelected(topic: Topic?) {
                    publishPresenter!!.topic = topic
                    findViewById<CTTextView>(R.id.btn_topics).text = String.format(
                        resources.getString(R.string.publis_type_topic),
                        topic?.name ?: this@PublishActivity.getString(R.string.default_topic)
                    )

                    topicSelectDialog!!.dismiss()
                }
            })
        findViewById<ImageView>(R.id.leftImg).setOnClickListener {
            finish()
        }


    }

    /**
     * Hides every panel and resets the icon and the subject button first, then opens the requested
     * panel. Calling with the state that is already open closes it: with panelState 1, a call with
     * 1 leaves everything hidden and panelState -1, while a call with 0 shows the image panel.
     * State 2 only records the topic mode, and any other argument leaves panelState unchanged.
     */
    private fun switchPanelState(panelState: Int) {
        findViewById<FrameLayout>(R.id.img_layout).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.img_select_layout).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.type_select_layout).visibility = View.GONE
        findViewById<ImageView>(R.id.img_check).setImageResource(R.drawable.icon_upload_picture_off)
        findViewById<CTTextView>(R.id.btn_subject1)
            .setBackgroundResource(R.drawable.shape_rectangle_border)
        findViewById<CTTextView>(R.id.btn_subject1)
            .setTextColor(resources.getColor(R.color.color_4B4B4B))
        // The first call after creation, whatever its argument, ends here with all panels hidden.
        if (this.panelState == -2) {
            this.panelState = -1
            return
        }
        if (this.panelState == panelState) {
            this.panelState = -1
            return
        }

        // 0: image panel, 1: subject panel, 2: topic selection
        when (panelState) {
            0 -> {
                findViewById<FrameLayout>(R.id.img_layout).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.img_select_layout).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.type_select_layout).visibility = View.GONE
                findViewById<ImageView>(R.id.img_check)
                    .setImageResource(R.drawable.icon_upload_picture_on)
                this.panelState = panelState
            }
            1 -> {
                findViewById<FrameLayout>(R.id.img_layout).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.img_select_layout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.type_select_layout).visibility = View.VISIBLE
                findViewById<CTTextView>(R.id.btn_subject1)
                    .setBackgroundResource(R.drawable.shape_rectangle_border_primary)
                findViewById<CTTextView>(R.id.btn_subject1)
                    .setTextColor(resources.getColor(R.color.color_FF8142))
                this.panelState = panelState
            }
            2 -> this.panelState = panelState
        }
    }


    /**
     * Clears and rebuilds the subject tags from subjectArray on each call, so tags never pile up.
     * The tag whose name matches btn_subject1's label starts out selected.
     */
    private fun populateSubjectTags() {
        findViewById<CTTextView>(R.id.tv_type_notice).text = getString(R.string.subject1)
        findViewById<AutoLinefeedLayout>(R.id.autoLinefeedLayout).removeAllViews()
        for (i in 0 until subjectArray!!.size) {
            // Empty names, and the one name matched by the literal in this check, get no tag.
            if (TextUtils.isEmpty(subjectArray!![i]) || subjectArray!![i] == "视频")
                continue
            val view = createTypeView(i, findViewById<CTTextView>(R.id.btn_subject1).text.toString(), 1)
            findViewById<AutoLinefeedLayout>(R.id.autoLinefeedLayout).addView(view)
        }
    }

    /**
     * Returns the first subject whose name_cn equals the argument. With no match it returns
     * subjects.valueAt(1), the second subject left after loadSubjects. Example: names A, B and C
     * with the argument "X" give B.
     */
    fun findSubjectByName(subject: String?): Subject {
        var selectSubject = subjects.valueAt(1)
        val size = subjects.size()
        for (i in 0 until size) {
            val tmp = subjects.valueAt(i)
            if (tmp != null && subject == tmp.name_cn) {
                selectSubject = tmp
                break
            }
        }
        return selectSubject
    }

    /**
     * Chooses the editor hint from the subject label. Example: a label equal to subject2 formats
     * please_input_your_image_title with that label, while the first literal, other and gossip
     * format it with an empty string.
     */
    private fun updateEditHint() {

        val subjectName = findViewById<CTTextView>(R.id.btn_subject1).text as String
        val hintFormat = resources.getString(R.string.please_input_your_image_title)
        // subjects without a dedicated hint show their own name
        var hint = subjectName
        if ("分类" == subjectName || getString(R.string.other) == subjectName || getString(R.string.gossip) == subjectName)
            hint = String.format(hintFormat, "")
        else if (subjectName == getString(R.string.subject2)) {
            hint = String.format(hintFormat, subjectName)
        } else if (subjectName == getString(R.string.subject6)) {
            hint = resources.getString(R.string.please_input_your_ask)
        } else if (subjectName == getString(R.string.subject5)) {
            hint = resources.getString(R.string.please_input_your_word)
        }
        findViewById<SPEditText>(R.id.editContent).setHint(hint)
    }


    /**
     * Makes one subject tag. A selectType of 1 takes the name from subjectArray at position, and
     * any other value leaves the text empty; curSelectType is kept on the view for the click
     * handler.
     */
    private fun createTypeView(position: Int, typesName: String, selectType: Int): View {
        var name: String? = ""
        val tv = PublishTextView(this)
        if (selectType == 1)
            name = subjectArray!![position]
        tv.curSelectType = selectType
        tv.text = name
        if (name == typesName) {
            selectedTypeView = tv
            tv.select()
        } else {
            tv.unselect()
        }

        val typeName = name
        tv.setOnClickListener { v ->
            if (selectedTypeView != null && panelState == 2 && selectedTypeView == v) {
                if (publishPresenter!!.topic != null) {
                    selectedTypeView!!.unselect()
                    publishPresenter!!.topic = null
                    findViewById<CTTextView>(R.id.btn_topics).text =
                        resources.getString(R.string.publis_type_topic).format(getString(R.string.default_topic))
                    return@setOnClickListener
                }
            }
            val preSelect = selectedTypeView

            // The previous tag is unselected only when its text differs, so tapping the selected
            // tag again keeps it selected.
            if (preSelect != null && preSelect.text != (v as PublishTextView).text) {
                selectedTypeView!!.unselect()
            }

            selectedTypeView = v as PublishTextView
            // Example: with tag A selected, tapping B unselects A, selects B, copies B's name to
            // btn_subject1, looks up the subject by that name and refreshes the hint.
            if (tv.curSelectType == 1) {
                findViewById<CTTextView>(R.id.btn_subject1).text = typeName
                selectedTypeView!!.select()
                subject = findSubjectByName(typeName)
                updateEditHint()
            }
        }
        return tv
    }

    /**
     * Android calls this the first time showDialog is used with an id and reuses that dialog
     * afterwards, so the ID_PROGRESS_LOAD dialog is built once and kept in loadingDialog.
     */
    override fun onCreateDialog(id: Int): Dialog {
        if (id == ID_PROGRESS_LOAD) {
            val dialog = object : ProgressDialog(this) {
                // Cancelling sets the progress to -1, asks the presenter to cancel its request and
                // re-enables the publish button, so another try is possible.
                override fun onCancelClick(dialog: ProgressDialog) {
                    dialog.setProgress(-1)
                    publishPresenter!!.cancelRequest()
                    findViewById<ImageView>(R.id.rightImg).isEnabled = true
                }

                // When the progress dialog hides, the plain loading dialog is shown in its place,
                // and the activity's progressDialog, if present, becomes cancelable.
                override fun onHide() {
                    super.onHide()
                    showLoadingDialog()
                    if (this@PublishActivity.progressDialog != null)
                        this@PublishActivity.progressDialog!!.setCancelable(true)
                }
            }
            loadingDialog = dialog
            // The back key cannot close it; only the cancel button ends it early.
            dialog.setCancelable(false)
            dialog.setTitle(R.string.dialog_loading_str)
            dialog.setCancelText(R.string.dialog_loading_cancel_str)
            return dialog
        } else {
            val dialog = super.onCreateDialog(id)
            return dialog
        }
    }


    /**
     * Hides the keyboard and reports the page end under the name publish-<type value>; onResume
     * reports the start under the same name.
     */
    override fun onPause() {
        hideSoftInput(findViewById(R.id.editContent))
        super.onPause()
        trackPage(this, false, getString(R.string.publish) + "-" + publishType!!.value)
    }


    override fun onResume() {
        // The keyboard check runs 100 ms later through MSG_RESUME, where the keyboard is hidden
        // only in the cases handled there.
        handler.sendEmptyMessageDelayed(MSG_RESUME, 100)
        super.onResume()
        trackPage(this, true, getString(R.string.publish) + "-" + publishType!!.value)
    }

    /**
     * Handles two results. previewRequestCode brings a "delList" of paths removed in the preview,
     * and selectImageRequestCode brings the picker's "select_result". Both end in
     * updateImageCount, unless the picker returned nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == previewRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // 获取已删除的图片
                val delList: ArrayList<String>? = data!!.getStringArrayListExtra("delList")
                // Example: selected a, b and c with a delList of b leaves a and c, which the box
                // then shows.
                if (delList != null && delList.size > 0) {
                    for (imgUrl in delList) {
                        selectedImages.remove(imgUrl)
                    }
                    findViewById<ImageBoxView>(R.id.imagebox_view).setImages(selectedImages)
                    findViewById<ImageBoxView>(R.id.imagebox_view).refresh()
                }
            }
        } else if (requestCode == selectImageRequestCode) {
            if (null != data) {
                val resultList = data.getStringArrayListExtra("select_result")
                val temList = ArrayList<String>()
                temList.addAll(selectedImages)
                // An empty or missing picker result returns here and skips updateImageCount.
                if (resultList == null || resultList.size == 0) return
                // New paths are appended after the current ones, skipping any already chosen.
                // Example: a and b plus a result of b and c gives a, b, c. Duplicates within the
                // result itself are not filtered.
                if (selectedImages.size == 0) {
                    selectedImages.addAll(resultList!!)
                } else {
                    for (selectItem in resultList!!) {
                        var isExist = false
                        for (sImageItem in selectedImages) {
                            if (sImageItem == selectItem) {
                                isExist = true
                                break
                            }
                        }
                        if (!isExist) {
                            temList.add(selectItem)
                        }
                    }
                    selectedImages.clear()
                    selectedImages.addAll(temList)
                }
                findViewById<ImageBoxView>(R.id.imagebox_view).setImages(selectedImages)
            }
        }
        updateImageCount()
    }

    /**
     * Example: with one image chosen the picker allows three more; with four chosen it is asked
     * for zero. An empty list is passed as the last argument.
     */
    fun pickImages() {
        // at most four images in total
        ImagePicker.open(this, selectImageRequestCode, false, 4 - selectedImages.size, ArrayList<String>())
    }

    /**
     * The box's "noImage" tile opens the picker, and any other tile opens the preview at its
     * position. Removing an image from the box also drops it from selectedImages and refreshes the
     * count.
     */
    private fun setupImageBox() {
        findViewById<ImageBoxView>(R.id.imagebox_view).setPublishImg(true)
        findViewById<ImageBoxView>(R.id.imagebox_view).setImageEvent { imgInfo, position, _ ->
            imagePosition = position
            if (!TextUtils.isEmpty(imgInfo.path) && imgInfo.path == "noImage") {
                pickImages()
            } else {
                previewImage(position)
            }
        }

        findViewById<ImageBoxView>(R.id.imagebox_view)
            .setOnSizeChangeEvent(object : ImageBoxView.OnSizeChangeListener {
                override fun onImageRemoved(imgPath: String, position: Int) {
                    selectedImages.remove(imgPath)
                    updateImageCount()
                    findViewById<ImageBoxView>(R.id.imagebox_view).setImages(selectedImages)
                }
            })
    }

    /**
     * Counts the box entries other than the "noImage" tile. Zero hides tv_img_count; otherwise the
     * counter shows the number, e.g. "3".
     */
    private fun updateImageCount() {
        val uploadImgList = ArrayList<String>()
        for (i in 0 until findViewById<ImageBoxView>(R.id.imagebox_view).imgList.size)
            if (findViewById<ImageBoxView>(R.id.imagebox_view).imgList[i] != "noImage")
                uploadImgList.add(findViewById<ImageBoxView>(R.id.imagebox_view).imgList[i])
        if (uploadImgList.size == 0)
            findViewById<CTTextView>(R.id.tv_img_count).visibility = View.GONE
        else {
            findViewById<CTTextView>(R.id.tv_img_count).visibility = View.VISIBLE
            findViewById<CTTextView>(R.id.tv_img_count).text = "" + uploadImgList.size
        }

    }

    /**
     * The local list hides the selectedImages field and is rebuilt from the box without the
     * "noImage" tile. Deletions made in the preview come back through onActivityResult with
     * previewRequestCode.
     */
    fun previewImage(position: Int) {
        val selectedImages = ArrayList<String>()

        for (i in 0 until findViewById<ImageBoxView>(R.id.imagebox_view).imgList.size)
            if (findViewById<ImageBoxView>(R.id.imagebox_view).imgList[i] != "noImage")
                selectedImages.add(findViewById<ImageBoxView>(R.id.imagebox_view).imgList[i])

        ImagePreviewLauncher.start(
            selectedImages,
            position,
            previewRequestCode,
            true,
            false
        )
    }

    /**
     * Each of the three panel buttons hides the keyboard first and switches the panel 200 ms later
     * on a new Handler. A second tap on the same button closes the panel through
     * switchPanelState's toggle.
     */
    fun onClickImgCheck(view: View) {
        val editContent = findViewById<SPEditText>(R.id.editContent)
        hideSoftInput(editContent)
        Handler().postDelayed({ switchPanelState(0) }, 200)
    }

    fun onClickSubject1(view: View) {
        val editContent = findViewById<SPEditText>(R.id.editContent)
        hideSoftInput(editContent)
        Handler().postDelayed({ switchPanelState(1) }, 200)
        // The tags are rebuilt right away, before the delayed switch shows the subject panel.
        populateSubjectTags()
    }

    fun onClickTopicSelect(view: View?) {
        val editContent = findViewById<SPEditText>(R.id.editContent)
        hideSoftInput(editContent)
        // Passing 2 only records the topic mode, or clears it if it is already 2; the dialog is
        // shown and img_layout is hidden at once.
        Handler().postDelayed({ switchPanelState(2) }, 200)
        findViewById<FrameLayout>(R.id.img_layout).visibility = View.GONE
        topicSelectDialog!!.show()
    }

    /**
     * Any other publishType does nothing.
     */
    fun onClickPublish(view: View?) {
        if (PublishType.IMAGE === publishType) {
            publishImages()
        } else if (PublishType.TEXT === publishType) {
            publishText()
        } else if (PublishType.LINK === publishType) {
            publishLink()
        }
    }

    /**
     * Rejects blank text, and any text containing a URL, each with a toast. Once the post is sent,
     * the button stays disabled until presenterCallback reports the result.
     */
    private fun publishText() {
        val editContent = findViewById<SPEditText>(R.id.editContent)
        val editText = editContent.text.toString()


        if (StringUtils.isBlank(editText)) {
            ToastUtils.show(this, R.string.err_fdlink_empty)
            return
        }
        // A null result from extractUrls counts as zero URLs.
        if (StringUtils.extractUrls(editText)?.size ?: 0 > 0) {
            ToastUtils.show(this, R.string.err_fdlink_shortlink)
            return
        }
        findViewById<ImageView>(R.id.rightImg).isEnabled = false
        showLoadingDialog()
        publishPresenter!!.publishText(editText, subject)
    }

    /**
     * The checks run in this order: at least one selected image, each file's format, then the
     * description, URLs and subject. The first failure shows its toast and stops.
     */
    private fun publishImages() {
        val uploadImages = findViewById<ImageBoxView>(R.id.imagebox_view).imgList
        if (selectedImages.size == 0) {
            ToastUtils.show(this, R.string.err_fdpic_empty)
            return
        }
        // The scan stops at the first "noImage" tile, so only the entries before it are checked.
        // Unknown formats are refused, and so are oversized GIFs.
        for (item in uploadImages) {
            if (item == "noImage")
                break
            val picFile = File(item)
            if (Format.UNKNOWN == ImageFileUtil.getFormat(picFile)) {
                ToastUtils.show(this, R.string.err_fdpic_type)
                return
            } else if (Format.GIF == ImageFileUtil.getFormat(picFile) && picFile.length() > 10485760L) {
                // GIFs are limited to 10 MB
                ToastUtils.show(this, R.string.err_fdpic_gif)
                return
            }
        }
        val editContent = findViewById<SPEditText>(R.id.editContent)
        val editText = editContent.text.toString()

        if (StringUtils.isBlank(editText)) {
            ToastUtils.show(this, R.string.err_fdpic_empty_desp)
            return
        }
        if (StringUtils.extractUrls(editText)?.size ?: 0 > 0) {
            ToastUtils.show(this, R.string.err_fdlink_shortlink)
            return
        }
        if (subject == null) {
            ToastUtils.show(this, R.string.err_link_empty_subject)
            return
        }
        findViewById<ImageView>(R.id.rightImg).isEnabled = false
        // The upload uses the ID_PROGRESS_LOAD dialog rather than showLoadingDialog;
        // onImagesUploaded then sends the post itself.
        showDialog(ID_PROGRESS_LOAD)
        publishPresenter!!.uploadImages(uploadImages)
    }

    /**
     * Runs from the publish button and also straight from onLinkLoaded. In both cases a blank
     * editor, or a URL in it, stops the post with a toast and leaves the button enabled.
     */
    private fun publishLink() {
        val editContent = findViewById<SPEditText>(R.id.editContent)
        val editText = editContent.text.toString()

        if (StringUtils.isBlank(editText)) {
            ToastUtils.show(this, R.string.err_fdlink_empty)
            return
        }
        if (StringUtils.extractUrls(editText)?.size ?: 0 > 0) {
            ToastUtils.show(this, R.string.err_fdlink_shortlink)
            return
        }
        // edit_summary's text becomes the link summary unchanged, and it may be empty.
        val summary = findViewById<SPEditText>(R.id.edit_summary)
        val summaryText = summary.text.toString()
        findViewById<ImageView>(R.id.rightImg).isEnabled = false
        showLoadingDialog()
        // The title is the current editor text, where onLinkLoaded also puts its title. link and
        // subject must both be non-null by this point.
        link!!.title = editText
        link!!.subject_id = subject!!.id
        link!!.summary = summaryText
        publishPresenter!!.publishLink(link)
    }

    /**
     * Empty handler, so tapping the album control does nothing.
     */
    fun onClickSelectAlbum(view: View?) {

    }
}
