/*
 * Lets the user edit a share message for the Link passed as the "link" extra and send it to the
 * target picked by the "type" extra. Type 0 goes through WeiboShareManager, 1 and 2 through
 * TencentShareManager, and 3 and 4 through the WeChat API as a chat or timeline message. onCreate
 * pre-fills the editor with title, URL and suffix fitted to a 280-byte GBK budget, and countBytes
 * keeps the remaining-count label in step. Weibo replies reach onResponse through
 * handleWeiboResponse in onCreate and onNewIntent. onActivityResult forwards SSO results while
 * WeiboShareManager.ssoAuthorizing is true.
 */
package com.belvinia.evnenia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinia.evnenia.R;
import app.config.LinkConfig;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.image.ImageLoader;
import app.logging.Logger;
import com.belvinia.evnenia.manager.TencentShareManager;
import com.belvinia.evnenia.manager.WeiboShareManager;
import app.analytics.EventLogger;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.SPEditText;
import com.belvinia.evnenia.view.SPScrollView;
import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.customfont.TextView;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;

/**
 * 分享对话框
 */
public class ShareEditActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {
	/**
	 * Starts as the link title; onClick overwrites it with the edited text, which is what the
	 * Weibo and Tencent calls send.
	 */
	private String title;
	/**
	 * The link content, or the image URL when the content is empty.
	 */
	private String content;
	private String url;
	private Link link;
	private Button shareButton;
	private int shareType;
	private TextView limitView;
	private ImageView thumbView;
	private SPEditText editText;
	// 微信
	private IWXAPI wxApi;

	/**
	 * 分享到微信
	 * 
	 * @param zone true 分享到朋友圈，false 分享给好友
	 */
	private void shareToWeixin(boolean zone) {
		try {
			com.tencent.mm.opensdk.modelmsg.WXMediaMessage msg = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage();
			if (StringUtils.isNotEmpty(link.getImgUrl())) {
				Bitmap bmp = null;
				try {
					// The thumbnail is loaded inline at 74dp; any Throwable leaves the message
					// without one.
					bmp = new ImageLoader(this, new Handler()).loadBitmap(link.getImgUrl(), UiUtils.dpToPx(this, 74));
				} catch (Throwable e) {
				}
				if (bmp != null) {
					msg.setThumbImage(bmp);
				}
			}
			// The WeChat message uses a fixed description and the link's own title, not the edited
			// text.
			msg.description = "来自抽屉新热榜的分享";
			msg.title = link.getTitle();
			final com.tencent.mm.opensdk.modelmsg.WXWebpageObject webpageObject = new com.tencent.mm.opensdk.modelmsg.WXWebpageObject();
			webpageObject.webpageUrl = url;
			msg.mediaObject = webpageObject;
			com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
			if (zone) {
				req.scene = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneTimeline;
			} else {
				req.scene = com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req.WXSceneSession;
			}
			// The current time in milliseconds tags this request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			wxApi.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs whether sendReq succeeded or threw.
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		statusBarTint = true;
		setContentView(R.layout.share_edit);
		Intent intent = getIntent();
		// The link extra is required; the reads that follow use it without a null check.
		link = (Link) intent.getSerializableExtra("link");
		shareType = intent.getIntExtra("type", 0);
		title = link.getTitle();
		url = link.getUrl();
		content = link.getContent();
		if (StringUtils.isEmpty(content)) {
			content = link.getImgUrl();
		}
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// Types outside 0–4 leave the title text unset.
		if (shareType == 0) {
			tv_title.setText(getString(R.string.share_share_to) + getString(R.string.share_sina));
		} else if (1 == shareType) {
			tv_title.setText(getString(R.string.share_share_to) + getString(R.string.share_qzone));
		} else if (2 == shareType) {
			tv_title.setText(getString(R.string.share_share_to) + getString(R.string.share_qq));
		} else if (3 == shareType) {
			tv_title.setText(getString(R.string.share_share_to) + getString(R.string.share_weixin));
		} else if (4 == shareType) {
			tv_title.setText(getString(R.string.share_share_to) + getString(R.string.share_weixinfriend));
		}
		SPScrollView scrollView = (SPScrollView) findViewById(R.id.scrollview);
		thumbView = (ImageView) findViewById(R.id.iv_img);
		String imgurl = link.getImgUrl();
		if (StringUtils.isNotEmpty(imgurl)) {  
			new ImageLoader(this, new Handler()).display(imgurl, UiUtils.dpToPx(this, 37.5F),thumbView);
			thumbView.setVisibility(View.VISIBLE);
		}
		editText = (SPEditText) findViewById(R.id.edit);
		scrollView.setEditText(editText);
		limitView = (TextView) findViewById(R.id.tv_input_limit);
		shareButton = (Button) findViewById(R.id.btn_share);
		shareButton.setOnClickListener(this);
		// 分享的内容格式：标题＋链接＋后缀
		String title = link.getTitle();
		String titleUrl = link.getUrl();
		String suffix = getString(R.string.share_popup_content_suffix);
		try {
			byte[] titleBytes = title.getBytes("GBK");
			byte[] links = titleUrl.getBytes("GBK");
			byte[] shuffix = suffix.getBytes("GBK");
			// Byte budget left for the title. Example: a 40-byte URL and 20-byte suffix give last
			// = 220, so a longer title keeps (220-6)/2 = 107 characters before the ellipsis.
			int last = 280 - links.length - shuffix.length;
			if (titleBytes.length > last) {
				// 标题过长时截断并加省略号
				int half = Math.max(0, (last-6)/2);
				title = title.substring(0,half);
				title = title + "…" + "...";
			}
		} catch (UnsupportedEncodingException e) {
			Logger.error("ShareEditActivity", e);
		}
		editText.setText(title +" "+  titleUrl + " " + suffix);
		// Counts the pre-filled text before the watcher is attached, so the label is right from
		// the start.
		countBytes(editText.getText());
		editText.addTextChangedListener(textWatcher);
		
		// The WeChat API must be created and registered before onClick calls isWXAppInstalled or
		// sendReq.
		wxApi = WXAPIFactory.createWXAPI(this, LinkConfig.WECHAT_APP_ID, true);
		wxApi.registerApp(LinkConfig.WECHAT_APP_ID);
		//注意  这里初始化SDK
		WeiboShareManager.init(this);
		if (WeiboShareManager.weiboShareApi != null) {
			WeiboShareManager.weiboShareApi.handleWeiboResponse(intent, this);
		}
	}

	/**
	 * 根据字节计算剩余字数并显示
	 */
	final byte[] countBytes(CharSequence s) {
		byte[] bytes = new byte[0];
		try {
			bytes = s.toString().getBytes("GBK");
			int length = bytes.length;
			// Shows half the unused GBK bytes, rounded toward zero: 200 bytes show 40, and 290
			// bytes show -5. The bytes are returned, or an empty array if GBK encoding fails.
			limitView.setText("" + ((280 - length) / 2));
		} catch (UnsupportedEncodingException e) {
			Logger.error("ShareEditActivity", e);
		}
		return bytes;
	}

	/**
	 * TextWatcher
	 */
	TextWatcher textWatcher = new ShareTextWatcher(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			// 获取分享的内容
			title = editText.getText().toString();
			switch (shareType) {
			// 新浪微博分享
			case 0:{
				if(WeiboShareManager.isBound(this)){
					//分享到微博
					shareToWeibo();
				}else {
					//绑定微博
					showLoadingDialog();
					WeiboShareManager.bind(this, new WeiboBindCallback(this));
				}
			}
				break;
			// QZone分享
			case 1: {
				if(TencentShareManager.isBound(this)){
					shareToQQ();
				}else{
					showLoadingDialog();
					TencentShareManager.bind(this, new TencentBindCallback(this));
				}
			}
				break;
			// QQ分享
			case 2: 
				// The QQ share needs no binding check, and the activity closes right after the
				// request.
				TencentShareManager.shareToQQ(this, title, url, content, new TencentShareCallback(this));
				finish();
				break;
			// 微信分享，分享给好友
			case 3: {
				// Without WeChat installed, a toast is shown and the activity stays open.
				if (!wxApi.isWXAppInstalled()) {
					ToastUtils.show(this, R.string.toast_share_uninstalled_weixin);
					break;
				}
				EventLogger.logEvent("Share", "WeChat");
				shareToWeixin(false);
			}
				break;
			// 微信朋友圈
			case 4: {
				if (!wxApi.isWXAppInstalled()) {
					ToastUtils.show(this, R.string.toast_share_uninstalled_weixin);
					break;
				}
				// The timeline also needs an installed WeChat whose API level is at least
				// TIMELINE_SUPPORTED_SDK_INT.
				if (wxApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT) {
					ToastUtils.show(this, R.string.toast_share_nosupportapi_weixinfriend);
					break;
				}
				EventLogger.logEvent("Share", "WeChat");
				shareToWeixin(true);
			}
				break;
			}
			break;
		}
	}

	final void shareToWeibo() {
		showLoadingDialog();
		WeiboShareManager.share(this, title, link, new WeiboShareCallback(this));
	}

	@Override
	public final void onResponse(BaseResponse baseResp) {
		// The loading dialog is dismissed for every reply. Code 0 closes the activity, code 2
		// shows a failure toast, and other codes leave the screen as is.
		dismissLoadingDialog();
		switch (baseResp.errCode) {
		// 成功
		case 0:
			finish();
			break;
		// 失败
		case 2:
			ToastUtils.show(EvneNiaApp.getAppContext(), R.string.toast_share_send_fail);
			break;
		default:
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//这里必须调用authorizeCallBack
		if (WeiboShareManager.ssoHandler != null && WeiboShareManager.ssoAuthorizing) {
			WeiboShareManager.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	@Override
	protected final void applyStatusBarTint(FrameLayout container, int statusBarHeight) {
		super.applyStatusBarTint(container, statusBarHeight);
		View v = findViewById(R.id.title_bar);
		LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) v.getLayoutParams();
		layoutParams.height += statusBarHeight;
		v.setPadding(v.getPaddingLeft(), v.getPaddingTop() + statusBarHeight, v.getPaddingRight(), v.getPaddingBottom());
		v.setLayoutParams(layoutParams);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Repeats the onCreate setup so a Weibo reply delivered as a new intent also reaches
		// onResponse.
		WeiboShareManager.init(this);
		if (WeiboShareManager.weiboShareApi != null) {
			WeiboShareManager.weiboShareApi.handleWeiboResponse(intent, this);
		}
	}

	/**
	 * 分享到QQ空间
	 */
	final void shareToQQ() {
		showLoadingDialog();
		// Sends to QZone with the edited title, then finishes at once while the loading dialog is
		// still shown.
		TencentShareManager.shareToQzone(this, title, url,  content,  new WeiboSendCallback(this));
		finish();
	}

}
