/*
 * Lets the user edit an existing section or create a new one. Which mode applies depends on
 * whether the app object holds a current topic. In both modes the user picks an image with
 * ImagePicker, crops it with the system crop activity into a cache file, and sees it previewed. On
 * submit, the image is uploaded through FeedbackApi first. The shared resultCallback then calls
 * SectionApi to update or create the section, telling each API step apart by its action code.
 * Users whose topic roleLevel is below 20 get a read-only screen.
 */
package com.belvinia.evnenia.activity

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.core.content.FileProvider
import com.belvinia.evnenia.R
import com.belvinia.evnenia.api.ApiResponse
import com.belvinia.evnenia.api.FeedbackApi
import com.belvinia.evnenia.api.ResultCallback
import com.belvinia.evnenia.api.SectionApi
import com.belvinia.evnenia.databinding.ActivitySectionDetailBinding
import com.belvinia.evnenia.entity.Topic
import com.belvinia.evnenia.util.StringUtils
import com.belvinia.evnenia.util.TypeUtil.UserType
import com.belvinia.evnenia.util.manager.ToastUtils
import app.permission.ImagePicker
import app.config.StoragePaths
import java.io.File
import java.io.UnsupportedEncodingException

class SectionDetailActivity : BaseActivity() {

    private lateinit var binding: ActivitySectionDetailBinding

    /**
     * Null means create mode; every mode check in this class tests this field.
     */
    private var topic: Topic? = null
    private var sectionApi: SectionApi? = null
    private var createApi: FeedbackApi? = null
    /**
     * Path of the picked or cropped image waiting to be uploaded. It is set to an empty string
     * once an upload succeeds, so a later submit does not upload it again.
     */
    private var imagePath: String? = null
    /**
     * The crop runs in another app, so this path is saved in onSaveInstanceState and restored in
     * onCreate. That keeps the cropFile!! in onActivityResult from failing if the activity was
     * recreated.
     */
    private var cropFile: File? = null
    private var initialSectionName: String? = null

    /**
     * Request codes for startActivityForResult. They share numbers with the action codes below but
     * travel through a different path, so the two sets never collide.
     */
    private val requestPickImage = 1
    private val requestCrop = 2
    private val requestSettingName = 3
    private val requestUserList = 4
    /**
     * Action codes passed to the APIs and echoed back as requestCode in resultCallback.
     */
    private val actionModify = 1
    private val actionUpload = 2
    private val actionBanned = 3
    private val actionManager = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySectionDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        topic = (EvneNiaApp.getAppContext() as EvneNiaApp).currentTopic
        initialSectionName = intent.getStringExtra("section_name")
        // Restores the crop target before initViews so a pending crop result can still find its
        // file.
        savedInstanceState?.getString("crop_file")?.let { cropFile = File(it) }
        initViews()
        if (topic != null) {
            bindTopic()
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume: the same page label is passed with false here and true there,
        // chosen by mode.
        openUrl(this, false, if (topic != null) getString(R.string.section_detail_list) else getString(R.string.section_detail_create_activity))
    }

    override fun onResume() {
        super.onResume()
        openUrl(this, true, if (topic != null) getString(R.string.section_detail_list) else getString(R.string.section_detail_create_activity))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        cropFile?.let { outState.putString("crop_file", it.absolutePath) }
    }

    fun showImagePicker() {
        // In create mode topic is null, so this check is false and the picker always opens; only
        // an existing topic with a level below 20 blocks it.
        if (topic?.roleLevel?.let { it < 20 } == true) {
            return
        }
        val selectedItems = java.util.ArrayList<String>()
        // Passes the current image as already selected, with a limit of one.
        if (!imagePath.isNullOrEmpty()) {
            selectedItems.add(imagePath!!)
        }
        ImagePicker.show(this, requestPickImage, true, 1, selectedItems)
    }

    fun openBannedUsers() {
        SectionUserActivity.start(this, requestUserList, topic, UserType.BANNED.value)
    }

    fun openManagers() {
        SectionUserActivity.start(this, requestUserList, topic, UserType.MANAGER.value)
    }

    fun openNameEditor() {
        // The name can only be changed while creating; an existing section keeps its name.
        if (topic != null) {
            return
        }
        val currentName = binding.footerText.text?.toString().orEmpty()
        SettingNameActivity.start(this, requestSettingName, currentName)
    }

    fun submitCreate() {
        val name = binding.footerText.text?.toString().orEmpty()
        val description = StringUtils.getTextOrEmpty(binding.descriptionInput)
        // All three values are required; a name and a description with no image shows the tip and
        // sends nothing.
        if (name.isNotEmpty() && !TextUtils.isEmpty(description) && imagePath?.isNotEmpty() == true) {
            showLoadingDialog()
            // Only the upload starts here; creation follows in resultCallback when actionUpload
            // succeeds.
            createApi!!.uploadImage(actionUpload, imagePath, null)
        } else {
            ToastUtils.showToastText(this, getString(R.string.section_detail_need_data_tip))
        }
    }

    fun submitUpdate() {
        if (TextUtils.isEmpty(StringUtils.getTextOrEmpty(binding.descriptionInput))) {
            ToastUtils.showToastText(this, getString(R.string.creat_section_empty_check_tip))
            return
        }
        showLoadingDialog()
        // With no new image the update is sent directly. Otherwise the upload goes first and
        // resultCallback sends the update with the new URL.
        if (imagePath.isNullOrEmpty()) {
            val current = topic!!
            current.notice = binding.descriptionInput.text.toString()
            sectionApi!!.updateSection(actionModify, current)
        } else {
            createApi!!.uploadImage(actionUpload, imagePath, null)
        }
    }

    fun openDeleteManager() {
        DeleManagerActivity.start(this, topic!!.id)
    }

    /**
     * Serves both APIs. The upload result leads to a second request, and that request's result
     * finishes the screen.
     */
    private val resultCallback = object : ResultCallback {
        override fun onReturnSucceedResult(requestCode: Int, apiResult: ApiResponse) {
            if (requestCode == actionUpload) {
                val uploadedUrl = apiResult.getString("url")
                // Removes the cropped copy under the cache directory when it was the uploaded
                // file; a picked original is kept.
                cropFile?.takeIf { it.absolutePath == imagePath }?.delete()
                imagePath = ""
                cropFile = null

                // An existing topic gets its imgUrl and notice replaced before the update;
                // otherwise a new section is created from the form.
                val current = topic
                if (current != null) {
                    current.imgUrl = uploadedUrl
                    current.notice = binding.descriptionInput.text.toString()
                    sectionApi!!.updateSection(actionModify, current)
                } else {
                    val name = binding.footerText.text.toString()
                    val description = StringUtils.getTextOrEmpty(binding.descriptionInput)
                    sectionApi!!.createSection(actionBanned, name, uploadedUrl, description)
                }
            } else if (requestCode == actionModify) {
                dismissLoadingDialog()
                ToastUtils.showToastText(activity, resources.getString(R.string.modify_section_success))
                finish()
            } else if (requestCode == actionBanned) {
                dismissLoadingDialog()
                ToastUtils.showToastText(this@SectionDetailActivity, resources.getString(R.string.create_section_success))
                finish()
            } else if (requestCode == actionManager) {
                // Fires after the user lists change, so the manager and banned counts are redrawn.
                bindTopic()
            }
        }

        // Any failed step, including the upload, hides the loading dialog; a toast appears only
        // when the server sent a message.
        override fun onReturnFailResult(requestCode: Int, apiResult: ApiResponse) {
            dismissLoadingDialog()
            if (!TextUtils.isEmpty(apiResult.message)) {
                ToastUtils.showToastText(this@SectionDetailActivity, apiResult.message)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == requestPickImage && intent != null) {
            val selectedImages = intent.getStringArrayListExtra("select_result")
            if (selectedImages != null && selectedImages.size != 0) {
                imagePath = selectedImages[0]
                // The picked path is wrapped in a FileProvider URI so the crop app can read it. If
                // cropping yields nothing, imagePath keeps this original.
                startCrop(FileProvider.getUriForFile(this, "$packageName.fileprovider", File(imagePath)))
            }
            return
        }
        if (requestCode == requestCrop) {
            val croppedImage = cropFile!!
            // Guards against a cancelled crop, which leaves the file missing or empty; the preview
            // and the button then stay as they were.
            if (croppedImage.exists() && croppedImage.length() > 0L) {
                imagePath = croppedImage.absolutePath
                manager.loadTransformedImage(imagePath, binding.iconFirst)
                updateSubmitButton()
            }
            return
        }
        if (requestCode == requestSettingName) {
            // An empty returned name leaves the current text in place, but the button state is
            // still recomputed.
            if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("name"))) {
                binding.footerText.text = intent.getStringExtra("name")
            }
            updateSubmitButton()
            return
        }
        if (requestCode == requestUserList && topic != null) {
            // The reload result comes back as actionManager and rebinds the topic.
            sectionApi!!.loadSectionDetails(actionManager, topic)
        }
    }

    private fun bindTopic() {
        val current = topic!!
        manager.loadTransformedImage(current.imgUrl, binding.iconFirst)
        binding.footerText.text = current.name
        binding.descriptionInput.setText(current.description)
        // A count of zero shows an empty label instead of "0".
        binding.valueSecond.text = if (current.managerCount > 0) {
            String.format(resources.getString(R.string.section_detail_manager_list_value), current.managerCount)
        } else {
            ""
        }
        binding.nameLabel.text = if (current.bannedUserCount > 0) {
            String.format(resources.getString(R.string.section_detail_black_list_value), current.bannedUserCount)
        } else {
            ""
        }
        // Below level 20 the description is fully locked by removing its key listener as well, and
        // the title uses show type 3, the same as create mode.
        if (current.roleLevel < 20) {
            binding.descriptionInput.isEnabled = false
            binding.descriptionInput.isFocusable = false
            binding.descriptionInput.keyListener = null
            binding.titleView.setShowType(3)
        } else {
            binding.titleView.setShowType(6)
        }
        binding.sectionRow.visibility = View.VISIBLE
    }

    private fun startCrop(uri: Uri) {
        // A timestamp in the name gives each crop its own file under the cache root;
        // resultCallback deletes it after upload.
        cropFile = File(StoragePaths.getCacheRootPath() + "section_avatar" + System.currentTimeMillis() + ".jpg")
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        // Requests a square crop scaled to 300 by 300 pixels.
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 300)
        intent.putExtra("outputY", 300)
        val output = FileProvider.getUriForFile(this, "$packageName.fileprovider", cropFile!!)
        intent.putExtra("output", output)
        // The flags cover the data uri and the clip, not extras, so the output uri goes in the clip too.
        intent.clipData = ClipData.newRawUri("output", output)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        // The result handler reads only cropFile, never returned bitmap data.
        intent.putExtra("return-data", true)
        startActivityForResult(intent, requestCrop)
    }

    private fun initViews() {
        // Both APIs must have their listener set before any submit, since all results arrive
        // through resultCallback.
        sectionApi = SectionApi(this)
        createApi = FeedbackApi(this)
        createApi!!.setListener(resultCallback)
        sectionApi!!.setListener(resultCallback)

        // Create mode hides the manager and banned rows and shows hintText as the create button.
        if (topic == null) {
            binding.titleView.setShowType(3)
            binding.rowThird.visibility = View.GONE
            binding.nameRow.visibility = View.GONE
            binding.hintText.visibility = View.VISIBLE
        } else {
            binding.titleView.setShowType(6)
            binding.rowThird.visibility = View.VISIBLE
            binding.nameRow.visibility = View.VISIBLE
            binding.hintText.visibility = View.GONE
            binding.titleView.setBackgroundColor(topic!!.imgColor)
            binding.titleView.setLeftDrawable(R.drawable.return_white)
            binding.titleView.setTitleColor(R.color.a10_white)
            binding.titleView.setTitle(R.string.phone_share_section_detail_edit)
        }

        if (topic == null) {
            // The byte limit and button updates apply only when creating.
            binding.descriptionInput.addTextChangedListener(lengthWatcher)
        }

        if (!TextUtils.isEmpty(initialSectionName)) {
            binding.footerText.text = initialSectionName
        }

        binding.titleView.leftImg.setOnClickListener { finish() }
        binding.titleView.rightTextView.setOnClickListener { submitUpdate() }
        binding.rowSecond.setOnClickListener { showImagePicker() }
        binding.rowFourth.setOnClickListener { openNameEditor() }
        binding.rowThird.setOnClickListener { openManagers() }
        binding.nameRow.setOnClickListener { openBannedUsers() }
        binding.sectionRow.setOnClickListener { openDeleteManager() }
        binding.hintText.setOnClickListener { submitCreate() }
    }

    // Limits the description to 300 bytes in GBK encoding
    private val lengthWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            getBytesWithGBKEncoding(s)
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            getBytesWithGBKEncoding(s)
        }

        override fun afterTextChanged(s: Editable) {
            // GBK stores a Chinese character in two bytes. So 160 such characters give 320 bytes,
            // the text is decoded back from the first 300 bytes, and everything past that length
            // is deleted. The deletion fires this watcher again, this time within the limit.
            val bytes = getBytesWithGBKEncoding(s)
            if (bytes.size > 300) {
                val truncated = StringUtils.decodeTruncated(bytes, 300, "GBK")
                if (s.length > truncated.length) {
                    s.delete(truncated.length, s.length)
                }
            }
            updateSubmitButton()
        }
    }

    /**
     * Returns an empty array if GBK is unsupported, so afterTextChanged then never truncates.
     */
    private fun getBytesWithGBKEncoding(sequence: CharSequence): ByteArray {
        var bytes = ByteArray(0)
        try {
            bytes = sequence.toString().toByteArray(charset("GBK"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return bytes
    }

    /**
     * The create button exists only in create mode. It turns clickable and coloured only when
     * name, image and description are all present.
     */
    private fun updateSubmitButton() {
        if (topic != null) {
            return
        }
        val description = StringUtils.getTextOrEmpty(binding.descriptionInput)
        val enabled = binding.footerText.text?.toString()?.isNotEmpty() == true &&
            imagePath.isNullOrEmpty().not() &&
            !TextUtils.isEmpty(description)
        binding.hintText.isClickable = enabled
        binding.hintText.setBackgroundResource(
            if (enabled) {
                R.drawable.fillin_info_btn_selector
            } else {
                R.drawable.fillin_info_btn_gray
            }
        )
    }

    companion object {
        @JvmStatic
        fun start(context: Activity, requestCode: Int, sectionName: String?) {
            val intent = Intent()
            intent.setClass(context, SectionDetailActivity::class.java)
            intent.putExtra("section_name", sectionName)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
