/*
 * Publishes a post made of images plus a title. After a short delay on creation it opens the album
 * picker. Base-class selection callbacks and the popup's remove action change the presenter's
 * image list, which the adapter shows directly, so every change must be followed by the matching
 * adapter notify call. Tapping a row opens a popup menu for removing or viewing images. publish
 * checks every image, then the title, then the channel, before it disables the button and shows
 * the dialog.
 */
package com.belvinia.evnenia.activity

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.donkingliang.imageselector.utils.Format
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.adapter.ImagePublishAdapter
import com.belvinia.evnenia.util.StringUtils
import com.belvinia.evnenia.util.manager.ToastUtils
import com.belvinia.evnenia.view.img.ImageBoxBean
import app.permission.ImageFileUtil
import app.popup.ImageMenuPopup
import java.io.File

class PublishImageActivity : PublishBaseActivity() {

    /**
     * Stays null until setupViews runs, so the ?. notify calls in the callbacks do nothing before
     * then.
     */
    private var adapter: ImagePublishAdapter? = null

    private var imagePopup: ImageMenuPopup? = null

    private val imageAction = object : ImageMenuPopup.ImageActionListener {
        override fun onFirstAction(bean: ImageBoxBean) {
            // removeImage returns the removed item's index, or -1 if the bean was not in the list;
            // only a real index is passed on, so the remove animation targets the right row.
            val pos = publishPresenter!!.removeImage(bean)
            if (pos != -1) {
                adapter?.notifyItemRemoved(pos)
            }
        }

        // Passes the current title (or "" when null) and the whole image list; the result comes
        // back under imageRequestCode.
        override fun onSecondAction(pos: Int, bean: ImageBoxBean) {
            //查看大图
            ImageActionActivity.launch(this@PublishImageActivity, imageRequestCode,
                binding.etTitle.text?.toString() ?: "", publishPresenter!!.images)
        }
    }

    override fun onSelectResult(position: Int) {
        super.onSelectResult(position)

        // -1 means no image was added, so no row is inserted.
        if (position != -1) {
            adapter?.notifyItemInserted(position)
        }
    }

    override fun onImagesSelected() {
        super.onImagesSelected()
        // A batch selection can change many rows at once, so the whole list is refreshed.
        adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passes null because the picker is not opened from a view click.
        Handler().postDelayed({
            //第一次进入此页面，弹出照片选择列表
            onClickSelectAlbum(null)
        }, 100)
    }

    override fun setupViews() {
        super.setupViews()

        binding.addways.apply {
            visibility = View.VISIBLE
        }

        binding.publishLinkAdapter.apply {
            visibility = View.VISIBLE

        }

        imagePopup = ImageMenuPopup(this, imageAction)

        // The adapter holds the presenter's own images list, not a copy made here.
        adapter = ImagePublishAdapter(
            this,
            publishPresenter!!.images,
        )

        binding.publishLinkAdapter.apply {
            // Vertical scrolling is turned off so the list does not scroll on its own.
            layoutManager = object : LinearLayoutManager(this@PublishImageActivity) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }

            this@PublishImageActivity.adapter?.setListener { pos, bean, view ->
                this@PublishImageActivity.hideSoftKeyboard()

                // Runs after the keyboard-hide call, so the popup is anchored to the tapped view
                // 200 ms later.
                Handler().postDelayed({
                    imagePopup?.setItem(pos, bean)
                    imagePopup?.showAtAnchor(view)
                }, 200)
            }

            adapter = this@PublishImageActivity.adapter

            // The 200 ms add and remove animations play for the notifyItemInserted and
            // notifyItemRemoved calls above.
            val itemAnim = DefaultItemAnimator()
            itemAnim.addDuration = 200
            itemAnim.removeDuration = 200
            setItemAnimator(itemAnim)
        }



        updateHint()

        binding.etTitle.clearFocus()


        // This screen passes 0, where the link and text screen passes 1.
        switchPublishType(0)

    }

    override fun publish() {
        // A null or empty list falls through to the "no images" toast in the else branch.
        if (publishPresenter!!.images?.isNotEmpty() == true) {
            //验证所有图片

            for (imageFile in publishPresenter!!.images) {
                val file = File(imageFile.getPath())
                // Images are checked in order, and the first failure shows a toast and stops
                // publish. An unknown format is always rejected. A GIF is rejected only above
                // MAX_IMAGE_SIZE, and other formats have no size limit here.
                if (Format.UNKNOWN ==
                    ImageFileUtil.getFormat(file)
                ) {
                    ToastUtils.showActivityToast(this@PublishImageActivity,
                        R.string.publish_image_single_not_support)
                    return
                } else if (Format.GIF ==
                    ImageFileUtil.getFormat(file)
                    && file.length() > MAX_IMAGE_SIZE
                ) {
                    ToastUtils.showActivityToast(this@PublishImageActivity,
                        R.string.publish_image_gif_size)
                    return
                }
            }


            //验证标题内容
            val checkTitle = binding.etTitle.text.toString()
            // isBlank also rejects a title made only of whitespace.
            if (StringUtils.isBlank(checkTitle)) {
                ToastUtils.showActivityToast(this@PublishImageActivity,
                    R.string.layout_publish_blank_warn)
                return
            }

            //验证标题内容不能包含链接
            val tempHrefSet = StringUtils.extractUrls(checkTitle)
            // Any URL found in the title blocks publishing.
            if (!(tempHrefSet.isNullOrEmpty())) {
                ToastUtils.showActivityToast(this@PublishImageActivity,
                    R.string.publish_title_not_support_link)
                return
            }

            //验证频道
            if (publishPresenter!!.subject == null) {
                ToastUtils.showActivityToast(this@PublishImageActivity, R.string.select_channel)
                return
            }

            //切换当前不可点击
            binding.btnPublish.isEnabled = false

            showDialog(dialogId)

            publishPresenter?.resetImages()

        } else {
            ToastUtils.showActivityToast(this@PublishImageActivity, R.string.publish_image_blank)
        }
    }

    companion object {
        /**
         * 10 × 1,024 × 1,024 = 10,485,760 bytes, compared with File.length() only for GIFs.
         */
        private const val MAX_IMAGE_SIZE = 10L * 1_024 * 1_024
    }
}
