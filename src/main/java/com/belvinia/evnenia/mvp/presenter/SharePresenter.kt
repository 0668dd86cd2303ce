/*
 * Presenter that turns a screenshot into a share image and hands it to ShareHelper. loadScreenshot
 * must run first. It builds the bitmap from the screenshot path, and it adds a link share URL from
 * LinkConfig when the current activity has pendingFlag set and EvneNiaApp holds a current link.
 * share and getBitmap then use that bitmap. LinkApi gets a listener that ignores every result.
 */
package com.belvinia.evnenia.mvp.presenter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import cc.shinichi.library.tool.image.ShareEnum
import com.belvinia.evnenia.activity.BaseActivity
import com.belvinia.evnenia.activity.EvneNiaApp
import com.belvinia.evnenia.api.ApiResponse
import com.belvinia.evnenia.api.LinkApi
import com.belvinia.evnenia.api.ResultCallback
import com.belvinia.evnenia.entity.Link
import com.belvinia.evnenia.util.ImageUtil
import com.belvinia.evnenia.util.ShareHelper
import app.config.LinkConfig
import app.image2.FileTypes
import app.analytics.EventLogger
import app.share.ShareCallback

class SharePresenter(context: Context, view: ShareCallback) : AccountPresenter(context) {

    private var view: ShareCallback

    private var shareHelper: ShareHelper
    private var shareApi: LinkApi
    private var link: Link? = null
    private var imagePath: String? = null
    private var linkImagePath: String? = null
    private var bitmap: Bitmap? = null
    private var apiListener: ResultCallback = EmptyApiListener()

    init {
        this.view = view
        shareApi = LinkApi(context)
        shareApi.setListener(apiListener)
        shareHelper = ShareHelper.getInstance(context as Activity)
    }


    private class EmptyApiListener : ResultCallback {
        override fun onReturnFailResult(requestCode: Int, apiResult: ApiResponse) {

        }

        override fun onReturnSucceedResult(requestCode: Int, apiResult: ApiResponse) {

        }
    }

    fun share(channel: ShareEnum) {
        var channelName = "截屏"
        EventLogger.onEvent("share", channelName)
        // Saves the bitmap from the last loadScreenshot and shares the saved file's path on the
        // chosen channel.
        val imagePath = FileTypes.saveBitmap(bitmap);
        shareHelper.share(imagePath, channel)
    }

    fun getBitmap(): Bitmap? {
        return bitmap

    }

    fun loadScreenshot(imagePath: String) {
        // The current activity must be a BaseActivity; the cast throws for any other type.
        var activity = EvneNiaApp.getCurrentActivity() as BaseActivity
        if (activity.pendingFlag) {
            var link = EvneNiaApp.currentLink;
            if (link != null) {
                this.link = link;
                // Only this branch sets linkImagePath, so when it is skipped, the value from an
                // earlier call is used again.
                linkImagePath = LinkConfig.getLinkShareUrl(context, link.id);
            }
        }
        this.imagePath = imagePath;
        bitmap = ImageUtil.createShareBitmap(imagePath, linkImagePath)
    }

}
