/*
 * Shares an image, given as a local path or an http URL, to in-app talkers, QQ or Qzone, WeChat
 * sessions or timeline, or Weibo. getInstance stores the calling activity in a static field and
 * registers the WeChat and Weibo APIs on every call, so it must run before share. Remote images
 * are first downloaded with ImageUtil.downloadImageAsync, and the chosen target runs in the
 * callback with the local path.
 */
package com.belvinia.evnenia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.config.LinkConfig;
import app.chat.db.UserSettings;
import cc.shinichi.library.tool.image.ShareEnum;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.TalkerListActivity;
import com.belvinia.evnenia.api.SinaShareApi;
import com.belvinia.evnenia.api.TencentShareApi;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShareHelper {
    /**
     * Stays null until registration runs with the privacy agreement read; until then WeChat
     * sharing returns early.
     */
    static IWXAPI wxApi;
    private static ShareHelper instance;
    private String shareUrl;
    /**
     * Replaced by every getInstance call, so later intents, toasts and share calls use the most
     * recent activity.
     */
    static Activity activity;

    public static ShareHelper getInstance(Activity activity) {
        ShareHelper.activity = activity;
        registerWeChat(activity);
        if (instance == null) instance = new ShareHelper();
        return instance;
    }

    /**
     * Nothing is registered until the privacy agreement is marked read. The context is cast to
     * Activity for Weibo, so it must be an Activity.
     */
    private static void registerWeChat(Context context) {
        //用户未同意隐私协议时不注册
        if (!UserSettings.Companion.getInstanceLazy().isPrivacyReaded()) {
            return;
        }
        wxApi = WXAPIFactory.createWXAPI(context, LinkConfig.WECHAT_APP_ID, true);
        wxApi.registerApp(LinkConfig.WECHAT_APP_ID);
        SinaShareApi.initWeiboApi((Activity) context);
    }

    private void openTalkerList(String imgPath) {
        // An empty path opens nothing.
        if (imgPath.isEmpty()) return;
        Intent intent = new Intent(activity, TalkerListActivity.class);
        intent.putExtra("imgPath", imgPath);
        activity.startActivity(intent);
    }

    private boolean sendWeixinImage(String imgPath, ShareEnum type) {
        try {
            // The image is decoded scaled to about 100dp, and a 50dp thumbnail is made from it
            // before the full bitmap is recycled. Recycling first would hand createScaledBitmap a
            // recycled bitmap.
            Bitmap bmp = ImageUtil.decodeScaledFile(imgPath, UiUtils.dpToPxWithApp(100), UiUtils.dpToPxWithApp(100));
            WXImageObject wxImageObject = new WXImageObject(bmp);
            WXMediaMessage wxMediaMessage = new WXMediaMessage();
            wxMediaMessage.mediaObject = wxImageObject;
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, UiUtils.dpToPx(activity,50), UiUtils.dpToPx(activity,50), true);
            bmp.recycle();
            wxMediaMessage.thumbData = ImageUtil.toJpegBytes(thumbBmp);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = wxMediaMessage;
            // WEIXIN goes to a chat session and every other type to the timeline. The result is
            // sendReq's return value, or false after any exception.
            if (type == ShareEnum.WEIXIN) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            return wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void share(String url, ShareEnum type) {
        shareUrl = url;
        if (type == ShareEnum.COUTI_FRIEND) {
            // Talker sharing proceeds only when UserApi.checkLogin returns false.
            if (!UserApi.checkLogin(activity)) {
                if (url.startsWith("http")) {
                    ImageUtil.downloadImageAsync(activity, shareUrl, (result, imgPath) -> {
                        if (result) openTalkerList(imgPath);
                    });
                } else {
                    openTalkerList(url);
                }
            }
        } else if (type == ShareEnum.QQ || type == ShareEnum.QZONE) {
            // A downloaded image goes through shareImageToQQ for both targets. A local path uses
            // shareImageToQQ for QQ and shareLocalImageToQQ for Qzone.
            if (url.startsWith("http")) {
                ImageUtil.downloadImageAsync(activity, shareUrl, (result, imgPath) -> {
                    if (result) TencentShareApi.shareImageToQQ(activity, imgPath);
                });
            } else {
                if (type == ShareEnum.QQ) {
                    TencentShareApi.shareImageToQQ(activity, url);
                } else TencentShareApi.shareLocalImageToQQ(activity, url);
            }
        } else if (type == ShareEnum.WEIXIN || type == ShareEnum.WEIXIN_FRIEND) {
            // WeChat needs a registered API and the installed app; without the app a toast is
            // shown and nothing is sent.
            if (wxApi == null) return;
            if (!wxApi.isWXAppInstalled()) {
                ToastUtils.showActivityToast(activity, R.string.wechat_not_installed);
                return;
            }
            if (url.startsWith("http")) {
                ImageUtil.downloadImageAsync(activity, shareUrl, (result, imgPath) -> {
                    if (result) sendWeixinImage(imgPath, type);
                });
            } else {
                sendWeixinImage(url, type);
            }
        } else if (type == ShareEnum.SINA) {
            // Only local paths are shared to Weibo; an http URL does nothing. If the Weibo app is
            // missing, the stored token is cleared and an expired-auth toast is shown.
            if (SinaShareApi.weiboApi == null) return;
            if (!url.startsWith("http")) {
                if (!SinaShareApi.weiboApi.isWBAppInstalled()) {
                    SinaShareApi.clearToken(activity);
                    ToastUtils.showActivityToast(activity, R.string.weibo_auth_expired);
                    return;
                }
                Bitmap bmp = BitmapFactory.decodeFile(url);
                SinaShareApi.shareWeibo("", bmp);
            }
        }
    }
}
