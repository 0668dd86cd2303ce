/*
 * Handles link posts and text posts, choosing by the presenter's publishType. setupViews hides the
 * link input and preview and fills the title for the chosen type. It then calls
 * switchPublishType(1) after 200 ms. publish runs the base checks, then checks the title, and
 * sends link posts with the content field as a description and text posts with the title alone.
 */
package com.belvinia.evnenia.activity

import android.os.Handler
import android.view.View
import com.belvinia.evnenia.R
import com.belvinia.evnenia.util.StringUtils
import com.belvinia.evnenia.util.TypeUtil
import com.belvinia.evnenia.util.manager.ToastUtils

class PublishLinkAndText : PublishBaseActivity() {

    override fun setupViews() {
        super.setupViews()
        when (publishPresenter?.publishType) {
            TypeUtil.PublishType.LINK -> {
                binding.linkInput.visibility = View.GONE
                binding.linkShow.visibility = View.GONE

                binding.etTitle.setText(publishPresenter?.link?.title)
                binding.etTitle.isClickable = true
                // The !! requires a link for LINK posts. The title stays editable only when
                // allowEditTitle is 1, and any other value makes it non-focusable.
                if (publishPresenter?.link!!.allowEditTitle != 1) {
                    binding.etTitle.isFocusable = false
                }
                Handler().postDelayed({
                    switchPublishType(1)
                }, 200)

                setupAutoLinefeed()
            }


            TypeUtil.PublishType.TEXT -> {
                binding.linkInput.visibility = View.GONE
                binding.linkShow.visibility = View.GONE

                // Text posts start with an empty title and a hint, while link posts start with the
                // link's title.
                binding.etTitle.setHint(R.string.layout_publish_hint)
                Handler().postDelayed({
                    switchPublishType(1)
                }, 200)

                setupAutoLinefeed()

            }
            else -> {

            }
        }
    }

    override fun publish() {
        super.publish()

        //验证标题内容
        val checkTitle = binding.etTitle.text.toString()
        // Unlike the image screen's isBlank check, a title of only spaces passes here.
        if (checkTitle.isEmpty()) {
            ToastUtils.showActivityToast(this, R.string.title_needed)
            return
        }

        //验证标题内容不能包含链接
        val tempHrefSet = StringUtils.extractUrls(checkTitle)
        // A title that contains any URL is refused, even for link posts.
        if (!tempHrefSet.isNullOrEmpty()) {
            ToastUtils.showActivityToast(this, R.string.publish_title_not_support_link)
            return
        }

        //切换当前不可点击
        binding.btnPublish.isEnabled = false

        showLoadingDialog()

        // Any type other than LINK is sent as a text post with the title only.
        if (publishPresenter!!.publishType == TypeUtil.PublishType.LINK) {
            val description = binding.etContent.text.toString()
            publishPresenter?.publishLink(checkTitle, description)
        } else {
            publishPresenter?.publishText(checkTitle)
        }
    }
}
