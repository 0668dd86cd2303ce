/*
 * Base screen for publishing a post. onCreate inflates the layout, creates a PublishPresenter
 * wired to publishCallback, lets it read the launching intent, and then calls setupViews.
 * Subclasses override publish(). The presenter reports back through publishCallback: a fetched
 * link title calls publish() again, uploaded images are joined into comma-separated strings and
 * passed to publishImage, and a link result ends the screen. The presenter's selectionState is
 * shared by switchPublishType, the title click handler and onResume. Bottom buttons hide the
 * keyboard first and switch type only after a short delay.
 */
package com.belvinia.evnenia.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.belvinia.evnenia.R
import com.belvinia.evnenia.databinding.ActivityPublishBinding
import com.belvinia.evnenia.entity.Link
import com.belvinia.evnenia.entity.Topic
import com.belvinia.evnenia.util.Base64Util
import com.belvinia.evnenia.util.KeyboardUtils
import com.belvinia.evnenia.util.StringUtils
import com.belvinia.evnenia.util.TypeUtil.PublishType
import com.belvinia.evnenia.util.manager.ToastUtils
import com.belvinia.evnenia.view.dialog.CTTopicSelectDialog
import com.belvinia.evnenia.view.dialog.ProgressDialogBase
import com.belvinia.evnenia.view.section.EditItem

import callback.FeedbackCallback

import app.comment.PublishPresenter
import app.permission.ImagePicker2

/**
 * Subclasses supply publish() and may override onSelectResult and onImagesSelected, which
 * onActivityResult calls after picker results are stored in the presenter.
 */
open class PublishBaseActivity : BaseActivity() {
    var publishPresenter: PublishPresenter? = null
    var loadingDialog2: ProgressDialogBase? = null
        private set
    var topicDialog: CTTopicSelectDialog? = null
        private set
    /**
     * Stays null until onCreate, so the binding getter throws if it is read earlier.
     */
    private var _binding: ActivityPublishBinding? = null

    /**
     * onCreateDialog checks for this id and builds the upload progress dialog for it.
     */
    val dialogId: Int = 20
    private val selelctRequestCode = 1002

    var imageRequestCode = 1003
        private set
    /**
     * Passed to the presenter in onCreate, so every method here runs only in response to presenter
     * events.
     */
    private val publishCallback: FeedbackCallback = object : FeedbackCallback {
        override fun onLinkTitleFetched(link: Link) {
            // Calls the subclass publish() again once the link title is known, so publish() can
            // run more than once for one post.
            publish()
        }

        override fun onLinkResult(link: Link?) {
            // Re-enables the button and closes both loading dialogs before starting the next
            // screen.
            binding.btnPublish.isEnabled = true
            dismissLoadingDialog()
            if (loadingDialog2 != null) {
                loadingDialog2!!.cancel()
            }
            ToastUtils.showActivityToast(this@PublishBaseActivity, R.string.publish_success)
            val intent = Intent(this@PublishBaseActivity, CommentActivity::class.java)
            intent.putExtra("backToMain", true)
            // CommentActivity is only started if this activity is on top, but finish() runs either
            // way.
            if (EvneNiaApp.isTopActivity(this@PublishBaseActivity)) {
                startActivity(intent)
            }
            finish()
        }

        // failMsg is not shown. Only the button and the dialogs are restored, so the user can
        // retry.
        override fun showError(failMsg: String) {
            dismissLoadingDialog()
            binding.btnPublish.isEnabled = true
            if (loadingDialog2 != null) {
                loadingDialog2!!.cancel()
            }
        }

        override fun onGroupTopicsLoaded() {
            // topicDialog is null until setupViews runs, and topics that arrive before then are
            // dropped.
            topicDialog?.addGroupTopics(publishPresenter!!.groupTopics)
        }

        // Each item takes one comma-separated slot in both strings, even when it has no
        // description, so the positions line up. For example, items (a, "x") and (b, null) give
        // urls "a,b" and desc "<Base64 of x>,".
        override fun onImagesUploaded(editItems: List<EditItem>) {
            val urls = StringBuffer()
            val desc = StringBuffer()
            var i = 0
            val size: Int = editItems.size
            while (i < size) {
                urls.append(editItems[i].url)
                val de: String? = editItems[i].desc
                if (de != null && de.isNotEmpty()) {
                    desc.append(Base64Util.encode(editItems[i].desc))
                }
                if (i != editItems.size - 1) {
                    urls.append(",")
                    desc.append(",")
                }
                i++
            }
            val d: String = binding.etTitle.text.toString()
            var des: String = desc.toString()
            // If no item had a description, desc holds only commas (three items give ",,"), so an
            // empty string is sent instead.
            if (TextUtils.isEmpty(des.replace(",", ""))) {
                des = ""
            } else {
                des = desc.toString()
            }
            publishPresenter?.publishImage(d, urls.toString(), des)
        }

        override fun onFeedbackLoaded(infos: List<*>) {}
    }

    open fun onSelectResult(position: Int) {}
    open fun onImagesSelected() {}

    /**
     * Asks the presenter to render type buttons into binding.add. Selecting one copies typeName
     * into the tab and refreshes the hint. Deselecting resets the topic label to the cancel text.
     */
    fun setupAutoLinefeed() {
        binding.tvUrlPreTitle.text = getString(R.string.auto_line)
        		val publishPresenter1 = publishPresenter

        if (publishPresenter1 == null) return
        publishPresenter1.renderTypeButtons(binding.add) { selected->
            if (selected) {
                binding.sendSelectTab.text = publishPresenter?.typeName
                updateHint()
            }
            else {
                binding.setTitleTopyic.text =
                    String.format(resources.getString(R.string.topic_select), getString(R.string.cancel_topic))
            }
        }
    }

    /**
     * Maps the tab's current text to a title hint. For example, the discuss text gives
     * baokuan_topic formatted with that text, while the literal "分类" or either baokuan string
     * gives it formatted with "". Text matching no case becomes the hint itself.
     */
    fun updateHint() {
        var hint = binding.sendSelectTab.text as String
        val thirdClassifyHint = resources.getString(R.string.baokuan_topic)
        if (hint == "分类"
            || hint == getString(R.string.baokuan)
            || hint == getString(R.string.baokuan_topic_history)
        ) hint = String.format(thirdClassifyHint, "") else if (hint == getString(R.string.discuss)) hint =
            String.format(
                thirdClassifyHint,
                hint
            ) else if (hint == getString(R.string.typeImage)) hint =
            resources.getString(R.string.imgTypeHint) else if (hint == getString(R.string.typeAutoLinefeed)) hint =
            resources.getString(R.string.autoLinefeedHint)
        binding.etTitle.hint = hint
    }

    fun switchPublishType(selectType: Int) {
        binding.linearLayout1.visibility = View.GONE
        binding.urlPreview.visibility = View.GONE
        binding.sendSelectTab.setBackgroundResource(R.drawable.option_click_btn)
        // Every call starts from the hidden, unselected look, so the branches below only need to
        // turn things on.
        binding.sendSelectTab.setTextColor(resources.getColor(R.color.font2))
        // A state of -2 is always reset to -1, and picking the current type again toggles it off
        // to -1. The views were reset above, so only type 1 shows the panel and highlights
        // sendSelectTab.
        if (publishPresenter != null && publishPresenter!!.selectionState == -2) {
            publishPresenter?.selectionState = -1
        } else if (publishPresenter != null && publishPresenter!!.selectionState == selectType) {
            publishPresenter?.selectionState = -1
        } else if (selectType == 0) {
            publishPresenter?.selectionState = selectType
        } else if (selectType == 1) {
            binding.linearLayout1.visibility = View.VISIBLE
            binding.urlPreview.visibility = View.VISIBLE
            binding.sendSelectTab.setBackgroundResource(R.drawable.selected_option_btn)
            binding.sendSelectTab.setTextColor(resources.getColor(R.color.red))
            publishPresenter?.selectionState = selectType
        } else if (selectType == 2) {
            publishPresenter?.selectionState = selectType
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Intents with null data are ignored. The album result's paths go into the presenter, and
        // the returned count goes to onSelectResult.
        if (requestCode == selelctRequestCode && data != null) {
            val imagePathList =
                data.getStringArrayListExtra("select_result")
            val imageCount = publishPresenter!!.addImages(imagePathList)
            onSelectResult(imageCount)
        } else if (requestCode == imageRequestCode && data != null) {
            val extras = data.extras
            // Passes null on to the presenter when the result has no extras or no "ImageList".
            publishPresenter?.setImageList(extras?.getParcelableArrayList("ImageList"))
            onImagesSelected()
        }
    }

    open fun publish() {}

    fun onClickImgCheck(view: View) {
        hideSoftKeyboardFor(binding.etTitle)
        // Posted 200 ms after the keyboard hide request, so the type switch happens after it.
        Handler().postDelayed(Runnable { switchPublishType(0) }, 200)
    }

    fun onClickPublish(view: View?) {
        publish()
    }

    fun onClickSelectAlbum(view: View?) {
        // At most 15 images in total. With 12 already added, the picker allows 3 more. At 15, a
        // toast is shown and the picker is not opened.
        val imageCount = 15 - publishPresenter!!.images.size
        if (imageCount == 0) {
            ToastUtils.showToast(activity, R.string.imageUpperLimit)
            return
        }

        ImagePicker2.pickImages(activity, selelctRequestCode, false, imageCount)
    }

    fun onClickSubject1(view: View) {
        hideSoftKeyboardFor(binding.etTitle)
        Handler().postDelayed(Runnable { switchPublishType(1) }, 200)
        // Runs right away, before the delayed switchPublishType(1) resets and reshows the panel.
        setupAutoLinefeed()
    }

    fun onClickTopicSelect(view: View?) {
        hideSoftKeyboardFor(binding.etTitle)
        Handler().postDelayed(Runnable { switchPublishType(2) }, 200)
        // Hidden and the dialog shown right away. The delayed switch then applies state 2 and
        // resets the views again.
        binding.linearLayout1.visibility = View.GONE
        topicDialog?.show()
    }

    protected val binding: ActivityPublishBinding
        get() = _binding!!

    /**
     * Order matters: the binding must exist before any view access, and the presenter must have
     * read the intent before setupViews reads topic and typeName.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this._binding = ActivityPublishBinding.inflate(
            getLayoutInflater()
        )
        setContentView(binding.root)

        publishPresenter = PublishPresenter(this, publishCallback)
        publishPresenter?.readIntent(intent)
        setupViews()
    }

    override fun onCreateDialog(id: Int): Dialog {
        if (id == dialogId) {
            // This upload progress dialog cannot be cancelled while uploading.
            loadingDialog2 = object : ProgressDialogBase(this) {
                override fun onConfirmClick(dialog: ProgressDialogBase) {
                    // Confirming sets progress to -1, tells the presenter to mark the upload, and
                    // frees the publish button.
                    dialog.setProgress(-1)
                    this@PublishBaseActivity.publishPresenter?.markUploading()
                    binding.btnPublish.isEnabled = true
                }

                override fun onFinish() {
                    // When the progress dialog finishes, it hands over to the activity's
                    // loadingDialog and makes that one cancelable.
                    super.onFinish()
                    showLoadingDialog()
                    this@PublishBaseActivity.loadingDialog?.setCancelable(true)
                }
            }
            loadingDialog2!!.setCancelable(false)
            loadingDialog2?.setTitle(R.string.uploading)
            loadingDialog2?.setMessage(R.string.uploadingHint)
            return loadingDialog2!!
        }
        return super.onCreateDialog(id)
    }

    override fun onPause() {
        hideSoftKeyboardFor(binding.etTitle)
        super.onPause()
        // Called with false here and true in onResume, with a label of add_link, "-" and the
        // publish type value. The label ends in "null" when there is no presenter or type.
        openUrl(
            this,
            false,
            getString(R.string.add_link) + "-" + publishPresenter?.publishType?.value
        )
    }

    override fun onResume() {
        // After 100 ms, the keyboard is hidden for an image post with selectionState 0. Otherwise
        // it is hidden only when a link exists whose allowEditTitle is not 1.
        Handler().postDelayed({
            val p = publishPresenter!!
            if (p.selectionState == 0 && p.publishType == PublishType.IMAGE)
                hideSoftKeyboardFor(binding.etTitle)
            else if (p.link == null) return@postDelayed
            else if (p.link!!.allowEditTitle == 1) return@postDelayed
            else hideSoftKeyboardFor(binding.etTitle)

        }, 100)

        super.onResume()
        openUrl(
            this,
            true,
            getString(R.string.add_link) + "-" + publishPresenter?.publishType?.value
        )
    }

    open fun setupViews() {
        binding.back.setOnClickListener { view -> this@PublishBaseActivity.finish() }


		val editText12 = binding.etTitle

		editText12?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Caps the title at 300 bytes after each edit and also passes tvUrlPreImage to the
                // helper.
                StringUtils.limitTextViewInputBytes(s, binding.tvUrlPreImage, 300)
            }
        })


        // The topic label keeps its layout default unless the intent supplied a topic with a
        // non-empty name.
        val topic = publishPresenter?.topic
        if (topic != null) {
            val topicName = topic.name
            if (!TextUtils.isEmpty(topicName)) {
                binding.setTitleTopyic.text =
                    String.format(resources.getString(R.string.topic_select), topicName)
            }
        }

        binding.sendSelectTab.text = publishPresenter?.typeName

        binding.etTitle.setOnClickListener {
            // Tapping the title collapses any open selection back to the -1 look and state, then
            // opens the edit-title dialog either way.
            if (publishPresenter == null || publishPresenter!!.selectionState != -1) {
                binding.linearLayout1.visibility = View.GONE
                binding.publisShift.setImageResource(R.drawable.flow_show_img)
                binding.sendSelectTab.setBackgroundResource(R.drawable.option_click_btn)
                binding.sendSelectTab.setTextColor(resources.getColor(R.color.font2))
                publishPresenter?.selectionState = -1
            }

            publishPresenter?.showEditTitleDialog()


        }
        topicDialog = CTTopicSelectDialog(
            this,
            object : CTTopicSelectDialog.OnTopicSelectListener {
                override fun onTopicSelected(topic: Topic?) {
                    // A null topic clears the presenter's topic, and the label then shows the
                    // cancel text.
                    publishPresenter?.topic = topic
                    binding.setTitleTopyic.text = String.format(
                        resources.getString(R.string.topic_select),
                        topic?.name ?: getString(R.string.cancel_topic)
                    )
                    topicDialog?.dismiss()
                }

                override fun onDismissRequested() {
                    // When the dialog asks to be dismissed, the keyboard is reopened on the title
                    // field.
                    KeyboardUtils.showSoftInput(this@PublishBaseActivity, binding.etTitle)
                }
            })
    }
}
