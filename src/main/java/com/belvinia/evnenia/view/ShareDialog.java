/*
 * Builds a share of a link card, comment, personal comment, topic or invite text and sends it to
 * Weibo, QQ, Qzone, WeChat, the clipboard or the system chooser. share() checks that the target is
 * available, then shareToPlatform sets url for the current shareType and asks LinkApi to shorten
 * it, passing the ShareEnum ordinal as the request code. apiCallback gets either the short URL or
 * a failure and calls dispatchShare with that ordinal; TYPE_TEXT skips shortening and dispatches
 * at once. dispatchShare fills the shared fields title, description, imageUrl and thumbnail from
 * the entity, then switches on the ordinal to pick a platform. Callers must set activity, the
 * entity fields and shareType first, and must call initWxApi before any WeChat share.
 */
package com.belvinia.evnenia.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cc.shinichi.library.tool.image.ShareEnum;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.LinkApi;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.SinaShareApi;
import com.belvinia.evnenia.api.TencentShareApi;
import com.belvinia.evnenia.entity.Comment;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.PersonComment;
import com.belvinia.evnenia.entity.Topic;
import com.belvinia.evnenia.util.ActivityImageLoader;
import com.belvinia.evnenia.util.ImageUtil;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.config.LinkConfig;

/**
 * 分享对话框
 */
public abstract class ShareDialog extends Dialog {

    /** The three extra actions of ShareMenuDialog, in the order it lists them. */
    public static interface ShareCallback {
        public void onTopClick();

        public void onHideClick();

        public void onUserClick();
    }

    /**
     * Values for shareType; they pick how url, title, description and imageUrl are built in
     * shareToPlatform and dispatchShare.
     */
    public static int TYPE_LINK = 1; // 分享卡片
    public static int TYPE_COMMENT = 2; // 分享评论
    public static int TYPE_PERSON_COMMENT = 3; // 分享个人评论
    public static int TYPE_TOPIC = 4; // 分享话题
    public static int TYPE_IMAGE = 5;
    public static int TYPE_PICTURE = 6;
    public static int TYPE_TEXT = 7;
    /**
     * Defaults to the link-card flow, which reads link, so link must be set unless another type is
     * chosen.
     */
    public int shareType = TYPE_LINK;

    public Context context;
    public BaseActivity activity;
    public Link link;
    public Topic topic;
    public Comment comment;
    public PersonComment personComment;
    public Bitmap thumbnail;

    /**
     * Created in init with apiCallback as listener; it shortens URLs and sends the share reports
     * under request code 251.
     */
    public LinkApi shareApi;
    public ActivityImageLoader imageLoader;
    /**
     * Stays null until initWxApi runs; share and shareToWeixin call it without a null check.
     */
    public IWXAPI wxApi;

    public String title;
    public String url;
    public String description;
    public String imageUrl;
    /**
     * Read only for TYPE_TEXT, where it builds the invite URL.
     */
    public String shareTarget;
    /**
     * Captured with a watermark for ShareEnum.DOWN.
     */
    public View view;
    public ViewGroup container;
    public ShareCallback listener;
    ResultCallback apiCallback = new ResultCallback() {

        @Override
        public void onReturnSucceedResult(int requestCode, ApiResponse apiResponse) {
            // 251 is the share report request; its result is ignored
            if (requestCode != 251) {
                // The shortened URL from the response's data field replaces the long one before
                // the share is built.
                url = apiResponse.getString("data");
                dispatchShare(requestCode);
            }
        }

        // If shortening fails the share goes ahead with the long URL already held in url.
        @Override
        public void onReturnFailResult(int requestCode, ApiResponse apiResponse) {
            if (requestCode != 251) {
                dispatchShare(requestCode);
            }
        }
    };


    /**
     * init runs here and casts context to Activity, so a non-Activity context throws
     * ClassCastException at construction.
     */
    public ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * 获取短地址
     *
     * @param which
     */
    private void shareToPlatform(ShareEnum which) {
        // Invite text needs no short link, so the share is dispatched directly with the enum
        // ordinal as request code.
        if (shareType == TYPE_TEXT) {
            url = LinkConfig.getInviteUrl(shareTarget);
            dispatchShare(which.ordinal());
            return;
        } else if (shareType == TYPE_COMMENT) {
            url = LinkConfig.getCommentShareUrl(activity, comment.getId());
        } else if (shareType == TYPE_PERSON_COMMENT) {
            url = LinkConfig.getCommentShareUrl(activity, personComment.getId());
        } else if (shareType == TYPE_TOPIC) {
            url = LinkConfig.getTopicShareUrl(activity, topic.getId());
        } else {
            // A link with id 0 is shared by its own URL instead of an app share page.
            if (link != null && link.getId() == 0) {
                url = link.getUrl();
            } else {
                url = LinkConfig.getLinkShareUrl(activity, link.getId());
            }
        }
        // Asynchronous call; dispatchShare runs later from apiCallback with which.ordinal() as the
        // request code.
        shareApi.shortenUrl(which.ordinal(), url);
    }

    private String buildShareText() {
        String shareText = "";
        if (shareType == TYPE_TEXT) {
            shareText = context.getString(R.string.cant_stop_download);
        } else if (link != null) {
            shareText = link.getTitle();
        } else if (comment != null) {
            shareText = comment.getContent();
        } else if (personComment != null) {
            shareText = personComment.getContent();
        }
        String download = context.getString(R.string.download_from_evnenia);
        shareText = shareText + " " + url + " " + download;
        return shareText;
    }

    /**
     * 分享给qq好友
     */
    private void shareToQq() {

        // Reporting and cancel below run right after this call, not after the listener fires; the
        // toasts use the application context because the dialog may already be closed.
        TencentShareApi.shareLinkToQQ(activity, title, description, url, imageUrl, new TencentShareApi.ShareListener() {
            @Override
            public void onError2() {
                ToastUtils.showCachedToast(EvneNiaApp.getAppContext(), R.string.share_qq_failure);
            }

            @Override
            public void onCancel() {
                ToastUtils.showCachedToast(EvneNiaApp.getAppContext(), R.string.share_cancel);
            }

            @Override
            public void onComplete() {
                ToastUtils.showCachedToast(EvneNiaApp.getAppContext(), R.string.share_qq_successful);
            }
        });
        if (link != null) {
            // Request code 251 makes apiCallback ignore the report's result; the last argument is
            // passed through unchanged.
            shareApi.reportLinkOperate(251, link, 4);
        } else if (topic != null) {
            shareApi.reportLinkStatistic(251, null, topic.getId(), 4);
        }
        cancel();
    }

    /**
     * 分享给qzone好友
     */
    private void shareToQzone() {
        // Same pattern as shareToQq, but no description is passed, and success shows the QQ
        // success string.
        TencentShareApi.shareLinkToQzone(activity, title, url, imageUrl, new TencentShareApi.ShareListener() {
            @Override
            public void onError2() {
                ToastUtils.showCachedToast(EvneNiaApp.getAppContext(), R.string.share_qzone_failure);
            }

            @Override
            public void onCancel() {
                ToastUtils.showCachedToast(EvneNiaApp.getAppContext(), R.string.share_cancel);
            }

            @Override
            public void onComplete() {
                ToastUtils.showCachedToast(EvneNiaApp.getAppContext(), R.string.share_qq_successful);
            }
        });
        if (link != null) {
            shareApi.reportLinkOperate(251, link, 4);
        } else if (topic != null) {
            shareApi.reportLinkStatistic(251, null, topic.getId(), 4);
        }
        cancel();
    }

    /**
     * title already holds the text, url and suffix built in dispatchShare; thumbnail is the image.
     * Only link shares are reported here.
     */
    private void shareImageToWeibo(final int requestCode) {
        SinaShareApi.shareWeibo(title, thumbnail);
        if (link != null) {
            shareApi.reportLinkOperate(251, link, 4);
        }
        cancel();
    }

    /**
     * 分享给微信好友
     */
    private boolean shareToWeixin(boolean circle, boolean hasBitmap) {
        // A failed first attempt (hasBitmap true) returns without reporting or cancelling; otherwise
        // the message is reported and the dialog is cancelled whether sendReq succeeded or threw.
        boolean shareSuccess = false;
        try {
            WXMediaMessage msg = new WXMediaMessage();
            // Falls back to the bundled app icon when no thumbnail was loaded.
            if (thumbnail == null && hasBitmap) {
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.evnenia_icon);
            }
            msg.setThumbImage(thumbnail);
            // An empty description would leave the card blank, so the app title string is used
            // instead.
            if (TextUtils.isEmpty(description)) {
                msg.description = activity.getString(R.string.title);
            } else {
                msg.description = description;
            }
            msg.title = title;
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg.mediaObject = webpage;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            if (circle) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            // The current time in milliseconds serves as a per-request transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            shareSuccess = wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!shareSuccess && hasBitmap) {
            return false;
        }
        if (link != null) {
            shareApi.reportLinkOperate(251, link, 4);
        } else if (topic != null) {
            shareApi.reportLinkStatistic(251, null, topic.getId(), 4);
        }
        cancel();
        return shareSuccess;

    }

    /**
     * 执行分享事件
     *
     * @param requestCode
     */
    private void dispatchShare(int requestCode) {
        // Fills title, description and imageUrl for the current type before any platform is
        // chosen; each dispatch rewrites title, so appending to it further down does not build up
        // across calls.
        if (shareType == TYPE_COMMENT) {
            String commentUser = context.getString(R.string.evnenia_user);
            // Falls back to a generic user label when the comment has no user or nickname.
            if (comment.getUser() != null && comment.getUser().getNick() != null) {
                commentUser = comment.getUser().getNick();
            }
            description = commentUser + ":\n" + StringUtils.stripHtmlTags(comment.getContent());
            title = context.getString(R.string.comment);
            if (link != null) {
                imageUrl = link.getImg_url();
            }
        } else if (shareType == TYPE_PERSON_COMMENT) {
            String commentUser = personComment.getUser().getNick();
            title = context.getString(R.string.comment);
            description = commentUser + ":\n" + StringUtils.stripHtmlTags(personComment.getContent());
            imageUrl = personComment.getLink_image_url();
        } else if (shareType == TYPE_TOPIC) {
            // The topic name is prefixed with the localized topic label.
            title = context.getString(R.string.topic) + topic.getName();
            description = topic.getDescription();
            imageUrl = topic.getImgUrl();
        } else if (shareType == TYPE_TEXT) {
            title = context.getString(R.string.cant_stop_download);
            // An empty imageUrl sends WeChat shares to the bundled icon; description keeps
            // whatever value it already had.
            imageUrl = "";
        } else {
            title = StringUtils.stripHtmlTags(link.getTitle());
            description = link.getSummary();
            imageUrl = link.getImg_url();
            // Image fallback chain for links: list image, then original image when blank, then
            // video cover when still empty.
            if (StringUtils.isBlank(imageUrl)) {
                //如果内部imageUrl 为空，赋值原始图地址
                imageUrl = link.getOriginal_img_url();
            }
            // 如果列表图为空，显示视频封面
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = link.getVideoImgUrl();
            }
        }
        // Cases are ShareEnum ordinals, passed through the LinkApi request code, so reordering
        // that enum changes which branch runs.
        switch (requestCode) {
            case 4:// 分享微信朋友圈
                if (!TextUtils.isEmpty(imageUrl)) {
                    // The loader is asynchronous; the share finishes inside the callback, and the
                    // dialog stays open until then.
                    imageLoader.loadThumbnailBitmap(imageUrl, new ActivityImageLoader.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            thumbnail = bitmap;
                            // The second attempt passes hasBitmap false; only the attempt that
                            // ends the share reports and cancels.
                            if (!shareToWeixin(true, true)) {
                                shareToWeixin(true, false);
                            }
                        }
                    });

                } else {
                    // With no image URL the icon is decoded up front, so the first attempt already
                    // carries a bitmap.
                    thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.evnenia_icon);
                    if (!shareToWeixin(true, true)) {
                        shareToWeixin(true, false);
                    }
                }
                break;
            case 3: // 分享微信好友
                if (!TextUtils.isEmpty(imageUrl)) {
                    imageLoader.loadThumbnailBitmap(imageUrl, new ActivityImageLoader.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            thumbnail = bitmap;
                            if (!shareToWeixin(false, true)) {
                                shareToWeixin(false, false);
                            }
                        }
                    });
                } else {
                    thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.evnenia_icon);
                    // Same two-attempt flow as the timeline case, with the session scene.
                    if (!shareToWeixin(false, true)) {
                        shareToWeixin(false, false);
                    }
                }
                break;
            case 0: // 分享新浪微博
                // Comment shares render the comment as an image; the callback is set before
                // binding so it is in place when the image reports it is ready.
                if (shareType == TYPE_COMMENT || shareType == TYPE_PERSON_COMMENT) {
                    title = context.getString(R.string.share_comment) + "   " + url;

                    ShareWeiboImage shareImage = new ShareWeiboImage(getContext());
                    shareImage.setiOkCallback(() -> {
                        thumbnail = shareImage.getBitmap();
                        shareImageToWeibo(ShareDialog.TYPE_COMMENT);
                    });
                    if (shareType == TYPE_COMMENT) {
                        shareImage.bindCommentWithLink(comment, link);
                    } else {
                        shareImage.bindPersonComment(personComment);
                    }
                } else if (shareType == TYPE_TOPIC) {
                    // Builds the Weibo text as topic title, newline, description, url and a fixed
                    // attribution suffix.
                    title = title + "\n" + description + "  " + url + "   （分享自@抽屉）";
                    ShareWeiboImage shareImage = new ShareWeiboImage(getContext());
                    shareImage.setiOkCallback(() -> {
                        thumbnail = shareImage.getBitmap();
                        shareImageToWeibo(ShareDialog.TYPE_COMMENT);
                    });
                    shareImage.bindTopic(topic);
                } else {
                    if (!TextUtils.isEmpty(imageUrl)) {
                        imageLoader.loadThumbnailBitmap(imageUrl, bitmap -> {
                            // The text is extended only once the thumbnail has loaded, right
                            // before the share.
                            title = title + "   " + url + "   （分享自@抽屉）";
                            thumbnail = bitmap;
                            shareImageToWeibo(ShareDialog.TYPE_LINK);
                        });
                    } else {
                        if (view != null) {
                            title = title + "   " + url + "   （分享自@抽屉）";
                            shareImageToWeibo(ShareDialog.TYPE_LINK);
                        } else {
                            title = title + "   " + url + "   （分享自@抽屉）";
                            shareImageToWeibo(ShareDialog.TYPE_LINK);
                        }

                    }

                }
                break;
            case 2: // 分享qq好友
                shareToQq();
                break;
            case 1: // 分享qq空间
                shareToQzone();
                break;
            case 5: // 复制链接
                // Copies the current url, shortened or long; unlike the other branches this one
                // does not cancel the dialog.
                ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setPrimaryClip(new ClipData(null, new String[]{"text/plain"}, new ClipData.Item(url)));
                if (context instanceof Activity) {
                    ToastUtils.showActivityToast((Activity) context, R.string.copy_success);
                }
                if (link != null) {
                    shareApi.reportLinkOperate(251, link, 4);
                } else if (topic != null) {
                    shareApi.reportLinkStatistic(251, null, topic.getId(), 4);
                }
                break;
            case 6:
                // Hands buildShareText's output to any app accepting text through a chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/*");
                String shareText = buildShareText();
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                try {
                    // The report is sent only if the chooser started; a failed start shows a toast
                    // and reports nothing.
                    context.startActivity(Intent.createChooser(intent, "系统分享"));
                    if (link != null) {
                        shareApi.reportLinkOperate(251, link, 4);
                    } else if (topic != null) {
                        shareApi.reportLinkStatistic(251, null, topic.getId(), 4);
                    }
                } catch (Exception e) {
                    if (context instanceof Activity) {
                        ToastUtils.showActivityToast((Activity) context, R.string.sys_share_fail);
                    }
                }
                break;
        }
    }

    /**
     * 执行分享
     *
     * @param which
     */
    public void share(ShareEnum which) {
        if (which == ShareEnum.SINA) {// 新浪微博
            // The Weibo API is set up before the install check, which reads SinaShareApi.weiboApi.
            SinaShareApi.initWeiboApi(activity);
            // 初始化微博分享api
            if (SinaShareApi.weiboApi.isWBAppInstalled() == false) {
                SinaShareApi.clearToken(activity);
                // Casts context to Activity directly, unlike the WeChat branches, which check
                // instanceof first.
                ToastUtils.showActivityToast((Activity) context, R.string.sina_share_invalid_token_warning);
            } else {
                shareToPlatform(which);
            }
        } else if (which == ShareEnum.QZONE) { // QZONE
            shareToPlatform(which);
        } else if (which == ShareEnum.QQ) { // QQ
            shareToPlatform(which);
        } else if (which == ShareEnum.WEIXIN) { // 微信好友
            // Requires initWxApi to have run; a missing WeChat app only shows a toast.
            if (wxApi.isWXAppInstalled()) {
                shareToPlatform(which);
            } else {
                if (context instanceof Activity) {
                    ToastUtils.showActivityToast((Activity) context, R.string.weixin_not_install);
                }
            }
        } else if (which == ShareEnum.WEIXIN_FRIEND) { // 微信朋友圈
            if (wxApi.isWXAppInstalled()) {
                // The timeline share also needs the installed WeChat to report a supported API
                // level at least this value.
                if (wxApi.getWXAppSupportAPI() >= 0x21020001) {
                    shareToPlatform(which);
                } else {
                    ToastUtils.showActivityToast((Activity) context, R.string.share_not_support);
                }
            } else {
                if (context instanceof Activity) {
                    ToastUtils.showActivityToast((Activity) context, R.string.weixin_not_install);
                }
            }
        } else if (which == ShareEnum.COPY_URL) { // 复制链接
            shareToPlatform(which);
        } else if (which == ShareEnum.MORE) { // 更多分享
            shareToPlatform(which);
        } else if (which == ShareEnum.DOWN) { // 保存到相册
            // Saves a watermarked capture of view; no URL is built and no report is sent.
            ImageUtil.captureViewWithWatermark(context, this.view);
        }
    }

    /**
     * Also called from the constructor; rerunning it replaces shareApi and imageLoader with new
     * instances.
     */
    public void init(Context context) {
        this.context = context;
        shareApi = new LinkApi(context);
        shareApi.setListener(apiCallback);
        // The loader is tied to the Activity, so context must be one.
        imageLoader = new ActivityImageLoader((Activity) this.context);
    }


    public void initWxApi() {
        // Registers the app id right away so the sendReq and install checks in this class use a
        // registered API.
        this.wxApi = WXAPIFactory.createWXAPI(context, LinkConfig.WECHAT_APP_ID, true);
        this.wxApi.registerApp(LinkConfig.WECHAT_APP_ID);
    }
}
