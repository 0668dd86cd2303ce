/*
 * Shows one link's web page inside an X5WebView, with a top bar (back, close, section title,
 * reader mode, more menu) and a bottom bar for up-vote, comment, favorite and share that all read
 * and write the shared Link taken from EvneNiaApp.currentLink. onCreate reads the intent extras,
 * settles the URL to load, wires the views through initViews and then loads the page; the web view
 * client and chrome client track the current URL, progress and full-screen video, and after each
 * finished page run a reader-mode probe script whose answers arrive through ReaderModeBridge. Bar
 * actions on a link without a positive id first ask LinkApi for the link detail under a request
 * code, and apiListener maps each code back to the action that was waiting (comment page, share
 * dialog, favorite toggle, resent up). Up and favorite changes are applied to the Link at once and
 * undone in the failure callback. A long press over the web view is detected in dispatchTouchEvent
 * and ends in a save-image dialog.
 */
package com.belvinia.evnenia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.web.X5WebView;
import com.belvinia.evnenia.analytics.evnenia.AnalyticsEvent;
import com.belvinia.evnenia.account.AccountManager;
import com.belvinia.evnenia.api.ApiCallback;
import com.belvinia.evnenia.api.ApiResult;
import com.belvinia.evnenia.api.LinkApi;
import com.belvinia.evnenia.api.SettingApi;
import app.config.LinkConfig;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.OperationInfo;
import com.belvinia.evnenia.entity.Subject;
import app.analytics.EventLogger;
import app.tracker.PageTracker;
import com.belvinia.evnenia.util.UiUtils;
import com.belvinia.evnenia.util.DeviceInfo;
import com.belvinia.evnenia.util.SimpleAnimationListener;
import com.belvinia.evnenia.util.StatusBarUtil;
import com.belvinia.evnenia.util.StringUtils;
import com.belvinia.evnenia.util.OperationUrlHandler;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.GuideImage;
import com.belvinia.evnenia.view.HtmlTemplateLoader;
import com.belvinia.evnenia.view.ShareDialog;
import com.belvinia.evnenia.view.ShareMenuDialog;
import com.belvinia.evnenia.view.customfont.TextView;
import com.belvinia.evnenia.view.dialog.CheckConfirmDialog;
import com.belvinia.evnenia.view.dialog.LoadingDialog;
import com.belvinia.evnenia.view.popup.ActionPopup;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.URLUtil;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles clicks on every bar button through onClick by view id, and takes router callbacks
 * through onOperation.
 */
public class DetailX5Activity extends BaseActivity implements OperationUrlHandler.OperationCallback, View.OnClickListener {
	 private X5WebView webView; // 使用自己封装的WebView
	 ImageButton backButton;
	 ImageButton closeButton;
	 ImageButton shareButton;
	 ImageView sectionImageView;
	 TextView sectionCountView;
	 TextView titleView;
	 CheckBox favoriteBox;
	 ImageButton moreButton;
	 ImageButton readModeButton;
	 LinearLayout bottomBar;
	 TextView upCountView;
	 TextView commentCountView;
	 RelativeLayout sectionLayout;
	 ImageView upFlashIcon;
	 ImageView downFlashIcon;
	 View bottomDivider;
	 ProgressBar progressBar;
	 FrameLayout videoContainer;
	/**
	 * url is the optional "url" intent extra; when set, it wins over link.getUrl() as the first
	 * page and also hides the bottom bar.
	 */
	private String url;
	private String fromPage;
	/**
	 * Replaced by onPageStarted on every navigation, so after the first page it holds the page now
	 * shown rather than the link's own URL.
	 */
	private String currentUrl;
	/**
	 * Filled by the long-press image lookup and read when the save-image dialog is confirmed.
	 */
	private String imageUrl;

	/**
	 * Last title reported by the chrome client; copied into the link as its title when the link
	 * has none before a detail request.
	 */
	private String pageTitle = "";
	private boolean showSubject;
	private Subject subject;
	/**
	 * Counts finished page loads; onPageStarted reads it so wildcard tag rules never fire for the
	 * very first page.
	 */
	private int pageLoadCount = 0;

	/**
	 * Reader-check script text, read from assets on first use and reused afterwards.
	 */
	private String readerScript;
	private LoadingDialog loadingDialog;
	private ShareDialog shareDialog;

	private String readerHtml = null;
	
	private ActionPopup moreMenu;
	private OperationUrlHandler urlRouter;
	private AccountManager userHelper;
	private LinkApi linkApi;

	public DetailX5Activity() {
		link = null;
		imageUrl = "";
	}

	/**
	 * The link is put back into EvneNiaApp.currentLink so the comment screen works on the same
	 * object, and onActivityResult reads the counts back from there when that screen returns.
	 */
	private void openCommentPage() {
		EvneNiaApp.currentLink = link;

		Intent intent = new Intent(DetailX5Activity.this, CommentActivity.class);
		intent.putExtra("isComment", true);
		intent.putExtra("fromPage", fromPage);
		startActivityForResult(intent, 1);
	}
	
	/*-----------------webview 优化--------------------*/
	private boolean resourceLoadBlocked = false;

	/**
	 * The API 17 requirement comes from setMediaPlaybackRequiresUserGesture; NoSuchMethodError is
	 * caught so a runtime lacking one of these methods leaves the page usable without the extra
	 * setup.
	 */
	@RequiresApi(api = 17)
	private void initWebView() {
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				// Remote debugging of page content is switched on only when the app is built
				// debuggable.
				WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			}
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

			webView.setWebChromeClient(chromeClient);
			webView.setWebViewClient(webViewClient);
			webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
			// JavaScript reaches ReaderModeBridge under the name "android"; the reader scripts
			// report their results by calling its methods.
			webView.addJavascriptInterface(new ReaderModeBridge(), "android");

		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 网页可用纯文本模式，此方法用来检测纯文本模式是否可用
	 */
	private void checkReaderMode() {
		if (TextUtils.isEmpty(readerScript)) {
			readerScript = HtmlTemplateLoader.getInstance().readAsset("html/safari-reader-check.js");
		}
		// The script is evaluated on every check so its functions exist in the current page before
		// isReaderMode() is called.
		evaluateScript(readerScript);

		// indexOf is compared with > 0 because each marker starts with "://", which can never sit
		// at index 0 of a real URL; pages on these three hosts never get the reader probe.
		if (!(currentUrl.indexOf("://dig.evnenia.com/pic/show") > 0
				|| currentUrl.indexOf("://m.miaopai.com/show/channel") > 0 || currentUrl
				.indexOf("://m.weibo.cn/") > 0)) {
			// A button already on screen means the page was found readable before, so the probe is
			// not repeated.
			if (readModeButton != null && !readModeButton.isShown()) {
				evaluateScript("isReaderMode()");
			}
		}
	}

	/**
	 * Receives results from scripts run in the page; any view work is posted to handler so it
	 * happens on the main looper rather than on the thread that calls the bridge.
	 */
	class ReaderModeBridge {

		/**
		 * 获得Js网络脚本之后的结果
		 * @param url 网页url
		 * @param result js网络脚本执行结果
		 */
		@JavascriptInterface
		public String backAndGotoReaderMode(String url, String result) {
			// An empty result means the script could not extract an article; otherwise the HTML is
			// built (its last flag is true when getDayNightMode returns 2) and handed over through
			// a static field instead of an intent extra.
			if (!TextUtils.isEmpty(result)) {
				readerHtml = HtmlTemplateLoader.buildHtml(url, result, userHelper.getDayNightMode(DetailX5Activity.this) == 2);
				ReadModeDetailActivity.articleHtml = readerHtml;
				Intent intent = new Intent();
				intent.setClass(DetailX5Activity.this, ReadModeDetailActivity.class);
				startActivity(intent);
			}
			return "";
		}

		@JavascriptInterface
		public String isAvailable(String result, String script) {
			// The script reports availability as the string "true"; any other value leaves the
			// button hidden.
			if ("true".equals(result)) {
				handler.post(()->showReaderGuide());
			}
			return "";
		}

		/**
		 * 夜间模式执行回调
		 * @param result 执行结果
		 */
		@RequiresApi(api = Build.VERSION_CODES.KITKAT)
		@JavascriptInterface
		public String nightModeDone(String result) {
			// 如果阅读模式按钮已经显示,则不做任何操作。
			handler.post(() -> {
				if (!readModeButton.isShown()) {
					evaluateScript("isReaderMode()");
				}
			});
			return result;
		}
		/**
		 * Builds a one-entry guide list that points at readModeButton and shows it through the
		 * base activity's guide support.
		 */
		private void showGuideImage() {
			GuideImage guide = new GuideImage(DetailX5Activity.this, R.drawable.guide_read_mode,
					readModeButton, 0.75f);
			guide.setSourceXRate(0.88166064f);
			guide.setSourceYRate(0.1483886f);
			ArrayList<GuideImage> guideImages = new ArrayList<>();
			guideImages.add(guide);
			setGuideImages(guideImages);
			showGuides();
		}
		private void showReaderGuide(){
			// 如果阅读模式按钮已经显示,则不做任何操作。
			if (!readModeButton.isShown()) {
				final AlphaAnimation animation = new AlphaAnimation(0f, 1.0f);
				animation.setDuration(200);
				readModeButton.startAnimation(animation);
				readModeButton.setVisibility(View.VISIBLE);
				if (SettingApi.needShowHelp(DetailX5Activity.this, SettingApi.HelpType.WEB)) {
					if (readModeButton == null) {
						return;
					}
					new Handler().postDelayed(()->showGuideImage(), 200);
					SettingApi.setNeedShowHelp(DetailX5Activity.this, SettingApi.HelpType.WEB, false);
				}
			}
		}
	}

	WebViewClient webViewClient = new WebViewClient() {
		// Remembers photo-view URLs already reloaded once, so the reload in onPageFinished cannot
		// repeat for the same URL.
		private ArrayList<String> visitedPhotoUrls = new ArrayList<>();

		@Override
		public void onPageStarted(WebView view, String url, Bitmap icon) {
			currentUrl = url;
			resourceLoadBlocked = false;
			updateBackButton();
			// tagMap keys are URL prefixes; a value of "*" or "do" matches any page after the
			// first finished load, any other value must occur in the last path segment. Example:
			// value "item" and URL ending "/item42.html" gives segment "item42.html", which
			// matches, so a URL starting with the key is opened with an external VIEW intent.
			for (String tmpurl : (java.util.Set<String>) EvneNiaApp.tagMap.keySet()) {
				String value = EvneNiaApp.tagMap.get(tmpurl).toString();
				boolean isMatch = false;
				if ((value.equals("*")) || (value.equals("do"))) {
					if (pageLoadCount != 0) {
						isMatch = true;
					}
				} else {
					isMatch = url.substring(
							url.lastIndexOf("/") + 1).contains(value);
				}

				if ((isMatch) && (url.startsWith(tmpurl))) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			}
			// Links to .apk files are handed to the system with a VIEW intent.
			if (url.startsWith("http") && url.endsWith(".apk")) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		}

		@Override
		public void onPageFinished(WebView view, final String url) {
			// A page whose URL contains both fixed markers is loaded a second time after 100 ms,
			// once per URL thanks to visitedPhotoUrls; all other pages take the else branch.
			if (url.contains("163.com") && url.contains("photoview") && !visitedPhotoUrls.contains(url)) {
				visitedPhotoUrls.add(url);
				webView.postDelayed(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl(url);
					}
				}, 100);
			} else {
				// about:blank is what onBackPressed loads; finishing is set first so the second
				// onBackPressed call goes to super and closes the screen.
				if (url.equalsIgnoreCase("about:blank")) {
					finishing = true;
					onBackPressed();
				}

				updateBackButton();

				pageLoadCount++;

				// The reader probe waits 400 ms after the load ends and is skipped for the blank
				// page and the same three hosts as in checkReaderMode.
				if (!url.equalsIgnoreCase("about:blank") && currentUrl.indexOf("://dig.evnenia.com/pic/show") <= 0
						&& currentUrl.indexOf("://m.miaopai.com/show/channel") <= 0
						&& currentUrl.indexOf("://m.weibo.cn/") <= 0) {
					handler.postDelayed(
							new Runnable() {
								public void run() {
									checkReaderMode();
								}
							}, 400);
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		
		@Override
		public void onLoadResource(WebView view, String url) {
			if(!resourceLoadBlocked){
				super.onLoadResource(view, url);
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			return super.shouldInterceptRequest(view, request);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,	HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onReceivedError(WebView view,
				WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
		}
		@Override
		public void onReceivedHttpError(WebView view,WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
		}
		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			super.onFormResubmission(view, dontResend, resend);
		}

		@Override
		public void onReceivedLoginRequest(WebView view, String realm, String account,
				String args) {
			super.onReceivedLoginRequest(view, realm, account, args);
		}
		
		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			// A history update hides the progress bar even if the progress callback has not
			// reached 100 yet.
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				WebResourceRequest request) {
			return super.shouldOverrideUrlLoading(view, request);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// URLs with the app's own scheme go to the router's share-page handler; schemes the
			// web view does not support are swallowed by returning true so no load is attempted.
			if (url.startsWith("evnenia:")) {
				urlRouter.openSharePage(url,true);
				return true;
			}else if(!webView.isSupportedScheme(url)){
				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}
	};

	/**
	 * Full-screen video is shown by adding the video view next to the web view in its parent and
	 * hiding the web view and the bars.
	 */
	WebChromeClient chromeClient = new WebChromeClient() {
		private View customView = null;
		private IX5WebChromeClient.CustomViewCallback customViewCallback = null;

		@Override
		public void onHideCustomView() {
			// Undoes onShowCustomView: the callback is told first, then the bars and web view come
			// back and the added view is removed from the parent.
			if (customView != null) {
				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				}
				bottomBar.setVisibility(View.VISIBLE);
				videoContainer.setVisibility(View.VISIBLE);
				webView.setVisibility(View.VISIBLE);
				ViewGroup group = (ViewGroup) webView.getParent();
				group.removeView(customView);
				customView = null;
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Progress under 10 is drawn as 10 so the bar is visible at once. Example: 5 shows 10,
			// 55 shows 55 and refreshes the close button, 100 hides the bar.
			progressBar.setMax(100);
			progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			if (newProgress < 100) {
				if (newProgress < 10) {
					progressBar.setProgress(10);
				} else {
					progressBar.setProgress(newProgress);
					updateBackButton();
				}
			} else {
				progressBar.setProgress(100);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			pageTitle = title;
			super.onReceivedTitle(view, title);
		}
		
		@Override
		public void onShowCustomView(View view, int orientation,
				IX5WebChromeClient.CustomViewCallback customViewCallback) {
			
			
			// When a callback is still held from an earlier call, that callback is told the view
			// is hidden and this call returns without showing the new view.
			if (this.customViewCallback != null) {
				this.customViewCallback.onCustomViewHidden();
				this.customViewCallback = null;
				return;
			}
			
			bottomBar.setVisibility(View.GONE);
			videoContainer.setVisibility(View.GONE);
			ViewGroup group = (ViewGroup) webView.getParent();
			
			group.addView(view);
			// INVISIBLE rather than GONE keeps the web view's place in the layout while the video
			// covers it.
			webView.setVisibility(View.INVISIBLE);
			customView = view;
			this.customViewCallback = customViewCallback;
			chromeClient = this;
		}

		@Override
		public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
			// The two-argument variant passes orientation 0 to the three-argument one.
			onShowCustomView(view, 0, customViewCallback);
		}

	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.readModeButton:
			evaluateScript("goToReadMode()");
			break;
		case R.id.backButton:
			clickBack();
			break;
		case R.id.upButton:
			clickUp();
			break;
		case R.id.commentButton:
			clickComment();
			break;
		case R.id.favoriteButton:
			clickFavorite();
			break;
		case R.id.shareButton:
			clickShare();
			break;
		case R.id.sectionLayout:
			clickSection();
			break;
		case R.id.closeButton:
			// Close finishes the screen at once, whatever history the web view holds.
			if(webView!=null){
				finish();
			}
			break;
		case R.id.moreButton:
			// The menu opens below the more button, shifted 30 px to the right.
			moreMenu.showAsDropDown(moreButton, 30,0);
			break;
		default:
			break;
		}
	}

	/**
	 * Request codes come from the callers: 1 and 2 are up and cancel-up from clickUp, 3 is the
	 * detail load before a first up, 4, 5 and 6 are detail loads before comment, share and
	 * favorite, 7 is the detail load from initViews, 8 and 9 save and unsave from toggleFavorite.
	 */
	ApiCallback apiListener = new ApiCallback(){
		@Override
		public <T> void onReturnFailResult(int requestType, ApiResult<T> response) {
			int errorCode = response.getCode();
			switch (requestType){
				//顶OR踩
				case 1:
				case 2:
					// Undoes clickUp's change to the link: a failed up (1) takes the count back
					// down, a failed cancel (2) puts it back up. Example: 10 ups, up tapped, 11
					// shown, failure, 10 again.
					if (requestType == 1) {
						link.setHas_uped(false);
						link.setUps(link.getUps() - 1);
					} else if (requestType == 2) {
						link.setHas_uped(true);
						link.setUps(link.getUps() + 1);
					}
					// A toast follows only when handleSpecialCode returns false; the server
					// message wins over the local fallback text.
					if(!handleSpecialCode(DetailX5Activity.this,errorCode)){
						if(response != null && !TextUtils.isEmpty(response.getMessage())){
							ToastUtils.show(DetailX5Activity.this, response.getMessage());
						}else{
							if (requestType == 1) {
								ToastUtils.show(DetailX5Activity.this, R.string.cancel_up_fail);
							} else if (requestType == 2) {
								ToastUtils.show(DetailX5Activity.this, R.string.post_up_fail);
							}
						}
					}
					refreshUpButton();
					break;
				case 3:
					// The detail load behind a first up failed, so the up added in clickUp is
					// taken back and the button is enabled again.
					link.setHas_uped(false);
					link.setUps(link.getUps() - 1);
					upCountView.setClickable(true);
					refreshUpButton();
					if(!handleSpecialCode(DetailX5Activity.this,errorCode)){
						if(response != null && !TextUtils.isEmpty(response.getMessage())){
							ToastUtils.show(DetailX5Activity.this, response.getMessage());
						}else{
							ToastUtils.show(DetailX5Activity.this, R.string.cancel_up_fail);
						}
					}
					break;
				//提交评论加载框
				case 4:
					// Codes 4, 5 and 6 each started with showDialog(1), so the loading dialog is
					// dismissed before the error toast.
					loadingDialog.dismiss();
					
					if(!handleSpecialCode(DetailX5Activity.this,errorCode)){
						ToastUtils.show(DetailX5Activity.this, R.string.get_link_info_fail, response.getMessage());
					}
					break;
				//分享功能加载框
				case 5:
					loadingDialog.dismiss();
					if(!handleSpecialCode(DetailX5Activity.this,errorCode)){
						ToastUtils.show(DetailX5Activity.this, R.string.load_link_fail, response.getMessage());
					}
					break;
				//收藏功能加载框
				case 6:
					loadingDialog.dismiss();
					// The checkbox had already flipped on click; flipping it again restores the
					// state from before the tap.
					favoriteBox.setChecked(!favoriteBox.isChecked());
					if(!handleSpecialCode(DetailX5Activity.this,errorCode)){
						ToastUtils.show(DetailX5Activity.this, R.string.load_link_fail, response.getMessage());
					}
					break;
				//获取link的所有信息
				case 7:
					// A failed initial detail load changes nothing on screen.
					break;
				//收藏
				case 8:
					//移除浮层
					dismissLoadingDialog();
					refreshCounters();
					if(!handleSpecialCode(DetailX5Activity.this,errorCode)){
						ToastUtils.show(DetailX5Activity.this, response.getMessage());
					}
					break;
				//取消收藏
				case 9:
					//移除浮层
					dismissLoadingDialog();
					refreshCounters();
					if(!handleSpecialCode(DetailX5Activity.this,errorCode)){
						ToastUtils.show(DetailX5Activity.this, response.getMessage());
					}
					break;
				case 11:
					//移除浮层
					dismissLoadingDialog();
					ToastUtils.show(DetailX5Activity.this, response.getMessage());
					break;
				default:
					break;
			}
		}

		@Override
		public <T> void onReturnSucceedResult(int requestType, ApiResult<T> response) {
			switch (requestType){
				case 1:
				case 2:
					refreshUpButton();
					break;
				// The refreshed link has no up yet, so the up from clickUp is applied again and
				// sent as request 1, whose result arrives in case 1.
				case 3:
					// The reply refills has_uped and ups, so the pending up is applied again.
					if (link.getId() > 0 && !link.isHas_uped()) {
						link.setHas_uped(true);
						link.setUps(link.getUps() + 1);
						linkApi.toggleLinkUp(1, link);
					}
					refreshUpButton();
					break;
				case 7:
					refreshCounters();
					break;
				case 11:
					dismissLoadingDialog();
					ToastUtils.show(DetailX5Activity.this, response.getString("info"));
					break;
				case 6:
					// If the loading dialog is no longer showing, for example after onPostResume
					// dismissed it, the waiting action is dropped; the same check guards codes 5
					// and 4.
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}else{
						return;
					}
					// Only a link the server gave a positive id can be favorited or shared;
					// otherwise the request ends quietly.
					if (link.getId() > 0) {
						toggleFavorite();
					}
					break;
				case 5:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}else{
						return;
					}
					if (link.getId() > 0) {
						EventLogger.logShareLink(fromPage, link, PageTracker.currentPage());
						// Dialog 4 is created once by onCreateDialog, so the share menu keeps the
						// link object it was built with.
						showDialog(4);
					}
					break;
				case 4:
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}else{
						return;
					}
					openCommentPage();
					break;
				case 8:
					//移除浮层
					dismissLoadingDialog();
					// Counters and checkbox are redrawn from the link's fields, then the result
					// toast is shown.
					refreshCounters();
					ToastUtils.show(DetailX5Activity.this, R.string.favorite_success);
					break;
				case 9:
					//移除浮层
					dismissLoadingDialog();
					refreshCounters();
					ToastUtils.show(DetailX5Activity.this, R.string.cancel_favorite_success);
					break;
				default:
					break;

			}
		}
	};

	/**
	 * Hides the reader button until the next probe; the divider shows only when getDayNightMode
	 * returns 2, and the comment icon shows a dot when comments contain pictures.
	 */
	private void updateCommentIcon() {
		readModeButton.setVisibility(View.GONE);
		if (userHelper.getDayNightMode(this) == 2) {
			bottomDivider.setVisibility(View.VISIBLE);
		} else {
			bottomDivider.setVisibility(View.GONE);
		}
		Drawable commentDrawable = null;
		if (link.isCommentHavePicture()) {
			commentDrawable = getResources().getDrawable(R.drawable.chat_dot);
		} else {
			commentDrawable = getResources().getDrawable(R.drawable.chat);
		}
		// The drawable must get bounds before setCompoundDrawables, which uses them as given.
		commentDrawable.setBounds(2, 2, commentDrawable.getMinimumWidth(),
				commentDrawable.getMinimumHeight());
		commentCountView.setCompoundDrawables(commentDrawable, null, null,
				null);
	}

	/**
	 * Views are looked up before any listener or content is set, the web view is configured before
	 * updateCommentIcon and the menu, and the detail request 7 at the end redraws the counters
	 * when it succeeds.
	 */
	private void initViews() {
		View contentView = findViewById(R.id.topToolBar);
		StatusBarUtil.setStatusBarPadding(activity, contentView);

		subject = EvneNiaApp.sparseCache.get(link.getSubject_id());
		bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
		upCountView = (TextView) findViewById(R.id.upButton);
		upFlashIcon = (ImageView) findViewById(R.id.up_btn_flash);
		downFlashIcon = (ImageView) findViewById(R.id.down_btn_flash);
		commentCountView = (TextView) findViewById(R.id.commentButton);
		favoriteBox = (CheckBox) findViewById(R.id.favoriteButton);
		shareButton = (ImageButton) findViewById(R.id.shareButton);
		videoContainer = (FrameLayout) findViewById(R.id.video_container);
		backButton = (ImageButton) findViewById(R.id.backButton);
		closeButton = (ImageButton) findViewById(R.id.closeButton);
		sectionLayout = (RelativeLayout) findViewById(R.id.sectionLayout);
		sectionImageView = (ImageView) findViewById(R.id.sectionLogo);
		titleView = (TextView) findViewById(R.id.title);
		sectionCountView = (TextView) findViewById(R.id.sectionCount);
		readModeButton = (ImageButton) findViewById(R.id.readModeButton);
		moreButton = (ImageButton) findViewById(R.id.moreButton);
		webView = (X5WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		bottomDivider = findViewById(R.id.bottom_divider);
		// With an explicit URL the screen acts as a plain browser and the bottom bar stays hidden.
		if (StringUtils.isNotEmpty(url)) {
			bottomBar.setVisibility(View.GONE);
		}

		upCountView.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		favoriteBox.setOnClickListener(this);
		sectionLayout.setOnClickListener(this);
		commentCountView.setOnClickListener(this);
		readModeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		Drawable drawable = activity.getResources().getDrawable(R.drawable.red_right_arrow_shape);
		// The subject name is used when requested and a subject exists, or when the topic name is
		// empty; otherwise the topic name is shown with an optional link count and section image.
		if (showSubject && subject != null) {
			this.titleView.setText(subject.getName_cn());
		} else if (TextUtils.isEmpty(link.getTopicName()) && subject != null) {
			this.titleView.setText(subject.getName_cn());
		} else {
			this.titleView.setText(link.getTopicName());
			// A count of null or zero hides the counter; otherwise it is formatted into the
			// submit_link_count string.
			if(link.getSectionLinkCount() == null || link.getSectionLinkCount() == 0L){
				this.sectionCountView.setVisibility(View.GONE);
			}else{
				this.sectionCountView.setVisibility(View.VISIBLE);
				this.sectionCountView.setText(String.format(getString(R.string.submit_link_count),link.getSectionLinkCount()));
			}


			if(TextUtils.isEmpty(link.getSectionImgUrl())){
				this.sectionImageView.setVisibility(View.GONE);
			}else{
				this.sectionImageView.setVisibility(View.VISIBLE);
				manager.loadImage(link.getSectionImgUrl(), this.sectionImageView);
				// A section image switches the title arrow from the right-pointing to the
				// down-pointing shape and shrinks the title text.
				drawable = activity.getResources().getDrawable(R.drawable.red_down_arrow_shape);
				titleView.setTextSize(14);
				titleView.setStrokeWidth(0.8f);
			}

		}
		this.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		
		initWebView();
		
		updateCommentIcon();
		
		initMoreMenu();
		
		linkApi.loadLinkDetail(7, link);
	}
	
	/**
	 * Builds the more menu with four items in this order: refresh, report, feedback and open in
	 * browser, each calling its handler below with the tapped view.
	 */
	private void initMoreMenu(){
		ArrayList<ActionPopup.Item> items = new ArrayList<ActionPopup.Item>();

		// 刷新
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.reflash);
        ActionPopup.Item reloadIcon = new ActionPopup.Item(bmp,
                getString(R.string.refresh), v->{
            reloadPage(v);
        });
        // 分享
        BitmapFactory.decodeResource(getResources(), R.drawable.browser);
		getString(R.string.web_share);
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.jubao);
        ActionPopup.Item shareIcon = new ActionPopup.Item(bmp, getString(R.string.report), v->openReport(v));
        // 反馈
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.feedback);
		ActionPopup.Item feedbackIcon=new ActionPopup.Item(bmp, getString(R.string.web_feedback),v->openFeedback(v));
        // 浏览器
        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.browser);
        ActionPopup.Item browserIcon = new ActionPopup.Item(bmp, getString(R.string.open_in_browser), v->openInBrowser(v));
		items.add(reloadIcon);
		items.add(shareIcon);
		items.add(feedbackIcon);
		items.add(browserIcon);

        moreMenu = new ActionPopup(this, items);
        // Width is 150 dp converted to pixels; height follows the content.
        moreMenu.setWidth(UiUtils.dpToPxWithApp(50*3f));
        moreMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }
	
	private void reloadPage(View view){
		if (webView != null) {
			webView.reload();
		}
	}
	
	/**
	 * When requireLogin returns true, nothing is opened; otherwise the report screen gets the link
	 * id and the detail report type.
	 */
	private void openReport(View view) {
		// 举报

		if (AccountManager.requireLogin(DetailX5Activity.this)) {
			return;
		}

		Intent intent = new Intent(DetailX5Activity.this, ReportActivity.class);
		intent.putExtra("ReportLinkId", link.getId());
		intent.putExtra("ReportType", ReportActivity.ReportType.DETAIL_REPORT);
		startActivity(intent);
	}
	
	private void openFeedback(View view) {

		Intent intent = new Intent();
		intent.setClass(DetailX5Activity.this, FeedbackAvtivity.class);
		intent.putExtra("currLink", link);
		startActivity(intent);
	}
	
	/**
	 * Opens link.getUrl(), the link's own address, not the page currently shown after navigation.
	 */
	private void openInBrowser(View view) {
		//在浏览器中打开
        Intent intent = new Intent();        
        intent.setAction("android.intent.action.VIEW");    
        String url = link.getUrl();
  
        try{
        	Uri content_url = Uri.parse(url);        
            intent.setData(content_url);
            startActivity(intent);
        }catch(Exception e){
        	e.printStackTrace();
        	ToastUtils.show(DetailX5Activity.this, R.string.no_browser);
        }
	}
	
	private void saveImage(String url){
		app.image2.ImageDownloader.saveImage(this, url);
	}

	/**
	 * From KitKat on the script runs through evaluateJavascript with no result callback; before
	 * that it runs as a javascript: URL. Any result comes back through ReaderModeBridge.
	 */
	private void evaluateScript(String script) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			webView.evaluateJavascript(script, null);
		}else{
			webView.loadUrl("javascript:" + script);
		}
	}

	/**
	 * Reads the checkbox after the click has flipped it: checked sends save as request 8 and
	 * stamps action_time with milliseconds times 1000, unchecked sends unsave as request 9.
	 */
	private void toggleFavorite() {
		showLoadingDialog();
		int requestId = 0;
		boolean save = true;
		if (favoriteBox.isChecked()) {
			requestId = 8;
			link.setAction_time(System.currentTimeMillis() * 1000L);
			EventLogger.logEvent("favorite", fromPage);
		} else {
			requestId = 9;
			save = false;
		}

		linkApi.toggleSaveLink(requestId, link, save);
	}

	/**
	 * A comment count of zero shows empty text; the checkbox and up button follow the link's saved
	 * and upped flags.
	 */
	private void refreshCounters() {
		commentCountView.setText(link.getComments_count() > 0 ? StringUtils
				.formatCount(link.getComments_count()) : "");
		favoriteBox.setChecked(link.isHas_saved());

		refreshUpButton();
	}

	/**
	 * Also makes the up button clickable again, ending the lock set in clickUp.
	 */
	private void refreshUpButton() {
		upCountView.setText(StringUtils.formatCount(link.getUps()));
		upCountView.setClickable(true);
		
		Drawable upDrawable = null;
		if (link.isHas_uped()) {
			upDrawable = getResources().getDrawable(R.drawable.vote_hover);
		} else {
			upDrawable = getResources().getDrawable(R.drawable.vote);
		}
		upDrawable.setBounds(2, 2, upDrawable.getMinimumWidth(),
				upDrawable.getMinimumHeight());
		upCountView.setCompoundDrawables(upDrawable, null, null, null);
	}

	private void updateBackButton() {
		// Close is shown only when the web view has history; INVISIBLE keeps its space in the bar.
		closeButton.setVisibility(webView != null && webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Created with the activity, so bridge posts and long-press tasks run on the main looper;
	 * onDestroy removes all of them.
	 */
	Handler handler = new Handler();
	/**
	 * X5WebView.requestImageRef answers with a message of what 100 whose bundle holds the image
	 * URL under "url"; a non-empty URL on a screen still open shows the save dialog (id 2).
	 */
	private void requestLongPressImage() {
		Handler refHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				if (msg != null && msg.what == 100) {
					Bundle data = msg.getData();
					if (data != null) {
						imageUrl = data.getString("url");

						if (StringUtils.isNotEmpty(imageUrl) && !DetailX5Activity.this.isFinishing()) {
							showDialog(2);
						}

					}
				}

				super.dispatchMessage(msg);
			}
		};
		Message ref = new Message();
		ref.what = 100;
		ref.setTarget(refHandler);
		webView.requestImageRef(ref);
	}

	/**
	 * A link with an id opens comments at once; otherwise the loading dialog shows and request 4
	 * fetches the detail first, with the page title as fallback title. The analytics event is sent
	 * in both cases.
	 */
	public void clickComment() {
		if (link.getId() > 0) {
			openCommentPage();
		} else {
			showDialog(1);
			if (StringUtils.isEmpty(link.getTitle())) {
				link.setTitle(pageTitle);
			}

			linkApi.loadLinkDetail(4, link);
		}
		EventLogger.report(new AnalyticsEvent().build(link, null, PageTracker.currentPage()));
	}

	public void clickFavorite() {
		// Not logged in: the click has already flipped the checkbox, so it is flipped back and
		// nothing is sent.
		if (AccountManager.requireLogin(DetailX5Activity.this)) {
			favoriteBox.setChecked(!favoriteBox.isChecked());
			return;
		}

		if (link.getId() > 0) {
			toggleFavorite();
		} else {
			showDialog(1);
			if (StringUtils.isEmpty(link.getTitle())) {
				link.setTitle(pageTitle);
			}

			linkApi.loadLinkDetail(6, link);
		}

		return;
	}

	/**
	 * Back steps through the web view's history and finishes the screen only when there is none.
	 */
	public void clickBack() {
		if (webView != null) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}
	}

	/**
	 * Same pattern as clickComment: with an id the share dialog (id 4) opens directly, otherwise
	 * request 5 loads the detail first.
	 */
	public void clickShare() {
		if (link.getId() > 0) {
			EventLogger.logEvent("share", fromPage);
			showDialog(4);
		} else {
			showDialog(1);
			if (StringUtils.isEmpty(link.getTitle())) {
				link.setTitle(pageTitle);
			}
			linkApi.loadLinkDetail(5, link);
		}
	}

	/**
	 * The topic id is preferred; the subject screen is the fallback, and with neither nothing
	 * happens.
	 */
	public void clickSection() {
		if (!TextUtils.isEmpty(link.getTopicId())) {
			SectionActivity.startWithTopicId(DetailX5Activity.this, link.getTopicId(), "内容页标题栏");
		} else if (subject != null) {
			SubjectActivity.start(DetailX5Activity.this, subject);
		}
	}

	/**
	 * Up-voting one's own link is refused with a toast; otherwise the button is disabled until
	 * refreshUpButton runs, so a second tap cannot start another change while the animation plays.
	 */
	public void clickUp() {
		if (AccountManager.requireLogin(DetailX5Activity.this)) {
			return;
		}

		if (link.getSubmitted_user().getJid()
				.equals(AccountManager.getJid(this))) {
			ToastUtils.show(DetailX5Activity.this, R.string.nocando_post_up_yourself);
		} else {
			upCountView.setClickable(false);
			Animation animation = AnimationUtils.loadAnimation(
					DetailX5Activity.this, R.anim.up_scale_action);

			// Already upped: at the end of the flash animation the up is removed locally and sent
			// as cancel request 2.
			if (link.isHas_uped()) {
				animation
						.setAnimationListener(new SimpleAnimationListener() {

							@Override
							public void onAnimationEnd(Animation animation) {
								link.setHas_uped(false);
								link.setUps(link.getUps() - 1);

								refreshUpButton();
								downFlashIcon.setVisibility(View.GONE);

								linkApi.toggleLinkUp(2, link);
							}
						});

				downFlashIcon.setVisibility(View.VISIBLE);
				downFlashIcon.startAnimation(animation);
			} else {
				animation
						.setAnimationListener(new SimpleAnimationListener() {

							@Override
							public void onAnimationEnd(Animation animation) {
								link.setHas_uped(true);
								link.setUps(link.getUps() + 1);

								refreshUpButton();
								upFlashIcon.setVisibility(View.GONE);
								// 向服务器发送顶操作
								if (link.getId() > 0) {
									linkApi.toggleLinkUp(1, link);
								} else {
									if (StringUtils.isEmpty(link.getTitle())) {
										link.setTitle(pageTitle);
									}
									linkApi.loadLinkDetail(3, link);
								}
							}
						});

				this.upFlashIcon.setVisibility(View.VISIBLE);
				this.upFlashIcon.startAnimation(animation);

				EventLogger.logUp(fromPage, link);
			}
		}
	}

	private Link link = null;
	boolean longPressing;
	/**
	 * Only touches inside the web view's vertical span are tracked, and the event is always passed
	 * on to super so the page still gets it; any exception in the tracking is ignored.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		try {
			int[] location = new int[2];

			this.webView.getLocationInWindow(location);
			
			// 在WebView区域内检测长按
			if (event.getY() > location[1]
					&& event.getY() < location[1] + this.webView.getHeight()) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchDownX = (int) event.getX();
					touchDownY = (int) event.getY();
					longPressing = true;
					// The down time goes both into lastTouchTime and into the task; the task fires
					// after 800 ms only if the finger is still down and no newer down has replaced
					// the timestamp.
					final DelayedTouchTask task = new DelayedTouchTask(
							lastTouchTime = System.currentTimeMillis()) {

						@Override
						public void run() {

							if (longPressing
									&& lastTouchTime == this.timestamp) {
								requestLongPressImage();
								longPressing = false;
							}
						}
					};
					handler.postDelayed(task, 800);
					break;
				case MotionEvent.ACTION_MOVE:
					int moveX = (int) event.getX();
					int moveY = (int) event.getY();
					// Moving more than 10 px on either axis from the down point cancels the long
					// press.
					if (Math.abs(moveX - touchDownX) > 10
							|| Math.abs(moveY - touchDownY) > 10) {
						longPressing = false;
					}
					
				// MOVE falls through to here; the action check keeps a small move from clearing
				// the flag. Example: a 5 px move falls through with action MOVE, so longPressing
				// stays true.
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					if (event.getAction() != MotionEvent.ACTION_MOVE) {
						longPressing = false;
					}
					break;
					
				default:
					break;
				}
			}
		} catch (Exception e) {
		}
		return super.dispatchTouchEvent(event);
	}

	int touchDownX = 0;
	int touchDownY = 0;
	long lastTouchTime = 0L;

	/**
	 * Runnable that remembers which down event scheduled it, so a stale task can tell it is out of
	 * date.
	 */
	abstract class DelayedTouchTask implements Runnable {
		public long timestamp = 0L;

		public DelayedTouchTask(long t) {
			this.timestamp = t;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Runs for any request code; the counts are copied back only when EvneNiaApp.currentLink
		// has the same id as this screen's link.
		Link link = EvneNiaApp.currentLink;
		if (link != null) {
			int id = link.getId();

			if (this.link.getId() == id) {
				this.link.setComments_count(link.getComments_count());
				this.link.setUps(link.getUps());
				this.link.setHas_uped(link.isHas_uped());
				refreshCounters();
			}
		}
	}

	/**
	 * The first back press loads about:blank instead of closing; onPageFinished then sets
	 * finishing and calls onBackPressed again, which reaches super. Web history is skipped here;
	 * clickBack is what steps through it.
	 */
	@Override
	public void onBackPressed() {
		if (webView != null && !finishing){
			webView.loadUrl("about:blank");
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * Set only when about:blank finishes loading, making the next onBackPressed close the screen.
	 */
	boolean finishing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_x5);

		link = EvneNiaApp.currentLink;

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		fromPage = intent.getStringExtra("fromPage");
		showSubject = intent.getBooleanExtra("isShowSubject", false);

		if (StringUtils.isNotEmpty(url)) {
			currentUrl = url;
		}
		// Without a current link the screen cannot work and finishes before any view is set up.
		if (link == null) {
			finish();
			return;
		}

		if (StringUtils.isEmpty(currentUrl)) {
			currentUrl = link.getUrl();
		}

		// Pages under the app's web base URL get the app version as a query parameter; "?" is
		// looked for only after the last "/". Example: ".../a/b?x=1" gets "&version=", ".../a/b"
		// gets "?version=".
		if (currentUrl.startsWith(LinkConfig.getWebBaseUrl())) {
			if (currentUrl.substring(currentUrl.lastIndexOf("/")).contains("?")) {//url中包含 ?
				currentUrl = currentUrl + "&version=" + DeviceInfo.Instance.getAppVersion();

			} else {
				currentUrl = currentUrl + "?version=" + DeviceInfo.Instance.getAppVersion();
			}
		}

		EventLogger.logLinkEvent("click", link.getId(), this.fromPage);

		this.urlRouter = OperationUrlHandler.getInstance();
		// The router singleton is bound to this activity and callback before any page can produce
		// an app-scheme URL.
		this.urlRouter.init(this,this);
		link.setHas_read(true);
		linkApi = new LinkApi(this);
		linkApi.setCallback(apiListener);
		userHelper = new AccountManager(this);
		initViews();
		
		// Only network URLs are loaded, with an explicit HTML content type header.
		if (StringUtils.isNotEmpty(currentUrl) && URLUtil.isNetworkUrl(currentUrl)) {
			Map<String, String> header = new HashMap<String, String>();
			header.put("Content-Type", "text/html; charset=UTF-8");
			webView.loadUrl(currentUrl, header);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 1 is the loading dialog used while a detail request runs, 2 confirms saving a
		// long-pressed image, 4 is the share menu.
		switch (id) {

		case 1:
			loadingDialog = new LoadingDialog(this);
			return loadingDialog;
		case 2:
		    CheckConfirmDialog dialog = new CheckConfirmDialog(this){

                private void confirmSave(CheckConfirmDialog dialog) {
                    dialog.cancel();
                    DetailX5Activity.this.requestSaveImage(DetailX5Activity.this.imageUrl);
                }

                @Override 
                public void onPositiveClick(CheckConfirmDialog dialog) {
                    // Storage permission is requested here, and requestSaveImage requests it again
                    // before calling saveImage.
                    app.util.PermissionUtils.requestStoragePermission(DetailX5Activity.this, () -> confirmSave(dialog));
                }

                @Override
                public void onNegativeClick(CheckConfirmDialog dialog) {
                    dialog.cancel();
                    
                }
		        
		    };
            dialog.setTitle(R.string.save_image);

            dialog.setMessage(R.string.ensure_to_save_image);
			dialog.setNegativeText(R.string.cancel);
			return dialog;
		case 4:
			shareDialog = new ShareMenuDialog(this, link);
			return shareDialog;
		}
		return super.onCreateDialog(id);
	}

	protected void requestSaveImage(String url){
		app.util.PermissionUtils.requestStoragePermission(this, () -> saveImage(url));
	}

	@Override
	protected void onDestroy() {
		// Pending reader checks and long-press tasks are removed first so none of them runs
		// against the destroyed web view.
		handler.removeCallbacksAndMessages(null);
		// Stops onLoadResource's default handling during teardown; the web view is then blanked,
		// detached from its clients and destroyed.
		resourceLoadBlocked = true;
		if (webView != null) {
			webView.loadUrl("about:blank");
			webView.getSettings().setBlockNetworkImage(true);
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.addJavascriptInterface(null,"");
			webView.stopLoading();
			webView.removeAllViews();
			webView.freeMemory();
			webView.destroy();
		}
		super.onDestroy();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Timers are paused here and resumed in onResume.
		webView.pauseTimers();
        webView.onPause();
    }

	@Override
	protected void onPostResume() {
		webView.onResume();
		// Dismissing the loading dialog here makes a detail request still running drop its
		// follow-up action (codes 4, 5, 6) when it returns.
		dismissLoadingDialog();
		super.onPostResume();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the counters so changes made on other screens to the shared link show up.
		refreshCounters();
		webView.resumeTimers();
		webView.onResume();
	}

	@Override
	protected void onStart() {
		refreshCounters();
		super.onStart();
	}

	@Override
	public void onOperation(OperationInfo info) {
		// A null operation result closes the screen; any other result is ignored here.
		if(info==null){
			finish();
		}
	}
}
